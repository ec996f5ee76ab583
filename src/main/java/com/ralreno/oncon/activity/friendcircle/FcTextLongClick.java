package com.ralreno.oncon.activity.friendcircle;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.R;

/**
 * A long press on a post's text: copies the text (as plain text) to the clipboard.
 */
public class FcTextLongClick implements View.OnLongClickListener {
    public Context context;
    /** The post's text, as html. */
    public String text;

    @Override
    public boolean onLongClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, Html.fromHtml(text == null ? "" : text).toString()));
        Toast.makeText(context, R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
        return true;
    }
}
