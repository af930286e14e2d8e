/*
 * Binds a list of MyUser records to rows of a nearby feed. getView picks one of two row kinds for
 * each item. If the processed contentType equals the literal tested first, it builds a full-width
 * image row in code. Otherwise it inflates the layout resource given to the constructor and caches
 * that row's child views in a ViewHolder stored under the R.id.viewHolder tag. The card map,
 * fetched once in the constructor and keyed by the item's cardName, drives the badge colour, the
 * distance marker and the tags. Spacing between rows is added as padding, with the last row padded
 * at the bottom instead of the top.
 */
package org.elroren.tcards.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.widget.FontIconView;

public class Main_Nearby_Fragment_Adapter extends BaseAdapter {
	/**
	 * The list is kept by reference, so changes to it appear after notifyDataSetChanged. The
	 * inflater and the card map are obtained once here and reused by every getView call.
	 */
	public Main_Nearby_Fragment_Adapter(Context context, List<MyUser> datas,
			int resourceId) {
		this.mContext = context;
		this.datas = datas;
		this.mResourceID = resourceId;
		this.inflater = LayoutInflater.from(mContext);
		cardsMap = NormalUtil.getCardsMap();
	}

	private List<MyUser> datas;
	int mResourceID;
	LayoutInflater inflater;
	Context mContext;
	int itemheight;
	/**
	 * Card definitions keyed by card name; lookups use the item's cardName after processStr.
	 */
	private Map<String, Card> cardsMap;

	@Override
	public int getCount() {
		// Counts every item, image rows included.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the MyUser record, so callers read the record from the
		// list they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each of the two branches below assigns this before it is returned.
		View view = null;

		MyUser mUser = datas.get(position);
		// Image rows are created fresh on each call and never take convertView, so they carry no
		// ViewHolder tag. That is why the other branch checks the tag, and not just null, before
		// reusing a view.
		if (NormalUtil.processStr(mUser.contentType).equals("广告")) {
			RelativeLayout layout = new RelativeLayout(mContext);
			view = layout;
			ImageView imageView = new ImageView(mContext);
			layout.addView(imageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Width is the screen width and height is 52% of it; a 1080 px screen gives 1080 by
			// 561 px (1080*0.52 = 561.6, truncated by the int cast).
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					MyApplication.getInstance().getScreenWidth(),(int)(MyApplication.getInstance().getScreenWidth()*0.52f));
			lp.topMargin = (int) (8.0f * MyApplication.getInstance().getScale());
			imageView.setLayoutParams(lp);
			ImageUtil.setItemImageView(imageView, mUser.getImage(), 0,
					ImageScaleType.EXACTLY, false, null);
		} else {
			ViewHolder viewHolder;

			// Inflation and the findViewById lookups run only for a view without a holder; a
			// reused view skips straight to binding.
			if (convertView == null || convertView.getTag(R.id.viewHolder) == null) {
				convertView = inflater.inflate(mResourceID, null);
				viewHolder = new ViewHolder();
				viewHolder.coverImage = (ImageView) convertView
						.findViewById(R.id.coverImage);
				viewHolder.nickname = (TextView) convertView
						.findViewById(R.id.nickname);
				viewHolder.age = (TextView) convertView.findViewById(R.id.age);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				// Scale converts density-independent sizes to pixels: at scale 3.0 the icon
				// padding is 15 px and the clock icon is 48 px square.
				viewHolder.time.setCompoundDrawablePadding((int) (5.0f * MyApplication
						.getInstance().getScale()));
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.icon_time_clock);
				drawable.setBounds(
						0,
						0,
						(int) (16.0f * MyApplication.getInstance().getScale()),
						(int) (16.0f * MyApplication.getInstance().getScale()));
				viewHolder.time.setCompoundDrawables(drawable, null, null, null);
				viewHolder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				viewHolder.tagList = (LinearLayout) convertView
						.findViewById(R.id.tagList);
				viewHolder.content_container =  convertView
						.findViewById(R.id.content_container);
				viewHolder.card_icon_bg = (FontIconView) convertView
						.findViewById(R.id.card_icon_bg);
				viewHolder.card_icon = (ImageView) convertView
						.findViewById(R.id.card_icon);
				convertView.setTag(R.id.viewHolder, viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView
						.getTag(R.id.viewHolder);
			}
			// An empty time removes the clock icon and a non-empty one sets it again, because a
			// recycled row keeps whatever drawable the previous item left.
			if ("".equals(mUser.getTime())) {
				viewHolder.time.setCompoundDrawables(null, null, null, null);
				viewHolder.time.setText(NormalUtil.processStr(mUser.contentSystem));
			} else {
				Drawable drawable1 = mContext.getResources().getDrawable(
						R.drawable.icon_time_clock);
				drawable1.setBounds(
						0,
						0,
						(int) (16.0f * MyApplication.getInstance().getScale()),
						(int) (16.0f * MyApplication.getInstance().getScale()));
				viewHolder.time.setCompoundDrawables(drawable1, null, null, null);
				viewHolder.time.setText(mUser.getTime() + "   "
						+ NormalUtil.processStr(mUser.contentSystem));
			}
			viewHolder.nickname.setText(NormalUtil.processStr(mUser.getNickname()));
			// Any other gender value, including an empty one from processStr, gets the female
			// background.
			if (NormalUtil.processStr(mUser.gender).equals("男")) {
				viewHolder.age.setBackgroundResource(R.drawable.icon_male_age);
			} else {
				viewHolder.age
						.setBackgroundResource(R.drawable.icon_female_age);
			}
			viewHolder.age.setText(NormalUtil.processStr(mUser.getAge()));
			viewHolder.content.setText(NormalUtil.processStr(mUser.blueText));
			// Cleared before filling because a recycled row still holds the previous item's tags;
			// if no card matches, the tag list stays empty.
			viewHolder.tagList.removeAllViews();
			
			Card classCard = cardsMap.get(NormalUtil.processStr(mUser.cardName));
			// When no card matches, the badge colour, the distance text and the tag visibility are
			// left as they were.
			if(classCard!=null){
				viewHolder.card_icon_bg.setTextColor(Color.parseColor(classCard.getColor()));
				GradientDrawable gradientDrawable = (GradientDrawable) viewHolder.card_icon_bg
						.getBackground();
				gradientDrawable.setStroke(0,
						mContext.getResources().getColor(R.color.white));
				// The card colour must be a string Color.parseColor accepts, such as #RRGGBB. It
				// is also inlined as the HTML font colour of the address icon text placed in front
				// of the distance.
				viewHolder.distance.setText(Html.fromHtml("<font color='"+classCard.getColor()+"'>" + mContext.getResources().getString(R.string.address_icon) + "</font>"
						+ NormalUtil.processStr(mUser.distince)));
				ImageUtil.setItemRoundImageView(viewHolder.card_icon, classCard.getUrl(),
						0, ImageScaleType.EXACTLY, 180, true);
				// A null tag list leaves the visibility unchanged; an empty list hides the tag
				// row.
				if (mUser.tags != null) {
					if (mUser.tags.size() <= 0) {
						viewHolder.tagList.setVisibility(View.GONE);
					} else {
						viewHolder.tagList.setVisibility(View.VISIBLE);
					}
					// at most three tags are shown
					for (int i = 0; i < mUser.tags.size(); i++) {
						if(i>=3){
							break;
						}
						String tag =  mUser.tags.get(i);
						TextView tagView = new TextView(mContext);
						LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// Compares against the full tag count, not the three shown: with five
						// tags, tags 0 to 2 all get the scaled 5-unit right margin.
						if (i != mUser.tags.size() - 1) {
							lParams.rightMargin = (int) (5 * MyApplication
									.getInstance().getScale());
						}
						tagView.setLayoutParams(lParams);
						tagView.setText(NormalUtil.processStr(tag));
						tagView.setTextColor(mContext.getResources().getColor(
								R.color.white));
						// getDimension returns pixels, and dividing by scale turns that back into
						// the dp figure, which setTextSize then applies as sp.
						tagView.setTextSize(mContext
								.getResources()
								.getDimension(R.dimen.general_textsize_middle)
								/ MyApplication.getInstance().getScale());
						tagView.setBackgroundResource(R.drawable.oringe_round_30_corner);
						// mutate gives this tag its own drawable state, so setting its colour does
						// not recolour other views that share the same background resource.
						GradientDrawable mGrad = (GradientDrawable) tagView
								.getBackground().mutate();
						mGrad.setColor(Color.parseColor(classCard.getColor()));
						tagView.setGravity(Gravity.CENTER);
						tagView.setSingleLine();
						// Horizontal padding is 8 and vertical padding is 3, both scaled; at scale
						// 2.0 that is 16 px and 6 px.
						int left = (int) (8 * MyApplication.getInstance()
								.getScale());
						int top = (int) (3 * MyApplication.getInstance()
								.getScale());

						tagView.setPadding(left, top, left, top);
						viewHolder.tagList.addView(tagView);
					}
				}
			}
			
			
			// The scaled 90-unit size is stored as Float width and height tags on the avatar view
			// before the image load call.
			viewHolder.coverImage.setTag(R.id.width,(90.0f*MyApplication.getInstance().getScale()));
			viewHolder.coverImage.setTag(R.id.height,(90.0f*MyApplication.getInstance().getScale()));
			ImageUtil.setItemRoundImageView(viewHolder.coverImage,
					mUser.getAvatarURL(), 0, ImageScaleType.EXACTLY, 20, true);
			// Every row except the last gets top padding; the last row gets bottom padding
			// instead, so the list also ends with a gap.
			if (position == datas.size() - 1) {
				convertView.setPadding(0, 0, 0, (int) (8.0f * MyApplication
						.getInstance().getScale()));;
			} else {
				convertView.setPadding(0, (int) (8.0f * MyApplication
						.getInstance().getScale()), 0, 0);
			}
			view = convertView;
		}
		return view;
	}

	/**
	 * Child views looked up once for each inflated row and stored on it as the R.id.viewHolder
	 * tag.
	 */
	class ViewHolder {
		public ImageView coverImage;
		public TextView distance;
		public TextView content;
		public TextView nickname;
		public TextView age;
		public TextView time;
		public LinearLayout tagList;
		public View content_container;
		public FontIconView card_icon_bg;
		public ImageView card_icon;
	}
}
