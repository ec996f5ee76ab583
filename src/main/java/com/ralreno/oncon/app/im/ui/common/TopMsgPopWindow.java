/*
 * Fills a top-anchored popup from a message: a decoded title and body, a vertical list of content
 * lines with optional icons, and one row of action buttons. bindModel reads these from either a
 * TopWindowMessage or a MsgTemplateView and builds fresh adapters for both lists. A button tap
 * opens a URL, shows the remind-time menu handled by RemindChoiceClickListener, or only closes,
 * and then dismisses the popup. The window is one shared instance kept in an inherited static
 * field.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.ClickUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.WebUrlController;

import java.util.ArrayList;
import java.util.List;

import unnamed.HtmlUtil;
import unnamed.TopWindowMessage;
import unnamed.MsgTemplateView;
import unnamed.BaseMessage;

public class TopMsgPopWindow extends PopupMessageDialog {
    private TextView contentView2;
    private RecyclerView contentsList;
    private RecyclerView buttonsList;

    private RecyclerView.Adapter buttonAdapter;

    private RecyclerView.Adapter contentAdapter;

    private String titleText;

    private TopMsgPopWindow(Context context) {
        super(context, R.style.Ext50TopPopWindow);
        // Places the dialog window at the top of the screen instead of the default centre.
        getWindow().setGravity(Gravity.TOP);
    }

    public static PopupMessageDialog getInstance(Context context) {
        // Unlike MsgPopupDialog, the context is used only on first creation; later calls return
        // whatever the inherited instance field already holds, whatever context they pass.
        if(instance == null){
            synchronized (lock){
                if(instance == null){
                    instance = new TopMsgPopWindow(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected void initViews() {
        // contentView and titleView are inherited fields that this override assigns; the buttons
        // list gets its layout manager later in bindModel because its span count depends on the
        // data.
        contentView = ((LayoutInflater)getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_ext50topwindowmsg_popupwindow, null);
        titleView = contentView.findViewById(R.id.title);
        contentView2 = contentView.findViewById(R.id.content);

        contentsList = contentView.findViewById(R.id.contents);

        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        contentsList.setLayoutManager(manager);

        buttonsList = contentView.findViewById(R.id.buttons);
    }

    @Override
    public void bindModel(BaseMessage model) {
        try {
            // Stored on the popup so RemindChoiceClickListener can read its id.
            this.model = model;

            // Any other model type keeps these defaults: empty texts, empty lists, then a zero
            // span count that GridLayoutManager rejects and the catch logs.
            String title = "";
            String content = "";
            List<String[]> buttons = new ArrayList<>();;
            List<String[]> contents = new ArrayList<>();;

            if (model instanceof TopWindowMessage){
                TopWindowMessage m = (TopWindowMessage) model;

                title = m.title;
                content = m.content;
                buttons = m.buttons;
                contents = m.contents;
            }
            else if(model instanceof MsgTemplateView){
                MsgTemplateView m = (MsgTemplateView)model;

                title = m.templateContent.title;
                content = m.templateContent.content;
                buttons = m.handleList;
                contents = m.contentLines;
            }

            titleText = HtmlUtil.decode(title);
            titleView.setText(titleText);
            contentView2.setText(HtmlUtil.decode(content));

            contentAdapter = new ContentAdapter(getContext(), contents);
            contentsList.setAdapter(contentAdapter);

            buttonAdapter = new ButtonAdapter(getContext(), buttons);
            buttonsList.setAdapter(buttonAdapter);

            // One span per button puts every button in a single row of equal columns; a null
            // button list or a span count of zero throws here, after both adapters are already
            // set.
            GridLayoutManager gm = new GridLayoutManager(getContext(), buttons.size());
            buttonsList.setLayoutManager(gm);
        }
        catch (Exception e){
            Log.error(e);
        }
    }

    /**
     * Each content row is an array of at least two strings: index 0 is the text and index 1 an
     * icon URL that may be empty.
     */
    class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentViewHolder> {
        private Context context;
        private LayoutInflater inflater;
        private List<String[]> items;

        public ContentAdapter(Context context, List<String[]> data) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = data;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(ContentViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContentViewHolder(inflater.inflate(R.layout.widget_ext50topwindowmsg_popupwindow_contents_item, parent, false));
        }

        class ContentViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView text;
            String[] data;

            public ContentViewHolder(View itemView) {
                super(itemView);

                icon = itemView.findViewById(R.id.image);
                text = itemView.findViewById(R.id.content);
            }

            public void bind(String[] data){
                this.data = data;

                // Clearing the Glide request and drawable when there is no URL stops a recycled
                // row from showing an earlier row's icon or receiving its late image.
                if(!TextUtils.isEmpty(data[1]))
                    Glide.with(MyApplication.getInstance())
                            .load(data[1])
                            .into(icon);
                else {
                    Glide.with(MyApplication.getInstance()).clear(icon);
                    icon.setImageDrawable(null);
                }
                text.setText(HtmlUtil.decode(StringUtils.format(data[0])));
            }
        }
    }

    /**
     * Each button is an array of at least three strings: index 0 is the label and page title,
     * index 1 the action (showRemindChoose, close or a URL), and index 2 the style flag.
     */
    class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ButtonViewHolder> {
        /**
         * Holds the context passed to the constructor.
         */
        private Context data;
        private LayoutInflater inflater;
        private List<String[]> items;

        public ButtonAdapter(Context context, List<String[]> items) {
            this.data = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(ButtonViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ButtonViewHolder(inflater.inflate(R.layout.widget_ext50topwindowmsg_popupwindow_buttons_item, parent, false));
        }

        class ButtonViewHolder extends RecyclerView.ViewHolder {
            TextView contentView;
            String[] data;

            public ButtonViewHolder(View itemView) {
                super(itemView);

                contentView = itemView.findViewById(R.id.content);
                contentView.setOnClickListener(v -> {
                    // Taps that ClickUtil.isFastClick reports as too fast are dropped.
                    if (ClickUtil.isFastClick()) {
                        return;
                    }

                    try {
                        // Action names are matched ignoring case; any value other than these two
                        // is opened as a URL with the label as its title.
                        if("showRemindChoose".equalsIgnoreCase(data[1])){
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setItems(R.array.msg_50_remind_menu, new RemindChoiceClickListener(ButtonViewHolder.this));
                            builder.create().show();
                        }
                        else if(!"close".equalsIgnoreCase(data[1])){
                            new WebUrlController(
                                    TopMsgPopWindow.this.getContext()).openUrlSimple(data[1], data[0], true);
                        }

                        // Reached on every branch that does not throw, so the popup closes right
                        // after the remind menu or page opens.
                        dismiss();
                    }
                    catch (Throwable t){
                        Log.error(t);
                    }
                });
            }

            // 供外部监听器访问所属弹窗
            TopMsgPopWindow getPopup() {
                return TopMsgPopWindow.this;
            }

            public void bind(String[] data){
                this.data = data;

                contentView.setText(StringUtils.format(data[0]));

                // Flag 0 gives the unfilled style and 1 the filled one; any other value leaves the
                // text colour and background from the row's previous binding.
                if("0".equals(data[2])){
                    contentView.setTextColor(getContext().getResources().getColor(R.color.msg_ext50_top_btn_notfillbg_txt_color));
                    contentView.setBackgroundResource(R.drawable.msg_50top_btn_notfillbg);
                }
                else if("1".equals(data[2])){
                    contentView.setTextColor(getContext().getResources().getColor(R.color.msg_ext50_top_btn_fillbg_txt_color));
                    contentView.setBackgroundResource(R.drawable.msg_50top_btn_fillbg);
                }
            }
        }
    }

}
