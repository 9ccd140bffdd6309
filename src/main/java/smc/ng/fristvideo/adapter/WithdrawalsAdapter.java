/*
 * Binds withdrawal records to rows that show a date, a negative amount and a result message.
 * getView inflates a row once, sizes its four text views, keeps three of them in a
 * WithdrawalViewHolder tag, and refreshes only those three on every later bind. The records come
 * from the list passed to the constructor, and addItems appends to that same list.
 */
package smc.ng.fristvideo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.entity.ListWithDrawalasInfo;

public class WithdrawalsAdapter extends BaseAdapter {
	/**
	 * The constructor's list itself, not a copy, so addItems changes the caller's list.
	 */
	private List<ListWithDrawalasInfo> items;
	private List<ListWithDrawalasInfo> addedItems;
	private Context context;

	public WithdrawalsAdapter(List<ListWithDrawalasInfo> items, Context context) {
		this.items = items;
		this.context = context;
		addedItems = new ArrayList<ListWithDrawalasInfo>();
	}

	public void setAddedItems(List<ListWithDrawalasInfo> appendsItems) {
		this.addedItems = appendsItems;
	}

	public void addItems(List<ListWithDrawalasInfo> items) {
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getInfo(position);
	}

	public ListWithDrawalasInfo getInfo(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id matches a record only while the list order stays
		// the same.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		WithdrawalViewHolder holder;
		// Text sizes are set only for newly inflated rows; recycled rows keep them and get new
		// text only.
		if (convertView == null) {
			holder = new WithdrawalViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.withdrawals_item_adapter, null);

			// Sized once but not kept in the holder, because binding never changes it afterwards.
			TextView withdrawlas_tv = (TextView) convertView
					.findViewById(R.id.withdrawlas_tv);
			withdrawlas_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ApiHelper.marginLarge);

			holder.textDate = (TextView) convertView
					.findViewById(R.id.withdrawlas_Data_tv);
			holder.textDate.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ApiHelper.paddingMedium);

			holder.textAmount = (TextView) convertView
					.findViewById(R.id.withdrawlas_Rmb_tv);
			holder.textAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ApiHelper.marginLarge);

			holder.textResult = (TextView) convertView
					.findViewById(R.id.withdrawlas_Result_tv);
			holder.textResult.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ApiHelper.paddingMedium);

			convertView.setTag(holder);
		} else {
			holder = (WithdrawalViewHolder) convertView.getTag();
		}

		// Shows the first 16 characters of the timestamp, so a shorter string makes substring
		// throw.
		String data = items.get(position).getCreate_update_time().substring(0,
				16);
		holder.textDate.setText(data);

		// Amounts are shown as withdrawals, e.g. a take_amount of 50 displays as "-50元".
		holder.textAmount.setText("-" + items.get(position).getTake_amount()
				+ "元");

		holder.textResult.setText(items.get(position).getRequests_msg());

		return convertView;
	}

	class WithdrawalViewHolder {
		TextView textDate;
		TextView textAmount;
		TextView textResult;
	}

}
