/*
 * Shows a pull-to-refresh list of posts for one card and search tag, loads it page by page from
 * the server, and lets the user open each post or start a photo flow from a floating card icon.
 * onCreate reads the card name, type and search string from the intent, styles the title in the
 * card's colour, wires the list, and requests page 0. getData posts the request, and its callbacks
 * replace or append rows, advance `page` and decide whether more pages exist. The fields `page`,
 * `isInvoking` and `isGetScrollData` are shared by the refresh, pull and last-item listeners so
 * that only one request runs at a time and paging stops once a short page arrives. Results from
 * detail screens edit rows in place, and `isUpdate` is passed back to the caller when this screen
 * closes.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.adapter.FriendCircle_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Activities;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.FriendCircle;
import org.elroren.tcards.app.bean.FriendCircles;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.util.CameraUtil;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.FileUtils;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NetUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.elroren.tcards.app.widget.FontIconView;
import org.json.JSONObject;

public class FriendCircleByTagActivity extends BaseActivity implements OnClickListener {
	private Context mContext;
	private LinearLayout top_topbar_containerLinearLayout;
	private PopupWindow mCreateNewWindow;
	private View mPopuRootView;

	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private FriendCircle_Adapter mTemplate_Activity_Fragment_Adapter;

	/**
	 * Rows shown by the adapter; the same list instance is handed to the adapter, so it is only
	 * cleared and refilled, never replaced.
	 */
	private List<FriendCircle> datas = null;
	private String cardName;
	private String type;
	private String searchString;
	private TextView title;
	private Card classCard;
	/**
	 * True while the server may still have more pages; a page shorter than Constants.PAGECAPICITY
	 * or an empty or unreadable body turns it off.
	 */
	private boolean isGetScrollData = true;
	/**
	 * Set once a row has been removed after a detail screen reported an update, so backToPreview
	 * can tell the caller to refresh.
	 */
	private boolean isUpdate = false;
	/**
	 * Index of the next page to request; reset to 0 for a full reload and raised only after a
	 * successful non-empty page.
	 */
	public int page = 0;
	/**
	 * Guards against overlapping requests: set when a request starts and cleared when its
	 * current-page response is handled.
	 */
	protected boolean isInvoking = false;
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

	/**
	 * The list is built and page 0 is fetched only when all three extras are present, the card is
	 * found in the cards map, and a title view was found by initTopUI; otherwise the screen stays
	 * empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_topic);
		initTopUI();
		cardName = getIntent().getStringExtra("cardName");
		type = getIntent().getStringExtra("type");
		searchString = getIntent().getStringExtra("searchString");
		if (cardName != null && searchString != null && type != null) {
			classCard = (Card) NormalUtil.getCardsMap().get(
					NormalUtil.processStr(cardName));
			if (classCard != null && title != null) {
				title.setText(searchString);
				title.setTextColor(getResources().getColor(R.color.white));
				title.setBackgroundResource(R.drawable.green_round_30_corner);
				// mutate() gives this view its own copy of the shared drawable, so recolouring it
				// does not also tint other views that use the same resource.
				GradientDrawable mGrad = (GradientDrawable) title
						.getBackground().mutate();
				// Color.parseColor throws IllegalArgumentException if the card's colour string is
				// not a recognised colour format.
				mGrad.setColor(Color.parseColor(classCard.getColor()));
				initMainUI();
				page = 0;
				getData(page);
			}
		}
	}

	/**
	 * Selects the top bar layout from theme_style, then configures only the first visible child of
	 * the container and stores its title view in `title`, which onCreate needs before it can go
	 * on.
	 */
	public void initTopUI() {
		if (MyApplication.getInstance().theme_style == 803)
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_10, "话题", true, false);
		else if (MyApplication.getInstance().theme_style == 802)
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_11, "话题", true, false);
		else
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar, "话题", true, false);
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			RelativeLayout child = (RelativeLayout) getTopBarCntainerLinearLayout()
					.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			RelativeLayout grandson0 = (RelativeLayout) child.getChildAt(0);
			View grandson2 = child.getChildAt(1);
			title = (TextView) child.findViewById(R.id.title);

			TopViewUtil.processingGrandson(child, grandson0, grandson2,
					"back_btn", "none_btn");
			// Both the back area and the right-hand view route to this activity's onClick, where
			// only the left_btn id has an action.
			grandson0.setOnClickListener(this);
			grandson2.setOnClickListener(this);
			break;
		}
	}

	/**
	 * The argument is the page index sent to the server, not a size. The blocking loading dialog
	 * appears only for page 0, so loading further pages at the bottom of the list does not block
	 * the screen.
	 */
	public void getData(int pageSize) {
		if (pageSize == 0) {
			getLoadingDialog().showDialog((Activity) mContext, "加载中...", true);
		}
		isInvoking = true;
		// Captured so each callback can compare the page it asked for with the current `page`; a
		// reply whose page no longer matches, because a reload or a later load changed `page`, is
		// dropped without touching the list.
		final int requestPage = pageSize;
		RequestParams params = new RequestParams();
		params.put("method", "fetchPopularArticleList");
		params.put("cardName", cardName);
		params.put("type", type);
		params.put("searchString", searchString);
		params.put("page", pageSize);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int errorCode, Header[] headers, byte[] body,
					Throwable e) {
				// The error listener is notified before the stale check, so even an outdated
				// failure is reported.
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(errorCode, e);
				if (requestPage != page) {
					return;
				}
				getPullRefreshListView().onRefreshComplete();
				isInvoking = false;
				isGetScrollData = true;
				getLoadingDialog().hideDialog((Activity) mContext);
			}

			@Override
			public void onSuccess(int status, Header[] headers, byte[] body) {
				NormalUtil.processResponseData(body,
						new HttpUtil.ResponseDataListener() {

							@Override
							public void response(boolean success,
									JSONObject jsonObject) {
								if (requestPage != page) {
									return;
								}
								getLoadingDialog().hideDialog(
										(Activity) mContext);
								getPullRefreshListView().onRefreshComplete();
								// A failed response keeps isGetScrollData true, so pulling or
								// scrolling can retry the same page.
								if (!success) {
									isGetScrollData = true;
									isInvoking = false;
								} else {
									FriendCircles friendCircleList = NormalUtil
											.getBody(jsonObject,
													FriendCircles.class);
									if (friendCircleList != null) {
										List<FriendCircle> articles = friendCircleList.articlesArray;
										List<FriendCircle> activityItems = friendCircleList.activitiesArray;
										// Articles take priority; activities are used only when
										// the article list is missing or empty. With a
										// PAGECAPICITY of 10, a page of 7 articles sets
										// isGetScrollData to false and the list stops paging.
										if (articles != null && articles.size() > 0) {
											isGetScrollData = articles.size() < Constants.PAGECAPICITY ? false
													: true;
											// Page 0 replaces the rows, which makes a pull-down
											// refresh a full reload; later pages are appended.
											if (page == 0) {
												getDataList().clear();
											}
											getDataList().addAll(articles);
											getTemplate_Activity_Fragment_Adapter()
													.notifyDataSetChanged();
											page++;
										} else if (activityItems != null
												&& activityItems.size() > 0) {
											for (FriendCircle c : activityItems) {
												// Tagging activity rows with this content type makes
												// onItemClick open them in
												// ActivitiesDetailsActivity.
												c.contentType = "creatActivityType";
											}
											isGetScrollData = activityItems.size() < Constants.PAGECAPICITY ? false
													: true;
											if (page == 0) {
												getDataList().clear();
											}
											getDataList().addAll(activityItems);
											getTemplate_Activity_Fragment_Adapter()
													.notifyDataSetChanged();
											page++;
										} else {
											isGetScrollData = false;
											if (page == 0) {
												getDataList().clear();
												getTemplate_Activity_Fragment_Adapter()
														.notifyDataSetChanged();
											}
										}
									} else {
										isGetScrollData = false;
									}
									isInvoking = false;
									// Once no more pages remain, pull gestures are turned off in
									// both directions until the activity is recreated, because
									// nothing here sets the mode back to BOTH.
									if (!isGetScrollData) {
										getPullRefreshListView()
												.setMode(Mode.DISABLED);
									}
								}
							}
						});
			}
		});
	}

	private List<FriendCircle> getDataList() {
		if (datas == null) {
			datas = new ArrayList<FriendCircle>();
		}
		return datas;
	}

	/**
	 * Must run after classCard is set, since the icon background is filled with the card's colour.
	 * The divider and icon sizes scale with the app's scale factor; for example, a scale of 2.0
	 * gives 20 px dividers and a 140 px icon circle.
	 */
	public void initMainUI() {
		getPullRefreshListView().setMode(Mode.BOTH);
		getPullRefreshListView().setOnLastItemVisibleListener(
				lastItemVisibleListener);
		// Image loading continues while the list scrolls or flings, because both pause flags are
		// false.
		getPullRefreshListView().setOnScrollListener(
				new PauseOnScrollListener(MyApplication.getInstance()
						.getImageLoaderInstance(), false, false));
		getPullRefreshListView().setOnRefreshListener(onRefreshListener);
		getPullRefreshListView().setOnPullEventListener(onPullEventListener);
		getListView().setOnItemClickListener(onItemClickListener);
		getListView().setCacheColorHint(0);
		getListView().setFooterDividersEnabled(true);
		getListView().setSelector(R.color.transparent);

		getListView().setDividerHeight(
				(int) (10 * MyApplication
						.getInstance().getScale()));
		getListView().setBackgroundColor(
				getResources().getColor(R.color.user_bg));
		getListView().setAdapter(getTemplate_Activity_Fragment_Adapter());

		View card_icon_container = findViewById(R.id.card_icon_container);
		card_icon_container.setVisibility(View.VISIBLE);
		// Tapping the floating card icon opens the photo source popup through onClick.
		card_icon_container.setOnClickListener(this);
		FontIconView card_icon_bg = (FontIconView) findViewById(R.id.card_icon_bg);
		LayoutParams lp = (LayoutParams) card_icon_bg.getLayoutParams();
		lp.width = lp.height = (int) (70 * MyApplication.getInstance()
				.getScale());
		card_icon_bg.setLayoutParams(lp);
		ImageView card_icon = (ImageView) findViewById(R.id.card_icon);
		LayoutParams lp2 = (LayoutParams) card_icon.getLayoutParams();
		lp2.width = lp2.height = (int) (20 * MyApplication.getInstance()
				.getScale());
		card_icon.setLayoutParams(lp2);
		card_icon_bg
				.setBackgroundResource(R.drawable.dark_halftransparent_stroke_red_circle);
		GradientDrawable gradientDrawable = (GradientDrawable) card_icon_bg
				.getBackground();
		gradientDrawable.setColor(Color.parseColor(classCard.getColor()));
		gradientDrawable.setStroke(
				(int) (3 * MyApplication.getInstance().getScale()),
				getResources().getColor(R.color.halftransparent));
		ImageUtil
				.setItemRoundImageView(card_icon, "drawable://2130838033",
						0, ImageScaleType.EXACTLY, 180, true);

	}

	/**
	 * Created once over the shared data list, so notifyDataSetChanged is enough after the list is
	 * edited.
	 */
	private FriendCircle_Adapter getTemplate_Activity_Fragment_Adapter() {
		if (mTemplate_Activity_Fragment_Adapter == null) {
			mTemplate_Activity_Fragment_Adapter = new FriendCircle_Adapter(
					(Activity) mContext, getDataList(),
					R.layout.topic_list_item_channel);
		}
		return mTemplate_Activity_Fragment_Adapter;
	}

	/**
	 * Formats the current time as an abbreviated, locale-dependent date and time.
	 */
	public String getLastUpdatedLabel() {
		String label = DateUtils
				.formatDateTime((Activity) mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
								| android.text.format.DateUtils.FORMAT_SHOW_TIME);
		return label;
	}

	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	/**
	 * Only a pull that shows the header loading layout starts a reload from page 0; footer pulls,
	 * pulls while offline, pulls while a request runs, and pulls after paging has ended just close
	 * the refresh indicator.
	 */
	private OnRefreshListener<ListView> onRefreshListener = new OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (NetUtil.isNetWorkAviliable()
					&& refreshView.getCurrentMode().showHeaderLoadingLayout()
					&& isGetScrollData && !isInvoking) {
				page = 0;
				getData(page);
			} else {
				refreshView.onRefreshComplete();
			}
		}
	};

	/**
	 * When paging has ended, any pull is completed at once so the loading indicator does not stay
	 * visible.
	 */
	private OnPullEventListener<ListView> onPullEventListener = new OnPullEventListener<ListView>() {

		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView,
				State state, Mode direction) {
			if (isGetScrollData == false) {
				mPullRefreshListView.onRefreshComplete();
			}
		}
	};

	/**
	 * Loads the next page when the last row appears; isInvoking stops repeated callbacks from
	 * sending duplicate requests.
	 */
	private OnLastItemVisibleListener lastItemVisibleListener = new OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			if (isGetScrollData && !isInvoking) {
				getData(page);
			}
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		// Position 0 is skipped and the others are shifted down by one, so list position n maps to
		// row n-1. That row index is sent as "position" so the result can find the same row again.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (position > 0) {
				FriendCircle c = getDataList().get(position - 1);
				// Topic rows open TopicDetailsActivity and activity rows open
				// ActivitiesDetailsActivity, both under request code 7; rows of any other content
				// type do nothing when tapped.
				if ((NormalUtil.processStr(c.contentType).equals("creatTopicType"))
						|| NormalUtil.processStr(c.contentType).equals("reviewTopicType")) {
					Intent intent = new Intent(mContext,
							TopicDetailsActivity.class);
					Topic topic = new Topic();
					topic.id = c.id;
					topic.cardName = c.cardName;
					topic.reviewsCount = c.reviewsCount;
					topic.praisesCount = c.praisesCount;
					intent.putExtra("position", position - 1);
					intent.putExtra("topic", topic);
					startActivityForResult(intent, 7);
				} else if (NormalUtil.processStr(c.contentType).equals("creatActivityType")
						|| NormalUtil.processStr(c.contentType).equals("joinActivityType")
						|| NormalUtil.processStr(c.contentType).equals("reviewActivityType")) {
					Intent intent = new Intent(mContext,
							ActivitiesDetailsActivity.class);
					Activities activities = new Activities();
					activities.id = c.id;
					activities.cardName = c.cardName;
					activities.reviewsCount = c.reviewsCount;
					activities.praisesCount = c.praisesCount;
					intent.putExtra("activities", activities);
					intent.putExtra("position", position - 1);
					startActivityForResult(intent, 7);
				}
			}
		}
	};

	/**
	 * Results for codes 6 and 7 carry an "isupdate" flag and a row position. With the flag set,
	 * the row is removed and isUpdate is raised; without it, code 7 only refreshes the row's
	 * counters.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCose, Intent data) {
		if (resultCose == RESULT_OK) {
			if (data != null) {
				switch (requestCode) {
				case 6: {
					boolean isupdate = data
							.getBooleanExtra("isupdate", false);
					if (isupdate) {
						int position = data.getIntExtra("position", -1);
						if (position != -1) {
							// A position of -1 means none was sent; any other value is used
							// directly as an index into the data list.
							getDataList().remove(position);
							getTemplate_Activity_Fragment_Adapter()
									.notifyDataSetChanged();
							isUpdate = true;
						}
					}
				}
					break;
				case 7: {
					boolean isupdate = data
							.getBooleanExtra("isupdate", false);
					if(isupdate) {
						int position = data.getIntExtra("position", -1);
						if (position != -1) {
							getDataList().remove(position);
							getTemplate_Activity_Fragment_Adapter()
									.notifyDataSetChanged();
							isUpdate = true;
						}
					} else {
						int position = data.getIntExtra("position", -1);
						if (position != -1) {
							// Without isupdate, only the counters and like state coming back on
							// the Topic or the Activities are copied onto the row.
							Topic topic = data
									.getParcelableExtra("topic");
							if (topic != null) {
								FriendCircle friendCircle = getDataList()
										.get(position);
								friendCircle.reviewsCount = topic.reviewsCount;
								friendCircle.praisesCount = topic.praisesCount;
								friendCircle.IlikeOr = topic.IlikeOr;
								getTemplate_Activity_Fragment_Adapter()
										.notifyDataSetChanged();
							}
							Activities activities = data
									.getParcelableExtra("activities");
							if (activities != null) {
								FriendCircle friendCircle = getDataList()
										.get(position);
								friendCircle.reviewsCount = activities.reviewsCount;
								friendCircle.praisesCount = activities.praisesCount;
								friendCircle.IlikeOr = activities.IlikeOr;
								getTemplate_Activity_Fragment_Adapter()
										.notifyDataSetChanged();
							}
						}
					}
				}
					break;
				// A returned position adds one to that row's review count.
				case Constants.RC_SELECT_FROM_COMMENT_ACTIVITY2: {
					int position = data
							.getIntExtra("position", -1);
					if (position != -1) {
						FriendCircle friendCircle = getDataList()
								.get(position);
						if (friendCircle != null) {
							friendCircle.reviewsCount++;
							getDataList().set(position, friendCircle);
							getTemplate_Activity_Fragment_Adapter()
									.notifyDataSetChanged();
						}
					}
					break;
				}
				default:
					break;
				}
			}

			// Photo results are handled after the switch: code 1 is an album pick and code 2 a
			// camera capture, both passed to CameraUtil. Code 3 sends the saved avatar file to
			// WaterMarkActivity, with the search string as the tag name.
			if (requestCode == 1 && data != null) {
				CameraUtil.cameraPicsProcesser(data, mContext, true);
			} else if (requestCode == 2) {
				Uri mUri = CameraUtil.cameraPicsProcesser(data, mContext, true);
				// The Uri returned for the capture is used to remove that image from the image
				// cache.
				ImageUtil.deleteCacheImage(mUri.toString());
			} else if (requestCode == 3) {
				Uri uri = FileUtils.getSDApplicationAvatarPicFileUri();
				if (uri != null) {
					Intent intent = new Intent(mContext,
							WaterMarkActivity.class);
					intent.putExtra("cardName", cardName);
					intent.putExtra("tagName", searchString);
					intent.putExtra("uris", uri.toString());
					startActivity(intent);
				}
			}
		}
		super.onActivityResult(requestCode, resultCose, data);
	}

	/**
	 * Opens a chooser over an image pick from external storage; the result comes back under
	 * request code 1.
	 */
	private void selectAvatarFromAlbum() {
		Intent innerIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, 1);
	}

	/**
	 * The camera app writes the photo to the app's camera file instead of returning it in the
	 * intent, and the result comes back under code 2.
	 */
	private void selectAvatarFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri imageUri = Uri.fromFile(FileUtils.getSDApplicationCameraPicFile());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 2);
	}

	/**
	 * A fresh content view is inflated on each call. The window is created only if the last one
	 * was disposed, and it covers the whole screen with a translucent dark background.
	 */
	private void showCreaterPopMenu() {
		mPopuRootView = View.inflate(mContext,
				R.layout.temp_inflate_select_photos_popu_layout, null);
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
		// Tapping anywhere on the popup outside its buttons closes it.
		mPopuRootView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dismiss(mCreateNewWindow);
			}
		});
		mPopuRootView.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in));

		// The camera, album and cancel buttons all go to this activity's onClick, which closes the
		// popup before acting.
		Button email = ((Button) mPopuRootView.findViewById(R.id.fromcamera));
		email.setText("拍照");
		email.setOnClickListener(this);
		Button mobile = ((Button) mPopuRootView.findViewById(R.id.fromphotos));
		mobile.setText("从手机相册选择");
		mobile.setOnClickListener(this);
		Button cancelbtn = (Button) mPopuRootView.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);
		if (mCreateNewWindow == null) {
			mCreateNewWindow = new PopupWindow(mContext);
			mCreateNewWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mCreateNewWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			mCreateNewWindow.setBackgroundDrawable(new ColorDrawable(
					0xb0000000));
			mCreateNewWindow.setFocusable(false);
			mCreateNewWindow.setOutsideTouchable(true);
		}
		mCreateNewWindow.setContentView(mPopuRootView);
		show(mCreateNewWindow);
	}

	/**
	 * Plays the slide-out animation first; the window is dismissed and the field set to null only
	 * after the animation ends, so the next showCreaterPopMenu builds a new window.
	 */
	private void dismiss(PopupWindow mUserPopWindow) {
		if (mUserPopWindow != null) {
			mPopuRootView.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.push_bottom_out));
			mPopuRootView.getAnimation().setAnimationListener(
					new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							(new Handler()).post(new Runnable() {
								@Override
								public void run() {
									if (mCreateNewWindow != null) {
										mCreateNewWindow.dismiss();
										mCreateNewWindow = null;
									}
								}
							});
						}
					});
		}
	}

	/**
	 * Anchors the popup to the bottom of this activity's decor view.
	 */
	private void show(PopupWindow mUserPopupWindow) {
		if (mUserPopupWindow != null) {
			mUserPopupWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			mUserPopupWindow.update();
		}
	}

	/**
	 * The back key closes an open popup and is consumed, so the activity stays open; other keys
	 * and other cases go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mCreateNewWindow != null)
				&& (mCreateNewWindow.isShowing())) {
			dismiss(mCreateNewWindow);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * The result has to be set before super.onBackPressed finishes the activity, or the caller
	 * would not receive it.
	 */
	@Override
	public void onBackPressed() {
		backToPreview();
		super.onBackPressed();
	}

	/**
	 * Reports "isupdate" to the caller only when rows were removed; otherwise no result is set.
	 */
	private void backToPreview() {
		if (isUpdate) {
			Intent data = new Intent();
			data.putExtra("isupdate", isUpdate);
			setResult(RESULT_OK, data);
		}
	}

	/**
	 * A global flag set elsewhere in the app forces a full reload from page 0 when this screen
	 * returns to the foreground; the flag is cleared first so the reload happens once.
	 */
	@Override
	protected void onResume() {
		if (MyApplication.isNeedUpdate) {
			MyApplication.isNeedUpdate =false;
			page = 0;
			getData(0);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fromphotos:
			dismiss(mCreateNewWindow);
			selectAvatarFromAlbum();
			break;
		case R.id.fromcamera:
			dismiss(mCreateNewWindow);
			selectAvatarFromCamera();
			break;
		case R.id.cancelbtn:
			dismiss(mCreateNewWindow);
			break;
		case R.id.card_icon_container:
			showCreaterPopMenu();
			break;
		// The top bar's back view runs the same result step as the back key, then closes the
		// screen.
		case R.id.left_btn:
			backToPreview();
			finish();
			break;
		default:
			break;
		}

	}
}
