/*
 * Shows the paged list of users who signed up for the activity passed in the launching Intent
 * under "activities". onCreate builds the themed top bar, wires the pull-to-refresh list and
 * requests page 0. Each successful page is appended to the shared datas list, the adapter is
 * redrawn and page advances. Two flags coordinate paging: isInvoking blocks overlapping requests,
 * and isGetScrollData records whether another page may exist. Both the end-of-list listener and
 * the pull-from-end refresh check these flags before calling getData; tapping a row opens that
 * user's page.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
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
import org.elroren.tcards.app.adapter.Activities_Bookmembers_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.bean.MyUsers;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.NetUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

public class ActivitiesBookMembersActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;

	private PullToRefreshListView mPullRefreshListView;

	private Activities_Bookmembers_Adapter mTemplate_Activity_Fragment_Adapter;
	private ListView listView;

	private List<MyUser> datas = null;

	public Activities activities;
	private LinearLayout top_topbar_containerLinearLayout;

	/**
	 * Looks up the pull-to-refresh view once and caches it in the field, which onPullEvent later
	 * reads directly.
	 */
	public PullToRefreshListView getPullRefreshListView() {
		if (mPullRefreshListView == null) {
			mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.activity_fragment_list);
		}
		return mPullRefreshListView;
	}

	public ListView getListView() {
		if (listView == null) {
			// The inner ListView receives the adapter and the click listener, and the click
			// handler treats its position 0 as a non-data row.
			listView = getPullRefreshListView().getRefreshableView();
		}
		return listView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = ActivitiesBookMembersActivity.this;
		this.setContentView(R.layout.activity_topic);
		// Without an "activities" extra only the top bar is built; the list is never wired or
		// loaded.
		this.activities = this.getIntent().getParcelableExtra("activities");
		this.initTopUI();
		if (this.activities != null) {
			this.initMainUI();
			page = 0;
			getData(page);
		}

	}

	public void initTopUI() {
		// Any theme_style other than 803 or 802 falls through to the default top bar layout.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(this.getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "已报名人数", true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(this.getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "已报名人数", true, false);
		} else {
			TopViewUtil.processingView(this.getTopBarCntainerLinearLayout(), R.id.layout_topbar, "已报名人数", true, false);
		}
		// Only the first visible child is set up, because of the break below; each child is cast
		// to RelativeLayout, so another view type here throws ClassCastException.
		for (int j = 0; j < this.getTopBarCntainerLinearLayout().getChildCount(); j++) {
			RelativeLayout relativeLayout = (RelativeLayout) this.getTopBarCntainerLinearLayout().getChildAt(j);
			if (relativeLayout.getVisibility() == View.GONE) {
				continue;
			}

			RelativeLayout leftlayoutRelativeLayout = (RelativeLayout) relativeLayout.getChildAt(0);// 找到left_Layout布局
			View rightView = relativeLayout.getChildAt(1);// 找到right view
			TopViewUtil.processingGrandson(relativeLayout, leftlayoutRelativeLayout, rightView, "back_btn", "none_btn");

			// onClick finishes the screen only if the clicked view's id is left_btn.
			leftlayoutRelativeLayout.setOnClickListener(this);
			break;
		}
	}

	/**
	 * Index of the next page to request; it starts at 0 and grows only after a non-null page is
	 * appended.
	 */
	public int page = 0;

	protected boolean isInvoking = false;

	/**
	 * The page parameter shadows the field, and every caller passes the field; isInvoking is set
	 * first so the scroll and refresh guards skip further calls until a callback clears it.
	 */
	public void getData(final int page) {
		isInvoking = true;

		RequestParams params = new RequestParams();
		params.put("method", "fetchDetailJoinList");
		params.put("id", activities.id);
		params.put("page", page);

		String token = NormalUtil.getAccessToken();
		params.put("token", token);

		// Makes the library send the parameters as a JSON body instead of form fields.
		params.setUseJsonStreamer(true);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {
					@Override
					public void response(boolean success, JSONObject dataJSONObject) {
						// Stops the loading indicator whether or not the response succeeded.
						getPullRefreshListView().onRefreshComplete();
						if (!success) {

							// Leaving isGetScrollData true lets the next scroll to the end retry
							// the same page.
							isGetScrollData = true;
							isInvoking = false;
							return;
						}

						MyUsers myUsers = NormalUtil.getBody(dataJSONObject, MyUsers.class);
						if (myUsers != null) {
							List<MyUser> result = myUsers.joinArray;
							// A page shorter than 10 rows is taken as the last one: 10 rows move
							// page from 0 to 1 and allow more, while 7 rows stop paging.
							isGetScrollData = result.size() < 10 ? false : true;
							getDataList().addAll(result);
							getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
							ActivitiesBookMembersActivity.this.page++;
						} else {
							// A response without a body is treated as the end of the list.
							isGetScrollData = false;
						}
						isInvoking = false;
						if (!isGetScrollData) {
							// Disabling the mode removes the bottom pull so no more pages are
							// requested.
							getPullRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
						}
					}
				});

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// HTTP errors go to the app-wide error listener, and the flags are reset so a
				// later scroll can retry.
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				getPullRefreshListView().onRefreshComplete();
				isInvoking = false;
				isGetScrollData = true;
			}
		});
	}

	/**
	 * The same list instance is handed to the adapter, so addAll followed by notifyDataSetChanged
	 * is enough to show new rows.
	 */
	private List<MyUser> getDataList() {
		if (datas == null) {
			datas = new ArrayList<MyUser>();
		}
		return datas;
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Data index is position minus one: tapping position 3 opens datas.get(2).
			if (position > 0) {
				MyUser user = getDataList().get(position - 1);
				Intent intent = new Intent(mContext, UserPersonalMainPageActivity.class);
				// Only the user's name, passed through processStr, is sent as the "nickname"
				// extra.
				intent.putExtra("nickname", NormalUtil.processStr(user.name));
				startActivity(intent);

			}
		}
	};

	public void initMainUI() {

		// Only pulling up at the bottom triggers a refresh, which here serves as load-more.
		getPullRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		getPullRefreshListView().setOnLastItemVisibleListener(lastItemVisibleListener);

		// Image loading pauses while the user drags the list, but not during a fling.
		getPullRefreshListView().setOnScrollListener(new PauseOnScrollListener(MyApplication.getInstance().getImageLoaderInstance(), true, false));
		getPullRefreshListView().setOnRefreshListener(onRefreshListener);
		getPullRefreshListView().setOnPullEventListener(onPullEventListener);

		getListView().setOnItemClickListener(onItemClickListener);

		getListView().setCacheColorHint(0);
		getListView().setFooterDividersEnabled(true);
		getListView().setSelector(R.color.transparent);
		getListView().setDividerHeight(0);
		getListView().setBackgroundColor(this.getResources().getColor(R.color.user_bg));
		getListView().setAdapter(getTemplate_Activity_Fragment_Adapter());
	}

	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// With no network the pull returns without starting a request.
			if (!NetUtil.isNetWorkAviliable()) {
				return;
			}

			// Only a bottom pull loads, under the same guards as the last-item listener.
			if (refreshView.getCurrentMode().showFooterLoadingLayout()) {
				if (!isGetScrollData || isInvoking) {
					return;
				}
				getData(page);
			}

		}
	};

	private PullToRefreshBase.OnPullEventListener<ListView> onPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {
		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
			// When no more data exists the pull is cancelled at once; the field is already set
			// because initMainUI called getPullRefreshListView.
			if (!isGetScrollData) {
				mPullRefreshListView.onRefreshComplete();
			}
		}
	};

	public String getLastUpdatedLabel() {
		// Formats the current time as abbreviated date and time in the device locale.
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
		return label;
	}

	/**
	 * Starts true so the first scroll to the end may load another page.
	 */
	private boolean isGetScrollData = true;
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// These guards stop repeated end-of-list events from firing duplicate or pointless
			// requests.
			if (!isGetScrollData) {
				return;
			}
			if (isInvoking) {
				return;
			}
			getData(page);

		}
	};

	private Activities_Bookmembers_Adapter getTemplate_Activity_Fragment_Adapter() {
		if (mTemplate_Activity_Fragment_Adapter == null) {
			// mContext is this activity, so the cast holds.
			mTemplate_Activity_Fragment_Adapter = new Activities_Bookmembers_Adapter((Activity) mContext, getDataList(), R.layout.bookmembers_list_item_channel);
		}
		return mTemplate_Activity_Fragment_Adapter;
	}

	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:

			this.finish();

			break;

		}
	}
}
