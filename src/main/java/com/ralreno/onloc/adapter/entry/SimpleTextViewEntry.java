package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 文字行：名称 + 值
 */
public class SimpleTextViewEntry extends BaseSelfControlInfoEntry {
    private String value;

    public SimpleTextViewEntry(String name, String value, Context context) {
        super(name, context);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(context).inflate(R.layout.w_self_control_info_item, null);
        ((TextView) view.findViewById(R.id.sci_name_tv)).setText(name);
        ((TextView) view.findViewById(R.id.sci_value_tv)).setText(value);
        return view;
    }
}
