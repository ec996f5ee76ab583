/*
 * Shows the app's text fields as a scrolling column. As a side effect it also writes the category,
 * rating and download progress into header views owned by the hosting screen. Those three fields
 * are read only here, so they must be set before the view is created. Any that are left null are
 * skipped.
 */
package com.ralreno.oncon.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralreno.oncon.data.PersonAppData;

/**
 * 应用详情页："data" 为 PersonAppData。显示介绍、版本、大小、作者、发布时间，并更新所在页面头部的
 * 分类、评分和下载进度。
 */
public class AppDetailFragment extends Fragment {

    /** 所在页面头部的控件，由页面在创建本页时设置 */
    public TextView regionView;
    public RatingBar ratingBar;
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PersonAppData app = (PersonAppData) getArguments().getSerializable("data");
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        scroll.addView(content);
        // Lines appear in call order. addLine drops null or empty fields, so no blank rows remain.
        addLine(content, app.app_desc);
        addLine(content, app.app_version);
        addLine(content, app.app_size);
        addLine(content, app.app_author);
        addLine(content, app.app_rel_time);
        addLine(content, app.copyright);
        if (regionView != null) {
            // Falls back to categoryName when app_class1_name is empty.
            regionView.setText(TextUtils.isEmpty(app.app_class1_name) ? app.categoryName : app.app_class1_name);
        }
        // Unlike the comment page, an empty grade leaves the header rating as it was. Only text
        // that cannot be parsed resets it to zero.
        if (ratingBar != null && !TextUtils.isEmpty(app.grade)) {
            try {
                ratingBar.setRating(Float.parseFloat(app.grade));
            } catch (NumberFormatException e) {
                ratingBar.setRating(0);
            }
        }
        if (progressBar != null && app.maxSize > 0) {
            // Both sizes are divided by 1024 before the int cast. For example, maxSize 5242880
            // gives a max of 5120, and downloadedSize 1048576 gives progress 1024. A maxSize of
            // zero or less leaves the bar alone.
            progressBar.setMax((int) (app.maxSize / 1024));
            progressBar.setProgress((int) (app.downloadedSize / 1024));
        }
        return scroll;
    }

    private void addLine(LinearLayout content, String text) {
        if (!TextUtils.isEmpty(text)) {
            TextView line = new TextView(getContext());
            line.setText(text);
            content.addView(line);
        }
    }
}
