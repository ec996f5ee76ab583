/*
 * Screen that lists the contacts picked in ContactChooserData through a SelectedContactListAdapter
 * built once in onCreate. The title bar can close the screen or clear every pick. onCreate runs
 * layout, view lookup, adapter set-up and listeners in that order, since setValue needs the listV
 * that initView finds.
 */
package com.ralreno.onloc.locqry;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

public class SelectedContactListActivity extends FragmentActivity {
    private ListView listV;
    private TitleView titleV;
    private SelectedContactListAdapter adapter;

    public void initContentView()
    {
        setContentView(R.layout.w_locqry_selected_contactlist_activity);
    }

    public void initView()
    {
        listV = (ListView) findViewById(R.id.contact_list);
        titleV = (TitleView) findViewById(R.id.title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View v){
        // The right title button empties both the adapter's own copy and the shared chooser data.
        // Clearing only one of them would leave the list and the selection out of step.
        if(v.getId() == R.id.common_title_TV_left) {
            finish();
        }else if(v.getId() == R.id.common_title_TV_right){
            //清空所有
            adapter.datas.clear();
            adapter.notifyDataSetChanged();
            ContactChooserData.getInstance().clear();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initView();
        setValue();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setListener()
    {
    }

    public void setValue(){
        adapter = new SelectedContactListAdapter(this);
        listV.setAdapter(adapter);
    }
}
