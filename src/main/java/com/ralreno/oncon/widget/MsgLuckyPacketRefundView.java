/*
 * Renders a refund notice as a header (company name, optional avatar, title, time) above three
 * sections of rows. setMessage reads the message's ext fields through OnconIMMessage.parseExtMsg,
 * clears the three section containers and hides both dividers. It then Base64-decodes the
 * "msglist" field and parses it as JSON into RefundItems sorted by tbindex. Each item goes by
 * subtype: "0" to key/value/description rows in layout1, "1" to key/value rows in layout2, "2" to
 * clickable link rows in layout3. A divider turns visible once its section gets a row. Failures
 * while parsing or inflating are printed and skipped, so a bad list still leaves the header
 * filled.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.app.luckypacket.LuckyPacketManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgLuckyPacketRefundView extends LinearLayout implements MessageConsumer{

    /**
     * Containers for the rows of subtype "0", "1" and "2" respectively; emptied at the start of
     * every setMessage.
     */
    public LinearLayout layout1;
    public LinearLayout layout2;
    public LinearLayout layout3;
    HeadRoundImageView coAvatar;
    TextView coNameText;
    TextView titleText;
    TextView timeText;
    /**
     * divider1 shows once a subtype "1" row is added, and divider2 once a subtype "2" row is
     * added.
     */
    View divider1;
    View divider2;
    LuckyPacketMsgDealer msgDealer;
    LuckyPacketManager luckyPacketManager;

    public MsgLuckyPacketRefundView(Context context) {
        super(context);
        initViews();
    }

    public MsgLuckyPacketRefundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgLuckyPacketRefundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgLuckyPacketRefundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.message_luckypacket_refund, MsgLuckyPacketRefundView.this);
        layout1 = findViewById(R.id.subtype1_layout);
        layout2 = findViewById(R.id.subtype2_layout);
        layout3 = findViewById(R.id.subtype3_layout);
        coAvatar = findViewById(R.id.coavatar);
        coNameText = findViewById(R.id.coname);
        titleText = findViewById(R.id.title);
        timeText = findViewById(R.id.time);
        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);
        luckyPacketManager = new LuckyPacketManager(getContext());
    }

    /**
     * Each text passes through safeString before display; an exception is printed and only this
     * row is skipped, so the remaining items still render.
     */
    private void addDetailedRow(RefundItem item){
        try {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.message_luckypacket_refund_1, null);
            TextView keyText = row.findViewById(R.id.key);
            TextView valueText = row.findViewById(R.id.value);
            TextView descText = row.findViewById(R.id.desc);
            keyText.setText(StringUtils.safeString(item.key));
            valueText.setText(StringUtils.safeString(item.value));
            descText.setText(StringUtils.safeString(item.desc));
            layout1.addView(row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as addDetailedRow but for two-column rows in layout2, without a description.
     */
    private void addKeyValueRow(RefundItem item){
        try {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.message_luckypacket_refund_2, null);
            TextView keyText = row.findViewById(R.id.key);
            TextView valueText = row.findViewById(R.id.value);
            keyText.setText(StringUtils.safeString(item.key));
            valueText.setText(StringUtils.safeString(item.value));
            layout2.addView(row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the title is shown; the redirect fields are read when the row is clicked, and a
     * redirectType other than the two handled values makes the click do nothing.
     */
    private void addLinkRow(RefundItem item){
        try {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.message_luckypacket_refund_3, null);
            TextView titleText = row.findViewById(R.id.title);
            titleText.setText(StringUtils.safeString(item.title));
            final String redirectType = item.redirectType;
            // "1" opens the link externally, "2" opens it in the in-app web view
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(redirectType)){
                        Intent bIntent = new Intent();
                        bIntent.setAction(Intent.ACTION_VIEW);
                        Uri url = Uri.parse(item.redirectValue);
                        bIntent.setData(url);
                        getContext().startActivity(bIntent);
                    }else if ("2".equals(redirectType)){
                        Intent bIntent = new Intent(getContext(), WebViewActivity.class);
                        bIntent.putExtra("url", item.redirectValue);
                        getContext().startActivity(bIntent);
                    }
                }
            });
            layout3.addView(row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every listed key is required, because getInt and getString throw when a key is missing. The
     * exception is caught, so the list keeps only the items parsed before the failing one.
     * Example: if the second of three entries lacks "desc", only the first item is returned, and
     * the sort below is skipped. Input that is not a JSON array yields an empty list.
     */
    private ArrayList<RefundItem> parseRefundItems(String jsonStr){
        ArrayList<RefundItem> items = new ArrayList<RefundItem>();
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                RefundItem item = new RefundItem();
                item.sortIndex = jsonObject.getInt("tbindex");
                item.subtype = jsonObject.getString("subtype");
                item.key = jsonObject.getString("key");
                item.value = jsonObject.getString("value");
                item.desc = jsonObject.getString("desc");
                item.title = jsonObject.getString("title");
                item.redirectType = jsonObject.getString("redirectType");
                item.redirectValue = jsonObject.getString("redirectValue");
                items.add(item);
            }
            // Sorts ascending by tbindex through RefundItem.compareTo, so rows in each section
            // follow that order; Collections.sort is stable, so equal indexes keep their JSON
            // order.
            Collections.sort(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        // Keys read from the ext map: coname, coavatar, title, time and msglist.
        HashMap<String, String> exts = OnconIMMessage.parseExtMsg(message.textContent);
        coNameText.setText(StringUtils.safeString(exts.get("coname")));
        String icon = exts.get("coavatar");
        // The avatar is hidden when coavatar is absent or empty; otherwise its value is handed to
        // setMobile.
        if (TextUtils.isEmpty(icon)){
            coAvatar.setVisibility(GONE);
        }else {
            coAvatar.setVisibility(VISIBLE);
            coAvatar.setMobile(icon);
        }
        titleText.setText(StringUtils.safeString(exts.get("title")));
        timeText.setText(StringUtils.safeString(exts.get("time")));
        // Clearing before adding keeps a rebound view from appending rows to the previous
        // message's rows.
        layout1.removeAllViews();
        layout2.removeAllViews();
        layout3.removeAllViews();
        divider1.setVisibility(GONE);
        divider2.setVisibility(GONE);
        try {
            String msglist = exts.get("msglist");
            // A missing msglist makes getBytes throw, and input that is not Base64 makes decode
            // throw; both are caught below and leave all three sections empty.
            String msglistStr = new String(Base64.decode(msglist.getBytes(), Base64.DEFAULT));
            ArrayList<RefundItem> items = parseRefundItems(msglistStr);
            for (RefundItem item:items) {
                // Items whose subtype is not "0", "1" or "2" are dropped.
                if ("0".equals(item.subtype)){
                    addDetailedRow(item);
                }else if ("1".equals(item.subtype)){
                    addKeyValueRow(item);
                    if (divider1.getVisibility() == GONE) {
                        divider1.setVisibility(VISIBLE);
                    }
                }else if ("2".equals(item.subtype)){
                    addLinkRow(item);
                    if (divider2.getVisibility() == GONE) {
                        divider2.setVisibility(VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One entry of the decoded list; the fields mirror the JSON keys, with tbindex stored as
     * sortIndex.
     */
    class RefundItem implements Comparable<RefundItem>  {
        int sortIndex;
        String subtype;
        String key;
        String value;
        String desc;
        String title;
        String redirectType;
        String redirectValue;

        @Override
        public int compareTo(@NonNull RefundItem o) {
            try {
                // Ascending by sortIndex: for example 2 against 5 gives -1, 5 against 2 gives 1,
                // and equal indexes give 0.
                return sortIndex == o.sortIndex ? 0 : (sortIndex > o.sortIndex ? 1 : -1);
            } catch (Exception e) {
            }
            return -1;
        }
    }
}
