/*
 * Lists notifications about the user in a paged list that supports pull-to-refresh, and opens the
 * linked topic or activity when a row is tapped. onCreate builds the top bar and the list, then
 * requests page 0. Pull-down resets to page 0, and reaching the last item asks for the next page.
 * getData posts "fetchNotificationList131" with the page and the token. Its callback clears the
 * shared list on page 0, appends the items, notifies the adapter and advances page. isInvoking
 * blocks overlapping requests, and isGetScrollData stops paging after a page of fewer than 10
 * items.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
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
import org.elroren.tcards.app.adapter.Chat_About_Me_List_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.Message;
import org.elroren.tcards.app.bean.Messages;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.config.ProjectConfig;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.NetUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

public class ChatAboutMeActivity extends BaseActivity implements View.OnClickListener{
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private Chat_About_Me_List_Adapter mTemplate_Activity_Fragment_Adapter;
	private LinearLayout top_topbar_containerLinearLayout;

	
	// 定义上下文
	private Context mContext;

	/**
	 * Created lazily by getDataList. The adapter is built with it, the click listener indexes into
	 * it, and getData clears or extends it.
	 */
	private List<Message> datas = null;
	
	/**
	 * True while the last page had at least 10 items, and reset to true after a failure. False
	 * blocks refresh and load-more.
	 */
	private boolean isGetScrollData = true;
	/**
	 * Index of the next page to request. It is reset to 0 in onCreate and on pull-down, and
	 * incremented only after a page is parsed.
	 */
	public int page = 0;

	
	/**
	 * Set when a request starts and cleared in onFailure and in each branch of the response
	 * callback. The listeners skip new requests while it is set.
	 */
	protected boolean isInvoking = false;
	
	// 设置监听
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// position 0 is the pull-to-refresh header
			if(position > 0) {
				// Subtracting 1 maps the list position to the data index. For example, the first
				// row (position 1) reads element 0.
				Message message = getDataList().get(position - 1);
				// Only types whose processed text is "话题" open topic details. contentID must be a
				// decimal integer string, because parseInt throws otherwise.
				if("话题".equals(NormalUtil.processStr(message.type))) {
					Intent intent = new Intent(mContext, TopicDetailsActivity.class);
					Topic topic = new Topic();
					topic.id = Integer.parseInt(message.contentID);
					topic.cardName = message.cardName;
					intent.putExtra("topic",topic);
					startActivity(intent);
				} else  if("个人活动".equals(NormalUtil.processStr(message.type)) 
						|| "商业活动".equals(NormalUtil.processStr(message.type))) {
					Intent intent = new Intent(mContext, ActivitiesDetailsActivity.class);
					Activities activities = new Activities();
					activities.id = Integer.parseInt(message.contentID);
					activities.cardName = message.cardName;
					intent.putExtra("activities",activities);
					startActivity(intent);
				}
			}
		}
	};

	// 刷新头部监听
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Acts only for a header pull with the network up, more data expected and no request
			// pending. Otherwise, including a footer pull under Mode.BOTH, the refresh animation
			// ends at once.
			if (NetUtil.isNetWorkAviliable()
					&& refreshView.getCurrentMode().showHeaderLoadingLayout()
					&& isGetScrollData && !isInvoking) {
				// With page at 0, the success callback clears the list first, so a refresh
				// replaces the data instead of appending.
				page = 0;
				getData(page);
			} else {
				refreshView.onRefreshComplete();
			}
		}
	};
	
	
	private PullToRefreshBase.OnPullEventListener<ListView> onPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {

		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView,
				PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
			 // Once no more pages are expected, every pull event is closed immediately.
			 if (!isGetScrollData) {
				 mPullRefreshListView.onRefreshComplete();
	        }
			
		}
		
	};
	
	
	
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			
			// Load-more comes from here, not from a footer pull. For example, after pages 0 and 1
			// have loaded, page is 2 and that is requested.
			if (isGetScrollData && !isInvoking) {
				getData(page);
			}
		}
	};
	
	
	/**
	 * Calls findViewById, so it must run after setContentView in onCreate.
	 */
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
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTopUI and initMainUI, since both reach views through
		// lazy getters.
		setContentView(R.layout.activity_topic);
		mContext = this;
		
		initTopUI();
		initMainUI();

		page = 0;
		getData(page);
	}
	
	
	/****************关于我的列表********************/
	public void getData(final int pageSize) {
		// Only the first page shows the modal loading dialog; later pages use the list's own
		// indicator.
		if (pageSize == 0) {
			getLoadingDialog().showDialog((Activity) mContext,"加载中...", true);
		}
		// Set before posting so refresh and load-more listeners skip calls until a callback clears
		// it.
		isInvoking = true;

		RequestParams params = new RequestParams();
		params.put("method", "fetchNotificationList131");
		params.put("page", pageSize);
		// Logged before the token is added, so the line shows only the method and page.
		Log.i(ProjectConfig.tag, params.toString());
		params.put("token", NormalUtil.getAccessToken());
		// Makes loopj send the parameters as a JSON body.
		params.setUseJsonStreamer(true);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(Constants.BASEURL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

						// Passes the HTTP status to the app-wide listener. The lines below end the
						// loading UI and set isGetScrollData back to true; page is unchanged, so a
						// retry asks for the same page.
						MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
						
						getPullRefreshListView().onRefreshComplete();
						isInvoking = false;
						isGetScrollData = true;
						getLoadingDialog().hideDialog((Activity) mContext);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// NormalUtil.processResponseData turns the body into a success flag and a
						// JSON object for this callback.
						NormalUtil.processResponseData(responseBody,new HttpUtil.ResponseDataListener() {

							@Override
							public void response(boolean isSuccess, JSONObject jsonObject) {
								// Both loading indicators are closed before branching, so every
								// outcome ends the loading UI.
								getLoadingDialog().hideDialog((Activity) mContext);
								getPullRefreshListView().onRefreshComplete();
								
								if(!isSuccess) {
									isGetScrollData = true;
									isInvoking = false;
								} else {
									// A null body is treated as the end of the data.
									Messages messages_temp  = NormalUtil.getBody(jsonObject, Messages.class);
									if(messages_temp != null) {
										List<Message> templist = messages_temp.messagesArray;
										// Ten items counts as a full page. For example, 4 items
										// sets this to false, so the mode becomes DISABLED and
										// paging stops.
										isGetScrollData = templist.size() >= 10;
										// Checks the field rather than the argument; they agree
										// because refresh sets page to 0 before calling
										// getData(page).
										if (page == 0) {
											getDataList().clear();
										}
										
										getDataList().addAll(templist);
										getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
										page = page + 1;
									} else {
										isGetScrollData = false;
									}
									
									isInvoking = false;
									
									if (!isGetScrollData) {
										// DISABLED turns off both pull directions.
										// lastItemVisibleListener may still fire, but it is
										// blocked by the flag.
										getPullRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
									}
								}
							}
						});
						
					}

				});
	}
	
	
	private List<Message> getDataList() {
		if (datas == null) {
			datas = new ArrayList<Message>();
		}
		return datas;
	}
	
	public void initMainUI() {
		// BOTH enables header and footer pulls, but onRefresh ignores footer pulls; more pages
		// come from lastItemVisibleListener.
		getPullRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
		getPullRefreshListView().setOnLastItemVisibleListener(lastItemVisibleListener);
		// Pauses image loading during touch scrolling but not during flings.
		getPullRefreshListView().setOnScrollListener(
				new PauseOnScrollListener(MyApplication.getInstance()
						.getImageLoaderInstance(), true, false));
		getPullRefreshListView().setOnRefreshListener(onRefreshListener);
		getPullRefreshListView().setOnPullEventListener(onPullEventListener);
		getListView().setOnItemClickListener(onItemClickListener);
		getListView().setCacheColorHint(0);
		getListView().setFooterDividersEnabled(true);
		getListView().setSelector(R.color.transparent);
		getListView().setDividerHeight(0);
		getListView().setBackgroundColor(getResources().getColor(R.color.user_bg));
		// Setting the adapter on the inner ListView keeps the pull-to-refresh header at position
		// 0, which the click listener offsets by 1.
		getListView().setAdapter(getTemplate_Activity_Fragment_Adapter());
	}

	/**
	 * Built once, with the shared list and this screen's item layout.
	 */
	private Chat_About_Me_List_Adapter getTemplate_Activity_Fragment_Adapter() {
		if (mTemplate_Activity_Fragment_Adapter == null) {
			mTemplate_Activity_Fragment_Adapter = new Chat_About_Me_List_Adapter(
					mContext, getDataList(),
					R.layout.chat_about_me_list_item_channel);
		}
		return mTemplate_Activity_Fragment_Adapter;
	}
	
	public String getLastUpdatedLabel() {
		// Formats the current time as an abbreviated date and time.
		String label = DateUtils.formatDateTime(mContext,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		return label;
	}
	
	public void initTopUI() {
		// theme_style picks which top-bar layout id TopViewUtil shows, with layout_topbar as the
		// default.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_10, "关于我的", true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_11, "关于我的", true, false);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar, "关于我的", true, false);
		}
		// Uses the field directly; the getter call above has already assigned it. The first child
		// that is not GONE is the active bar, and the loop stops after it.
		for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
			RelativeLayout relativeLayout = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
			if (relativeLayout.getVisibility() == View.GONE) {
				continue;
			}
			RelativeLayout grandson_relativeLayout = (RelativeLayout) relativeLayout.getChildAt(0);
			View grandson_relativeLayout_0 = relativeLayout.getChildAt(1);
			TopViewUtil.processingGrandson(relativeLayout,grandson_relativeLayout, grandson_relativeLayout_0,"back_btn", "none_btn");
			// onClick only finishes when the view's id is left_btn, so back navigation depends on
			// this child having that id.
			grandson_relativeLayout.setOnClickListener(this);
			break;
		}
	}

	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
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
