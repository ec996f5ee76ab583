/*
 * Puts a single-line EditText and a drop arrow in one horizontal row. The arrow opens a
 * ListPopupWindow over the adapter, and a pick writes the item's string into the field through
 * setValue. The popup is built on first open and reused afterwards, and each open reattaches the
 * current adapter.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import com.ralreno.oncon.R;

/**
 * A text field with a drop-down of earlier values (the saved login accounts). The value can be
 * typed or picked from the list; picking puts the item's text into the field.
 */
public class EditableSpinner extends LinearLayout {

    private final EditText editText;
    private final ImageView dropButton;
    private ListPopupWindow popup;
    private ListAdapter adapter;

    public EditableSpinner(Context context) {
        this(context, null);
    }

    public EditableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setBackground(null);
        // Only android:hint is read from XML and passed to the inner field. attrs is null when the
        // view is built from code.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
            editText.setHint(a.getText(0));
            a.recycle();
        }
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dropButton = new ImageView(context);
        dropButton.setImageResource(R.drawable.arrow);
        dropButton.setRotation(90);
        addView(dropButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dropButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // The count is read only here, so items added later do not bring back a hidden arrow until
        // setAdapter is called again.
        dropButton.setVisibility(adapter != null && adapter.getCount() > 0 ? VISIBLE : GONE);
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public String getValue() {
        // Trimmed, so a field holding only spaces reads as empty.
        return editText.getText().toString().trim();
    }

    public void setValue(String value) {
        editText.setText(value);
        // Puts the caret after the last character so typing continues the set value.
        editText.setSelection(editText.getText().length());
    }

    private void showDropDown() {
        // Guards the open even when the arrow is still visible after the adapter has emptied.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // String.valueOf turns the item into text through toString, and a null item
                    // into "null".
                    setValue(String.valueOf(adapter.getItem(position)));
                    popup.dismiss();
                }
            });
        }
        popup.setAdapter(adapter);
        // The width is read at each open so the list matches the field's current width.
        popup.setWidth(getWidth());
        popup.show();
    }
}
