/*
 * Extends the head image with tap and long-press behaviour for chat avatars. Every bind method
 * funnels into bindAll, which loads the user's head image, stores the mobile, nickname and extra
 * tag, and makes this view its own click and long-click listener. A tap opens a public account for
 * ids starting with "gz", a contact page when there is no extra tag, and a chat through ChatOpener
 * otherwise. A long press in atMode inside the group message list adds an @ entry for the bound
 * member.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.data.AtData;

import unnamed.ChatOpener;

public class MsgRoundAngleImageView extends HeadImageView implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Both controllers are created lazily on the first tap that needs them and then reused.
     */
    private ChatOpener chatOpener;
    private PublicAccountController gzController;
    private String boundMobile;
    private String nickname;
    private String extraTag;

    public MsgRoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context is kept so onClick can pass it on and onLongClick can check whether it is
        // the group message list activity.
        this.context = context;
    }

    public MsgRoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MsgRoundAngleImageView(Context context) {
        super(context);
        this.context = context;
    }

    // 是否实例化时是否强制从网络上加载
    private boolean forceLoad = false;
    /**
     * When true, a long press is consumed and, in the group list activity, adds an @ mention; when
     * false the press is left to other handlers.
     */
    public boolean atMode = false;// 是否为@模式
    private Context context;

    /**
     * Shorthand for bindAll with no extra tag and no forced network load.
     */
    public void bindSimple(String mobile, String nickname){
        bindWithFlag(mobile, nickname, false);
    }
    
    public void bindWithExtra(String mobile, String nickname, String extraTag){
        bindAll(mobile, nickname, extraTag, false);
    }

    /**
     * 长按、与头像点击的监听器事件
     * 
     * @param mobile
     *            点击对象的mobile
     * @param forcenet
     *            是否强制从网络加载头像
     */
    public void bindWithFlag(String mobile, String nickname, boolean forcenet) {
        bindAll(mobile, nickname, "", forcenet);
    }
    
    /**
     * 长按、与头像点击的监听器事件
     * 
     * @param mobile
     *            点击对象的mobile
     * @param extraTag
     *            辅助信息
     * @param forcenet
     *            是否强制从网络加载头像
     */
    public void bindAll(String mobile, String nickname, String extraTag, boolean forcenet) {
        // setUser runs first with the forcenet flag given here, then the fields that the click
        // handlers read are stored.
        setUser(mobile, forcenet);
        boundMobile = mobile;
        this.nickname = nickname;
        this.extraTag = extraTag;
        forceLoad = forcenet;
        this.setOnClickListener(this);
        this.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // onClick works from getMobile() on the head image, while onLongClick uses boundMobile
        // stored by bindAll.
        if (TextUtils.isEmpty(getMobile()))
            return;
        
        if(getMobile().startsWith("gz")){
            if(gzController == null)
                gzController = new PublicAccountController(getContext());
            
            gzController.openAccount(getMobile());
            
        } else {
            // With no extra tag the number is formatted by MessageUtils.formatPhoneNumber and
            // opened as a contact; with a tag, ChatOpener receives the unformatted mobile together
            // with the tag.
            if(TextUtils.isEmpty(extraTag)){
                ContactHelper.openContact(context, MessageUtils.formatPhoneNumber(getMobile()));
            } else {
                if (chatOpener == null) {
                    chatOpener = new ChatOpener(getContext());
                }
                chatOpener.openChat(context, getMobile(), extraTag);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {

        if (atMode) {
            if (context instanceof IMGroupMessageListActivity) {
                AtData atData = new AtData();
                atData.membermobile = boundMobile;
                // The mention text is "@" plus the nickname plus a trailing space, e.g. nickname
                // abc becomes "@abc ".
                atData.memberName = "@" + nickname + " ";
                ((IMGroupMessageListActivity)context).addAtData(atData);
            }
            // In atMode the press is consumed even outside the group activity, where nothing is
            // added.
            return true;
        } else {
            return false;
        }
    }
}
