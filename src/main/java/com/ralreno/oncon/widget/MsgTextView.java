/*
 * Displays chat message text with emoticon images and tappable links. Both setMessage overloads
 * HTML-escape the text and strip line breaks. They then pass it to MsgTextHelper.formatMessageText
 * when faceCodePattern matches, or parse it with Html.fromHtml otherwise. Last, they add links
 * through LinkifySpannableUtils and set LinkMovementMethod. The SIXmppMessage overload first
 * builds its content with buildMessageContentSpan; the String overload uses the given text.
 */
package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.app.im.util.LinkifySpannableUtils;
import com.ralreno.oncon.app.im.util.MessageUtils;

import java.util.regex.Matcher;

@SuppressLint("AppCompatCustomView")
public class MsgTextView extends TextView implements MessageConsumer {

    public MsgTextView(Context context) {
        super(context);
        initView();
    }

    public MsgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MsgTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Fixed styling for every bubble: black 16dp text, dp2 extra line spacing, and a maximum width
     * from MsgTextHelper so long text wraps inside the bubble.
     */
    private void initView() {
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(Color.BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setLineSpacing(getResources().getDimensionPixelSize(R.dimen.dp2), 1.0F);
        setMaxWidth(MsgTextHelper.getMsgWidthWithChooser(getContext()));
        // The first matching state wins, so pressed must come before the empty catch-all; pressed
        // links get the click colour and all others the plain link colour.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        int[] colors = new int[]{
                getResources().getColor(R.color.friendc_textlink_click_color),
                getResources().getColor(R.color.friendc_textlink_color)
        };
        ColorStateList colorList = new ColorStateList(states, colors);
        setLinkTextColor(colorList);
        // A transparent highlight removes the background flash when a link is tapped.
        setHighlightColor(Color.TRANSPARENT);


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }


    @Override
    public void setMessage(SIXmppMessage msg) {
        if (TextUtils.isEmpty(msg.textContent)) {
            // Empty or null text still sets four blank characters rather than no text.
            setText("    ");
        } else {
            CharSequence contentSpan = MsgTextHelper.buildMessageContentSpan(getContext(), msg);
            // Escaping before Html.fromHtml makes markup typed in a message show literally, so
            // "<b>" stays visible instead of turning text bold; only the plain text of the built
            // span survives, so its spans are not carried over.
            String content = MessageUtils.stripLineBreaks(TextUtils.htmlEncode(contentSpan.toString()));

            final SpannableString s;
            Matcher matcher = MsgTextHelper.faceCodePattern.matcher(content);
            // find only checks for at least one emoticon code; when one exists, formatMessageText
            // receives the whole content together with this view.
            if(matcher.find()){
                Spanned spanned = MsgTextHelper.formatMessageText(getContext(), content, this);
                s = new SpannableString(spanned);
            }else{
                s = new SpannableString(Html.fromHtml(content));
            }
            setText(LinkifySpannableUtils.addLinks(getContext(), s));
            // Without this movement method the link spans would be drawn but would not respond to
            // taps.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setMessage(String text) {

        if (TextUtils.isEmpty(text)) {
            setText("    ");
        } else {

            text = TextUtils.htmlEncode(text);
//            过滤换行标签
            String content = MessageUtils.stripLineBreaks(new SpannableString(text).toString());

//            处理表情
            final SpannableString s;
            Matcher matcher = MsgTextHelper.faceCodePattern.matcher(content);
            if(matcher.find()){
                Spanned spanned = MsgTextHelper.formatMessageText(getContext(), content, this);
                s = new SpannableString(spanned);
            }else{
                s = new SpannableString(Html.fromHtml(content));
            }
            setText(LinkifySpannableUtils.addLinks(getContext(), s));
            setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

}
