/*
 * Fills one list row per MyUser from the caller's list, reusing recycled rows through a ViewHolder
 * kept in each row's tag.
 */
package org.elroren.tcards.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;

/**
 * Friend search results: round avatar, nickname and school per user. Works on the caller's list,
 * which is refreshed by notifyDataSetChanged.
 */
public class Search_Friends_Result_Adapter extends BaseAdapter {
	private List<MyUser> datas;
	private LayoutInflater inflater;

	public Search_Friends_Result_Adapter(Activity activity, List<MyUser> datas) {
		this.datas = datas;
		this.inflater = LayoutInflater.from(activity);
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
		// The id is just the position, so ids do not stay with a user when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its three views looked up once; a recycled row takes its
		// holder back from the tag.
		if (convertView == null) {
			// Inflated without a parent, so the root layout params from the XML are not applied to
			// the row.
			convertView = inflater.inflate(R.layout.item_search_friends_result, null);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.search_result_avatar);
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.search_result_nickname);
			viewHolder.school = (TextView) convertView.findViewById(R.id.search_result_school);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyUser user = datas.get(position);
		viewHolder.nickname.setText(user.getNickname());
		// school goes through processStr while nickname comes from its getter.
		viewHolder.school.setText(NormalUtil.processStr(user.school));
		// Every bind reloads the avatar, so a recycled row shows this user's picture rather than
		// the previous user's.
		ImageUtil.setItemRoundImageView(viewHolder.avatar, user.getAvatar(), 0, ImageScaleType.EXACTLY, 180, true);
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView school;
	}
}
