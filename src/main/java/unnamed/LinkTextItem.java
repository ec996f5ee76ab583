/*
 * A message item built from a JSON array of lines stored under "contentLines", which is decrypted
 * first when the message is encrypted. Each line becomes a content, leftImage and rightImage
 * triple. bindView shows the first line's content, or the base content when there are no lines.
 * The text between the first and last '#' becomes a blue link without underline that calls
 * onClick.
 */
package unnamed;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkTextItem extends BaseMessageItem {
    public String contentLines;

    /**
     * Each entry holds content, leftImage and rightImage at indexes 0 to 2, with "" for a missing
     * key.
     */
    public List<String[]> contentItems = new ArrayList<String[]>();

    @Override
    public void parseMessage(SIXmppMessage msg) {
        super.parseMessage(msg);
        try {
            if (!mainMobile.containsKey("contentLines")
                    || TextUtils.isEmpty(mainMobile.get("contentLines"))) {
                return;
            }
            contentLines = mainMobile.get("contentLines");
            //解密
            if (isEncrypted()){
                try {
                    // If decryption throws, the undecrypted text is kept and the JSON parse below
                    // decides what happens.
                    contentLines = decrypt(contentLines);
                }catch (Throwable throwable){
                    Log.error(throwable);
                }
            }

            if (TextUtils.isEmpty(contentLines)) {
                return;
            }
            JSONArray jsonArray = new JSONArray(contentLines);
            // The list is cleared only after the array has parsed, so bad JSON leaves the previous
            // items in place.
            contentItems.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                String[] contentItem = new String[3];
                JSONObject jb = jsonArray.getJSONObject(i);
                contentItem[0] = jb.has("content") ? jb.getString("content")
                        : "";
                contentItem[1] = jb.has("leftImage") ? jb.getString("leftImage") : "";
                contentItem[2] = jb.has("rightImage") ? jb
                        .getString("rightImage") : "";
                contentItems.add(contentItem);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public void bindView(View convertView) {
        TextView textView = (TextView) convertView;
        String finalStr = contentItems.size() > 0 ? contentItems.get(0)[0] : content;
        try {
            int index_bengin = finalStr.indexOf("#");
            int index_end = finalStr.lastIndexOf("#");
            // Removing the '#' characters shifts the closing offset left by one. Example: "a#bc#d"
            // has begin 1 and end 4, and the text becomes "abcd"; the span [1, 3) covers "bc".
            SpannableString spannableString = new SpannableString(finalStr.replaceAll("#", ""));
            ClickableSpan what = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    //设置超链接颜色
                    super.updateDrawState(ds);
                    ds.setColor(convertView.getResources().getColor(R.color.text_blue));
                    //设置是否有下划线
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    LinkTextItem.this.onClick(convertView);
                }
            };
            spannableString.setSpan(what, index_bengin, index_end-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setMovementMethod(LinkMovementMethod.getInstance());//加这句话就可以使超链接起作用了
            textView.setText(spannableString);
        } catch (Throwable e) {
            // With no '#' the indexes are -1, and with a single '#' the span end falls before its
            // start; setSpan then throws and the plain text is shown.
            Log.error(e);
            textView.setText(finalStr);
        }
    }
}
