/*
 * Shows the sender's name as a small text line, optionally followed by a styled "@" enterprise
 * suffix, and aligns it to the side of the message direction. setFromPerson must be called before
 * setMessage. With no person or an empty name, the text is not touched, so a reused view keeps its
 * earlier text.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.data.PersonEnterInfoData;

public class MsgDeviceView extends androidx.appcompat.widget.AppCompatTextView {

    public boolean showEnterName = false;
    /**
     * 来源人
     */
    private PersonEnterInfoData fromPerson;

    public MsgDeviceView(Context context) {
        this(context, null);
    }

    public MsgDeviceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgDeviceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        this.setMaxWidth(MsgTextHelper.getMsgWidthWithChooser(getContext()));
    }

    /**
     * 设置来源人
     */
    public void setFromPerson(PersonEnterInfoData fromPerson) {
        this.fromPerson = fromPerson;
    }

    public void setMessage(SIXmppMessage message) {
        int padding = getResources().getDimensionPixelSize(R.dimen.dp1p5);
        int paddingH = getResources().getDimensionPixelSize(R.dimen.dp5);
        // Ordinals are compared. A received message aligns left with horizontal padding on the
        // left; every other source aligns right with the padding on the right.
        if (message.sourceType.ordinal() == SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal()) {
            this.setGravity(Gravity.LEFT);
            this.setPadding(paddingH, 0, 0, padding);
        } else {
            this.setGravity(Gravity.RIGHT);
            this.setPadding(0, 0, paddingH, padding);
        }
        this.setTextColor(getResources().getColor(R.color.im_send));
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        if (null != fromPerson) {
            // setText comes first and append adds to it, so the suffix follows the name; for
            // example, name A and enterprise B show as "A@B".
            if (!TextUtils.isEmpty(this.fromPerson.name)) {
                this.setText(this.fromPerson.name);
                // 添加企业名称
                String enterName = fromPerson.getEnterName4IM();
                if (!TextUtils.isEmpty(enterName)) {
                    String enterNameStr = "@" + enterName;
                    int size = getResources().getDimensionPixelSize(R.dimen.app_im_message_device_name_enter);
                    SpannableString spannableString = new SpannableString(enterNameStr);
                    ColorStateList colors = ColorStateList.valueOf(
                            getResources().getColor(R.color.app_im_message_device_name_enter));
                    // The span sets only the size (in pixels from the dimen) and the colour, with
                    // no family or style. It covers the whole suffix, including the "@".
                    TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, 0, size, colors, null);
                    spannableString.setSpan(textAppearanceSpan, 0, spannableString.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    this.append(spannableString);
                }
            }
        }
    }
}
