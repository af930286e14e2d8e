/*
 * Shows one nearby activity's detail page: a header with the activity's data and the members'
 * thumbnail strip, a paged list of comments below it, and a bottom bar for comment, like, forward
 * and share. On start, loading runs as a chain of POSTs to Constants.BASEURL, each started from
 * the previous one's callback: details, then the joined members' avatars, then comment page 0.
 * Further comment pages load as the list reaches its end. The isInvoking flag is shared by paging,
 * join, delete and report requests, so one request in flight blocks paging and join taps, and
 * report taps. Joins, likes and comment changes are mirrored into the passed-in activities parcel,
 * which goes back to the caller on exit only when a tracked count changed.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.adapter.Topic_Details_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.ActivitiesDetails;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.Comment;
import org.elroren.tcards.app.bean.Comments;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.bean.MyUsers;
import org.elroren.tcards.app.bean.Photo;
import org.elroren.tcards.app.emoji.FaceConversionUtil;
import org.elroren.tcards.app.util.CameraUtil;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.FileUtils;
import org.elroren.tcards.app.util.HttpUtil.ResponseDataListener;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NetUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.elroren.tcards.app.widget.FontIconView;
import org.json.JSONObject;

// 推荐附近活动详情界面
public class Nearby_Recomend_ActivitiesDetails_Activity extends BaseActivity implements OnClickListener {
	/**
	 * Set to this activity in onCreate and used as the Context for inflating views, toasts and
	 * intents.
	 */
	private Context mContext;
	private LinearLayout top_topbar_containerLinearLayout;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private View headView;
	private Topic_Details_Adapter mTemplate_Activity_Fragment_Adapter;
	private LinearLayout images;
	private List<Comment> datas = null;
	/**
	 * Parcel received from the caller. Its id keys every request, and its counters and flags are
	 * changed in place as the user joins, likes or edits comments.
	 */
	private Activities activities;
	/**
	 * Snapshot of the review, praise and join counts at start. backPreView compares against it to
	 * decide whether a result has to be returned.
	 */
	private Activities oldActivities;
	/**
	 * True while more comment pages may exist. It is cleared when a page comes back with fewer
	 * than 10 items or no body, and set again after a failed request so that a retry is possible.
	 */
	private boolean isGetScrollData = true;
	/**
	 * Index of the next comment page to request. It starts at 0 and is incremented only after a
	 * page parses successfully.
	 */
	public int page = 0;
	private PopupWindow mProcessFriendWindow;
	/**
	 * Image-loader URI of the first thumbnail in the member strip. getImagesDataList always puts
	 * it first, and processImagesList wires that first tile to the add-picture menu.
	 */
	private static final String ICON_TAKE_PHOTO = "drawable://2130837900";
	/**
	 * Thumbnail sources for the member strip: the add-picture entry first, then joined members'
	 * avatars, then pictures uploaded on this screen.
	 */
	private ArrayList<Photo> imagesDatas;
	/**
	 * Busy flag shared by paging, join, delete and report. Callers check it before starting
	 * paging, joining or reporting, and each request clears it in both its failure and success
	 * paths.
	 */
	protected boolean isInvoking = false;
	private PopupWindow mCheckPicWindow;
	/**
	 * Root view of whichever popup was inflated last. Both popup builders overwrite it, and
	 * dismiss animates this view whichever window is passed.
	 */
	private View mPopuRootView;
	/**
	 * Path of the resized JPEG written by processFile. onActivityResult reads it right after
	 * processFile returns true to find the file to upload.
	 */
	private String path;
	/**
	 * Index into the comment list of the row whose action menu was opened. Reply, delete and
	 * report all read it later. -1 means no row has been chosen yet.
	 */
	protected int currentPosition = -1;
	/**
	 * Parsed detail response. It stays null until getDetailsData succeeds with a body, and the
	 * praise handler and the join, like and delete callbacks dereference it.
	 */
	private ActivitiesDetails mActivitiesDetailsList;
	/**
	 * Row index the caller passed in, -1 if absent. It is echoed back unchanged in the result
	 * intent so the caller can find the row to update.
	 */
	private int position;

	/**
	 * Looks the view up once and caches it. The later getters depend on this one.
	 */
	public PullToRefreshListView getPullRefreshListView() {
		if (mPullRefreshListView == null) {
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_fragment_list);
		}
		return mPullRefreshListView;
	}

	/**
	 * The inner ListView is taken from the pull-to-refresh wrapper, which must already be in the
	 * layout, so this works only after setContentView.
	 */
	public ListView getListView() {
		if (listView == null) {
			listView = getPullRefreshListView().getRefreshableView();
		}
		return listView;
	}

	/**
	 * Inflated with no parent so it can be handed to addHeaderView. The cache keeps every header
	 * lookup in this class pointing at the same view tree.
	 */
	public View getHeadView() {
		if (headView == null) {
			headView = View.inflate(mContext, R.layout.temp_inflate_recommend_activities_details_headview_layout, null);
		}
		return headView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_topic_details);
		// The three counters are copied into a fresh object rather than keeping a reference,
		// because activities itself is changed later and the comparison in backPreView needs the
		// original values.
		activities = getIntent().getParcelableExtra("activities");
		oldActivities = new Activities();
		oldActivities.reviewsCount = activities.reviewsCount;
		oldActivities.praiseCount = activities.praiseCount;
		oldActivities.hasJoinCount = activities.hasJoinCount;
		
		// The top bar is set up even without a parcel. The list, header and network chain start
		// only when an activities extra was delivered.
		position = getIntent().getIntExtra("position", -1);
		initTopUI();
		if (activities != null) {
			initMainUI();
			getDetailsData();
		}
	}

	public void initTopUI() {
		// theme_style picks which of three top-bar layouts TopViewUtil prepares: 803 selects
		// layout_topbar_10, 802 selects layout_topbar_11, and any other value selects the default
		// layout_topbar.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "活动详情", true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "活动详情", true, false);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "活动详情", true, false);
		}
		// The container's children are cast to RelativeLayout. Only the first visible one is
		// configured, and its first child gets this activity as click listener. The labeled break
		// stops the scan there, so any later visible bar is left alone.
		out: for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			RelativeLayout child = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			} else {
				RelativeLayout grandson0 = (RelativeLayout) child.getChildAt(0);
				View grandson2 = child.getChildAt(1);
				TopViewUtil.processingGrandson(child, grandson0, grandson2, "back_btn", "none_btn");
				grandson0.setOnClickListener(this);
				break out;
			}
		}
	}

	/**
	 * Fills the header and bottom bar from a loaded detail. The icons are sized from the display
	 * scale: 11 × scale pixels square with 7 × scale padding, so at scale 2 that is a 22 px icon
	 * with 14 px padding.
	 */
	private void processDetailsDatas(ActivitiesDetails activitiesDetails) {
		// Join taps are accepted only from here on, after the detail exists, because the join
		// success path reads mActivitiesDetailsList.
		this.findViewById(R.id.zutuan_btn).setOnClickListener(this);
		Resources resources = getResources();
		TextView time_start = (TextView) getHeadView().findViewById(R.id.time_start);
		time_start.setCompoundDrawablePadding((int) (7 * MyApplication.getInstance().getScale()));
		Drawable drawable = resources.getDrawable(R.drawable.icon_time_clock_normal);
		drawable.setBounds(0, 0, (int) (11 * MyApplication.getInstance().getScale()), (int) (11 * MyApplication.getInstance().getScale()));
		time_start.setCompoundDrawables(drawable, null, null, null);

		TextView time_end = (TextView) getHeadView().findViewById(R.id.time_end);
		time_end.setPadding((int) (18 * MyApplication.getInstance().getScale()), 0, 0, 0);

		TextView film_address = (TextView) getHeadView().findViewById(R.id.film_address);
		film_address.setCompoundDrawablePadding((int) (7 * MyApplication.getInstance().getScale()));
		drawable = resources.getDrawable(R.drawable.icon_lbs_film);
		drawable.setBounds(0, 0, (int) (11 * MyApplication.getInstance().getScale()), (int) (11 * MyApplication.getInstance().getScale()));
		film_address.setCompoundDrawables(drawable, null, null, null);

		TextView activities_type = (TextView) getHeadView().findViewById(R.id.activities_type);
		activities_type.setCompoundDrawablePadding((int) (7 * MyApplication.getInstance().getScale()));
		drawable = resources.getDrawable(R.drawable.icon_activities_type);
		drawable.setBounds(0, 0, (int) (11 * MyApplication.getInstance().getScale()), (int) (11 * MyApplication.getInstance().getScale()));
		activities_type.setCompoundDrawables(drawable, null, null, null);

		TextView people_count = (TextView) getHeadView().findViewById(R.id.people_count);
		TextView people_count_max = (TextView) getHeadView().findViewById(R.id.people_count_max);
		
		// The count and its unit are joined before processStr runs, so the text is passed as one
		// string; a zero maximum would read 人数：  0人.
		people_count_max.setText("人数：  " + NormalUtil.processStr(activitiesDetails.joinCountMax + "人"));
		people_count_max.setCompoundDrawablePadding((int) (7 * MyApplication.getInstance().getScale()));
		drawable = resources.getDrawable(R.drawable.icon_book_people_count);
		drawable.setBounds(0, 0, (int) (11 * MyApplication.getInstance().getScale()), (int) (11 * MyApplication.getInstance().getScale()));
		people_count_max.setCompoundDrawables(drawable, null, null, null);

		TextView content = (TextView) getHeadView().findViewById(R.id.content);
		content.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, activitiesDetails.content));
		TextView datas_count = (TextView) getHeadView().findViewById(R.id.datas_count);
		datas_count.setText("评论  " + activitiesDetails.reviewsCount);
		TextView youqu_count = (TextView) getHeadView().findViewById(R.id.youqu_count);
		youqu_count.setText("有趣  " + activitiesDetails.praisesCount);

		// The category card is looked up by the cardName of the passed-in parcel, not of the
		// detail. With no match the card icon and its tinted background keep their layout
		// defaults.
		Card classCard = NormalUtil.getCardsMap().get(NormalUtil.processStr(activities.cardName));
		if (classCard != null) {
			FontIconView card_icon_bg = (FontIconView) getHeadView().findViewById(R.id.card_icon_bg);
			ImageView card_icon = (ImageView) getHeadView().findViewById(R.id.card_icon);
			card_icon_bg.setTextColor(Color.parseColor(classCard.getColor()));
			ImageUtil.setItemRoundImageView(card_icon, classCard.getUrl(), 0, ImageScaleType.EXACTLY, 180, true);
		}

		ImageView coverImage = (ImageView) getHeadView().findViewById(R.id.coverImage);
		TextView nickname = (TextView) getHeadView().findViewById(R.id.nickname);
		TextView title = (TextView) getHeadView().findViewById(R.id.title);
		nickname.setText(NormalUtil.processStr(activitiesDetails.publishName));
		title.setText(NormalUtil.processStr(activitiesDetails.title));
		time_start.setText(NormalUtil.processStr(activitiesDetails.startTime));
		time_end.setText(NormalUtil.processStr(activitiesDetails.endTime));
		film_address.setText(NormalUtil.processStr(activitiesDetails.place));
		activities_type.setText(NormalUtil.processStr(activitiesDetails.getBusinessName()));
		// Sets the join count text. The join callback later rewrites it with the server count plus
		// one.
		people_count.setText("已参加人数：  " + NormalUtil.processStr(activitiesDetails.hasJoinCount + "人"));
		ImageUtil.setItemImageView(coverImage, NormalUtil.processStr(activitiesDetails.image), 0, ImageScaleType.EXACTLY, false, null);

		View user_firstpage_bottom_layout = findViewById(R.id.user_firstpage_bottom_layout);
		user_firstpage_bottom_layout.setBackgroundResource(R.drawable.white_squar_background_normal);
		int color = getResources().getColor(R.color.blue);
		TextView comment_count = (TextView) findViewById(R.id.comment_count);
		// The bottom-bar click listeners are attached only here, after the detail has loaded, so
		// praise taps, which read mActivitiesDetailsList.IlikeOr, cannot arrive while it is null.
		comment_count.setOnClickListener(this);
		int drawablePadding = (int) (2 * MyApplication.getInstance().getScale());
		comment_count.setCompoundDrawablePadding(drawablePadding);
		comment_count.setTextColor(color);
		drawable = getResources().getDrawable(R.drawable.icon_comment_checked);
		drawable.setBounds(0, 0, (int) (MyApplication.getInstance().getScale() * 20), (int) (MyApplication.getInstance().getScale() * 20));
		comment_count.setCompoundDrawables(null, drawable, null, null);

		// The praise icon reflects the server's like flag: a YES in IlikeOr shows the checked
		// drawable, and anything else shows the normal one. Both branches attach the same listener
		// and colour.
		if (NormalUtil.isYes(activitiesDetails.IlikeOr)) {
			TextView praise_count = (TextView) findViewById(R.id.praise_count);
			praise_count.setOnClickListener(this);
			praise_count.setTextColor(color);
			praise_count.setCompoundDrawablePadding(drawablePadding);
			drawable = getResources().getDrawable(R.drawable.icon_praise_checked);
			drawable.setBounds(0, 0, (int) (MyApplication.getInstance().getScale() * 20), (int) (MyApplication.getInstance().getScale() * 20));
			praise_count.setCompoundDrawables(null, drawable, null, null);
		} else {
			TextView praise_count = (TextView) findViewById(R.id.praise_count);
			praise_count.setOnClickListener(this);
			praise_count.setTextColor(color);
			praise_count.setCompoundDrawablePadding(drawablePadding);
			drawable = getResources().getDrawable(R.drawable.icon_praise_normal);
			drawable.setBounds(0, 0, (int) (MyApplication.getInstance().getScale() * 20), (int) (MyApplication.getInstance().getScale() * 20));
			praise_count.setCompoundDrawables(null, drawable, null, null);
		}

		TextView zhuanfa = (TextView) findViewById(R.id.zhuanfa);
		zhuanfa.setOnClickListener(this);
		zhuanfa.setTextColor(color);
		zhuanfa.setCompoundDrawablePadding(drawablePadding);
		drawable = getResources().getDrawable(R.drawable.icon_zhuanfa_checked);
		drawable.setBounds(0, 0, (int) (MyApplication.getInstance().getScale() * 20), (int) (MyApplication.getInstance().getScale() * 20));
		zhuanfa.setCompoundDrawables(null, drawable, null, null);

		TextView share = (TextView) findViewById(R.id.share);
		share.setOnClickListener(this);
		share.setTextColor(color);
		share.setCompoundDrawablePadding(drawablePadding);
		drawable = getResources().getDrawable(R.drawable.icon_share_checked);
		drawable.setBounds(0, 0, (int) (MyApplication.getInstance().getScale() * 20), (int) (MyApplication.getInstance().getScale() * 20));
		share.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * Rebuilds the member strip from getImagesDataList on every call. It runs after the avatars
	 * arrive or fail and after each upload, so it clears the container before adding one square
	 * ImageView per entry.
	 */
	private void processImagesList() {
		// The container and the members-list link are resolved and wired once. Later calls skip
		// this block because images is already set.
		if (images == null) {
			images = (LinearLayout) getHeadView().findViewById(R.id.activities_images);
			View look_book_people_list = getHeadView().findViewById(R.id.look_book_people_list);
			look_book_people_list.setOnClickListener(this);
		}
		images.removeAllViews();
		// Thumbnail side length in pixels. Example: screen width 1080 and scale 3 give (1080 − 45
		// × 3) / 7 = 945 / 7 = 135 px per square.
		int width = (int) ((MyApplication.getInstance().getScreenWidth() - 45 * MyApplication.getInstance().getScale()) / 7);
		int color = getResources().getColor(R.color.user_bg);
		for (int i = 0, length = getImagesDataList().size(); i < length; i++) {
			Photo photo = getImagesDataList().get(i);
			ImageView imageView = new ImageView(mContext);
			// Every tile after the first is a member avatar or an uploaded picture, and tapping it
			// opens the members list for this activity.
			if (i != 0) {
				// Stores the tile's index among the non-placeholder entries, so tile 3 gets tag 2.
				// The click handler below does not read it.
				imageView.setTag(R.id.position, i - 1);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ActivitiesBookMembersActivity.class);
						intent.putExtra("activities", activities);
						startActivity(intent);
					}
				});
			} else {
				// Tile 0 is the add-picture tile. It opens the camera or album menu only once the
				// detail says the user has joined; otherwise it shows a toast.
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mActivitiesDetailsList != null && NormalUtil.isYes(mActivitiesDetailsList.IhasJoinOr)) {
							showCheckPicPopMenu();
						} else {
							NormalUtil.showToast(mContext, "还未参加活动！");
						}
					}
				});
			}
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageView.setBackgroundColor(color);
			ImageUtil.setItemRoundImageView(imageView, photo.getImageURL(), 0, ImageScaleType.EXACTLY, 20, false);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(width, width);
			// Every tile but the last gets a 5 × scale right margin, so n tiles have n − 1 gaps.
			if (i != length - 1) {
				lParams.rightMargin = (int) (5 * MyApplication.getInstance().getScale());
			}
			images.addView(imageView, lParams);
		}
	}

	/**
	 * Sends the join request. onClick calls it only when isInvoking is clear, and raising the flag
	 * here blocks a second join tap and paging until a callback clears it again.
	 */
	public void joinActivityAction() {
		isInvoking = true;
		getLoadingDialog().showDialog(this, "请稍候...", true);
		RequestParams params = new RequestParams();
		params.put("method", "joinActivityAction");
		params.put("id", activities.id);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				getLoadingDialog().hideDialog(Nearby_Recomend_ActivitiesDetails_Activity.this);
				isInvoking = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] json) {
				NormalUtil.processResponseData(json, new ResponseDataListener() {
					@Override
					public void response(boolean success, JSONObject result) {
						// The flag is cleared before the result is checked, so a server-side
						// refusal also releases the guard.
						isInvoking = false;
						getLoadingDialog().hideDialog(Nearby_Recomend_ActivitiesDetails_Activity.this);
						if (success) {
							TextView people_count = (TextView) getHeadView().findViewById(R.id.people_count);
							Button zutuan_btn = (Button) getHeadView().findViewById(R.id.zutuan_btn);
							zutuan_btn.setEnabled(false);
							zutuan_btn.setText("已经参加");
							zutuan_btn.setBackgroundResource(R.drawable.dark_gray_round_corner_normal);
							// The label shows the server count plus one without reloading the
							// detail. IhasJoinOr is set so the first thumbnail now opens the
							// add-picture menu. The passed-in activity takes the join for the caller.
							people_count.setText("已参加人数：" + (mActivitiesDetailsList.hasJoinCount + 1) + "人");
							mActivitiesDetailsList.IhasJoinOr = "YES";
							activities.hasJoinCount = activities.hasJoinCount + 1;
							activities.IhasJoinOr = "YES";
						}
					}
				});
			}
		});
	}

	/**
	 * Sends the like request. No busy flag is used; onClick instead refuses the tap when the
	 * detail already says IlikeOr is YES, and this callback sets that flag on success.
	 */
	public void likeDetailActivityAction() {
		getLoadingDialog().showDialog(this, "请稍候...", true);
		RequestParams params = new RequestParams();
		params.put("method", "likeDetailActivityAction");
		params.put("id", activities.id);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				// Completing the refresh here also stops a pull indicator that a comment-page pull
				// may have left running.
				getPullRefreshListView().onRefreshComplete();
				getLoadingDialog().hideDialog(Nearby_Recomend_ActivitiesDetails_Activity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] json) {
				NormalUtil.processResponseData(json, new ResponseDataListener() {
					@Override
					public void response(boolean success, JSONObject result) {
						getLoadingDialog().hideDialog(Nearby_Recomend_ActivitiesDetails_Activity.this);
						if (success) {
							TextView praise_count = (TextView) findViewById(R.id.praise_count);
							praise_count.setCompoundDrawablePadding((int) (2 * MyApplication.getInstance().getScale()));
							Drawable drawable = getResources().getDrawable(R.drawable.icon_praise_checked);
							drawable.setBounds(0, 0, (int) (MyApplication.getInstance().getScale() * 20), (int) (MyApplication.getInstance().getScale() * 20));
							praise_count.setCompoundDrawables(null, drawable, null, null);

							// The detail copy drives the on-screen count, and the passed-in parcel
							// is updated too. Both its praisesCount and praiseCount rise, and
							// backPreView compares only praiseCount.
							mActivitiesDetailsList.IlikeOr = "YES";
							mActivitiesDetailsList.praisesCount = mActivitiesDetailsList.praisesCount + 1;
							
							activities.praisesCount = activities.praisesCount + 1;
							activities.praiseCount = activities.praiseCount + 1;
							activities.IlikeOr = "YES";
							TextView youqu_count = (TextView) getHeadView().findViewById(R.id.youqu_count);
							youqu_count.setText("有趣  " + mActivitiesDetailsList.praisesCount);
						}
					}
				});
			}
		});
	}

	/**
	 * First step of the loading chain. On a parsed success it styles the join button, fills the
	 * header and then calls getImagesData. A response that processResponseData reports as failed
	 * closes the screen.
	 */
	public void getDetailsData() {
		getLoadingDialog().showDialog(this, "加载中...", true);
		RequestParams params = new RequestParams();
		params.put("method", "fetchDetailActivityContent130");
		params.put("id", activities.id);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				getPullRefreshListView().onRefreshComplete();
				getLoadingDialog().hideDialog(Nearby_Recomend_ActivitiesDetails_Activity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] json) {
				NormalUtil.processResponseData(json, new ResponseDataListener() {
					@Override
					public void response(boolean success, JSONObject result) {
						getLoadingDialog().hideDialog(Nearby_Recomend_ActivitiesDetails_Activity.this);
						if (success) {
							// getBody may yield null. In that case the header stays with the
							// placeholder styling from initMainUI, but the member strip and
							// comments still load.
							mActivitiesDetailsList = NormalUtil.getBody(result, ActivitiesDetails.class);
							if (mActivitiesDetailsList != null) {
								Button zutuan_btn = (Button) getHeadView().findViewById(R.id.zutuan_btn);
								// 活动是否已经结束：YES：已经结束，NO：没有结束
								if(NormalUtil.isYes(mActivitiesDetailsList.activityIsFinished)){
									zutuan_btn.setEnabled(false);
									zutuan_btn.setText("已经结束");
									zutuan_btn.setBackgroundResource(R.drawable.dark_gray_round_corner_normal);
								}else{
									// A running activity shows either a disabled 已经参加 button or an
									// enabled blue 我要参与 button, depending on IhasJoinOr.
									if (NormalUtil.isYes(mActivitiesDetailsList.IhasJoinOr)) {
										zutuan_btn.setEnabled(false);
										zutuan_btn.setText("已经参加");
										zutuan_btn.setBackgroundResource(R.drawable.dark_gray_round_corner_normal);
									} else {
										zutuan_btn.setText("我要参与");
										zutuan_btn.setEnabled(true);
										zutuan_btn.setBackgroundResource(R.drawable.blue_round_corner);
									}
								}
								processDetailsDatas(mActivitiesDetailsList);
							}
							// Continues the chain even when the body was null.
							getImagesData();
						}else{
							// A failed detail response closes the screen, since nothing on it can
							// be shown without the detail.
							finish();
						}
					}
				});
			}
		});
	}

	/**
	 * Second step of the chain. It fetches the first page of joined members and turns each avatar
	 * into a thumbnail entry; on every path it then rebuilds the strip and starts comment loading.
	 */
	public void getImagesData() {
		RequestParams params = new RequestParams();
		params.put("method", "fetchDetailJoinList");
		params.put("id", activities.id);
		// Only page 0 of the join list is ever requested here, so the strip shows at most what
		// that page returns, plus the add tile and any uploads.
		params.put("page", 0);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				// An HTTP failure still rebuilds the strip, which then holds just the add tile,
				// and still moves on to comments, so one failed call does not stop the page from
				// loading.
				processImagesList();
				getData(page);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] json) {
				NormalUtil.processResponseData(json, new ResponseDataListener() {
					@Override
					public void response(boolean success, JSONObject result) {
						if (success) {
							MyUsers myUsersList = NormalUtil.getBody(result, MyUsers.class);
							if (myUsersList != null && myUsersList.joinArray != null) {
								// Avatars are appended after existing entries, so the add tile
								// stays at index 0.
								for (MyUser myUser : myUsersList.joinArray) {
									Photo photo = new Photo();
									photo.imageURL = myUser.getAvatar();
									getImagesDataList().add(photo);
								}
							}
						}
						// Runs whether or not the response succeeded, like the failure path above.
						processImagesList();
						getData(page);
					}
				});
			}
		});
	}

	/**
	 * Creates the list on first use with the add-picture entry as its only item. This placeholder
	 * is why index 0 is special in processImagesList.
	 */
	private ArrayList<Photo> getImagesDataList() {
		if (imagesDatas == null) {
			imagesDatas = new ArrayList<Photo>();
			Photo addPhoto = new Photo();
			addPhoto.imageURL = ICON_TAKE_PHOTO;
			imagesDatas.add(addPhoto);
		}
		return imagesDatas;
	}

	/**
	 * Loads one page of comments into the shared list, which the adapter reads directly. The page
	 * argument is sent as given; the field page advances only after a page is added.
	 */
	public void getData(int page) {
		isInvoking = true;
		RequestParams params = new RequestParams();
		params.put("method", "fetchDetailActivityReviews");
		params.put("id", activities.id);
		params.put("page", page);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				getPullRefreshListView().onRefreshComplete();
				isInvoking = false;
				isGetScrollData = true;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] json) {
				NormalUtil.processResponseData(json, new ResponseDataListener() {
					@Override
					public void response(boolean success, JSONObject result) {
						getPullRefreshListView().onRefreshComplete();
						if (!success) {
							isGetScrollData = true;
							isInvoking = false;
							return;
						} else {
							Comments CommentBody = NormalUtil.getBody(result, Comments.class);
							if (CommentBody != null) {
								List<Comment> comments = CommentBody.reviews;
								// A full page is taken to mean more may follow. For example, 10
								// comments keep paging on, while 7 comments mean this was the last
								// page.
								isGetScrollData = comments.size() < 10 ? false : true;
								getDataList().addAll(comments);
								getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
								// The field is named through the outer class because the parameter
								// page shadows it inside this method.
								Nearby_Recomend_ActivitiesDetails_Activity.this.page++;
							} else {
								isGetScrollData = false;
							}
							isInvoking = false;
							// Once paging ends, a load-complete footer is built. Its divider line
							// is hidden for an empty list, and it is attached only when more than
							// three comments are shown.
							if (!isGetScrollData) {
								View footView = View.inflate(mContext, R.layout.temp_inflate_load_complete_layout, null);
								if (getDataList().size() == 0) {
									footView.findViewById(R.id.line).setVisibility(View.GONE);
								}
								if (getDataList().size() > 3) {
									getListView().addFooterView(footView);
								}
								// Disables pulling so no more page loads can be started by pull
								// gestures.
								getPullRefreshListView().setMode(Mode.DISABLED);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * The adapter holds this same list instance, so changes to it appear after
	 * notifyDataSetChanged.
	 */
	private List<Comment> getDataList() {
		if (datas == null) {
			datas = new ArrayList<Comment>();
		}
		return datas;
	}

	/**
	 * Wires the list and gives the header and bottom bar their first styling before the detail
	 * arrives. Bottom-bar click listeners are deliberately left for processDetailsDatas.
	 */
	public void initMainUI() {
		// Only pulling from the end is enabled, and it means load the next page, not refresh.
		getPullRefreshListView().setMode(Mode.PULL_FROM_END);
		getPullRefreshListView().setOnLastItemVisibleListener(lastItemVisibleListener);
		// Image loading pauses while the list is scrolled by touch and keeps running during a
		// fling.
		getPullRefreshListView().setOnScrollListener(new PauseOnScrollListener(MyApplication.getInstance().getImageLoaderInstance(), true, false));
		getPullRefreshListView().setOnRefreshListener(onRefreshListener);
		getPullRefreshListView().setOnPullEventListener(onPullEventListener);
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		getListView().addHeaderView(getHeadView());
		getListView().setOnItemClickListener(onItemClickListener);
		getListView().setCacheColorHint(0);
		getListView().setFooterDividersEnabled(true);
		getListView().setSelector(R.color.transparent);
		getListView().setDividerHeight(0);
		getListView().setBackgroundColor(getResources().getColor(R.color.user_bg));
		getListView().setAdapter(getTemplate_Activity_Fragment_Adapter());

		// Initial styling while the detail is loading. It repeats most of processDetailsDatas,
		// which applies it again once the data arrives.
		Resources resources = getResources();
		int color = resources.getColor(R.color.user_bg);
		TextView time_start = (TextView) getHeadView().findViewById(R.id.time_start);
		time_start.setCompoundDrawablePadding((int) (7 * MyApplication.getInstance().getScale()));
		Drawable drawable = resources.getDrawable(R.drawable.icon_time_clock_normal);
		drawable.setBounds(0, 0, (int) (11 * MyApplication.getInstance().getScale()), (int) (11 * MyApplication.getInstance().getScale()));
		time_start.setCompoundDrawables(drawable, null, null, null);

		TextView time_end = (TextView) getHeadView().findViewById(R.id.time_end);
		time_end.setPadding((int) (18 * MyApplication.getInstance().getScale()), 0, 0, 0);

		TextView film_address = (TextView) getHeadView().findViewById(R.id.film_address);
		film_address.setCompoundDrawablePadding((int) (7 * MyApplication.getInstance().getScale()));
		drawable = resources.getDrawable(R.drawable.icon_lbs_film);
		drawable.setBounds(0, 0, (int) (11 * MyApplication.getInstance().getScale()), (int) (11 * MyApplication.getInstance().getScale()));
		film_address.setCompoundDrawables(drawable, null, null, null);

		TextView activities_type = (TextView) getHeadView().findViewById(R.id.activities_type);
		activities_type.setCompoundDrawablePadding((int) (7 * MyApplication.getInstance().getScale()));
		drawable = resources.getDrawable(R.drawable.icon_activities_type);
		drawable.setBounds(0, 0, (int) (11 * MyApplication.getInstance().getScale()), (int) (11 * MyApplication.getInstance().getScale()));
		activities_type.setCompoundDrawables(drawable, null, null, null);

		// people_count gets its icon only here; processDetailsDatas sets only its text.
		TextView people_count = (TextView) getHeadView().findViewById(R.id.people_count);
		people_count.setCompoundDrawablePadding((int) (7 * MyApplication.getInstance().getScale()));
		drawable = resources.getDrawable(R.drawable.icon_book_people_count);
		drawable.setBounds(0, 0, (int) (11 * MyApplication.getInstance().getScale()), (int) (11 * MyApplication.getInstance().getScale()));
		people_count.setCompoundDrawables(drawable, null, null, null);

		View user_firstpage_bottom_layout = findViewById(R.id.user_firstpage_bottom_layout);
		user_firstpage_bottom_layout.setBackgroundResource(R.drawable.white_squar_background_normal);
		int color1 = resources.getColor(R.color.blue);
		TextView comment_count = (TextView) findViewById(R.id.comment_count);
		int drawablePadding = (int) (2 * MyApplication.getInstance().getScale());
		comment_count.setCompoundDrawablePadding(drawablePadding);
		comment_count.setTextColor(color1);
		drawable = getResources().getDrawable(R.drawable.icon_comment_checked);
		drawable.setBounds(0, 0, (int) (MyApplication.getInstance().getScale() * 20), (int) (MyApplication.getInstance().getScale() * 20));
		comment_count.setCompoundDrawables(null, drawable, null, null);

		// The praise icon starts in the checked style. processDetailsDatas replaces it based on
		// the server's like flag.
		TextView praise_count = (TextView) findViewById(R.id.praise_count);
		praise_count.setTextColor(color1);
		praise_count.setCompoundDrawablePadding(drawablePadding);
		drawable = getResources().getDrawable(R.drawable.icon_praise_checked);
		drawable.setBounds(0, 0, (int) (MyApplication.getInstance().getScale() * 20), (int) (MyApplication.getInstance().getScale() * 20));
		praise_count.setCompoundDrawables(null, drawable, null, null);

		TextView zhuanfa = (TextView) findViewById(R.id.zhuanfa);
		zhuanfa.setTextColor(color1);
		zhuanfa.setCompoundDrawablePadding(drawablePadding);
		drawable = getResources().getDrawable(R.drawable.icon_zhuanfa_checked);
		drawable.setBounds(0, 0, (int) (MyApplication.getInstance().getScale() * 20), (int) (MyApplication.getInstance().getScale() * 20));
		zhuanfa.setCompoundDrawables(null, drawable, null, null);

		TextView share = (TextView) findViewById(R.id.share);
		share.setTextColor(color1);
		share.setCompoundDrawablePadding(drawablePadding);
		drawable = getResources().getDrawable(R.drawable.icon_share_checked);
		drawable.setBounds(0, 0, (int) (MyApplication.getInstance().getScale() * 20), (int) (MyApplication.getInstance().getScale() * 20));
		share.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * Opens the action menu for a tapped comment. The code treats the first two positions as
	 * non-comment rows, so list position p maps to comment p − 2.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Example: with 4 comments, positions 2 to 5 are accepted, and a tap at 5 gives
			// currentPosition 3. The header and footer positions fall outside the range.
			if (position > 1 && position <= getDataList().size() + 1) {
				currentPosition = position - 2;
				showProcessFriendPopuMenu();
			}
		}
	};

	/**
	 * Created once over the shared comment list and the comment row layout.
	 */
	private Topic_Details_Adapter getTemplate_Activity_Fragment_Adapter() {
		if (mTemplate_Activity_Fragment_Adapter == null) {
			mTemplate_Activity_Fragment_Adapter = new Topic_Details_Adapter((Activity) mContext, getDataList(), R.layout.topic_details_item_channel);
		}
		return mTemplate_Activity_Fragment_Adapter;
	}

	/**
	 * Formats the current time as an abbreviated date and time in the device locale.
	 */
	public String getLastUpdatedLabel() {
		String label = DateUtils.formatDateTime((Activity) mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		return label;
	}

	/**
	 * Called on every pull. When paging has ended, it ends the refresh at once so the pull
	 * indicator does not stay visible.
	 */
	private OnPullEventListener<ListView> onPullEventListener = new OnPullEventListener<ListView>() {
		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
			if (!isGetScrollData) {
				mPullRefreshListView.onRefreshComplete();
			}
		}
	};

	private OnRefreshListener<ListView> onRefreshListener = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull from the end, the list's only mode, loads the next page.
			if (NetUtil.isNetWorkAviliable() && refreshView.getCurrentMode().showFooterLoadingLayout()) {
				// Requests the stored next page only when more pages are expected and no guarded
				// request is in flight.
				if (isGetScrollData && !isInvoking) {
					getData(page);
				}
			}
		}
	};

	/**
	 * Loads the next page automatically when the last row scrolls into view, under the same guard
	 * as a pull.
	 */
	private OnLastItemVisibleListener lastItemVisibleListener = new OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			if (isGetScrollData && !isInvoking) {
				getData(page);
			}
		}
	};

	/**
	 * Looked up once. initTopUI calls this many times inside its loop.
	 */
	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	/**
	 * Uploads one picture as multipart form data. On success the new picture joins the member
	 * strip using the local file rather than a server URL.
	 */
	private void postActivityImage(final File file) {
		getLoadingDialog().showDialog(this, "请稍候...", true);
		RequestParams params = new RequestParams();
		try {
			params.put("method", "postActivityImage");
			// Adding a File can throw FileNotFoundException. That path shows a toast and returns
			// before any request is sent, but the loading dialog opened above is left showing.
			params.put("image", file);
			params.put("id", activities.id);
			params.put("token", NormalUtil.getAccessToken());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			NormalUtil.showToast(mContext, "图片不存在");
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				getLoadingDialog().hideDialog(Nearby_Recomend_ActivitiesDetails_Activity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new ResponseDataListener() {
					@Override
					public void response(boolean success, JSONObject result) {
						getLoadingDialog().hideDialog(Nearby_Recomend_ActivitiesDetails_Activity.this);
						if (success) {
							NormalUtil.showToastWithImage(mContext, "上传成功");
							Photo photo = NormalUtil.getBody(result, Photo.class);
							// The URL in the response is replaced with the local file URI, so the
							// new tile displays from disk straight away.
							photo.imageURL = Uri.fromFile(file).toString();
							// Appended at the end of the strip, after the members' avatars.
							getImagesDataList().add(photo);
							processImagesList();
						}
					}
				});
			}
		});
	}

	/**
	 * Builds the reply, delete or report menu for the comment at currentPosition. A fresh root
	 * view is inflated on every call, while the window object is reused until dismiss clears it.
	 */
	private void showProcessFriendPopuMenu() {
		mPopuRootView = View.inflate(mContext, R.layout.temp_inflate_process_friend_popu_layout, null);
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
		// Tapping the dimmed area outside the buttons closes the menu.
		mPopuRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(mProcessFriendWindow);
			}
		});
		mPopuRootView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
		Comment currentCmment = getDataList().get(currentPosition);
		// The comment counts as the user's own when its nickname matches the current user's
		// nickname.
		if (NormalUtil.processStr(currentCmment.nickname).equals(NormalUtil.getCurrentUser().getNickname())) {
			Button replye = (Button) mPopuRootView.findViewById(R.id.add_friend);
			replye.setOnClickListener(this);
			// INVISIBLE rather than GONE, so the reply button keeps its space in the layout.
			replye.setVisibility(View.INVISIBLE);
			Button jubao = (Button) mPopuRootView.findViewById(R.id.jubao);
			jubao.setText("删除");
			jubao.setTextColor(getResources().getColor(R.color.red));
			jubao.setOnClickListener(this);
		} else {
			Button replye = (Button) mPopuRootView.findViewById(R.id.add_friend);
			replye.setText("回复");
			replye.setOnClickListener(this);

			Button jubao = (Button) mPopuRootView.findViewById(R.id.jubao);
			jubao.setOnClickListener(this);
		}

		Button cancelbtn = (Button) mPopuRootView.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);

		if (mProcessFriendWindow == null) {
			mProcessFriendWindow = new PopupWindow(mContext);
			mProcessFriendWindow.setWidth(LayoutParams.MATCH_PARENT);
			mProcessFriendWindow.setHeight(LayoutParams.MATCH_PARENT);
			// Translucent black backdrop over the whole screen.
			mProcessFriendWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			mProcessFriendWindow.setFocusable(false);
			mProcessFriendWindow.setOutsideTouchable(true);
		}
		// The content is replaced on each call because the root view was re-inflated above.
		mProcessFriendWindow.setContentView(mPopuRootView);
		show(mProcessFriendWindow);
	}

	/**
	 * Plays the slide-out animation on the shared root view and closes the popup when the
	 * animation ends. A null window does nothing, so dismissing a menu that was never opened is
	 * harmless.
	 */
	private void dismiss(final PopupWindow mUserPopWindow) {
		if (mUserPopWindow != null) {
			mPopuRootView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out));
			mPopuRootView.getAnimation().setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The close is posted to the main thread's queue instead of being done inside
					// the animation callback, so the window is removed after the callback returns.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							// Both popups are closed and nulled whichever one was passed in, so
							// each open creates a fresh PopupWindow.
							if (mProcessFriendWindow != null) {
								mProcessFriendWindow.dismiss();
								mProcessFriendWindow = null;
							}
							if (mCheckPicWindow != null) {
								mCheckPicWindow.dismiss();
								mCheckPicWindow = null;
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Anchors the full-screen popup at the bottom of the activity's window.
	 */
	private void show(PopupWindow mUserPopupWindow) {
		if (mUserPopupWindow != null) {
			mUserPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			mUserPopupWindow.update();
		}
	}

	/**
	 * Deletes the user's own comment at currentPosition. The same index is read again when the
	 * response arrives to remove the local row.
	 */
	public void deleteActivityReplyAction() {
		getLoadingDialog().showDialog(this, "请稍候...", true);
		isInvoking = true;
		RequestParams params = new RequestParams();
		params.put("method", "deleteActivityReplyAction");
		// The server is sent the comment's own ID, not the activity id.
		params.put("reviewID", getDataList().get(currentPosition).ID);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				isInvoking = false;
				getLoadingDialog().hideDialog(Nearby_Recomend_ActivitiesDetails_Activity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new ResponseDataListener() {
					@Override
					public void response(boolean success, JSONObject response) {
						isInvoking = false;
						getLoadingDialog().hideDialog(Nearby_Recomend_ActivitiesDetails_Activity.this);
						if (success) {
							// Removes by the index stored when the menu opened.
							getDataList().remove(currentPosition);
							// Both counts go down by one but are clamped at zero. For example,
							// reviewsCount 0 stays 0, and 5 becomes 4.
							activities.reviewsCount = (activities.reviewsCount - 1 < 0) ? 0 : activities.reviewsCount - 1;
							mActivitiesDetailsList.reviewsCount = (mActivitiesDetailsList.reviewsCount - 1 >= 0) ? mActivitiesDetailsList.reviewsCount - 1 : 0;
							TextView datas_count = (TextView) getHeadView().findViewById(R.id.datas_count);
							datas_count.setText("评论  " + mActivitiesDetailsList.reviewsCount);
							getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
							NormalUtil.showToast(mContext, "删除成功！");
						}
					}
				});
			}
		});
	}

	/**
	 * Sends a report for another user's comment. The request carries the activity id with type
	 * activity.
	 */
	public void reportOtherReviewAction() {
		getLoadingDialog().showDialog(this, "请稍候...", true);
		isInvoking = true;
		RequestParams params = new RequestParams();
		params.put("method", "reportOtherReviewAction");
		params.put("id", activities.id);
		params.put("type", "activity");
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				isInvoking = false;
				getLoadingDialog().hideDialog(Nearby_Recomend_ActivitiesDetails_Activity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new ResponseDataListener() {
					@Override
					public void response(boolean success, JSONObject response) {
						isInvoking = false;
						getLoadingDialog().hideDialog(Nearby_Recomend_ActivitiesDetails_Activity.this);
						if (success) {
							NormalUtil.showToast(mContext, "举报成功！");
						}
					}
				});
			}
		});
	}

	/**
	 * Makes a downscaled JPEG copy of a picked or captured image and saves it under the app's
	 * picture directory. It returns true only if that save succeeds, and sets path as a side
	 * effect.
	 */
	private boolean processFile(File file) {
		boolean status = false;
		if (file != null && file.exists()) {
			try {
				Options op = new BitmapFactory.Options();
				// The first decode reads only the dimensions, so no pixels are loaded into memory.
				op.inJustDecodeBounds = true;
				InputStream boundsStream = getContentResolver().openInputStream(Uri.fromFile(file));
				BitmapFactory.decodeStream(boundsStream, null, op);
				boundsStream.close();
				// Each ratio is rounded up. Example: a 4000×3000 image on a 1080×1920 screen gives
				// wRatio 4 and hRatio 2, so the sample size is 4. A 2000×1000 image gives 2 and 1,
				// and stays at full size.
				int wRatio = (int) Math.ceil(op.outWidth / (float) MyApplication.getInstance().getScreenWidth());
				int hRatio = (int) Math.ceil(op.outHeight / (float) MyApplication.getInstance().getScreenHeight());
				op.inSampleSize = 1;
				// Downsampling happens only when both ratios exceed 1, and then the larger ratio
				// wins.
				if (wRatio > 1 && hRatio > 1) {
					if (wRatio > hRatio) {
						op.inSampleSize = wRatio;
					} else {
						op.inSampleSize = hRatio;
					}
				}
				op.inJustDecodeBounds = false;
				// The full decode reuses the same options object, now with inSampleSize set.
				Bitmap pic = ImageUtil.loadExifBitmap(file.getPath(), op, true);

				// The file name is the current time in milliseconds, so each processed picture
				// gets a new file.
				path = new StringBuilder(String.valueOf(FileUtils.getSDApplicationNormalPicDir())).append(System.currentTimeMillis()).append(".jpg").toString();
				// The copy is saved at quality 0.85. Any exception before this returns false and
				// shows a toast.
				status = FileUtils.saveBitmapToFile(pic, path, 0.85f);
			} catch (Exception e) {
				e.printStackTrace();
				NormalUtil.showToast(mContext, "图片处理失败");
			}
		} else {
			NormalUtil.showToast(mContext, "图片不存在");
		}
		return status;
	}

	/**
	 * Opens the system picker for gallery images under request code 1.
	 */
	private void selectAvatarFromAlbum() {
		Intent innerIntent = new Intent(Intent.ACTION_PICK, Images.Media.EXTERNAL_CONTENT_URI);
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, 1);
	}

	/**
	 * Asks the camera to write to the app's fixed capture file under request code 2. The result is
	 * then read from that file instead of from the returned intent.
	 */
	private void selectAvatarFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri imageUri = Uri.fromFile(FileUtils.getSDApplicationCameraPicFile());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 2);
	}

	/**
	 * Builds the add-picture menu with camera and album choices. The delete option and its divider
	 * in the shared layout are hidden.
	 */
	private void showCheckPicPopMenu() {
		mPopuRootView = View.inflate(mContext, R.layout.temp_inflate_select_photos_popu_layout, null);
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
		mPopuRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(mCheckPicWindow);
			}
		});
		mPopuRootView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
		Button tip_label = (Button) mPopuRootView.findViewById(R.id.tip_label);
		Button delete = (Button) mPopuRootView.findViewById(R.id.delete);
		View delete_line = mPopuRootView.findViewById(R.id.delete_line);
		delete_line.setVisibility(View.GONE);
		delete.setVisibility(View.GONE);
		tip_label.setText("添加图片");

		Button fromcamera = (Button) mPopuRootView.findViewById(R.id.fromcamera);
		fromcamera.setText("拍照");
		fromcamera.setOnClickListener(this);

		Button fromphotos = (Button) mPopuRootView.findViewById(R.id.fromphotos);
		fromphotos.setText("相册");
		fromphotos.setOnClickListener(this);

		Button cancelbtn = (Button) mPopuRootView.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);

		if (mCheckPicWindow == null) {
			mCheckPicWindow = new PopupWindow(mContext);
			mCheckPicWindow.setWidth(LayoutParams.MATCH_PARENT);
			mCheckPicWindow.setHeight(LayoutParams.MATCH_PARENT);
			mCheckPicWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			mCheckPicWindow.setFocusable(false);
			mCheckPicWindow.setOutsideTouchable(true);
		}
		mCheckPicWindow.setContentView(mPopuRootView);
		show(mCheckPicWindow);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results of any request code are ignored.
		if (resultCode == RESULT_OK) {
			// Camera results are handled separately because the camera writes to a file and may
			// return no intent data.
			if (data != null && requestCode != 2) {
				switch (requestCode) {
				case 1:
					// Album pick: the returned URI becomes a file path, the picture is downscaled
					// into a new file, and that copy is uploaded.
					Uri mUri = CameraUtil.cameraPicsProcesser(data, mContext, false);
					if (mUri != null) {
						String picPath = FileUtils.uri2Path(mUri, mContext);
						File file = new File(picPath);
						if (processFile(file)) {
							postActivityImage(new File(path));
						}
					}
					break;
				// A comment posted from the comment screen is shown at the top of the list, and
				// the header count and the passed-in parcel both go up by one.
				case Constants.RC_SELECT_FROM_COMMENT_ACTIVITY:
					Parcelable parcelableExtra = data.getParcelableExtra("comment");
					if (parcelableExtra != null) {
						Comment comment = (Comment) parcelableExtra;
						getDataList().add(0, comment);
						getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
						
						mActivitiesDetailsList.reviewsCount = mActivitiesDetailsList.reviewsCount + 1;
						TextView datas_count = (TextView) getHeadView().findViewById(R.id.datas_count);
						datas_count.setText("评论  " + mActivitiesDetailsList.reviewsCount);
						activities.reviewsCount = activities.reviewsCount + 1;
					}
					break;
				}
			} else if (requestCode == 2) {
				// Camera capture: the fixed capture file is checked, processed into a resized copy
				// and uploaded. The upload is skipped if no output path was produced.
				CameraUtil.cameraPicsProcesser(data, mContext, false);
				File file = FileUtils.getSDApplicationCameraPicFile();
				if (file.exists() && file.isFile()) {
					if (processFile(file)) {
						if (!"".equals(NormalUtil.processStr(path))) {
							file = new File(path);
							postActivityImage(file);
						}
					}
				}
			}
		}
		// The superclass still receives every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed closes the activity, so the caller receives
		// it.
		backPreView();
		super.onBackPressed();
	}
	
	/**
	 * Returns the changed parcel and its row index only when the review, praise or join count
	 * differs from the starting snapshot; otherwise no result is set.
	 */
	private void backPreView(){
		if(oldActivities.reviewsCount != activities.reviewsCount ||
				oldActivities.praiseCount != activities.praiseCount ||
				oldActivities.hasJoinCount != activities.hasJoinCount){
			Intent data = new Intent();
			data.putExtra("position", position);
			data.putExtra("activities" , activities);
			setResult(RESULT_OK , data);
		}
	}

	@Override
	public void onClick(View v) {
		// One handler for the bottom bar, the popup buttons, the join button, the members link and
		// the top bar's back button, dispatched by view id.
		switch (v.getId()) {
		case R.id.fromphotos:
			dismiss(mCheckPicWindow);
			selectAvatarFromAlbum();
			break;
		case R.id.fromcamera:
			dismiss(mCheckPicWindow);
			selectAvatarFromCamera();
			break;
		case R.id.cancelbtn:
			// The cancel id exists in both popups, so both are asked to close. Only a window that
			// is not null reacts.
			dismiss(mProcessFriendWindow);
			dismiss(mCheckPicWindow);
			break;
		case R.id.left_btn:
			// The back button on the top bar follows the same path as the system back key: it sets
			// the result first, then finishes.
			backPreView();
			finish();
			break;
		case R.id.look_book_people_list:
			Intent intent = new Intent(mContext, ActivitiesBookMembersActivity.class);
			intent.putExtra("activities", activities);
			startActivity(intent);
			break;
		case R.id.zutuan_btn:
			// Join is ignored while another guarded request is in flight.
			if(!isInvoking){
				joinActivityAction();
			}
			break;
		case R.id.jubao:// 删除自己的评论或举报他人的评论
			dismiss(mProcessFriendWindow);
			// Deciding between delete and report uses the same nickname match that built the menu.
			// A delete runs even while another request is busy, while a report waits on the flag.
			Comment currentCmment2 = getDataList().get(currentPosition);
			if (NormalUtil.processStr(currentCmment2.nickname).equals(NormalUtil.getCurrentUser().getNickname())) {
				deleteActivityReplyAction();
				break;
			}
			if (!isInvoking) {
				reportOtherReviewAction();
			}
			break;
		case R.id.add_friend:
				dismiss(mProcessFriendWindow);
				Intent intent1 = new Intent(mContext, UserCommentActivity.class);
				intent1.putExtra("activities", activities);
				intent1.putExtra("booleanVar", true);
				// Replying passes the target comment along, and the result comes back through the
				// comment request code like a new comment.
				intent1.putExtra("comment", (Parcelable) getDataList().get(currentPosition));
				startActivityForResult(intent1, Constants.RC_SELECT_FROM_COMMENT_ACTIVITY);
			break;
		case R.id.comment_count:
			Intent intent2 = new Intent(mContext, UserCommentActivity.class);
			intent2.putExtra("activities", activities);
			startActivityForResult(intent2, Constants.RC_SELECT_FROM_COMMENT_ACTIVITY);
			break;
		case R.id.praise_count:
			// A second like is refused locally with a toast and sends no request.
			if (NormalUtil.isYes(mActivitiesDetailsList.IlikeOr)) {
				NormalUtil.showToast(mContext, "你已有趣TA啦!");
				break;
			}
			likeDetailActivityAction();
			break;
		case R.id.zhuanfa:
			Intent intent3 = new Intent(mContext, ZhuanFa_Members_List_Activity.class);
			intent3.putExtra("parcelable", activities);
			startActivity(intent3);
			break;
		case R.id.share:
			// Sharing passes the activity id as a string and a fixed label for the type.
			MyApplication.getInstance().showSocializeSharingPopupWindow(Nearby_Recomend_ActivitiesDetails_Activity.this, activities.id + "", "活动");
			break;
		}
	}
}
