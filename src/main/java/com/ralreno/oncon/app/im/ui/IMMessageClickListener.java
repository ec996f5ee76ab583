/*
 * Handles taps on chat message views. onClick reads the list position stored in the tapped view's
 * tag, takes the message at that position, and branches on its content type. Depending on the type
 * it opens a viewer or web page, starts a call, joins a live room, or opens a public account,
 * lucky packet or offline web app. Video taps go through playVideo, which falls back to
 * downloadVideo when the local file is missing; a successful download stores the path on the
 * message and calls playVideo again. Loading feedback is sent through LoadingHandler messages or
 * the activity's progress dialog. Several branches cast the context to BaseActivity or Activity,
 * so it must be one of those.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.Base64Utils;
import com.ralreno.core.util.CryptoUtil;
import com.ralreno.core.util.PublicKeyCipher;
import com.ralreno.core.util.FileUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.SnapImageShowActivity;
import com.ralreno.oncon.activity.VideoViewActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.WebAppActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.onloc.filehttp.Fastdfs;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.app.im.data.IMAudioPlayer;
import com.ralreno.oncon.app.luckypacket.LuckyPacketManager;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.weex.WeexSDK;
import com.ralreno.oncon.widget.MsgVideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.HtmlUtil;
import unnamed.UserSession;
import unnamed.MessageParser;
import unnamed.LiveRoomManager;
import unnamed.CallEndReason;

/**
 * 消息点击事件
 */
public class IMMessageClickListener implements View.OnClickListener {
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates this listener. Messages posted from the download callback are therefore handled on
     * that thread.
     */
    public LoadingHandler handler = new LoadingHandler();
    private Context context;
    /**
     * Indexed by the Integer stored under R.id.tag_position on the clicked view, so its order must
     * match the positions the views were tagged with.
     */
    private List<SIXmppMessage> messages;
    private AudioCallView sipCallUi;
    private String nickName;
    private String onconId;
    /**
     * Created lazily by getController and then reused for every later public-account click.
     */
    private PublicAccountController controller;

    /**
     * Keeps the passed references as they are; nickName and onconId identify the conversation and
     * are reused for calls, database updates and activity extras.
     */
    public IMMessageClickListener(Context context, List<SIXmppMessage> message, AudioCallView sipCallUi,
                                  String nickName, String onconId) {
        this.context = context;
        this.messages = message;
        this.sipCallUi = sipCallUi;
        this.nickName = nickName;
        this.onconId = onconId;
    }

    /**
     * What codes for LoadingHandler; the show and hide codes expect a MsgVideoView in msg.obj,
     * while the error code carries no object.
     */
    private static final int MSG_SHOW_LOADING = 0;
    private static final int MSG_HIDE_LOADING = 1;
    private static final int MSG_TOAST_ERROR = 2;

    /**
     * Downloads the video file for a message and plays it when the download succeeds. While it
     * runs, it shows either the view's own loading animation or a progress dialog.
     */
    private void downloadVideo(final View view, final SIXmppMessage message) {
        final MsgVideoView videoView = (MsgVideoView) view;
        // With no file id there is nothing to fetch, so only the error toast is queued and no
        // loading state is shown that would later need hiding.
        if (StringUtils.isEmpty(message.videoFileId)) {
            handler.sendEmptyMessage(MSG_TOAST_ERROR);
            return;
        }
        // The inline animation is used only when the view has both images; otherwise the context
        // must be a BaseActivity for the dialog.
        if (videoView != null && videoView.loadingImage != null && videoView.playImage != null) {
            Message msg = Message.obtain();
            msg.obj = videoView;
            msg.what = MSG_SHOW_LOADING;
            handler.sendMessage(msg);
        } else {
            ((BaseActivity) this.context).showProgressDialog(
                    R.string.wait, false);
        }
        String fileId = message.videoFileId;
        if (!StringUtils.isEmpty(fileId)) {
            Fastdfs fd = FastdfsFactory.create(context,
                    FastdfsFactory.NetworkType.HTTP);
            // The file id is appended as-is to the download directory, so any slashes in it become
            // subdirectories, which is why the parent directory is created next.
            final String path = PathUtils.getDownloadDir() + fileId;
            //目录不存在直接创建
            final File f = new File(path).getParentFile();
            if (!f.exists()) {
                f.mkdirs();
            }
            // Completion arrives through the listener; every outcome below also clears the loading
            // state chosen above.
            fd.download(fileId, path,
                    new Fastdfs.OnDownloadFinishLisener() {

                        @Override
                        public void onDownloadFinish(boolean success) {
                            if (success) {
                                // Recording the path and saving the message means later taps take
                                // the videoPath branch in onClick instead of downloading again.
                                message.videoPath = path;
                                IMDataDB.getInstance().updateMessage(
                                        onconId, message);
                                // The file now exists, so playVideo opens VideoViewActivity rather
                                // than calling downloadVideo again.
                                playVideo(path, view, message);
                            } else {
                                // 下载视频失败
                                handler.sendEmptyMessage(MSG_TOAST_ERROR);
                            }
                            // Runs for both success and failure, mirroring the same view check
                            // used when the loading state was shown.
                            if (videoView != null
                                    && videoView.loadingImage != null
                                    && videoView.playImage != null) {
                                Message msg = Message.obtain();
                                msg.obj = videoView;
                                msg.what = MSG_HIDE_LOADING;
                                handler.sendMessage(msg);
                            } else {
                                ((BaseActivity) context).hideProgressDialog();
                            }
                        }
                    });
        }

    }

    /**
     * Lazy creation keeps the controller from being built unless a public-account name card is
     * actually tapped.
     */
    private PublicAccountController getController() {
        if (controller == null) {
            controller = new PublicAccountController(this.context);
        }
        return controller;
    }

    /**
     * 打开文件
     */
    public static void openFileShow(final Context context, final String path,
                                    final String fileId, final String fileName) {
        // Any failure while building or starting the intent is printed and swallowed, so the tap
        // simply does nothing.
        try {
            Intent intent = new Intent(context, FileShowActivity.class);
            intent.putExtra("path", path);
            // The "url" extra carries the file id, not a web address; "path" carries the local
            // path.
            intent.putExtra("url", fileId);
            intent.putExtra("name", fileName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开html嵌套消息
     */
    public static void openHtmlMessage(final Context context,
                                       final SIXmppMessage message) {
        // Opens a nested HTML message. The weex route via weexurl2 takes priority; only if that
        // key is empty does the older web view route run.
        try {
            HashMap<String, String> _map = OnconIMMessage
                    .parseExtMsg(message.textContent);
            // weexurl2 is expected to be Base64 text that decodes to a JSON object with optional
            // openUrl and andAppId fields.
            final String weexUrl2 = _map.get("weexurl2");

            //如果包含weexUrl2字段，则优先走weex的逻辑
            if (!TextUtils.isEmpty(weexUrl2)) {
                try {
                    String weexUrl2Context = new String(Base64.decode(weexUrl2.getBytes(), Base64.DEFAULT));
                    JSONObject weexUrl2JsonObj = new JSONObject(weexUrl2Context);

                    String openUrlContent = "";
                    // openUrl holds HTML; only the href of its first link is kept, and text with
                    // no link gives an empty string. For example, openUrl "<a href=\"p\">t</a>"
                    // yields "p".
                    if (weexUrl2JsonObj.has("openUrl")) {
                        String openUrl = weexUrl2JsonObj.getString("openUrl");
                        if (TextUtils.isEmpty(openUrl)) {
                            openUrlContent = "";
                        } else {
                            // 取出html中的第一个链接
                            Spanned sp = HtmlUtil.fromHtml(openUrl);
                            int htmlLen = openUrl.length();
                            URLSpan url[] = sp.getSpans(0, htmlLen,
                                    URLSpan.class);
                            openUrlContent = (url != null && url.length > 0) ? url[0]
                                    .getURL() : "";
                        }
                    }

                    //优先使用andAppId
                    if (weexUrl2JsonObj.has("andAppId")) {
                        String andAppId = weexUrl2JsonObj.getString("andAppId");
                        if (!TextUtils.isEmpty(andAppId)) {
                            WeexSDK.getInstance().openWeexActivity(TextUtils.isEmpty(openUrlContent) ? "" : openUrlContent, andAppId);
                            return;
                        }
                    }

                    // 其后查找openUrl字段
                    WeexSDK.getInstance().openWeexActivity(openUrlContent);
                } catch (Exception e) {
                    ((BaseActivity) context)
                            .toastToMessage(R.string.parameter_error);
                    // A bad Base64 or JSON payload reaches this catch after the parameter-error
                    // toast, and the method still returns without trying the older route.
                    Log.error(e);
                }
                //  不继续执行兼容版逻辑
                return;
            }

            // 认证码
            String entercode = _map.get("entercode");

            // Lookup falls back in order from weexurl to eipurl to mobilehtml; the first non-empty
            // value is used.
            String weexurl = _map.get("weexurl");
            if (TextUtils.isEmpty(weexurl)) {
                weexurl = _map.get("eipurl");
                if (TextUtils.isEmpty(weexurl)) {
                    weexurl = _map.get("mobilehtml");
                }
            }
            String weburl = "";
            // A missing value or a Base64 decode failure leaves weburl empty, which in turn yields
            // an empty link below.
            if (weexurl != null) {
                try {
                    weburl = new String(Base64.decode(weexurl.getBytes(),Base64.DEFAULT));
                } catch (Exception e) {Log.error(e);}
            }
            // As with openUrl, only the first link's href is kept, and the parsed text also serves
            // as the page title.
            Spanned sp = HtmlUtil.fromHtml(weburl);
            int htmlLen = weburl.length();
            URLSpan url[] = sp.getSpans(0, htmlLen, URLSpan.class);
            weburl = (url != null && url.length > 0) ? url[0].getURL() : "";
            Intent intent = new Intent(context, WebViewActivity.class);
            // A URL containing this fixed marker is opened unchanged; every other URL gets the
            // encrypted entercode appended.
            if (weburl.contains("abcaf40ec8441ce3")) {
                intent.putExtra("url", weburl);
            } else {
                String app_userid = UserSession.getInstance().getUsername();
                String app_pwd = UserSession.getInstance().getPassword();
                // A stored password that already starts with "{md5}" in any letter case is passed
                // through unchanged. Otherwise it is run through StringUtils.encode and prefixed
                // with "{MD5}" before entercode is encrypted with the RSA public key from
                // AppSettings.
                if (app_pwd.toLowerCase().startsWith("{md5}")) {
                    entercode = Base64Utils.encode(PublicKeyCipher.encryptEnterCode(
                            entercode, app_userid, app_pwd, AppSettings.rsaPublicKey));
                } else {
                    entercode = Base64Utils.encode(PublicKeyCipher.encryptEnterCode(
                            entercode, app_userid, "{MD5}" + StringUtils.encode(app_pwd), AppSettings.rsaPublicKey));
                }
                // The encoded entercode is concatenated directly with no separator, so the link in
                // the message must end where that value belongs.
                intent.putExtra("url", weburl + entercode);
            }
            // The plain text of the decoded HTML serves as both the page title and the share text.
            String htmlText = sp.toString();
            intent.putExtra("title", htmlText);
            intent.putExtra("share_content", htmlText);
            context.startActivity(intent);
        } catch (Throwable throwable) {
            // Throwable is caught, so errors as well as exceptions from parsing, encryption or a
            // missing session are only logged.
            Log.error(throwable);
        }

    }

    /**
     * The extension picks the MIME subtype; an unrecognised ending gives the bare type "video/".
     */
    private void playVideo(String localOrUrl, final View view,
                           final SIXmppMessage message) {
        Intent intent = new Intent("android.intent.action.VIEW");
        String exdname = "";
        if (localOrUrl.toLowerCase().endsWith(".mp4")) {
            exdname = "mp4";
        } else if (localOrUrl.toLowerCase().endsWith(".3gp")) {
            exdname = "3gp";
        } else if (localOrUrl.toLowerCase().endsWith(".mov")) {
            exdname = "mov";
        } else if (localOrUrl.toLowerCase().endsWith(".wmv")) {
            exdname = "wmv";
        }
        // An http or https scheme anywhere in the string sends it to an external VIEW intent; any
        // other string is treated as a local path.
        if (localOrUrl.indexOf("http://") != -1 || localOrUrl.indexOf("https://") != -1) {
            intent.setDataAndType(Uri.parse(localOrUrl), "video/"
                    + exdname);
            context.startActivity(intent);
        } else {
            File f = new File(localOrUrl);
            // An existing local file opens in VideoViewActivity; a missing one starts a download,
            // which calls back here once the file exists.
            if (f.exists()) {
                intent = new Intent(context, VideoViewActivity.class);
                intent.putExtra("local_path", localOrUrl);
                context.startActivity(intent);
            } else {
                downloadVideo(view, message);
            }
        }
    }

    /**
     * 同步、加载 动画停止
     */
    public void stopLoadingAnimation(Context context, ImageView sync_text, ImageView animImage) {
        // Reverses startLoadingAnimation: the animated image is hidden and its animation cleared,
        // and the play image is shown again.
        sync_text.setVisibility(View.GONE);
        animImage.setVisibility(View.VISIBLE);
        sync_text.clearAnimation();
    }

    /**
     * 同步、加载 动画开始
     */
    public void startLoadingAnimation(Context context, ImageView sync_text, ImageView animImage) {
        // The loading animation gets a linear interpolator so it turns at a steady rate; the
        // animated image replaces the play image until stopLoadingAnimation runs.
        Animation anim = AnimationUtils.loadAnimation(context,
                R.anim.loading_sync_msg);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        sync_text.setVisibility(View.VISIBLE);
        animImage.setVisibility(View.GONE);
        sync_text.startAnimation(anim);
    }

    @Override
    public void onClick(final View v) {
        // Unboxing requires the tag to be an Integer; a missing tag would throw here before any
        // branch runs.
        int position = (Integer) v.getTag(R.id.tag_position);
        final SIXmppMessage msg = messages.get(position);
        switch (msg.contentType) {
            case TYPE_IMAGE:
                // The image viewer gets only the conversation id and message id and resolves the
                // image from them.
                Intent intent = new Intent(context, ImageBatchShowActivity.class);
                intent.putExtra("onconId", onconId);
                intent.putExtra("msgId", msg.id);
                context.startActivity(intent);
                break;
            case TYPE_VIDEO:
                // A stored path is tried first; playVideo itself falls back to downloading if that
                // file has since disappeared.
                if (!StringUtils.isEmpty(msg.videoPath)) {
                    playVideo(msg.videoPath, v, msg);
                } else {
                    if (!StringUtils.isEmpty(msg.videoFileId)) {
                        // 下载视频
                        downloadVideo(v, msg);
                    } else {
                        ((BaseActivity) context)
                                .toastToMessage(R.string.no_camera_resource);
                    }
                }
                break;
            case TYPE_AUDIO:
                IMAudioPlayer.getInstance().play(msg);
                break;
            // Picture-with-voice messages pass the image path, the image file id, and the audio
            // path to the viewer.
            case TYPE_TALK_PIC:
                intent = new Intent(context, TalkPicImageShowActivity.class);
                intent.putExtra("filepath", msg.imagePath);
                intent.putExtra("fileid", msg.imageFileId);
                intent.putExtra("audioid", msg.audioPath);
                context.startActivity(intent);
                break;
            case TYPE_SNAP_PIC:
                // Snap images open only when the local file exists; otherwise the tap is ignored.
                // Request code 10100 identifies the result in the activity.
                if (FileUtils.fileExists(msg.imagePath)) {
                    intent = new Intent(context, SnapImageShowActivity.class);
                    // The times list always has two entries, 0 followed by the message's snapTime.
                    ArrayList<Integer> times = new ArrayList<>();
                    times.add(0);
                    times.add(msg.snapTime);
                    intent.putIntegerArrayListExtra("times", times);
                    intent.putExtra("filepath", msg.imagePath);
                    intent.putExtra("fileid", msg.imageFileId);
                    // The source type goes as its ordinal, so the receiver must map it back with
                    // the same enum order.
                    intent.putExtra("sendmessage", msg.sourceType.ordinal());
                    intent.putExtra("position", position);
                    ((Activity) context).startActivityForResult(intent, 10100);
                }
                break;
            case TYPE_LOC:// 地理位置
                // The parsed array is read as name, longitude, latitude and address at indexes 0
                // through 3.
                String[] arr = MsgTextHelper
                        .parseLocationInfo(msg.textContent);
                // Only the first three entries are checked for null; the address at index 3 is
                // passed as it is.
                if (arr != null && arr[0] != null && arr[1] != null
                        && arr[2] != null) {
                    // 地图版本，IM发的位置信息，跳到定位版本的搜索界面
                    intent = AppUtil.getLocationQueryIntent(context);
                    intent.putExtra("msg", msg);
                    intent.putExtra("LONGITUDE", arr[1]);
                    intent.putExtra("LATITUDE", arr[2]);
                    intent.putExtra("name", arr[0]);
                    intent.putExtra("ADDRESS", arr[3]);
                    context.startActivity(intent);
                }
                break;
            case TYPE_FILE:
            // Both types are file messages and open the same viewer from the image path, file id
            // and name fields.
            case TYPE_108:
                // 文件消息点击
                openFileShow(context, msg.imagePath, msg.imageFileId,
                        msg.imageName);
                break;
            case TYPE_SIP_CALL:
                // The stored end reason decides whether the call back is a video or a voice call.
                CallEndReason cer = new CallEndReason();
                cer.parse(msg.textContent);
                if (CallEndReason.SipCallType.VIDEO == cer.callType) {
                    sipCallUi.callByType(nickName, onconId,
                            AudioCallView.CallType.VIDEO);
                } else {
                    sipCallUi.callByType(nickName, onconId, AudioCallView.CallType.VOICE);
                }
                break;
            case TYPE_TEXT:
                // Only text equal to one of the two call-notice strings starts a voice call; other
                // text taps do nothing.
                if (MsgTextHelper.sipMsgInfo.equals(msg.textContent)
                        || MsgTextHelper.missedSipMsgInfo
                        .equals(msg.textContent)) {
                    // 进行语音呼叫
                    sipCallUi.callByType(nickName, onconId, AudioCallView.CallType.VOICE);
                }
                break;
            case TYPE_HTML_TEXT_2:
                // html嵌套消息
                openHtmlMessage(context, msg);
                break;
            case TYPE_HTML_TEXT_GENERAL:
                // html通配消息点击
                String content = msg.textContent
                        .replaceAll(
                                "m1_extend_msg@@@ralreno-oncon@@@v1.0\\|\\|\\|type=26\\|\\|\\|",
                                "");
                // After the prefix is removed, the parts are split on "|||". For example
                // "mhtml=B|||x|||key=K" gives B, the Base64 HTML, from part 0 and K, the key, from
                // part 2.
                String[] _array = content.split("\\|\\|\\|");
                String content_html = "";
                String url_html = null;
                String aesbase64key = "";
                if (_array.length > 0) {
                    content_html = _array[0].replaceAll("mhtml=", "");
                    // content_html came from that split and no longer contains "|||", so
                    // tempArray[0] is the whole Base64 string.
                    String[] tempArray = content_html.split("\\|\\|\\|");
                    content_html = new String(Base64.decode(tempArray[0]
                            .getBytes(),Base64.DEFAULT));
                }
                if (_array.length > 2) {
                    aesbase64key = _array[2].replaceAll("key=", "");
                }
                Spanned sp = HtmlUtil.fromHtml(content_html);
                int htmlLen = content_html.length();
                URLSpan url[] = sp.getSpans(0, htmlLen, URLSpan.class);
                url_html = (url != null && url.length > 0) ? url[0].getURL() : null;
                // When a key is present, the session string "username,mobile", for example
                // "u1,m1", is encrypted with it and inserted into the link.
                if (!TextUtils.isEmpty(aesbase64key)) {// 需要加密会话信息
                    String oncode = UserSession.getInstance().getUsername();
                    String mbil = StringUtils.normalize(
                            MyApplication.getInstance().settings.getMobile());
                    String _3desString = oncode.concat(",").concat(mbil);
                    byte[] aes_result = CryptoUtil.encryptBytes(_3desString,
                            aesbase64key, "");
                    // The page opens only if the HTML had a link and encryption produced bytes;
                    // otherwise a format-error toast is shown.
                    if (url_html != null && aes_result != null && aes_result.length > 0) {
                        String aes_string = Base64Utils
                                .encode(aes_result);
                        intent = new Intent(context,
                                WebViewActivity.class);
                        // Both placeholder spellings are replaced, so the link may use either
                        // ${sessinfo} or $$sessinfo$$.
                        intent.putExtra("url", url_html
                                .replace("${sessinfo}", aes_string)
                                .replace("$$sessinfo$$", aes_string));
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.msg_format_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Without a key the first link is opened as-is, and the HTML's plain text is
                    // used as the share content.
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", url_html);
                    intent.putExtra("share_content", HtmlUtil.toPlain(content_html));
                    context.startActivity(intent);
                }
                break;
            case TYPE_PUBLICACCOUNT_NAMECARD:
                // 加载公众号信息详情
                HashMap<String, String> map = MsgTextHelper
                        .parseExtendParams(msg.textContent);
                String accountId = "";
                // If pubaccount_id is absent, an empty id is passed to openAccountDetail.
                if (map.containsKey("pubaccount_id")) {
                    accountId = map.get("pubaccount_id");
                }
                getController().openAccountDetail(accountId);
                break;
            case TYPE_WEBPAGE2:
            case TYPE_WEBPAGE:
            case TYPE_POPUP:
            case TYPE_179:
            case TYPE_180:
            case Type_209:
                // These web-style types are parsed into their own message object, and that object
                // handles the click on the same view.
                MessageParser.parse(msg).onClick(v);
                break;
            case TYPE_LIVE_OP_61://直播
                HashMap<String, String> _map = OnconIMMessage.parseExtMsg(msg.textContent);
                // The live room id is read from the liveId key of the extended message fields.
                String liveId = _map.get("liveId");
                LiveRoomManager.getInstance().join(liveId);
                break;
            case TYPE_GROUP_TASK:
                String taskUrl = "";
                _map = OnconIMMessage.parseExtMsg(msg.textContent);
                try {
                    // This Base64 utility declares IOException; a decode failure is logged and no
                    // page opens.
                    taskUrl = new String(com.ralreno.onloc.common.util.Base64.decode(_map.get("taskUrl")));
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", taskUrl);
                    intent.putExtra("share_content", HtmlUtil.toPlain(taskUrl));

                    context.startActivity(intent);
                } catch (IOException e) {
                    Log.error(e);
                }

                break;
            case TYPE_MESSAGE_RECORD:
                String bizId = "";
                _map = OnconIMMessage.parseExtMsg(msg.textContent);
                String title = "";
                try {
                    // bizId is passed on raw, while the title is Base64-decoded; the nickname and
                    // conversation id let the record screen know its source.
                    bizId = _map.get("bizId");
                    title = new String(com.ralreno.onloc.common.util.Base64.decode(_map.get("title")));
                    intent = new Intent(context, IMMessageRecordActivity.class);
                    intent.putExtra("bizid", bizId);
                    intent.putExtra("title", title);
                    intent.putExtra("mNickName", nickName);
                    intent.putExtra("mOnconId", onconId);
                    context.startActivity(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case TYPE_LUCKY_PACKET_SEND:
                // A new manager is built for each tap; it parses the message into a packet and
                // opens that packet.
                LuckyPacketManager luckyPacketManager = new LuckyPacketManager(context);
                luckyPacketManager.openPacket(luckyPacketManager.parseImMessage(msg));
                break;
            case TYPE_INVOKE_OFFLINE_WEBAPP:
                intent = new Intent(this.context,
                        WebAppActivity.class);
                // Reuses the map variable from the name-card branch; the appid1, path and content
                // keys supply the app id, page path and title.
                map = OnconIMMessage.parseExtMsg(msg.textContent);
                String app_id = map.get("appid1");
                String path = map.get("path");
                String appName = map.get("content");
                // The installed app record is looked up by app id and passed along with the id, so
                // WebAppActivity receives both.
                PersonAppData app = new AppController(this.context)
                        .getAppDatabase().queryApp(app_id);
                intent.putExtra("title", appName);
                intent.putExtra("appid", app_id);
                intent.putExtra("app", app);
                intent.putExtra("path", path);
                context.startActivity(intent);
                break;
            // Content types not listed above ignore clicks.
            default:
                break;
        }
    }


    /**
     * It is an inner class, so it uses the enclosing listener's context and animation methods.
     */
    public class LoadingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    // The sender put the MsgVideoView in obj after checking both images exist, so
                    // they are non-null here.
                    MsgVideoView videoView = (MsgVideoView) msg.obj;
                    startLoadingAnimation(context, videoView.loadingImage, videoView.playImage);
                    break;
                case MSG_HIDE_LOADING:
                    MsgVideoView videoView_1 = (MsgVideoView) msg.obj;
                    stopLoadingAnimation(context, videoView_1.loadingImage, videoView_1.playImage);
                    break;
                // Both an empty file id and a failed download lead to this toast, which uses the
                // same string as the no-video case in onClick.
                case MSG_TOAST_ERROR:
                    ((BaseActivity) context)
                            .toastToMessage(R.string.no_camera_resource);
                    break;

                default:
                    break;
            }
        }

    }
}
