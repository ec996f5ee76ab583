/*
 * Backs a ListView of picked mobile numbers, copied once from ContactChooserData when the adapter
 * is built. Each row looks up its number in the chooser's org to show a name and a short name. Its
 * delete button drops the number from this copy. For a known member, it also unselects the member
 * and tells the chooser data, so the shared selection follows.
 */
package com.ralreno.onloc.locqry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.data.MemberData;
import com.ralreno.onloc.locqry.data.Orgnization;

import java.util.ArrayList;

public class SelectedContactListAdapter extends BaseAdapter {
    /**
     * This is a snapshot, so later changes in ContactChooserData do not reach it. Removals made
     * here reach the chooser only through afterSelectedMembersChange.
     */
    public ArrayList<String> datas = new ArrayList<String>();
    Context context=null;

    public SelectedContactListAdapter(Context context){
        datas.addAll(ContactChooserData.getInstance().getMemberNumber());
        this.context=context;
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder eh;
        if(convertView==null){
            eh= new Holder();
            // Each row is inflated once, and its views are kept in a Holder tag so that recycled
            // rows skip the lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.w_locqry_selected_contactlist_item, null);
            eh.name = (TextView) convertView.findViewById(R.id.member_name);
            eh.head = (TextView) convertView.findViewById(R.id.member_head);
            eh.delete = (ImageView) convertView.findViewById(R.id.delete);
            convertView.setTag(eh);
        }
        else{
            eh=(Holder)convertView.getTag();
        }
        final String mobile = datas.get(position);
        final MemberData member = Orgnization.getMemberFromAllMembers(ContactChooserData.getInstance().getOrg(), mobile);
        if(member != null){
            eh.name.setText(member.name);
            eh.head.setText(MemberData.getShowName(member.name));
            // The listener is set again on every bind, so a recycled row's delete button always
            // acts on the number it now shows.
            eh.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    member.select(false);
                    datas.remove(mobile);
                    notifyDataSetChanged();
                    ContactChooserData.getInstance().afterSelectedMembersChange(member);
                }
            });
        }else{
            eh.name.setText(mobile);
            eh.head.setText("");
            // A number with no member in the org is only dropped from this list; the chooser data
            // is not told.
            eh.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datas.remove(mobile);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    static class Holder{
        ImageView delete;
        TextView  head;
        TextView  name;
    }

}
