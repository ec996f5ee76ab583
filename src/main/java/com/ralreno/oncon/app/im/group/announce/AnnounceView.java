/*
 * Compound LinearLayout that inflates the announcement item layout and shows one GroupAnnounce in
 * one of two forms. A published announce appears as a card with the operator's avatar, name,
 * update time, content and optional edit and delete buttons. An unpublished one appears as a bare
 * editable content field. bindAnnounce chooses the form from whether pid is empty and stores the
 * announce that the button handlers act on. setController must be called before edit or delete is
 * clicked, since both handlers go through the controller.
 */
package com.ralreno.oncon.app.im.group.announce;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.widget.HeadImageView;

import unnamed.ApiResult;
import unnamed.ResultCallback;

/**
 * 用于显示公告或者公告编辑的组件
 */
public class AnnounceView extends LinearLayout {
    HeadImageView headView;
    TextView nameView; // 创建人/编辑人
    TextView updateTimeView; // 更新时间
    ImageView deleteButton, editButton; //编辑删除按钮
    TextView contentView; // 内容

    /**
     * Set only by setController; it is null until then, and the edit and delete handlers need it.
     */
    GroupAnnounceManager controller;

    /**
     * Set by bindAnnounce; the delete and edit buttons always act on the announce bound most
     * recently.
     */
    GroupAnnounce announce; // 对应的公告对象

    public AnnounceView(Context context) {
        this(context, null);
    }

    /**
     * Reached from every constructor through the four-argument one, so the child views exist
     * before bindAnnounce runs.
     */
    private void initViews() {
        // Inflating with this as the root attaches the item's views directly inside this
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.app_im_group_announce_item, this);
        headView = (HeadImageView) findViewById(R.id.head);
        headView.useRound = true; // 启用圆形头像
        nameView = (TextView) findViewById(R.id.name);
        updateTimeView = (TextView) findViewById(R.id.update_time);
        deleteButton = (ImageView) findViewById(R.id.delete);
        editButton = (ImageView) findViewById(R.id.edit);
        contentView = (TextView) findViewById(R.id.content);

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion only happens after the user confirms this dialog.
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.app_im_group_announce_del_alert_msg)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                controller.deleteAnnouncement(announce, new ResultCallback() {
                                    @Override
                                    public void onResult(ApiResult result) {
                                        if(result.isSuccess()) {
                                            controller.toastToMessage(R.string.app_im_group_announce_del_success);
                                            // On success the hosting screen is closed only when
                                            // the context is an Activity; otherwise only the toast
                                            // is shown.
                                            if(getContext() instanceof Activity) {
                                                ((Activity)getContext()).finish();
                                            }
                                        } else {
                                            controller.toastToMessage(R.string.app_im_group_announce_del_fail);
                                        }
                                    }
                                });
                            }
                        })
                        .show();
            }
        });

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the editor is left to the controller, which receives the bound announce.
                controller.openEditor(announce);
            }
        });
    }

    /**
     * 绘制公告
     * @param announce 要绘制的公告对象
     * @param canEdit 决定是否启用编辑功能
     * @param hideActions 为true时隐藏编辑、删除按钮并允许编辑内容
     */
    public void bindAnnounce(GroupAnnounce announce, boolean canEdit, boolean hideActions) {
        this.announce = announce;
        boolean editCreation = TextUtils.isEmpty(announce.pid);

        // 未发布的公告隐藏操作按钮
        if(editCreation) {
            headView.setVisibility(GONE);
            nameView.setVisibility(GONE);
            updateTimeView.setVisibility(GONE);
            deleteButton.setVisibility(GONE);
            editButton.setVisibility(GONE);
            contentView.setEnabled(true);
            contentView.setText(announce.content);
        }else {
            headView.setMobile(announce.operator);
            MsgTextHelper.setEnterNameText(nameView, announce.operator, announce.groupId);
            updateTimeView.setText(
                    getResources().getString(R.string.app_im_group_announce_upd_at,
                            StringUtils.formatTime(announce.updateTime)));
            contentView.setText(announce.content);

            // For a published announce: (canEdit true, hideActions false), as in
            // AnnounceViewActivity for owners, shows both buttons and disables content. (true,
            // true), as in the edit activity, hides the buttons and enables content. canEdit false
            // hides the buttons and disables content.
            deleteButton.setVisibility(canEdit && !hideActions ? VISIBLE : GONE);
            editButton.setVisibility(canEdit && !hideActions ? VISIBLE : GONE);
            contentView.setEnabled(canEdit && hideActions);
        }
    }

    public void setController(GroupAnnounceManager controller) {
        this.controller = controller;
    }

    /**
     * The constructors chain with -1 for the style arguments down to the four-argument
     * LinearLayout constructor, which exists from API level 21.
     */
    public AnnounceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AnnounceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public AnnounceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }
}
