/*
 * Builds display text for chat messages and computes bubble widths for the message list. Extension
 * payloads are strings whose "|||"-separated segments after the first hold key=value pairs.
 * parseExtendParams turns them into a map, and the meeting, location, song and name readers take
 * their keys from that map. Bracketed tokens matched by faceCodePattern are handled two ways:
 * formatMessageSpanned turns known face codes and image paths into img tags for an HTML parse,
 * while getPlainDisplayText swaps them for descriptions or an image label. Call records are parsed
 * by CallEndReason into icons, status text and durations; other helpers size bubbles from the
 * screen width or set names and icons on views.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.EmojiResolver;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.controller.VideoConfController;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.data.PersonEnterInfoData;
import com.ralreno.oncon.widget.FaceImageGetter;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.HtmlTagHandler;
import com.ralreno.oncon.widget.MsgTextView;
import com.ralreno.oncon.widget.MsgVideoConfView;
import com.ralreno.oncon.widget.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AiTextMessage;
import unnamed.CallEndReason;
import unnamed.ImageLoader;
import unnamed.LinkContent;
import unnamed.MessageParser;

/**
 * Static helpers only, with no instance state. The string, array and dimension constants below are
 * read from MyApplication's resources once, when the class is first loaded. The application
 * instance must exist by then, and later locale or configuration changes do not update them.
 */
public class MsgTextHelper {

    public static final String appTag = PathUtils.getAppTag();

    /**
     * Localized labels used as summaries and fallbacks. Each is resolved once at class load from
     * the application's string resources and then reused by every caller.
     */
    public static final String imageMsgText = MyApplication.getInstance().getString(
            R.string.image);
    public static final String intercomInitMsg = MyApplication.getInstance().getString(
            R.string.im_intercom_init_msg);
    public static final String intercomMsg = MyApplication.getInstance().getString(
            R.string.im_intercom_msg);
    public static final String fileMsg = MyApplication.getInstance().getString(R.string.file_msg);
    /**
     * Returned by buildMessageContentSpan for any content type its switch does not handle.
     */
    public static final String unknownTypeMsg = MyApplication.getInstance().getString(
            R.string.im_unknown_type_msg);
    /**
     * Returned by buildMessageContentSpan when an HTML-type payload throws during header stripping
     * or Base64 decoding.
     */
    public static final String msgFormatErrorText = MyApplication.getInstance().getString(
            R.string.msg_format_error);
    public static final String sipMsgInfo = MyApplication.getInstance().getString(
            R.string.sip_msg_info);
    public static final String missedSipMsgInfo = MyApplication.getInstance().getString(
            R.string.missed_sip_msg_info);
    public static final String snapPicMsg = MyApplication.getInstance().getString(
            R.string.snap_pic);
    public static final String havePostMsg = MyApplication.getInstance().getString(
            R.string.havepost);

    /**
     * Parallel arrays matched by index. In app-message text, buildMessageContentSpan replaces each
     * appMsgLabels[i], used as a regular expression, with appMsgValues[i].
     */
    private static final String[] appMsgLabels = MyApplication.getInstance().getResources()
            .getStringArray(R.array.param_appmsg_label);
    private static final String[] appMsgValues = MyApplication.getInstance().getResources()
            .getStringArray(R.array.param_appmsg_value);

    /**
     * Pixel sizes read once. getMsgWidthWithOther subtracts msgOtherWidth, and
     * getMsgWidthWithBgPadding subtracts both background paddings.
     */
    public static final int msgOtherWidth = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.app_im_msg_otherwidth);
    public static final int msgBgPaddingLong = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.app_im_msgbg_padding_long);
    public static final int msgBgPaddingShort = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.app_im_msgbg_padding_short);

    // 匹配[xxx]形式的表情/图片占位符
    public static Pattern faceCodePattern = Pattern.compile("\\[[^\\[\\]]*\\]");

    /**
     * 显示免打扰图标
     *
     * @param view
     */
    public static void showNoDisturbIcon(final TitleView view) {
        // Assumes the icon sits in a LinearLayout, since the cast would otherwise throw. The
        // existing params object is changed in place to the title-bar icon size before the
        // drawable is set and the icon is made visible.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.noDisturbIcon.getLayoutParams();
        params.width = view.getResources().getDimensionPixelSize(
                R.dimen.app_im_nodisturb_w_at_title);
        params.height = view.getResources().getDimensionPixelSize(
                R.dimen.app_im_nodisturb_h_at_title);
        view.noDisturbIcon.setImageResource(R.drawable.ic_im_nodisturb);
        view.noDisturbIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 构建临时会议信息
     *
     * @param message
     */
    public static String buildInstantMeetingText(SIXmppMessage message) {
        // Every field defaults to an empty string, so a payload with missing keys still formats.
        // With no extension segments the map is empty, and the method returns an empty string.
        StringBuffer sb = new StringBuffer();
        String content = "";
        String subtype = "";
        String confid = "";
        String username = "";
        String optime = "";

        HashMap<String, String> params = parseExtendParams(message.textContent);
        if (params != null && params.size() > 0) {
            if (params.containsKey("subtype")) {
                subtype = params.get("subtype");
            }
            if (params.containsKey("confid")) {
                confid = params.get("confid");
            }
            if (params.containsKey("username")) {
                username = params.get("username");
            }
            if (params.containsKey("optime")) {
                optime = params.get("optime");
            }

            Calendar cal = Calendar.getInstance();
            // optime is reformatted only when it is all digits, read as epoch milliseconds and
            // passed through DateUtils. A non-numeric value is kept as it is and goes into the
            // template unchanged.
            if (!TextUtils.isEmpty(optime) && TextUtils.isDigitsOnly(optime)) {
                cal.setTimeInMillis(Long.parseLong(optime));
                optime = DateUtils.formatDateHourMinute("-", ":", cal);
            }

            // Subtypes "1" to "10" each select their own template; only subtype 1 omits the
            // username argument. Any other or missing subtype leaves content empty, so an empty
            // string is returned.
            if ("1".equals(subtype)) {
                content = MyApplication.getInstance().getString(R.string.instant_meeting_subtype1,
                        optime);
            } else if ("2".equals(subtype)) {
                content = MyApplication.getInstance().getString(R.string.instant_meeting_subtype2,
                        optime, username);
            } else if ("3".equals(subtype)) {
                content = MyApplication.getInstance().getString(R.string.instant_meeting_subtype3,
                        optime, username);
            } else if ("4".equals(subtype)) {
                content = MyApplication.getInstance().getString(R.string.instant_meeting_subtype4,
                        optime, username);
            } else if ("5".equals(subtype)) {
                content = MyApplication.getInstance().getString(R.string.instant_meeting_subtype5,
                        optime, username);
            } else if ("6".equals(subtype)) {
                content = MyApplication.getInstance().getString(R.string.instant_meeting_subtype6,
                        optime, username);
            } else if ("7".equals(subtype)) {
                content = MyApplication.getInstance().getString(R.string.instant_meeting_subtype7,
                        optime, username);
            } else if ("8".equals(subtype)) {
                content = MyApplication.getInstance().getString(R.string.instant_meeting_subtype8,
                        optime, username);
            } else if ("9".equals(subtype)) {
                content = MyApplication.getInstance().getString(R.string.instant_meeting_subtype9,
                        optime, username);
            } else if ("10".equals(subtype)) {
                content = MyApplication.getInstance().getString(R.string.instant_meeting_subtype10,
                        optime, username);
            }

            sb.append(content);
        }
        return sb.toString();
    }

    /**
     * 获取扩展字段中的名称
     *
     * @param content
     * @return
     */
    public static String getExtendName(String content) {
        // Returns the value of "name", which is an empty string when written as "name=". An empty
        // string is also returned when the key is absent.
        HashMap<String, String> params = parseExtendParams(content);
        if (params != null && params.size() > 0 && params.containsKey("name")) {
            return params.get("name");
        } else {
            return "";
        }
    }

    /**
     * 解析位置信息
     *
     * @param content
     * @return
     */
    public static String[] parseLocationInfo(String content) {
        // Slot order is fixed: 0 loc, 1 long, 2 lat, 3 address, 4 url. A missing key gives "", but
        // when content has no extension segments at all the slots stay null, so callers must
        // handle null.
        String[] locationInfos = new String[5];
        HashMap<String, String> params = parseExtendParams(content);
        if (params != null && params.size() > 0) {
            locationInfos[0] = params.containsKey("loc") ? params.get("loc") : "";
            locationInfos[1] = params.containsKey("long") ? params.get("long") : "";
            locationInfos[2] = params.containsKey("lat") ? params.get("lat") : "";
            locationInfos[3] = params.containsKey("address") ? params.get("address") : "";
            locationInfos[4] = params.containsKey("url") ? params.get("url") : "";
        }
        return locationInfos;
    }

    /**
     * Bubble width with a multi-select chooser. The screen width is reduced by both outer
     * paddings, the chooser and its two margins, one head, both message margins and the
     * error/loading slot. Example: display 1080, padding 20, chooser 40, chooser margin 10, head
     * 100, margin 8, loading 50 gives 1080-40-40-20-100-16-50 = 814. Returns -1 when the context
     * is not an Activity.
     */
    public static int getMsgWidthWithChooser(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Display.getWidth gives the current display width in pixels, so the result follows
            // the current orientation.
            int width = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
            width = width
                    - context.getResources().getDimensionPixelSize(
                            R.dimen.app_im_message_out_padding_h) * 2;
            width = width
                    - context.getResources().getDimensionPixelSize(
                            R.dimen.app_im_message_multi_chooser_width);
            width = width
                    - context.getResources().getDimensionPixelSize(
                            R.dimen.app_im_message_multi_chooser_margin) * 2;
            width = width
                    - context.getResources().getDimensionPixelSize(R.dimen.app_im_message_head_width);
            width = width
                    - context.getResources().getDimensionPixelSize(R.dimen.app_im_message_margin_h)
                    * 2;
            width = width
                    - context.getResources().getDimensionPixelSize(
                            R.dimen.app_im_message_error_or_loading_width);
            return width;
        } else {
            return -1;
        }
    }

    /**
     * Same subtraction as getMsgWidthWithChooser without the chooser and its margins. With the
     * numbers above, 1080-40-100-16-50 = 874. Returns -1 for a non-Activity context.
     */
    public static int getMsgWidthWithHead(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            int width = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
            width = width
                    - context.getResources().getDimensionPixelSize(
                            R.dimen.app_im_message_out_padding_h) * 2;
            width = width - context.getResources().getDimensionPixelSize(R.dimen.app_im_message_head_width);
            width = width
                    - context.getResources().getDimensionPixelSize(R.dimen.app_im_message_margin_h)
                    * 2;
            width = width
                    - context.getResources().getDimensionPixelSize(
                            R.dimen.app_im_message_error_or_loading_width);
            return width;
        } else {
            return -1;
        }
    }

    /**
     * Screen width minus the long and short background paddings cached at class load; -1 for a
     * non-Activity context.
     */
    public static int getMsgWidthWithBgPadding(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            int width = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
            width = width
                    - msgBgPaddingLong
                    - msgBgPaddingShort;
            return width;
        } else {
            return -1;
        }
    }

    /**
     * Screen width minus the single cached msgOtherWidth; -1 for a non-Activity context.
     */
    public static int getMsgWidthWithOther(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            int width = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
            width = width
                    - msgOtherWidth;
            return width;
        } else {
            return -1;
        }
    }

    /**
     * 解析歌曲信息
     *
     * @param content
     * @return
     */
    public static String[] parseSongInfo(String content) {
        // Slot order: 0 songId, 1 songName, 2 singer, 3 songPath, 4 bigImgPath, 5 smallImgPath.
        // Absent keys give "", but every slot stays null when content carries no extension
        // segments.
        String[] songInfos = new String[6];
        HashMap<String, String> params = parseExtendParams(content);
        if (params != null && params.size() > 0) {
            songInfos[0] = params.containsKey("songId") ? params.get("songId") : "";
            songInfos[1] = params.containsKey("songName") ? params.get("songName") : "";
            songInfos[2] = params.containsKey("singer") ? params.get("singer") : "";
            songInfos[3] = params.containsKey("songPath") ? params.get("songPath") : "";
            songInfos[4] = params.containsKey("bigImgPath") ? params.get("bigImgPath") : "";
            songInfos[5] = params.containsKey("smallImgPath") ? params.get("smallImgPath") : "";
        }
        return songInfos;
    }

    /**
     * Width for a row with heads on both sides. The screen width loses both outer paddings, the
     * chooser and its two margins, two heads, two message margins and three error/loading slots.
     * With the sample numbers from getMsgWidthWithChooser: 1080-40-40-20-200-16-150 = 614. Returns
     * -1 for a non-Activity context.
     */
    public static int getMsgWidthWithDoubleHead(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            int width = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
            width = width
                    - context.getResources().getDimensionPixelSize(
                            R.dimen.app_im_message_out_padding_h) * 2;
            width = width
                    - context.getResources().getDimensionPixelSize(
                            R.dimen.app_im_message_multi_chooser_width);
            width = width
                    - context.getResources().getDimensionPixelSize(
                            R.dimen.app_im_message_multi_chooser_margin) * 2;
            width = width
                    - context.getResources().getDimensionPixelSize(R.dimen.app_im_message_head_width) * 2;
            width = width
                    - context.getResources().getDimensionPixelSize(R.dimen.app_im_message_margin_h)
                    * 2;
            width = width
                    - context.getResources().getDimensionPixelSize(
                            R.dimen.app_im_message_error_or_loading_width) * 3;
            return width;
        } else {
            return -1;
        }
    }

    /**
     * Video calls use one icon in both directions. Voice calls choose the incoming or outgoing
     * icon by whether the message source is RECEIVE_MESSAGE.
     */
    public static int getSipCallIconRes(SIXmppMessage message) {
        // A fresh CallEndReason is filled from the raw text on every call. Each of the three call
        // helpers parses the message again on its own.
        CallEndReason callEndReason = new CallEndReason();
        callEndReason.parse(message.textContent);

        if (SIXmppMessage.SourceType.RECEIVE_MESSAGE == message.sourceType) {
            if (CallEndReason.SipCallType.VIDEO == callEndReason.callType) {
                return R.drawable.app_im_message_sip_video;
            } else {
                return R.drawable.app_im_message_sip_voice_incoming;
            }
        } else {
            if (CallEndReason.SipCallType.VIDEO == callEndReason.callType) {
                return R.drawable.app_im_message_sip_video;
            } else {
                return R.drawable.app_im_message_sip_voice_outgoing;
            }
        }
    }

    /**
     * Direction decides between incoming and outgoing texts for no-answer, cancel and reject. Any
     * other status yields empty text, except HANGUP, which is replaced below by the connected
     * duration.
     */
    public static String getSipCallStatusText(SIXmppMessage message) {
        CallEndReason callEndReason = new CallEndReason();
        callEndReason.parse(message.textContent);

        String statusText = "";
        if (SIXmppMessage.SourceType.RECEIVE_MESSAGE == message.sourceType) {
            if (CallEndReason.CallStatus.NO_ANSWER == callEndReason.status) {
                statusText = MyApplication.getInstance().getString(R.string.sipcall_incoming_noanswer);
            } else if (CallEndReason.CallStatus.CANCEL == callEndReason.status) {
                statusText = MyApplication.getInstance().getString(R.string.sipcall_incoming_cancel);
            } else if (CallEndReason.CallStatus.REJECT == callEndReason.status) {
                statusText = MyApplication.getInstance().getString(R.string.sipcall_incoming_reject);
            } else {
                statusText = "";
            }
        } else {
            if (CallEndReason.CallStatus.NO_ANSWER == callEndReason.status) {
                statusText = MyApplication.getInstance().getString(R.string.sipcall_outgoing_noanswer);
            } else if (CallEndReason.CallStatus.CANCEL == callEndReason.status) {
                statusText = MyApplication.getInstance().getString(R.string.sipcall_outgoing_cancel);
            } else if (CallEndReason.CallStatus.REJECT == callEndReason.status) {
                statusText = MyApplication.getInstance().getString(R.string.sipcall_outgoing_reject);
            } else {
                statusText = "";
            }
        }

        // The duration is end time minus answer time. Both instants are rebuilt through
        // GregorianCalendar from their year-to-second fields, so milliseconds are dropped before
        // the subtraction.
        if (CallEndReason.CallStatus.HANGUP == callEndReason.status) {
            Calendar calendarBeginTime = Calendar.getInstance();
            calendarBeginTime.setTimeInMillis(callEndReason.answerTime);

            GregorianCalendar beginTime = new GregorianCalendar(
                    calendarBeginTime.get(Calendar.YEAR), calendarBeginTime.get(Calendar.MONTH),
                    calendarBeginTime.get(Calendar.DATE), calendarBeginTime.get(Calendar.HOUR_OF_DAY),
                    calendarBeginTime.get(Calendar.MINUTE), calendarBeginTime.get(Calendar.SECOND));

            Calendar calendarEndTime = Calendar.getInstance();
            calendarEndTime.setTimeInMillis(callEndReason.endTime);

            GregorianCalendar endTime = new GregorianCalendar(calendarEndTime.get(Calendar.YEAR),
                    calendarEndTime.get(Calendar.MONTH), calendarEndTime.get(Calendar.DATE),
                    calendarEndTime.get(Calendar.HOUR_OF_DAY), calendarEndTime.get(Calendar.MINUTE),
                    calendarEndTime.get(Calendar.SECOND));

            // The millisecond difference is formatted as a time of day in GMT+0, which reads as an
            // HH:mm:ss duration. Example: 83,000 ms formats as 00:01:23, and stripping the leading
            // "00:" leaves 01:23 for the connect-duration template.
            SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm:ss");
            simpleDate.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
            String statusTime = simpleDate.format(endTime.getTimeInMillis()
                    - beginTime.getTimeInMillis());
            if (statusTime.startsWith("00:")) {
                statusTime = statusTime.substring(3);
            }
            statusText = MyApplication.getInstance().getString(R.string.sipcall_connectduration, statusTime);
        }
        return statusText;
    }

    /**
     * The call-type label goes in square brackets, followed by the status or duration text. For
     * example, a voice call that was hung up gives "[" + voice label + "]" plus the
     * connect-duration string.
     */
    public static String getSipCallSummary(SIXmppMessage message) {
        CallEndReason callEndReason = new CallEndReason();
        callEndReason.parse(message.textContent);

        String summary = "";
        if (CallEndReason.SipCallType.VIDEO == callEndReason.callType) {
            summary = "[" + MyApplication.getInstance().getString(R.string.sipcall_type_video) + "]"
                    + getSipCallStatusText(message);
        } else {
            summary = "[" + MyApplication.getInstance().getString(R.string.sipcall_type_voice) + "]"
                    + getSipCallStatusText(message);
        }
        return summary;
    }

    /**
     * 隐藏免打扰图标
     *
     * @param view
     */
    public static void hideNoDisturbIcon(final TitleView view) {
        view.noDisturbIcon.setVisibility(View.GONE);
    }

    /**
     * Linkify.addLinks removes existing URLSpans in the text it scans. To keep them, the anchors
     * produced by the HTML parse are collected first and attached again afterwards at their
     * original start and end, with flags 0. The result carries both the HTML hrefs and the
     * auto-detected links for linkifyMask.
     */
    public static Spannable htmlToLinkedText(String html, int linkifyMask) {
        Spanned spanned = Html.fromHtml(html);
        URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);
        SpannableString ss = new SpannableString(spanned);
        Linkify.addLinks(ss, linkifyMask);
        for (URLSpan span : spans) {
            int start = spanned.getSpanStart(span);
            int end = spanned.getSpanEnd(span);
            ss.setSpan(span, start, end, 0);
        }
        return ss;
    }

    /**
     * src is measured at the view's text size and the ellipsis at ellipsisTextSize, each with a
     * fresh Paint. The text is cut only when both together exceed the view's max width and src
     * alone exceeds half of it. The cut keeps a share of characters proportional to half the
     * width, minus one. Example: max 400, src 300 px over 30 chars, ellipsis 150 px: 450 > 400 and
     * 300 > 200, so length = (int)(30*200/300 - 1) = 19 and the first 19 chars plus "..." are
     * returned.
     */
    private static String ellipsizeText(TextView textView, String src, String ellipsis, final int ellipsisTextSize) {
        Paint srcPaint = new Paint();
        srcPaint.setTextSize(textView.getTextSize());
        float srcWidth = srcPaint.measureText(src);

        Paint commentPaint = new Paint();
        commentPaint.setTextSize(ellipsisTextSize);
        float commentWidth = commentPaint.measureText(ellipsis);

        float totalLenth = textView.getMaxWidth();
        float maxSrcLenth = totalLenth / 2;

        if (commentWidth + srcWidth > totalLenth && srcWidth > maxSrcLenth) {
            int length = (int) (src.length() * ((maxSrcLenth / srcWidth)) - 1);
            return src.substring(0, length) + "...";
        } else {
            return src;
        }
    }

    /**
     * 解析扩展字段中参数
     *
     * @param content
     * @return
     */
    public static HashMap<String, String> parseExtendParams(String content) {
        // content is split on the literal "|||", and the first segment, a header, is skipped. A
        // later segment counts only if "=" appears after position 0. The key is the text before
        // the first "=", and the value is everything after it, so values may contain "=". "k="
        // maps to "", "=v" is ignored, and a repeated key keeps its last value. Example:
        // "hdr|||name=Ann|||x=a=b" gives {name=Ann, x=a=b}. content must be non-null, and the
        // returned map is never null.
        HashMap<String, String> params = new HashMap<String, String>();
        String[] extendContentPair = content.split("\\|\\|\\|");
        if (extendContentPair != null && extendContentPair.length > 1) {
            String extendContent = "";
            for (int i = 1; i < extendContentPair.length; ++i) {
                extendContent = extendContentPair[i];
                if (extendContent.indexOf("=") > 0) {
                    params.put(extendContent.substring(0, extendContent.indexOf("=")),
                            extendContent.indexOf("=") < extendContent.length() - 1 ? extendContent
                                    .substring(extendContent.indexOf("=") + 1) : "");
                }
            }
        }
        return params;
    }

    /**
     * 格式化文本消息
     *
     * @param context
     * @param text     原始消息内容
     * @param textView 内容显示控件
     * @return
     */
    public static Spanned formatMessageText(Context context, final String text, final TextView textView) {
        // Shorthand for a file-choosing flag of false and image paths shown as images.
        return formatMessageSpanned(context, text, textView, false, true);
    }

    /**
     * 格式化消息
     *
     * @param context
     * @param text        原始消息内容
     * @param textView    内容显示控件
     * @param isChooseFile
     * @param downThum    是否以图片显示
     * @return
     */
    public static Spanned formatMessageSpanned(Context context, final String text, final TextView textView,
                                               final boolean isChooseFile, final boolean downThum) {
        Spanned spanned = null;
        Matcher matcher = faceCodePattern.matcher(text);
        String myTextContent = text;
        // The first find() only checks whether any token exists. reset() rewinds the matcher so
        // the loop below sees that first match again.
        if (matcher.find()) {
            matcher.reset();
            StringBuilder htmlContent = new StringBuilder();
            int lastEnd = 0;
            while (matcher.find()) {
                String face = matcher.group();
                // Text between tokens is HTML-escaped so that user input such as "<b>" stays
                // literal when the built string is parsed as HTML.
                htmlContent.append(TextUtils.htmlEncode(text.substring(lastEnd, matcher.start())));
                lastEnd = matcher.end();
                // The default output for a token is its own escaped text. It is kept when the code
                // is empty, when the face map is null, when the code matches nothing, or when a
                // lookup throws.
                String faceHtml = TextUtils.htmlEncode(face);
                if (!TextUtils.isEmpty(face)) {
                    // The pattern excludes nested brackets, so the first "[" and "]" always bound
                    // the code. For "[smile]" the code is "smile", and for "[]" it is empty.
                    String faceCode = (face.indexOf("[") != -1 ? face.substring(face
                            .indexOf("[") + 1, face.indexOf("]")) : "");
                    if (!TextUtils.isEmpty(faceCode) && ImageLoader.getFaceMap() != null) {
                        try {
                            GifFaceData data = ImageLoader.getFaceMap().get(
                                    faceCode);
                            if (data != null) {
                                int sysFaceid = -1;
                                // Built-in faces resolve to a drawable resource id, which becomes
                                // the img src. When EmojiResolver returns -1, or the face is not a
                                // default one, the escaped face code itself is used as the src.
                                if (data.isDefault()) {
                                    sysFaceid = EmojiResolver.getFaceResId(data.image_name);
                                    Log.debug("face is default " + sysFaceid);
                                }
                                if (sysFaceid == -1) {
                                    faceHtml = "<img src='"
                                                    + TextUtils.htmlEncode(faceCode) + "'/>";
                                } else {
                                    faceHtml = "<img src='"
                                                    + (sysFaceid) + "'/>";
                                }
                            } else if (StringUtils.isImagePath(faceCode)) {
                                // Codes that are image paths become img tags only when downThum is
                                // true. Otherwise they become an escaped bracketed image label,
                                // with no image load.
                                if (downThum) {
                                    faceHtml = "<img src='"
                                                    + TextUtils.htmlEncode(faceCode) + "'/>";
                                } else {
                                    faceHtml = TextUtils.htmlEncode("[" + MyApplication.getInstance().getString(R.string.image) + "]");
                                }
                            }
                        } catch (final Exception e) {
                        }
                    }
                }
                htmlContent.append(faceHtml);
            }
            htmlContent.append(TextUtils.htmlEncode(text.substring(lastEnd)));
            // The assembled markup is parsed with a FaceImageGetter, which receives the context,
            // the target view and isChooseFile, and with an HtmlTagHandler for the img sources and
            // tags.
            spanned = StringUtils.fromHtml(htmlContent.toString(), new FaceImageGetter(
                    context, textView, isChooseFile), new HtmlTagHandler(context));
        } else {
            // With no bracket token at all, the whole text is escaped and parsed through the same
            // getter and handler. This keeps both paths consistent in how entities and spans come
            // out.
            spanned = StringUtils.fromHtml(TextUtils.htmlEncode(myTextContent), new FaceImageGetter(
                    context, textView, isChooseFile), new HtmlTagHandler(context));
        }
        return spanned;
    }

    /**
     * Builds preview text without loading images. A known face code is replaced by its getDes
     * description inside the brackets; for example "hi [smile]" becomes "hi [" + description +
     * "]". An image-path token becomes the bracketed image label. String.replace changes every
     * occurrence in the working copy, while the matcher keeps scanning the original text, so later
     * matches are still found. Lookup failures are logged and that token is left as it is.
     */
    public static CharSequence getPlainDisplayText(Context context, final String text) {
        Matcher matcher = faceCodePattern.matcher(text);
        String myTextContent = text;
        while (matcher.find()) {
            String face = matcher.group();
            if (!TextUtils.isEmpty(face)) {
                String faceCode = (face.indexOf("[") != -1 ? face.substring(face
                        .indexOf("[") + 1, face.indexOf("]")) : "");
                if (!TextUtils.isEmpty(faceCode) && ImageLoader.getFaceMap() != null) {
                    try {
                        GifFaceData data = ImageLoader.getFaceMap().get(
                                faceCode);
                        if (data != null) {
                            String name = data.getDes();
                            if (!TextUtils.isEmpty(name) && !TextUtils.equals(faceCode, name)) {
                                myTextContent = myTextContent.replace(faceCode,
                                        name);
                            }
                        } else if (StringUtils.isImagePath(faceCode)) {
                            myTextContent = myTextContent.replace(face, "[" + MyApplication.getInstance().getString(R.string.image) + "]");
                        }
                    } catch (final Exception e) {
                        Log.error(AppSettings.LOG_TAG,
                                e.getMessage());
                    }
                }
            }
        }
        // The result is escaped before the HTML parse, so characters such as "<" and "&" come out
        // literally. This FaceImageGetter is built from the context alone.
        return Html.fromHtml(TextUtils.htmlEncode(myTextContent), new FaceImageGetter(context), null);
    }

    /**
     * Maps the content type to plain span text. Text, link (Type_212) and AI (Type_213) messages
     * return their HTML-escaped content, app messages return relabelled text, HTML messages return
     * their decoded payload, and anything else returns unknownTypeMsg. No exception is caught
     * except in the HTML branch.
     */
    public static SpannableString buildMessageContentSpan(Context context, SIXmppMessage message) {
        switch (message.contentType) {
            case TYPE_TEXT: {
                String myTextContent = TextUtils.htmlEncode(message.textContent);
                return new SpannableString(myTextContent);
            }
            case Type_212: {
                // The result of MessageParser.parse is cast to the class that matches the case
                // label. A different class would throw ClassCastException, because this branch
                // does not catch it.
                LinkContent linkContent = (LinkContent) MessageParser.parse(message);
                String myTextContent = linkContent.getContent();
                myTextContent = TextUtils.htmlEncode(myTextContent);
                return new SpannableString(myTextContent);
            }
            case Type_213: {
                AiTextMessage aiTextMessage = (AiTextMessage) MessageParser.parse(message);
                String myTextContent = aiTextMessage.content;
                myTextContent = TextUtils.htmlEncode(myTextContent);
                return new SpannableString(myTextContent);
            }
            case TYPE_APP_MSG: {
                String myTextContent = message.textContent;
                // The fixed type=7 extension header is removed, then everything up to and
                // including the next "|||" is dropped. If no "|||" remains, indexOf returns -1, so
                // substring(2) removes just the first two characters.
                myTextContent = myTextContent.replaceAll(
                        "m1_extend_msg@@@ralreno-oncon@@@v1.0\\|\\|\\|type=7\\|\\|\\|", "");
                myTextContent = myTextContent.substring(myTextContent.indexOf("|||") + 3);
                if (appMsgLabels != null && appMsgValues != null) {
                    for (int i = 0; i < appMsgLabels.length; i++) {
                        // Each label is applied as a regular expression through replaceAll.
                        // appMsgValues needs at least as many entries as appMsgLabels, or the loop
                        // throws on the index.
                        myTextContent = myTextContent.replaceAll(appMsgLabels[i], appMsgValues[i]);
                    }
                }
                return new SpannableString(myTextContent);
            }
            case TYPE_HTML_TEXT: {
                String myTextContent;
                try {
                    myTextContent = message.textContent;
                    // After the type=14 "html=" header is stripped, the remainder is
                    // Base64-decoded and turned into a String with the platform default charset.
                    // Any Throwable, including invalid Base64, returns msgFormatErrorText instead.
                    myTextContent = myTextContent.replaceAll(
                            "m1_extend_msg@@@ralreno-oncon@@@v1.0\\|\\|\\|type=14\\|\\|\\|html=", "");
                    byte[] base64Array = Base64.decode(myTextContent.getBytes(), Base64.DEFAULT);
                    myTextContent = new String(base64Array);
                } catch (Throwable e) {
                    return new SpannableString(msgFormatErrorText);
                }
                return new SpannableString(myTextContent);
            }
            default: {
                return new SpannableString(unknownTypeMsg);
            }

        }
    }

    public static MessageConsumer createMessageView(Context context, final SIXmppMessage message, ContactController controller, boolean isChatParter, boolean isMultiChoose, boolean enableEmoMonkey) {
        final MessageConsumer consumer;
        // The view class is chosen only from the text content: a video-conference URL gets
        // MsgVideoConfView, and anything else gets MsgTextView.
        if (VideoConfController.isVideoConfUrl(message.textContent)) {
            consumer = new MsgVideoConfView(context);
        } else {
            consumer = new MsgTextView(context);
        }
        return consumer;
    }

    /**
     * 利用图片占位符构建消息
     *
     * @param iconForDraw 图标
     * @param msgHead     消息头文本
     * @param msgTail     消息尾文本
     * @return
     */
    public static SpannableString buildImagePlaceholder(Context context,
                                                        int iconForDraw, String msgHead, String msgTail) {
        // Returns null for a null context, so callers must check before setting the text.
        if (context == null) {
            return null;
        }

        ImageSpan imageSpan = new ImageSpan(context, iconForDraw);
        // The ImageSpan covers exactly the msgSuffix characters between head and tail, so the icon
        // is drawn in their place while toString still contains them. Example: head "Hi " (3
        // chars) with the 4-char suffix puts the span at 3 to 7, with the tail from 7 on. Null
        // head or tail is treated as "".
        String msgSuffix = "[\u56fe\u7247]";
        msgHead = (msgHead == null) ? "" : msgHead;
        msgTail = (msgTail == null) ? "" : msgTail;

        String draftMsg = msgHead + msgSuffix + msgTail;

        SpannableString ss = new SpannableString(draftMsg);
        ss.setSpan(imageSpan, msgHead.length(), msgHead.length() + msgSuffix.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 设置群组头像
     *
     * @param headImageView
     * @param memberIds     群组成员mobile列表，逗号分隔
     */
    public static void setGroupHeadImages(HeadImageView headImageView, String memberIds) {
        // At most the first four ids are passed as the members whose images are shown, while the
        // full comma list is passed as the group key. An empty memberIds still splits into one
        // empty id, so setGroup is still called.
        String[] memberList = memberIds.split(",");
        if (memberList != null && memberList.length > 0) {
            ArrayList<String> groupMembers = new ArrayList<String>();
            if (memberList != null) {
                for (int i = 0; i < memberList.length; ++i) {
                    if (i < 4) {
                        groupMembers.add(memberList[i]);
                    } else {
                        break;
                    }
                }
            }
            headImageView.setGroup(memberIds, groupMembers);
        }
    }

    /**
     * 设置显示名称
     *
     * @param nameView
     * @param mobile
     */
    public static void setNameText(TextView nameView, String mobile) {
        // Delegates with an empty group id, so the person lookup is not tied to any group.
        setEnterNameText(nameView, mobile, "");
    }

    /**
     * 设置群组成员名称显示文本
     *
     * @param nameView  群成员名称显示控件
     * @param memberIds 群成员mobile列表
     */
    public static void setGroupMemberNames(TextView nameView, String memberIds) {
        // Display names are looked up for each id in order and joined with commas. If the joined
        // text is empty, the group_send label is shown instead.
        String[] members = memberIds.split(",");
        StringBuffer memberNames = new StringBuffer();
        if (members != null && members.length > 0) {
            int nameCount = 0;
            for (String member : members) {
                if (nameCount > 0) {
                    memberNames.append(",");
                }
                memberNames
                        .append(ImData.getInstance().getImController()
                                .getDisplayName(member));
                ++nameCount;
            }
        }
        String contactNameText = memberNames.toString();
        contactNameText = TextUtils.isEmpty(contactNameText) ? nameView.getContext().getString(
                R.string.group_send) : contactNameText;
        nameView.setText(contactNameText);
    }

    /**
     * 设置显示名称，默认显示联系人名称，存在enterName4IM时在其后追加显示"@"+enterName4IM
     *
     * @param nameView
     * @param mobile
     */
    public static void setEnterNameText(TextView nameView, String mobile, String groupId) {
        // getPersonInfo's result is used without a null check, so it must return an object for
        // every mobile and group id given.
        PersonEnterInfoData personInfo = ImData.getInstance().getImController().getPersonInfo(mobile, groupId);
        String showName = personInfo.getEnterName4IM();
        // An empty getEnterName4IM shows only the plain name. Otherwise the name is first cut by
        // ellipsizeText against the "@" suffix measured at the name-enter text size, and then the
        // suffix is appended after it.
        if (TextUtils.isEmpty(showName)) {
            nameView.setText(personInfo.name);
        } else {
            String commentName = "@" + showName;
            final int textSizeDimen = nameView.getContext().getResources().
                    getDimensionPixelSize(R.dimen.app_im_thread_listitem_name_enter_textsize);
            nameView.setText(ellipsizeText(nameView, personInfo.name, commentName, textSizeDimen));
            SpannableString spannableString = new SpannableString(commentName);
            ColorStateList stateList = ColorStateList.valueOf(nameView.getContext()
                    .getResources().getColor(R.color.app_im_thread_listitem_name_enter));
            // A null family and style 0 mean the span sets only the size and colour.
            // INCLUSIVE_INCLUSIVE covers the whole appended "@" suffix.
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, 0, textSizeDimen, stateList, null);
            spannableString.setSpan(textAppearanceSpan, 0, spannableString.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            nameView.append(spannableString);
        }
    }
}
