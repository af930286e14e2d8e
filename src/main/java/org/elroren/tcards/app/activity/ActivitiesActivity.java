/*
 * Shows a paged, pull-to-refresh list of activities loaded from the server, plus a popup for
 * choosing a card and a sort filter. getData posts the current card name, filter, user place and
 * page number. Its response handler replaces the list when page is 0 or appends to it otherwise,
 * then advances page. First creation, a pull from the top and the popup's confirm button all
 * restart at page 0, while reaching the last item fetches the next page. The popup only edits
 * currentCardName and currentFilter, which take effect on the next getData call, and results from
 * the detail screen update single list items in place.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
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
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.adapter.Activities_Adapter;
import org.elroren.tcards.app.adapter.Cards_List_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.Activitieses;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.config.ProjectConfig;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil.ResponseDataListener;
import org.elroren.tcards.app.util.NetUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the top-bar buttons, the popup's confirm button and both sort
 * labels all go through one onClick switch.
 */
public class ActivitiesActivity extends BaseActivity implements OnClickListener {

	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Lazy view lookups like this one must first run after setContentView in onCreate, or
	 * findViewById finds nothing.
	 */
	public PullToRefreshListView getPullRefreshListView() {
		if (mPullRefreshListView == null) {
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_fragment_list);
		}
		return mPullRefreshListView;
	}

	private ListView listView;

	public ListView getListView() {
		if (listView == null) {
			// The plain ListView wrapped by the pull-to-refresh widget; the adapter, item clicks
			// and divider styling are set on it.
			listView = getPullRefreshListView().getRefreshableView();
		}
		return listView;
	}

	private View mPopuRootView;
	private PopupWindow mShaiXuanPopuWindow;
	private View container;
	private LinearLayout top_topbar_containerLinearLayout;
	private List<Activities> datas = null;
	private Context mContext;
	private Activities_Adapter mTemplate_Activity_Fragment_Adapter;

	/**
	 * True while the last page held 10 or more items; gates loading the next page from the
	 * last-item listener.
	 */
	private boolean isGetScrollData = true;
	/**
	 * Next page to request: advanced only after a successful response and reset to 0 for a full
	 * reload.
	 */
	public int page = 0;
	/**
	 * Set while a request is outstanding so the scroll and pull listeners don't start overlapping
	 * loads.
	 */
	protected boolean isInvoking = false;
	/**
	 * Sent as filterType; the popup's sort labels change it, but it only applies on the next
	 * request.
	 */
	private String currentFilter = "最新";
	/**
	 * Index in cards of the checked card; 0 matches the synthetic entry inserted first in
	 * showShaiXuanPopMenu.
	 */
	protected int prePosition = 0;
	protected String currentCardName = "全部";
	/**
	 * Bumped per request; each handler compares its captured copy so only the newest request's
	 * result is applied.
	 */
	private int requestSeq = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_topic);
		initTopUI();
		initMainUI();
		// Reset before the first load so the response handler clears the list rather than
		// appending.
		page = 0;
		getData(page);
	}

	public void initTopUI() {
		// theme_style picks which top-bar layout id gets configured; any other value uses the
		// default layout.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_10, "活动广场",
					true, true);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_11, "活动广场",
					true, true);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar, "活动广场",
					true, true);
		}
		// Only the first visible top bar gets the click listeners; the loop breaks right after
		// wiring it.
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			RelativeLayout topBar = (RelativeLayout) getTopBarCntainerLinearLayout()
					.getChildAt(i);
			if (topBar.getVisibility() == View.GONE) {
				continue;
			}
			RelativeLayout left_btn = (RelativeLayout) topBar
					.getChildAt(0);
			View right_btn = topBar.getChildAt(1);
			TopViewUtil.processingGrandson(topBar, left_btn, right_btn,
					"back_btn", "shaixuan_btn");
			left_btn.setOnClickListener(this);
			right_btn.setOnClickListener(this);
			break;
		}
	}

	public void getData(final int page) {
		// The blocking loading dialog appears only for a first-page load; later pages load
		// silently.
		if (page == 0) {
			getLoadingDialog().showDialog((Activity) mContext, "加载中...", true);
		}
		isInvoking = true;
		// Example: a pull refresh starts seq 2 while seq 1 is still in flight; when seq 1 answers,
		// requestSeq is 2, so that result is dropped.
		final int seq = ++requestSeq;
		RequestParams params = new RequestParams();
		params.put("method", "fetchActivitiesList130");
		params.put("cardName", currentCardName);
		params.put("filterType", currentFilter);
		// The user's place, turned into a string, with every 市 character removed.
		params.put(
				"place",
				new StringBuilder(String.valueOf(NormalUtil.getCurrentUser().place))
						.toString().replace("市", ""));
		params.put("page", page);
		Log.i(ProjectConfig.tag, params.toString());
		// Added after the log call, so the logged parameters leave out the token.
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new ResponseDataListener() {
					@Override
					public void response(boolean isResultOK, JSONObject twitterResponse) {
						// A stale response must not hide the dialog or clear isInvoking, since the
						// newer request still owns them.
						if (seq != requestSeq) {
							return;
						}
						getLoadingDialog().hideDialog((Activity) mContext);
						getPullRefreshListView().onRefreshComplete();
						// A failed result keeps paging enabled so the next scroll to the end
						// retries the same page.
						if (!isResultOK) {
							isGetScrollData = true;
							isInvoking = false;
							return;
						}
						Activitieses activities_responseBody = NormalUtil.getBody(
								twitterResponse, Activitieses.class);
						if (activities_responseBody != null) {
							List<Activities> list = activities_responseBody.activitiesArray;
							// A full page of 10 means more may follow; for example, 7 items sets
							// this to false and disables the bottom pull below.
							isGetScrollData = list.size() >= 10 ? true : false;
							// Reads the field, not the parameter; both match here because the
							// field is only changed after a response or just before a reload.
							if (ActivitiesActivity.this.page == 0) {
								getDataList().clear();
							}
							getDataList().addAll(list);
							getTemplate_Activity_Fragment_Adapter()
									.notifyDataSetChanged();
							// Advanced after appending, so the next last-item event fetches the
							// following page.
							ActivitiesActivity.this.page++;
						} else {
							// A missing body is treated as the end of the data.
							isGetScrollData = false;
						}
						isInvoking = false;
						// The widget pulls only from the top once no further pages are expected,
						// and from both ends otherwise.
						if (!isGetScrollData) {
							getPullRefreshListView().setMode(Mode.PULL_FROM_START);
						} else {
							getPullRefreshListView().setMode(Mode.BOTH);
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (seq != requestSeq) {
					return;
				}
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				getPullRefreshListView().onRefreshComplete();
				isInvoking = false;
				// Unlike an empty page, a network failure leaves paging on so loading can be
				// retried.
				isGetScrollData = true;
				getLoadingDialog().hideDialog((Activity) mContext);
			}
		});
	}

	private List<Activities> getDataList() {
		if (datas == null) {
			datas = new ArrayList<Activities>();
		}
		return datas;
	}

	public void initMainUI() {

		// Starts with both ends enabled; getData narrows it after a short page.
		getPullRefreshListView().setMode(Mode.BOTH);
		getPullRefreshListView().setOnLastItemVisibleListener(
				lastItemVisibleListener);
		getPullRefreshListView().setOnScrollListener(
				new PauseOnScrollListener(MyApplication.getInstance()
						.getImageLoaderInstance(), false, false));
		getPullRefreshListView().setOnRefreshListener(onRefreshListener);
		getPullRefreshListView().setOnPullEventListener(onPullEventListener);

		getListView().setOnItemClickListener(onItemClickListener);
		getListView().setCacheColorHint(0);
		getListView().setFooterDividersEnabled(true);
		getListView().setSelector(R.color.transparent);
		// Divider height in pixels scales with density; a scale of 2.0 gives 16.
		getListView().setDividerHeight(
				(int) (8 * MyApplication.getInstance().getScale()));
		getListView().setBackgroundColor(
				getResources().getColor(R.color.user_bg));
		getListView().setAdapter(getTemplate_Activity_Fragment_Adapter());
	}

	private Activities_Adapter getTemplate_Activity_Fragment_Adapter() {
		if (mTemplate_Activity_Fragment_Adapter == null) {
			// The adapter shares the datas list, so edits through getDataList appear after
			// notifyDataSetChanged.
			mTemplate_Activity_Fragment_Adapter = new Activities_Adapter(
					(Activity) mContext, getDataList(),
					R.layout.activities_list_item_channel1);
		}
		return mTemplate_Activity_Fragment_Adapter;
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions here are offset by one from datas: position 0 opens nothing, and position
			// p shows datas[p-1]. The size check keeps p-1 in range.
			if (getDataList().size() < position) {
				return;
			}
			if (position > 0) {
				final Activities activities = getDataList().get(position - 1);
				Intent intent = new Intent(mContext,
						ActivitiesDetailsActivity.class);
				intent.putExtra("activities", activities);
				// The index is sent along so onActivityResult can replace that same item.
				intent.putExtra("position", position - 1);
				startActivityForResult(intent, Constants.RC_SELECT_FROM_ACTIVITY_DITAILS);
			}
		}

	};

	private OnRefreshListener<ListView> onRefreshListener = new OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!NetUtil.isNetWorkAviliable()) {
				refreshView.onRefreshComplete();
				return;
			}
			// Only a pull from the top reloads from page 0; a pull from the bottom just ends,
			// because later pages come from lastItemVisibleListener.
			if (refreshView.getCurrentMode().showHeaderLoadingLayout()) {
				// If a load is already running, the pull ends without starting another request.
				if (!isInvoking) {
					page = 0;
					getData(page);
					return;
				}
			}
			refreshView.onRefreshComplete();
		}
	};

	private OnPullEventListener<ListView> onPullEventListener = new OnPullEventListener<ListView>() {

		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView,
				State state, Mode direction) {

		}
	};
	private OnLastItemVisibleListener lastItemVisibleListener = new OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Fetches the page stored in the field, which the last successful response advanced.
			if (isGetScrollData && !isInvoking) {
				getData(page);
			}
		}
	};

	public String getLastUpdatedLabel() {
		String label = DateUtils.formatDateTime((Activity) mContext,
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

	private Cards_List_Adapter cards_List_Adapter;
	private ArrayList<Card> cards;

	/**
	 * Builds the card grid over cards; a single checked card is kept by clearing the flag at
	 * prePosition before setting the new one.
	 */
	private void displayCards() {
		GridView gridView = (GridView) mPopuRootView
				.findViewById(R.id.cards_list);
		gridView.setSelector(new ColorDrawable(0));
		// Spacing scales with density; at a scale of 3, the vertical gap is 15 px and the
		// horizontal gap 75 px.
		int width = (int) (5 * MyApplication.getInstance().getScale());
		int width1 = (int) (25 * MyApplication.getInstance().getScale());
		gridView.setVerticalSpacing(width);
		gridView.setHorizontalSpacing(width1);
		cards_List_Adapter = new Cards_List_Adapter(mContext, cards);
		gridView.setAdapter(cards_List_Adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> gridview, View v,
					int position, long id) {
				// Tapping the already checked card changes nothing.
				if (prePosition != position) {
					cards.get(prePosition).isChecked = false;
					Card card = cards.get(position);
					card.isChecked = true;
					prePosition = position;
					// Only stored here; the new card name is sent once the confirm button triggers
					// getData.
					currentCardName = NormalUtil.processStr(card.cardName);
					cards_List_Adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void showShaiXuanPopMenu() {
		// The view is inflated again on every opening, so the grid and labels are rebound each
		// time.
		mPopuRootView = View.inflate(mContext, R.layout.temp_inflate_squar_shaixuan_popu_layout, null);
		container = mPopuRootView.findViewById(R.id.container);
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
		mPopuRootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss(mShaiXuanPopuWindow);
			}
		});
		container.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_top_in));
		container.getAnimation().setAnimationListener(
				new AnimationListener() {
					@Override
					public void onAnimationStart(
							Animation animation) {
					}
					@Override
					public void onAnimationRepeat(
							Animation animation) {
					}
					@Override
					public void onAnimationEnd(
							Animation animation) {
						// The backdrop turns half transparent only after the slide-in finishes.
						mPopuRootView
								.setBackgroundColor(getResources()
										.getColor(
												R.color.halftransparent));
					}
				});

		// The first opening builds the list from the user's cards with a synthetic checked entry
		// named 全部 at index 0, matching prePosition 0 and the default currentCardName. Later
		// openings reuse cards, so the checked state carries over.
		if (cards_List_Adapter == null || cards == null) {
			cards = NormalUtil.getCurrentUser()
					.getCardsArray();
			Card card = new Card();
			card.cardName = "全部";
			card.url = "";
			card.color = getResources().getString(R.string.blue_color);
			card.isChecked = true;
			cards.add(0, card);
		}

		displayCards();
		displaySortLabel();

		Button sure_btn = (Button) mPopuRootView
				.findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(this);

		// A new window is created whenever dismiss has set the field to null.
		if (mShaiXuanPopuWindow == null) {
			mShaiXuanPopuWindow = new PopupWindow(mContext);
			mShaiXuanPopuWindow.setWidth(LayoutParams.MATCH_PARENT);
			mShaiXuanPopuWindow.setHeight(LayoutParams.MATCH_PARENT);
			mShaiXuanPopuWindow.setBackgroundDrawable(new ColorDrawable());
			mShaiXuanPopuWindow.setFocusable(true);
			mShaiXuanPopuWindow
					.setAnimationStyle(R.style.remainAnim);
			mShaiXuanPopuWindow.setOutsideTouchable(true);
		}
		mShaiXuanPopuWindow.setContentView(mPopuRootView);
		show(mShaiXuanPopuWindow);
	}

	/**
	 * Puts the check icon at the end of whichever of the two labels matches currentFilter and
	 * colours the other one gray.
	 */
	private void displaySortLabel() {
		TextView newest = (TextView) mPopuRootView
				.findViewById(R.id.newest);
		newest.setOnClickListener(this);
		Drawable leftDrawable = null;
		if (NormalUtil.processStr(currentFilter).equals("最新")) {
			leftDrawable = getResources().getDrawable(
					R.drawable.icon_checked);
			leftDrawable.setBounds(0, 0,
					(int) (20 * MyApplication.getInstance().getScale()),
					(int) (20 * MyApplication.getInstance().getScale()));
			newest.setTextColor(getResources()
					.getColor(R.color.text_content_dark_gray));
		} else {
			newest.setTextColor(getResources().getColor(R.color.gray));
		}
		newest.setCompoundDrawables(null, null, leftDrawable, null);

		final TextView hotest = (TextView) mPopuRootView
				.findViewById(R.id.hotest);
		hotest.setText("附近");
		hotest.setOnClickListener(this);
		// Cleared so the second label gets an icon only when its own filter matches.
		leftDrawable = null;
		if (NormalUtil.processStr(currentFilter).equals("最近")) {
			leftDrawable = getResources().getDrawable(
					R.drawable.icon_checked);
			leftDrawable.setBounds(0, 0,
					(int) (20 * MyApplication.getInstance().getScale()),
					(int) (20 * MyApplication.getInstance().getScale()));
			hotest.setTextColor(getResources()
					.getColor(R.color.text_content_dark_gray));
		} else {
			hotest.setTextColor(getResources().getColor(R.color.gray));
		}
		hotest.setCompoundDrawables(null, null, leftDrawable, null);
	}

	/**
	 * Plays the slide-out first. The window is dismissed in a Runnable posted after the animation
	 * ends, and then the field is nulled, so the next show builds a fresh window.
	 */
	private void dismiss(final PopupWindow mPopWindow) {
		if (mPopWindow != null) {
			container.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_top_out));
			container.getAnimation().setAnimationListener(
					new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							// The backdrop is cleared as soon as the slide-out starts.
							mPopuRootView.setBackgroundColor(getResources()
									.getColor(R.color.transparent));
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									if (mShaiXuanPopuWindow != null) {
										mShaiXuanPopuWindow.dismiss();
										mShaiXuanPopuWindow = null;
									}
								}
							});
						}
					});
		}
	}

	private void show(PopupWindow mUserPopupWindow) {
		if (mUserPopupWindow != null) {
			// Anchored below the top-bar container, which is found by
			// getTopBarCntainerLinearLayout.
			mUserPopupWindow.showAsDropDown(getTopBarCntainerLinearLayout());
			mUserPopupWindow.update();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandler = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the popup is showing, Back closes it instead of leaving the screen.
			if (mShaiXuanPopuWindow != null && mShaiXuanPopuWindow.isShowing()) {
				dismiss(mShaiXuanPopuWindow);
				isHandler = true;
			} else {
				isHandler = super.onKeyDown(keyCode, event);
			}
		} else {
			isHandler = super.onKeyDown(keyCode, event);
		}
		return isHandler;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// For request code 6, the returned position's item gets one more review counted.
			if (requestCode == 6) {
				if (data != null) {
					int position = data.getIntExtra("position", -1);
					if (position != -1) {
						Activities activities = getDataList().get(position);
						activities.reviewsCount++;
						getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
					}
				}
			} else if (requestCode == Constants.RC_SELECT_FROM_ACTIVITY_DITAILS) {
				if (data != null) {
					int position = data.getIntExtra("position", -1);
					if (position != -1) {
						Activities activities = data
								.getParcelableExtra("activities");
						if (activities != null) {
							// Swaps in the item returned by the detail screen; if none came back,
							// the old item stays and the list is just redrawn.
							getDataList().set(position, activities);
						}
						getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirm closes the popup and reloads from page 0 with the chosen card and filter.
		case R.id.sure_btn:
			dismiss(mShaiXuanPopuWindow);
			page = 0;
			getData(page);
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// The right top-bar button toggles the popup.
			if (mShaiXuanPopuWindow != null && mShaiXuanPopuWindow.isShowing()) {
				dismiss(mShaiXuanPopuWindow);
			} else {
				showShaiXuanPopMenu();
			}
			break;
		// The sort labels only change currentFilter and redraw the check marks; nothing loads
		// until confirm.
		case R.id.newest:
			currentFilter = "最新";
			displaySortLabel();
			break;
		case R.id.hotest:
			currentFilter = "最近";
			displaySortLabel();
			break;
		default:
			break;
		}
	}

}
