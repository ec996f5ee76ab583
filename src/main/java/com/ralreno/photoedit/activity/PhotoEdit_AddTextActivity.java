package com.ralreno.photoedit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

/**
 * 输入要加到图片上的文字, 以 "text" 返回给 PhotoEditActivity.
 */
public class PhotoEdit_AddTextActivity extends BaseActivity {
    private EditText textEdit;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        textEdit = new EditText(this);
        textEdit.setMinLines(3);
        root.addView(textEdit);
        okButton = new Button(this);
        okButton.setText(R.string.confirm);
        okButton.setOnClickListener(this);
        root.addView(okButton);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v != okButton) {
            return;
        }
        String text = textEdit.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", text);
        setResult(RESULT_OK, intent);
        finish();
    }
}
