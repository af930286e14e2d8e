/*
 * Binds a list of Activities records into recycled Android list rows and lets each row start
 * comment, praise, join, share and tag-search actions. getView inflates mResourceID only when no
 * holder is found on the recycled view. It caches the child views and their sized left-hand icons
 * in a ViewHolder stored under R.id.viewHolder, then fills texts, counters, tag chips and the
 * cover image from the item at that position. Click handlers read the row's position from a tag on
 * the clicked view and look the item up in datas. The two request methods post to
 * Constants.BASEURL behind mActivity's loading dialog, update the shared datas item, and touch the
 * row only if it still shows that item.
 */
package org.elroren.tcards.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.activity.ActivitiesActivity;
import org.elroren.tcards.app.activity.ActivitiesManageList;
import org.elroren.tcards.app.activity.BaseActivity;
import org.elroren.tcards.app.activity.FriendCircleByTagActivity;
import org.elroren.tcards.app.activity.UserCommentActivity;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.emoji.FaceConversionUtil;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.widget.FontIconView;
import org.json.JSONObject;

public class Activities_Adapter extends BaseAdapter {

	Context mContext;
	/**
	 * Set only when the context is an ActivitiesActivity or an ActivitiesManageList, so callers
	 * must pass one of those. The loading dialog, startActivityForResult and the share popup all
	 * go through this field.
	 */
	private BaseActivity mActivity;
	/**
	 * Fetched once in the constructor and looked up by the processed cardName of each item to pick
	 * the row's colour, card icon and whether tag chips are built.
	 */
	private Map<String, Card> cardsMap;
	LayoutInflater inflater;
	/**
	 * The caller's list itself is kept, and the request callbacks change its items in place (join
	 * count, praise count and the YES flags), so the caller sees those changes.
	 */
	private List<Activities> datas;
	int mResourceID, itemheight;

	/**
	 * Holds the child views found once per inflated row, so a rebind of a recycled row needs no
	 * findViewById calls.
	 */
	class ViewHolder {
		public View temp_inflate_nearby_top_layout;
		public TextView content, nickname, time, comment_count, praise_count,
				age, distance, zhuanfa, share, time_start, time_end,
				film_address, people_count;
		public ImageView headImage, card_icon, coverImage;
		public View content_container;
		public FontIconView card_icon_bg;
		public LinearLayout tagList;
	}

	public Activities_Adapter(Context mContext, List<Activities> datas,
			int mResourceID) {
		this.mContext = mContext;
		// Both activity types are stored through the BaseActivity field; any other context leaves
		// mActivity unset.
		if (mContext instanceof ActivitiesActivity) {
			this.mActivity = (ActivitiesActivity) mContext;
		} else if (mContext instanceof ActivitiesManageList) {
			this.mActivity = (ActivitiesManageList) mContext;
		}
		this.datas = datas;

		this.mResourceID = mResourceID;

		this.inflater = LayoutInflater.from(mContext);

		this.cardsMap = NormalUtil.getCardsMap();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	/**
	 * Returns the position index, not the Activities object, so code that needs the item must
	 * index datas itself.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Activities activities = datas.get(position);

		ViewHolder viewHolder;
		// A recycled view is reused only if it carries a holder under R.id.viewHolder; any other
		// view is replaced by a fresh inflation.
		if (convertView != null && convertView.getTag(R.id.viewHolder) != null) {
			viewHolder = (ViewHolder) convertView.getTag(R.id.viewHolder);
		} else {
			// With a null parent the root's layout attributes are not turned into LayoutParams;
			// the ListView supplies default ones when it adds the row.
			convertView = inflater.inflate(mResourceID, null);
			viewHolder = new ViewHolder();

			viewHolder.coverImage = (ImageView) convertView
					.findViewById(R.id.coverImage);
			viewHolder.headImage = (ImageView) convertView
					.findViewById(R.id.headImage);
			viewHolder.card_icon_bg = (FontIconView) convertView
					.findViewById(R.id.card_icon_bg);
			viewHolder.card_icon = (ImageView) convertView
					.findViewById(R.id.card_icon);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.nickname = (TextView) convertView
					.findViewById(R.id.nickname);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);

			viewHolder.comment_count = (TextView) convertView
					.findViewById(R.id.comment_count);
			// setCompoundDrawables draws each icon at its own bounds, so every icon gets explicit
			// bounds first. At scale 2 this icon is 40 by 40 px with a 10 px gap before the text.
			viewHolder.comment_count.setCompoundDrawablePadding((int) (5 * MyApplication
					.getInstance().getScale()));
			Drawable img_pinglun = mContext.getResources().getDrawable(
					R.drawable.icon_comment);
			img_pinglun.setBounds(0, 0,
					(int) (20 * MyApplication.getInstance().getScale()),
					(int) (20 * MyApplication.getInstance().getScale()));
			viewHolder.comment_count.setCompoundDrawables(img_pinglun, null,
					null, null);

			viewHolder.praise_count = (TextView) convertView
					.findViewById(R.id.praise_count);
			viewHolder.praise_count.setCompoundDrawablePadding((int) (5 * MyApplication
					.getInstance().getScale()));
			Drawable img_zan = mContext.getResources().getDrawable(
					R.drawable.icon_list_praise_normal);
			img_zan.setBounds(0, 0,
					(int) (20 * MyApplication.getInstance().getScale()),
					(int) (20 * MyApplication.getInstance().getScale()));
			viewHolder.praise_count.setCompoundDrawables(img_zan, null, null,
					null);

			viewHolder.zhuanfa = (TextView) convertView
					.findViewById(R.id.zhuanfa);
			// Cleared at inflation only; each bind then writes hasJoinCount into this view.
			viewHolder.zhuanfa.setText("");
			viewHolder.zhuanfa.setCompoundDrawablePadding((int) (5 * MyApplication
					.getInstance().getScale()));
			Drawable img_zhuanfa = mContext.getResources().getDrawable(
					R.drawable.icon_book_activities);
			img_zhuanfa.setBounds(0, 0,
					(int) (20 * MyApplication.getInstance().getScale()),
					(int) (20 * MyApplication.getInstance().getScale()));
			viewHolder.zhuanfa.setCompoundDrawables(img_zhuanfa, null, null,
					null);

			viewHolder.share = (TextView) convertView.findViewById(R.id.share);
			viewHolder.share.setCompoundDrawablePadding((int) (5 * MyApplication
					.getInstance().getScale()));
			Drawable img_fenxiang = mContext.getResources().getDrawable(
					R.drawable.icon_share);
			img_fenxiang.setBounds(0, 0,
					(int) (20 * MyApplication.getInstance().getScale()),
					(int) (20 * MyApplication.getInstance().getScale()));
			viewHolder.share.setCompoundDrawables(img_fenxiang, null, null,
					null);

			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.distance);

			viewHolder.time_start = (TextView) convertView
					.findViewById(R.id.time_start);
			// The clock icon is 11 * scale wide with a 7 * scale gap, which puts the start time's
			// text 18 * scale from its edge. time_end gets the same 18 * scale left padding, so
			// its text starts at that offset too; at scale 2 that is 22 + 14 = 36 px.
			viewHolder.time_start.setCompoundDrawablePadding((int) (7 * MyApplication
					.getInstance().getScale()));
			Drawable icon_time_start = mContext.getResources().getDrawable(
					R.drawable.icon_time_clock_normal);
			icon_time_start
					.setBounds(0, 0,
							(int) (11 * MyApplication.getInstance().getScale()),
							(int) (11 * MyApplication.getInstance().getScale()));
			viewHolder.time_start.setCompoundDrawables(icon_time_start, null,
					null, null);

			viewHolder.time_end = (TextView) convertView
					.findViewById(R.id.time_end);
			viewHolder.time_end.setPadding((int) (18 * MyApplication
					.getInstance().getScale()), 0, 0, 0);

			viewHolder.film_address = (TextView) convertView
					.findViewById(R.id.film_address);
			viewHolder.film_address.setCompoundDrawablePadding((int) (7 * MyApplication
					.getInstance().getScale()));
			Drawable icon_lbs_film = mContext.getResources().getDrawable(
					R.drawable.icon_lbs_film);
			icon_lbs_film.setBounds(0, 0,
					(int) (11 * MyApplication.getInstance().getScale()),
					(int) (11 * MyApplication.getInstance().getScale()));
			viewHolder.film_address.setCompoundDrawables(icon_lbs_film, null,
					null, null);

			viewHolder.people_count = (TextView) convertView
					.findViewById(R.id.people_count);
			viewHolder.people_count.setCompoundDrawablePadding((int) (7 * MyApplication
					.getInstance().getScale()));
			Drawable icon_people_count = mContext.getResources().getDrawable(
					R.drawable.icon_people_count);
			icon_people_count
					.setBounds(0, 0,
							(int) (11 * MyApplication.getInstance().getScale()),
							(int) (11 * MyApplication.getInstance().getScale()));
			viewHolder.people_count.setCompoundDrawables(icon_people_count,
					null, null, null);

			viewHolder.tagList = (LinearLayout) convertView
					.findViewById(R.id.tagList);

			viewHolder.content_container = convertView
					.findViewById(R.id.content_container);

			// Stored under an id key, which leaves the view's plain tag free for other uses.
			convertView.setTag(R.id.viewHolder, viewHolder);
		}

		viewHolder.nickname.setText(NormalUtil.processStr(activities.publishName));

		viewHolder.time.setText(NormalUtil.processStr(activities.publishTime));

		viewHolder.content.setText(FaceConversionUtil
				.getInstace()
				.getExpressionString(
						mContext,
						NormalUtil.processStr(activities.content)));

		viewHolder.distance.setText(NormalUtil.processStr(activities.distince));

		viewHolder.time_start.setText(NormalUtil
				.processStr(activities.startTime));

		// Both branches set visibility because a recycled row may still have time_end hidden from
		// an earlier item.
		if ("".equals(NormalUtil.processStr(activities.endTime))) {
			viewHolder.time_end.setVisibility(View.GONE);
		} else {
			viewHolder.time_end.setText(NormalUtil.processStr(activities.endTime));
			viewHolder.time_end.setVisibility(View.VISIBLE);
		}

		viewHolder.film_address.setText(NormalUtil.processStr(activities.place));
		viewHolder.people_count.setText("人数：" + activities.joinCountMax
				+ "人");
		// The number is turned into a string with + "" before processStr sees it.
		viewHolder.comment_count.setText(NormalUtil
						.processStr(activities.reviewsCount + ""));
		// The handler reads the position back from this tag, so every click acts on the item the
		// row shows at the moment of the click.
		viewHolder.comment_count.setTag(R.id.position, position);
		viewHolder.comment_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.position);

				Intent intent = new Intent(mContext, UserCommentActivity.class);
				intent.putExtra("activities", (Parcelable) datas.get(position));
				intent.putExtra("position", position);
				// Request code 6 is passed to the hosting activity; whatever it does with the
				// result lives there.
				mActivity.startActivityForResult(intent, 6);
			}
		});

		viewHolder.praise_count.setText(NormalUtil
						.processStr(activities.praiseCount + ""));

		// Both branches set the icon, because a recycled row may still show the checked icon of
		// another item.
		if (NormalUtil.processStr(activities.IlikeOr).equals(
				"YES")) {
			viewHolder.praise_count.setCompoundDrawablePadding((int) (5 * MyApplication
					.getInstance().getScale()));
			Drawable img_zan = mContext.getResources().getDrawable(
					R.drawable.icon_praise_checked);
			img_zan.setBounds(0, 0,
					(int) (20 * MyApplication.getInstance().getScale()),
					(int) (20 * MyApplication.getInstance().getScale()));
			viewHolder.praise_count.setCompoundDrawables(img_zan, null, null,
					null);
		} else {
			viewHolder.praise_count.setCompoundDrawablePadding((int) (5 * MyApplication
					.getInstance().getScale()));
			Drawable img_zan = mContext.getResources().getDrawable(
					R.drawable.icon_list_praise_normal);
			img_zan.setBounds(0, 0,
					(int) (20 * MyApplication.getInstance().getScale()),
					(int) (20 * MyApplication.getInstance().getScale()));
			viewHolder.praise_count.setCompoundDrawables(img_zan, null, null,
					null);
		}

		viewHolder.praise_count.setTag(R.id.position, position);
		// The row is stored with the button so the praise request can find praise_count again
		// inside that row when it answers.
		viewHolder.praise_count.setTag(R.id.convertView, convertView);
		viewHolder.praise_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.position);

				Activities article = datas.get(position);

				// A request is sent only while the item is not yet marked YES; once liked, a toast
				// is shown instead.
				if (!NormalUtil.processStr(article.IlikeOr).equals(
						"YES")) {
					likeDetailActivityAction(position,
							(View) v.getTag(R.id.convertView));
				} else {
					NormalUtil.showToast(mContext, "你已有趣TA啦!");
				}
			}
		});

		viewHolder.zhuanfa.setText(activities.hasJoinCount + "");

		viewHolder.zhuanfa.setTag(R.id.position, position);
		viewHolder.zhuanfa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.position);

				// The join request runs only while IhasJoinOr is not yes. The tapped view is
				// passed on so the callback can write the new count into it.
				if (NormalUtil.isYes(datas.get(position).IhasJoinOr)) {
					NormalUtil.showToast(mContext, "已经参加!");
				} else {
					joinActivityAction(position, v);
				}
			}
		});

		viewHolder.share.setTag(R.id.position, position);
		viewHolder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.position);
				// The item id is passed as a string, together with a fixed label, to the app-wide
				// share popup.
				MyApplication.getInstance().showSocializeSharingPopupWindow(
						mActivity, datas.get(position).id + "", "活动");
			}
		});

		// Recycled rows still hold the chips of their last item, so they are removed before any
		// are added. New chips are built only when a card matches.
		viewHolder.tagList.removeAllViews();

		Card classCard = cardsMap.get(NormalUtil
				.processStr(activities.cardName));

		if (classCard != null) {
			// Color.parseColor throws IllegalArgumentException on a malformed colour string, so
			// card colours must be in a form it accepts, such as #RRGGBB.
			viewHolder.card_icon_bg.setTextColor(Color.parseColor(classCard
					.getColor()));
			// Replaces the plain distance text set earlier with the address icon glyph in the
			// card's colour, followed by the distance.
			viewHolder.distance.setText(
					Html.fromHtml("<font color='" + classCard.getColor() + "'>"
							+ mContext.getResources().getString(R.string.address_icon)
							+ "</font>" + NormalUtil.processStr(activities.distince)));
			ImageUtil.setItemRoundImageView(viewHolder.card_icon,
					classCard.getUrl(), 0, ImageScaleType.EXACTLY, 180,
					true);

			// One chip per tag. Each chip except the last gets a 5 * scale right margin; with
			// three tags at scale 2, the first two are followed by 10 px and the third by none.
			for (int i = 0; i < activities.tags.size(); i++) {
				TextView tagView = new TextView(mContext);
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i != activities.tags.size() - 1) {
					lParams.rightMargin = (int) (5 * MyApplication.getInstance()
							.getScale());
				}
				tagView.setLayoutParams(lParams);
				// The chip keeps its card name. A tap opens the tag search with that card name,
				// the type "activity" and the chip's own text as searchString.
				tagView.setTag(R.id.mCardName, activities.cardName);
				tagView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								FriendCircleByTagActivity.class);
						intent.putExtra("cardName",
								v.getTag(R.id.mCardName).toString());
						intent.putExtra("type", "activity");
						intent.putExtra("searchString",
								((TextView) v).getText().toString());
						mContext.startActivity(intent);
					}
				});

				tagView.setText(NormalUtil.processStr(activities.tags.get(i)));
				tagView.setTextColor(mContext.getResources().getColor(
						R.color.white));
				// getDimension returns pixels, and setTextSize reads its argument as sp. A 28 px
				// dimension at scale 2, for example, becomes a size of 14.
				tagView.setTextSize(mContext.getResources().getDimension(
						R.dimen.general_textsize_middle)
						/ MyApplication.getInstance().getScale());

				tagView.setBackgroundResource(R.drawable.blue_round_30_corner);
				// mutate gives this chip its own drawable state, so setting its colour does not
				// recolour other views built from the same resource. The cast needs the resource
				// to be a GradientDrawable shape.
				GradientDrawable mGrad = (GradientDrawable) tagView
						.getBackground().mutate();
				mGrad.setColor(Color.parseColor(classCard.getColor()));

				tagView.setGravity(Gravity.CENTER);

				tagView.setEllipsize(TextUtils.TruncateAt.END);
				tagView.setSingleLine();
				// Chips get 8 * scale of horizontal and 3 * scale of vertical padding, for example
				// 16 px and 6 px at scale 2.
				int rHPadding = (int) (8 * MyApplication.getInstance().getScale());
				int tTBPadding = (int) (3 * MyApplication.getInstance()
						.getScale());
				tagView.setPadding(rHPadding, tTBPadding, rHPadding,
						tTBPadding);
				viewHolder.tagList.addView(tagView);
			}
		}

		// Visibility is set in both branches so a recycled row does not keep the cover state of
		// its earlier item.
		if ("".equals(NormalUtil.processStr(activities.image))) {
			viewHolder.coverImage.setVisibility(View.GONE);
		} else {
			ImageUtil.setItemImageView(viewHolder.coverImage,
					NormalUtil.processStr(activities.image), 0,
					ImageScaleType.EXACTLY, true, null);
			viewHolder.coverImage.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	
	/**
	 * Shows the loading dialog, then posts method, id and token as a JSON body. On failure the
	 * status and error go to the app's error listener, and on success processResponseData decides
	 * whether the data is right. The dialog is hidden in both paths; clickedView must be a
	 * TextView that carries an R.id.position tag.
	 */
	public void joinActivityAction(final int position, final View clickedView) {
		mActivity.getLoadingDialog().showDialog(mActivity, "请稍候...", true);
		RequestParams params = new RequestParams();
		params.put("method", "joinActivityAction");
		params.put("id", datas.get(position).id);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener
						.httpStatus(statusCode, error);
				mActivity.getLoadingDialog().hideDialog(mActivity);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				NormalUtil.processResponseData(responseBody,
						new HttpUtil.ResponseDataListener() {
							@Override
							public void response(boolean isResponseDataRight,
									final JSONObject responseData) {
								mActivity.getLoadingDialog().hideDialog(mActivity);
								if (isResponseDataRight) {
									TextView zutuan_count = (TextView) clickedView;
									Activities activities = datas
													.get(position);
									// clickedView is the zhuanfa TextView passed by its listener.
									// The item takes the join, so a rebind shows it too.
									activities.hasJoinCount++;
									// If the row was recycled to another item while the request
									// ran, the view is left alone and only the data item changes.
									if (Integer.valueOf(position).equals(
											zutuan_count.getTag(R.id.position))) {
										zutuan_count.setText(activities.hasJoinCount
													+ "");
									}
									// Marking the item YES makes later taps show the
									// already-joined toast instead of sending a new request.
									activities.IhasJoinOr = "YES";
									NormalUtil.showToast(mContext, "参加成功");
								}
							}
						});

			}
		});
	}

	
	/**
	 * Same request flow as joinActivityAction, but convertView is the whole row, and praise_count
	 * is found in it at answer time.
	 */
	public void likeDetailActivityAction(final int position, final View convertView) {
		mActivity.getLoadingDialog().showDialog(mActivity, "请稍候...", true);
		RequestParams params = new RequestParams();
		params.put("method", "likeDetailActivityAction");
		params.put("id", datas.get(position).id);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener
						.httpStatus(statusCode, error);
				mActivity.getLoadingDialog().hideDialog(mActivity);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				NormalUtil.processResponseData(responseBody,
						new HttpUtil.ResponseDataListener() {
							@Override
							public void response(boolean isResponseDataRight,
									final JSONObject responseData) {
								mActivity.getLoadingDialog().hideDialog(mActivity);
								if (isResponseDataRight) {
									Activities activities = datas
											.get(position);
									TextView praise_count = (TextView) convertView
											.findViewById(R.id.praise_count);
									// The flag and count change before the view check, so a later
									// bind shows the checked icon and the new count even if this
									// row now shows another item.
									activities.IlikeOr = "YES";
									activities.praiseCount++;
									if (Integer.valueOf(position).equals(
											praise_count.getTag(R.id.position))) {
										// The gap is 2 * scale here; the next bind of the row sets
										// it back to the 5 * scale used in getView.
										praise_count.setCompoundDrawablePadding((int) (2 * MyApplication
												.getInstance().getScale()));
										Drawable img_zan = mContext.getResources().getDrawable(
												R.drawable.icon_praise_checked);
										img_zan.setBounds(0, 0, (int) (MyApplication.getInstance().getScale() * 20),
												(int) (MyApplication.getInstance().getScale() * 20));
										praise_count.setCompoundDrawables(img_zan,
												null, null, null);
										praise_count.setText(activities.praiseCount + "");
									}
								}
							}
						});
			}
		});
	}
}
