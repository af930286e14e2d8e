/*
 * Shows a list of articles for one card, fetched page by page from the server, under a zooming
 * header whose top bar fades in as the list scrolls. onCreate reads cardName and searchId from the
 * intent, looks the card up through NormalUtil, builds the list UI and calls getData for page 0;
 * scrolling to the bottom calls getData again while isGetScrollData and isInvoking allow it.
 * Responses are matched against requestSeq, so only the newest request changes datas, the list the
 * adapter shares. Results from detail screens remove or update entries by position, and isUpdate
 * is passed back to the caller on leaving.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.handmark.pulltorefresh.zoomview.PullToZoomBase;
import com.handmark.pulltorefresh.zoomview.PullToZoomListViewEx;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.adapter.FriendCircle_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.FriendCircle;
import org.elroren.tcards.app.bean.FriendCircles;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.config.ProjectConfig;
import org.elroren.tcards.app.util.CameraUtil;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.FileUtils;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.elroren.tcards.app.widget.FontIconView;
import org.json.JSONObject;

/**
 * Handles clicks for the top bar buttons, the card icon container and the three photo popup
 * buttons in one onClick switch.
 */
public class Nearby_Recommend_Transfer_Activity extends BaseActivity implements OnClickListener {
	
	private RelativeLayout currentTopLayout;
	private LinearLayout top_topbar_containerLinearLayout;
	private RadioGroup tab_menu;
	private PullToZoomListViewEx mPullRefreshListView;
	/**
	 * cardName, filterType and searchId are sent with every page request; filterType is switched
	 * between "最新" and "附近" by the tab buttons.
	 */
	private String  cardName;
	private String  filterType;
	private int     searchId;
	private ListView listView;
	private Context mContext;
	private List<FriendCircle> datas = null;
	// 是否还可以继续加载下一页
	private boolean isGetScrollData = true;
	/**
	 * Set once an entry is removed after a detail screen returns; backToPreview turns it into an
	 * "isupdate" result for the caller.
	 */
	private boolean isUpdate = false;
	private View footView;
	/**
	 * Next page index to request; 0 means a fresh load that shows the dialog, replaces the list
	 * and reloads the header image, and it is incremented only after a page is applied.
	 */
	public int page = 0;
	/**
	 * True while a request is outstanding; the scroll listener checks it so that reaching the
	 * bottom does not fire duplicate page loads.
	 */
	protected boolean isInvoking = false;
	// Only the response of the latest request is applied.
	private int requestSeq = 0;
	/**
	 * Last alpha (0 to 255) applied to the top bar background by the scroll listener.
	 */
	protected int alpha = 0;
	private FriendCircle_Adapter mTemplate_Activity_Fragment_Adapter;
	/**
	 * Card found by cardName in NormalUtil's card map; initMainUI reads its colour, so it must be
	 * non-null before the UI is built.
	 */
	private Card classCard;

	public PullToZoomListViewEx getPullRefreshListView() {
		if (mPullRefreshListView == null) {
			mPullRefreshListView = (PullToZoomListViewEx) findViewById(R.id.activity_fragment_list);
		}
		return mPullRefreshListView;
	}
	/**
	 * The real ListView inside the pull-to-zoom widget; every adapter, listener and style setting
	 * in initMainUI goes through it.
	 */
	public ListView getListView() {
		if (listView == null) {
			listView = getPullRefreshListView().getPullRootView();
		}
		return listView;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(R.layout.activity_nearby_recommend_transparent);
		//进行topbar的初始化
		initTopUI();
		// The screen loads only when cardName is present, searchId is non-zero and the card is
		// found; otherwise only the top bar is set up and no request is made.
		cardName=getIntent().getStringExtra("cardName");
		filterType="最新";
		searchId=getIntent().getIntExtra("searchId", 0);
		if(cardName!=null && searchId!=0 && filterType!=null){
			classCard=(Card) NormalUtil.getCardsMap().get(NormalUtil.processStr(cardName));
			if(classCard!=null){
				//进行UI的初始化
				initMainUI();
				//获取数据的操作
				page=0;
				getData();
			}
		}
	}
	/**
	 * 进行顶部栏的初始化
	 */
	public void initTopUI() {
		// Picks the top bar layout by theme_style, with R.id.layout_topbar used for any value
		// other than 803 or 802.
		if(MyApplication.getInstance().theme_style==803){
		   TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "", true, false);
		}else if(MyApplication.getInstance().theme_style==802){
		   TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "", true, false);
		}else{
		   TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "", true, false);
		}
		// Only the first child that is not GONE is wired, and break stops the loop after it;
		// getCurrentTopLayout uses the same rule, so the fading alpha lands on this same bar.
		for(int i = 0;i<getTopBarCntainerLinearLayout().getChildCount();i++){
			RelativeLayout content = (RelativeLayout)getTopBarCntainerLinearLayout().getChildAt(i);
			if(content.getVisibility()==View.GONE){
				continue;
			}
			RelativeLayout left_btn=(RelativeLayout) content.getChildAt(0);
			View right_btn=content.getChildAt(1);
			TopViewUtil.processingGrandson(content, left_btn, right_btn, "back_btn", "none_btn");
			/**绑定监听事件*/
			left_btn.setOnClickListener(this);
			right_btn.setOnClickListener(this);
			break;
		}
	}
	
	//获取附近的数据
	public void getData() {
		// Only the first page shows the blocking dialog; later pages load silently while the user
		// scrolls.
		if (page == 0) {
			getLoadingDialog().showDialog((Activity) mContext,"加载中...", true);
		}
		isInvoking = true;
		// Each call takes a new id, and both callbacks drop their result if a newer call has
		// started. Example: request 3 is loading page 2 when a tab click sets page to 0 and starts
		// request 4; when 3 answers, 3 != 4, so it neither touches the list nor hides request 4's
		// dialog.
		final int requestId = ++requestSeq;
		RequestParams params = new RequestParams();
		params.put("method", "fetchPopularArticleListV2");
		params.put("cardName", cardName);
		params.put("filterType", filterType);
		params.put("searchId", searchId);
		params.put("page", page);
		// The params are logged before the token is added, so the token is left out of the log.
		Log.i(ProjectConfig.tag, params.toString());
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The status is reported for every failure, even a stale one; the state is reset
				// only for the newest request.
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				if (requestId != requestSeq) {
					return;
				}
				isInvoking = false;
				// Paging is left enabled, so the next scroll to the bottom retries the same page.
				isGetScrollData = true;
				getLoadingDialog().hideDialog((Activity) mContext);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {

					@Override
					public void response(boolean isCompletedData, JSONObject data) {
						if (requestId != requestSeq) {
							return;
						}
						getLoadingDialog().hideDialog((Activity) mContext);
						// An incomplete response leaves the list and page unchanged but re-enables
						// paging, so a scroll can retry.
						if (!isCompletedData) {
							isGetScrollData = true;
							isInvoking = false;
						 return;
						  }
						friendCircleList = NormalUtil.getBody(data,FriendCircles.class);
						if(friendCircleList!=null){
							// The header background image is taken only from the first page of
							// each load.
							if (page == 0) {
							ImageView backgroundImage=(ImageView) findViewById(R.id.backgroundImage);
							ImageUtil.setItemImageView(backgroundImage, friendCircleList.image+"", 0,ImageScaleType.EXACTLY, false, null);
							}
							List<FriendCircle> circles= friendCircleList.articlesArray;
							// A page with fewer than 10 items is treated as the last one: 7 items
							// stops scroll loading, while exactly 10 allows one more request, and
							// that request ends paging if it comes back short.
							isGetScrollData = circles.size() >= 10;
							if (page == 0) {
							 // Clearing only on page 0 makes a tab switch or refresh replace the
							 // list, while later pages append to it.
							 getDataList().clear();
							}
							getDataList().addAll(circles);
							getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
							// page advances only after a page is applied, so a failed or
							// incomplete response asks for the same page again.
							page++;
						  }else{
							 // A response with no body ends paging until page is reset to 0.
							 isGetScrollData = false;
						  }
						 isInvoking = false;
				  }
				});
			}

		});
	}
	/**
	 * Last parsed response; onActivityResult reads its tag when it opens the watermark screen.
	 */
	private FriendCircles friendCircleList;
	/**
	 * The adapter is built on this list instance, so entries are added, cleared, removed or
	 * replaced in place and the adapter is notified afterwards.
	 */
	private List<FriendCircle> getDataList() {
		if (datas == null) {
			datas = new ArrayList<FriendCircle>();
		}
		return datas;
	}
	
	/**
	 * Needs classCard to be non-null, because its colour fills the card icon background.
	 */
	public void initMainUI() {
		//设置背景
		View headView=LayoutInflater.from(this).inflate(R.layout.nearby_recommend_transparentt_topbackground_layout, null, false);
		View zoomView=LayoutInflater.from(this).inflate(R.layout.profile_zoom_view, null, false);
		getPullRefreshListView().setHeaderView(headView);
		getPullRefreshListView().setZoomView(zoomView);
		getListView().setOnItemClickListener(onItemClickListener);
		//取消背景  防止闪烁
		getListView().setCacheColorHint(0); 
		getListView().setFooterDividersEnabled(true);
		//设置条目的单击背景
		getListView().setSelector(R.color.transparent);
		// Divider and icon sizes are base values multiplied by the application scale, so they
		// follow screen density.
		getListView().setDividerHeight((int) (10* MyApplication.getInstance().getScale()));
		getListView().setBackgroundColor(getResources().getColor(R.color.user_bg));
		getListView().setAdapter(getTemplate_Activity_Fragment_Adapter());
		
		View card_icon_container=findViewById(R.id.card_icon_container);
		card_icon_container.setVisibility(View.VISIBLE);
		card_icon_container.setOnClickListener(this);
		
		
		FontIconView card_icon_bg=(FontIconView) findViewById(R.id.card_icon_bg);
		
		LayoutParams cardIcon_bgLayoutParams=(LayoutParams) card_icon_bg.getLayoutParams();
		cardIcon_bgLayoutParams.width=cardIcon_bgLayoutParams.height=(int) (60* MyApplication.getInstance().getScale());
		card_icon_bg.setLayoutParams(cardIcon_bgLayoutParams);
		
		ImageView card_icon=(ImageView) findViewById(R.id.card_icon);
		
		LayoutParams cardIconLayoutParams=(LayoutParams) card_icon.getLayoutParams();
		cardIconLayoutParams.width=cardIconLayoutParams.height=(int) (20* MyApplication.getInstance().getScale());
		card_icon.setLayoutParams(cardIconLayoutParams);
		
		card_icon_bg.setBackgroundResource(R.drawable.dark_halftransparent_stroke_red_circle);
		
		// The background set just above is cast to GradientDrawable, and the card colour goes
		// through Color.parseColor, which throws IllegalArgumentException on a string it cannot
		// parse.
		GradientDrawable myGrad = (GradientDrawable)card_icon_bg.getBackground();
		myGrad.setColor(Color.parseColor(classCard.getColor()));
		myGrad.setStroke((int) (2* MyApplication.getInstance().getScale()),getResources().getColor(R.color.halftransparent));
		ImageUtil.setItemRoundImageView(card_icon, "drawable://2130838033", 0,ImageScaleType.EXACTLY, 180, true);
		
		footView = View.inflate(mContext,R.layout.temp_inflate_footer_layout, null);
		
		// The header height is five eighths of the screen width; the double cast keeps 5/8 from
		// becoming integer 0. On a 1080 px wide screen the header is 675 px.
		int headerHeight = (int) ((double) 5 / 8* MyApplication.getInstance().getScreenWidth());
		AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(MyApplication.getInstance().getScreenWidth(),headerHeight);
		getPullRefreshListView().setHeaderLayoutParams(headerLayoutParams);
		
		getPullRefreshListView().setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
			@Override
			public void onPullZooming(float newScrollValue) {

			}
			@Override
			public void onPushZooming(float newScrollValue) {

			}
			@Override
			public void onPullZoomEnd() {

			}
		});
		//设置监听器
		getPullRefreshListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView mListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// When the last row is visible, the next page is requested, but only while more
				// pages are expected and no request is running.
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount && isGetScrollData && !isInvoking) {
					getData();
				}
				// While the header row is first, firstVisiblePosition is 0, so scrollY is just
				// -top. Example: header top at -135 with headerHeight 675 gives scrollY 135 and
				// alpha 51.
				if (firstVisibleItem == 0) {
					View c = mListView.getChildAt(0);
					if (c != null) {
						int itemHeight = c.getHeight();
						int firstVisiblePosition = mListView.getFirstVisiblePosition();
						int top = c.getTop();
						int scrollY = -top + firstVisiblePosition * itemHeight;
						// At the resting position the bar is fully transparent.
						if (scrollY == 0) {
							alpha = 0;
							getCurrentTopLayout().getBackground().setAlpha(0);
							return;
						}
						alpha  = getAlpha(headerHeight, scrollY);
						getCurrentTopLayout().getBackground().setAlpha(alpha);
						Log.i(MyApplication.getInstance().getMyPackageName(),"onScroll--->scrollY" + scrollY);
					 } else {
						return;
					 }
				} else {
					// Once the header row has scrolled away, the bar is fully opaque.
					alpha = 255;
					getCurrentTopLayout().getBackground().setAlpha(255);
				}
			}
		});
		
		// Only children at index 0 ("最新", checked at start) and index 2 ("附近") are set up; each
		// click switches filterType, resets page to 0 and reloads.
		for (int i = 0; i < getTabMenu().getChildCount(); i++) {
			View view = getTabMenu().getChildAt(i);
			if (view instanceof RadioButton) {
				RadioButton child = (RadioButton) view;
				if (i == 2) {
					child.setText(getResources().getString(R.string.activities_address_label_icon)+"附近");
					child.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							((RadioButton) view).setChecked(true);
							filterType = "附近";
							page=0;
							getData();
						}
					});
				} else if (i == 0) {
					child.setText(getResources().getString(R.string.clock_icon)+"最新");
					child.setChecked(true);
					child.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							((RadioButton) view).setChecked(true);
							filterType = "最新";
							page=0;
							getData();
						}
					});
				}
			}
		}
	}

	private RadioGroup getTabMenu() {
		if (tab_menu == null) {
			tab_menu = (RadioGroup) findViewById(R.id.tab_menu);
		}
		return tab_menu;
	}

	/**
	 * Maps scrollY linearly onto 0 to 255 across the header height, so scrolling half the header
	 * gives about 127.
	 */
	private int  getAlpha(double headerHeight, double scrollY) {
		int alpha = (int) ((scrollY / headerHeight * 255));
		return alpha;
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Position 0 is the zoom header, so list entries are offset by one: position 1 is
			// datas index 0, and that index is what gets sent to the detail screen.
			if (position > 0) {
				FriendCircle friendCircle = getDataList().get(position - 1);
				// Topic content types open TopicDetailsActivity and activity content types open
				// ActivitiesDetailsActivity, both with request code 7; any other contentType does
				// nothing.
				if (NormalUtil.processStr(friendCircle.contentType).equals("creatTopicType") || NormalUtil.processStr(friendCircle.contentType).equals("reviewTopicType")) {
					Intent intent = new Intent(mContext,TopicDetailsActivity.class);
					Topic topic = new Topic();
					topic.id = friendCircle.id;
					topic.cardName = friendCircle.cardName;
					topic.reviewsCount = friendCircle.reviewsCount;
					topic.praisesCount = friendCircle.praisesCount;
					intent.putExtra("position", position - 1);
					intent.putExtra("topic", topic);
					startActivityForResult(intent,7);
				} else if (NormalUtil.processStr(friendCircle.contentType).equals("creatActivityType") || NormalUtil.processStr(friendCircle.contentType).equals("joinActivityType") || NormalUtil.processStr(friendCircle.contentType).equals("reviewActivityType")) {
					Intent intent = new Intent(mContext,ActivitiesDetailsActivity.class);
					Activities activities = new Activities();
					activities.id = friendCircle.id;
					activities.cardName = friendCircle.cardName;
					activities.reviewsCount = friendCircle.reviewsCount;
					activities.praisesCount = friendCircle.praisesCount;
					intent.putExtra("activities", activities);
					intent.putExtra("position", position - 1);
					startActivityForResult(intent,7);
				}
			}
		}
	};
	
	private FriendCircle_Adapter getTemplate_Activity_Fragment_Adapter() {
		if (mTemplate_Activity_Fragment_Adapter == null) {
			mTemplate_Activity_Fragment_Adapter = new FriendCircle_Adapter((Activity) mContext,getDataList(),R.layout.topic_list_item_channel);
		}
		return mTemplate_Activity_Fragment_Adapter;
	}
	
	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}
	
	
	/**
	 * Caches the first top bar child that is not GONE; if every child is GONE, the last child is
	 * what stays cached.
	 */
	private View getCurrentTopLayout() {
		if (currentTopLayout == null) {
			for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
				currentTopLayout = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
				if (currentTopLayout.getVisibility() == View.GONE) {
					continue;
				}
				break;
			}
		}
		return currentTopLayout;
	}
	
	
	
	
	
	/**
	 * Handles only RESULT_OK results. Codes 6 and 7 with "isupdate" remove the returned position;
	 * code 7 otherwise copies counts from the returned Topic or Activities; the comment code adds
	 * one review. Codes 1 to 3 then handle photo picking.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCose,
			Intent data) {
		if (resultCose == RESULT_OK) {
			if (data != null) {
				switch (requestCode) {
				case 6:
					// The position is the datas index that onItemClick sent, and -1 means none was
					// returned.
					if (data.getBooleanExtra("isupdate", false)) {
						int position = data.getIntExtra("position",-1);
						if (position != -1) {
							getDataList().remove(position);
							getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
							isUpdate = true;
						}
					}
					break;
				case 7:
					if (data.getBooleanExtra("isupdate", false)) {
						int position = data.getIntExtra("position", -1);
						if (position != -1) {
							getDataList().remove(position);
							getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
							isUpdate = true;
						}
					} else {
						int position = data.getIntExtra("position", -1);
						if (position != -1) {
							Topic topic = data.getParcelableExtra("topic");
							if (topic != null) {
								FriendCircle friendCircle = getDataList().get(position);
								friendCircle.reviewsCount = topic.reviewsCount;
								friendCircle.praisesCount = topic.praisesCount;
								friendCircle.IlikeOr = topic.IlikeOr;
								getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
							}
							Activities activities = data.getParcelableExtra("activities");
							if (activities != null) {
								FriendCircle friendCircle = getDataList().get(position);
								friendCircle.reviewsCount = activities.reviewsCount;
								friendCircle.praisesCount = activities.praisesCount;
								friendCircle.IlikeOr = activities.IlikeOr;
								getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
							}
						}
					}
					break;
				case Constants.RC_SELECT_FROM_COMMENT_ACTIVITY2:
					int position = data.getIntExtra("position", -1);
					if (position != -1) {
						FriendCircle friendCircle = getDataList().get(position);
						if (friendCircle != null) {
							friendCircle.reviewsCount = friendCircle.reviewsCount + 1;
							// The same object is set back in place and the adapter is notified, so
							// the new review count is redrawn.
							getDataList().set(position, friendCircle);
							getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
						}
					}
					break;
				default:
					break;
				}
			}
			// Code 1 is the album pick with an intent, code 2 is the camera capture written to the
			// file given in EXTRA_OUTPUT, and code 3 opens the watermark screen with the avatar
			// file's uri.
			if (requestCode == 1 && data != null) {
				CameraUtil.cameraPicsProcesser(data, mContext,true);
			} else if (requestCode == 2) {
			    Uri mUri=CameraUtil.cameraPicsProcesser(data, mContext,true);
			    ImageUtil.deleteCacheImage(mUri.toString());
			} else if (requestCode == 3) {
				Uri uri=FileUtils.getSDApplicationAvatarPicFileUri();
				if(uri!=null){
				   Intent form = new Intent(mContext,WaterMarkActivity.class);
				   form.putExtra("cardName",cardName);
				   // The tag is passed only when the last response has a non-empty tag.
				   if(friendCircleList!=null && !"".equals(NormalUtil.processStr(friendCircleList.tag))){
					   form.putExtra("tagName",friendCircleList.tag);
				   }
				   form.putExtra("uris",uri.toString());
				   startActivity(form);
				}
			}
		}
		super.onActivityResult(requestCode, resultCose, data);
	}
	
	/**
	 * Wraps the gallery pick in a chooser; the result comes back under request code 1.
	 */
	private void selectAvatarFromAlbum() {
		Intent innerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, 1);
	}
	/**
	 * The camera writes the photo to the file from FileUtils, and onActivityResult processes it
	 * under request code 2.
	 */
	private void selectAvatarFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri imageUri = Uri.fromFile(FileUtils.getSDApplicationCameraPicFile());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 2);
	}
	private PopupWindow mCreateNewWindow;
	private View mPopuRootView;
	/**
	 * The popup view is inflated again on every call, while the window is created only when
	 * dismiss has cleared it; tapping the backdrop closes it, and the three buttons go through
	 * onClick.
	 */
	private void showCreaterPopMenu() {
		mPopuRootView = View.inflate(mContext,R.layout.temp_inflate_select_photos_popu_layout, null);
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
		mPopuRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(mCreateNewWindow);
			}
		});
		mPopuRootView.setAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in));
		Button fromCamera = (Button) mPopuRootView.findViewById(R.id.fromcamera);
		fromCamera.setText("拍照");
		fromCamera.setOnClickListener(this);
		Button fromphotos = (Button) mPopuRootView.findViewById(R.id.fromphotos);
		fromphotos.setText("从手机相册选择");
		fromphotos.setOnClickListener(this);
		final Button cancelbtn = (Button) mPopuRootView.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);
		if (mCreateNewWindow == null) {
			mCreateNewWindow = new PopupWindow(mContext);
			mCreateNewWindow.setWidth(LayoutParams.MATCH_PARENT);
			mCreateNewWindow.setHeight(LayoutParams.MATCH_PARENT);
			mCreateNewWindow.setBackgroundDrawable(new ColorDrawable(-1342177280));
			mCreateNewWindow.setFocusable(false);
			mCreateNewWindow.setOutsideTouchable(true);
		}
		mCreateNewWindow.setContentView(mPopuRootView);
		show(mCreateNewWindow);
	}
	
	/**
	 * Plays the slide-out animation first and closes the window only when it ends, posted to a
	 * Handler; clearing mCreateNewWindow makes the next showCreaterPopMenu build a new window.
	 */
	private void dismiss(PopupWindow mUserPopWindow) {
		if (mUserPopWindow != null) {
			mPopuRootView.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_out));
			mPopuRootView.getAnimation().setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					new Handler().post(new Runnable() {
						public void run() {
							if (mCreateNewWindow != null) {
								mCreateNewWindow.dismiss();
								mCreateNewWindow = null;
							}
						}
					});
				}
			});
		}
	}
	
	/**
	 * Anchors the window to the bottom of the decor view.
	 */
	private void show(PopupWindow mUserPopupWindow) {
		if (mUserPopupWindow != null) {
			mUserPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
			mUserPopupWindow.update();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCreateNewWindow != null && mCreateNewWindow.isShowing()) {
				dismiss(mCreateNewWindow);
				flag = true;
			}
		}
		return flag ? flag : super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		backToPreview();
		super.onBackPressed();
	}
	private void backToPreview() {
		// A result is set only after an entry was removed; otherwise the caller gets the default
		// result.
		if (isUpdate) {
			Intent data = new Intent();
			data.putExtra("isupdate", isUpdate);
			setResult(RESULT_OK, data);
		}
	}
	
	
	@Override
	protected void onResume() {
		// The global flag is consumed here, so only one resume reloads page 0 for each time it is
		// set.
		if(MyApplication.isNeedUpdate){
			MyApplication.isNeedUpdate=false;
			page=0;
			getData();
		}
		super.onResume();
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.fromphotos:
				dismiss(mCreateNewWindow);
				selectAvatarFromAlbum();
				break;
			case R.id.fromcamera:
				dismiss(mCreateNewWindow);
				selectAvatarFromCamera();
				break;
			case R.id.cancelbtn:
				dismiss(mCreateNewWindow);
				break;
			case R.id.card_icon_container:
				showCreaterPopMenu();
				break;
			// The top bar's left button sets the same result as the back key before finishing.
			case R.id.left_btn:
				backToPreview();
				finish();
				break;
			default:
				break;
		}
	}
}
