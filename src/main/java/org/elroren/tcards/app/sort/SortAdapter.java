/*
 * Backs a contact list whose rows are grouped under letter headers taken from each contact's sort
 * letters. Each row shows an avatar, name, a gender-dependent age badge, a place, and a strip of
 * small coloured tiles for the contact's cards. The constructor builds a card-name lookup from the
 * cached card set, and getView uses it on every row. getView and the two section methods read the
 * same datas list, so replacing it through updateListView changes headers and rows together.
 */
package org.elroren.tcards.app.sort;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.Cards;
import org.elroren.tcards.app.bean.ContactUser;
import org.elroren.tcards.app.cache.CacheCardsInfo;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<ContactUser> datas = null;
	private Context mContext;
	private int cardSize,cardMargin		;
	private float headSize;
	/**
	 * Keyed by card name after NormalUtil.processStr, so row lookups must process names the same
	 * way; it stays empty when the cache has no cards, and then no tiles are drawn.
	 */
	Map<String, Card> cardMap = new HashMap<String, Card>();
	
	public SortAdapter(Context mContext, List<ContactUser> datas) {
		this.mContext = mContext;
		this.datas = datas;
		// Sizes scale with the application's scale factor; with a scale of 2 a tile is 40 px, its
		// margin 6 px and the avatar 100.
		cardSize = (int) (20 * MyApplication.getInstance().getScale());
		cardMargin = (int) (3 * MyApplication.getInstance().getScale());
		headSize = 50 * MyApplication.getInstance().getScale();
		
		
		// The cached cards are read only here, so cards added to the cache later show no tile
		// until a new adapter is built.
		Cards cards = new CacheCardsInfo().getMyCards();
		if (cards != null && cards.cards != null && cards.cards.size() > 0) {
			cardMap = new HashMap<String, Card>();
			for (Card card : cards.cards) {
				cardMap.put(NormalUtil.processStr(card.cardName), card);
			}
		}
	}

	/**
	 * Only the list reference changes; header placement is worked out again from the new list on
	 * the next getView.
	 */
	public void updateListView(List<ContactUser> list) {
		this.datas = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final ContactUser myUser = datas.get(position);
		// A new row is inflated only when there is no recycled view, and its child lookups are
		// kept in the tag so recycled rows skip findViewById.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.contact_list_item_chanel, null);
			viewHolder.headImage = (ImageView) view.findViewById(R.id.headImage);
			viewHolder.nickname = (TextView) view.findViewById(R.id.nickname);
			viewHolder.line = view.findViewById(R.id.line);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);

			viewHolder.age = (TextView) view.findViewById(R.id.age);
			viewHolder.address = (TextView) view.findViewById(R.id.address);

			viewHolder.card_container = (LinearLayout) view.findViewById(R.id.card_container);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The section is the first character of the sort letters
		int section = getSectionForPosition(position);

		// Show the letter header only on the first item of its section
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(myUser.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		// The avatar's target width and height travel as view tags with the image request.
		viewHolder.headImage.setTag(R.id.width, headSize);
		viewHolder.headImage.setTag(R.id.height, headSize);
		ImageUtil.setItemRoundImageView(viewHolder.headImage, myUser.getAvatar(), 0, ImageScaleType.EXACTLY, 20, true);
		viewHolder.nickname.setText(myUser.getName());
		// Only this exact processed gender string gets the male badge; any other value gets the
		// female one.
		if (NormalUtil.processStr(myUser.gendar).equals("\u7537"))
			viewHolder.age.setBackgroundResource(R.drawable.icon_male_age);
		else
			viewHolder.age.setBackgroundResource(R.drawable.icon_female_age);
		viewHolder.age.setText(myUser.getAge());
		viewHolder.address.setText(myUser.getPlace());

		processCardsDisplay(myUser, viewHolder);
		return view;
	}

	private void processCardsDisplay(ContactUser myUser, ViewHolder viewHolder) {
		// Recycled rows still hold the previous contact's tiles, so they are cleared before adding
		// new ones.
		viewHolder.card_container.removeAllViews();
		if (myUser.cardsArray != null && myUser.cardsArray.size() > 0) {
			for (int i = 0; i < myUser.cardsArray.size(); i++) {
				// Card names with no match in the cached set are skipped and draw no tile.
				Card card = cardMap.get(NormalUtil.processStr(myUser.cardsArray.get(i)));
				if (card == null) {
					continue;
				}
				View child = View.inflate(mContext, R.layout.temp_inflate_squar_card_layout, null);
				// Color.parseColor throws IllegalArgumentException if the card's colour string is
				// not a colour it can parse.
				child.setBackgroundColor(Color.parseColor(card.getColor()));
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(cardSize, cardSize);
				lParams.rightMargin = cardMargin;
				child.setLayoutParams(lParams);
				ImageView cardIcon = (ImageView) child.findViewById(R.id.cardIcon);
				ImageUtil.setItemImageView(cardIcon, card.getUrl(), 0, ImageScaleType.EXACTLY, false, null);
				viewHolder.card_container.addView(child);

			}
		}

	}

	class ViewHolder {
		public TextView content, time, nickname, address;
		public TextView age;
		public ImageView headImage;
		public View line;
		public LinearLayout card_container;
		TextView tvLetter;
		
	}

	/**
	 * The section is the character code of the first sort letter, so "B..." gives 66.
	 */
	public int getSectionForPosition(int position) {
		return datas.get(position).getSortLetters().charAt(0);
	}

	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		// Linear scan from the top, returning the first index whose upper-cased first letter
		// matches, or -1; for sort letters A, B, B it returns 1 for section 66.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = datas.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Takes the first character of the trimmed string in upper case, e.g. " bob" gives "B" while
	 * "1x" gives "#".
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
