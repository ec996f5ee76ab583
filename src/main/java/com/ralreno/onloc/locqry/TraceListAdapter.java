package com.ralreno.onloc.locqry;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.EntryListAdapter;

import java.util.List;

/**
 * 轨迹列表：每行为定位时间与内容；queryType 1（轨迹详情）显示地址，2（离线分析）显示异常描述
 */
public class TraceListAdapter extends EntryListAdapter<LocInfo> {
    public String queryType;

    public TraceListAdapter(Context context, List<LocInfo> list, String queryType) {
        super(context, list);
        this.queryType = queryType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.w_locqry_tracelist_item, parent, false);
        }
        LocInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.trace_item_time)).setText(info.locationTime);
        String content;
        if ("2".equals(queryType)) {
            content = info.errorDesc;
        } else {
            content = TextUtils.isEmpty(info.formattedAddress) ? info.poiName : info.formattedAddress;
        }
        ((TextView) convertView.findViewById(R.id.trace_item_content)).setText(content);
        return convertView;
    }
}
