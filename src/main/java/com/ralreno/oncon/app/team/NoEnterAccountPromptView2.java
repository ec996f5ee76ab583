/*
 * Shows a blocking prompt telling the user the app is for enterprise users only, with a web
 * address for corporate sign-up. initView inflates the layout, builds the message from three
 * colored spans and wires two actions. Cancel logs the user out through AppUtil when the host is
 * an Activity. Auth opens the address in a browser through a VIEW intent. The root layout consumes
 * touches, so nothing behind the prompt reacts to them.
 */
package com.ralreno.oncon.app.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.AccountController;

public class NoEnterAccountPromptView2 extends RelativeLayout {

    /**
     * These public view references are set by initView, so code outside this class can reach the
     * prompt's parts after construction.
     */
    public View popRootLayout;

    public TextView titleView;

    public TextView contentView;

    public View btnLayout;

    public TextView cancelView;
    public View btnDividerH;
    public View btnDividerV;
    public TextView authView;

    AccountController teamController;

    public NoEnterAccountPromptView2(Context context) {
        super(context);
        initView();
    }

    private void initView() {

        LayoutInflater.from(getContext()).inflate(
                R.layout.widget_noenteraccount_popupwindow2, this);
        // 根布局
        popRootLayout = findViewById(R.id.pop_root_layout);
        // 标题
        titleView = (TextView) findViewById(R.id.title);
        // 内容
        contentView = (TextView) findViewById(R.id.content);
        // 按钮布局
        btnLayout = findViewById(R.id.btn_layout);
        // 取消
        cancelView = (TextView) findViewById(R.id.cancel);
        // 水平分隔线
        btnDividerH = findViewById(R.id.btn_divider_h);
        // 垂直分隔线
        btnDividerV = findViewById(R.id.btn_divider_v);
        // 认证
        authView = (TextView) findViewById(R.id.auth);

        teamController = new AccountController(getContext());

        // 创建一个 SpannableString对象
        SpannableStringBuilder spanContent = new SpannableStringBuilder(
                "本应用只面向企业用户使用，请先登录");

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                Color.parseColor("#333333"));
        spanContent.setSpan(colorSpan, 0,
                "本应用只面向企业用户使用，请先登录".length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        SpannableStringBuilder spanPart2 = new SpannableStringBuilder(
                "http://www.corp-portal.example");

        ForegroundColorSpan colorSpanPart2 = new ForegroundColorSpan(
                Color.parseColor("#0095FF"));
        spanPart2.setSpan(colorSpanPart2, 0,
                "http://www.corp-portal.example".length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Appending carries the address part's span along, which keeps its color distinct from the
        // text around it.
        spanContent.append(spanPart2);

        SpannableStringBuilder spanPart3 = new SpannableStringBuilder(
                "完成企业注册和认证");

        ForegroundColorSpan colorSpanPart3 = new ForegroundColorSpan(
                Color.parseColor("#333333"));
        spanPart3.setSpan(colorSpanPart3, 0,
                "完成企业注册和认证".length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanContent.append(spanPart3);

        // 给contentView 设置该SpannableString
        contentView.setText(spanContent);

        // 取消
        cancelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout runs only when the view sits in an Activity context; otherwise cancel
                // does nothing.
                if (getContext() instanceof Activity) {
                    AppUtil.logoutSimple((Activity) getContext(), true);
                }
            }
        });

        // 认证
        authView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any failure to start a viewer, such as no app handling the URI, is caught and
                // logged, so the click cannot crash the view.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("http://www.corp-portal.example"));
                    getContext().startActivity(intent);
                } catch (Throwable throwable) {
                    Log.error(throwable);
                }
            }
        });

        // 拦截根布局的触摸事件
        popRootLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event that reaches the root, including
                // touches that miss the buttons.
                return true;
            }
        });

    }

    /**
     * Each constructor calls initView after super, so the content is ready however the view is
     * created.
     */
    public NoEnterAccountPromptView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoEnterAccountPromptView2(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public NoEnterAccountPromptView2(Context context, AttributeSet attrs,
                                     int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView();
    }

}
