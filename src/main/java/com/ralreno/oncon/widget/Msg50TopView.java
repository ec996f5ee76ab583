/*
 * Shows a rich card bubble: a header image and title, a vertical list of content rows that each
 * have an optional icon and HTML text, and a single-row grid of buttons that open links.
 * setMessage picks the bubble background and padding from the message direction, then passes this
 * view to the parsed message's render method. Padding read at inflation is kept so that each
 * background swap can reapply it: mirrored left-right for sent messages and for setbg, unchanged
 * for received ones. Button entries whose action is showRemindChoose or close are dropped before
 * display.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.controller.WebUrlController;
import com.ralreno.onloc.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.HtmlUtil;
import unnamed.MessageParser;

public class Msg50TopView extends LinearLayout implements MessageConsumer {

    public LinearLayout contentLayout;
    public ImageView headerImage;
    public TextView titleView;
    public RecyclerView contentsList;
    public RecyclerView buttonsList;
    public LinearLayout footerLayout;
    /**
     * Shown and hidden together with buttonsList.
     */
    private View buttonDivider;
    private ContentsAdapter contentsAdapter;
    private ButtonsAdapter buttonsAdapter;

    // 留存原始的padding给切换背景时使用
    private int savedPaddingLeft;
    /**
     * Captured in initView before any background is applied. Setting a background resource can
     * replace a view's padding with the drawable's, so setMessage and setbg set the padding
     * explicitly right after.
     */
    private int savedPaddingTop;
    private int savedPaddingRight;
    private int savedPaddingBottom;

    public Msg50TopView(Context context) {
        super(context);
        initView();
    }

    public Msg50TopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Msg50TopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Msg50TopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_50_top, this);
        this.headerImage = (ImageView) this.findViewById(R.id.image);
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.contentsList = (RecyclerView) this.findViewById(R.id.contents);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        this.contentsList.setLayoutManager(layoutManager);
        this.buttonDivider = this.findViewById(R.id.button_divider);
        this.buttonsList = (RecyclerView) this.findViewById(R.id.buttons);
        this.contentLayout = (LinearLayout) this.findViewById(R.id.content);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.contentLayout.getLayoutParams();
        // The content column is three quarters of BaseActivity.screenWidth; for example, 1080 px
        // gives 810. The params object is changed in place and is read when the view is first laid
        // out.
        lp.width = (BaseActivity.screenWidth * 3) / 4;

        savedPaddingLeft = contentLayout.getPaddingLeft();
        savedPaddingRight = contentLayout.getPaddingRight();
        savedPaddingTop = contentLayout.getPaddingTop();
        savedPaddingBottom = contentLayout.getPaddingBottom();
    }

    /**
     * Each entry is read as [label, action], so every array needs at least two elements. For
     * example, three entries with one "close" leave two, giving a grid with two columns. If every
     * entry is filtered out, the list and its divider are hidden.
     */
    public void setButtons(List<String[]> buttons) {
        List<String[]> list = new ArrayList<>();
        for (String[] button : buttons) {
            if ("showRemindChoose".equalsIgnoreCase(button[1])) {
                continue;
            }
            if ("close".equalsIgnoreCase(button[1])) {
                continue;
            }
            list.add(button);
        }
        if (list.size() == 0) {
            this.buttonsList.setVisibility(GONE);
            this.buttonDivider.setVisibility(GONE);
        } else {
            this.buttonsList.setVisibility(VISIBLE);
            this.buttonDivider.setVisibility(VISIBLE);
            this.buttonsAdapter = new ButtonsAdapter(getContext(), list);
            this.buttonsList.setAdapter(buttonsAdapter);
            // The span count equals the number of buttons, so all of them share one row in equal
            // cells.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), list.size());
            this.buttonsList.setLayoutManager(layoutManager);
        }
    }
    /**
     * Each entry is read as [html text, icon url] and needs both elements. A null list shows no
     * rows, because getItemCount returns 0 for it.
     */
    public void setContents(List<String[]> contents) {
        this.contentsAdapter = new ContentsAdapter(getContext(), contents);
        this.contentsList.setAdapter(contentsAdapter);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        // A sent message gets the outgoing bubble with saved left and right padding swapped; a
        // received message gets the incoming bubble with the padding as captured.
        if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
            contentLayout.setBackgroundResource(R.drawable.bg_msg_outgoing);
            contentLayout.setPadding(savedPaddingRight, savedPaddingTop, savedPaddingLeft, savedPaddingBottom);
        } else {
            contentLayout.setBackgroundResource(R.drawable.bg_msg_incoming);
            contentLayout.setPadding(savedPaddingLeft, savedPaddingTop, savedPaddingRight, savedPaddingBottom);
        }
        // Background and padding are settled before the parsed message renders into this view.
        MessageParser.parse(message).render(this);
    }

    /**
     * Applies any background with the same mirrored padding that setMessage uses for sent
     * messages.
     */
    public void setbg(int bgResourceID) {
        contentLayout.setBackgroundResource(bgResourceID);
        contentLayout.setPadding(savedPaddingRight, savedPaddingTop, savedPaddingLeft, savedPaddingBottom);
    }

    /**
     * Binds each [html text, icon url] pair into one content row.
     */
    class ContentsAdapter extends RecyclerView.Adapter<ContentsAdapter.ContentViewHolder> {

        private Context context;
        private LayoutInflater inflater;
        private List<String[]> items;

        public ContentsAdapter(Context context, List<String[]> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(ContentViewHolder holder, int position) {
            holder.bindContent(items.get(position));
        }

        @Override
        public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.message_50_top_contents_item, parent, false);
            ContentViewHolder holder = new ContentViewHolder(view);
            return holder;
        }

        class ContentViewHolder extends RecyclerView.ViewHolder {

            TextView text;
            ImageView icon;
            String item[];

            public ContentViewHolder(View itemView) {
                super(itemView);
                this.icon = (ImageView) itemView.findViewById(R.id.image);
                this.text = (TextView) itemView.findViewById(R.id.content);
            }

            /**
             * An empty icon URL hides the icon. Holders are recycled, so the VISIBLE in the else
             * branch is needed so that a row last used for an iconless item shows its icon again.
             * The image load goes through the application instance, which ties it to the
             * application lifecycle rather than the screen's. The text passes through repNull
             * before HTML conversion.
             */
            public void bindContent(String[] text) {
                item = text;
                String iconUrl = text[1];
                if (TextUtils.isEmpty(iconUrl)) {
                    this.icon.setVisibility(GONE);
                } else {
                    this.icon.setVisibility(VISIBLE);
                    Glide.with(MyApplication.getInstance()).load(iconUrl).into(this.icon);
                }
                this.text.setText(HtmlUtil.fromHtml(StringUtil.repNull(text[0])));
            }
        }
    }

    /**
     * Binds each [label, action] pair into one grid cell.
     */
    class ButtonsAdapter extends RecyclerView.Adapter<ButtonsAdapter.ButtonViewHolder> {

        private Context context;
        private LayoutInflater inflater;
        private List<String[]> items;

        public ButtonsAdapter(Context context, List<String[]> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(ButtonViewHolder holder, int position) {
            holder.bindButton(items.get(position), position);
        }

        @Override
        public ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.message_50_top_buttons_item, parent, false);
            ButtonViewHolder holder = new ButtonViewHolder(view);
            return holder;
        }

        class ButtonViewHolder extends RecyclerView.ViewHolder {

            TextView label;
            View divider;
            String[] item;

            public ButtonViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.content);
                divider = itemView.findViewById(R.id.divider);
                // One listener per holder reads item at tap time, so it acts on whatever
                // bindButton stored last. The two action checks repeat the filter in setButtons.
                // Otherwise the action and label are handed to WebUrlController, and any error is
                // logged rather than thrown.
                label.setOnClickListener(v -> {
                    try {
                        if ("showRemindChoose".equalsIgnoreCase(item[1])) {
                            return;
                        }
                        if ("close".equalsIgnoreCase(item[1])) {
                            return;
                        }
                        WebUrlController webUrlController = new WebUrlController(getContext());
                        webUrlController.openUrlSimple(item[1], item[0], true);
                    } catch (Throwable th) {
                        Log.error(th);
                    }
                });
            }

            /**
             * The first cell's divider is INVISIBLE rather than GONE, so it keeps its space and
             * every cell lays out alike. For example, with three buttons, dividers show at
             * positions 1 and 2.
             */
            public void bindButton(String[] text, int position) {
                if (position == 0) {
                    divider.setVisibility(INVISIBLE);
                } else {
                    divider.setVisibility(VISIBLE);
                }
                item = text;
                this.label.setText(StringUtil.repNull(text[0]));
            }
        }
    }
}
