/*
 * Builds and shows the long-press menu for one chat message, then carries out the entry the user
 * picks. onLongClick reads the message's list position from the view's tag and fills the shared
 * menuItems list. What goes in depends on the content type, direction, send state and the lock and
 * batch flags. showMenu then binds those items and a click listener to a lazily created popup, and
 * showPopup places the popup beside the view. A click reaches onMenuItemClick, which dispatches on
 * the item key to copy, delete, collect, transmit, repeal, translate, copy-more or quote.
 * Translation and deletion run on worker threads, and several actions cast the context to
 * BaseActivity, so the helper needs an activity of that type.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.ClipboardUtil;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.conf.ConfController;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.common.MenuItem2;
import com.ralreno.oncon.app.im.ui.common.MessageListAdapter;
import com.ralreno.oncon.app.im.ui.common.MessageLongClickPopup;
import com.ralreno.oncon.controller.VideoConfController;
import com.ralreno.oncon.data.MyCollData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AiTextMessage;
import unnamed.AccountManager;
import unnamed.ApiResult;
import unnamed.CardContent;
import unnamed.CollectionStore;
import unnamed.LinkContent;
import unnamed.MessageParser;
import unnamed.TranslateRequest;

/**
 *
 * 消息长按菜单处理器
 */
public class MessageMenuHelper implements View.OnLongClickListener {



    /**
     * Single monitor for the double-checked lazy creation of both the collection store and the
     * popup; being static, it is shared by every helper instance.
     */
    private static final Object lock = new Object();
    /**
     * Created on first use by getPopup; dismissPopup and isPopupShowing test this field directly,
     * so they never create a popup just to check it.
     */
    MessageLongClickPopup popup;
    /**
     * Recomputed at the start of each onLongClick; when true the menu offers Repeal in place of
     * Delete.
     */
    boolean canRepeal = false;
    /**
     * Set once in the constructor from userId; while true, plain text messages lose the
     * translation, collect, transmit, copy-more and quote entries, and no message is offered
     * Repeal.
     */
    boolean isLocked = false;
    String emptyText = "";
    /**
     * Reused for every long press: onLongClick clears and refills it, and showMenu hands this same
     * list to the popup, so the popup's items follow the latest long press.
     */
    private List<MenuItem2> menuItems;

    /**
     * 用户id，单聊对方id 或者群id
     */
    String userId;

    /**
     * Only BATCH is checked here: in that mode no message is offered Repeal.
     */
    ChatConversation.ChatType mode;

    private Context context;

    /**
     * Shared with the caller; onLongClick indexes it at long press and onMenuItemClick indexes it
     * again at click time, so a click reaches whatever sits at that index when the entry is
     * tapped.
     */
    private List<SIXmppMessage> messages;

    /**
     * Codes for the handler's what field; the handler forwards the message to translateCallback
     * for each of them alike.
     */
    private final int whatAudioOk = 1;
    private final int whatTextOk = 2;
    private final int whatTextFail = 3;
    private final int whatAudioFail = 4;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this helper; the translation threads post here so translateCallback runs on that
     * thread rather than on the worker.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every case forwards the updated message, whose textTranslation holds either the
            // result or the failure text; a null callback, as after release, drops the result.
            switch (msg.what) {
                case whatAudioOk:
                    if (translateCallback != null) {
                        translateCallback.onMessageAction((SIXmppMessage) msg.obj);
                    }
                    break;

                case whatTextOk:
                    if (translateCallback != null) {
                        translateCallback.onMessageAction((SIXmppMessage) msg.obj);
                    }
                    break;

                case whatTextFail:
                    if (translateCallback != null) {
                        translateCallback.onMessageAction((SIXmppMessage) msg.obj);
                    }
                    break;

                case whatAudioFail:
                    if (translateCallback != null) {
                        translateCallback.onMessageAction((SIXmppMessage) msg.obj);
                    }
                    break;
            }

        }

    };

    private OnMessageActionListener translateCallback;
    /**
     * Told the list position when CopyMore is chosen; what follows is up to this listener.
     */
    private OnPositionSelectListener menuCallback;
    private CollectionStore store;

    /**
     * Given the key, position and message when Quoted is chosen; when null, choosing Quoted does
     * nothing.
     */
    private ChatActivityHost quoteListener;
    /**
     * Consulted only for its intro212Id: a Type_212 message whose id matches it gets no menu.
     */
    private MessageListAdapter quotedState;

    /**
     * Keeps references to the given list and callbacks; menuItems starts empty and is filled on
     * each long press.
     */
    public MessageMenuHelper(Context context, List<SIXmppMessage> messages, String userId, ChatConversation.ChatType mode, OnMessageActionListener translateCallback, OnPositionSelectListener menuCallback, ChatActivityHost quoteListener, MessageListAdapter quotedState) {
        this.context = context;
        this.messages = messages;
        this.userId = userId;
        this.mode = mode;
        this.translateCallback = translateCallback;
        this.menuCallback = menuCallback;
        this.quoteListener = quoteListener;
        this.quotedState = quotedState;
        menuItems = new ArrayList<>();
        // Evaluated only here, so isLocked keeps this value for the helper's lifetime.
        isLocked = StringUtils.isLockedUser(userId);
    }

    /**
     * 将翻译的结果放入message
     */
    private void translate(final SIXmppMessage msg) {
        // Audio messages send the recorded file, and every other type sends textContent. Both
        // paths make the request on a new thread and report back through the handler.
        if (msg.contentType == SIXmppMessage.ContentType.TYPE_AUDIO) {
            new Thread() {
                @Override
                public void run() {
                    // The file looked up is the audio path with every ".ilbc" removed, for example
                    // voice/a1.ilbc becomes voice/a1.
                    File file = new File(msg.getAudioPath().replace(".ilbc",""));
                    String data = null;
                    // If the file is missing or reading fails, data stays null and the request
                    // below is still made with it.
                    if (file.exists()) {
                        FileInputStream fin;
                        try {
                            fin = new FileInputStream(file);
                            // Copies the whole file in 1000-byte chunks, then Base64-encodes it
                            // with NO_WRAP so the encoded string contains no line breaks.
                            ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
                            byte buf[] = new byte[1000];
                            int n = -1;
                            while ((n = fin.read(buf)) != -1) {
                                baos.write(buf, 0, n);
                            }
                            fin.close();
                            baos.close();
                            data = new String(Base64.encode(baos.toByteArray(), Base64.NO_WRAP));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Both language arguments are the app language with underscores turned into
                    // hyphens, for example zh_CN becomes zh-CN.
                    ApiResult result = new TranslateRequest(context).translateAudio(data, ".caf", BaseActivity.getLang().replace("_", "-"), BaseActivity.getLang().replace("_", "-"), "1");

                    // On success textTranslation is set only when the data is a JSONObject holding
                    // translatedData; otherwise the message is still posted with its previous
                    // textTranslation.
                    if (result.isSuccess()) {
                        Message message = handler.obtainMessage();
                        message.what = whatAudioOk;
                        JSONObject jsonObject;
                        if (result.getData() instanceof JSONObject) {
                            jsonObject = (JSONObject) result.getData();
                            if (jsonObject.has("translatedData")) {
                                try {
                                    msg.textTranslation = jsonObject.getString("translatedData");
                                } catch (JSONException e) {
                                    com.ralreno.core.util.Log.logException(e);
                                }
                            }
                        }
                        message.obj = msg;
                        handler.sendMessage(message);
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = whatAudioFail;
                        // On failure the localized failure text replaces textTranslation, so the
                        // callback receives that text in place of a result.
                        msg.textTranslation = context.getString(R.string.msg_translation_fail);
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }
            }.start();
        } else {
            new Thread() {
                @Override
                public void run() {
                    // The source language is passed as "auto" and the target is the app language
                    // in hyphen form; the success and failure handling below matches the audio
                    // path.
                    ApiResult result = new TranslateRequest(context).translateText(msg.textContent, "auto", BaseActivity.getLang().replace("_", "-"), "1");
                    if (result.isSuccess()) {
                        Message message = handler.obtainMessage();
                        message.what = whatAudioOk;
                        JSONObject jsonObject;
                        if (result.getData() instanceof JSONObject) {
                            jsonObject = (JSONObject) result.getData();
                            if (jsonObject.has("translatedData")) {
                                try {
                                    msg.textTranslation = jsonObject.getString("translatedData");
                                } catch (JSONException e) {
                                    com.ralreno.core.util.Log.logException(e);
                                }
                            }
                        }
                        message.obj = msg;
                        handler.sendMessage(message);
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = whatTextFail;
                        msg.textTranslation = context.getString(R.string.msg_translation_fail);
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }
            }.start();
        }
    }


    /**
     * 开关打开且在单聊或群聊界面时添加引用按钮
     */
    private void addOptionIfChat(SIXmppMessage msg) {
        try {
            // The quote entry needs the quote switch on and the context to be one of the two chat
            // list activities; on any other screen nothing is added.
            if (AppSettings.quoteEnabled) {
                if (context instanceof IMGroupMessageListActivity || context instanceof IMMessageListActivity) {

                    // Outgoing drafts and messages that failed to send get no quote entry.
                    if (msg.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
                        if (msg.status == SIXmppMessage.SendStatus.STATUS_DRAFT || msg.status == SIXmppMessage.SendStatus.STATUS_ERROR)
                            return;
                    }

                    menuItems.add(MenuItem2.quoted());
                }
            }
        } catch (Throwable e) {
            // Any error from these checks is logged and only the quote entry is lost; the rest of
            // the menu still builds.
            com.ralreno.core.util.Log.logError(e);
        }
    }

    private void addTextOption(SIXmppMessage msg) {
        try {
            // Same draft and failed-send exclusion as for quoting.
            if (msg.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
                if (msg.status == SIXmppMessage.SendStatus.STATUS_DRAFT || msg.status == SIXmppMessage.SendStatus.STATUS_ERROR)
                    return;
            }

            // Translation is offered only when OnconIMMessage.genMsgBody returns true for the
            // message; an exception there is logged and simply leaves the entry out.
            if (OnconIMMessage.genMsgBody(msg)) {
                menuItems.add(MenuItem2.translation());
            }
        } catch (Throwable e) {
            com.ralreno.core.util.Log.logError(e);
        }

    }

    /**
     * Only binds the items and the click listener; onLongClick calls showPopup after this, so the
     * popup already holds the new items when it appears.
     */
    private void showMenu(final View v , final int position, final int type) {
        getPopup().setItems(menuItems);
        // A new listener replaces the previous one on every call, capturing this view, position
        // and type.
        getPopup().listener = new MessageLongClickPopup.OnItemClickListener() {
            @Override
            public void onItemClick(final MenuItem2 item) {
                onMenuItemClick(v, item, position, type);
            }
        };
    }

    /**
     * 收藏
     */
    private void collect(SIXmppMessage msg) {

        // Group or single chat is derived from userId and stored with the entry.
        boolean isGroup =  ImData.getInstance().isGroupThread(userId);
        // Duplicates are found by a linear scan of all stored entries comparing message ids; a
        // match shows coll_exists and nothing is added.
        List<MyCollData> list = getStore().getAll();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(msg.id)) {
                ((BaseActivity)context).toastToMessage(R.string.coll_exists);
                return;
            }
        }


        getStore().add(userId, isGroup, msg);

        ((BaseActivity)context).toastToMessage(R.string.coll_success);
    }


    /**
     * 复制
     */
    private void copyToClipboard(String s) {
        ClipboardUtil.copy(context, s);
    }

    private void notifyCopyMore(int position) {
        if (menuCallback != null)
            menuCallback.onPositionSelected(position);
    }

    /**
     * The progress dialog is shown before the thread starts, and the finally block hides it on the
     * UI thread whether or not the delete throws.
     */
    private void deleteMessage(final SIXmppMessage msg) {
        ((BaseActivity) context).showProgressDialog(R.string.wait, false);
        new Thread() {
            @Override
            public void run() {

                try {
                    // Deletion by userId and message id runs off the UI thread; an exception is
                    // only printed and not reported to the user.
                    ImData.getInstance().deleteMessageAndRefresh(userId, msg.id);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ((BaseActivity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ((BaseActivity) context).hideProgressDialog();
                        }
                    });
                }
            }
        }.start();
    }


    private void onMenuItemClick(View v, MenuItem2 item, int position, int type) {
        // The message is looked up again at click time by the position captured at long press.
        SIXmppMessage message = messages.get(position);

        String key = item.key;
        // Keys are matched against MenuItem2 keys. A key that matches none of these does nothing.
        if ("Copy".equals(key)) {
            // Type_212, Type_213 and Type_218 copy the text of the parsed content object; every
            // other type copies textContent as is.
            SIXmppMessage.ContentType contentType = message.contentType ;
            String data;

            if(contentType == SIXmppMessage.ContentType.Type_212){
                data = ((LinkContent) MessageParser.parse(message)).text;
            }
            else if(contentType == SIXmppMessage.ContentType.Type_213){
                data = ((AiTextMessage)MessageParser.parse(message)).getText();
            }
            else if(contentType == SIXmppMessage.ContentType.Type_218){
                data = ((CardContent)MessageParser.parse(message)).text;
            }
            else {
                data = message.textContent;
            }
            copyToClipboard(data);

        } else if ("Delete".equals(key)) {
            deleteMessage(message);

        } else if ("Coll".equals(key)) {
            collect(message);
        } else if ("Transmit".equals(key)) {
            ImCoreManager.openContactMessage(context, message);
        } else if ("Repeal".equals(key)) {
            repeal(message);
        } else if ("Translation".equals(key)
                || "Totxt".equals(key)
                ) {
            // The Translation entry and the audio Totxt entry both go to translate, which picks
            // the audio or text path by content type.
            translate(message);
        } else if ("CopyMore".equals(key)) {
            notifyCopyMore(position);
        } else if ("Quoted".equals(key)) {
            //引用
            if (quoteListener != null) {
               quoteListener.onMessageOption(key , position , messages.get(position));
            }
        }
    }

    /**
     * Double-checked lazy creation under the shared lock; the store is built for the account
     * current at first use and kept afterwards.
     */
    private CollectionStore getStore(){
        if(store == null){
            synchronized (lock){
                if(store == null){
                    store = new CollectionStore(AccountManager.getInstance().getAccount());
                }
            }
        }
        return store;
    }

    /**
     * Same lazy pattern as getStore, creating the popup with this helper's context on first use.
     */
    private MessageLongClickPopup getPopup(){
        if(popup == null){
            synchronized (lock){
                if(popup == null){
                    popup = new MessageLongClickPopup(context);
                }
            }
        }
        return popup;
    }

    /**
     * 撤回
     */
    private void repeal(SIXmppMessage msg) {
        // Age of the message in milliseconds: the current time minus the message's time field.
        long timeOffset = System.currentTimeMillis() - msg.time;
        // One hour: 1000 × 60 × 60 = 3,600,000 ms. A message sent 61 minutes ago has an offset of
        // 3,660,000, which is larger, so the overtime toast shows and nothing is repealed; an
        // offset of exactly one hour still passes.
        long mTimeOffsetMax = 1000 * 60 * 60;

        if (timeOffset > mTimeOffsetMax) {
            ((BaseActivity)context).toastToMessage(R.string.msg_repeal_overtime);
            return;
        }

        // The group flag is derived from userId the same way as in collect.
        boolean isGroup = ImData.getInstance().isGroupThread(userId);
        ImData.getInstance().repealMessage(userId , msg.id , isGroup );
    }

    private void showPopup(View v) {


        final View contentView = getPopup().contentView;
        final int[] position = new int[2];
        final int[] location = new int[2];
        v.getLocationOnScreen(location);

        final int v_Height = v.getHeight();
        final int v_Width = v.getWidth();
        final int screenHeight = v.getContext().getResources().getDisplayMetrics().heightPixels;

        final int screenWidth = v.getContext().getResources().getDisplayMetrics().widthPixels;


        // The content is measured unconstrained so its natural width and height can be used to
        // place the popup before it is shown.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int padding = v.getResources().getDimensionPixelSize(R.dimen.dp10);
        final int vPadding = v.getResources().getDimensionPixelSize(R.dimen.dp10);
        final int offsetY = v.getResources().getDimensionPixelSize(R.dimen.dp5);
        final int contentHeight = contentView.getMeasuredHeight();
        final int contentWidth = contentView.getMeasuredWidth();

        // Centers the popup over the view, then keeps it vPadding inside each screen edge. Example
        // with a 1080 px screen, a 30 px margin and 300 px of content: a view at x 850 with width
        // 200 gives 850 + 100 - 150 = 800, whose right edge 1100 passes 1050, so an offset of 800
        // + 300 - 1080 + 30 = 50 moves it to 750.
        position[0] = location[0] + v_Width / 2 - contentWidth / 2;
        // A left edge at or inside the margin is pinned to vPadding.
        if (position[0] <= vPadding) {
            position[0] = vPadding;
        } else if (position[0] + contentWidth > screenWidth - vPadding) {
            int offset = position[0] + contentWidth - screenWidth + vPadding;
            position[0] -= offset;
        }


        // The popup goes above the view when its height fits with more than padding to spare above
        // the view's top, otherwise below; in both cases offsetY shifts it toward the view.
        boolean top = location[1] - contentHeight >  padding;
        if (top ) {
            position[1] = location[1] - contentHeight + offsetY ;
        }
        else {
            position[1] = location[1] + v_Height - offsetY;
        }

        // Distance from the popup's left edge to the view's center, minus half of padding, so the
        // arrow still points at the view after clamping has moved the popup; with the example
        // above, 850 + 100 - 15 - 750 = 185.
        int arrowOffset = location[0] + v_Width / 2 - padding / 2 - position[0];

        // The side flag passed is true when the popup sits below the view.
        getPopup().setArrowSide(!top , arrowOffset);
        getPopup().showAtLocation(v, Gravity.NO_GRAVITY, position[0], position[1]);
    }


    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Returns true and shows the popup for every content type, except a Type_212 message that is
     * currently being quoted, which returns false and shows nothing.
     */
    @Override
    public boolean onLongClick(View v) {

        boolean consume = false;
        canRepeal = false;
        // The view must carry an Integer under tag_position; a missing tag would throw when
        // unboxed.
        final int position = (int) v.getTag(R.id.tag_position);
        SIXmppMessage message = messages.get(position);

        // Repeal is never offered in BATCH mode or for a locked user, whatever message.canRepeal
        // returns.
        if (mode != ChatConversation.ChatType.BATCH && !isLocked)
            if (message.canRepeal()) {
                canRepeal = true;
            }

        // This generic list is kept only for ordinary text; every other branch below clears it and
        // builds its own.
        menuItems.clear();
        menuItems.add(MenuItem2.copy());

        if (!isLocked && (message.isReceive()||message.isSended())) {
            addTextOption(message);
            menuItems.add(MenuItem2.coll());
        }
        if (canRepeal) {
            menuItems.add(MenuItem2.repeal());
        } else {
            // A message that is still sending gets neither Repeal nor Delete.
            if (!message.isSending())
                menuItems.add(MenuItem2.delete());
        }

        if (!isLocked && (message.isReceive()||message.isSended())) {
            menuItems.add(MenuItem2.transmit());
            if(AppSettings.extendedMenuEnabled) {
                    menuItems.add(MenuItem2.copyMore());
            }
        }

        if (message.contentType == SIXmppMessage.ContentType.TYPE_TEXT) {
            // When textContent equals MsgTextHelper.sipMsgInfo or missedSipMsgInfo, only Delete is
            // offered.
            if (MsgTextHelper.sipMsgInfo.equals(message.textContent) || MsgTextHelper.missedSipMsgInfo.equals(message.textContent)) {
                menuItems.clear();
                menuItems.add(MenuItem2.delete());
                showMenu(v, position, 0);
                consume = true;
            } else if (VideoConfController.isVideoConfUrl(message.textContent)
                    || ConfController.isMarked(message.textContent)) {
                menuItems.clear();
                menuItems.add(MenuItem2.copy());
                addTextOption(message);
                menuItems.add(MenuItem2.delete());
                showMenu(v, position, 0);
                consume = true;
            } else {
                if (!isLocked && (message.isReceive()||message.isSended()))
                    addOptionIfChat(message);
                // Only the ordinary text path sets the long_click tag on the view.
                v.setTag(R.id.long_click, true);

                showMenu(v, position, 1001);
                consume = true;
            }
        } else if (message.contentType == SIXmppMessage.ContentType.TYPE_IMAGE) {

            // Images drop Copy from the generic list and keep translation, collect, repeal or
            // delete, transmit and quote.
            menuItems.clear();
            if(message.isReceive()||message.isSended()) {
                addTextOption(message);
                menuItems.add(MenuItem2.coll());
            }

            if (canRepeal) {
                menuItems.add(MenuItem2.repeal());
            } else {
                if (!message.isSending())
                    menuItems.add(MenuItem2.delete());
            }
            if (message.isReceive()||message.isSended()) {
                menuItems.add(MenuItem2.transmit());
                addOptionIfChat(message);
            }

            showMenu(v, position, 1002);
            consume = true;
        } else if (message.contentType == SIXmppMessage.ContentType.TYPE_VIDEO
                || message.contentType == SIXmppMessage.ContentType.TYPE_FILE
                || message.contentType == SIXmppMessage.ContentType.TYPE_108
                ) {
            // Video, file and TYPE_108 get the image menu without collect.
            menuItems.clear();
            if(message.isReceive()||message.isSended()) {
                addTextOption(message);
            }
            if (canRepeal) {
                menuItems.add(MenuItem2.repeal());
            } else {
                if (!message.isSending())
                    menuItems.add(MenuItem2.delete());
            }

            if (message.isReceive()||message.isSended()) {
                menuItems.add(MenuItem2.transmit());
                addOptionIfChat(message);
            }

            showMenu(v, position, 0);
            consume = true;
        } else if (message.contentType == SIXmppMessage.ContentType.TYPE_CONF_65) {

            // TYPE_CONF_65 gets repeal or delete and transmit, and no quote entry.
            menuItems.clear();
            if (canRepeal) {
                menuItems.add(MenuItem2.repeal());
            } else {
                if (!message.isSending())
                    menuItems.add(MenuItem2.delete());
            }
            if (message.isReceive() || message.isSended()) {
                menuItems.add(MenuItem2.transmit());
            }
            showMenu(v, position, 0);
            consume = true;
        } else if (message.contentType == SIXmppMessage.ContentType.TYPE_DYN_EXP
                || message.contentType == SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_NAMECARD
                || message.contentType == SIXmppMessage.ContentType.TYPE_IMAGE_TEXT
                || message.contentType == SIXmppMessage.ContentType.TYPE_LINK_MSG) {

            menuItems.clear();
            if (canRepeal) {
                menuItems.add(MenuItem2.repeal());
            } else {
                if (!message.isSending())
                    menuItems.add(MenuItem2.delete());
            }
            if (message.isReceive() || message.isSended()) {
                menuItems.add(MenuItem2.transmit());
                addOptionIfChat(message);
            }
            showMenu(v, position, 0);

            consume = true;
        } else if (message.contentType == SIXmppMessage.ContentType.TYPE_AUDIO) {

            // Audio adds Totxt only with the extended menu switch on and a non-empty audio path,
            // since translate reads the file at that path.
            menuItems.clear();
            if (message.isReceive()||message.isSended())
                menuItems.add(MenuItem2.coll());
            if (canRepeal) {
                menuItems.add(MenuItem2.repeal());
            } else {
                if (!message.isSending())
                    menuItems.add(MenuItem2.delete());
            }
            if (message.isReceive()||message.isSended()) {
                menuItems.add(MenuItem2.transmit());
                if(AppSettings.extendedMenuEnabled && !TextUtils.isEmpty(message.getAudioPath()))
                    menuItems.add(MenuItem2.toTxt());
                addOptionIfChat(message);

            }
            showMenu(v, position, 0);

            consume = true;
        } else if (message.contentType == SIXmppMessage.ContentType.TYPE_LOC) {

            menuItems.clear();
            if(message.isReceive()||message.isSended())
                menuItems.add(MenuItem2.coll());
            if (canRepeal) {
                menuItems.add(MenuItem2.repeal());
            } else {
                if (!message.isSending())
                    menuItems.add(MenuItem2.delete());
            }
            if (message.isReceive()||message.isSended()) {
                menuItems.add(MenuItem2.transmit());
                addOptionIfChat(message);
            }
            showMenu(v, position, 0);

            consume = true;
        }
        else if (message.contentType == SIXmppMessage.ContentType.TYPE_HTML_TEXT_2) {
            menuItems.clear();
            // Unlike the image and file branches, translation here is checked without the
            // received-or-sent condition.
            addTextOption(message);
            if (canRepeal) {
                menuItems.add(MenuItem2.repeal());
            } else {
                if (!message.isSending())
                    menuItems.add(MenuItem2.delete());
            }
            if (message.isReceive()||message.isSended()) {
                menuItems.add(MenuItem2.transmit());
                addOptionIfChat(message);
            }

            showMenu(v, position, 0);
            consume = true;
        }
        else if(message.contentType == SIXmppMessage.ContentType.TYPE_HTML_TEXT_GENERAL){
            menuItems.clear();
            // Translation, transmit and quote are added with no status checks, and there is no
            // delete or repeal.
            menuItems.add(MenuItem2.translation());
            menuItems.add(MenuItem2.transmit());
            addOptionIfChat(message);
            showMenu(v , position , 0);
            consume = true;
        }
        else if(message.contentType == SIXmppMessage.ContentType.Type_209){
            menuItems.clear();
            addTextOption(message);
            if (canRepeal) {
                menuItems.add(MenuItem2.repeal());
            } else {
                // Delete is added even while the message is sending, and transmit is added
                // regardless of direction.
                menuItems.add(MenuItem2.delete());
            }
            menuItems.add(MenuItem2.transmit());
            addOptionIfChat(message);
            showMenu(v,position,1002);
            consume = true;
        }
        else if(message.contentType == SIXmppMessage.ContentType.Type_212){
            // 该消息正在被引用时不弹出菜单
            if(quotedState != null && TextUtils.equals(message.id , quotedState.intro212Id)){
                // Returning false leaves the long press unconsumed while this message is the one
                // being quoted.
                return false;
            }
            menuItems.clear();
            menuItems.add(MenuItem2.copy());
            menuItems.add(MenuItem2.delete());
            showMenu(v, position, 0);
            consume = true;
        }
        else if(message.contentType == SIXmppMessage.ContentType.Type_213){
            menuItems.clear();
            menuItems.add(MenuItem2.copy());
            menuItems.add(MenuItem2.delete());
            showMenu(v, position, 0);
            consume = true;
        }
        else if(message.contentType == SIXmppMessage.ContentType.Type_218){
            menuItems.clear();
            // A null parse result or a non-copyable card leaves only Delete.
            CardContent cardContent= (CardContent) MessageParser.parse(message);
            if (cardContent!=null&&cardContent.isCopyable()){
                menuItems.add(MenuItem2.copy());
            }

            menuItems.add(MenuItem2.delete());
            showMenu(v, position, 0);
            consume = true;
        } else {

            menuItems.clear();

            // These two types are matched by ordinal; they get repeal or delete without the
            // sending check and may be quoted, while any other unlisted type gets Delete unless it
            // is sending.
            if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61.ordinal() == message.contentType.ordinal() ||
                    SIXmppMessage.ContentType.TYPE_MESSAGE_RECORD.ordinal() == message.contentType.ordinal()) {
                if (canRepeal) {
                    menuItems.add(MenuItem2.repeal());
                } else {
                    menuItems.add(MenuItem2.delete());

                }
                addOptionIfChat(message);
            } else {
                if (!message.isSending())
                    menuItems.add(MenuItem2.delete());
            }
            // Transmit is added for every unlisted type that was received or sent.
            if (message.isReceive()||message.isSended()) {
                menuItems.add(MenuItem2.transmit());
            }
            showMenu(v, position, 0);
            consume = true;
        }

        // showMenu already ran in the branch above, so the popup holds its items when it is placed
        // and shown here.
        if (consume) {
            showPopup(v);
        }
        return consume;
    }



    public boolean isPopupShowing() {
        if (popup != null && popup.isShowing())
            return true;

        return false;
    }

    /**
     * 释放回调并关闭弹窗
     */
    public void release() {
        // Clearing the callback makes any translation still running drop its result in the
        // handler.
        if (translateCallback != null)
            translateCallback = null;
        // getPopup creates the popup if none exists yet before it is checked.
        if (getPopup().isShowing()) {
            getPopup().dismiss();
        }
        if (popup != null){
            // onDismissed is called even when the popup was not showing.
            popup.onDismissed();
        }

    }
}
