package com.ralreno.photoedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of editing tools under the picture (an icon over a title each), with a button to pick
 * another picture and an extra button at its ends.
 */
public class PhoneEditFuncBar extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public OnItemClickListener onItemClickListener;
    public ImageView selectImageButton;
    public ImageView extraButton;
    private LinearLayout itemLayout;

    public PhoneEditFuncBar(Context context) {
        this(context, null);
    }

    public PhoneEditFuncBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        selectImageButton = new ImageView(context);
        addView(selectImageButton);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(HORIZONTAL);
        addView(itemLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        extraButton = new ImageView(context);
        addView(extraButton);
    }

    /** One tool for each icon, titled by the string of the same index. */
    public void setItems(int[] icons, int[] titles) {
        itemLayout.removeAllViews();
        for (int i = 0; i < icons.length; i++) {
            final int position = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(icons[i]);
            item.addView(icon);
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            item.addView(title);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            itemLayout.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
