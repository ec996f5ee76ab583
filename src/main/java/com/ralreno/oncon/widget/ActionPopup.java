/*
 * Builds a bottom sheet in code: a title and a message view that stay hidden until set, a list of
 * action buttons added by addItem, and a cancel button that only dismisses. Tapping an action runs
 * its own click listener, then the shared OnActionListener with the action's string resource id,
 * and dismisses the sheet only when the action was added with dismiss true. setMessageRes, setTip
 * and addButton just forward to setMessage and addItem.
 */
package com.ralreno.oncon.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * An action sheet from the bottom of the screen: an optional title and message, one row per
 * action, then cancel. Each action's listener dismisses the sheet itself unless the action was
 * added with dismiss set.
 */
public class ActionPopup extends PopupWindow {

    public interface OnActionListener {
        void onItemSelected(int res);
    }

    private final Activity activity;
    private final LinearLayout itemLayout;
    private final TextView titleView, messageView;
    private OnActionListener actionListener;

    public ActionPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Both start GONE from newText, so an unset title or message takes no space.
        titleView = newText(16);
        messageView = newText(14);
        root.addView(titleView);
        root.addView(messageView);
        itemLayout = new LinearLayout(activity);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(itemLayout);
        // Added after itemLayout, so cancel stays below every action however many are added later.
        Button cancel = newButton(activity.getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView newText(int sp) {
        TextView view = new TextView(activity);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        // Twelve dp in pixels; at density 2.0 this gives 24 px on each side.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setVisibility(View.GONE);
        return view;
    }

    private Button newButton(String text) {
        Button button = new Button(activity);
        button.setText(text);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * Takes a string resource id, unlike setMessage, which also accepts plain text.
     */
    public void setTitle(int res) {
        titleView.setText(res);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int res) {
        setMessage(activity.getString(res));
    }

    public void setMessageRes(int res) {
        setMessage(res);
    }

    public void setTip(int res) {
        setMessage(res);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    /** Adds an action row; its id is res, which the OnActionListener also gets. */
    public void addItem(final int res, final View.OnClickListener listener, final boolean dismiss) {
        Button button = newButton(activity.getString(res));
        // The view id is the string resource id, so a per-item listener can tell actions apart by
        // v.getId().
        button.setId(res);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order on each tap: the item's own listener, then the shared actionListener, then
                // dismiss; either listener may be null.
                if (listener != null) {
                    listener.onClick(v);
                }
                if (actionListener != null) {
                    actionListener.onItemSelected(res);
                }
                // With dismiss false the sheet stays open after the action and closes only by
                // cancel, an outside touch or code.
                if (dismiss) {
                    dismiss();
                }
            }
        });
        itemLayout.addView(button);
    }

    public void addButton(int res, View.OnClickListener listener, boolean dismiss) {
        addItem(res, listener, dismiss);
    }

    public void showAt(View parent) {
        // Anchored to the bottom of the parent's window; the width is MATCH_PARENT, set in the
        // constructor.
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
