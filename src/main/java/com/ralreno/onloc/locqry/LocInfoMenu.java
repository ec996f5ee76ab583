/*
 * Compound view showing one person's location details above a horizontal list of all LocInfo
 * items. init inflates w_locqry_menu, wires the child views and binds LocInfosAdapter to the
 * internal locInfos list. setLocInfos refills that list in place, so the adapter keeps the same
 * list. setLocInfo fills the name, head and three info lines, and moves the adapter's highlighted
 * item when the shown employee changes. setType shows or hides the trace controls.
 */
package com.ralreno.onloc.locqry;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

public class LocInfoMenu extends LinearLayout {
    LinearLayout headLL;
    TextView head;
    TextView name;
    View divider;
    View loctype_q;
    View editPerson;
    View go2list;
    View tracePlay;//定位轨迹播放
    TextView infoa, infob, infoc;
    LinearLayout traceLL;

    /**
     * List owned by this view and shared with the adapter. It is cleared and refilled rather than
     * replaced, so the adapter never needs rebinding.
     */
    private List<LocInfo> locInfos = new ArrayList<>();
    private RecyclerView toMobilesV;
    private LocInfosAdapter mAdapter;
    private LocInfo locInfo;
    private int type = 0;  //0 定位, 1 轨迹

    public LocInfoMenu(Context context) {
        super(context);
        init();
    }

    public LocInfoMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LocInfoMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LocInfoMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this, so all child views exist before any setter runs.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.w_locqry_menu, this);
        headLL = (LinearLayout) findViewById(R.id.head_ll);
        head = (TextView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        divider = findViewById(R.id.divider);
        loctype_q = findViewById(R.id.loctype_q);
        // The location-type button opens LocTypeActivity from this view's context.
        loctype_q.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LocTypeActivity.class);
                getContext().startActivity(intent);
            }
        });
        editPerson = findViewById(R.id.edit_person);
        go2list = findViewById(R.id.go2list);
        tracePlay = findViewById(R.id.trace_play);//定位轨迹播放按钮
        infoa = (TextView) findViewById(R.id.loc_info_a);
        infob = (TextView) findViewById(R.id.loc_info_b);
        // Lets long addresses be scrolled inside the text view.
        infob.setMovementMethod(new ScrollingMovementMethod());//滚动显示
        infoc = (TextView) findViewById(R.id.loc_info_c);
        toMobilesV = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        toMobilesV.setLayoutManager(linearLayoutManager);
        mAdapter = new LocInfosAdapter(getContext(), locInfos);
        toMobilesV.setAdapter(mAdapter);
        traceLL = (LinearLayout) findViewById(R.id.traceLL);
    }

    public LocInfo getLocInfo() {
        return locInfo;
    }

    /**
     * selectedIdx is the list index to highlight when locInfo belongs to a different employee than
     * the one currently highlighted.
     */
    public void setLocInfo(LocInfo locInfo, int selectedIdx) {
        //显示当前locInfo数据
        this.locInfo = locInfo;

        // A null record shows placeholder texts and leaves the list selection unchanged.
        if (locInfo == null) {
            head.setText("");
            name.setText("");
            infoa.setText(R.string.just_no_dataa);
            infob.setText(R.string.just_no_datab);
            infoc.setText(R.string.just_no_datac);
            return;
        }
        // The size check keeps get(selectedIdx) in range. The highlight moves only when locInfo
        // has a non-empty empId that differs from the highlighted item's, so showing the same
        // employee again causes no redraw. Example: item 0 is highlighted with empId "A", and
        // locInfo.empId is "B" with selectedIdx 2; the selection becomes 2 and the list redraws.
        if (locInfos != null && this.locInfos.size() > mAdapter.selectedIdx) {
            if (!TextUtils.isEmpty(locInfo.empId)) {
                if (!locInfo.empId.equals(this.locInfos.get(mAdapter.selectedIdx).empId)) {
                    mAdapter.selectedIdx = selectedIdx;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        name.setText(locInfo.empName);
        head.setText(locInfo.getShowName());
        //显示地址
        infoa.setText(TextUtils.isEmpty(locInfo.poiName) ? getResources().getString(R.string.just_no_dataa) : locInfo.poiName);
        // Like the POI line above, a missing address falls back to a placeholder. infoc uses
        // getLocDesc, which is empty when there is no location time.
        infob.setText(TextUtils.isEmpty(locInfo.formattedAddress) ? getResources().getString(R.string.just_no_datab) : locInfo.formattedAddress);
        infoc.setText(locInfo.getLocDesc());

    }

    /**
     * Copies the given items into the shared list and resets the highlight to the first item; a
     * null list throws from addAll after the old items have already been cleared.
     */
    public void setLocInfos(List<LocInfo> locInfos) {
        this.locInfos.clear();
        this.locInfos.addAll(locInfos);
        mAdapter.selectedIdx = 0;
        mAdapter.notifyDataSetChanged();
    }

    public void setLocInfosItemClickListener(LocInfosAdapter.LocInfosItemClickListener listener) {
        mAdapter.setLocInfosItemClickListener(listener);
    }

    /**
     * Only 0 hides and 1 shows the trace controls; any other value leaves their visibility as it
     * is.
     */
    public void setType(int type) {
        if (type == 0) {
            traceLL.setVisibility(GONE);
        } else if (type == 1) {
            traceLL.setVisibility(VISIBLE);
        }
    }


}
