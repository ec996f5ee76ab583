/*
 * Describes one long-press or popup menu entry as a title string resource, an icon drawable
 * resource and a string key, with static factories that each build a fresh entry for one action.
 * Lists of these entries feed popups such as ThreadListPopWindow, which shows them and reports the
 * chosen entry's key back, so the key, not the list position, identifies the action. Each key
 * constant is set by at least one factory, and COPY is set by two.
 */
package com.ralreno.oncon.app.im.ui.common;

import com.ralreno.oncon.R;

public class MenuItem2 {
    /**
     * Android string resource id used as the entry's label.
     */
    public int titleResId;
    /**
     * Android drawable resource id for the entry's icon; gotoOriginal sets -1, so readers must
     * handle an entry without a drawable.
     */
    public int iconResId;
    /**
     * Action identifier matched against the constants below; it is the value handed to
     * ThreadListPopWindow.ItemClickListener.
     */
    public String key;
    /**
     * All seventeen key strings differ, so a key matches only one constant; a new action needs its
     * own string.
     */
    public final static String COPY = "Copy";
    public final static String COPY_MORE = "CopyMore";
    public final static String DELETE = "Delete";
    public final static String COLL = "Coll";
    public final static String TRANSMIT = "Transmit";
    public final static String REPEAL = "Repeal";
    public final static String TRANSLATION = "Translation";
    public final static String TO_TXT = "Totxt";
    public final static String QUOTED = "Quoted";
    public final static String GOTO_ORIGINAL = "GotoOriginal";
    public final static String CREATE_GROUP = "CreateGroup";
    public final static String SCAN = "Scan";
    public final static String ADD_FRIEND = "AddFriend";
    public final static String CONF = "Conf";
    public final static String RECV_PAY_CODE = "RecvPayCode";
    public final static String REFRESH = "Refresh";
    public final static String TTS = "TTS";

    /**
     * Every factory returns a new instance, so a caller can change the public fields of one entry
     * without affecting entries built elsewhere.
     */
    public static MenuItem2 recvPayCode() {
        MenuItem2 item2 = new MenuItem2();
        // Like every factory here, the title comes from the msg_long_menu string set.
        item2.titleResId = R.string.msg_long_menu_zlzf_recv_code;
        item2.iconResId = R.drawable.app_im_message_menu_recvpaycode;
        item2.key = RECV_PAY_CODE;
        return item2;
    }

    public static MenuItem2 transmit() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_transmit;
        item2.iconResId = R.drawable.app_im_message_menu_transmit;
        item2.key = TRANSMIT;
        return item2;
    }

    public static MenuItem2 translation() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_translation;
        item2.iconResId = R.drawable.app_im_message_menu_translation;
        item2.key = TRANSLATION;
        return item2;
    }

    public static MenuItem2 toTxt() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_totxt;
        item2.iconResId = R.drawable.app_im_message_menu_totxt;
        item2.key = TO_TXT;
        return item2;
    }

    public static MenuItem2 scan() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_scan;
        item2.iconResId = R.drawable.app_im_message_menu_scan;
        item2.key = SCAN;
        return item2;
    }

    public static MenuItem2 repeal() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_repeal;
        item2.iconResId = R.drawable.app_im_message_menu_repeal;
        item2.key = REPEAL;
        return item2;
    }

    public static MenuItem2 delete() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_delete;
        item2.iconResId = R.drawable.app_im_message_menu_delete;
        item2.key = DELETE;
        return item2;
    }

    public static MenuItem2 createGroup() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_creategroup;
        item2.iconResId = R.drawable.app_im_message_menu_creategroup;
        item2.key = CREATE_GROUP;
        return item2;
    }

    public static MenuItem2 gotoOriginal() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_goto_original;
        // -1 marks the absence of an icon; only this factory uses it, so this is the one entry
        // with no drawable.
        item2.iconResId = -1;
        item2.key = GOTO_ORIGINAL;
        return item2;
    }

    public static MenuItem2 quoted() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_quote;
        item2.iconResId = R.drawable.app_im_message_menu_quote;
        item2.key = QUOTED;
        return item2;
    }

    public static MenuItem2 copyMore() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_copymore;
        // The COPY_MORE entry uses the selectmore icon.
        item2.iconResId = R.drawable.app_im_message_menu_selectmore;
        item2.key = COPY_MORE;
        return item2;
    }

    /**
     * copy() and copy213() both produce the COPY key with the same title and differ only in icon,
     * so a key listener cannot tell them apart.
     */
    public static MenuItem2 copy() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_copy;
        item2.iconResId = R.drawable.app_im_message_menu_copy;
        item2.key = COPY;
        return item2;
    }

    public static MenuItem2 coll() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_coll;
        item2.iconResId = R.drawable.app_im_message_menu_coll;
        item2.key = COLL;
        return item2;
    }

    public static MenuItem2 conf() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_conf;
        item2.iconResId = R.drawable.app_im_message_menu_conf;
        item2.key = CONF;
        return item2;
    }

    public static MenuItem2 tts() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_tts;
        // tts, refresh and copy213 take their icons from the app_im_msg_213 drawable set instead
        // of app_im_message_menu.
        item2.iconResId = R.drawable.app_im_msg_213_menu_tts;
        item2.key = TTS;
        return item2;
    }

    public static MenuItem2 refresh() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_refresh;
        item2.iconResId = R.drawable.app_im_msg_213_menu_refresh;
        item2.key = REFRESH;
        return item2;
    }

    public static MenuItem2 copy213() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_copy;
        item2.iconResId = R.drawable.app_im_msg_213_menu_copy;
        item2.key = COPY;
        return item2;
    }

    public static MenuItem2 addFriend() {
        MenuItem2 item2 = new MenuItem2();
        item2.titleResId = R.string.msg_long_menu_addfriend;
        item2.iconResId = R.drawable.app_im_message_menu_addfriend;
        item2.key = ADD_FRIEND;
        return item2;
    }
}
