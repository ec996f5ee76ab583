/*
 * Turns a card-style chat message into objects and acts on them. parseExtras reads the sender,
 * ringtone and link settings from the JSON extras. When a cardHandle object is present, it builds
 * a CardInfo whose parseJson creates TableRow objects, and each row creates TableCell objects and
 * gives them widths from the row's layout string. bindView hands the card to a Msg206View, a click
 * opens the card link with onconExtra appended, and playSound plays the ringtone. Colours and
 * numbers go through two shared helpers that yield -1 for unusable input, and each parse step logs
 * its own exceptions instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.util.AudioPlayer;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.WebUrlController;
import com.ralreno.oncon.widget.Msg206View;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardMessage extends BaseAiMessage {
    public static final int PLAY_MODE_ON = 1;
    public static final int PLAY_MODE_OFF = 0;
    /**
     * Play count kept when the extras carry no all-digit playTimes value.
     */
    private static int DEFAULT_PLAY_TIMES = 1;
    /**
     * Ceiling applied by playSound, not by parsing, so playTimes itself may hold larger numbers.
     */
    private static int MAX_PLAY_TIMES = 3;
    public static final String STATE_NONE = "0";
    public static final String STATE_ONE = "1";
    public static final String STATE_TWO = "2";
    public static final String STATE_THREE = "3";
    public static final String TYPE_LINK = "link";
    public static final String TYPE_API = "api";
    public static final String METHOD_GET = "get";
    public static final String METHOD_POST = "post";

    public String sender;
    public String messageId;
    public String sendSysId;//发送方身份标识
    public String promotionId;
    public String contentType;
    public String appLogin;
    public String ssoLogin;
    public String onconExtra;
    public String expireTime;//过期时间
    public String sound;//消息铃声
    /**
     * Only 0 leads playSound to play audio; any other parsed number, such as 1, makes playSound do
     * nothing.
     */
    public int playMode = PLAY_MODE_OFF;//消息铃声播放方式
    public int playTimes = DEFAULT_PLAY_TIMES;//消息铃声播放次数
    public CardInfo card;
    public String replaceMsgId;//目标消息id

    @Override
    public void bindView(View v) {
        // Does nothing when no card was parsed or the view is of another type; a failure inside
        // setCard is logged rather than passed to the caller.
        if (card != null) {
            if(v instanceof Msg206View) {
                Msg206View cardView = (Msg206View) v;
                try {
                    cardView.setCard(card);
                } catch (Throwable th) {
                    Log.exception(th);
                }
            }
        }
    }

    @Override
    public String getBriefText() {
        // A missing message or a missing sourceType counts as received, so only a message whose
        // source type is known and not RECEIVE_MESSAGE uses the send wording.
        boolean isReceive = false;
        if(message!=null && message.sourceType!=null){
            if(message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE){
                isReceive = true;
            }
        }else{
            isReceive = true;
        }

        // The template receives the direction word and the card title, falling back to the default
        // content text when there is no card or its title is empty.
        return MyApplication.getInstance().getString(R.string.app_im_206_brief,
                isReceive ? MyApplication.getInstance().getString(R.string.app_im_206_brief_receive) :
                        MyApplication.getInstance().getString(R.string.app_im_206_brief_send),
                card == null || TextUtils.isEmpty(card.title) ?
                        MyApplication.getInstance().getString(R.string.app_im_206_brief_content_default) :
                        card.title);
    }

    @Override
    public String getDescription() {
        return getBriefText();
    }

    @Override
    public void bindMessage(SIXmppMessage msg) {
        super.bindMessage(msg);
    }

    @Override
    public void parseExtras(JSONObject extras) {
        super.parseExtras(extras);

        // message is read before any extra, so if it is null the exception is logged and none of
        // the fields below are set; the same catch skips every remaining step whenever a later one
        // throws.
        try {
            sender = message.from;
            messageId = message.id;
            sendSysId = extras.optString("sendsysId");//发送方身份标识
            promotionId = extras.optString("promotionId");
            contentType = extras.optString("contentType");
            appLogin = extras.optString("appLogin");
            ssoLogin = extras.optString("ssoLogin");
            onconExtra = extras.optString("onconExtra");
            expireTime = extras.optString("expireTime");//过期时间
            sound = extras.optString("sound");//消息铃声
            // An empty or non-digit value keeps the current mode; an all-digit value outside int
            // range, such as "99999999999", makes parseInt throw, so the catch skips every field
            // after it.
            final String playMode = extras.optString("playMode");//消息铃声播放方式
            if(!TextUtils.isEmpty(playMode) && TextUtils.isDigitsOnly(playMode)){
                this.playMode = Integer.parseInt(playMode);
            }
            final String playTimes = extras.optString("playTimes");//消息铃声播放次数
            // Same rule as playMode: "5" becomes 5, while "two" or an empty value keeps the
            // default of 1.
            if(!TextUtils.isEmpty(playTimes) && TextUtils.isDigitsOnly(playTimes)){
                this.playTimes = Integer.parseInt(playTimes);
            }

            // Only a JSON object creates a card, so a missing or string-valued cardHandle leaves
            // card null on a new instance, and bindView, getLinkUrl and openLink then skip it.
            final JSONObject cardHandle = extras.optJSONObject("cardHandle");
            if(cardHandle != null){
                card = new CardInfo();
                card.parseJson(cardHandle);
            }

            replaceMsgId = extras.optString("replaceMsgId");//目标消息id
        } catch (Throwable th) {
            Log.exception(th);
        }
    }

    /**
     * Example: clickUrl "p?a=1" with onconExtra "b=2" gives "p?a=1&b=2", and "p" gives "p?b=2".
     * With no card the result is ""; an empty or null clickUrl is returned as it is, with no extra
     * added.
     */
    public String getLinkUrl() {
        String linkUrl = card == null ? "" : card.clickUrl;
        if (!TextUtils.isEmpty(linkUrl)) {
            if (!TextUtils.isEmpty(onconExtra)) {
                if (linkUrl.contains("?")) {
                    linkUrl = linkUrl + "&" + onconExtra;
                } else {
                    linkUrl = linkUrl + "?" + onconExtra;
                }
            }
        }
        return linkUrl;
    }

    @Override
    public void onClick(View v) {
        // A click anywhere on the message opens the card-level link, never a cell's link.
        openLink(v.getContext());
    }

    public boolean hasSound() {
        return !TextUtils.isEmpty(sound);
    }

    protected void openLink(Context context) {
        try {
            // getLinkUrl only returns non-empty text when card exists, so this empty check also
            // guards the card.title read below.
            String url = getLinkUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            WebUrlController webUrlController = new WebUrlController(context);
            webUrlController.openUrlSimple(url, card.title, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void playSound(Context context) {
        // playMode 0 (PLAY_MODE_OFF) 是声音播放, 1 是弹窗, 同 MsgTemplateView.playSound
        if(playMode == PLAY_MODE_OFF){
            AudioPlayer audioPlayer = new AudioPlayer();
            audioPlayer.play(context, sound, playTimes>=MAX_PLAY_TIMES ? MAX_PLAY_TIMES : playTimes);
        }
    }

    /**
     * A single cell of a row. It is an inner class so sendRequest can pass the enclosing message's
     * chatId and message; its width is set by TableRow from the row layout, not read from the cell
     * JSON.
     */
    public class TableCell {
        public static final String TYPE_TEXT = "text";
        public static final String TYPE_IMAGE = "image";
        public static final String TYPE_BUTTON = "button";

        /**
         * Stays -1 unless tdNum is all digits, so a value such as "1-2" yields -1.
         */
        public int index = -1;//当前行号-单元格号
        public String type;//类型 text image button
        public String content;//单元格内容
        /**
         * -1 means the row layout gave no numeric width for this cell's position.
         */
        public int width = -1;//单元格宽度
        public int fontColor = Color.parseColor("#333333");//文本颜色（#13EC00）
        public int gravity = Gravity.LEFT;
        /**
         * -1 is also the int value of opaque white, so after parsing, a white background and an
         * absent one hold the same value.
         */
        public int backgroundColor = -1;//文本背景颜色（#13EC0000）
        public String style;//文本样式
        public int borderColor = -1;//文本边框颜色（#13EC00）
        public int cellBackgroundColor = -1;
        public int cellBorderColor = -1;
        public String clickType;//点击事件类型
        public String clickMethod;//点击事件方法 get/post
        public String clickUrl;//点击事件链接地址
        public String clickOpenPosition;//点击事件打开位置
        public String postParams;//点击事件链接参数

        public void openUrl(Context context) {
            try {
                String url = clickUrl;
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                WebUrlController webUrlController = new WebUrlController(context);
                webUrlController.openUrlSimple(url, content, true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Hands the cell's clickUrl, clickMethod and postParams, together with the enclosing
         * message's chatId and message and the listener, to
         * ChatOperationController.fetchMessageContent; any exception is logged.
         */
        public void sendRequest(Context context, ChatOperationController.MessageUpdateListener listener) {
            try {
                new ChatOperationController(context).fetchMessageContent(chatId, message, clickUrl, clickMethod, postParams, listener);
            } catch (Throwable th) {
                Log.exception(th);
            }
        }

        public boolean isLink() {
            return TYPE_LINK.equals(clickType);
        }

        public boolean isApi() {
            return TYPE_API.equals(clickType);
        }

        public boolean isGet() {
            return METHOD_GET.equals(clickMethod);
        }

        public boolean isPost() {
            return METHOD_POST.equals(clickMethod);
        }

        public void parseJson(JSONObject data) {
            try {
                String num = data.optString("tdNum");//当前行号-单元格号
                this.index = parseIntValue(num);
                this.content = data.optString("tdContent");//单元格内容
                this.type = data.optString("tdType");//类型 text image button
                final String tdfontColor = data.optString("tdfontColor");//文本颜色（#13EC00）
                final int fontColor = parseColorValue(tdfontColor);
                // parseColorValue returns -1 both for bad input and for opaque white, so the extra
                // isWhiteColor check lets a literal "#FFFFFF" or "#FFFFFFFF" through, while bad
                // input keeps the grey default.
                if (fontColor != -1 || isWhiteColor(tdfontColor)) {
                    this.fontColor = fontColor;
                }
                final String textAlign = data.optString("textAlign");//文本对齐
                // Any other value, including an empty one or "left", keeps Gravity.LEFT.
                if (TextUtils.equals("right", textAlign)) {
                    gravity = Gravity.RIGHT;
                } else if (TextUtils.equals("center", textAlign)) {
                    gravity = Gravity.CENTER;
                }
                final String textBackgroundColor = data.optString("textBackgroundColor");//文本背景颜色（#13EC0000）
                // Here -1 is never assigned, which leaves white and absent both at the default -1;
                // the same holds for the three colours below.
                final int backgroundColor = parseColorValue(textBackgroundColor);
                if (backgroundColor != -1) {
                    this.backgroundColor = backgroundColor;
                }
                final String textBorderColor = data.optString("textBorderColor");//文本边框颜色（#13EC00）
                final int borderColor = parseColorValue(textBorderColor);
                if (borderColor != -1) {
                    this.borderColor = borderColor;
                }
                final String tdBackgroundColor = data.optString("tdBackgroundColor");//表格颜色
                final int cellBackgroundColor = parseColorValue(tdBackgroundColor);
                if (cellBackgroundColor != -1) {
                    this.cellBackgroundColor = cellBackgroundColor;
                }
                final String tdBorderColor = data.optString("tdBorderColor");//表格描边颜色
                final int cellBorderColor = parseColorValue(tdBorderColor);
                if (cellBorderColor != -1) {
                    this.cellBorderColor = cellBorderColor;
                }
                this.style = data.optString("tdStyle");//文本样式
                this.clickType = data.optString("clickType");
                this.clickMethod = data.optString("clickMethod");
                // An absent or empty method falls back to get, so isGet is true by default for
                // cells.
                if(TextUtils.isEmpty(clickMethod)){
                    clickMethod = METHOD_GET;
                }
                this.postParams = data.optString("postParams");
                this.clickOpenPosition = data.optString("clickOpenPosition");//点击事件打开位置

                // The mobilePlat address wins over defaultUrl, and absent or JSON-null keys are
                // skipped. The chosen value is URL-decoded, so "a%3Fb" becomes "a?b" and "+"
                // becomes a space. A clickUrl that is not an object leaves clickUrl null.
                final JSONObject clickUrlObj = data.optJSONObject("clickUrl");
                if (clickUrlObj != null) {
                    if (clickUrlObj.has("mobilePlat") && !clickUrlObj.isNull("mobilePlat")) {
                        clickUrl = URLDecoder.decode(clickUrlObj.getString("mobilePlat"));
                    } else if (clickUrlObj.has("defaultUrl") && !clickUrlObj.isNull("defaultUrl")) {
                        clickUrl = URLDecoder.decode(clickUrlObj.getString("defaultUrl"));
                    }
                }
            } catch (Throwable th) {
                Log.exception(th);
            }
        }
    }

    /**
     * A card row whose parseJson keeps the cells in JSON order and pairs the i-th cell with the
     * i-th layout width.
     */
    public class TableRow {
        public String rowNum;//当前行号
        public String layout;//当前行排版样式
        public String viewAccount;
        public List<TableCell> cells = new ArrayList<>();

        /**
         * Visible to all when viewAccount is empty; otherwise the current username only has to
         * occur somewhere inside viewAccount, so "u1" matches "u1,u2" and also "u10".
         */
        public boolean isVisible() {
            return TextUtils.isEmpty(viewAccount)
                    || viewAccount.indexOf(UserSession.getInstance().getUsername()) > -1;
        }

        public void parseJson(JSONObject data) {
            try {
                this.rowNum = data.optString("trNum");//当前行号
                this.layout = data.optString("trLayout");//当前行排版样式
                String[] cellTableWidths = null;
                // Example: layout "30-70" gives widths 30 and 70, "100" gives a single width, and
                // an empty layout leaves every cell at -1.
                if(!TextUtils.isEmpty(layout)){
                    if(layout.indexOf("-")>-1){
                        cellTableWidths = layout.split("-");
                    } else {
                        cellTableWidths = new String[]{layout};
                    }
                }
                this.viewAccount = data.optString("viewAccount");//区别单元格可见对象
                final JSONArray trContents = data.optJSONArray("trContent");
                if (trContents != null) {
                    for (int i = 0; i < trContents.length(); i++) {
                        final TableCell tableCell = new TableCell();
                        // getJSONObject throws if an element is not an object; the catch then ends
                        // the loop, keeping the cells already added.
                        tableCell.parseJson(trContents.getJSONObject(i));
                        // Cells past the last layout entry keep width -1, and a non-numeric entry
                        // such as "auto" also sets -1.
                        if(cellTableWidths!=null && cellTableWidths.length>i){
                            final String cellWidth = cellTableWidths[i];
                            int width = parseIntValue(cellWidth);
                            tableCell.width = width;
                        }
                        cells.add(tableCell);
                    }
                }
            } catch (Throwable th) {
                Log.exception(th);
            }
        }
    }

    /**
     * The whole card: title and colour, left icon, card-level click target, visibility fields, and
     * the rows read from cardContent.
     */
    public class CardInfo {
        public String title;//标题
        public int titleColor = Color.parseColor("#333333");//标题颜色
        public String leftImageUrl;//左侧图标
        public String clickType;//整体点击类型 api/link
        public String clickMethod;//整体点击方法 get/post
        public String clickUrlTitle;
        public String clickUrl;//整体点击url
        public String viewRange;//可见范围
        public String viewAccount;
        public List<TableRow> rows = new ArrayList<>();

        public void openUrl(Context context) {
            try {
                String url = clickUrl;
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                WebUrlController webUrlController = new WebUrlController(context);
                webUrlController.openUrlSimple(url, title, true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public void sendRequest(Context context, ChatOperationController.MessageUpdateListener listener) {
            try {
                // Unlike the cell version, this always sends an empty string as the post
                // parameters.
                new ChatOperationController(context).fetchMessageContent(chatId, message, clickUrl, clickMethod, "", listener);
            } catch (Throwable th) {
                Log.exception(th);
            }
        }

        public boolean isLink() {
            return TYPE_LINK.equals(clickType);
        }

        public boolean isApi() {
            return TYPE_API.equals(clickType);
        }

        public boolean isGet() {
            return METHOD_GET.equals(clickMethod);
        }

        public boolean isPost() {
            return METHOD_POST.equals(clickMethod);
        }

        public void parseJson(JSONObject data) {
            try {
                title = data.optString("cardTitle");//标题
                final String cardTitleColor = data.optString("cardTitleColor");//标题颜色
                int titleColor = parseColorValue(cardTitleColor);
                // Same white handling as in TableCell: only the literal white strings may set the
                // colour to -1.
                if (titleColor != -1 || isWhiteColor(cardTitleColor)) {
                    this.titleColor = titleColor;
                }
                clickType = data.optString("clickType");//整体点击类型 api/link
                // Unlike cells, no default is applied here, so an empty clickMethod makes isGet
                // and isPost both false.
                clickMethod = data.optString("clickMethod");//整体点击方法 get/post
                leftImageUrl = data.optString("cardLeftImage");//左侧图标
                // cardLeftImage is kept unless cardLeftImageMulti is an object with a non-null
                // mobilePlat or defaultUrl, taken in that order and URL-decoded.
                final JSONObject leftImageObj = data.optJSONObject("cardLeftImageMulti");
                if (leftImageObj != null) {
                    if (leftImageObj.has("mobilePlat") && !leftImageObj.isNull("mobilePlat")) {
                        leftImageUrl = URLDecoder.decode(leftImageObj.getString("mobilePlat"));
                    } else if (leftImageObj.has("defaultUrl") && !leftImageObj.isNull("defaultUrl")) {
                        leftImageUrl = URLDecoder.decode(leftImageObj.getString("defaultUrl"));
                    }
                }
                final JSONObject clickUrlObj = data.optJSONObject("clickUrl");
                if (clickUrlObj != null) {
                    // clickUrlTitle becomes "" when the key is absent or null, and stays null when
                    // clickUrl is not an object.
                    clickUrlTitle = clickUrlObj.has("clickUrlTitle") && !clickUrlObj.isNull("clickUrlTitle") ? clickUrlObj.getString("clickUrlTitle") : "";
                    if (clickUrlObj.has("mobilePlat") && !clickUrlObj.isNull("mobilePlat")) {
                        clickUrl = URLDecoder.decode(clickUrlObj.getString("mobilePlat"));
                    } else if (clickUrlObj.has("defaultUrl") && !clickUrlObj.isNull("defaultUrl")) {
                        clickUrl = URLDecoder.decode(clickUrlObj.getString("defaultUrl"));
                    }
                }
                viewRange = data.optString("viewRange");//可见范围
                viewAccount = data.optString("viewAccount");

                // Rows are added in order; a non-object element throws, and the catch keeps the
                // rows read so far.
                final JSONArray trContents = data.optJSONArray("cardContent");
                if (trContents != null) {
                    for (int i = 0; i < trContents.length(); i++) {
                        final TableRow tableRow = new TableRow();
                        tableRow.parseJson(trContents.getJSONObject(i));
                        rows.add(tableRow);
                    }
                }
            } catch (Throwable th) {
                Log.exception(th);
            }
        }
    }

    /**
     * Matches only these two spellings, ignoring case, so a short form such as "#FFF" is not
     * treated as white.
     */
    private boolean isWhiteColor(String colorStr) {
        return "#FFFFFF".equalsIgnoreCase(colorStr) || "#FFFFFFFF".equalsIgnoreCase(colorStr);
    }

    /**
     * Returns -1 when the value cannot be used, and also for opaque white; callers tell the two
     * apart with isWhiteColor.
     */
    private int parseColorValue(String colorStr) {
        // Only #RRGGBB and #RRGGBBAA are accepted, and other lengths such as "#FFF" give -1. For
        // the 9-character form, alpha moves to the front for Color.parseColor, so "#13EC0080"
        // becomes "#8013EC00". Non-hex digits make parseColor throw, which is logged and also
        // gives -1.
        if (!TextUtils.isEmpty(colorStr) && colorStr.startsWith("#")) {//"#"打头
            try {
                if (colorStr.length() == 7){
                    return Color.parseColor(colorStr);
                } else if (colorStr.length() == 9) {
                    // #RRGGBBAA -> #AARRGGBB
                    return Color.parseColor("#" + colorStr.substring(7, 9)
                            + colorStr.substring(1, 7));
                }
            } catch (Throwable th) {
                Log.exception(th);
            }
        }
        return -1;
    }

    /**
     * Accepts only all-digit strings, so "-5" or "12px" give -1; digits beyond int range make
     * parseInt throw, which is logged and also gives -1.
     */
    private int parseIntValue(String colorStr) {
        if (!TextUtils.isEmpty(colorStr) && TextUtils.isDigitsOnly(colorStr)) {
            try {
                return Integer.parseInt(colorStr);
            } catch (Throwable th) {
                Log.exception(th);
            }
        }
        return -1;
    }

}
