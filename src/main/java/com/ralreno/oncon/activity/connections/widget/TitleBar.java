/*
 * Holds the views of a shared title bar layout, found by id either in an activity or under a given
 * view, and configures their text, icons, listeners and visibility. setLeftButton, setRightButton
 * and setTitle all go through setButtons. Each call changes only the parts whose arguments are
 * given, so the helpers can be called one after another without undoing earlier calls. A field is
 * null when the searched hierarchy has no view with that id.
 */
package com.ralreno.oncon.activity.connections.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class TitleBar {

    public View wholeLayout;
    public View leftLayout;
    public Button backButton;
    public Button leftButton;
    public View rightLayout;
    public TextView rightText;
    public Button moreButton;
    public Button rightButton;
    public TextView titleText;

    /**
     * Searches the activity's whole view hierarchy. fromView does the same but only beneath the
     * view it is given.
     */
    public static TitleBar fromActivity(Activity activity) {
        TitleBar mainBar = new TitleBar();
        mainBar.wholeLayout = activity.findViewById(R.id.menu_bar_whole_layout);
        mainBar.leftLayout = activity.findViewById(R.id.menu_bar_left_btn_layout);
        mainBar.backButton = (Button)activity.findViewById(R.id.menu_bar_back_btn);
        mainBar.leftButton = (Button)activity.findViewById(R.id.menu_bar_left_btn);
        mainBar.rightLayout = activity.findViewById(R.id.menu_bar_right_btn_layout);
        mainBar.rightText = (TextView)activity.findViewById(R.id.right_textview);
        mainBar.moreButton = (Button)activity.findViewById(R.id.menu_bar_more_btn);
        mainBar.rightButton = (Button)activity.findViewById(R.id.menu_bar_right_btn);
        mainBar.titleText = (TextView)activity.findViewById(R.id.menu_bar_title);
        return mainBar;
    }

    public static TitleBar fromView(View mainView) {
        TitleBar mainBar = new TitleBar();
        mainBar.wholeLayout = mainView.findViewById(R.id.menu_bar_whole_layout);
        mainBar.leftLayout = mainView.findViewById(R.id.menu_bar_left_btn_layout);
        mainBar.backButton = (Button)mainView.findViewById(R.id.menu_bar_back_btn);
        mainBar.leftButton = (Button)mainView.findViewById(R.id.menu_bar_left_btn);
        mainBar.rightLayout = mainView.findViewById(R.id.menu_bar_right_btn_layout);
        mainBar.rightText = (TextView)mainView.findViewById(R.id.right_textview);
        mainBar.moreButton = (Button)mainView.findViewById(R.id.menu_bar_more_btn);
        mainBar.rightButton = (Button)mainView.findViewById(R.id.menu_bar_right_btn);
        mainBar.titleText = (TextView)mainView.findViewById(R.id.menu_bar_title);
        return mainBar;
    }

    public void reset() {
    }

    public void setLeftButton(String text, int drawableResId, View.OnClickListener listener) {
        // Passes null or 0 for the title and the right side, so setButtons leaves them unchanged.
        setButtons(text, drawableResId, listener, null, null, 0, null);
    }

    public void setRightButton(String text, int drawableResId, View.OnClickListener listener) {
        setButtons(null, 0, null, null, text, drawableResId, listener);
    }

    public void setTitle(CharSequence title) {
        setButtons(null, 0, null, title, null, 0, null);
    }

    public void setButtons(String leftText, int leftIconRes, View.OnClickListener leftListener
            , CharSequence title
            , String rightText, int rightIconRes, View.OnClickListener rightListener) {

        // The left side is changed only when there is text or an icon, a listener, and a left
        // layout; otherwise it is left untouched. The listener goes on the layout and on whichever
        // button is shown. This assumes backButton and leftButton were found whenever leftLayout
        // was.
        if ((!TextUtils.isEmpty(leftText) || leftIconRes != 0) && leftListener != null && leftLayout != null) {
            leftLayout.setOnClickListener(leftListener);
            // Text wins over the icon. Empty text with an icon shows the icon-only back button;
            // for example, "" plus a back icon gives the back button. Any non-empty text shows the
            // text button and ignores the icon.
            if (TextUtils.isEmpty(leftText)) {
                backButton.setBackgroundResource(leftIconRes);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(leftListener);
                leftButton.setVisibility(View.GONE);
            } else {
                leftButton.setText(leftText);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(leftListener);
                backButton.setVisibility(View.GONE);
            }
        }

        // Follows the same rule as the left side: text or an icon, a listener, and a right layout
        // are all required before anything changes.
        if ((!TextUtils.isEmpty(rightText) || rightIconRes != 0) && rightListener != null && rightLayout != null) {
            rightLayout.setOnClickListener(rightListener);
            // With no text the icon goes on moreButton; otherwise the text goes on rightButton.
            // Either way the other button is hidden.
            if (TextUtils.isEmpty(rightText)) {
                if (rightIconRes != 0) {
                    moreButton.setBackgroundResource(rightIconRes);
                    moreButton.setVisibility(View.VISIBLE);
                    moreButton.setOnClickListener(rightListener);
                    rightButton.setVisibility(View.GONE);
                }
            } else {
                rightButton.setText(rightText);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(rightListener);
                moreButton.setVisibility(View.GONE);
            }
        }

        // A null or empty title leaves the current title as it is, so this method cannot clear it.
        if (titleText != null && !TextUtils.isEmpty(title)) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only switches from VISIBLE to GONE; show only switches from GONE to VISIBLE. A bar that is
     * INVISIBLE is left as it is by both.
     */
    public void hide() {
        if (wholeLayout != null && wholeLayout.getVisibility() == View.VISIBLE) {
            wholeLayout.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (wholeLayout != null && wholeLayout.getVisibility() == View.GONE) {
            wholeLayout.setVisibility(View.VISIBLE);
        }
    }

}
