/*
 * Holds one templated message: parseJson fills the public fields from the message JSON, bindView
 * then fills a view chosen by viewType, and onClick or playSound act on the parsed redirect and
 * sound settings. A redirect click opens either a web page, whose URL buildRedirectUrl builds from
 * redirectValue plus the extra parameters, or a personal app found by redirectValue. Sound
 * handling either plays audio a capped number of times or shows a popup on the top activity's UI
 * thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.MsgNotifier;
import com.ralreno.oncon.app.im.ui.common.PopupMessageDialog;
import com.ralreno.oncon.app.im.ui.common.TipDialog;
import com.ralreno.oncon.app.im.util.AudioPlayer;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.controller.WebUrlController;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.glide.ImageLoader;
import com.ralreno.oncon.widget.Msg50TopView;
import com.ralreno.oncon.widget.MsgHtmlTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgTemplateView extends BaseAiMessage {

    /**
     * Upper bound on audio repeats; playSound clamps playTimes to it.
     */
    private static int maxPlayTimes = 3;

    public String sendSysId;
    public String promotionId;
    public String contentType;
    public String redirectType;
    public String redirectValue;
    public String appLogin;
    public String ssoLogin;

    //跳转扩展参数
    public ExtraParams extra;


    public String sound;
    public String playMode;

    /**
     * Repeat count for audio; parseJson resets it to 1 whenever playTimes is missing, empty or not
     * all digits.
     */
    public int playTimes = 1;

    public String contentTitle;
    public String contentTitleLeftImage;

    /**
     * Each entry is a three-element array in the order content, leftImage, rightImage;
     * bindMiddleTipText reads element 0 of the first entry.
     */
    public List<String[]> contentLines = new ArrayList<>();
    /**
     * Each entry is a three-element array in the order buttonName, buttonOnclick, fillBgColor,
     * passed as-is to Msg50TopView.
     */
    public List<String[]> handleList = new ArrayList<>();

    @Override
    public void bindView(View mv) {
        // An empty viewType and "dialogbox" both bind the dialog-box layout; any other value,
        // including null, leaves the view untouched. The view must be of the class the chosen bind
        // method casts to.
        if ("".equals(viewType)) {
            //版式一
            bindDialogBox(mv);
        } else if ("dialogbox".equals(viewType)) {
            //版式一
            bindDialogBox(mv);
        } else if ("dialogbox-middle-tip".equals(viewType)) {
            //版式二
            bindMiddleTipText(mv);
        } else if ("window-top-right".equals(viewType)) {
            //版式三
            bindTopRight(mv);
        }
    }


    @Override
    public boolean hasRedirect() {
        // True only for redirect types 1, 2 or 3 with a non-empty redirectValue; type 0 or
        // anything else counts as no redirect.
        if (("1".equals(redirectType)
                || "2".equals(redirectType)
                || "3".equals(redirectType)
        ) && !TextUtils.isEmpty(redirectValue)) {
            return true;
        }
        return false;
    }

    @Override
    public void parseMessage(SIXmppMessage msg) {
        super.parseMessage(msg);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);

        try {
            // Each missing string key becomes an empty string rather than null, so the equals and
            // TextUtils checks elsewhere need no null guard.
            sendSysId = json.has("sendsysId") ? json.getString("sendsysId") : "";
            promotionId = json.has("promotionId") ? json.getString("promotionId") : "";
            contentType = json.has("contentType") ? json.getString("contentType") : "";
            redirectType = json.has("redirectType") ? json.getString("redirectType") : "";
            redirectValue = json.has("redirectValue") ? json.getString("redirectValue") : "";
            appLogin = json.has("appLogin") ? json.getString("appLogin") : "";
            ssoLogin = json.has("ssoLogin") ? json.getString("ssoLogin") : "";

            // extra is only assigned when onconExtra exists, so otherwise it keeps its earlier
            // value, null for a fresh object; buildRedirectUrl checks for that.
            if (json.has("onconExtra")) {
                extra = new ExtraParams();
                extra.parseExtra(json.getJSONObject("onconExtra"));
            }

            sound = json.has("sound") ? json.getString("sound") : "";
            playMode = json.has("playMode") ? json.getString("playMode") : "";

            String playTimesStr = json.has("playTimes") ? json.getString("playTimes") : "";
            // isDigitsOnly rejects signs and spaces, so "-2" or " 3" fall back to 1. A digit
            // string too large for int makes parseInt throw, and the catch below then leaves every
            // field after this one unparsed.
            if (!TextUtils.isEmpty(playTimesStr) && TextUtils.isDigitsOnly(playTimesStr)) {
                playTimes = Integer.parseInt(playTimesStr);
            } else {
                playTimes = 1;
            }


            contentTitle = json.has("contentTitle") ? json.getString("contentTitle") : "";
            contentTitleLeftImage = json.has("contentTitleLeftImage") ? json.getString("contentTitleLeftImage") : "";

            // Entries are appended, not replaced, so parsing a second JSON into the same object
            // adds to both lists.
            if (json.has("contentLines")) {
                JSONArray array = json.getJSONArray("contentLines");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject m = array.getJSONObject(i);
                    String content = m.has("content") ? m.getString("content") : "";
                    String leftImage = m.has("leftImage") ? m.getString("leftImage") : "";
                    String rightImage = m.has("rightImage") ? m.getString("rightImage") : "";
                    String[] ss = new String[]{content, leftImage, rightImage};
                    contentLines.add(ss);
                }
            }
            if (json.has("handleList")) {
                JSONArray array = json.getJSONArray("handleList");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject m = array.getJSONObject(i);
                    String buttonName = m.has("buttonName") ? m.getString("buttonName") : "";
                    String buttonOnclick = m.has("buttonOnclick") ? m.getString("buttonOnclick") : "";
                    String fillBgColor = m.has("fillBgColor") ? m.getString("fillBgColor") : "";
                    String[] ss = new String[]{buttonName, buttonOnclick, fillBgColor};
                    handleList.add(ss);
                }
            }


        } catch (Throwable e) {
            Log.exception(e);
        }
    }


    public void bindMiddleTipText(View mv) {
        TextView mt = (TextView) mv;

        String content = "";
        // The text comes from the first content line when there is one, else from the template
        // content.
        if (contentLines.size() > 0) {
            content = contentLines.get(0)[0];
        } else {
            content = templateContent == null ? "" : StringUtils.safeText(templateContent.content);
        }

        try {
            // the text between the first and the last '#' becomes the clickable part
            int start = content.indexOf("#");
            // The minus one accounts for the first '#' being removed: for "ab#cd#ef" start is 2
            // and end is 5 - 1 = 4, so in "abcdef" the span covers "cd".
            int end = content.lastIndexOf("#") - 1;

            String plainContent = content.replaceAll("#", "");
            //设置高亮文本
            SpannableString spannableString = new SpannableString(plainContent);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Clicking the highlighted part runs the same redirect handling as a click on
                    // the whole message.
                    MsgTemplateView.this.onClick(mv);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mv.getResources().getColor(R.color.text_blue));
                    ds.setUnderlineText(false);
                }

            };
            // With no '#' start is -1, and with a single '#' end falls below start; setSpan then
            // throws and the catch below shows the raw content instead.
            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mt.setMovementMethod(LinkMovementMethod.getInstance());
            mt.setText(spannableString);


        } catch (Throwable e) {
            Log.exception(e);

            mt.setText(content);
        }
    }


    public void bindDialogBox(View mv) {

        MsgHtmlTextView msgHtmlTextView = (MsgHtmlTextView) mv;
        // Each field falls back to an empty string when templateContent is null; the content is
        // converted from HTML to text only when it is non-empty.
        msgHtmlTextView.titleView.setText(templateContent == null ? "" : StringUtils.safeText(templateContent.title));
        ImageLoader.load(templateContent == null ? "" : StringUtils.safeText(templateContent.imageUrl), "", R.drawable.file_post, msgHtmlTextView.imageView);
        msgHtmlTextView.contentView.setText(templateContent == null ||
                TextUtils.isEmpty(templateContent.content) ? "" : HtmlUtil.toText(templateContent.content));

    }

    public void bindTopRight(View mv) {
        Msg50TopView view = (Msg50TopView) mv;
        view.titleView.setText(contentTitle);
        // Without a left image the header image view is set to GONE, so it takes no space in the
        // layout.
        if (TextUtils.isEmpty(contentTitleLeftImage)) {
            view.headerImage.setVisibility(View.GONE);
        } else {
            view.headerImage.setVisibility(View.VISIBLE);
            Glide.with(MyApplication.getInstance()).load(contentTitleLeftImage).into(view.headerImage);
        }
        view.setContents(contentLines);
        view.setButtons(handleList);
    }


    @Override
    public void onClick(View v) {
        // Types 1 and 2 both open the built URL as a web page, type 3 opens a personal app, and 0
        // or any unknown type does nothing.
        if ("0".equals(redirectType)) {
            //无跳转

        } else if ("1".equals(redirectType)) {
            openRedirectPage(v.getContext());

        } else if ("2".equals(redirectType)) {
            openRedirectPage(v.getContext());

        } else if ("3".equals(redirectType)) {
            //个人应用
            openPersonApp(v.getContext());

        }
    }


    public String buildRedirectUrl() {
        String url = redirectValue;
        // Parameters are appended in the HashMap's iteration order, which is unspecified. For
        // redirectValue "/p" and params {a=1, b=2} the result is "/p?a=1&b=2"; if redirectValue
        // already holds a '?', the first pair is joined with '&' instead.
        if (extra != null && extra.params != null && extra.params.size() > 0) {
            int i = 0;
            for (String key : extra.params.keySet()) {
                String value = extra.params.get(key);
                if (i == 0) {
                    //contains ?
                    if (url.contains("?")) {
                        url += "&";
                    } else {
                        url += "?";
                    }
                    url += key + "=" + value;
                } else {
                    url += "&" + key + "=" + value;
                }
                i++;
            }
        }

        return url;
    }

    /**
     * True whenever a sound value was parsed, regardless of playMode.
     */
    public boolean hasSound() {
        if (!TextUtils.isEmpty(sound)) {
            return true;
        }
        return false;
    }


    protected void openRedirectPage(Context context) {
        try {
            // Any failure while building or opening the URL is only printed, so a bad redirect
            // leaves the click without effect.
            String url = buildRedirectUrl();
            WebUrlController webUrlController = new WebUrlController(context);
            webUrlController.openUrlSimple(url, templateContent == null ? "" : StringUtils.safeText(templateContent.title), true);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    protected void openPersonApp(Context context) {
        AppController appController = new AppController(context);
        // Both the app, looked up by redirectValue as its id, and the current user's member
        // record, found by enter code and username, must exist; otherwise the click does nothing.
        PersonAppData appData = appController.findAppById(redirectValue);
        if (appData == null) {
            return;
        }
        MemberHelper memberHelper = new MemberHelper(UserSession.getInstance().getUsername());
        MemberData memberData = memberHelper.findByEnterCodeAndMobile(MyApplication.getInstance().settings.getEnterCode(),
                UserSession.getInstance().getUsername());

        if (memberData == null) {
            return;
        }

        appController.openAppDefault(appData, memberData);
    }


    public void playSound(Context context) {
        // Mode 0 plays the sound, mode 1 shows a popup, and any other mode does nothing.
        if (TextUtils.equals("0", playMode)) {
            //声音播放
            AudioPlayer player = new AudioPlayer();
            // playTimes is clamped to maxPlayTimes: 5 becomes 3, while 2 stays 2.
            player.play(context, sound, playTimes >= maxPlayTimes?maxPlayTimes:playTimes);
        } else if (TextUtils.equals("1", playMode)) {
            //弹窗
            showNotifyDialog();
        }
    }

    protected void showNotifyDialog() {
        try {
            // The dialog attaches to the activity on top of the stack; with none, nothing is
            // shown.
            Activity activity = MyApplication.getInstance().activityStack.getTop();
            if (activity == null) {
                return;
            }
            // Dialogs are created and shown inside runOnUiThread, whichever thread calls this
            // method.
            activity.runOnUiThread(() -> {
                try {
                    Log.debugInt(MsgNotifier.mediaMsgCount);
                    // When more than one media message is counted, any showing single-message
                    // popup is dismissed and replaced by the shared tip dialog with the count;
                    // otherwise this message gets its own popup.
                    if (MsgNotifier.mediaMsgCount > 1) {
                        PopupMessageDialog dialog = PopupMessageDialog.getCurrent();
                        if (dialog != null && dialog.isShowing()) {
                            try {
                                dialog.dismiss();
                            } catch (Throwable e) {
                                Log.exception(e);
                            }
                        }

                        TipDialog tipDialog = TipDialog.getInstance(activity);
                        tipDialog.showTip(MsgNotifier.mediaMsgCount);

                        // showTip updates the count either way, and show is only called when the
                        // tip dialog is not already showing from an earlier call.
                        if (!tipDialog.isShowing()) {
                            tipDialog.show();

                        }
                    } else {
                        PopupMessageDialog.showFor(this, activity);
                    }
                } catch (Throwable e) {
                    Log.exception(e);
                }
            });
        } catch (Throwable e) {
            Log.exception(e);
        }
    }


    /**
     * Holds the onconExtra key/value pairs that buildRedirectUrl appends as query parameters.
     */
    class ExtraParams {
        public HashMap<String, String> params = new HashMap<>();

        public void parseExtra(JSONObject json) {
            try {
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A failure stops the loop but keeps the pairs already read.
                    String value = json.getString(key);
                    params.put(key, value);
                }
            } catch (Throwable e) {
                Log.exception(e);
            }
        }
    }

}
