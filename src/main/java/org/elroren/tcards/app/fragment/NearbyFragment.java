/*
 * Shows a paged list of nearby users and items for the card the user has selected, above a strip
 * of that user's card icons. getData posts the card name, filter and page number to
 * Constants.BASEURL, then fills the shared list that the adapter shows. Pull-to-refresh from the
 * top reloads page 0, reaching the last item loads the next page, and tapping a card or a filter
 * option restarts at page 0. The header layout exists twice, once as a list header (getHeadView)
 * and once as helper.realHeader, so the avatar, card strip and title are written to both. The
 * flags isInvoking and isGetScrollData, the field page and the counter requestSeq gate which loads
 * may start and which responses are applied.
 */
package org.elroren.tcards.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.activity.CustomerMapGeoCoderActivity;
import org.elroren.tcards.app.activity.MainTabActivity;
import org.elroren.tcards.app.activity.Nearby_Recomend_ActivitiesDetails_Activity;
import org.elroren.tcards.app.activity.Nearby_Recommend_Transfer_Activity;
import org.elroren.tcards.app.activity.SearchFriendsActivity;
import org.elroren.tcards.app.activity.TopicDetailsActivity;
import org.elroren.tcards.app.activity.UserPersonalMainPageActivity;
import org.elroren.tcards.app.adapter.Main_Nearby_Fragment_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.bean.Nearbies;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.config.ProjectConfig;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.elroren.tcards.app.widget.FontIconView;
import org.elroren.tcards.app.widget.QuickReturnHeaderHelper;
import org.json.JSONObject;

/**
 * Most views are created lazily through getters, so initialisation order does not matter, but
 * every getter ends up in getRootView. The class also handles clicks for the top bar buttons, the
 * filter popup options, the map button and the tip window.
 */
public class NearbyFragment extends BaseFragment implements View.OnClickListener{
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private View headView;
	
	private Main_Nearby_Fragment_Adapter mTemplate_Activity_Fragment_Adapter;
	private List<MyUser> datas = null;
	/**
	 * Static, so the value outlives this instance and is shared with any other instance. getData
	 * only overwrites it with a non-empty name, so an empty argument keeps the previous card.
	 */
	public static String currentCardName;
	/**
	 * Static filter sent to the server. onClick sets it to "全部", "男" or "女", and the popup marks
	 * the option that matches the current value.
	 */
	public static String currentFilter = "全部";
	/**
	 * Set to false when a successful response has an empty list or no body. The bottom loader then
	 * stops requesting pages until a later response sets it true again.
	 */
	private boolean isGetScrollData = true;
	/**
	 * Index of the next page to request. It resets to 0 for each fresh load and goes up by one
	 * after each page is applied. When a response arrives while it is 0, the list is cleared
	 * before the new rows are added.
	 */
	public int page = 0;
	/**
	 * Set to true for the whole time a getData request is in flight, so header refreshes and
	 * bottom loads do not start another request on top of it.
	 */
	protected boolean isInvoking = false;
	/**
	 * Each getData call takes the next number and its callbacks compare against the current one.
	 * Example: card A sends seq 1, then a tap on card B sends seq 2; when A's response arrives, 1
	 * != 2, so its rows, flags and dialog handling are ignored.
	 */
	private int requestSeq = 0;
	/**
	 * Created once and reused until dismiss sets it back to null, so the next show builds a new
	 * window.
	 */
	private PopupWindow mShaiXuanPopuWindow;
	/**
	 * mPopuRootView and container are re-inflated on every showShaiXuanPopMenu call. dismiss
	 * animates whichever container was inflated last.
	 */
	private View mPopuRootView;
	private View container;
	private View rootView;
	/**
	 * 容器视图view,添加到id:activity_fragment_list_container中
	 */
	private View viewContainer;
	private LinearLayout top_topbar_containerLinearLayout;
	/**
	 * Assigned only in getViewContainer. Its realHeader is the second copy of the header, so code
	 * that touches the header checks helper and realHeader for null before mirroring changes into
	 * it.
	 */
	private QuickReturnHeaderHelper helper;
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The first two rows are treated as non-data, so the data index is position - 2.
			// Example: position 2 opens the first element of getDataList().
			if(position > 1){
				MyUser user = getDataList().get(position - 2); 
				// For the content types "人", "话题" and "活动", the row opens
				// UserPersonalMainPageActivity with the nickname. The last two also pass the whole
				// user object.
				if(NormalUtil.processStr(user.contentType).equals("人")){ //"人"
					Intent intent = new Intent(getCurrentActivity(),UserPersonalMainPageActivity.class);
					intent.putExtra("nickname", user.getNickname());
					getCurrentActivity().startActivity(intent);
				}else if(NormalUtil.processStr(user.contentType).equals("话题")){
					Intent intent = new Intent(getCurrentActivity(),UserPersonalMainPageActivity.class);
					intent.putExtra("nickname", user.getNickname());
					intent.putExtra("user", user);
					getCurrentActivity().startActivity(intent);
				}else if(NormalUtil.processStr(user.contentType).equals("活动")){
                    Intent intent = new Intent(getCurrentActivity(),UserPersonalMainPageActivity.class);
                    intent.putExtra("nickname", user.getNickname());
                    intent.putExtra("user", user);
                    getCurrentActivity().startActivity(intent);
				}else if(NormalUtil.processStr(user.contentType).equals("广告")){ //"广告"
					if("话题".equals(NormalUtil.processStr(user.type))){
						Intent intent = new Intent(getCurrentActivity(), Nearby_Recommend_Transfer_Activity.class);
				        // The transfer screen receives the current card, the current filter, the
				        // row title and dataId as searchId.
				        intent.putExtra("cardName", currentCardName);
				        intent.putExtra("filterType", currentFilter);
				        intent.putExtra("title", NormalUtil.processStr(user.title));
				        intent.putExtra("searchId", user.dataId);
						getCurrentActivity().startActivity(intent);
					}else if("讨论".equals(NormalUtil.processStr(user.type))){
						Intent intent = new Intent(getCurrentActivity(),TopicDetailsActivity.class);
						// TopicDetailsActivity receives a Topic carrying only the id and the
						// current card name.
						Topic topic = new Topic();
						topic.id = user.dataId;
						topic.cardName = currentCardName;
						intent.putExtra("topic", topic);
						getCurrentActivity().startActivity(intent);
					}else if("活动".equals(NormalUtil.processStr(user.type))){
						Intent intent = new Intent(getCurrentActivity(),Nearby_Recomend_ActivitiesDetails_Activity.class);
						// The activity details screen receives an Activities object carrying only
						// the id and the current card name.
						Activities activities = new Activities();
						activities.id = user.dataId;
						activities.cardName = currentCardName;
						intent.putExtra("activities", activities);
						getCurrentActivity().startActivity(intent);
					}
				}
			}
		}
	};
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Only header (pull-from-start) refreshes load here; a footer pull ends at once. Bottom
			// loads arrive through lastItemVisibleListener.
			if (refreshView.getCurrentMode().showHeaderLoadingLayout()) {
				//下拉刷新请求第一页
				if(isInvoking || "".equals(NormalUtil.processStr(currentCardName))){
					getPullRefreshListView().onRefreshComplete();
				}else{
					// Switches back to BOTH in case an empty page left the list in PULL_FROM_START
					// mode, then reloads from page 0.
					refreshView.setMode(PullToRefreshBase.Mode.BOTH);
					page = 0;
					getData(currentCardName,currentFilter,page);
				}
			} else {
				getPullRefreshListView().onRefreshComplete();
			}
		}
	};
	private PullToRefreshBase.OnPullEventListener<ListView> onPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {
		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView,PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
		    
		}
	};
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			//滑到底部时加载下一页
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Loads page number `page`, which the previous successful response has already
					// advanced.
					if(isGetScrollData && !isInvoking &&  !"".equals(NormalUtil.processStr(currentCardName))){
						getData(currentCardName,currentFilter,page);
					}else{
						getPullRefreshListView().onRefreshComplete();
					}
				}
			}, 500L);
		}
	};
	
	/**
	 * Builds the QuickReturnHeaderHelper around the fragment's list layout and the same header
	 * layout that getHeadView inflates. It adds the created view into
	 * activity_fragment_list_container of the root once. Later calls return that same view.
	 */
	public View getViewContainer(){
		if(viewContainer == null){
			RelativeLayout activity_fragment_list_container = (RelativeLayout)getRootView().findViewById(R.id.activity_fragment_list_container);
			helper = new QuickReturnHeaderHelper(getActivity(), R.layout.main_activity_fragment,
					null, R.id.activity_fragment_list, R.layout.temp_inflate_nearby_top_layout,null);
			viewContainer = helper.createView();
			activity_fragment_list_container.addView(viewContainer);
		}
		return viewContainer;
	}
	
	/**
	 * Looked up inside viewContainer, so the first call creates the helper and its container.
	 */
	public PullToRefreshListView getPullRefreshListView(){
		if(mPullRefreshListView == null){
			mPullRefreshListView = (PullToRefreshListView)getViewContainer().findViewById(R.id.activity_fragment_list);
		}
		return mPullRefreshListView;
	}
	public ListView getListView(){
		if(listView == null){
			// The inner ListView that the pull-to-refresh widget wraps. Headers, the adapter and
			// item clicks are attached to this view.
			listView = getPullRefreshListView().getRefreshableView();
		}
		return listView;
	}
	public View getHeadView(){
		if(headView == null){
			// Inflated on its own and only placed in the list when initMainUI calls addHeaderView.
			// Until then, getData still draws its card strip.
			headView = View.inflate(getCurrentActivity(), R.layout.temp_inflate_nearby_top_layout, null);
		}
		return headView;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView survives view recreation, so UI set-up and the first load run only the first
		// time. Later calls just return the same tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.main_nearby_fragment, container, false); 
			getViewContainer();
			initTopUI();
			initMainUI();
			//获取当前用户的卡片
			boolean isLoginSuccess = "true".equals(MyApplication.getInstance().getDefaultSharedPreference().getBoolean("isloginsuccess", false)+"");
			if(isLoginSuccess){
				MyUser currentUser = NormalUtil.getCurrentUser();
				ArrayList<Card> cardsArray = currentUser.cardsArray;
				// Only the user's first card is used as the starting card. If its name is empty,
				// no request is made.
				if(cardsArray.size() > 0){
					Card card = cardsArray.get(0);
					if(card != null){
						String cardName = card.cardName; //获取我在用的卡片名字
						if(!"".equals(NormalUtil.processStr(cardName))){
							currentCardName = cardName;
							currentFilter = "全部";
							page = 0;
							getData(currentCardName, currentFilter, 0);
						}
					}
				}
			}
		}
		// The reused root may still be attached to the container of a previous view. A view with a
		// parent cannot be added again, so it is detached first.
		ViewGroup parent = (ViewGroup) getRootView().getParent();
		if (parent != null) {
			parent.removeView(getRootView());
		}
		return rootView;
	}
	
	public void initTopUI(){
		// The theme_style value chooses which top bar layout id TopViewUtil sets up. Every branch
		// gives the bar the same title and flags.
		if(MyApplication.getInstance().theme_style == 803){
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "附近", true, true);
		}else if(MyApplication.getInstance().theme_style == 802){
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "附近", true, true);
		}else{
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "附近", true, true);
		}
		// Only the first child that is not GONE is wired, because of the break. Its first two
		// children route clicks to onClick, which handles left_btn (filter popup) and right_btn
		// (friend search).
		for(int i = 0; i<getTopBarCntainerLinearLayout().getChildCount(); i++){
			RelativeLayout view = (RelativeLayout)getTopBarCntainerLinearLayout().getChildAt(i);
			if(view.getVisibility() == View.GONE)
				continue;
			RelativeLayout grandson0 = (RelativeLayout) view.getChildAt(0);
			View grandson2 = view.getChildAt(1);
			TopViewUtil.processingGrandson(view, grandson0, grandson2, "shaixuan_btn", "add_friend_btn");
			grandson0.setOnClickListener(this);
			grandson2.setOnClickListener(this);
			break;
		}
	}
    @Override
    public void onResume() {
        // Puts the current user's avatar into both header copies each time the fragment resumes.
        // realHeader is skipped if the helper has not built it.
        ImageView head_image = (ImageView)getHeadView().findViewById(R.id.head_image);
        ImageUtil.setItemRoundImageView(head_image, NormalUtil.getCurrentUser().getUserAvatar(), 0,ImageScaleType.EXACTLY, 20, false);
        if(helper != null && helper.realHeader != null){
            ImageView head_Image = (ImageView) helper.realHeader.findViewById(R.id.head_image);
            ImageUtil.setItemRoundImageView(head_Image, NormalUtil.getCurrentUser().getUserAvatar(), 0,ImageScaleType.EXACTLY, 20, false);
        }
        super.onResume();
    }
	/**
	 * pageSize is the page index sent as "page", not a size. The response handler reads the field
	 * page, not this argument, to decide whether to clear the list, so callers set the field
	 * first.
	 */
	public void getData(final String cardName,final String filter,final int pageSize) {
		if(!"".equals(NormalUtil.processStr(cardName))){
			currentCardName = cardName;
		}
		// Redraws the card strip in both headers so the highlight follows the card being loaded.
		// true marks the list header copy, false marks realHeader.
		processCardDisplay(getHeadView(), true);
		if(helper != null && helper.realHeader != null){
			processCardDisplay(helper.realHeader, false);
		}
		// The loading dialog appears only for first-page loads. Pages loaded at the bottom rely on
		// the list's own indicator.
		if(pageSize == 0)
			getLoadingDialog().showDialog(getCurrentActivity(), "加载中...", true);
		// isInvoking stays true until a response arrives. Every failure and success path of the
		// latest request clears it again, and the refresh and scroll handlers skip work while it is set.
		isInvoking = true;
		final int seq = ++requestSeq;
		RequestParams params = new RequestParams();
		params.put("method", "fetchNearbyInterestAction");
		params.put("cardName", NormalUtil.processStr(cardName));
		params.put("filter", filter);
		params.put("page", pageSize);
		Log.i(ProjectConfig.tag, params.toString());
		// The token is added after the log line, so the logged parameters do not include it.
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);//json
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The global error listener runs for every failure, stale or not. Only the reset
				// of the list state is limited to the latest request.
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				if(seq != requestSeq) return;
				getPullRefreshListView().onRefreshComplete();
				isInvoking = false;
				// After a network failure, bottom loading stays enabled, so the next scroll to the
				// end retries the same page.
				isGetScrollData = true;
				getLoadingDialog().hideDialog(getCurrentActivity());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {
					
					@Override
					public void response(boolean isSuccess, JSONObject jsonObject) {
						if(seq != requestSeq) return;
						getLoadingDialog().hideDialog(getCurrentActivity());
						getPullRefreshListView().onRefreshComplete();
						if (isSuccess) {
							// Each successful load also asks fetchMyAction131 for the header title
							// of this card.
							fetchMyAction131(cardName);
							Nearbies userList = NormalUtil.getBody(jsonObject, Nearbies.class);
							if(userList != null){
								List<MyUser> users = userList.userList;
								// Example: page 0 returns 10 users, so the list is cleared, holds
								// 10 rows and page becomes 1. If page 1 then returns 0 users,
								// nothing is appended, page becomes 2, and bottom loading stops.
								isGetScrollData = users.size() > 0;
								if(page == 0){
									getDataList().clear();
								}
								getDataList().addAll(users);
								getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
								//选中listview的第一个item
								if(page == 0){
									// Scrolls back to the top only for a first-page load, so
									// appended pages keep the scroll position.
									getListView().setSelection(0);
								}
								page++;
							}else{
								// A success with no parsable body counts as the end of the data.
								isGetScrollData = false;
							}
							isInvoking = false;
							if (!isGetScrollData) {
								// With no more pages, the footer pull is removed. A header refresh
								// restores BOTH and restarts at page 0.
								getPullRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}else{
							// A response the server marks as failed leaves the list unchanged and
							// keeps bottom loading enabled.
							isGetScrollData = true;
							isInvoking = false;
						}
					}
				});
			
			}
		});
	}
	
	/**
	 * Runs after each successful list load. It fetches a summary for the card and writes
	 * contentSystem followed by blueText into the title of both headers. Its callbacks do not
	 * check requestSeq, and the success handler does not read isSuccess.
	 */
	public void fetchMyAction131(final String cardName){
		RequestParams params = new RequestParams();
		params.put("method", "fetchMyAction131");
		params.put("cardName", NormalUtil.processStr(cardName));
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true); //json
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                NormalUtil.processResponseData(responseBody,
                        new HttpUtil.ResponseDataListener() {
                            @Override
                            public void response(boolean isSuccess, JSONObject jsonObject) {
                                MyUser mUser = NormalUtil.getBody(jsonObject, MyUser.class);
                                if(mUser != null){
                                    TextView title = (TextView)getHeadView().findViewById(R.id.title);
                                    if(title != null){
                                        title.setText(NormalUtil.processStr(mUser.contentSystem+mUser.blueText));
                                        if(helper != null && helper.realHeader != null){
                                            TextView title1 = (TextView)helper.realHeader.findViewById(R.id.title);
                                            title1.setText(NormalUtil.processStr(mUser.contentSystem+mUser.blueText));
                                        }
                                    }
                                }
                        }
                    });
            }
    });
	}
	/**
	 * Created lazily as a single list. The adapter is built with this same object, and getData
	 * clears and appends to it in place before calling notifyDataSetChanged.
	 */
	private List<MyUser> getDataList(){
	    if(datas == null){
	        datas = new ArrayList<>();
	    }
	    return datas;
	}
	public void initMainUI() {
		getViewContainer();
		View cast_map_btn = getRootView().findViewById(R.id.cast_map_btn);
		View icon_head_layout_tip_window = getRootView().findViewById(R.id.icon_head_layout_tip_window); 
		// The tip stays visible until it is tapped. onClick then hides it and stores false under
		// this key, so later launches keep it hidden.
		if(MyApplication.getInstance().getDefaultSharedPreference().getBoolean("IS_ICON_HEAD_LAYOUT_TIP_WINDOW_NEED_DISPLAY", true)){
			icon_head_layout_tip_window.setVisibility(View.VISIBLE);
			icon_head_layout_tip_window.setOnClickListener(this);
		}
		
		cast_map_btn.setOnClickListener(this);
		// BOTH allows a header pull to refresh. Footer pulls complete at once in
		// onRefreshListener, and bottom pages come from lastItemVisibleListener.
		getPullRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
		getPullRefreshListView().setOnLastItemVisibleListener(lastItemVisibleListener);
		// Pauses image loading while the list scrolls and while it flings.
		getPullRefreshListView().setOnScrollListener(new PauseOnScrollListener(MyApplication.getInstance().getImageLoaderInstance(), true, true)); 
		getPullRefreshListView().setOnRefreshListener(onRefreshListener);
		getPullRefreshListView().setOnPullEventListener(onPullEventListener);
		getListView().setOnItemClickListener(onItemClickListener); 
		// The header is added before setAdapter. Before Android 4.4, adding a header after an
		// adapter is set throws.
		getListView().addHeaderView(getHeadView());
		getListView().setCacheColorHint(0); //设置cacheColorHint,避免listviewitem背景变白的问题
		getListView().setFooterDividersEnabled(true);
		getListView().setSelector(R.color.transparent);
		getListView().setPadding(0, 0, 0, 0); 
		getListView().setBackgroundColor(getResources().getColor(R.color.user_bg));
		getListView().setAdapter(getTemplate_Activity_Fragment_Adapter());
	}
	
	/**
	 * Rebuilds the card strip inside one header copy. Only the current user's cards that are found
	 * in NormalUtil.getCardsMap() are shown. The card matching currentCardName is highlighted, and
	 * its colour is applied to the whole top layout.
	 */
	public void processCardDisplay(final View convertView,final boolean isHeadView){
		View nearby_top_layout = convertView.findViewById(R.id.nearby_top_layout);
		LinearLayout tag_container = (LinearLayout) nearby_top_layout.findViewById(R.id.tag_container);
		ImageView head_image = (ImageView)nearby_top_layout.findViewById(R.id.head_image);
		// Stores the avatar's target size (80 times the scale) as tags on the image view before
		// the image is loaded.
		head_image.setTag(R.id.width, Float.valueOf(80*MyApplication.getInstance().getScale()));
		head_image.setTag(R.id.height, Float.valueOf(80*MyApplication.getInstance().getScale()));
		ImageUtil.setItemRoundImageView(head_image, NormalUtil.getCurrentUser().getUserAvatar(), 0,ImageScaleType.EXACTLY, 20, true);
		//已经使用的的cards字段
		MyUser currentUser = NormalUtil.getCurrentUser();
		ArrayList<Card> cardsArray = currentUser.cardsArray;
		if(cardsArray != null){
			// The strip is cleared first, so repeated calls from getData do not add duplicate
			// icons.
			tag_container.removeAllViews();
			for(int i=0; i<cardsArray.size(); i++){
				Card tempCard = cardsArray.get(i);
				Card classCard = (Card) NormalUtil.getCardsMap().get(NormalUtil.processStr(tempCard.cardName));//已经使用的卡片
				if(classCard != null){
					View chilid = View.inflate(getCurrentActivity(), R.layout.temp_inflate_circle_card_layout,null);
					// Sizes scale with the display factor. Example: a scale of 2.0 gives a 100 by
					// 100 pixel icon with a 20 pixel right margin.
					LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams((int)(50*MyApplication.getInstance().getScale()),(int)(50*MyApplication.getInstance().getScale()));
					lParams.rightMargin = (int)(10*MyApplication.getInstance().getScale());	
					chilid.setLayoutParams(lParams);
					FontIconView card_icon_bg = (FontIconView)chilid.findViewById(R.id.card_icon_bg);
					ImageView card_icon = (ImageView)chilid.findViewById(R.id.card_icon);
					card_icon_bg.setTextColor(Color.parseColor(classCard.getColor()));
					// The tags carry the card and which header copy the icon belongs to, so one
					// click handler serves both strips.
					card_icon.setTag(R.id.mCard, classCard);
					card_icon.setScaleType(ImageView.ScaleType.MATRIX);
					card_icon.setTag(R.id.isBoolean, Boolean.valueOf(isHeadView));
					card_icon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Card tagCard = (Card) arg0.getTag(R.id.mCard); 
							String cardName = NormalUtil.processStr(tagCard.cardName);
							// Tapping the card already selected does nothing. Another card resets
							// page to 0 and becomes current before the load starts.
							if(!cardName.equals(currentCardName)){
								if(cardName != null){
									NearbyFragment.this.page = 0;
									currentCardName = cardName;
									
									// The two horizontal strips scroll independently, so the strip
									// that was not tapped is moved to the tapped strip's offset.
									// This happens before getData rebuilds both.
									if(arg0.getTag(R.id.isBoolean) != null && helper != null && helper.realHeader != null){//同步viewContainer和HeadView的滚动状态
										HorizontalScrollView mViewContainerScrollView = (HorizontalScrollView) helper.realHeader.findViewById(R.id.tag_ScrollView);
				                        HorizontalScrollView mHeadViewScrollView = (HorizontalScrollView) getHeadView().findViewById(R.id.tag_ScrollView);
				                        boolean isHeadView = (Boolean) arg0.getTag(R.id.isBoolean);
				                        if(isHeadView){
				                        	mViewContainerScrollView.scrollTo(mHeadViewScrollView.getScrollX(), 0);//滚动viewContainer 
				                        }else{
				                        	mHeadViewScrollView.scrollTo(mViewContainerScrollView.getScrollX(), 0);//滚动headView
				                        }
									}

									getData(cardName, currentFilter, 0);
								}
							}
						}
					});
					// The selected card gets a white stroke of 2 times the scale. Other cards get
					// a stroke width of 0, which clears a stroke left on the shared background
					// drawable.
					if(NormalUtil.processStr(classCard.cardName).equals(NormalUtil.processStr(currentCardName))){
						ImageUtil.setItemRoundImageView(card_icon, classCard.getUrl2(), 0,ImageScaleType.EXACTLY, 180, true);
						nearby_top_layout.setBackgroundColor(Color.parseColor(classCard.getColor()));
						GradientDrawable gradientDrawable = (GradientDrawable) card_icon_bg.getBackground();
						gradientDrawable.setStroke((int)(2*MyApplication.getInstance().getScale()), getResources().getColor(R.color.white));
					}else{
						ImageUtil.setItemRoundImageView(card_icon, classCard.getUrl2(), 0,ImageScaleType.EXACTLY, 180, true);
						GradientDrawable gradientDrawable = (GradientDrawable) card_icon_bg.getBackground();
						gradientDrawable.setStroke(0, getResources().getColor(R.color.white));
					}
					tag_container.addView(chilid);
				}
			}
		}
	}

	private Main_Nearby_Fragment_Adapter getTemplate_Activity_Fragment_Adapter(){
		if(mTemplate_Activity_Fragment_Adapter == null){
			// Bound to the same list that getDataList returns, with the item layout for nearby
			// rows.
			mTemplate_Activity_Fragment_Adapter = new Main_Nearby_Fragment_Adapter(getActivity(),getDataList(),R.layout.main_nearby_fragment_item_channel);
		}
		return mTemplate_Activity_Fragment_Adapter;
	}
	public String getLastUpdatedLabel(){
		// Formats the current time as an abbreviated date and time string in the device's locale.
		return DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}
	private View getRootView(){
		if(rootView == null){
			// If a getter runs before onCreateView, the root is inflated here with the ViewPager
			// supplying layout params but without attaching it. onCreateView then finds rootView
			// already set and reuses it. This cast requires the host to be a MainTabActivity.
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.main_nearby_fragment, ((MainTabActivity)getActivity()).getViewPager(), false);
		}
		return rootView;
	}
	
	private LinearLayout getTopBarCntainerLinearLayout(){
		if(top_topbar_containerLinearLayout == null){
			top_topbar_containerLinearLayout = (LinearLayout) getRootView().findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}
	
	private void showShaiXuanPopMenu(){
		// The popup content is inflated again on each opening, so the check marks reflect the
		// current filter.
		mPopuRootView = View.inflate(getCurrentActivity(), R.layout.temp_inflate_nearby_shaixuan_popu_layout, null);
		container = mPopuRootView.findViewById(R.id.container);
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
		// Tapping anywhere on the popup background closes it with the slide-out animation.
		mPopuRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    dismiss(mShaiXuanPopuWindow);
			}
		});
		container.startAnimation(AnimationUtils.loadAnimation(getCurrentActivity(), R.anim.push_top_in));
		container.getAnimation().setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The half-transparent backdrop appears only after the slide-in finishes. dismiss
				// clears it when the slide-out starts.
				mPopuRootView.setBackgroundColor(getResources().getColor(R.color.halftransparent));
			}
		});
		
		TextView all = (TextView) mPopuRootView.findViewById(R.id.all);
		all.setOnClickListener(this);
		Drawable drawableLeft = getResources().getDrawable(R.drawable.icon_all_shaixuan);
		// setCompoundDrawables draws with each drawable's own bounds, so every icon is given
		// bounds of 20 times the scale first.
		drawableLeft.setBounds(0, 0, (int)(MyApplication.getInstance().getScale()*20), (int)(MyApplication.getInstance().getScale()*20));
		Drawable drawableRight = null;
		// Only the option equal to currentFilter gets the check mark on the right. The other
		// options pass null for that side.
		if(NormalUtil.processStr(currentFilter).equals("全部")){
			drawableRight = getResources().getDrawable(R.drawable.icon_checked);
			drawableRight.setBounds(0, 0,(int)(MyApplication.getInstance().getScale()*20), (int)(MyApplication.getInstance().getScale()*20));
		}
		all.setCompoundDrawables(drawableLeft, null, drawableRight, null);
		
		TextView male = (TextView) mPopuRootView.findViewById(R.id.male);
		male.setOnClickListener(this);
		drawableLeft = getResources().getDrawable(R.drawable.icon_male_shaixuan);
		drawableLeft.setBounds(0, 0, (int)(MyApplication.getInstance().getScale()*20), (int)(MyApplication.getInstance().getScale()*20));
		drawableRight = null;
		if(NormalUtil.processStr(currentFilter).equals("男")){
			drawableRight = getResources().getDrawable(R.drawable.icon_checked);
			drawableRight.setBounds(0, 0,(int)(MyApplication.getInstance().getScale()*20), (int)(MyApplication.getInstance().getScale()*20));
		}
		male.setCompoundDrawables(drawableLeft, null, drawableRight, null);
		
		TextView female = (TextView) mPopuRootView.findViewById(R.id.female);
		female.setOnClickListener(this);
		drawableLeft = getResources().getDrawable(R.drawable.icon_female_shaixuan);
		drawableLeft.setBounds(0, 0, (int)(MyApplication.getInstance().getScale()*20), (int)(MyApplication.getInstance().getScale()*20));
		drawableRight = null;
		if(NormalUtil.processStr(currentFilter).equals("女")){
			drawableRight = getResources().getDrawable(R.drawable.icon_checked);
			drawableRight.setBounds(0, 0,(int)(MyApplication.getInstance().getScale()*20), (int)(MyApplication.getInstance().getScale()*20));
		}
		female.setCompoundDrawables(drawableLeft, null, drawableRight, null);
		
		// 初始化PopuWindow
		if (mShaiXuanPopuWindow == null) {
			mShaiXuanPopuWindow = new PopupWindow(getCurrentActivity());
			mShaiXuanPopuWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			mShaiXuanPopuWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			mShaiXuanPopuWindow.setBackgroundDrawable(new ColorDrawable());
			// The window takes the whole screen and is not focusable, but it accepts outside
			// touches. Closing is handled by the backdrop click and the option clicks.
			mShaiXuanPopuWindow.setFocusable(false);
			mShaiXuanPopuWindow.setAnimationStyle(R.style.remainAnim);
			mShaiXuanPopuWindow.setOutsideTouchable(true);
		}
		mShaiXuanPopuWindow.setContentView(mPopuRootView);
		show(mShaiXuanPopuWindow);
	}
	/**
	 * The argument is only null-checked. The work is done on the field mShaiXuanPopuWindow and on
	 * the last inflated container.
	 */
	private void dismiss(PopupWindow mUserPopWindow){
		if (mUserPopWindow != null) {
			container.startAnimation(AnimationUtils.loadAnimation(getCurrentActivity(), R.anim.push_top_out));
			container.getAnimation().setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
					mPopuRootView.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The window is closed on a later message loop turn after the slide-out ends,
					// then set to null. The next opening then creates a new PopupWindow.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							if(mShaiXuanPopuWindow != null){
								mShaiXuanPopuWindow.dismiss();
								mShaiXuanPopuWindow = null;
							}
							
						}
					});
				}
			});
		}
	}
	private void show(PopupWindow mUserPopupWindow){
		if (mUserPopupWindow != null) {
			// Shown as a drop-down anchored below the top bar container, then refreshed with
			// update().
			mUserPopupWindow.showAsDropDown(getTopBarCntainerLinearLayout());
			mUserPopupWindow.update();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.left_btn:
			showShaiXuanPopMenu();
			break;
		case R.id.right_btn:
			Intent intent = new Intent(getCurrentActivity(),SearchFriendsActivity.class);
			startActivity(intent);
			break;
		// Each filter option closes the popup, resets page to 0, stores the filter and reloads.
		// The list mode is set to PULL_FROM_END after the request has been sent.
		case R.id.all://所有
			dismiss(mShaiXuanPopuWindow);
			page = 0;
			currentFilter = "全部";
			getData(currentCardName, currentFilter, page);
			getPullRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			break;
		case R.id.male://男
			dismiss(mShaiXuanPopuWindow);
			page = 0;
			currentFilter = "男";
			getData(currentCardName, currentFilter, page);
			getPullRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			break;
		case R.id.female://女
			dismiss(mShaiXuanPopuWindow);
			page = 0;
			currentFilter = "女";
			getData(currentCardName, currentFilter, page);
			getPullRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			break;
		// The map screen receives the current card and filter, so it can show the same selection.
		case R.id.cast_map_btn://打开地图页面
			Intent intent1 = new Intent(getCurrentActivity(),CustomerMapGeoCoderActivity.class);
			intent1.putExtra("cardName", currentCardName);
			intent1.putExtra("filter", currentFilter);
			startActivity(intent1);
			break;
		case R.id.icon_head_layout_tip_window://关闭提示窗口
			arg0.setVisibility(View.GONE);
			// commit() writes the flag synchronously, so the tip stays hidden on later launches.
			MyApplication.getInstance().getDefaultEditer().putBoolean("IS_ICON_HEAD_LAYOUT_TIP_WINDOW_NEED_DISPLAY",false).commit();
			break;
		default:
			break;
		}
	}
}
