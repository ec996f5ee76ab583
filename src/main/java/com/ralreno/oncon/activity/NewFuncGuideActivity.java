/*
 * Shows a full-screen new-feature guide image, and closes it when the guide layout is tapped.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;

/**
 * 新功能引导
 */
public class NewFuncGuideActivity extends BaseActivity {
    public static final int GUIDE_PAGE_0 = 0;
    public static final int GUIDE_PAGE_1 = 1;
    public static final int GUIDE_PAGE_2 = 2;
    public static final int GUIDE_PAGE_3 = 3;
    public static final int GUIDE_PAGE_4 = 4;
    public static final int GUIDE_PAGE_5 = 5;
    public static final int GUIDE_PAGE_6 = 6;
    public static final int GUIDE_PAGE_7 = 7;

    private int currentPage;

    ImageView guidePicView;
    LinearLayout guideLayout;

    /**
     * Any tap on the whole guide layout finishes the activity.
     */
    private void bindClickToFinish() {
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initView() {
        guidePicView = (ImageView) findViewById(R.id.guide_pic);
        guideLayout = (LinearLayout) findViewById(R.id.guide_LL);
    }

    private void setValue() {
    }

    public void initContentView() {
        setContentView(R.layout.activity_newfuncguide);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before initView looks up its views, and the views must exist
        // before the click listener is attached.
        initContentView();
        initView();
        setValue();
        bindClickToFinish();
    }

}
