/*
 * Lists suggestion rows in a layout the caller passes in as resource; each row only needs a
 * TextView with id school_info_name.
 */
package org.elroren.tcards.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.elroren.tcards.app.R;

/**
 * Drop-down suggestion rows showing each map's "name". Works on the caller's list, which is
 * refreshed by notifyDataSetChanged.
 */
public class User_School_InfoList_TanChu_PopupWindow_Adapter extends BaseAdapter {
	private List<Map<String, Object>> datas;
	private LayoutInflater inflater;
	private int resource;

	public User_School_InfoList_TanChu_PopupWindow_Adapter(Context context, List<Map<String, Object>> datas, int resource) {
		this.datas = datas;
		this.resource = resource;
		this.inflater = LayoutInflater.from(context);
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
		// Recycled rows keep their views and only the text is replaced. Each map must hold a
		// non-null "name"; its toString() is shown, so a number works as well as a String.
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
		}
		((TextView) convertView.findViewById(R.id.school_info_name)).setText(datas.get(position).get("name").toString());
		return convertView;
	}
}
