/*
 * Shows a paged list of activities loaded from the server, with a tab group that switches between
 * three fetch types: "join", "like" and "creat". onCreate builds the top bar and a one-page
 * ViewPager whose page is the pull-to-refresh list set up by initListMainUI1. getData posts a
 * request for the current type and page, and its callback fills the shared datas list that the
 * adapter shows. The fields page, currentType, isInvoking and isGetScrollData are shared by
 * getData, the tab listeners and the last-item listener. Page 0 means a fresh load that clears the
 * list, and reaching the list's end fetches the next page only while no request is running and
 * more rows are expected.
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
import org.elroren.tcards.app.adapter.Activities_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.Activitieses;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

public class ActivitiesManageList extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds this activity; getData and the adapter cast it to Activity for the loading dialog and
	 * the adapter constructor.
	 */
	protected Context mContext;
	private LinearLayout top_topbar_containerLinearLayout;
	private String title = "活动管理";
	private View view;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView listView;
	private Activities_Adapter mTemplate_Activity_Fragment_Adapter1;
	/**
	 * The adapter is built once from this list, and getData only clears and appends to it in
	 * place, so notifyDataSetChanged shows every change.
	 */
	private List<Activities> datas = new ArrayList<Activities>();

	/**
	 * Falls back to "join" before any fetch has set currentType, so the last-item listener always
	 * has a type to pass.
	 */
	public String getCurrentType() {
		if (currentType == null) {
			currentType = "join";
		}
		return currentType;
	}

	protected String currentType;

	/**
	 * Inflated once; the pull-to-refresh list is found inside this view rather than in the
	 * activity layout.
	 */
	public View getView() {
		if (view == null) {
			view = View.inflate(mContext, R.layout.main_activity_fragment, null);
		}
		return view;
	}

	public PullToRefreshListView getPullRefreshListView() {
		if (mPullToRefreshListView == null) {
			mPullToRefreshListView = (PullToRefreshListView) getView()
					.findViewById(R.id.activity_fragment_list);
		}
		return mPullToRefreshListView;
	}

	public ListView getListView() {
		if (listView == null) {
			listView = getPullRefreshListView().getRefreshableView();
		}
		return listView;
	}

	/**
	 * Whether another page may exist; it is cleared when a page returns fewer than 10 rows or no
	 * body.
	 */
	private boolean isGetScrollData = true;
	/**
	 * Index of the next page to request; 0 marks a fresh load.
	 */
	private int page = 0;
	/**
	 * True while a request is in flight, which blocks extra scroll-triggered loads.
	 */
	protected boolean isInvoking = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities_maname_list);
		mContext = this;
		// The top bar is set up first; initMainUI then issues the first request, which shows the
		// loading dialog.
		initTopUI();
		initMainUI();
	}

	private ViewPager main_pager;

	public ViewPager getViewPager() {
		if (main_pager == null) {
			main_pager = (ViewPager) findViewById(R.id.main_pager);
		}
		return main_pager;
	}

	private RadioGroup tab_menu;

	private RadioGroup getTabMenu() {
		if (tab_menu == null) {
			tab_menu = (RadioGroup) findViewById(R.id.tab_menu);
		}
		return tab_menu;
	}

	public void initMainUI() {

		List<String> mTitleList = new ArrayList<String>();
		MyPagerAdapter mContentAdapter;
		mTitleList.add("全部活动");
		mContentAdapter = new MyPagerAdapter(mTitleList);
		getViewPager().setOffscreenPageLimit(1);
		getViewPager().setAdapter(mContentAdapter);
		// Resetting page before the first getData makes it a fresh load that sets currentType and
		// clears the list when the response arrives.
		page = 0;
		getData("join");

		// 注册事件监听
		for (int i = 0; i < this.getTabMenu().getChildCount(); i++) {// getChildCount
																		// 获取子视图的个数
			View view = this.getTabMenu().getChildAt(i);
			// Only RadioButton children at indexes 0, 2 and 4 get fetch listeners, for "join",
			// "like" and "creat"; children at other indexes get none.
			if (view instanceof RadioButton) {
				RadioButton child = (RadioButton) view;
				if (i == 0) {
					child.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (currentType != "join") {
								// Page 0 makes getData show the dialog, record the new type and
								// restore both pull modes, so the new type's first page replaces
								// the old rows.
								page = 0;

								// 加载活动参加数据
								getData("join");
							}
						}
					});
				} else if (i == 2) {
					child.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (currentType != "like") {
								// 加载活动收藏数据
								page = 0;
								getData("like");
							}
						}
					});
				} else if (i == 4) {
					child.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (currentType != "creat") {
								// 加载活动创建数据
								page = 0;
								getData("creat");
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Formats the current time as an abbreviated date and time for the pull header's last-updated
	 * label.
	 */
	public String getLastUpdatedLabel() {
		final String label = DateUtils.formatDateTime(mContext,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		return label;
	}

	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	public void initTopUI() {
		String titlecontent = title;
		// theme_style picks which top-bar layout id TopViewUtil processes: 803 and 802 each select
		// a different layout, and any other value selects the default layout_topbar.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_10, titlecontent, true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_11, titlecontent, true, false);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar, titlecontent, true, false);
		}

		// Only the first visible bar is wired. Its child 0 is the left area and child 1 the
		// center, both route clicks to onClick here, and the break stops after that one bar.
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			RelativeLayout relativeLayout = (RelativeLayout) getTopBarCntainerLinearLayout()
					.getChildAt(i);
			if (relativeLayout.getVisibility() == View.GONE) {
				continue;
			}
			RelativeLayout left_content = (RelativeLayout) relativeLayout
					.getChildAt(0);
			View center_content = relativeLayout.getChildAt(1);
			TopViewUtil.processingGrandson(relativeLayout, left_content,
					center_content, "back_btn", "none_btn");
			left_content.setOnClickListener(this);
			center_content.setOnClickListener(this);
			break;
		}
	}

	/**
	 * Sets up the list inside the pager page and returns the inflated view for instantiateItem to
	 * add to the pager.
	 */
	public View initListMainUI1() {
		// Set mode to both
		getPullRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
		getPullRefreshListView()
				.setOnLastItemVisibleListener(lastItemVisibleListener);
		getPullRefreshListView().setOnScrollListener(
				new PauseOnScrollListener(MyApplication.getInstance()
						.getImageLoaderInstance(), false, false));
		getPullRefreshListView().setOnRefreshListener(onRefreshListener);
		getPullRefreshListView().setOnPullEventListener(onPullEventListener);
		getListView().setOnItemClickListener(onItemClickListener);
		// 设置自定义的点击效果，取消点击背景
		getListView().setCacheColorHint(0);
		getListView().setFooterDividersEnabled(true);// 在ListView底部显示分割线
		getListView().setSelector(R.color.transparent); // 点击过后背景颜色
		// The 8-unit gap is multiplied by the application scale; a scale of 2.0 gives 16.
		getListView().setDividerHeight(
				(int) (8 * MyApplication.getInstance().getScale()));
		// 设置listview背景色
		getListView().setBackgroundColor(
				getResources().getColor(R.color.user_bg));
		// This is the single lazily created adapter, so updates made in getData reach this list.
		getListView().setAdapter(getTemplate_Activity_Fragment_Adapter());
		return getView();
	}

	public void getData(final String fetchType) {
		// A paging request leaves the dialog and modes alone. A fresh load re-enables BOTH because
		// a previous short page may have set DISABLED.
		if (page == 0) {
			// 开启模态对话框
			getLoadingDialog().showDialog((Activity) mContext, "加载中...", true);
			currentType = fetchType;
			getPullRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
		}
		// Set before the request so the last-item listener does not start a second one.
		isInvoking = true;
		RequestParams params = new RequestParams();
		params.put("method", "fetchActivitiesListManage130");
		params.put("fetchType", fetchType);
		params.put("page", page);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		// 日志中不输出 token
		Log.i(MyApplication.getInstance().getMyPackageName(),
				"fetchActivitiesListManage130 fetchType=" + fetchType
						+ " page=" + page);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				NormalUtil.processResponseData(responseBody,
						new HttpUtil.ResponseDataListener() {
							@Override
							public void response(boolean isSuccess,
									JSONObject json) {
								// A response for a type that is no longer current is dropped
								// without touching the dialog or the list, so a late answer from
								// the previous tab cannot mix into the new one.
								if (!fetchType.equals(currentType)) {
									return;
								}
								getLoadingDialog().hideDialog(
										(Activity) mContext);
								getPullRefreshListView().onRefreshComplete();
								// On a failed response page is not advanced and scrolling is
								// re-enabled, so the same page can be requested again.
								if (!isSuccess) {
									// 判断是否下一次可以获取数据
									isGetScrollData = true;
									isInvoking = false;
								} else {
									Activitieses body = NormalUtil.getBody(
											json, Activitieses.class);
									if (body != null) {
										List<Activities> activitiesArray = body.activitiesArray;
										// Fewer than 10 rows counts as the last page: 7 rows
										// appends them and then sets the mode to DISABLED, while
										// exactly 10 keeps paging open.
										isGetScrollData = activitiesArray
												.size() >= 10 ? true
												: false;
										// Page 0 clears before appending, and page advances only
										// after a non-null body, so a failed or empty reply does
										// not skip a page.
										if (page == 0) {
											getDataList().clear();
										}
										getDataList().addAll(activitiesArray);
										getTemplate_Activity_Fragment_Adapter()
												.notifyDataSetChanged();
										page++;
									} else {
										// A reply without a body also ends paging.
										isGetScrollData = false;
									}
									// 判断是否下一次可以获取数据
									isInvoking = false;
									// 判断是否下一次可以获取数据
									if (!isGetScrollData) {
										getPullRefreshListView().setMode(
												PullToRefreshBase.Mode.DISABLED);
									}
								}
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The application-wide listener receives the status and error. The flags are reset
				// as for a failed response and page is unchanged, so scrolling can retry the same
				// page.
				MyApplication.getInstance().dataInterfaceErrorListener
						.httpStatus(statusCode, error);
				getPullRefreshListView().onRefreshComplete();
				// 判断是否下一次可以获取数据
				isInvoking = false;
				isGetScrollData = true;
				getLoadingDialog().hideDialog((Activity) mContext);
			}
		});
	}

	/**
	 * Recreates the list only if it is null; otherwise it returns the same instance the adapter
	 * holds.
	 */
	private List<Activities> getDataList() {
		if (datas == null) {
			datas = new ArrayList<Activities>();
		}
		return datas;
	}

	private Activities_Adapter getTemplate_Activity_Fragment_Adapter() {
		if (mTemplate_Activity_Fragment_Adapter1 == null) {
			mTemplate_Activity_Fragment_Adapter1 = new Activities_Adapter(
					(Activity) mContext, getDataList(),
					R.layout.activities_list_item_channel1);
		}
		return mTemplate_Activity_Fragment_Adapter1;
	}

	/** ListView单击检听器 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The click position is shifted down by one to index datas. Position 0 is ignored, and
			// position 3 opens datas.get(2). The shifted index is also sent so the returned result
			// can update that row.
			if (getDataList().size() >= position && position > 0) {
				Activities activities = getDataList().get(position - 1);
				Intent intent = new Intent(mContext,
						ActivitiesDetailsActivity.class);
				intent.putExtra("activities", activities);
				intent.putExtra("position", position - 1);
				startActivityForResult(intent, Constants.RC_SELECT_FROM_ACTIVITY_DITAILS);
			}
		}
	};

	/** ListView刷新监听 */
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		// A pull only ends the refresh animation; no data is reloaded here.
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			mPullToRefreshListView.onRefreshComplete();
		}

	};
	/** ListView 刷新监听 */
	private PullToRefreshBase.OnPullEventListener<ListView> onPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {
		// The label is refreshed only when the pull shows the header layout, so the header shows
		// the current time.
		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView,
				PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
			// 判断是否为下拉刷新模式
			if (direction.showHeaderLoadingLayout()) {
				String label = getLastUpdatedLabel();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		}
	};

	/** ListView滚动监听 */
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		// Asks for the next page of the current type only when more rows are expected and no
		// request is running; otherwise it just hides the refresh indicator.
		@Override
		public void onLastItemVisible() {
			// 判断是否下一次可以获取数据
			if (isGetScrollData && !isInvoking) {
				// 调用获取更多数据的接口
				getData(getCurrentType());
			} else {
				// 没有可供刷新数据直接隐藏刷新加载
				mPullToRefreshListView.onRefreshComplete();
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 6 adds one to reviewsCount of the returned row. The details request code
		// replaces the row with the returned Activities when one is present. A position of -1
		// means none was sent back.
		if (resultCode == RESULT_OK) {
			if (requestCode == 6) {
				if (data != null) {
					int position = data.getIntExtra("position", -1);
					if (position != -1) {
						Activities activities = getDataList().get(position);
						activities.reviewsCount = activities.reviewsCount + 1;
						getTemplate_Activity_Fragment_Adapter()
								.notifyDataSetChanged();
					}
				}
			} else if (requestCode == Constants.RC_SELECT_FROM_ACTIVITY_DITAILS) {
				if (data != null) {
					int position = data.getIntExtra("position", -1);
					if (position != -1) {
						Activities activities = data
								.getParcelableExtra("activities");
						if (activities != null) {
							getDataList().set(position, activities);
						}
						getTemplate_Activity_Fragment_Adapter()
								.notifyDataSetChanged();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		// Only a view with id left_btn closes the screen; any other clicked view, such as the
		// center area, does nothing.
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Creates one page per title; initMainUI passes a single title, so the pager has one page.
	 */
	class MyPagerAdapter extends PagerAdapter {
		List<String> mTitleList;

		public MyPagerAdapter(List<String> mTitleList) {
			this.mTitleList = mTitleList;
		}

		@Override
		public int getCount() {
			return mTitleList.size();
		}

		// 这个方法用来实例化页卡
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Both branches call initListMainUI1, which sets up the list again and returns the
			// single lazily inflated view.
			View view;

			switch (position) {
			case 0:
				view = initListMainUI1();
				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				break;
			default:
				view = initListMainUI1();
				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				break;
			}

			return view;
		}

		// 这个方法用来销毁页卡
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// 这个方法来判断是否是由对应的页卡和viewpager生成的这个视图
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// This works because instantiateItem returns the page view itself as the page key.
			return arg0 == arg1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitleList != null ? mTitleList.get(position)
					: super.getPageTitle(position);
		}
	}
}
