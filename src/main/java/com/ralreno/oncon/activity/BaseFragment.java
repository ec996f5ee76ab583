/*
 * Base for the main page tab fragments. Toasts and progress dialogs go to the host when it is a
 * FragmentBaseActivity. Otherwise, progress calls do nothing and toasts fall back to a plain
 * Toast. Web and no-enterprise hooks are empty for subclasses to override, and the tab config
 * comes from the "skinparserbuttonbean" argument.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.team.NoEnterStatus;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.CustomWebTitleView;

import unnamed.TabInfo;

/**
 * 类描述：主页各标签页fragment的基类，提示、进度框交给宿主activity
 */
public class BaseFragment extends Fragment implements View.OnClickListener, OnNotiReceiver.NotiListener {
    public CustomWebTitleView mTitleView;
    /** 标签页配置，由参数"skinparserbuttonbean"传入 */
    public TabInfo skinParserButtonBean;
    public int screenWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation and not refreshed afterwards.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void finishNoti(String noti) {
    }

    public void initSkinParser() {
        Bundle args = getArguments();
        // Without arguments or without that key, the current config is kept, which is null at
        // first.
        if (args != null && args.containsKey("skinparserbuttonbean")) {
            skinParserButtonBean = (TabInfo) args.getSerializable("skinparserbuttonbean");
        }
    }

    /** 标题栏背景随皮肤切换 */
    public void setTitleSkinEnable() {
        // Needs both a title view and a skin-manager host activity; otherwise the title keeps its
        // own background.
        if (mTitleView != null && getActivity() instanceof cn.feng.skin.manager.base.BaseActivity) {
            ((cn.feng.skin.manager.base.BaseActivity) getActivity()).dynamicAddSkinEnableView(mTitleView, "background", R.color.status_color);
        }
    }

    public void setSystemUiVisibility(int visibility) {
        Activity activity = getActivity();
        // Skipped while the fragment is not attached to an activity.
        if (activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

    /** 未进入企业的账号不能操作企业相关的功能 */
    public boolean canDealByUserRole() {
        return !NoEnterStatus.isNoEnterAccount();
    }

    /** 未进入企业状态变化时由子类刷新提示 */
    public void showNoEnterAccountPromptView() {
    }

    /** 网页标签页重写以下三个方法 */
    public void reloadWebView() {
    }

    public void loadHome() {
    }

    public void clearWebCache() {
    }

    public void toastToMessage(int strId) {
        if (getActivity() instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) getActivity()).toastToMessage(strId);
        } else if (getActivity() != null) {
            // A detached fragment shows no toast at all.
            Toast.makeText(getActivity(), strId, Toast.LENGTH_SHORT).show();
        }
    }

    public void showProgressDialog(int strId, boolean cancel) {
        if (getActivity() instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) getActivity()).showProgressDialog(strId, cancel);
        }
    }

    public void hideProgressDialog() {
        // Only closes a dialog held by a FragmentBaseActivity host.
        if (getActivity() instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) getActivity()).hideProgressDialog();
        }
    }
}
