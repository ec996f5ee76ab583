/*
 * Displays one saved visit feedback as a read-only list of label/value rows. setValues reads
 * TASK_FEEDBACK_ID from the launching intent and loads the record through TaskListAbility. It
 * builds rows for customer name, post, visit record, visit time, an optional status and a picture,
 * then binds them to the list through SelfControlInfoAdapter. The right title image leaves the
 * screen using the animation pair set in setKeyCodeBackAnim.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.onloc.ability.TaskListAbility;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.SimpleImageViewEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.common.util.ImageUtil;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.TaskFeedback;
import com.ralreno.onloc.widget.SelfControlInfoListView;
import com.ralreno.onloc.widget.TitleView;

import java.util.ArrayList;

public class CustVisitViewActivity extends BaseActivity {

    private TitleView mTitleView;
    SelfControlInfoListView mListView;
    SelfControlInfoAdapter mSelfControlInfoAdapter;

    SimpleTextViewEntry cvvaCustName;
    SimpleTextViewEntry cvvaCustPost;
    SimpleTextViewEntry cvvaRecord;
    SimpleTextViewEntry cvvaStatus;
    SimpleTextViewEntry cvvaTime;
    SimpleImageViewEntry cvvaPic;
    int taskFeedId;
    ArrayList<BaseSelfControlInfoEntry> entryList;

    @SuppressWarnings("static-access")
    @Override
    public void initAbility() {
        mAbility = new TaskListAbility(this);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_cust_visit_view);
    }

    @Override
    public void initViews() {
        mTitleView = (TitleView) findViewById(R.id.cvv_tv);
        mListView = (SelfControlInfoListView) findViewById(R.id.cvv_lv);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void setKeyCodeBackAnim() {
        keyCodeBackInAnim = R.anim.w_hold;
        keyCodeBackOutAnim = R.anim.w_activity_bottom_out;
    }

    @Override
    public void setListeners() {
        mTitleView.setRightImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Applying the transition right after onBackPressed gives this button the same
                // animations as the back key.
                onBackPressed();
                overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
            }
        });
    }

    @SuppressWarnings("static-access")
    @Override
    public void setValues() {
        entryList = new ArrayList<BaseSelfControlInfoEntry>();
        Intent intent = getIntent();
        // A missing extra defaults to 0, which is passed to the lookup like any other id.
        taskFeedId = intent.getIntExtra("TASK_FEEDBACK_ID", 0);
        TaskFeedback taskFeedback = ((TaskListAbility) mAbility).findTaskFeedback4QueryById(taskFeedId);
        // A missing record is replaced by a blank TaskFeedback so the row building below still
        // runs, with every value passed through StringUtil.repNull.
        if (taskFeedback == null) {
            taskFeedback = new TaskFeedback();
        }

        cvvaCustName = new SimpleTextViewEntry(getString(R.string.cust_name),
                StringUtil.repNull(taskFeedback.getCustName()), this);
        entryList.add(cvvaCustName);
        cvvaCustPost = new SimpleTextViewEntry(getString(R.string.cust_post),
                StringUtil.repNull(taskFeedback.getCustPost()), this);
        entryList.add(cvvaCustPost);
        cvvaRecord = new SimpleTextViewEntry(getString(R.string.cust_visit_record),
                StringUtil.repNull(taskFeedback.getAck_content()), this);
        entryList.add(cvvaRecord);
        cvvaTime = new SimpleTextViewEntry(getString(R.string.cust_visit_time),
                StringUtil.repNull(taskFeedback.getAck_time()), this);
        entryList.add(cvvaTime);

        // An absent status, as judged by StringUtil.isNull, shows the awaiting-audit text, while
        // "6" and "7" map to the pass and no-pass texts. Any other value adds no status row, so
        // the list then has one row fewer.
        String status = StringUtil.repNull(taskFeedback.getAck_stautus());
        if (!StringUtil.isNull(taskFeedback.getAck_stautus())) {
            if ("6".equals(status)) {
                status = getString(R.string.cust_visit_status_pass);
                cvvaStatus = new SimpleTextViewEntry(getString(R.string.cust_visit_status), status, this);
                entryList.add(cvvaStatus);
            } else if ("7".equals(status)) {
                status = getString(R.string.cust_visit_status_nopass);
                cvvaStatus = new SimpleTextViewEntry(getString(R.string.cust_visit_status), status, this);
                entryList.add(cvvaStatus);
            }
        } else {
            status = getString(R.string.cust_visit_status_waitaudit);
            cvvaStatus = new SimpleTextViewEntry(getString(R.string.cust_visit_status), status, this);
            entryList.add(cvvaStatus);
        }

        // If no bitmap can be loaded from the stored path, the picture row gets no path and shows
        // the lost-photo drawable instead.
        Bitmap bitmap = ImageUtil.loadFromPath(taskFeedback.getPicaPath(), 50);
        if (bitmap != null) {
            cvvaPic = new SimpleImageViewEntry(getString(R.string.cust_visit_pic), bitmap, "0",
                    taskFeedback.getPicaPath(), this);
        } else {
            cvvaPic = new SimpleImageViewEntry(getString(R.string.cust_visit_pic), null, "0", null, this);
            cvvaPic.setValueResourceId(R.drawable.w_common_lose_photo);
        }
        // The picture row is always added last, whatever the status outcome.
        entryList.add(cvvaPic);

        mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
        mSelfControlInfoAdapter.setList(entryList);
        mListView.setAdapter(mSelfControlInfoAdapter);
    }
}
