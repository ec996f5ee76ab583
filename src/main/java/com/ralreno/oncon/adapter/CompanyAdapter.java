package com.ralreno.oncon.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.ralreno.oncon.data.CompanyData;

import java.util.List;

/** The user's companies to choose one from; the selected row is checked. */
public class CompanyAdapter extends BaseAdapter {

    private final Context context;
    private final List<CompanyData> companies;
    private int selection;

    public CompanyAdapter(Context context, List<CompanyData> companies, int selection) {
        this.context = context;
        this.companies = companies;
        this.selection = selection;
    }

    public void setSelection(int position) {
        selection = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : new CheckedTextView(context);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
        CompanyData company = companies.get(position);
        view.setText(TextUtils.isEmpty(company.enterAlias) ? company.enterName : company.enterAlias);
        view.setChecked(position == selection);
        view.getCheckMarkDrawable().setAlpha(position == selection ? 255 : 0);
        return view;
    }
}
