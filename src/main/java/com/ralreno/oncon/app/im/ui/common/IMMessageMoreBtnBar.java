/*
 * A four-column RecyclerView panel that lists chat functions. init stores the chat and its
 * functions, and showPanel rebuilds the displayed list and makes the panel visible. A tap sends
 * the function either to a conference start through the AudioCallView or to an app launch through
 * a lazily created AppController. The panel starts hidden, and every tap uses the chat id, type
 * and name kept by init and setName.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.BizFuncData;
import com.ralreno.oncon.data.PersonAppData;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatOpener;
import unnamed.FuncFilter;

/**
 * 输入栏"更多"面板：以四列网格列出会话的功能。会议类功能由通话界面发起，其余交给 AppController 打开。
 * 点击功能时先问 funcFilter，返回 false 的功能不打开（它自己提示原因）。
 */
public class IMMessageMoreBtnBar extends RecyclerView {
    private static final int COLUMNS = 4;

    public FuncFilter funcFilter;

    /**
     * allFuncs holds what init received. items is what the adapter shows, and refresh rebuilds it
     * from allFuncs.
     */
    private final List<BizFuncData> allFuncs = new ArrayList<>();
    private final List<BizFuncData> items = new ArrayList<>();
    private ChatConversation.ChatType chatType;
    private String chatId;
    private String chatName;
    private AudioCallView sipController;
    private AppController controller;

    public IMMessageMoreBtnBar(@NonNull Context context) {
        this(context, null);
    }

    public IMMessageMoreBtnBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, COLUMNS));
        setAdapter(new FuncAdapter());
        // The panel stays hidden until showPanel, so a newly inflated bar takes no space.
        setVisibility(View.GONE);
    }

    public void init(ChatConversation.ChatType type, String chatId, String chatName, boolean enableFlag,
                     List<BizFuncData> funcs, boolean restrictedMode) {
        this.chatType = type;
        this.chatId = chatId;
        this.chatName = chatName;
        // A null function list leaves the panel empty instead of keeping the previous chat's
        // functions.
        allFuncs.clear();
        if (funcs != null) {
            allFuncs.addAll(funcs);
        }
        refresh();
    }

    public void setSIPController(AudioCallView sipController) {
        this.sipController = sipController;
    }

    public void setName(String name) {
        this.chatName = name;
    }

    public boolean isPanelShown() {
        return getVisibility() == View.VISIBLE;
    }

    public void showPanel() {
        // Refreshing before showing makes the grid match the latest init call.
        refresh();
        setVisibility(View.VISIBLE);
    }

    public void hidePanel() {
        setVisibility(View.GONE);
    }

    private void refresh() {
        items.clear();
        items.addAll(allFuncs);
        getAdapter().notifyDataSetChanged();
    }

    private void onFuncClick(BizFuncData func) {
        // The filter runs first and can veto any function, including the conference ones.
        if (funcFilter != null && !funcFilter.accept(func)) {
            return;
        }
        boolean videoConf = "plugin://default_video_conf".equals(func.load_url);
        if (sipController != null && (videoConf || "plugin://sip".equals(func.load_url))) {
            // Group chats start a conference for the group id, and any other chat type starts one
            // for the chat id as a number. The video flag is true only for the default_video_conf
            // entry.
            if (chatType == ChatConversation.ChatType.GROUP) {
                sipController.startConfForGroup(chatId, videoConf, chatName, "");
            } else {
                sipController.startConfForNumber(chatId, videoConf, chatName);
            }
            return;
        }
        PersonAppData app = ChatOpener.toPersonApp(func, chatId, chatType == ChatConversation.ChatType.GROUP);
        // Created on the first app tap and reused afterwards, so a panel that never opens an app
        // never builds one.
        if (controller == null) {
            controller = new AppController(getContext());
        }
        controller.openAppFromList(app, chatId);
    }

    private class FuncAdapter extends RecyclerView.Adapter<FuncHolder> {
        @Override
        public FuncHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FuncHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_im_message_app_input_above_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FuncHolder holder, int position) {
            final BizFuncData func = items.get(position);
            // A non-zero ImageResourceId means a bundled icon. Otherwise Glide loads the app_logo
            // URL center-cropped, showing app_default if the load fails.
            if (func.ImageResourceId != 0) {
                holder.icon.setImageResource(func.ImageResourceId);
            } else {
                Glide.with(MyApplication.getInstance()).load(func.app_logo)
                        .apply(new RequestOptions().centerCrop().error(R.drawable.app_default)).into(holder.icon);
            }
            holder.name.setText(func.app_name);
            // The listener captures the function bound now, so a recycled holder always opens what
            // it currently displays.
            holder.itemView.setOnClickListener(v -> onFuncClick(func));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class FuncHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        FuncHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
        }
    }
}
