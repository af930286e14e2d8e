/*
 * Shows a paged, pull-to-refresh list of topics fetched by POST from the server, filtered by a
 * card name and a sort filter chosen in a dropdown popup. getData is the single loader: page 0
 * clears and refills the shared list, later pages append to it, and the shared fields page,
 * isInvoking, isGetScrollData and requestSeq decide whether a pull, reaching the list's end or the
 * popup's confirm button may start a new request. Tapping a topic opens TopicDetailsActivity with
 * request code 7. The result it returns updates, replaces or removes that topic in place, and a
 * removal is reported back to the caller when this screen is left.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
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
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.adapter.Cards_List_Adapter;
import org.elroren.tcards.app.adapter.Topic_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.bean.Topics;
import org.elroren.tcards.app.config.ProjectConfig;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.NetUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

/**
 * 新鲜事
 */
public class TopicActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Backing list shared by the adapter and the loader; always reached through getDataList so
	 * both see the same instance.
	 */
	private List<Topic> datas = null;
	/**
	 * True while the server may hold more pages; set false after a page of fewer than 10 topics or
	 * an empty body, which also disables the pull modes.
	 */
	private boolean isGetScrollData = true;
	/**
	 * Next page number to request; reset to 0 for a full reload and incremented only after a page
	 * is applied.
	 */
	public int page = 0;
	/**
	 * True while a request is in flight; refresh and end-of-list loading do nothing while it is
	 * set.
	 */
	protected boolean isInvoking = false;
	/**
	 * Each getData call increments this and captures the new value; callbacks whose captured value
	 * is no longer current are dropped. Example: a page-2 load gets seq 3, then confirming a new
	 * filter sends seq 4, so a late reply for seq 3 is ignored.
	 */
	private int requestSeq = 0;
	/**
	 * Sent as filterType; the popup's two sort rows set it to "最新" or "最热".
	 */
	private String currentFilter = "最新";
	/**
	 * Index in cards of the checked card; starts at 0, the "全部" entry that showShaiXuanPopMenu
	 * puts at index 0.
	 */
	protected int prePosition = 0;
	/**
	 * Sent as cardName; changed by picking a card in the popup but applied only when the confirm
	 * button reloads.
	 */
	public String currentCardName = "全部";

	/**
	 * Looked up once and cached, since many callbacks reach the view through this getter.
	 */
	public PullToRefreshListView getPullRefreshListView() {
		if (mPullRefreshListView == null) {
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_fragment_list);
		}
		return mPullRefreshListView;
	}

	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;

	public ListView getListView() {
		if (listView == null) {
			listView = getPullRefreshListView().getRefreshableView();
		}
		return listView;
	}

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_topic);

		initTopUI();
		initMainUI();

		page = 0;
		// Initial load of the first page, which also shows the loading dialog.
		getData(page);

	}

	public void initTopUI() {
		// theme_style selects which of three top bar layouts is configured; every branch uses the
		// same title and flags.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_10, "新鲜事", true, true);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_11, "新鲜事", true, true);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar, "新鲜事", true, true);
		}
		// Only the first child that is not GONE gets its buttons configured and wired; the loop
		// stops there.
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			RelativeLayout view = (RelativeLayout) getTopBarCntainerLinearLayout()
					.getChildAt(i);
			if (view.getVisibility() == View.GONE) {
				continue;
			} else {
				RelativeLayout grandson0View = (RelativeLayout) view
						.getChildAt(0);
				View grandson3View = view.getChildAt(1);
				TopViewUtil.processingGrandson(view, grandson0View,
						grandson3View, "back_btn", "shaixuan_btn");

				// Both buttons send their clicks to this activity's onClick, which handles them by
				// view id.
				grandson0View.setOnClickListener(this);
				grandson3View.setOnClickListener(this);
				break;
			}
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is never opened; other positions map to list index position - 1, and that
			// index is passed on so the result can find the topic again.
			if (position > 0) {
				Topic topic = getDataList().get(position - 1);
				Intent intent = new Intent(mContext, TopicDetailsActivity.class);
				intent.putExtra("topic", topic);
				intent.putExtra("position", position - 1);
				startActivityForResult(intent, 7);
			}
		}
	};

	/**
	 * pageSize is sent as the page value; every caller here passes the current page field.
	 */
	public void getData(final int pageSize) {
		if (pageSize == 0) {
			// The blocking dialog appears only for page 0, so loading later pages at the list's
			// end keeps the list usable.
			getLoadingDialog().showDialog((Activity) mContext, "加载中...", true);
		}
		isInvoking = true;
		final int seq = ++requestSeq;
		RequestParams params = new RequestParams();
		params.put("method", "fetchTopicList130");
		params.put("cardName", currentCardName);
		params.put("filterType", currentFilter);
		params.put("page", pageSize);
		Log.i(ProjectConfig.tag, params.toString());
		// The token is added after the parameters are logged, so it does not appear in the log
		// line.
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A stale failure is ignored, leaving the flags and dialog to the newer request.
				if (seq != requestSeq) {
					return;
				}
				MyApplication.getInstance().dataInterfaceErrorListener
						.httpStatus(statusCode, error);
				getPullRefreshListView().onRefreshComplete();
				isInvoking = false;
				// Re-enabled so that reaching the list's end can retry after a failed load.
				isGetScrollData = true;
				getLoadingDialog().hideDialog((Activity) mContext);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {

					@Override
					public void response(boolean isSuccessful, JSONObject response) {
						// Checked inside the parsed-response callback, so a reply that arrives
						// after a newer request was started changes nothing.
						if (seq != requestSeq) {
							return;
						}
						getLoadingDialog().hideDialog((Activity) mContext);
						getPullRefreshListView().onRefreshComplete();
						if (isSuccessful) {
							Topics topicsBody = NormalUtil.getBody(response,
									Topics.class);
							List<Topic> topics = null;
							if (topicsBody != null) {
								topics = topicsBody.topicsArray;
								// A full page means more may follow: 10 topics keeps loading
								// enabled, 7 topics turns it off.
								isGetScrollData = topics.size() < 10 ? false : true;
								// On a reload, page was set to 0 before the request, so the old
								// rows are cleared only when the new ones arrive.
								if (page == 0) {
									getDataList().clear();
								}
								getDataList().addAll(topics);
								getTemplate_Activity_Fragment_Adapter()
										.notifyDataSetChanged();
								// Example: after page 0 is applied, page becomes 1 and the next
								// end-of-list load requests page 1.
								page++;
							} else {
								isGetScrollData = false;
							}

							isInvoking = false;

							// With no more data, pulling is disabled in both directions; otherwise
							// both header and footer pulls stay active.
							if (!isGetScrollData) {
								getPullRefreshListView()
										.setMode(PullToRefreshBase.Mode.DISABLED);
							} else {
								getPullRefreshListView()
										.setMode(PullToRefreshBase.Mode.BOTH);
							}
						} else {
							// An unsuccessful response keeps paging enabled so a later attempt can
							// retry.
							isGetScrollData = true;
							isInvoking = false;
						}
					}
				});
			}
		});
	}

	/**
	 * Created lazily so the adapter and the loader can ask for it in either order.
	 */
	private List<Topic> getDataList() {
		if (datas == null) {
			datas = new ArrayList<Topic>();
		}
		return datas;
	}

	public void initMainUI() {
		getPullRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
		getPullRefreshListView().setOnLastItemVisibleListener(
				lastItemVisibleListener);

		// Uses the image loader's scroll listener with both pause flags off, so images keep
		// loading while the list scrolls or flings.
		getPullRefreshListView().setOnScrollListener(
				new PauseOnScrollListener(MyApplication.getInstance()
						.getImageLoaderInstance(), false, false));

		getPullRefreshListView().setOnRefreshListener(onRefreshListener);

		getPullRefreshListView().setOnPullEventListener(onPullEventListener);

		getListView().setOnItemClickListener(onItemClickListener);
		getListView().setCacheColorHint(0);
		getListView().setFooterDividersEnabled(true);
		getListView().setSelector(R.color.transparent);
		// Divider and spacing values are scaled by the app's density factor; for example, a scale
		// of 1.5 gives a 12-pixel divider.
		getListView().setDividerHeight(
				(int) (8 * MyApplication.getInstance().getScale()));
		getListView().setBackgroundColor(
				getResources().getColor(R.color.user_bg));

		getListView().setAdapter(getTemplate_Activity_Fragment_Adapter());
	}

	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (NetUtil.isNetWorkAviliable()) {
				// Only a pull that shows the header reloads from page 0, and only when online,
				// when more data may exist and no request is running.
				if (refreshView.getCurrentMode().showHeaderLoadingLayout()) {
					if (isGetScrollData) {
						if (!isInvoking) {
							page = 0;
							getData(page);
							return;
						}
					}
				}
			}
			// In every other case the refresh is ended at once so the loading indicator does not
			// stay visible.
			refreshView.onRefreshComplete();
		}

	};

	private PullToRefreshBase.OnPullEventListener<ListView> onPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {

		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView,
				PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
			// Once all pages are loaded, any pull is ended immediately.
			if (!isGetScrollData) {
				getPullRefreshListView().onRefreshComplete();
			}
		}

	};

	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Loads the next page when the last row appears, unless the data is exhausted or a
			// request is running.
			if (isGetScrollData) {
				if (!isInvoking) {
					getData(page);
				}
			}
		}

	};

	private Topic_Adapter mTemplate_Activity_Fragment_Adapter;

	/**
	 * Built once over the shared list; later changes to that list only need notifyDataSetChanged.
	 */
	private Topic_Adapter getTemplate_Activity_Fragment_Adapter() {
		if (mTemplate_Activity_Fragment_Adapter == null) {
			mTemplate_Activity_Fragment_Adapter = new Topic_Adapter(
					(Activity) mContext, getDataList(),
					R.layout.topic_list_item_channel);
		}
		return mTemplate_Activity_Fragment_Adapter;
	}

	/**
	 * Formats the current time with date and time, abbreviated.
	 */
	public String getLastUpdatedLabel() {
		String label = DateUtils
				.formatDateTime((Activity) mContext,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

		return label;
	}

	private PopupWindow mShaiXuanPopuWindow;
	private View mPopuRootView;
	private View container;
	private LinearLayout top_topbar_containerLinearLayout;
	private ArrayList<Card> cards;;
	private Cards_List_Adapter cards_List_Adapter;

	/** 展示当前场景背景卡片 */
	private void displayCards() {
		GridView gridview = (GridView) mPopuRootView
				.findViewById(R.id.cards_list);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		int verticalSpacing = (int) (5 * MyApplication.getInstance().getScale());
		int horizontalSpacing = (int) (25 * MyApplication.getInstance()
				.getScale());
		gridview.setVerticalSpacing(verticalSpacing);
		gridview.setHorizontalSpacing(horizontalSpacing);
		// A new adapter is built over the same cards list each time the popup is rebuilt, so the
		// checked flags persist between openings.
		cards_List_Adapter = new Cards_List_Adapter(mContext, cards);
		gridview.setAdapter(cards_List_Adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> gridview, View view,
					int position, long id) {
				// Tapping the already checked card does nothing; otherwise the check moves from
				// the old index to the new one.
				if (prePosition != position) {
					cards.get(prePosition).isChecked = false;
					Card tempCard = cards.get(position);
					tempCard.isChecked = true;
					prePosition = position;
					// Only the selection is recorded here; the list reloads when the confirm
					// button is pressed.
					currentCardName = NormalUtil.processStr(tempCard.cardName);
					cards_List_Adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	private void showShaiXuanPopMenu() {
		// The popup content is inflated again on each opening and then filled from the current
		// card and filter state.
		mPopuRootView = View.inflate(mContext,
				R.layout.temp_inflate_squar_shaixuan_popu_layout, null);
		container = mPopuRootView.findViewById(R.id.container);
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
		mPopuRootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss(mShaiXuanPopuWindow);
			}
		});

		container.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_top_in));

		// The half-transparent backdrop is applied only after the slide-in finishes, and dismiss
		// clears it before sliding out.
		container.getAnimation().setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPopuRootView.setBackgroundColor(getResources().getColor(
						R.color.halftransparent));
			}
		});

		// The card list is built once: the current user's cards with a checked "全部" entry at index
		// 0. After the first opening, both cards and the adapter are set, so this step is skipped.
		if (cards_List_Adapter == null || cards == null) {
			cards = NormalUtil.getCurrentUser().getCardsArray();
			Card currentCard = new Card();
			currentCard.cardName = "全部";
			currentCard.url = "";
			currentCard.color = getResources().getString(R.string.blue_color);
			currentCard.isChecked = true;
			cards.add(0, currentCard);
		}

		displayCards();
		displaySortLabel();

		Button sure_btn = (Button) mPopuRootView.findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(this);

		// A new window is created whenever the field is null, which is the case again after
		// dismiss finishes.
		if (mShaiXuanPopuWindow == null) {
			mShaiXuanPopuWindow = new PopupWindow(mContext);
			mShaiXuanPopuWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			mShaiXuanPopuWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			mShaiXuanPopuWindow.setBackgroundDrawable(new ColorDrawable());
			mShaiXuanPopuWindow.setFocusable(true);
			mShaiXuanPopuWindow.setAnimationStyle(R.style.remainAnim);

			mShaiXuanPopuWindow.setOutsideTouchable(true);

		}

		mShaiXuanPopuWindow.setContentView(mPopuRootView);

		show(mShaiXuanPopuWindow);

	}

	private void displaySortLabel() {

		TextView newest = (TextView) mPopuRootView.findViewById(R.id.newest);
		newest.setOnClickListener(this);
		Drawable d = null;
		// setCompoundDrawables draws nothing for a drawable without bounds, so the check icon is
		// given a size of 20 times the scale, for example 40 pixels at a scale of 2.
		if (NormalUtil.processStr(currentFilter).equals("最新")) {
			d = getResources().getDrawable(R.drawable.icon_checked);
			d.setBounds(0, 0,
					(int) (MyApplication.getInstance().getScale() * 20),
					(int) (MyApplication.getInstance().getScale() * 20));
			newest.setTextColor(getResources().getColor(
					R.color.text_content_dark_gray));
		} else {
			d = null;
			newest.setTextColor(getResources().getColor(R.color.gray));
		}
		newest.setCompoundDrawables(null, null, d, null);

		TextView hotest = (TextView) mPopuRootView.findViewById(R.id.hotest);
		// This row is labelled "附近", but selecting it sets currentFilter to "最热".
		hotest.setText("附近");
		hotest.setOnClickListener(this);
		d = null;
		if (NormalUtil.processStr(currentFilter).equals("最热")) {
			d = getResources().getDrawable(R.drawable.icon_checked);
			d.setBounds(0, 0,
					(int) (MyApplication.getInstance().getScale() * 20),
					(int) (MyApplication.getInstance().getScale() * 20));
			hotest.setTextColor(getResources().getColor(
					R.color.text_content_dark_gray));
		} else {
			d = null;
			hotest.setTextColor(getResources().getColor(R.color.gray));
		}
		hotest.setCompoundDrawables(null, null, d, null);
	}

	/**
	 * Closing is deferred: the slide-out animation runs first and the window is dismissed only
	 * when it ends.
	 */
	private void dismiss(final PopupWindow mPopWindow) {
		if (mPopWindow != null) {

			container.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_top_out));
			container.getAnimation().setAnimationListener(
					new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							mPopuRootView.setBackgroundColor(getResources()
									.getColor(R.color.transparent));
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

							// The dismiss is posted rather than run inside the animation callback,
							// and clearing the field lets the next opening create a new window.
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
			// Shown below the top bar container so the bar stays visible above the popup.
			mUserPopupWindow
					.showAsDropDown(getTopBarCntainerLinearLayout());
			mUserPopupWindow.update();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// While the popup is showing, Back closes the popup and the key is consumed instead of
		// leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mShaiXuanPopuWindow != null
				&& mShaiXuanPopuWindow.isShowing()) {
			dismiss(mShaiXuanPopuWindow);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 6) {
				if (data != null) {
					int position = data.getIntExtra("position", -1);
					if (position != -1) {
						// For request code 6, the topic at the returned index has its review count
						// increased by one.
						Topic tempTopic = getDataList().get(position);
						tempTopic.reviewsCount += 1;
						getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
					}
				}
			} else if (requestCode == 7) {
				if (data != null) {
					if (data.getBooleanExtra("isupdate", false)) {
						int position = data.getIntExtra("position", -1);
						if (position != -1) {
							// When the details screen reports an update, the topic is removed, and
							// isUpdate records this so it is passed back when leaving.
							getDataList().remove(position);
							getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
							isUpdate = true;
						}

					} else {
						int position = data.getIntExtra("position", -1);
						if (position != -1) {
							Topic tempTopic = (Topic) data
									.getParcelableExtra("topic");
							if (tempTopic != null) {
								// Otherwise, the returned topic replaces the one at its index if
								// one was sent; the list is refreshed either way.
								getDataList().set(position, tempTopic);
							}
							getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
						}
					}

				}

			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean isUpdate = false;

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		backToPreview();
		super.onBackPressed();
	}

	private void backToPreview() {
		if (isUpdate) {
			Intent intent = new Intent();
			intent.putExtra("isupdate", isUpdate);
			setResult(Activity.RESULT_OK, intent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Confirming closes the popup and reloads from page 0 with the chosen card and filter.
		case R.id.sure_btn:
			dismiss(mShaiXuanPopuWindow);
			page = 0;
			getData(page);

			break;
		case R.id.left_btn:
			backToPreview();
			finish();
			break;

		case R.id.right_btn:
			// The right button toggles the popup.
			if (mShaiXuanPopuWindow != null && mShaiXuanPopuWindow.isShowing()) {
				dismiss(mShaiXuanPopuWindow);
			} else {
				showShaiXuanPopMenu();
			}
			break;
		case R.id.newest:
			// Picking a sort row only updates the filter and its check icon; the list reloads on
			// confirm.
			currentFilter = "最新";
			displaySortLabel();
			break;
		case R.id.hotest:
			currentFilter = "最热";
			displaySortLabel();
			break;
		default:
			break;

		}
	}

}
