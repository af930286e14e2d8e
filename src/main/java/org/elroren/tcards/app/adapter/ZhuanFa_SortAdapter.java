package org.elroren.tcards.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.elroren.tcards.app.bean.ContactUser;
import org.elroren.tcards.app.sort.SortAdapter;

/**
 * The contact rows of SortAdapter for the single-choice pickers: the checked user's row is
 * highlighted.
 */
public class ZhuanFa_SortAdapter extends SortAdapter {

	public ZhuanFa_SortAdapter(Context context, List<ContactUser> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View row = super.getView(position, view, parent);
		row.setBackgroundColor(((ContactUser) getItem(position)).isChecked ? 0xFFCCE5FF : 0x00000000);
		return row;
	}
}
