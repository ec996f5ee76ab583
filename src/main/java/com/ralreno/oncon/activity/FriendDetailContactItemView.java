package com.ralreno.oncon.activity;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * One row of the friend detail page: label, optional badge icon, value and an arrow that is
 * shown when the row opens something. The icon and arrow start hidden; clicks go to contentLayout.
 */
public class FriendDetailContactItemView extends LinearLayout {

    public LinearLayout contentLayout;
    public TextView labelText;
    public ImageView iconImage;
    public TextView valueText;
    public ImageView arrowImage;

    public FriendDetailContactItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        labelText = new TextView(context);
        contentLayout.addView(labelText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        iconImage = new ImageView(context);
        iconImage.setVisibility(GONE);
        contentLayout.addView(iconImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        valueText = new TextView(context);
        contentLayout.addView(valueText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        arrowImage = new ImageView(context);
        arrowImage.setImageResource(R.drawable.arrow);
        arrowImage.setVisibility(GONE);
        contentLayout.addView(arrowImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
