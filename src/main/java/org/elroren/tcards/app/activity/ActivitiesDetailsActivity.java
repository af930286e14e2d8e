/*
 * Shows the details of one activity taken from the Parcelable "activities" Intent extra, in a
 * pull-to-refresh list whose header view holds the details and whose rows hold paged comments.
 * Loading is a chain of POST requests to Constants.BASEURL: getDetailsData runs first, its success
 * calls getImagesData, and that call's response or failure starts getData for page 0. Join, like,
 * comment, delete and upload actions update the fetched details and the passed-in object in place.
 * backPreView returns that object as the result when its counts differ from the snapshot taken in
 * onCreate. The isInvoking and isGetScrollData flags gate comment paging and some of the actions.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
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
import org.elroren.tcards.app.bean.Photo;
import org.elroren.tcards.app.bean.Photos;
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

/**
 * 活动详情
 */
public class ActivitiesDetailsActivity extends BaseActivity implements OnClickListener {

	/**
	 * Found lazily by getPullRefreshListView; onPullEventListener reads this field directly, which
	 * works because initMainUI calls the getter before that listener is registered.
	 */
	private PullToRefreshListView mPullRefreshListView;
	private View mPopuRootView;
	private ListView listView;
	/**
	 * Both popups are built on demand. The runnable posted by dismiss sets both fields back to
	 * null, so each later show builds a new window.
	 */
	private PopupWindow mProcessFriendWindow,mCheckPicWindow;
	private Context mContext;
	/**
	 * activities is the object passed in by the caller; it is changed in place and sent back by
	 * backPreView. oldActivities holds only three counts copied in onCreate, as the baseline for
	 * that comparison.
	 */
	private Activities activities,oldActivities;
	/**
	 * The caller's list position, or -1 if none was sent; it is returned unchanged with the result
	 * so the caller knows which row to update.
	 */
	private int position;
	private View headView;
	/**
	 * 评论列表
	 */
	private List<Comment> datas = null;

	/**
	 * Null until getDetailsData succeeds. The join button and bottom-bar listeners, whose handlers
	 * read this object, are attached in processDetailsDatas, and that method runs only after it is
	 * non-null.
	 */
	private ActivitiesDetails mActivitiesDetailsList;
	private Topic_Details_Adapter mTemplate_Activity_Fragment_Adapter;
	/**
	 * scrollView 是否获得数据
	 */
	private boolean isGetScrollData = true;
	/**
	 * Next comment page to request, starting at 0. The response handler in getData increments it
	 * only when a page parses to a non-null body, so a failed page is asked for again.
	 */
	public int page = 0;
	/**
	 * Set while a join, comment-page, delete or report request is in flight. Paging, the join
	 * button and reporting do nothing while it is set. The like and upload requests leave it
	 * alone.
	 */
	protected boolean isInvoking = false;
	/**
	 * Index into datas of the comment tapped in the list, computed in onItemClickListener. It
	 * stays -1 until a comment is tapped.
	 */
	protected int currentPosition = -1;
	private LinearLayout top_topbar_containerLinearLayout,images;

	public PullToRefreshListView getPullRefreshListView() {
		if (mPullRefreshListView == null) {
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_fragment_list);
		}
		return mPullRefreshListView;
	}

	public ListView getListView() {
		if (listView == null) {
			listView = getPullRefreshListView().getRefreshableView();
		}
		return listView;
	}

	/**
	 * Inflated once with no parent. initMainUI adds this same instance as the list header, so
	 * every later findViewById and setText on it changes what is on screen.
	 */
	public View getHeadView() {
		if (headView == null) {
			headView = View.inflate(mContext,
					R.layout.temp_inflate_activities_details_headview_layout, null);
		}
		return headView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is this activity itself, which is why later code can cast it to Activity.
		mContext = this;
		setContentView(R.layout.activity_topic_details);
		activities = getIntent().getParcelableExtra("activities");
		// The counts are copied before any request can change them; backPreView compares against
		// this copy to decide whether to return a result.
		oldActivities = new Activities();
		if (activities != null) {
			oldActivities.reviewsCount = activities.reviewsCount;
			oldActivities.praiseCount = activities.praiseCount;
			oldActivities.hasJoinCount = activities.hasJoinCount;
		}
		position = getIntent().getIntExtra("position", -1);
		initTopUI();
		// Without the extra, only the top bar is built. No list is set up and no request is sent.
		if (activities != null) {
			initMainUI();
			getDetailsData();
		}
	}

	public void initTopUI() {
		// The theme_style value picks one of three top-bar layouts. The loop below then works on
		// whichever child of the container is left visible.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),R.id.layout_topbar_10, "活动详情", true, false);
		}else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),R.id.layout_topbar_11, "活动详情", true, false);
		}else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),R.id.layout_topbar, "活动详情", true, false);
		}
		RelativeLayout firstTopLayout,secondTopLayout;
		View backBtn,moreBtn;
		// Each child of the container is cast to RelativeLayout. Only the first visible one is
		// wired: its child 0 becomes the back area, and child 1 is passed to processingGrandson as
		// the more button. Clicks on the back area go to onClick, which dispatches on the view id.
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			firstTopLayout = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
			if (firstTopLayout.getVisibility() == View.GONE) {
				continue;
			}
			secondTopLayout = (RelativeLayout) firstTopLayout.getChildAt(0);
			moreBtn = firstTopLayout.getChildAt(1);
			TopViewUtil.processingGrandson(firstTopLayout, secondTopLayout, moreBtn, "back_btn", "none_btn");
			backBtn = secondTopLayout;
			backBtn.setOnClickListener(this);
			break;
		}
	}
	
	private void processDetailsDatas(ActivitiesDetails details) {
		// The join button and bottom-bar listeners are attached here and not in initMainUI, so
		// taps do nothing until the details have loaded.
		findViewById(R.id.zutuan_btn).setOnClickListener(this);
		Resources res = getResources();
		TextView time_start = (TextView) getHeadView().findViewById(R.id.time_start);
		// Sizes are dp-like values multiplied by the app scale. At scale 2.0 the 11 gives a
		// 22-pixel icon square and the 7 gives 14 pixels of padding.
		time_start.setCompoundDrawablePadding((int)(7*MyApplication.getInstance().getScale()));
		Drawable drawable = res.getDrawable(R.drawable.icon_time_clock_normal);  
		drawable.setBounds(0, 0, (int)(11*MyApplication.getInstance().getScale()), (int)(11*MyApplication.getInstance().getScale()));  
		time_start.setCompoundDrawables(drawable, null, null, null);

		TextView time_end = (TextView) getHeadView().findViewById(R.id.time_end);
		time_end.setPadding((int)(18*MyApplication.getInstance().getScale()), 0, 0, 0);
		
		TextView film_address = (TextView) getHeadView().findViewById(R.id.film_address);
		film_address.setCompoundDrawablePadding((int)(7*MyApplication.getInstance().getScale())); 
		drawable = res.getDrawable(R.drawable.icon_lbs_film);  
		drawable.setBounds(0, 0, (int)(11*MyApplication.getInstance().getScale()), (int)(11*MyApplication.getInstance().getScale()));  
		film_address.setCompoundDrawables(drawable, null, null, null);

		TextView activities_type = (TextView) getHeadView().findViewById(R.id.activities_type);
		activities_type.setCompoundDrawablePadding((int)(7*MyApplication.getInstance().getScale())); 
		drawable = res.getDrawable(R.drawable.icon_activities_type); 
		drawable.setBounds(0, 0, (int)(11*MyApplication.getInstance().getScale()), (int)(11*MyApplication.getInstance().getScale()));
		activities_type.setCompoundDrawables(drawable, null, null, null);
		
		TextView people_count = (TextView) getHeadView().findViewById(R.id.people_count);  
		people_count.setCompoundDrawablePadding((int)(7*MyApplication.getInstance().getScale())); 
		drawable = res.getDrawable(R.drawable.icon_book_people_count);
		drawable.setBounds(0, 0, (int)(11*MyApplication.getInstance().getScale()),(int)(11*MyApplication.getInstance().getScale()));
		people_count.setCompoundDrawables(drawable, null, null, null);
		TextView content = (TextView) getHeadView().findViewById(R.id.content);
		// The content text goes through FaceConversionUtil.getExpressionString before it is shown,
		// so the view receives whatever that returns rather than the raw string.
		content.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, details.content));
		((TextView) getHeadView().findViewById(R.id.datas_count)).setText("评论  "+details.reviewsCount);
		((TextView) getHeadView().findViewById(R.id.youqu_count)).setText("有趣  "+details.praisesCount);
		
		// The card is looked up by processed cardName. If no card matches, the icon views keep
		// their layout defaults.
		Card card = NormalUtil.getCardsMap().get(NormalUtil.processStr(details.cardName));
		if (null != card) {
			FontIconView card_icon_bg = (FontIconView)getHeadView(). findViewById(R.id.card_icon_bg);
			ImageView card_icon = (ImageView)getHeadView() .findViewById(R.id.card_icon);
			card_icon_bg.setTextColor(Color.parseColor(card.getColor()));
			ImageUtil.setItemRoundImageView(card_icon, card.getUrl(),0, ImageScaleType.EXACTLY, 180, true);
		}
		ImageView coverImage = (ImageView) getHeadView().findViewById(R.id.coverImage);
		TextView nickname = (TextView)getHeadView() .findViewById(R.id.nickname);
		TextView title = (TextView)getHeadView() .findViewById(R.id.title);
		nickname.setText(NormalUtil.processStr(details.publishName));
		title.setText(NormalUtil.processStr(details.title));
		time_start.setText(NormalUtil.processStr(details.startTime));
		time_end.setText(NormalUtil.processStr(details.endTime));
		film_address.setText(NormalUtil.processStr(details.place));
		activities_type.setText(NormalUtil.processStr(details.getBusinessName()));
		// hasJoinCount is concatenated with the unit before processStr. A count of 5 shows as the
		// label followed by "5人".
		people_count.setText("已参加人数：  "+NormalUtil.processStr(details.hasJoinCount+"人"));
		ImageUtil.setItemImageView(coverImage,NormalUtil.processStr(details.image), 0 ,
				ImageScaleType.EXACTLY,false,null);
		
		// The bottom-bar styling repeats what initMainUI set and adds the click listeners. The
		// praise icon is the only part that depends on the data.
		View user_firstpage_bottom_layout = findViewById(R.id.user_firstpage_bottom_layout);
		user_firstpage_bottom_layout.setBackgroundResource(R.drawable.white_squar_background_normal);
		int colorID = res.getColor(R.color.blue);
		TextView comment_count = (TextView) findViewById(R.id.comment_count);
		comment_count.setOnClickListener(this);
		int padding = (int)(2*MyApplication.getInstance().getScale());
		comment_count.setCompoundDrawablePadding(padding);
		comment_count.setTextColor(colorID);
		drawable = res.getDrawable(R.drawable.icon_comment_checked);
		drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),(int)(20*MyApplication.getInstance().getScale()));
		comment_count.setCompoundDrawables(null, drawable, null, null);
		
		// Both branches attach the same listener and colour. Only the icon differs, checked when
		// IlikeOr is yes and normal otherwise.
		if ( NormalUtil.isYes(details.IlikeOr)) {
			TextView praise_count = (TextView) findViewById(R.id.praise_count);
			praise_count.setOnClickListener(this);
			praise_count.setTextColor(colorID);
			praise_count.setCompoundDrawablePadding(padding);
			drawable = res.getDrawable(R.drawable.icon_praise_checked); 
			drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),(int)(20*MyApplication.getInstance().getScale()));
			praise_count.setCompoundDrawables(null, drawable, null, null); 
		}else{
			TextView praise_count = (TextView) findViewById(R.id.praise_count);
			praise_count.setOnClickListener(this);
			praise_count.setTextColor(colorID);
			praise_count.setCompoundDrawablePadding(padding);
			drawable = res.getDrawable(R.drawable.icon_praise_normal); 
			drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),(int)(20*MyApplication.getInstance().getScale()));
			praise_count.setCompoundDrawables(null, drawable, null, null); 
		}
		TextView zhuanfa = (TextView) findViewById(R.id.zhuanfa);
		zhuanfa.setOnClickListener(this);
		zhuanfa.setTextColor(colorID);
		zhuanfa.setCompoundDrawablePadding(padding);
		drawable = res.getDrawable(R.drawable.icon_zhuanfa_checked); ;
		drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),(int)(20*MyApplication.getInstance().getScale()));
		zhuanfa.setCompoundDrawables(null, drawable, null, null);
		
		TextView share = (TextView) findViewById(R.id.share);
		share.setOnClickListener(this);
		share.setTextColor(colorID);
		share.setCompoundDrawablePadding(padding);
		drawable = res.getDrawable(R.drawable.icon_share_checked); 
		drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),(int)(20*MyApplication.getInstance().getScale()));
		share.setCompoundDrawables(null, drawable, null, null); 
	}
	
	/**
	 * Image URL of the first tile in the photo strip. getImagesDataList seeds the list with it,
	 * and the large-view click drops entries by matching this exact string.
	 */
	private static final String ICON_TAKE_PHOTO = "drawable://2130837900";
	
	/**
	 * Rebuilds the strip from scratch on every call: removeAllViews, then one square ImageView per
	 * entry of getImagesDataList, with the add tile first.
	 */
	private void processImagesList(){
		if (null == images) {
			images = (LinearLayout) getHeadView().findViewById(R.id.activities_images);
			View look_book_people_list = getHeadView().findViewById(R.id.look_book_people_list);
			look_book_people_list.setOnClickListener(this);
		}
		images.removeAllViews();
		// Three square tiles per row. With a 1080-pixel screen and scale 3, (1080 - 45*3) / 3
		// gives 315-pixel tiles.
		int width = (int)((MyApplication.getInstance().getScreenWidth() -45*MyApplication.getInstance().getScale())/3);
		int color = getResources().getColor(R.color.user_bg);
		
		int size = getImagesDataList().size();
		for (int i = 0; i < size; i++) {
			
			Photo photo = getImagesDataList().get(i);
			ImageView imageView = new ImageView(mContext);
			// Tile 0 is the add tile, which is filtered out of the list sent to
			// LargeViewPictureActivity. The tile at i is therefore photo i-1 there; for example,
			// the third tile (i = 2) opens photo 1.
			if (i != 0) {
				imageView.setTag(R.id.position, i-1);
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, LargeViewPictureActivity.class);
						ArrayList<Photo> tempList = new ArrayList<Photo>();
						// The list is rebuilt at click time, so photos uploaded after the strip
						// was drawn are included.
						for (Photo photo : getImagesDataList()) {
							if (!photo.getImageURL().equals(ICON_TAKE_PHOTO)) {
								tempList.add(photo);
							}
						}
						intent.putExtra("photos", tempList);
						intent.putExtra("position", Integer.parseInt(v.getTag(R.id.position).toString()));
						startActivity(intent);
					}
				});
			}else {
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Adding photos requires IhasJoinOr to be yes. joinActivityAction sets it
						// on success, so joining in this session unlocks the tile without a
						// reload.
						if (mActivitiesDetailsList != null && NormalUtil.isYes(mActivitiesDetailsList.IhasJoinOr)) {
							showCheckPicPopMenu();
						}else {
							NormalUtil.showToast(mContext, "还未参加活动！");
						}
					}
				});
			}
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageView.setBackgroundColor(color);
			ImageUtil.setItemImageView(imageView, photo.getImageURL(), 0 ,ImageScaleType.EXACTLY,false,null);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(width, width);
			// Every tile except the last gets a right margin of 5 * scale, so gaps appear only
			// between tiles.
			if (i != size-1) {
				lParams.rightMargin = (int)(5*MyApplication.getInstance().getScale());
			}
			images.addView(imageView, lParams);
		}
	}
	/**
	 * Posts a join request for activities.id. isInvoking is set before sending, and the join
	 * button's click checks it, so a second tap during the request is ignored.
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
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the button keeps its previous state and isInvoking is cleared, so the
				// user can tap join again.
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				getLoadingDialog().hideDialog(ActivitiesDetailsActivity.this);
				isInvoking = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new ResponseDataListener() {
					@Override
					public void response(boolean dataStatus, JSONObject jsonObject) {
						isInvoking = false;
						getLoadingDialog().hideDialog(ActivitiesDetailsActivity.this);
						if (dataStatus) {

							// Both views come from the header; the button changes to the same grey
							// "joined" look that getDetailsData uses for an already-joined user.
							TextView people_count =(TextView) getHeadView().findViewById(R.id.people_count);
							Button zutuan_btn = (Button)getHeadView(). findViewById(R.id.zutuan_btn);
							zutuan_btn.setEnabled(false);
							zutuan_btn.setText("已经参加");
							zutuan_btn.setBackgroundResource(R.drawable.dark_gray_round_corner_normal);
							// The shown count is hasJoinCount + 1, but hasJoinCount itself is left
							// as it is. Setting IhasJoinOr to YES is what unlocks the add-photo
							// tile. The list's item takes the join, so Back hands it to the list.
							people_count.setText("已参加人数："+(mActivitiesDetailsList.hasJoinCount+1)+"人");
							mActivitiesDetailsList.IhasJoinOr="YES";
							activities.hasJoinCount=activities.hasJoinCount+1;
							activities.IhasJoinOr="YES";
						}
					}
				});
			}
		});
	}
	/**
	 * 喜欢活动
	 */
	public void likeDetailActivityAction(){
		getLoadingDialog().showDialog(this, "请稍候...", true);
		RequestParams params = new RequestParams();
		params.put("method", "likeDetailActivityAction");
		params.put("id",activities.id);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				// Calls onRefreshComplete in case the list is in a refreshing state, then hides
				// the dialog; nothing else is changed on failure.
				getPullRefreshListView().onRefreshComplete();
				getLoadingDialog().hideDialog(ActivitiesDetailsActivity.this);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new ResponseDataListener() {
					@Override
					public void response(boolean dataStatus, JSONObject jsonObject) {
						getLoadingDialog().hideDialog(ActivitiesDetailsActivity.this);
						if (dataStatus) {
							TextView praise_count = (TextView) findViewById(R.id.praise_count);
							praise_count.setCompoundDrawablePadding((int)(2*MyApplication.getInstance().getScale()));
							Drawable drawable = getResources().getDrawable(R.drawable.icon_praise_checked);
							drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),(int)(20*MyApplication.getInstance().getScale()));
							praise_count.setCompoundDrawables(null, drawable, null, null); 
							// The counts are raised locally by one rather than re-fetched. On
							// activities both praisesCount and praiseCount are raised, and
							// backPreView compares praiseCount.
							mActivitiesDetailsList.IlikeOr="YES";
							mActivitiesDetailsList.praisesCount=mActivitiesDetailsList.praisesCount+1;
							activities.praisesCount=activities.praisesCount+1;
							activities.praiseCount=activities.praiseCount+1;
							activities.IlikeOr="YES";
							((TextView) getHeadView().findViewById(R.id.youqu_count)).setText("有趣  "+mActivitiesDetailsList.praisesCount);
						}
					}
				});
			}
		});
	}

	/**
	 * 查活动详情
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
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				getPullRefreshListView().onRefreshComplete();
				getLoadingDialog().hideDialog(ActivitiesDetailsActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new ResponseDataListener() {
					@Override
					public void response(boolean dataStatus, JSONObject jsonObject) {
						getLoadingDialog().hideDialog(ActivitiesDetailsActivity.this);
						if (dataStatus) {
							mActivitiesDetailsList = NormalUtil.getBody(jsonObject, ActivitiesDetails.class);
							if (null != mActivitiesDetailsList) {
								Button zutuan_btn = (Button)getHeadView(). findViewById(R.id.zutuan_btn);
								// Finished takes priority over joined. For an activity that has
								// ended and that the user joined, the button shows the finished
								// text.
								if (NormalUtil.isYes(mActivitiesDetailsList.activityIsFinished)) {
									zutuan_btn.setEnabled(false);
									zutuan_btn.setText("已经结束");
									zutuan_btn.setBackgroundResource(R.drawable.dark_gray_round_corner_normal);
								} else if (NormalUtil.isYes(mActivitiesDetailsList.IhasJoinOr)) {
									zutuan_btn.setEnabled(false);
									zutuan_btn.setText("已经参加");
									zutuan_btn.setBackgroundResource(R.drawable.dark_gray_round_corner_normal);
								}else {
									zutuan_btn.setText("我要参加");
									zutuan_btn.setEnabled(true);
									zutuan_btn.setBackgroundResource(R.drawable.blue_round_corner);
								}
								processDetailsDatas(mActivitiesDetailsList);
							}
							// Runs even when the body failed to parse, so the photos and comments
							// still load with an empty header.
							getImagesData();
						}else {
							// A response that processResponseData marks as bad closes the screen;
							// an HTTP failure instead leaves it open with empty data.
							finish();
						}
					}
				});
			}
		});
	}
	/**
	 * 查询详情活动的图片
	 * */
	public void getImagesData() {
		RequestParams params = new RequestParams();
		params.put("method", "fetchDetailActivityImages");
		params.put("id",activities.id);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				// A failed image request still draws the strip, holding just the add tile, and
				// starts comment loading, so comments do not depend on the images.
				processImagesList();
				getData(page);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new ResponseDataListener() {
					@Override
					public void response(boolean dataStatus, JSONObject jsonObject) {
						if (dataStatus) {
							Photos body = NormalUtil.getBody(jsonObject, Photos.class);
							if (null != body && null != body.activitiesImages) {
								for (String url : body.activitiesImages) {
									Photo photo = new Photo();
									photo.imageURL = url;
									getImagesDataList().add(photo);
								}
							}
						}
						// Reached whatever dataStatus is, so the strip is drawn and comment page 0
						// is requested in every response case.
						processImagesList();
						getData(page);
					}
				});
			}
		});
	}
	/**
	 * Created with the add tile as its first entry. Later code only appends to it, so index 0
	 * remains the add tile.
	 */
	private ArrayList<Photo> imagesDatas;
	private ArrayList<Photo> getImagesDataList() {
		if (imagesDatas == null) {
			imagesDatas = new ArrayList<Photo>();
			Photo photo = new Photo();
			photo.imageURL = ICON_TAKE_PHOTO;
			imagesDatas.add(photo);
		}
		return imagesDatas;
	}
	/**
	 * The page parameter hides the field of the same name. The request uses the argument, while
	 * the response increments the field through ActivitiesDetailsActivity.this.page.
	 */
	public void getData(int page) {
		isInvoking = true;
		RequestParams params = new RequestParams();
		params.put("method", "fetchDetailActivityReviews");
		params.put("id",activities.id);
		params.put("page",page);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				getPullRefreshListView().onRefreshComplete();
				isInvoking = false;
				isGetScrollData = true;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new ResponseDataListener() {
					@Override
					public void response(boolean dataStatus, JSONObject jsonObject) {
						getPullRefreshListView().onRefreshComplete();
						// On a bad response isGetScrollData goes back to true, so the next scroll
						// or pull retries the same page.
						if (!dataStatus) {
							isGetScrollData = true;
							isInvoking = false;
							return;
						} 
						Comments CommentBody = NormalUtil.getBody(jsonObject, Comments.class);
						if (CommentBody != null) {
							List<Comment> tempDatas = CommentBody.reviews;
							// Ten reviews counts as a full page. A page of 7 ends paging, while a
							// page of exactly 10 allows another request on the next scroll, which
							// may come back empty.
							isGetScrollData = tempDatas.size() < 10 ? false: true;
							getDataList().addAll(tempDatas);
							getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
							ActivitiesDetailsActivity.this.page++;
						} else {
							isGetScrollData = false;
						}
						isInvoking = false;
						// Once paging ends, a "load complete" footer is built. Its line is hidden
						// when there are no comments, it is added only when more than 3 comments
						// are listed, and pulling is then disabled.
						if (!isGetScrollData) {
							View footView = View.inflate(mContext,R.layout.temp_inflate_load_complete_layout, null);
							if (getDataList().size() == 0) {
								footView.findViewById(R.id.line).setVisibility(View.GONE);
							}
							if (getDataList().size() > 3) {
								getListView().addFooterView(footView);
							}
							getPullRefreshListView().setMode(Mode.DISABLED);
						}
					}
				});
			}
		});

	}
	/**
	 * The same list instance is given to the adapter, so adding or removing here and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private List<Comment> getDataList() {
		if (null == datas) {
			datas = new ArrayList<Comment>();
		}
		return datas;
	}

	/**
	 * 下拉刷新数据的回调接口
	 */
	private OnRefreshListener<ListView> onRefreshListener = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(
				PullToRefreshBase<ListView> refreshView) {
			if (NetUtil
					.isNetWorkAviliable()) {
				if (refreshView.getCurrentMode()
						.showFooterLoadingLayout()) {
					if (isGetScrollData
							&& !isInvoking) {
						getData(page);
					}
				}
			}
		}
	};
	/**
	 * 下拉刷新事件监听
	 */
	private OnPullEventListener<ListView> onPullEventListener = new OnPullEventListener<ListView>() {
		@Override
		public void onPullEvent(
				PullToRefreshBase<ListView> refreshView, State state,
				Mode direction) {
			if (!isGetScrollData) {
				mPullRefreshListView.onRefreshComplete();
			}
		}
	};

	/**
	 * ListVie item点击事件
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			if (position > 1 && position <= getDataList().size()+1) {
				currentPosition = position-2;
				showProcessFriendPopuMenu();
			}
		}
	};
	/**
	 * ListVie 滑到底部事件监听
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
	 * 初始化主UI控件
	 */
	public void initMainUI() {
		getPullRefreshListView().setMode(Mode.PULL_FROM_END);
		getPullRefreshListView().setOnLastItemVisibleListener(lastItemVisibleListener);
		// 滚动时暂停加载图片
		getPullRefreshListView().setOnScrollListener(
				new PauseOnScrollListener(MyApplication.getInstance()
						.getImageLoaderInstance(), true, false));
		getPullRefreshListView().setOnRefreshListener(onRefreshListener);
		getPullRefreshListView().setOnPullEventListener(onPullEventListener);
		getListView().addHeaderView(getHeadView());
		getListView().setOnItemClickListener(onItemClickListener);
		getListView().setCacheColorHint(0);
		getListView().setFooterDividersEnabled(true);
		getListView().setSelector(R.color.transparent);
		getListView().setDividerHeight(0);
		getListView().setBackgroundColor(getResources().getColor(R.color.user_bg));
		getListView().setAdapter(getTemplate_Activity_Fragment_Adapter());
		// The header and bottom-bar styling here gives the screen its look before the details
		// arrive. processDetailsDatas applies it again and adds the click listeners.
		Resources res = getResources();
		int color = res.getColor(R.color.user_bg);
		TextView time_start = (TextView) getHeadView().findViewById(R.id.time_start);
		time_start.setCompoundDrawablePadding((int)(7*MyApplication.getInstance().getScale()));
		Drawable drawable = res.getDrawable(R.drawable.icon_time_clock_normal);  
		drawable.setBounds(0, 0, (int)(11*MyApplication.getInstance().getScale()), (int)(11*MyApplication.getInstance().getScale()));  
		time_start.setCompoundDrawables(drawable, null, null, null);

		TextView time_end = (TextView) getHeadView().findViewById(R.id.time_end);
		time_end.setPadding((int)(18*MyApplication.getInstance().getScale()), 0, 0, 0);
		
		TextView film_address = (TextView) getHeadView().findViewById(R.id.film_address);
		film_address.setCompoundDrawablePadding((int)(7*MyApplication.getInstance().getScale())); 
		drawable = res.getDrawable(R.drawable.icon_lbs_film);  
		drawable.setBounds(0, 0, (int)(11*MyApplication.getInstance().getScale()), (int)(11*MyApplication.getInstance().getScale()));  
		film_address.setCompoundDrawables(drawable, null, null, null);

		TextView activities_type = (TextView) getHeadView().findViewById(R.id.activities_type);
		activities_type.setCompoundDrawablePadding((int)(7*MyApplication.getInstance().getScale())); 
		drawable = res.getDrawable(R.drawable.icon_activities_type); 
		drawable.setBounds(0, 0, (int)(11*MyApplication.getInstance().getScale()), (int)(11*MyApplication.getInstance().getScale()));
		activities_type.setCompoundDrawables(drawable, null, null, null);
		
		TextView people_count = (TextView) getHeadView().findViewById(R.id.people_count);  
		people_count.setCompoundDrawablePadding((int)(7*MyApplication.getInstance().getScale())); 
		drawable = res.getDrawable(R.drawable.icon_book_people_count);
		drawable.setBounds(0, 0, (int)(11*MyApplication.getInstance().getScale()),(int)(11*MyApplication.getInstance().getScale()));
		people_count.setCompoundDrawables(drawable, null, null, null);
		
		
		View user_firstpage_bottom_layout = findViewById(R.id.user_firstpage_bottom_layout);
		user_firstpage_bottom_layout.setBackgroundResource(R.drawable.white_squar_background_normal);
		int colorID = res.getColor(R.color.blue);
		TextView comment_count = (TextView) findViewById(R.id.comment_count);
		int padding = (int)(2*MyApplication.getInstance().getScale());
		comment_count.setCompoundDrawablePadding(padding);
		comment_count.setTextColor(colorID);
		drawable = res.getDrawable(R.drawable.icon_comment_checked);
		drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),(int)(20*MyApplication.getInstance().getScale()));
		comment_count.setCompoundDrawables(null, drawable, null, null);

		TextView praise_count = (TextView) findViewById(R.id.praise_count);
		praise_count.setTextColor(colorID);
		praise_count.setCompoundDrawablePadding(padding);
		drawable = res.getDrawable(R.drawable.icon_praise_checked); 
		drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),(int)(20*MyApplication.getInstance().getScale()));
		// Starts with the checked praise icon; processDetailsDatas replaces it with the normal
		// icon when the user has not liked the activity.
		praise_count.setCompoundDrawables(null, drawable, null, null); 

		TextView zhuanfa = (TextView) findViewById(R.id.zhuanfa);
		zhuanfa.setTextColor(colorID);
		zhuanfa.setCompoundDrawablePadding(padding);
		drawable = res.getDrawable(R.drawable.icon_zhuanfa_checked); ;
		drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),(int)(20*MyApplication.getInstance().getScale()));
		zhuanfa.setCompoundDrawables(null, drawable, null, null);
		
		TextView share = (TextView) findViewById(R.id.share);
		share.setTextColor(colorID);
		share.setCompoundDrawablePadding(padding);
		drawable = res.getDrawable(R.drawable.icon_share_checked); 
		drawable.setBounds(0, 0, (int)(20*MyApplication.getInstance().getScale()),(int)(20*MyApplication.getInstance().getScale()));
		share.setCompoundDrawables(null, drawable, null, null); 
	}

	/**
	 * 初始化评论列表适配器
	 */
	private Topic_Details_Adapter getTemplate_Activity_Fragment_Adapter() {
		// Built once over getDataList, so the adapter and this activity share one comment list.
		if (null == mTemplate_Activity_Fragment_Adapter) {
			mTemplate_Activity_Fragment_Adapter = new Topic_Details_Adapter((Activity)mContext, getDataList(), R.layout.topic_details_item_channel);
		}
		return mTemplate_Activity_Fragment_Adapter;
	}

	/**
	 * Formats the current time with date, time and abbreviated fields using the device locale.
	 */
	public String getLastUpdatedLabel() {
		String label = DateUtils.formatDateTime((Activity)mContext,
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_ALL);
		return label;
	}

	private LinearLayout getTopBarCntainerLinearLayout() {
		if (null == top_topbar_containerLinearLayout) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}
	/**
	 * Output path written by processFile. Each call sets it to a new timestamped JPEG name, and
	 * onActivityResult uploads the file at that path.
	 */
	private String path;
	
	/**
	 * 上传活动图片
	 */
	private void postActivityImage(final File file) {
		getLoadingDialog().showDialog(this,"请稍候...",true);
		RequestParams params = new RequestParams();
		try {
			params.put("method", "postActivityImage");
			params.put("image",file);
			params.put("id",activities.id);
			params.put("token", NormalUtil.getAccessToken());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			NormalUtil.showToast(mContext, "图片不存在");
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				getLoadingDialog().hideDialog(ActivitiesDetailsActivity.this);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				NormalUtil.processResponseData(responseBody,new ResponseDataListener() {
					@Override
					public void response(boolean status, JSONObject jsonObject) {
						getLoadingDialog().hideDialog(ActivitiesDetailsActivity.this);
						if (status) {
							NormalUtil.showToastWithImage(mContext,"上传成功");
							Photo photo = NormalUtil.getBody(jsonObject, Photo.class);
							// The server's Photo keeps its fields, but imageURL is replaced with
							// the local file URI so the new tile shows from disk straight away.
							photo.imageURL = Uri.fromFile(file).toString();
							getImagesDataList().add(photo);
							processImagesList();
						}
					}
				});
			}
		});
	}
	/**
	 * 显示评论处理菜单
	 */
	private void showProcessFriendPopuMenu() {
		mPopuRootView = View.inflate(mContext,
				R.layout.temp_inflate_process_friend_popu_layout, null);
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
		mPopuRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(mProcessFriendWindow);
			}
		});
		mPopuRootView.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in));
		
		// onClick's jubao case repeats this same nickname test to choose between delete and
		// report, so the label shown and the action taken stay in step.
		Comment currentCmment = getDataList().get(currentPosition);
		if (NormalUtil.processStr(currentCmment.nickname).equals(NormalUtil.getCurrentUser().getNickname())) {
			Button replye = (Button) mPopuRootView.findViewById(R.id.add_friend);
			replye.setOnClickListener(this);
			replye.setVisibility(View.INVISIBLE);
			Button jubao = (Button) mPopuRootView.findViewById(R.id.jubao);
			jubao.setText("删除");
			jubao.setTextColor(getResources().getColor(R.color.red));
			jubao.setOnClickListener(this);
		}else {
			Button replye = (Button) mPopuRootView.findViewById(R.id.add_friend);
			replye.setText("回复");
			replye.setOnClickListener(this);
			Button jubao = (Button) mPopuRootView.findViewById(R.id.jubao);
			jubao.setOnClickListener(this);
		}
		Button cancelbtn = (Button) mPopuRootView.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);
		// A new window is created only when the field is null, which is the case after every
		// dismiss because its runnable sets the field back to null.
		if (null == mProcessFriendWindow) {
			mProcessFriendWindow = new PopupWindow(mContext);
			mProcessFriendWindow.setWidth(LayoutParams.MATCH_PARENT);
			mProcessFriendWindow.setHeight(LayoutParams.MATCH_PARENT);
			mProcessFriendWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			mProcessFriendWindow.setFocusable(false);
			mProcessFriendWindow.setOutsideTouchable(true);
		}
		mProcessFriendWindow.setContentView(mPopuRootView);
		show(mProcessFriendWindow);
	}

	/**
	 * Plays the exit animation on mPopuRootView, the root of whichever menu was shown last, since
	 * both menus share that field. After the animation it dismisses and nulls both windows, not
	 * only the one passed in; the argument only decides whether anything happens.
	 */
	private void dismiss(final PopupWindow mUserPopWindow) {
		if (mUserPopWindow != null) {
			mPopuRootView.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_out));
			mPopuRootView.getAnimation().setAnimationListener(
					new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The dismissal is posted so it runs after the animation callback has
							// returned, not while it is still running.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									if (null != mProcessFriendWindow) {
										mProcessFriendWindow.dismiss();
										mProcessFriendWindow = null;
									}
									if (null != mCheckPicWindow) {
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
	 * Shown at the bottom of the decor view with full width and height, so the window's background
	 * covers the whole screen behind the menu.
	 */
	private void show(PopupWindow mUserPopupWindow) {
		if (mUserPopupWindow != null) {
			mUserPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			mUserPopupWindow.update();
		}
	}
	/**
	 * 删除评论
	 * */
	public void deleteActivityReplyAction(){
		getLoadingDialog().showDialog(((Activity) mContext),"请稍候...",true);
		isInvoking = true;
		RequestParams params = new RequestParams();
		params.put("method", "deleteActivityReplyAction");
		params.put("reviewID",getDataList().get(currentPosition).ID);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				isInvoking = false;
				getLoadingDialog().hideDialog(ActivitiesDetailsActivity.this);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new ResponseDataListener() {
					@Override
					public void response(boolean status, JSONObject jsonObject) {
						isInvoking = false;
						getLoadingDialog().hideDialog(ActivitiesDetailsActivity.this);
						if (status) {
							getDataList().remove(currentPosition);
							// Lowering activities.reviewsCount makes backPreView see a change, so
							// the caller's list receives the new count.
							activities.reviewsCount = activities.reviewsCount-1<0?0:activities.reviewsCount-1;
							mActivitiesDetailsList.reviewsCount = mActivitiesDetailsList.reviewsCount-1<0?0:mActivitiesDetailsList.reviewsCount-1;
							((TextView) getHeadView().findViewById(R.id.datas_count)).setText("评论  "+mActivitiesDetailsList.reviewsCount);
							getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
							NormalUtil.showToast(mContext, "删除成功！");
						}
					}
				});
			}
		});
	}
	/**
	 * 评论举报
	 * */
	public void reportOtherReviewAction(){
		getLoadingDialog().showDialog(((Activity) mContext),"请稍候...",true);
		isInvoking = true;
		RequestParams params = new RequestParams();
		params.put("method", "reportOtherReviewAction");
		params.put("id",activities.id);
		params.put("type","activity");
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				isInvoking = false;
				getLoadingDialog().hideDialog(ActivitiesDetailsActivity.this);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new ResponseDataListener() {
					@Override
					public void response(boolean status, JSONObject jsonObject) {
						isInvoking = false;
						getLoadingDialog().hideDialog(ActivitiesDetailsActivity.this);
						if (status) {
							NormalUtil.showToast(mContext, "举报成功！");
						}
					}
				});
			}
		});
	}
	/**
	 * Decodes the image at a reduced size, saves it as a new JPEG at path, and returns whether
	 * saving worked. A missing file or any exception gives false with a toast.
	 */
	private boolean processFile(final File file) {
		boolean status = false;
		if (file != null && file.exists()) {
			Bitmap temp;
			try {
				BitmapFactory.Options op = new BitmapFactory.Options();
				// 只读取图片尺寸
				op.inJustDecodeBounds = true;
				InputStream in = getContentResolver().openInputStream(Uri.fromFile(file));
				try {
					BitmapFactory.decodeStream(in, null, op);
				} finally {
					// Closing in finally releases the stream even when the bounds decode throws.
					in.close();
				}
				// Ratios are rounded up. A 4000x3000 image on a 1080x1920 screen gives wRatio
				// ceil(3.70) = 4 and hRatio ceil(1.56) = 2, so the sample size becomes 4, the
				// larger ratio.
				int wRatio = (int) Math.ceil(op.outWidth/ (float) MyApplication.getInstance().getScreenWidth());
				int hRatio = (int) Math.ceil(op.outHeight / (float) MyApplication.getInstance().getScreenHeight());
				// 如果超出指定大小，则缩小相应的比例
				op.inSampleSize = 1;
				// Scaling happens only when both ratios exceed 1. A 3000x1000 image on the same
				// screen gives 3 and 1, so the sample size stays 1 and it decodes at full size.
				if (wRatio > 1 && hRatio > 1) {
					if (wRatio > hRatio) {
						op.inSampleSize = wRatio;
					} else {
						op.inSampleSize = hRatio;
					}
				}
				op.inJustDecodeBounds = false;
				temp = ImageUtil.loadExifBitmap(file.getPath(),op, true);
				// path is set before saving, so a failed save can still leave a new value in it;
				// callers act on the return value.
				path = FileUtils.getSDApplicationNormalPicDir()
						+ System.currentTimeMillis() + ".jpg";
				status = FileUtils.saveBitmapToFile(temp, path, 0.85f);
			} catch (Exception e) {
				e.printStackTrace();
				NormalUtil.showToast(mContext, "图片处理失败");
			}
		} else {
			NormalUtil.showToast(mContext, "图片不存在");
		}
		return status;
	}
	
	//选择图片
	private void selectAvatarFromAlbum() {
		Intent innerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, 1);
	}

	/**
	 * Camera capture into the fixed camera file, with request code 2.
	 */
	private void selectAvatarFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri imageUri = Uri.fromFile(FileUtils.getSDApplicationCameraPicFile());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 2);
	}
	/**
	 * Handles three request codes: 1 for the album, 2 for the camera, and
	 * RC_SELECT_FROM_COMMENT_ACTIVITY for a comment posted in UserCommentActivity. Results other
	 * than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (data != null && requestCode != 2) {
				switch (requestCode) {
				case 1:
					// 从相册选图片
					Uri mUri = CameraUtil.cameraPicsProcesser(data,mContext,false);
					if (null != mUri) {
						String picPath = FileUtils.uri2Path(mUri, mContext);
						File file = new File(picPath);
						// In the album case, the scaled copy written to path is uploaded.
						if (processFile(file)) {
							postActivityImage(new File(path));
						}
					}
					break;
				// A new comment goes in at index 0, so it appears as the first comment row. Both
				// review counts are raised, which also makes backPreView report the change.
				case Constants.RC_SELECT_FROM_COMMENT_ACTIVITY:
					Parcelable parcelableExtra = data.getParcelableExtra("comment");
					if (parcelableExtra != null) {
						Comment comment = (Comment) parcelableExtra;
						getDataList().add(0, comment);
						getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
						mActivitiesDetailsList.reviewsCount=mActivitiesDetailsList.reviewsCount+1;
						((TextView) getHeadView().findViewById(R.id.datas_count)).setText("评论  "+mActivitiesDetailsList.reviewsCount);
						activities.reviewsCount=activities.reviewsCount+1;
					}
					break;
				}
			} else {
				// The camera was given EXTRA_OUTPUT, so its photo is read from the fixed camera
				// file. This branch runs for the camera, and for any result with no data Intent.
				if (requestCode == 2) {
					CameraUtil.cameraPicsProcesser(data,mContext,false);
					File file = FileUtils.getSDApplicationCameraPicFile();
					if (file.exists() && file.isFile()) {
						if (processFile(file)) {
							// The upload runs only when processFile succeeded and path is a
							// non-empty string after processStr.
							if (!"".equals(NormalUtil.processStr(path))) {
								postActivityImage(new File(path));
							}
						}
					}
				}
			}
		}
		// super is called for every request and result code, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示添加图片菜单
	 */
	private void showCheckPicPopMenu() {
		mPopuRootView = View.inflate(mContext,
				R.layout.temp_inflate_select_photos_popu_layout, null);
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
		mPopuRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(mCheckPicWindow);
			}
		});
		mPopuRootView.setAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in));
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
		if (null == mCheckPicWindow) {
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
	
	/**
	 * backPreView runs before super so the result is set before the activity finishes and can
	 * still reach the caller.
	 */
	@Override
	public void onBackPressed() {
		backPreView();
		super.onBackPressed();
	}
	
	/**
	 * Sets a result only when reviewsCount, praiseCount or hasJoinCount changed. For example, a
	 * like moving praiseCount from 3 to 4 returns the position and the updated object. With no
	 * change the caller gets the default result.
	 */
	private void backPreView() {
		if (activities != null && (oldActivities.reviewsCount != activities.reviewsCount ||
				oldActivities.praiseCount != activities.praiseCount	||
				oldActivities.hasJoinCount != activities.hasJoinCount)) {
			Intent data = new Intent();
			data.putExtra("position",position);
			data.putExtra("activities", activities);
			setResult(RESULT_OK, data);
		}
	}
	

	/**
	 * One handler for the top bar, header, bottom bar and both popup menus, chosen by view id.
	 */
	@Override
	public void onClick(View arg0) {
		Comment currentCmment;
		Intent intent;
		switch (arg0.getId()) {
		case R.id.fromphotos:
			dismiss(mCheckPicWindow);
			selectAvatarFromAlbum();
			break;
		case R.id.fromcamera:
			dismiss(mCheckPicWindow);
			selectAvatarFromCamera();
			break;
		// Both menus use the same cancel button id, so both are dismissed. The runnable in dismiss
		// closes whichever window is open.
		case R.id.cancelbtn:
			dismiss(mProcessFriendWindow);
			dismiss(mCheckPicWindow);
			break;
		case R.id.left_btn:
			backPreView();
			finish();
			break;
		
		case R.id.look_book_people_list:
			intent = new Intent(mContext, ActivitiesBookMembersActivity.class);
			intent.putExtra("activities", activities);
			startActivity(intent);
			break;
		case R.id.zutuan_btn:
			if (!isInvoking) {
				joinActivityAction();
			}
			break;
		// The menu is dismissed first, then the nickname test chooses delete or report. Reporting
		// is skipped while isInvoking is set.
		case R.id.jubao:
			dismiss(mProcessFriendWindow);
			currentCmment = getDataList().get(currentPosition);
			if (NormalUtil.processStr(currentCmment.nickname).equals(NormalUtil.getCurrentUser().getNickname())) {
				deleteActivityReplyAction();
			} else {
				if (!isInvoking) {
					reportOtherReviewAction();
				}
			}
			break;
		// Opens the comment screen with the tapped comment and booleanVar true. The new comment
		// comes back through the RC_SELECT_FROM_COMMENT_ACTIVITY case of onActivityResult.
		case R.id.add_friend:
			dismiss(mProcessFriendWindow);
			intent = new Intent(mContext, UserCommentActivity.class);
			intent.putExtra("activities", activities);
			intent.putExtra("booleanVar", true);
			intent.putExtra("comment",(Parcelable) getDataList().get(currentPosition));
			startActivityForResult(intent, Constants.RC_SELECT_FROM_COMMENT_ACTIVITY);
			break;
			
		case R.id.comment_count:
			intent = new Intent(mContext, UserCommentActivity.class);
			intent.putExtra("activities", activities);
			startActivityForResult(intent, Constants.RC_SELECT_FROM_COMMENT_ACTIVITY);
			break;
			
		// A local check on IlikeOr; once liked, only a toast is shown and no request is sent.
		case R.id.praise_count:
			if (NormalUtil.isYes(mActivitiesDetailsList.IlikeOr)) {
				NormalUtil.showToast(mContext, "你已有趣TA啦!");
			}else {
				likeDetailActivityAction();
			}
			break;
		case R.id.zhuanfa:
			intent = new Intent(mContext, ZhuanFa_Members_List_Activity.class);
			intent.putExtra("parcelable", activities);
			startActivity(intent);
			break;
		case R.id.share:
			// Shares using the activity id as a string with the category label for activities.
			MyApplication.getInstance().showSocializeSharingPopupWindow(this, activities.id+"", "活动");
			break;
		default:
			break;
		}
	}
}
