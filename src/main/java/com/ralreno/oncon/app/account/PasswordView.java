/*
 * A password field built from an inflated layout: an EditText, a delete icon shown only while the
 * field holds text, and a toggle that switches between masked and plain display. Callers read the
 * value through getPassword, which trims it, and can attach their own watchers to the inner
 * EditText.
 */
package com.ralreno.oncon.app.account;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;

public class PasswordView extends LinearLayout {

    public EditText editText;
    ImageView deleteView;
    ImageView showOrHideView;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor chains to this one, and the four-argument LinearLayout constructor
     * it calls exists from API level 21.
     */
    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.app_account_password_view,this);
        editText = (EditText)findViewById(R.id.password);
        deleteView = (ImageView)findViewById(R.id.del);
        showOrHideView = (ImageView)findViewById(R.id.show_or_hide);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, including a programmatic setText, so the delete icon
                // follows the current content.
                if(StringUtils.getLength(s.toString()) > 0){
                    deleteView.setVisibility(VISIBLE);
                }else{
                    deleteView.setVisibility(GONE);
                }
            }
        });


        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") also runs every watcher on the field, including ones added through
                // addTextWatcher.
                editText.setText("");
                deleteView.setVisibility(GONE);
            }
        });
        showOrHideView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected state drives the display: selected shows plain text and
                // unselected masks it, so starting from an unselected icon the first tap reveals
                // the password.
                showOrHideView.setSelected(!showOrHideView.isSelected());
                editText.setTransformationMethod(showOrHideView.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        });
    }

    public void addTextWatcher(TextWatcher tw){
        editText.addTextChangedListener(tw);
    }

    public void setHint(int id){
        editText.setHint(id);
    }

    public void setHint(String s){
        editText.setHint(s);
    }

    public void setPassword(String pwd){
        editText.setText(pwd);
    }

    public String getPassword(){
        // Leading and trailing whitespace is dropped, so the returned value can differ from what
        // is shown; setPassword does not trim.
        return editText.getText().toString().trim();
    }
}
