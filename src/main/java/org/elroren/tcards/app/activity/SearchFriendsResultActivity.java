/*
 * Lists the users returned by a friend search for the keyword passed in the launching intent.
 * onCreate reads the extra and builds the top bar. If a keyword is present, it also sets up a
 * pull-to-refresh list with pulling disabled and sends one searchFriendAction POST. The parsed
 * friendsArray is appended to the datas list, which is the same list backing the adapter, and
 * notifyDataSetChanged redraws the rows. Tapping a row opens that user's personal page by
 * nickname. The list views, the adapter and the data list are each created lazily and cached on
 * first access.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import org.elroren.tcards.app.adapter.Search_Friends_Result_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.bean.MyUsers;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

public class SearchFriendsResultActivity extends BaseActivity implements View.OnClickListener{
	
	private Context mContext;
	private LinearLayout top_topbar_containerLinearLayout;
	/**
	 * Read from the "keyword" intent extra; when it is null, no list is set up and no request is
	 * sent.
	 */
	private String keyword;

	private PullToRefreshListView mPullRefreshListView;
	public PullToRefreshListView getPullRefreshListView(){
		if(mPullRefreshListView == null){
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_fragment_list);
		}
		return mPullRefreshListView;
	}
	private ListView listView;
	public ListView getListView(){
		if(listView == null){
			// The plain ListView wrapped inside the pull-to-refresh widget, fetched once and
			// cached.
			listView = getPullRefreshListView().getRefreshableView();
		}
		return listView;
	}
	private Search_Friends_Result_Adapter mTemplate_Activity_Fragment_Adapter;
	private Search_Friends_Result_Adapter getTemplate_Activity_Fragment_Adapter(){
		if(mTemplate_Activity_Fragment_Adapter == null){
			// The adapter holds the same list object that getDataList returns, so rows added to
			// that list appear after notifyDataSetChanged.
			mTemplate_Activity_Fragment_Adapter = new Search_Friends_Result_Adapter((Activity)mContext, getDataList());
		}
		return mTemplate_Activity_Fragment_Adapter;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The layout must be set before initTopUI, initMainUI and the lazy getters call
		// findViewById.
		setContentView(R.layout.activity_topic);
		
		keyword = getIntent().getStringExtra("keyword");
		
		initTopUI();
		
		// Without a keyword the list gets no adapter and stays empty; only the top bar is active.
		if(keyword !=null){
			
			initMainUI();
			
			getData();
		}
	}

	public void initTopUI(){
		if(MyApplication.getInstance().theme_style == 803){
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "搜索结果", true, false);
		}else if(MyApplication.getInstance().theme_style == 802){
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "搜索结果", true, false);
		}else{
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "搜索结果", true, false);
		}
		for(int i=0;i<getTopBarCntainerLinearLayout().getChildCount();i++){
			RelativeLayout realTopBarView = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
			if(realTopBarView.getVisibility() == View.GONE){
				continue;
			}
			RelativeLayout leftView = (RelativeLayout) realTopBarView.getChildAt(0);
			View rightView = realTopBarView.getChildAt(1);
			TopViewUtil.processingGrandson(realTopBarView, leftView, rightView, "back_btn", "none_btn");
			
			leftView.setOnClickListener(this);
			break;
		}
	}
	
	/**
	 * Backing data for the adapter, created on demand by getDataList; the local variable named
	 * datas in the response callback shadows this field.
	 */
	private List<MyUser> datas = null;
	public void getData(){
		RequestParams params = new RequestParams();
		/**
		 * 传递非文件之外的数据
		 */
		params.put("method", "searchFriendAction");
		// The keyword is sent exactly as received, without trimming.
		params.put("searchString", keyword);
		params.put("token", NormalUtil.getAccessToken());
		/**
		 * 以JSON方式提交数据
		 */
		params.setUseJsonStreamer(true);
		/**
		 * 创建客户端，并执行POST提交任务
		 */
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				// Refresh completion is signalled on failure and on every parsed response, so any
				// refresh indicator is always ended.
				getPullRefreshListView().onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				NormalUtil.processResponseData(responseBody,
						new HttpUtil.ResponseDataListener() {

							@Override
							public void response(boolean isSuccess, JSONObject json) {
								getPullRefreshListView().onRefreshComplete();
								if (isSuccess) {
									MyUsers beans  = NormalUtil.getBody(json, MyUsers.class);
									if(beans != null){
										if(beans.friendsArray != null){
											List<MyUser> datas = beans.friendsArray;
											// New rows are appended rather than replacing existing
											// ones, so each call to getData adds its results after
											// any already shown.
											getDataList().addAll(datas);
											
											getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
										}
									}
								}
							}
						});
			}
		});
	}
	private List<MyUser> getDataList(){
		if(datas == null){
			datas = new ArrayList<MyUser>();
		}
		return datas;
	}
	
	public void initMainUI(){
		// DISABLED turns off the pull gestures, so this list never starts a refresh by itself.
		getPullRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
		// With these flags, image loading pauses while the list is scrolled but not during a
		// fling.
		getPullRefreshListView().setOnScrollListener(new PauseOnScrollListener(
				MyApplication.getInstance().getImageLoaderInstance(), true, false));
		
		
		getListView().setOnItemClickListener(onItemClickListener);
		// A cache color hint of 0 makes it transparent, so the background set below shows while
		// scrolling.
		getListView().setCacheColorHint(0);
		/**
		 * 配置footer属性
		 */
		getListView().setFooterDividersEnabled(true);
		getListView().setSelector(R.color.transparent);
		getListView().setDividerHeight(0);
		getListView().setBackgroundColor(getResources().getColor(R.color.user_bg));
		getListView().setAdapter(getTemplate_Activity_Fragment_Adapter());
	}
	/**
	 * ListView条目点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is skipped and position n maps to datas index n-1, which assumes one
			// header row before the data; for example, tapping position 1 opens the first user.
			if(position > 0){
				MyUser bean = getDataList().get(position - 1);
				Intent mIntent = new Intent(mContext, UserPersonalMainPageActivity.class);
				// Only the nickname is passed, after processStr, for the personal page to use.
				mIntent.putExtra("nickname", NormalUtil.processStr(bean.nickname));
				startActivity(mIntent);
			}
		}
	};
	private LinearLayout getTopBarCntainerLinearLayout(){
		if(top_topbar_containerLinearLayout == null){
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

}
