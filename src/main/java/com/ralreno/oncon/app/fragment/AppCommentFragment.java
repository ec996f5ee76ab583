/*
 * Builds the rating view in code instead of from a layout. It shows a read-only star bar over one
 * line with the download count, both taken from the PersonAppData in the arguments.
 */
package com.ralreno.oncon.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralreno.oncon.data.PersonAppData;

/**
 * 应用评价页："data" 为 PersonAppData。显示评分和下载次数。
 */
public class AppCommentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a PersonAppData under "data".
        PersonAppData app = (PersonAppData) getArguments().getSerializable("data");
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels; for example, density 2.0 gives 32 px on every side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        RatingBar rating = new RatingBar(getContext());
        rating.setIsIndicator(true);
        try {
            // An empty grade shows zero stars, and a grade such as "4.5" shows four and a half.
            // Text that is not a number falls to zero in the catch.
            rating.setRating(TextUtils.isEmpty(app.grade) ? 0 : Float.parseFloat(app.grade));
        } catch (NumberFormatException e) {
            rating.setRating(0);
        }
        content.addView(rating, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView downloads = new TextView(getContext());
        // A null or empty download count leaves the line blank.
        downloads.setText(TextUtils.isEmpty(app.download_times) ? "" : app.download_times);
        content.addView(downloads);
        return content;
    }
}
