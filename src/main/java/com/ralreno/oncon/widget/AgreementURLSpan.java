package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;

/**
 * The name of an agreement in a sentence ("I have read ..."): tapped, it opens the agreement's
 * page, the privacy policy's or the service protocol's, under that name.
 */
public class AgreementURLSpan extends ClickableSpan {

    private final String title;

    public AgreementURLSpan(String title) {
        this.title = title;
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        boolean privacy = title.equals(context.getString(R.string.privacy_policy));
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", context.getString(privacy ? R.string.privacy_policy_url : R.string.service_protocol_url));
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
