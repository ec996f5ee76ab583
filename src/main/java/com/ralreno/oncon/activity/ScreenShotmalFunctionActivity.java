/*
 * Shows a screenshot whose file path arrives in the "path" extra and offers two actions: open the
 * order page in WebViewActivity, or close. When a path is present, onCreate saves it together with
 * the order page address in the "image_path" preferences. Close clears that whole preferences file
 * before finishing. initView must run before the path check, since it is what reads the extra.
 */
package com.ralreno.oncon.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;

public class ScreenShotmalFunctionActivity extends BaseActivity {

    private ImageView imageView;
    private ImageView closeButton;
    private LinearLayout malfunctionButton;
    private String imagePath;

    /**
     * Loaded by the malfunction button and stored as loadPath; it is public and not final, so
     * other code can read or replace it.
     */
    public static String ORDER_URL = "https://orders.example:8081/app/#/trouble/orderApp";

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_shotmal_function);
        initView();
        bindListeners();
        // An empty or missing path only shows a toast; the screen stays open with no image and
        // nothing is saved.
        if (TextUtils.isEmpty(imagePath)){
            Toast.makeText(ScreenShotmalFunctionActivity.this, "截图获取失败！", Toast.LENGTH_SHORT).show();
        }else{
            SharedPreferences settings = getSharedPreferences("image_path", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("imagePath",imagePath);
            editor.putString("loadPath",ORDER_URL);
            // commit writes synchronously, so both values are saved before onCreate returns.
            editor.commit();// 提交刷新数据
        }
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Uses the application context with the same preferences name, so it reaches what
                // onCreate stored; clear removes every key in that file, not just the two written
                // here.
                SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("image_path",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.commit();
                finish();
            }
        });
        malfunctionButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only the URL goes in the intent; the image path stays in the preferences saved
                // in onCreate.
                Intent intent = new Intent(ScreenShotmalFunctionActivity.this, WebViewActivity.class);
                intent.putExtra("url", ORDER_URL);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        imageView = findViewById(R.id.image);
        closeButton = findViewById(R.id.close);
        malfunctionButton = findViewById(R.id.malfunction);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("path");
        if (!TextUtils.isEmpty(imagePath)) {
            // Glide loads the file into imageView without blocking the main thread; nothing is
            // loaded when the path is empty.
            Glide.with(this).load(new File(imagePath)).into(imageView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
