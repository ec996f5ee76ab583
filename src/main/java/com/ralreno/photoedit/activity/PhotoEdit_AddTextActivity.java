package com.ralreno.photoedit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralreno.oncon.activity.BaseActivity;

/**
 * 输入要加到图片上的文字, 以 "text" 返回给 PhotoEditActivity.
 */
public class PhotoEdit_AddTextActivity extends BaseActivity {
    private EditText textEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textEdit = setTextFormContentView(3);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (!(v instanceof Button)) {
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
