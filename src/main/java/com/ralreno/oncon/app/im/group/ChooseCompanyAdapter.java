/*
 * RecyclerView adapter that shows one row per company with its enterName and reports taps to an
 * optional listener. Each view holder remembers the CompanyData it was last bound to, and its
 * click handler passes that object to the listener.
 */
package com.ralreno.oncon.app.im.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.onloc.common.util.StringUtil;

import java.util.List;

public class ChooseCompanyAdapter extends RecyclerView.Adapter<ChooseCompanyAdapter.CompanyViewHolder> {

    private LayoutInflater inflater;

    private List<CompanyData> companies;

    private Context context;

    /**
     * Public and read at click time, so it can be assigned after the adapter is built and still
     * take effect.
     */
    public OnCompanySelectedListener listener;

    public interface OnCompanySelectedListener {
        void onCompanySelected(CompanyData companyData);
    }

    public ChooseCompanyAdapter(Context context, List<CompanyData> companies) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.companies = companies;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return companies == null ? 0 : companies.size();
    }

    @Override
    public void onBindViewHolder(CompanyViewHolder holder, int position) {
        CompanyData companyData = companies.get(position);
        holder.bind(companyData);
    }

    @Override
    public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.app_im_group_create_company_item, parent, false);
        return new CompanyViewHolder(view);
    }

    class CompanyViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        CompanyData company;

        public CompanyViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            // The listener is looked up on each click; with none set, taps do nothing.
            itemView.setOnClickListener((View v) -> {
                if (listener != null) {
                    listener.onCompanySelected(company);
                }
            });
        }

        public void bind(CompanyData companyData) {
            // Updated on every bind, so a recycled holder reports the company it now shows, not
            // the one it first displayed.
            this.company = companyData;
            this.nameView.setText(StringUtil.repNull(companyData.enterName));
        }
    }
}
