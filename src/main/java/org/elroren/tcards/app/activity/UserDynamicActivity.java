/*
 * Shows the feed of published items or reviews for the card and nickname passed in the starting
 * intent, as a pull-to-refresh list inside a one-page ViewPager. initMainUI wires the tab buttons
 * and starts the first fetch, and getData posts one page at a time. Its response appends to the
 * shared datas list behind the adapter and then advances page. currentMethod, page, isInvoking and
 * isGetScrollData together decide whether reaching the last item asks for the next page. A stale
 * response, from a tab or page that has since changed, is ignored.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.adapter.FriendCircle_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.FriendCircle;
import org.elroren.tcards.app.bean.FriendCircles;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

/**
 * Opening the screen needs "cardName" and "nickname" string extras; the views are found lazily
 * through getter methods that cache them in fields.
 */
public class UserDynamicActivity extends BaseActivity  implements View.OnClickListener{
	private RadioGroup tab_menu;
	private ViewPager main_pager;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView listView;
	/**
	 * Backing list handed to the adapter by reference, so the adapter sees every clear or addAll
	 * here once notifyDataSetChanged runs.
	 */
	private List<FriendCircle> datas= new ArrayList<FriendCircle>();;
	private LinearLayout top_topbar_containerLinearLayout;
	private FriendCircle_Adapter mTemplate_Activity_Fragment_Adapter1;
	protected Context mContext;
	/**
	 * True while another page may exist; set false when a batch has fewer than 10 items or the
	 * body cannot be parsed.
	 */
	private boolean isGetScrollData = true;
	private static final String FETCH_PUBLISH_LIST = "fetchPublishList";
	private static final String FETCH_REVIEW_LIST = "fetchReviewList";
	protected String currentMethod;
	/**
	 * Zero-based page index sent to the server; it grows only after a successful batch is
	 * appended.
	 */
	private int page = 0;
	/**
	 * True while a request is in flight, so the last-item listener does not start a second one.
	 */
	protected boolean isInvoking = false;
	private View view;
	private String cardName;
	private String nickname;
	
	public String getCurrentType(){
		// Defaults to the published list when nothing has been fetched yet.
		if(currentMethod == null)
			currentMethod = FETCH_PUBLISH_LIST;
		return currentMethod;
	}
	
	public View getView(){
		if(view == null){
			// Inflated once and reused, so every pager page and the list getters refer to the same
			// view tree.
			view = View.inflate(mContext,R.layout.main_activity_fragment,null);
		}
		return view;
	}
	
	public PullToRefreshListView getPullRefreshListView(){
		if(mPullToRefreshListView == null){
			mPullToRefreshListView = (PullToRefreshListView)getView().findViewById(R.id.activity_fragment_list);
		}
		return mPullToRefreshListView;
	}
	
	public ListView getListView(){
		if(listView == null){
			listView = getPullRefreshListView().getRefreshableView();
		}
		return listView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_dynamic_list);
		mContext = this;
		cardName = (String) getIntent().getStringExtra("cardName");
		nickname = (String) getIntent().getStringExtra("nickname");
		initTopUI();
		// Without both extras the pager, tabs and first fetch are never set up, and only the title
		// bar shows.
		if(cardName != null && nickname != null)
			initMainUI();
	}
	
	/**
	 * The page count equals the title count, which initMainUI sets to one.
	 */
	class MyPagerAdapter extends PagerAdapter{
		List<String> mTitleList;
		
		public MyPagerAdapter(List<String> mTitleList){
			this.mTitleList = mTitleList;
		}
		
		@Override
		public int getCount() {
			return mTitleList.size();
		}
		
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Both branches build the same list page, and because initListMainUI1 returns the
			// cached view, each instantiated page is that one shared view.
			View view = null;
			switch (position) {
			case 0:
				view = initListMainUI1();
				container.addView(view,-1,-1);
				break;
			default:
				view = initListMainUI1();
				container.addView(view,-1,-1);
				break;
			}
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return mTitleList != null? mTitleList.get(position) : super.getPageTitle(position);
		}
	}
	
	public ViewPager getViewPager(){
		if(main_pager == null)
			main_pager = (ViewPager)findViewById(R.id.main_pager);
		return main_pager;
	}
	
	private RadioGroup getTabMenu(){
		if(tab_menu == null){
			tab_menu = (RadioGroup)findViewById(R.id.tab_menu);
		}
		return tab_menu;
	}
	
	public void initMainUI(){	
		List<String> mTitleList = new ArrayList<String>();
		mTitleList.add("全部活动");
		MyPagerAdapter mContentAdapter = new MyPagerAdapter(mTitleList);
		// Keeps one page on each side of the current page alive instead of destroying it.
		getViewPager().setOffscreenPageLimit(1);
		getViewPager().setAdapter(mContentAdapter);
		// Resetting to page 0 makes getData show the loading dialog, switch currentMethod and
		// later clear the old rows.
		page = 0;
		getData(FETCH_PUBLISH_LIST);
		// Only tab children at index 0 (published list, checked by default) and index 2 (review
		// list) get listeners. A click refetches from page 0 only when that list is not already
		// shown.
		for(int i = 0; i < getTabMenu().getChildCount(); i++){
			View view = getTabMenu().getChildAt(i);
			if(view instanceof RadioButton){
				final RadioButton child = (RadioButton)view;
				if(i == 0){
					child.setChecked(true);
					child.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(currentMethod != FETCH_PUBLISH_LIST){
								page = 0;
								getData(FETCH_PUBLISH_LIST);
							}
						}
					});
				}else if(i == 2){
					child.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(currentMethod != FETCH_REVIEW_LIST){
								page = 0;
								getData(FETCH_REVIEW_LIST);
							}
						}
					});
				}
			}
		}
	}
	
	public String getLastUpdatedLabel() {
		String label = DateUtils.formatDateTime(
				mContext, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_ALL);
		return label;
	}
	
	private LinearLayout getTopBarCntainerLinearLayout(){
		if(top_topbar_containerLinearLayout == null){
			top_topbar_containerLinearLayout = (LinearLayout)findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	/**
	 * 顶部标题栏
	 */
	public void initTopUI() {
		String titlecontent = NormalUtil.processStr(cardName);
		// Theme value 803 picks layout_topbar_10, 802 picks layout_topbar_11, and anything else
		// the default bar, all titled with cardName.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, titlecontent, true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, titlecontent, true, false);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, titlecontent, true, false);
		}

		// Only the first visible title bar child is wired; its first child is the back button and
		// its second the right button. Both click into onClick, which acts only on left_btn.
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			RelativeLayout childView = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
			if (childView.getVisibility() == View.GONE)
				continue;
			RelativeLayout leftButton = (RelativeLayout) childView.getChildAt(0);
			View rightButton = childView.getChildAt(1);
			TopViewUtil.processingGrandson(childView, leftButton,
					rightButton, "back_btn", "none_btn");
			leftButton.setOnClickListener(this);
			rightButton.setOnClickListener(this);
			break;
		}
	}
	
	public View initListMainUI1(){
        // Both pull directions are enabled until a short batch switches the mode to DISABLED.
        getPullRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
		getPullRefreshListView().setOnLastItemVisibleListener(lastItemVisibleListener);
        // Pauses image loading while the list scrolls, with both pause flags false.
        getPullRefreshListView().setOnScrollListener(new PauseOnScrollListener(MyApplication.getInstance().getImageLoaderInstance(), false, false));
        getPullRefreshListView().setOnRefreshListener(onRefreshListener);
        getPullRefreshListView().setOnPullEventListener(onPullEventListener);
        getListView().setOnItemClickListener(onItemClickListener);
		getListView().setCacheColorHint(0);
		getListView().setFooterDividersEnabled(true);
		getListView().setSelector(R.color.transparent);
		// Divider height in pixels scales with density; for example a scale of 2.0 gives 16 px.
		getListView().setDividerHeight((int)(8 * MyApplication.getInstance().getScale()));
		getListView().setBackgroundColor(getResources().getColor(R.color.user_bg));
		getListView().setAdapter(getTemplate_Activity_Fragment_Adapter());
		return getView();
	}
	
	public void getData(String fetchType){
        // Only a first-page request shows the dialog and adopts fetchType. For later pages
        // fetchType is ignored and the current method is kept.
        if (page == 0) {
            getLoadingDialog().showDialog((Activity) mContext, "加载中...", true);
            currentMethod = fetchType;
        }

		isInvoking = true;
		// Snapshot of method and page so the response can tell whether it still matches the
		// screen's state.
		final String requestMethod = currentMethod;
		final int requestPage = page;

        RequestParams params = new RequestParams();
        params.put("method", currentMethod);
        params.put("cardName", cardName);
        params.put("nickname", nickname);
        params.put("page", page);

		// logged before the token is added so it never reaches the log
		Log.i(MyApplication.getInstance().getMyPackageName(), params.toString());

        params.put("token", NormalUtil.getAccessToken());
		// Sends the parameters as a JSON body rather than form fields.
		params.setUseJsonStreamer(true);

        AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				NormalUtil.processResponseData(bytes, new HttpUtil.ResponseDataListener() {
					@Override
					public void response(boolean isSuccess, JSONObject result) {
						// Example: the user switches tabs while page 2 of the published list is
						// loading; currentMethod no longer matches, so the late rows are not
						// appended and the dialog and flags are left to the newer request.
						if (!requestMethod.equals(currentMethod) || requestPage != page)
							return;
						getLoadingDialog().hideDialog((Activity) mContext);
						getPullRefreshListView().onRefreshComplete();
						// A failed result keeps isGetScrollData true so scrolling to the end can
						// retry the same page.
						if (!isSuccess) {
							isGetScrollData = true;
							isInvoking = false;
						} else {
							FriendCircles raw = NormalUtil.getBody(result, FriendCircles.class);
							if (raw != null) {
								List<FriendCircle> temp = raw.items;
								// A full batch of 10 or more items means more may follow. For
								// example, 7 items set the flag false and, below, disable pulling.
								isGetScrollData = temp.size() < 10 ? false : true;
								// A first page replaces the old rows, and later pages append to
								// them.
								if (page == 0) {
									getDataList().clear();
								}
								getDataList().addAll(temp);
								getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
								page++;
							} else {
								isGetScrollData = false;
							}
							isInvoking = false;
							if (!isGetScrollData)
                                getPullRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
                        }
					}
				});
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// Transport failure reports the status, leaves page unchanged and re-enables
				// scroll loading so the same page can be requested again.
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(i, throwable);
                getPullRefreshListView().onRefreshComplete();
				isInvoking = false;
				isGetScrollData = true;
                getLoadingDialog().hideDialog((Activity) mContext);
			}
		});
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is ignored and other positions map to datas at position minus one; for
			// example, position 3 opens datas.get(2).
			if(position>0){
				FriendCircle data = getDataList().get(position -1);
				// Topic content types open the topic details and activity content types open
				// activity details. Each passes a new bean carrying only id and cardName, and any
				// other type does nothing.
				if(NormalUtil.processStr(data.contentType).equals("creatTopicType")
						||NormalUtil.processStr(data.contentType).equals("reviewTopicType")){
					Intent intent = new Intent(mContext,TopicDetailsActivity.class);
					Topic topic = new Topic();
					topic.id = data.id;
					topic.cardName = data.cardName;
					intent.putExtra("topic", topic);
					startActivity(intent);
				}else if(NormalUtil.processStr(data.contentType).equals("creatActivityType")
						||NormalUtil.processStr(data.contentType).equals("joinActivityType")
						||NormalUtil.processStr(data.contentType).equals("reviewActivityType")){
					Intent intent = new Intent(mContext,ActivitiesDetailsActivity.class);
					Activities topic = new Activities();
					topic.id = data.id;
					topic.cardName = data.cardName;
					intent.putExtra("activities", topic);
					startActivity(intent);
				}
			}
		}
	};
	
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pulling only ends the refresh animation; new pages are loaded by reaching the last
            // item, not by pulling.
            mPullToRefreshListView.onRefreshComplete();
        }
    };
    
    private PullToRefreshBase.OnPullEventListener<ListView> onPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {
        @Override
        public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
            // Updates the "last updated" text with the current date and time only when the header
            // loading layout is the one shown.
            if (direction.showHeaderLoadingLayout()) {
                String label = getLastUpdatedLabel();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        }
    };
	
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// No request is made when the last batch was short or one is already running; the
			// refresh indicator is just closed.
			if (!isGetScrollData || isInvoking) {
				getPullRefreshListView().onRefreshComplete();
			} else {
				getData(getCurrentType());
			}
		}
	};
	
	private List<FriendCircle> getDataList(){
		if(datas == null){
			datas = new ArrayList<FriendCircle>();
		}
		return datas;
	}
	
	private FriendCircle_Adapter getTemplate_Activity_Fragment_Adapter(){
		if(mTemplate_Activity_Fragment_Adapter1 == null){
			mTemplate_Activity_Fragment_Adapter1 = new FriendCircle_Adapter((Activity)mContext,getDataList(),R.layout.topic_list_item_channel);
		}
		return mTemplate_Activity_Fragment_Adapter1;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.left_btn:
				finish();
				break;
		}
	}
}
