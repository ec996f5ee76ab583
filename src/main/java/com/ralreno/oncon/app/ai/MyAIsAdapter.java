/*
 * Draws a list that mixes a string tag and AiInfo entries: the tag becomes a create tile, and
 * every other entry is cast to AiInfo and shown as a card with a head image, a name and a
 * shortened intro. The owner sets the tile width and height through public fields, and both holder
 * types read them on each bind, so a resize takes effect after a notify. Clicks go to the
 * AiManager: the create tile opens creation, and a card opens chat with the AiInfo stored in the
 * card's view tag. The intro is cut to fit the whole lines left below the head and the name.
 */
package com.ralreno.oncon.app.ai;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.onloc.common.util.StringUtil;

import java.util.ArrayList;

public class MyAIsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Sentinel list entry; it is matched with equals, so any equal string in the list renders as a
     * create tile.
     */
    public static final String AI_CREATE_TAG = "ai_create";
    public static final int TYPE_CREATE = 1;
    public static final int TYPE_AI = 2;

    private Context context;
    private LayoutInflater inflater;
    /**
     * The owner's own list, kept by reference so the owner's in-place changes show up after
     * notify.
     */
    private ArrayList<Object> items;
    public int itemWidth;
    public int itemHeight;
    public AiManager controller;

    public MyAIsAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        // Default sizes until the owner overwrites itemWidth and itemHeight.
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.app_ai_mine_item_width);
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.app_ai_mine_item_height);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object o = items.get(position);
        // Every other entry is TYPE_AI and is cast to AiInfo when bound, so an entry of any other
        // type throws ClassCastException.
        if (o instanceof String && AI_CREATE_TAG.equals(o)) {
            return TYPE_CREATE;
        }
        return TYPE_AI;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AiViewHolder) {
            ((AiViewHolder) holder).bind((AiInfo) items.get(position));
        } else if (holder instanceof CreateViewHolder) {
            ((CreateViewHolder) holder).bindSize();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (TYPE_CREATE == viewType) {
            holder = new CreateViewHolder(inflater.inflate(R.layout.app_ai_mine_item_create, parent, false));
        } else {
            holder = new AiViewHolder(inflater.inflate(R.layout.app_ai_mine_item_ai, parent, false));
        }
        return holder;
    }

    class CreateViewHolder extends RecyclerView.ViewHolder {
        public ImageView createImage;

        public CreateViewHolder(@NonNull View itemView) {
            super(itemView);
            createImage = (ImageView) itemView.findViewById(R.id.create);
            itemView.setOnClickListener((view -> {
                // controller is a public field that is assigned after construction, so it may
                // still be null on a click.
                if (controller != null) {
                    controller.openCreateAi();
                }
            }));
        }

        public void bindSize() {
            // Reapplied on every bind because the owner can change the sizes on a configuration
            // change.
            createImage.getLayoutParams().width = itemWidth;
            createImage.getLayoutParams().height = itemHeight;
        }
    }

    class AiViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        HeadImageView head;
        TextView nameView;
        TextView descView;
        AiInfo aiInfo;

        public AiViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.ai_layout);
            head = (HeadImageView) itemView.findViewById(R.id.head);
            nameView = (TextView) itemView.findViewById(R.id.name);
            descView = (TextView) itemView.findViewById(R.id.desc);
            // 添加OnClickListener到itemView
            itemView.setOnClickListener(v -> {
                // 获取绑定的数据对象
                AiInfo data = (AiInfo) v.getTag(R.id.tag_data);
                // data comes from the view tag set in bind, so this listener, registered once per
                // holder, sees whichever AiInfo the holder shows now.
                if (controller != null) {
                    controller.openChat(data);
                }
            });
        }

        public void bind(AiInfo aiInfo) {
            this.aiInfo = aiInfo;
            itemView.setTag(R.id.tag_data, aiInfo);
            layout.getLayoutParams().width = itemWidth;
            layout.getLayoutParams().height = itemHeight;
            // The head image is keyed by imAccount, and bind later passes the same account to
            // HeadBitmapData.
            head.setMobile(aiInfo.imAccount);
            nameView.setText(StringUtil.repNull(aiInfo.aidName));
            TextPaint pt = nameView.getPaint();
            pt.setTextSize(nameView.getTextSize());
            Paint.FontMetrics nameFm = pt.getFontMetrics();
            // Name line height from ascent to descent; it is only subtracted in the line count
            // below.
            float baseLineHeight2 = nameFm.descent - nameFm.ascent;

            String text = StringUtil.repNull(aiInfo.aidIntro);

            TextPaint pt2 = descView.getPaint();
            pt2.setTextSize(descView.getTextSize());
            Paint.FontMetrics fm = pt2.getFontMetrics();
            float baseLineHeight = fm.descent - fm.ascent;
            // 计算行距
            float lineSpacingHeight = baseLineHeight + descView.getLineSpacingExtra();
            // 计算总行高
            float totalLineHeight = (lineSpacingHeight * descView.getLineSpacingMultiplier());
            // Number of description lines that fit below the head and name
            int lines = (int) Math.floor((itemHeight -
                    context.getResources().getDimensionPixelSize(R.dimen.app_ai_mine_item_head_margin_top) -
                    context.getResources().getDimensionPixelSize(R.dimen.app_ai_mine_item_head_height) -
                    context.getResources().getDimensionPixelSize(R.dimen.app_ai_mine_item_name_margin_top) -
                    baseLineHeight2 -
                    context.getResources().getDimensionPixelSize(R.dimen.app_ai_mine_item_desc_margin_top) -
                    context.getResources().getDimensionPixelSize(R.dimen.app_ai_mine_item_desc_margin_bottom)) / totalLineHeight);

            int padding1 = descView.getPaddingLeft();
            int padding2 = descView.getPaddingRight();
            float widthDot = pt2.measureText("...");
            int ellipsizeWidth = itemWidth - padding1 - padding2;
            // TextUtils.ellipsize measures the text as one line, so the budget is the line width
            // times the line count, less the width of "...". Example: 6 lines fit in
            // (500-20-120-10-40-10-10)=290 px at 45 px each, width 300 gives 1800-30 = 1770 px.
            CharSequence ellipsized = TextUtils.ellipsize(text, pt2, ellipsizeWidth * lines - widthDot, TextUtils.TruncateAt.END);
            descView.setText(ellipsized);
            // 加载头像
            HeadBitmapData.getInstance().loadAndCallbackWhenUpd(aiInfo.imAccount, HeadBitmapData.CHECK_timestamp.upd, null);
        }
    }
}
