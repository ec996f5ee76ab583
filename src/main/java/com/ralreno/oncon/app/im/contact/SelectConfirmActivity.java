/*
 * Shows the selected entries passed in under the "selectdatalist" extra, lets the user delete them
 * one by one, and returns what remains. Each delete updates the title count and redraws the list.
 * The title bar's confirm button sends the remaining list back with RESULT_OK under the same key
 * and finishes, while the left button just goes back.
 */
package com.ralreno.oncon.app.im.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.adapter.OrganRecycleAdapter;
import com.ralreno.oncon.adapter.SelectConfirmAdapter;
import com.ralreno.oncon.widget.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectConfirmActivity extends BaseActivity {

    public TitleView titleView;
    RecyclerView recyclerView;
    SelectConfirmAdapter adapter;

    /**
     * Replaced by the intent's list in readIntentData before initViews builds the adapter from it.
     */
    public List selectedData = new ArrayList();

    OrganRecycleAdapter.ItemClickListener itemListener = new OrganRecycleAdapter.ItemClickListener() {

        @Override
        public void onItemClick(View v) {
            if (v.getId() == R.id.del) {
                int tag = (Integer) v.getTag();
                // tag is unboxed to int first, so List.remove(int) drops the entry at that
                // position rather than looking for an equal object.
                selectedData.remove(tag);
                // Title is the choice label followed by the count: with 3 entries, one delete
                // shows the label followed by 2.
                titleView.setTitle(getString(R.string.choice) + selectedData.size());
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemLongClick(View v) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_confirm);

        // Order matters: initViews builds the adapter and title from selectedData, so the intent
        // must be read first.
        readIntentData();
        initViews();
    }

    private void readIntentData() {
        if (getIntent() != null) {
            selectedData = (List) getIntent().getSerializableExtra("selectdatalist");
        }
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.title);

        recyclerView = (RecyclerView) findViewById(R.id.recyc_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SelectConfirmActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SelectConfirmAdapter(this, selectedData);
        adapter.setItemClickListener(itemListener);
        recyclerView.setAdapter(adapter);

        // Title-bar taps go to this activity's onClick, which tells the left and right views apart
        // by id.
        titleView.getRightView().setOnClickListener(this);
        titleView.setRightValue(getString(R.string.fc_confirm));

        titleView.setTitle(getString(R.string.choice) + selectedData.size());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.common_title_TV_left) {
            onBackPressed();
        } else if (id == R.id.common_title_TV_right) {
            Intent i = new Intent();
            // Sends back the list as it stands after any deletions, under the same key it arrived
            // with.
            i.putExtra("selectdatalist", (Serializable) selectedData);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }
}
