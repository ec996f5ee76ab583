/*
 * Inflates search_bar and binds the field's events once in setup. On every text change it sets the
 * clear button and the hint from whether the field is empty, calls both text listeners, and then
 * calls search or clear on the current search listener. The keyboard's search action also calls
 * search. The clear button only empties the field, so its clear() arrives through the same text
 * watcher.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A search field with a clear button. Typing calls the text listeners and searchListener.search();
 * emptying the field or tapping clear calls searchListener.clear(). The listeners are read at
 * each event, so they may be set at any time.
 */
public class SearchBar extends LinearLayout {

    public interface SearchListener {
        void search();

        void clear();
    }

    public interface TextChangeListener {
        void textChanged();
    }

    public interface TextChangedListener {
        void textChanged();
    }

    /** The one input field; callers name it searchEdit, editText or searchInput. */
    public EditText searchEdit, editText, searchInput;
    public TextView searchHint;
    public ImageView clearButton;
    /**
     * There are two slots for the search listener; current() uses searchListener when it is set
     * and otherwise listener.
     */
    public SearchListener searchListener, listener;
    public TextChangeListener textChangeListener;
    public TextChangedListener textChangedListener;
    /**
     * The guard stops a second setup() from adding a second watcher, which would call every
     * listener twice for each keystroke.
     */
    private boolean bound;

    public SearchBar(Context context) {
        super(context);
        init(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_bar, this);
        searchEdit = findViewById(R.id.search_bar_edit);
        editText = searchEdit;
        searchInput = searchEdit;
        searchHint = findViewById(R.id.search_bar_hint);
        clearButton = findViewById(R.id.search_bar_cancel);
        // Hidden from the start; the watcher shows it only once the field holds text.
        clearButton.setVisibility(View.GONE);
        setup();
    }

    private SearchListener current() {
        // When both slots are set, only searchListener is called and listener is ignored.
        return searchListener != null ? searchListener : listener;
    }

    /** Binds the field's events; calling it again changes nothing. */
    public void setup() {
        if (bound) {
            return;
        }
        bound = true;
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One test decides everything below: deleting the last character shows the hint,
                // hides the clear button and calls clear() instead of search().
                boolean empty = s.length() == 0;
                clearButton.setVisibility(empty ? View.GONE : View.VISIBLE);
                if (searchHint != null) {
                    searchHint.setVisibility(empty ? View.VISIBLE : View.GONE);
                }
                // The text listeners run before the search listener on every change.
                if (textChangeListener != null) {
                    textChangeListener.textChanged();
                }
                if (textChangedListener != null) {
                    textChangedListener.textChanged();
                }
                SearchListener l = current();
                if (l != null) {
                    if (empty) {
                        l.clear();
                    } else {
                        l.search();
                    }
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                SearchListener l = current();
                if (actionId == EditorInfo.IME_ACTION_SEARCH && l != null) {
                    l.search();
                    return true;
                }
                // Other actions, and a search with no listener set, return false so the editor's
                // default handling still runs.
                return false;
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
    }

    /** Empties the field, which calls searchListener.clear(). */
    public void reset() {
        searchEdit.setText("");
    }
}
