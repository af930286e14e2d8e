/*
 * Shows a paged, pull-to-refresh list of friend-circle entries fetched from the server, and opens
 * a topic or activity detail screen when a row is tapped. onCreate builds the top bar and the
 * list, then requests page 0. Each successful response adds its entries to the list behind the
 * adapter and advances page, while the flags isInvoking and isGetScrollData decide whether pulls
 * or reaching the list end may start another request. Results from detail screens either remove a
 * row or copy new counts into it, and any removal is reported back to the caller as isupdate when
 * the screen is left.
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
import org.elroren.tcards.app.adapter.FriendCircle_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.FriendCircle;
import org.elroren.tcards.app.bean.FriendCircles;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.config.ProjectConfig;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.NetUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

public class FriendCircleActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private FriendCircle_Adapter mTemplate_Activity_Fragment_Adapter;
	/**
	 * The adapter renders this same list, so every change to it must be followed by
	 * notifyDataSetChanged; getDataList creates it lazily.
	 */
	private List<FriendCircle> datas = null;
	private Context mContext;
	private LinearLayout top_topbar_containerLinearLayout;
	/**
	 * Set false when a page returns fewer than 10 entries or no body, which blocks further loads
	 * and disables pulling.
	 */
	private boolean isGetScrollData = true;// 是否拉动滚动条，去取数据
	/**
	 * Becomes true only when a row is removed in onActivityResult; backToPreview reads it.
	 */
	private boolean isUpdate = false;// 是否有数据更改

	/**
	 * Lazy lookup that only works after setContentView in onCreate has run.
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
		mContext = this;

		setContentView(R.layout.activity_topic);

		initTopUI();
		initMainUI();

		// Reset before the first request; the success handler advances this field, not getData's
		// parameter.
		page = 0;
		getData(page);
	}

	public void initTopUI() {
		// theme_style selects which top bar to configure: 803 uses layout_topbar_10, 802 uses
		// layout_topbar_11, and any other value uses layout_topbar.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "朋友圈",
					true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "朋友圈",
					true, false);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "朋友圈",
					true, false);
		}

		// Wires only the first visible bar; each child is cast to RelativeLayout, and so is its
		// first child, so another layout type there would throw.
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			RelativeLayout layout = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
			if (layout.getVisibility() == View.GONE) {
				continue;
			}
			RelativeLayout relativeLayout1 = (RelativeLayout) layout.getChildAt(0);
			View relativeLayout3 = layout.getChildAt(1);

			TopViewUtil.processingGrandson(layout, relativeLayout1, relativeLayout3, "back_btn", "none_btn");

			relativeLayout1.setOnClickListener(this);
			relativeLayout3.setOnClickListener(this);
			break;
		}
	}



	// ----当前页------
	public int page = 0;
	/**
	 * True from the start of a request until its response or failure is handled, so the listeners
	 * do not start overlapping requests.
	 */
	protected boolean isInvoking = false;

	/**
	 * The parameter is what gets sent, and only page 0 shows the loading dialog; the token is
	 * added after the log call, so it is not logged.
	 */
	public void getData(final int page) {
		if (page == 0) {
			getLoadingDialog().showDialog((Activity) mContext, "加载中...", true);
		}

		isInvoking = true;

		RequestParams params = new RequestParams();
		params.put("method", "fetchFriendsCircleAction");
		params.put("page", page);
		Log.i(ProjectConfig.tag, params.toString());
		params.put("token", NormalUtil.getAccessToken());

		// Makes loopj send the parameters as a JSON body instead of form fields.
		params.setUseJsonStreamer(true);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {
					@Override
					public void response(boolean isSuccess, JSONObject responseJsonObject) {
						getLoadingDialog().hideDialog((Activity) mContext);
						getPullRefreshListView().onRefreshComplete();

						// A failed response leaves page unchanged and re-enables loading, so a
						// later pull or scroll retries the same page.
						if (!isSuccess) {
							isGetScrollData = true;
							isInvoking = false;
							return;
						}

						FriendCircles arrayListObj = NormalUtil.getBody(responseJsonObject, FriendCircles.class);

						if (arrayListObj != null) {
							List<FriendCircle> list = arrayListObj.listArray;
							// A full page is 10 entries: 10 returned keeps loading on, and 7
							// returned marks the last page.
							isGetScrollData = list.size() >= 10 ? true : false;
							// Reads the field, not the captured parameter, so a top pull that
							// reset page to 0 replaces the list instead of appending to it.
							if (FriendCircleActivity.this.page == 0) {
								getDataList().clear();
							}
							getDataList().addAll(list);
							getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();

							// Example: after pages 0 and 1 succeed, page is 2, and the next scroll
							// to the end requests page 2.
							FriendCircleActivity.this.page++;
						} else {
							isGetScrollData = false;
						}

						isInvoking = false;

						// Nothing in this class sets the mode back to BOTH, so once disabled even
						// the top pull stays off.
						if (!isGetScrollData) {
							getPullRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
						}
					}
				});

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The HTTP failure goes to the application-wide listener; the flags are reset as
				// in the failed-response branch.
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);

				getPullRefreshListView().onRefreshComplete();
				isInvoking = false;
				isGetScrollData = true;

				getLoadingDialog().hideDialog((Activity) mContext);
			}
		});
	}

	private List<FriendCircle> getDataList() {
		if (datas == null) {
			datas = new ArrayList<FriendCircle>();
		}
		return datas;
	}

	public void initMainUI() {

		// BOTH allows header and footer pulls, but onRefreshListener reloads only on the header
		// pull; further pages come from lastItemVisibleListener.
		getPullRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
		getPullRefreshListView().setOnLastItemVisibleListener(lastItemVisibleListener);
		// With both flags false, images keep loading during scroll and fling.
		getPullRefreshListView().setOnScrollListener(
				new PauseOnScrollListener(MyApplication.getInstance().getImageLoaderInstance(), false, false));
		getPullRefreshListView().setOnRefreshListener(onRefreshListener);
		getPullRefreshListView().setOnPullEventListener(onPullEventListener);
		getListView().setOnItemClickListener(onItemClickListener);

		getListView().setCacheColorHint(0);
		getListView().setFooterDividersEnabled(true);
		getListView().setSelector(R.color.transparent);// 选择条目时，不显示颜色
		// The divider scales with the device, for example a scale of 2.0 gives 20 pixels.
		getListView().setDividerHeight((int) (10 * MyApplication.getInstance().getScale()));
		getListView().setBackgroundColor(getResources().getColor(R.color.user_bg));
		getListView().setAdapter(getTemplate_Activity_Fragment_Adapter());
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows are offset by one: position 0 is ignored and position n maps to data index n-1.
			if (position > 0) {
				FriendCircle item = getDataList().get(position - 1);
				// contentType picks the detail screen, and other types do nothing on tap; both
				// screens use request code 7 and get the data index so the result can find the
				// row.
				if (NormalUtil.processStr(item.contentType).equals(
						"creatTopicType")
						|| NormalUtil.processStr(item.contentType).equals(
						"reviewTopicType")) {
					Intent intent = new Intent(mContext, TopicDetailsActivity.class);

					Topic topic = new Topic();
					topic.id = item.id;
					topic.cardName = item.cardName;
					topic.reviewsCount = item.reviewsCount;
					topic.praisesCount = item.praisesCount;
					intent.putExtra("position", position - 1);
					intent.putExtra("topic", topic);
					startActivityForResult(intent, 7);
				} else if (NormalUtil.processStr(item.contentType).equals(
						"creatActivityType")
						|| NormalUtil.processStr(item.contentType).equals(
						"joinActivityType")
						|| NormalUtil.processStr(item.contentType).equals(
						"reviewActivityType")) {
					Intent intent = new Intent(mContext, ActivitiesDetailsActivity.class);
					Activities activities = new Activities();
					activities.id = item.id;
					activities.cardName = item.cardName;
					activities.reviewsCount = item.reviewsCount;
					activities.praisesCount = item.praisesCount;
					intent.putExtra("activities", activities);

					intent.putExtra("position", position - 1);
					startActivityForResult(intent, 7);
				}
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			// With no network the pull is ended at once and nothing is requested.
			if (!NetUtil.isNetWorkAviliable()) {
				// 没有网络
				refreshView.onRefreshComplete();
				return;
			}

			// Only a top pull, while loading is allowed and no request is running, restarts from
			// page 0; every other pull just ends the spinner.
			if (refreshView.getCurrentMode().showHeaderLoadingLayout()) // 从顶部往下拉
			{
				if (isGetScrollData && !isInvoking) {
					page = 0;
					getData(page);
					return;
				}
			}
			refreshView.onRefreshComplete();
		}
	};

	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Requests the page held in the field, which the last success has already advanced.
			if (isGetScrollData && !isInvoking) {
				getData(page);
			}
		}
	};

	private PullToRefreshBase.OnPullEventListener<ListView> onPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {

		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
				PullToRefreshBase.Mode direction) {

			// Once no more pages are expected, any pull is ended immediately.
			if (!isGetScrollData) {
				getPullRefreshListView().onRefreshComplete();
			}
		}
	};

	private FriendCircle_Adapter getTemplate_Activity_Fragment_Adapter() {
		if (mTemplate_Activity_Fragment_Adapter == null) {
			// The adapter is built over getDataList(), so it shows the list that getData and
			// onActivityResult change.
			mTemplate_Activity_Fragment_Adapter = new FriendCircle_Adapter((Activity) mContext,
					getDataList(), R.layout.topic_list_item_channel);
		}

		return mTemplate_Activity_Fragment_Adapter;
	}

	/**
	 * Formats the current time with date, time and abbreviated names in the device locale.
	 */
	public String getLastUpdatedLabel() {
		String label = DateUtils.formatDateTime((Activity) mContext, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		return label;
	}

	/**
	 * Lazy lookup of the container that holds the alternative top bars iterated in initTopUI.
	 */
	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}

		return top_topbar_containerLinearLayout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCose, Intent data) {
		if (resultCose == RESULT_OK && data != null) {// 判断是否是成功返回的结果
			switch (requestCode) {
				// Both topic and activity details return under 7. When isupdate is true the item
				// is removed. Otherwise the returned topic's or activity's counts replace the row's
				// counts.
				case 7:
					boolean topicupdate = data.getBooleanExtra("isupdate", false);
					if (topicupdate) {
						// -1 means no index came back, and the list is left unchanged.
						int topicposition = data.getIntExtra("position", -1);
						if (topicposition != -1) {
							getDataList().remove(topicposition);
							getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
							isUpdate = true;
						}
					} else {
						int mTopicposition = data.getIntExtra("position", -1);
						if (mTopicposition != -1) {
							Topic cBean = data.getParcelableExtra("topic");
							if (cBean != null) {
								FriendCircle friendCircle = getDataList().get(mTopicposition);
								friendCircle.reviewsCount = cBean.reviewsCount;
								friendCircle.praisesCount = cBean.praisesCount;
								friendCircle.IlikeOr = cBean.IlikeOr;
								getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
							}
							Activities aBean = data.getParcelableExtra("activities");
							if (aBean != null) {
								FriendCircle friendCircle = getDataList().get(mTopicposition);
								friendCircle.reviewsCount = aBean.reviewsCount;
								friendCircle.praisesCount = aBean.praisesCount;
								friendCircle.IlikeOr = aBean.IlikeOr;
								getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
							}
						}
					}

					break;
				// This code only removes the row; it has no count-update path like case 7.
				case 6:
					boolean isActivity_update = data.getBooleanExtra(
							"isupdate", false);
					if (isActivity_update) {
						int activityposition = data.getIntExtra("position", -1);
						if (activityposition != -1) {
							getDataList().remove(activityposition);
							getTemplate_Activity_Fragment_Adapter()
									.notifyDataSetChanged();
							isUpdate = true;
						}
					}
					break;
				// The row's review count goes up by one, for example 4 becomes 5; set stores back
				// the same object that get returned.
				case Constants.RC_SELECT_FROM_COMMENT_ACTIVITY2:
					int comPosition = data.getIntExtra("position", -1);
					if (comPosition != -1) {
						FriendCircle bean = getDataList().get(comPosition);
						if (bean != null) {
							bean.reviewsCount = bean.reviewsCount + 1;
							getDataList().set(comPosition, bean);
							getTemplate_Activity_Fragment_Adapter()
									.notifyDataSetChanged();
						}
					}
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCose, data);
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		backToPreview();
		super.onBackPressed();
	}

	private void backToPreview() {
		// With no removal, no result is set, so the caller gets the default result.
		if (isUpdate) {
			Intent intent = new Intent();
			intent.putExtra("isupdate", isUpdate);
			setResult(Activity.RESULT_OK, intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Only a view with id left_btn acts: it reports any update and closes the screen like the
		// back key.
		switch (v.getId()) {
			case R.id.left_btn:
				backToPreview();
				finish();
				break;
			default:
				break;
		}
	}

}
