/*
 * Shows a list of Card entries. Each row has the card's name, a check mark when the card is
 * selected, a colored background icon and the card image. A "全部" entry shows a text label instead
 * of an image. Each row is inflated fresh from cards_list_item_channel, and its icon sizes are
 * scaled by the application's scale factor.
 */
package org.elroren.tcards.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.widget.FontIconView;

public class Cards_List_Adapter extends BaseAdapter {

	private List<Card> datas;
	int mResourceID;
	LayoutInflater inflater;
	int itemheight;
	Context mContext;

	class ViewHolder {
		public ImageView headImage;
		public TextView nickname;
		public TextView time;
		public TextView content;
		public View line;
	}

	/**
	 * Takes only the context and the card list; no inflater or resource id is set here.
	 */
	public Cards_List_Adapter(Context mContext, List<Card> datas) {
		this.mContext = mContext;
		this.datas = datas;

	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself, not the Card.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Card card = datas.get(position);

		// A new row is inflated on every call, so its size and visibility settings never carry
		// over from another card.
		View view = View.inflate(mContext, R.layout.cards_list_item_channel,
				null);
		TextView title = (TextView) view.findViewById(R.id.title);
		ImageView icon_checked = (ImageView) view
				.findViewById(R.id.icon_checked);
		ImageView icon = (ImageView) view
				.findViewById(R.id.card_icon);
		// The image is sized to 45 and its background to 50, both times the scale. With a scale of
		// 2 they become 90 and 100 pixels.
		RelativeLayout.LayoutParams lParams=(RelativeLayout.LayoutParams) icon.getLayoutParams();
		lParams.width=(int) (45*MyApplication.getInstance().getScale());
		lParams.height=(int) (45*MyApplication.getInstance().getScale());
		icon.setLayoutParams(lParams);
		FontIconView icon_bg=(FontIconView) view.findViewById(R.id.card_icon_bg);
		RelativeLayout.LayoutParams lParams2=(RelativeLayout.LayoutParams) icon_bg.getLayoutParams();
		lParams2.width=(int) (50*MyApplication.getInstance().getScale());
		lParams2.height=(int) (50*MyApplication.getInstance().getScale());
		icon_bg.setLayoutParams(lParams2);
		TextView card_label = (TextView) view
				.findViewById(R.id.card_label);

		
		title.setText(NormalUtil.processStr(card.cardName));
		// The check mark follows the card's isChecked flag and is removed from layout with GONE
		// when the card is not checked.
		if (card.isChecked) {
			icon_checked.setVisibility(View.VISIBLE);
		} else {
			icon_checked.setVisibility(View.GONE);
		}
		// Color.parseColor throws IllegalArgumentException if the card's color string cannot be
		// parsed.
		icon_bg.setTextColor(Color.parseColor(card.getColor()));
		// The "全部" entry shows only its text label and loads no image; every other card loads its
		// URL into the round icon and hides the label.
		if ("全部".equals(NormalUtil.processStr(card.cardName))) {
			card_label.setText("全部");
			card_label.setVisibility(View.VISIBLE);
		} else {
			ImageUtil.setItemRoundImageView(icon, card.getUrl(), 0,
					ImageScaleType.EXACTLY, 180, false);
			card_label.setVisibility(View.GONE);
		}
		return view;
	}
}
