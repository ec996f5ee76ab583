/*
 * Shows the user's other companies from orgnizations. Each row has a name and a manage text, and
 * the manage text shows only if companyDatas holds an entry with the same enter code whose
 * eip_role isEipAdmin accepts. The row (id root_LL) and the manage text (id qy_man) share one
 * click listener, and each carries its position as a tag set at bind time. Taps and long presses
 * on the row go to the OnItemViewClickListener given to setOnItemViewClickListener.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.Orgnization;

import java.util.List;

/**
 * The user's other companies, one row each. The row (root_LL) and, for a company the user
 * administers, its manage button (qy_man) report clicks with the position as the view's tag.
 */
public class MyOtherCompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<Orgnization> orgnizations;
    private final List<CompanyData> companyDatas;
    /**
     * Null until set; clicks and long presses before then are dropped.
     */
    private OrganRecycleAdapter.OnItemViewClickListener listener;

    public MyOtherCompanyAdapter(Context context, List<Orgnization> orgnizations, List<CompanyData> companyDatas) {
        this.context = context;
        this.orgnizations = orgnizations;
        this.companyDatas = companyDatas;
    }

    public void setOnItemViewClickListener(OrganRecycleAdapter.OnItemViewClickListener listener) {
        this.listener = listener;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onViewClick(v);
            }
        }
    };

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onViewLongClick(v);
            }
            // Returns true even with no listener, so the long press is always consumed.
            return true;
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 14 dp converted to pixels with truncation, used as the padding of both texts.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setId(R.id.root_LL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOnClickListener(clickListener);
        row.setOnLongClickListener(longClickListener);
        TextView name = new TextView(context);
        name.setPadding(pad, pad, pad, pad);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView manage = new TextView(context);
        manage.setId(R.id.qy_man);
        manage.setPadding(pad, pad, pad, pad);
        manage.setText(R.string.enterprise_manage);
        manage.setOnClickListener(clickListener);
        row.addView(manage);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Orgnization org = orgnizations.get(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        // Set on every bind, because RecyclerView moves holders between positions and an old tag
        // would name the wrong company.
        row.setTag(position);
        ((TextView) row.getChildAt(0)).setText(org.real_name);
        View manage = row.getChildAt(1);
        manage.setTag(position);
        // GONE for non-admins, which also hides the button again on a row reused from an admin's
        // company.
        manage.setVisibility(isAdmin(org.enter_code) ? View.VISIBLE : View.GONE);
    }

    private boolean isAdmin(String enterCode) {
        for (CompanyData data : companyDatas) {
            // A null enter code never matches. The first entry with a matching code decides, even
            // if later entries differ.
            if (enterCode != null && enterCode.equals(data.enterCode)) {
                return CompanyData.isEipAdmin(data.eip_role);
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return orgnizations == null ? 0 : orgnizations.size();
    }
}
