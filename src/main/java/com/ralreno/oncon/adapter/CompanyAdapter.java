/*
 * Lists companies as check rows, where only the row at the selection index shows its check mark.
 * setSelection moves the mark and redraws the list.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.ralreno.oncon.data.CompanyData;

import java.util.List;

/** The user's companies to choose one from; the selected row is checked. */
public class CompanyAdapter extends EntryListAdapter<CompanyData> {

    private int selection;

    public CompanyAdapter(Context context, List<CompanyData> companies, int selection) {
        super(context, companies);
        this.selection = selection;
    }

    public void setSelection(int position) {
        selection = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : new CheckedTextView(context);
        int pad = dp(14);
        view.setPadding(pad, pad, pad, pad);
        view.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
        CompanyData company = list.get(position);
        // The alias is shown when set; a null or empty alias falls back to the full company name.
        view.setText(TextUtils.isEmpty(company.enterAlias) ? company.enterName : company.enterAlias);
        view.setChecked(position == selection);
        // mutate() gives this view its own drawable state, so setting alpha 0 on unselected rows
        // does not also hide the mark on rows that share the drawable.
        view.getCheckMarkDrawable().mutate().setAlpha(position == selection ? 255 : 0);
        return view;
    }
}
