package com.ralreno.oncon.activity.connections.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A search row put at the top of the activity's content: a back button, the search box and a
 * right button. It starts visible; hide and show switch it between GONE and VISIBLE.
 */
public class SearchBar2 {

    public View searchLayout;
    public Button backButton;
    public EditText searchEdit;
    /** The same box as searchEdit. */
    public EditText editText;
    public Button rightButton;
    public int searchType;

    /**
     * Builds the row and inserts it as the first child of the content's root layout, so call it
     * after setContentView.
     */
    public static SearchBar2 create(Activity activity) {
        SearchBar2 bar = new SearchBar2();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        bar.backButton = new Button(activity);
        bar.searchEdit = new EditText(activity);
        bar.searchEdit.setSingleLine(true);
        bar.searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        bar.editText = bar.searchEdit;
        bar.rightButton = new Button(activity);
        layout.addView(bar.backButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(bar.searchEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        layout.addView(bar.rightButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).addView(layout, 0);
        bar.searchLayout = layout;
        return bar;
    }

    public static SearchBar2 fromActivity(Activity activity) {
        return create(activity);
    }

    /**
     * A label shows as text, otherwise the icon is the button background; an empty label with no
     * icon hides the button. The text listener gets clicks on the box, the search listener those on
     * the right button, and the editor listener the keyboard's actions.
     */
    public void setup(View.OnClickListener backListener, String hint, String leftText, String rightText,
            int leftIconRes, int rightIconRes, View.OnClickListener textListener,
            View.OnClickListener searchListener, TextView.OnEditorActionListener editorListener, int searchType) {
        this.searchType = searchType;
        setButton(backButton, leftText, leftIconRes, backListener);
        setButton(rightButton, rightText, rightIconRes, searchListener);
        searchEdit.setHint(hint);
        searchEdit.setOnClickListener(textListener);
        searchEdit.setOnEditorActionListener(editorListener);
    }

    public void init(View.OnClickListener backListener, String hint, String leftText, String rightText,
            int leftIconRes, int rightIconRes, View.OnClickListener textListener,
            View.OnClickListener searchListener, TextView.OnEditorActionListener editorListener, int searchType) {
        setup(backListener, hint, leftText, rightText, leftIconRes, rightIconRes, textListener, searchListener, editorListener, searchType);
    }

    private void setButton(Button button, String text, int iconRes, View.OnClickListener listener) {
        button.setText(text);
        if (iconRes != 0) {
            button.setBackgroundResource(iconRes);
        }
        button.setVisibility(TextUtils.isEmpty(text) && iconRes == 0 ? View.GONE : View.VISIBLE);
        button.setOnClickListener(listener);
    }

    public String getText() {
        return searchEdit.getText().toString().trim();
    }

    public void clear() {
        searchEdit.setText("");
    }

    /** Same as tapping the right button. */
    public void submit() {
        rightButton.performClick();
    }

    public void show() {
        searchLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        searchLayout.setVisibility(View.GONE);
    }
}
