/*
 * A ListView adapter that draws one row per CustomerData with name, company, head image and a
 * check icon, and reports taps to a Handler. The check state comes from whether DataCenter holds
 * the customer's mobilenum. A tap flips the icon at once and sends message 3003 with the
 * CustomerData to select, or 3004 with the mobilenum and arg1 9876 to deselect. The adapter itself
 * never changes DataCenter, so the icon stays right on the next bind only if the message handler
 * updates it.
 */
package com.ralreno.oncon.app.im.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.CustomerData;
import com.ralreno.oncon.app.im.data.DataCenter;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

public class CustomerSelectAdapter extends BaseAdapter {

	Context context;
	List<CustomerData> customers;
	Handler handler;

	public CustomerSelectAdapter(Context context, List<CustomerData> customers,
                                 Handler handler) {
		this.context = context;
		this.customers = customers;
		this.handler = handler;
	}

	public List<CustomerData> getCustomers() {
		return customers;
	}

	/**
	 * Swaps the backing list without redrawing; call notifyDataSetChanged afterwards.
	 */
	public void setCustomers(List<CustomerData> customers) {
		this.customers = customers;
	}

	@Override
	public int getCount() {
		return customers.size();
	}

	@Override
	public Object getItem(int position) {
		return customers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {

			// Inflated with a null parent, so the row root's layout params from XML are not
			// applied.
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.cust_lv_item, null);

			viewHolder = new ViewHolder();
			viewHolder.checkView = (ImageView) convertView
					.findViewById(R.id.addgroup_chooser);
			viewHolder.headView = (HeadImageView) convertView
					.findViewById(R.id.search_head);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.person_name);
			viewHolder.companyView = (TextView) convertView
					.findViewById(R.id.company_desc);

			convertView.setTag(viewHolder);

		} else
			viewHolder = (ViewHolder) convertView.getTag();

		// Recycled views must point at the row they now show
		viewHolder.position = position;

		viewHolder.nameView.setText(customers.get(position).customerName);
		viewHolder.companyView.setText(customers.get(position).companyName);

		viewHolder.headView.setMobile(customers.get(position).mobilenum);

		if (DataCenter.getInstance().containsKey(
				customers.get(position).mobilenum)) {
			viewHolder.checkView.setImageResource(R.drawable.btn_check_on_new);
		} else {
			viewHolder.checkView.setImageResource(R.drawable.btn_check_off_new);
		}

		// One listener is shared by every row; it finds its row through the ViewHolder set as the
		// tag of convertView.
		convertView.setOnClickListener(checkListener);

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	View.OnClickListener checkListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			// Message.obtain takes a message from the pool, and sendMessage hands it to the
			// handler's queue instead of processing it here.
			Message message = Message.obtain();
			CustomerData data = customers.get(viewHolder.position);
			if (DataCenter.getInstance().containsKey(data.mobilenum)) {
				// deselect a customer
				message.what = 3004;
				message.obj = data.mobilenum;
				message.arg1 = 9876;
				viewHolder.checkView
						.setImageResource(R.drawable.btn_check_off_new);
			} else {
				// select a customer
				message.what = 3003;
				message.obj = data;
				viewHolder.checkView
						.setImageResource(R.drawable.btn_check_on_new);

			}
			handler.sendMessage(message);
		}
	};

	static class ViewHolder {

		ImageView checkView;
		HeadImageView headView;
		TextView nameView;
		TextView companyView;

		int position;
	}
}
