/*
 * Builds a centered hint label with the search icon on its left, and makes the whole bar, not only
 * the label, the click target that starts MainSearchActivity.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.search.MainSearchActivity;

/** A search box that is only shown: a tap opens the search screen, where the typing happens. */
public class SearchBar4Show extends LinearLayout implements View.OnClickListener {

    public TextView hintView;

    public SearchBar4Show(Context context) {
        this(context, null);
    }

    public SearchBar4Show(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        hintView = new TextView(context);
        hintView.setText(R.string.search);
        // The icon takes the left slot; the zeros leave the top, right and bottom slots with no
        // drawable.
        hintView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_btn_bg, 0, 0, 0);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The intent carries no extras, so the search screen opens with no query.
        getContext().startActivity(new Intent(getContext(), MainSearchActivity.class));
    }
}
