/*
 * Shows the share targets as grid cells of icon plus name, reading every cell from the list
 * NormalUtil.getShareItems() returns when the adapter is created.
 */
package org.elroren.tcards.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.activity.BaseActivity;
import org.elroren.tcards.app.util.NormalUtil;

/**
 * Share popup grid: icon and name of each target from NormalUtil.getShareItems(), in that order.
 */
public class Socialize_Share_TanChu_Adapter extends BaseAdapter {
	/**
	 * Fetched once per adapter; getCount, getItem and getView all read this one list.
	 */
	private List<HashMap<String, String>> items = NormalUtil.getShareItems();
	private LayoutInflater inflater;

	public Socialize_Share_TanChu_Adapter(BaseActivity activity) {
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is; both its views are set again on every call, so
		// nothing stale remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_share_grid, null);
		}
		// Each item needs a "resId" that parses as an int, plus a "resText"; a missing or
		// non-numeric resId makes parseInt throw.
		HashMap<String, String> item = items.get(position);
		// "resId" is the decimal string of a drawable resource id.
		((ImageView) convertView.findViewById(R.id.share_item_icon)).setImageResource(Integer.parseInt(item.get("resId")));
		((TextView) convertView.findViewById(R.id.share_item_name)).setText(item.get("resText"));
		return convertView;
	}
}
