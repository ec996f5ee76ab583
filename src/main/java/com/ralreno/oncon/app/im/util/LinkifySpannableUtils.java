/*
 * Turns web addresses, phone numbers and mail addresses in a message into tappable spans, all of
 * which go through openLink. Web links open in WebViewActivity, while other links go to whatever
 * app handles the URI.
 */
package com.ralreno.oncon.app.im.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.WebViewActivity;

/**
 * 消息中的链接：web links open in WebViewActivity, phone numbers and mail addresses in the system
 * apps.
 */
public class LinkifySpannableUtils {

	public static SpannableString addLinks(final Context context, SpannableString s) {
		Linkify.addLinks(s, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
		for (URLSpan span : s.getSpans(0, s.length(), URLSpan.class)) {
			final String url = span.getURL();
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			// Each URLSpan is replaced by a ClickableSpan over the same range, so a tap calls
			// openLink instead of the default handler.
			s.removeSpan(span);
			s.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					openLink(context, url);
				}
			}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}

	/** 打开链接 */
	public static void openLink(Context context, String link) {
		try {
			Intent intent;
			// Linkify gives phone numbers a tel: URI and mail addresses a mailto: URI, so only
			// http and https links take the in-app branch.
			if (link.startsWith("http://") || link.startsWith("https://")) {
				intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", link);
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			}
			// Needed because the context passed in may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			// Failures, such as no app being able to handle the URI, are logged and the tap does
			// nothing.
			Log.error(e);
		}
	}
}
