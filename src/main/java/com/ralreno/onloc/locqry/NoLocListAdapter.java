/*
 * Shows a list of mobile numbers in a RecyclerView, one row per number. A number that matches a
 * member of the current chooser org shows that member's name and short display name; any other
 * number shows itself with an empty head. onCreateViewHolder inflates a row and keeps its two text
 * views in the holder, and onBindViewHolder fills them from the list.
 */
package com.ralreno.onloc.locqry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.data.MemberData;
import com.ralreno.onloc.locqry.data.Orgnization;

import java.util.List;

public class NoLocListAdapter extends RecyclerView.Adapter<NoLocListAdapter.ViewHolder> {
    private List<String> mDatas;
    private LayoutInflater mInflater;

    public int selectedIdx = 0;

    public NoLocListAdapter(Context context, List<String> datas)
    {
        mInflater = LayoutInflater.from(context);
        // The list is kept by reference rather than copied, so changes the caller makes to it show
        // up after a notify call.
        mDatas = datas;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // Each entry is a mobile number. It is looked up in the org from ContactChooserData.getInstance().getOrg()
        // on every bind, so the row follows the current org rather than a cached member.
        String mobileNumber = mDatas.get(position);
        MemberData member = Orgnization.getMemberFromAllMembers
                (ContactChooserData.getInstance().getOrg(),mobileNumber);
        // A null member means the number is not in the org, so the row shows the raw number. The
        // head is cleared so that a recycled row keeps no earlier initials.
        if(member != null)
        {
            holder.mName.setText(member.name);
            holder.mImg.setText(member.getShowName());
        }
        else
        {
            holder.mName.setText(mobileNumber);
            holder.mImg.setText("");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {

        View view = mInflater.inflate(R.layout.w_locqry_noloc_item,
                viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        holder.mImg = ((TextView)view.findViewById(R.id.member_head));
        holder.mName = ((TextView)view.findViewById(R.id.member_name));
        return holder;
    }


    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View itemView) {
            super(itemView);
        }
        TextView  mName;
        TextView mImg;
    }
}
