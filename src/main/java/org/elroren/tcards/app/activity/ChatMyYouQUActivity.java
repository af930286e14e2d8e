/*
 * Shows a paged list of messages, fetched with the fetchPraiseMessageList request, in a
 * pull-to-refresh list under a themed top bar whose back button closes the screen. onCreate builds
 * the top bar and the list, then asks for page 0. getData posts the request, and its response
 * callback clears the list on page 0, appends the page, advances the page counter and notifies the
 * adapter built from that list. Two flags shared by the listeners steer paging: isInvoking blocks
 * a second request while one is pending, and isGetScrollData stays true only while the last page
 * came back full.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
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
import org.elroren.tcards.app.adapter.Chat_My_YouQu_List_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Message;
import org.elroren.tcards.app.bean.Messages;
import org.elroren.tcards.app.config.ProjectConfig;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.NetUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

public class ChatMyYouQUActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;


	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout top_topbar_containerLinearLayout;

	/**
	 * Looks the view up once and caches it. findViewById returns null before setContentView, so
	 * this must not be called earlier in onCreate.
	 */
	public PullToRefreshListView getPullRefreshListView() {
		if (mPullRefreshListView == null) {
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_fragment_list);
		}
		return mPullRefreshListView;
	}
	private ListView listView;

	/**
	 * The inner ListView of the pull-to-refresh wrapper; item clicks, the adapter and the looks
	 * are set on it rather than on the wrapper.
	 */
	public ListView getListView() {
		if (listView == null) {
			listView = getPullRefreshListView().getRefreshableView();
		}
		return listView;
	}

	private Chat_My_YouQu_List_Adapter mTemplate_Activity_Fragment_Adapter;
	private List<Message> datas = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		mContext = this;
		initTopUI();
		initMainUI();

		// page drives every later request, and getData increments it only after a successful
		// response.
		this.page = 0;
		getData(page);
	}

	private boolean isGetScrollData = true;
	public int page = 0;

	/**
	 * pageSize is the page index sent as the "page" parameter, not a count, and callers pass the
	 * field page. Only page 0 shows the blocking loading dialog, so pulls and scroll loads rely on
	 * the list's own indicator.
	 */
	public  void getData(int pageSize) {
		if (pageSize == 0) {
			getLoadingDialog().showDialog((Activity) mContext, "加载中...", true);
		}
		// Set before posting and cleared on every response path below, so the listeners don't
		// start a second request in the meantime.
		isInvoking = true;
		RequestParams params = new RequestParams();
		params.put("method", "fetchPraiseMessageList");
		params.put("page", pageSize);
		Log.i(ProjectConfig.tag, params.toString());
		params.put("token", NormalUtil.getAccessToken());
		// Sends the parameters as a JSON body instead of form fields.
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {

					@Override
					public void response(boolean sucess, JSONObject obj) {
						// The dialog and the refresh indicator are closed first, so they end on
						// every outcome, including the early returns.
						getLoadingDialog().hideDialog((Activity) mContext);
						getPullRefreshListView().onRefreshComplete();
						if (!sucess) {
							// A failed response leaves page unchanged and paging on, so the next
							// pull or scroll asks for the same page again.
							isGetScrollData = true;
							isInvoking = false;
							return;
						}
						Messages messages = NormalUtil.getBody(obj, Messages.class);
						// A response without a body ends paging for good: pulling is disabled and
						// isGetScrollData stays false.
						if (messages == null) {
							isGetScrollData = false;
							isInvoking = false;
							getPullRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
							return;
						}

						List<Message> dynamic_list = messages.messagesArray;
						// a full page (10 items) means more data may follow
						if (dynamic_list.size() >= 10) {
							isGetScrollData = true;
						} else {
							isGetScrollData = false;
						}
						// Page 0 replaces the list and later pages append. Example: page 0 returns
						// 10 items, so the list is cleared and refilled and page becomes 1. Page 1
						// then returns 4, which are appended (14 in all), page becomes 2 and
						// pulling is disabled.
						if (page == 0) {
							getDataList().clear();
						}
						getDataList().addAll(dynamic_list);
						getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
						page++;
						isInvoking = false;
						// Disabling the mode removes both the header and the footer pull, so a
						// reload from the top is no longer offered either.
						if(isGetScrollData == false){
							getPullRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
						}

					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure doesn't advance page and keeps paging on, so a retry asks for the same
				// page.
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);

				getPullRefreshListView().onRefreshComplete();
				isInvoking = false;
				isGetScrollData = true;
				getLoadingDialog().hideDialog((Activity) mContext);
			}
		});
	}

	/**
	 * Created lazily and then kept. The adapter is built from this list and notified after each
	 * change to it, so the list is changed in place, never replaced.
	 */
	private List<Message> getDataList() {
		if (datas == null) {
			datas = new ArrayList<Message>();
		}
		return datas;
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Without a network the indicator is closed at once and nothing is requested.
			if (!NetUtil.isNetWorkAviliable()) {
				refreshView.onRefreshComplete();
				return;
			}
			// A pull-down from the header reloads from page 0. A pull-up from the footer loads the
			// next page, as the last-item listener also does.
			if (refreshView.getCurrentMode().showHeaderLoadingLayout()) {
				// A header reload starts only while paging is still on and no request is pending,
				// whereas the footer pull checks only isInvoking.
				if (isGetScrollData && !isInvoking) {
					page = 0;
					getData(page);
				}
			} else if (!isInvoking) {
				getData(page);
			}

		}
	};
	private PullToRefreshBase.OnPullEventListener<ListView> onPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {

		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
			// Once paging has ended, every pull is closed straight away so no loading state stays
			// on screen.
			if (!isGetScrollData) {
				getPullRefreshListView().onRefreshComplete();
			}
		}
	};
	/**
	 * True while a request is in flight; read by the refresh and last-item listeners.
	 */
	protected boolean isInvoking = false;
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Reaching the end of the list loads the next page only while the last page was full
			// and no request is pending.
			if (isGetScrollData) {
				if (!isInvoking) {
					getData(page);
				}
			}
		}
	};

	public void initMainUI() {
		// BOTH enables the pull-down reload and the pull-up next-page gestures that
		// onRefreshListener handles.
		getPullRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
		getPullRefreshListView().setOnLastItemVisibleListener(lastItemVisibleListener);
		// Pauses image loading while the list scrolls, but not while it flings.
		getPullRefreshListView().setOnScrollListener(new PauseOnScrollListener(MyApplication.getInstance().getImageLoaderInstance(), true, false));
		getPullRefreshListView().setOnRefreshListener(onRefreshListener);
		getPullRefreshListView().setOnPullEventListener(onPullEventListener);
		getListView().setOnItemClickListener(onItemClickListener);
		getListView().setCacheColorHint(0);
		getListView().setFooterDividersEnabled(true);
		getListView().setSelector(R.color.transparent);
		getListView().setDividerHeight(0);
		getListView().setBackgroundColor(getResources().getColor(R.color.user_bg));
		getListView().setAdapter(getTemplate_Activity_Fragment_Adapter());
	}

	/**
	 * Built once from getDataList() and the row layout; getData notifies it after each change to
	 * that list.
	 */
	private Chat_My_YouQu_List_Adapter getTemplate_Activity_Fragment_Adapter() {
		if (mTemplate_Activity_Fragment_Adapter == null) {
			mTemplate_Activity_Fragment_Adapter = new Chat_My_YouQu_List_Adapter(mContext, getDataList(), R.layout.my_youqu_list_item_channel);
		}
		return mTemplate_Activity_Fragment_Adapter;
	}



	/**
	 * The current date and time as an abbreviated, locale-formatted label.
	 */
	public String getLastUpdatedLabel() {
		String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		return label;
	}

	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}
	public void initTopUI() {
		// theme_style picks which top bar layout id TopViewUtil prepares; any value other than the
		// two checked falls back to the default bar.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "我的友趣", true, false);

		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "我的友趣", true, false);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "我的友趣", true, false);
		}

		// Reads the field directly, which the getTopBarCntainerLinearLayout call above has filled,
		// so this loop must stay after that call. Only the first visible bar is wired, then the
		// loop stops.
		for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
			RelativeLayout relativeLayout = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
			if (relativeLayout.getVisibility() == View.GONE) {
				continue;
			}
			// Child 0 of the bar is taken as the back button and child 1 as the right button; the
			// casts depend on that layout.
			RelativeLayout backBtn = (RelativeLayout) relativeLayout.getChildAt(0);
			View rightBtn = relativeLayout.getChildAt(1);
			TopViewUtil.processingGrandson(relativeLayout, backBtn, rightBtn, "back_btn", "none_btn");
			backBtn.setOnClickListener(this);
			break;
		}
	}


	@Override
	public void onClick(View v) {
		// Only left_btn is handled, and it closes the screen; clicks on other views do nothing.
		switch (v.getId()) {
		case R.id.left_btn:
			this.finish();
			break;

		default:
			break;
		}

	}

}
