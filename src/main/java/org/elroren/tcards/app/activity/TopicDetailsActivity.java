/*
 * Shows one topic's details with its paged comments, and lets the user like, comment on, reply to,
 * report, forward, share or delete it. onCreate takes the Topic passed in the intent, copies its
 * review and praise counts, builds the pull-to-refresh list and requests the detail. Only after
 * the detail arrives does the screen rebuild the top bar, fill the list header and start loading
 * comment pages. Comment pages, likes, reports and deletes are separate POSTs to
 * Constants.BASEURL. Their callbacks update shared state: page, isInvoking, isGetScrollData, the
 * comment list, and the counts held in both topic and mTopicDetails. On leaving, the counts are
 * compared with the copy taken at start, so the caller gets the updated Topic and its list
 * position back.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.adapter.Topic_Details_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.Comment;
import org.elroren.tcards.app.bean.Comments;
import org.elroren.tcards.app.bean.Photo;
import org.elroren.tcards.app.bean.Topic;
import org.elroren.tcards.app.bean.TopicDetails;
import org.elroren.tcards.app.emoji.FaceConversionUtil;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NetUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.elroren.tcards.app.widget.FontIconView;
import org.json.JSONObject;

/**
 * 
 * 主要功能:新鲜事详情
 */
public class TopicDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 弹出对话框
	 */
	private PopupWindow mProcessFriendWindow;
	/**
	 * 删除
	 */
	private PopupWindow mDeleteFriendCircleWindow;
	/**
	 * 获取PopupWindow 的根视图
	 */
	private View mPopuRootView;
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 列表数据集合
	 */
	private List<Comment> datas = null;
	/**
	 * Adapter over the same list that getDataList returns, created lazily; each change to that
	 * list below is followed by notifyDataSetChanged on it.
	 */
	private Topic_Details_Adapter mTemplate_Activity_Fragment_Adapter;
	/**
	 * True while more comment pages may exist. A page with fewer than 10 reviews or an unparsable
	 * body clears it, which stops further loads and disables pulling. Failed or unsuccessful
	 * requests set it back to true so a later scroll can retry.
	 */
	private boolean isGetScrollData = true;
	/**
	 * Index of the next comment page to request. It starts at 0 and is incremented only after a
	 * page is parsed, so a failed request is retried with the same index.
	 */
	public int page = 0;
	/**
	 * Set while a comment page, report, review delete or topic delete request is running. The
	 * scroll listeners and the report paths check it so they do not start a second request
	 * meanwhile.
	 */
	protected boolean isInvoking = false;
	/**
	 * Index into getDataList of the comment whose menu was opened. The reply, report and delete
	 * paths read it, so it must be set before that menu is shown.
	 */
	protected int currentPosition = -1;
	private ListView listView;
	private LinearLayout top_topbar_containerLinearLayout;
	private PullToRefreshListView mPullRefreshListView;
	private View headView;
	/**
	 * Stays null until fetchDetailTopicContent succeeds and parses. The header, the
	 * owner-dependent top bar and the bottom bar are filled from it.
	 */
	private TopicDetails mTopicDetails;
	/**
	 * The Topic from the intent. Its review and praise counts are changed alongside mTopicDetails
	 * so the caller can be handed the updated object.
	 */
	private Topic topic;
	/**
	 * Holds only the starting counts of topic, for example 4 reviews and 2 praises, for
	 * backPreView to compare against.
	 */
	private Topic oldTopic;
	/**
	 * List position passed by the caller, -1 when absent. It is only echoed back in result
	 * intents.
	 */
	private int position = -1;

	/**
	 * Looks the view up once and caches it. The cast requires the layout's view with this id to be
	 * a PullToRefreshListView.
	 */
	public PullToRefreshListView getPullRefreshListView() {
		if (mPullRefreshListView == null)
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_fragment_list);
		return mPullRefreshListView;
	}

	/**
	 * The inner ListView inside the pull-to-refresh wrapper. Header, footer, adapter and item
	 * clicks are attached here rather than on the wrapper.
	 */
	public ListView getListView() {
		if (listView == null)
			listView = getPullRefreshListView().getRefreshableView();
		return listView;
	}

	/**
	 * Inflated once, so processDetailsDatas and the count updates in later callbacks all write to
	 * the same header that initMainUI added to the list.
	 */
	public View getHeadView() {
		if (headView == null) {
			headView = View.inflate(mContext,
					R.layout.temp_inflate_topic_details_headview_layout, null);
		}
		return headView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_topic_details);
		// The top bar is first drawn with a right button named none_btn. Whether it should offer
		// delete or report depends on the author in the detail, which is not loaded yet; initTopUI
		// redraws it later.
		initTopUINONE();
		topic = (Topic) getIntent().getParcelableExtra("topic");
		// Only when the intent carries a topic is the list built and the detail requested. Without
		// one, the screen keeps just the placeholder top bar.
		if (topic != null) {
			// Only the two counts are copied, so later increments or decrements on topic can be
			// detected in backPreView.
			oldTopic = new Topic();
			oldTopic.reviewsCount = topic.reviewsCount;
			oldTopic.praisesCount = topic.praisesCount;
			position = getIntent().getIntExtra("position", -1);
			// The list, header and adapter must exist before getDetailsData, because its callback
			// fills the header and appends comments.
			initMainUI();
			getDetailsData();
		}
	}

	/**
	 * Builds the top bar for the current theme style value, then wires the first child of the bar
	 * container that is not GONE. That child's first child becomes the back button. Its second
	 * child becomes the delete button when the detail's author nickname equals the current user's,
	 * and the report button otherwise. Called after the detail loads; with mTopicDetails still
	 * null the report button is chosen.
	 */
	@SuppressWarnings("unchecked")
	public void initTopUI() {
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(
					(LinearLayout) getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_10, "新鲜事正文", true, true);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(
					(LinearLayout) getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_11, "新鲜事正文", true, true);
		} else {//默认
			TopViewUtil.processingView(
					(LinearLayout) getTopBarCntainerLinearLayout(),
					R.id.layout_topbar, "新鲜事正文", true, true);
		}
		// The break after wiring means only the first visible bar gets listeners. Each child
		// examined up to that point is cast to RelativeLayout.
		for (int i = 0; i < ((LinearLayout) getTopBarCntainerLinearLayout())
				.getChildCount(); i++) {
			RelativeLayout child = (RelativeLayout) ((LinearLayout) getTopBarCntainerLinearLayout())
					.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			RelativeLayout left_title_magrin_RelativeLayout = (RelativeLayout) child
					.getChildAt(0);
			View right_title_mr_RelativeLayout = child
					.getChildAt(1);
			// Ownership is decided by nickname equality. The same rule picks delete or report in
			// the comment menu and in onClick's right_btn case.
			if(mTopicDetails != null && NormalUtil.processStr(mTopicDetails.originalAuthor).equals(NormalUtil.getCurrentUser().getNickname())){
				TopViewUtil.processingGrandson(child,
						left_title_magrin_RelativeLayout,
						right_title_mr_RelativeLayout, "back_btn","delete_btn");
			}else{
				TopViewUtil.processingGrandson(child,
						left_title_magrin_RelativeLayout,
						right_title_mr_RelativeLayout, "back_btn","jubao_btn");
			}
			left_title_magrin_RelativeLayout.setOnClickListener(this);
			right_title_mr_RelativeLayout.setOnClickListener(this);
			break;
		}
	}

	/**
	 * Same theme selection and first-visible-bar wiring as initTopUI, but with a right button
	 * named none_btn, for use before the detail is known.
	 */
	@SuppressWarnings("unchecked")
	public void initTopUINONE() {
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(
					(LinearLayout) getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_10, "新鲜事正文", true, true);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(
					(LinearLayout) getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_11, "新鲜事正文", true, true);
		} else {//默认
			TopViewUtil.processingView(
					(LinearLayout) getTopBarCntainerLinearLayout(),
					R.id.layout_topbar, "新鲜事正文", true, true);
		}
		for (int i = 0; i < ((LinearLayout) getTopBarCntainerLinearLayout())
				.getChildCount(); i++) {
			RelativeLayout child = (RelativeLayout) ((LinearLayout) getTopBarCntainerLinearLayout())
					.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			RelativeLayout left_title_magrin_RelativeLayout = (RelativeLayout) child
					.getChildAt(0);
			View right_title_mr_RelativeLayout = child
					.getChildAt(1);
			TopViewUtil.processingGrandson(child,
					left_title_magrin_RelativeLayout,
					right_title_mr_RelativeLayout, "back_btn","none_btn");
			left_title_magrin_RelativeLayout.setOnClickListener(this);
			right_title_mr_RelativeLayout.setOnClickListener(this);
			break;
		}
	}

	/**
	 * 点赞新鲜事
	 */
	@SuppressWarnings("deprecation")
	public void likeDetailTopicAction() {
		// Shows a blocking dialog, then posts likeDetailTopicAction for topic.id. The success path
		// changes only local state and views; it does not reload the detail.
		getLoadingDialog().showDialog(TopicDetailsActivity.this, "请稍候...", true);
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("method", "likeDetailTopicAction");
		mRequestParams.put("id", topic.id);
		mRequestParams.put("token", NormalUtil.getAccessToken());
		mRequestParams.setUseJsonStreamer(true);
		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(Constants.BASEURL, mRequestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApplication.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						// The failure path also ends any pull-refresh in progress, as the other
						// request callbacks in this class do.
						getPullRefreshListView().onRefreshComplete();
						getLoadingDialog().hideDialog(TopicDetailsActivity.this);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new HttpUtil.ResponseDataListener() {
									@Override
									public void response(boolean isSuccess,
											JSONObject result) {
										// The dialog is hidden before the result is checked, so it
										// closes both on success and on an unsuccessful response.
										getLoadingDialog().hideDialog(TopicDetailsActivity.this);
										if (isSuccess) {
											// On success the praise icon is swapped for the
											// checked one, sized 20 * scale square, for example 60
											// px when getScale returns 3.
											TextView praise_count = (TextView) TopicDetailsActivity.this
													.findViewById(R.id.praise_count);
											praise_count
													.setCompoundDrawablePadding((int) (2 * MyApplication
															.getInstance()
															.getScale()));
											Drawable topDrawable = getResources()
													.getDrawable(
															R.drawable.icon_praise_checked);
											topDrawable.setBounds(
													0,
													0,
													(int) (20 * MyApplication
															.getInstance()
															.getScale()),
													(int) (20 * MyApplication
															.getInstance()
															.getScale()));
											praise_count
													.setCompoundDrawables(null,
															topDrawable,
															null, null);
											// Both the detail and topic are marked liked and
											// incremented by one. The praise change on topic is
											// what makes backPreView return the topic, and IlikeOr
											// YES makes later praise taps only show a toast.
											mTopicDetails.IlikeOr = "YES";
											mTopicDetails.praisesCount = mTopicDetails.praisesCount + 1;
											topic.praisesCount = topic.praisesCount + 1;
											topic.IlikeOr = "YES";
											((TextView) getHeadView().findViewById(
													R.id.youqu_count))
													.setText("有趣  "
															+ mTopicDetails.praisesCount);
										}
									}
								});
					}
				});
	}

	/**
	 * 获取详情数据
	 */
	@SuppressWarnings("deprecation")
	public void getDetailsData() {
		// Requests the topic body. Comment loading starts only from this request's callback, so
		// comments are never requested if it fails at the transport level.
		getLoadingDialog().showDialog(TopicDetailsActivity.this, "加载中...", true);
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("method", "fetchDetailTopicContent");
		mRequestParams.put("id", topic.id);
		mRequestParams.put("token", NormalUtil.getAccessToken());
		mRequestParams.setUseJsonStreamer(true);
		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(Constants.BASEURL, mRequestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApplication.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						getPullRefreshListView().onRefreshComplete();
						getLoadingDialog().hideDialog(TopicDetailsActivity.this);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new HttpUtil.ResponseDataListener() {
									@Override
									public void response(boolean isSuccess,
											JSONObject result) {
										getLoadingDialog().hideDialog(TopicDetailsActivity.this);
										if (isSuccess) {
											// A success whose body cannot be parsed leaves
											// mTopicDetails null. The header and top bar then stay
											// unfilled, but comments are still requested.
											mTopicDetails = NormalUtil.getBody(result, 
													TopicDetails.class);
											if(mTopicDetails != null){
												initTopUI();
												processDetailsDatas(mTopicDetails);
											}
											// page is still 0 on the first load, so the first
											// comment page follows the detail.
											getData(page);
										} else {
											// A response reported as unsuccessful closes the
											// screen. A transport failure instead leaves it open
											// with the dialog hidden.
											finish();
										}
									}
								});
					}
				});
	}

	/**
	 * Requests one comment page; the parameter is sent as the page index. The scroll listeners
	 * check isGetScrollData and isInvoking before calling it, but the first call from
	 * getDetailsData does not.
	 */
	public void getData(int pageSize) {
		// Set before the request, so scroll events during it do not start another page.
		isInvoking = true;
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("method", "fetchDetailTopicReviews");
		mRequestParams.put("id", topic.id);
		mRequestParams.put("page", pageSize);
		mRequestParams.put("token", NormalUtil.getAccessToken());
		mRequestParams.setUseJsonStreamer(true);
		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(Constants.BASEURL, mRequestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApplication.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						getPullRefreshListView().onRefreshComplete();
						// Both flags are reset on failure, so the next scroll retries the same
						// page index.
						isInvoking = false;
						isGetScrollData = true;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new HttpUtil.ResponseDataListener() {
									@Override
									public void response(boolean isSuccess,
											JSONObject result) {
										// The pull indicator is completed on every parsed
										// response, successful or not.
										getPullRefreshListView().onRefreshComplete();
										if (!isSuccess) {
											isGetScrollData = true;
											isInvoking = false;
										} else {
											Comments CommentBody = NormalUtil
													.getBody(result,
															Comments.class);
											if (CommentBody != null) {
												// This local list shadows the field datas. The new
												// reviews reach the field through getDataList.
												List<Comment> datas = CommentBody.reviews;
												// A full page is 10 reviews: a page of 10 keeps
												// paging on, while 7 marks the end. For example,
												// pages of 10, 10 and 4 leave page at 3 and 24
												// comments shown, then paging stops.
												isGetScrollData = datas.size() < 10 ? false
														: true;
												// Appended at the end, so earlier pages stay above.
												// A comment returned through onActivityResult goes
												// to index 0 instead.
												getDataList().addAll(datas);
												getTemplate_Activity_Fragment_Adapter()
														.notifyDataSetChanged();
												page++;
											} else {
												isGetScrollData = false;
											}
											isInvoking = false;

											// Once paging ends, a load-complete footer is added
											// only when more than 3 comments exist. Pulling from
											// the end is then turned off for the rest of this
											// screen's life.
											if (!isGetScrollData) {
												View footView = View
														.inflate(
																mContext,
																R.layout.temp_inflate_load_complete_layout,
																null);
												// With no comments, the footer's divider line is
												// hidden.
												if (getDataList().size() == 0) {
													footView.findViewById(
															R.id.line).setVisibility(
															View.GONE);
												}
												if (getDataList().size() > 3) {
													getListView()
															.addFooterView(
																	footView);
												}
												getPullRefreshListView().setMode(
														PullToRefreshBase.Mode.DISABLED);
											}
										}
									}
								});
					}
				});
	}

	/**
	 * 确保数据不为空<br>
	 * 
	 * @return List<Comment> list对象
	 */
	private List<Comment> getDataList() {
		// Creates the list on first use, so the adapter and every caller share one instance.
		if (datas == null) {
			datas = new ArrayList<Comment>();
		}
		return datas;
	}

	public void initMainUI() {
		// Pull is allowed only from the end, so both the pull gesture and the last-item listener
		// load the next page.
		getPullRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		getPullRefreshListView().setOnLastItemVisibleListener(lastItemVisibleListener);
		// Image loading pauses during touch scrolling but not during flings, per the two flags
		// passed to PauseOnScrollListener.
		getPullRefreshListView().setOnScrollListener(
				new PauseOnScrollListener(MyApplication.getInstance()
						.getImageLoaderInstance(), true, false));
		getPullRefreshListView().setOnRefreshListener(onRefreshListener);
		getPullRefreshListView().setOnPullEventListener(onPullEventListener);
		// The header is added before setAdapter and holds the topic body and counts.
		getListView().addHeaderView(getHeadView());
		getListView().setOnItemClickListener(onItemClickListener);
		getListView().setCacheColorHint(0);
		getListView().setFooterDividersEnabled(true);
		getListView().setSelector(R.color.transparent);
		getListView().setDividerHeight(0);
		getListView().setBackgroundColor(getResources().getColor(R.color.user_bg));
		getListView().setAdapter(getTemplate_Activity_Fragment_Adapter());
	}

	/**
	 * Fills the list header from the detail: text with emoji, counts, a row of square images, the
	 * card's tag chips, author, time and place. It then styles the bottom action bar. Old images
	 * and tags are removed first, so a second call redraws them instead of appending.
	 */
	private void processDetailsDatas(final TopicDetails topicDetails) {
		TextView content = ((TextView) (getHeadView().findViewById(R.id.content)));
		content.setText(FaceConversionUtil.getInstace().getExpressionString(
				mContext, NormalUtil.processStr(topicDetails.content)));
		((TextView) (getHeadView().findViewById(R.id.datas_count)))
				.setText("评论  " + topicDetails.reviewsCount);
		((TextView) getHeadView().findViewById(R.id.youqu_count)).setText("有趣  "
				+ topicDetails.praisesCount);
		LinearLayout images = (LinearLayout) getHeadView().findViewById(
				R.id.images);
		images.removeAllViews();
		// Image width fits three per row: (screen width - 48 * scale) / 3. For example, (1080 -
		// 144) / 3 = 312 px when the scale is 3. Each image also gets a 6 * scale right margin.
		int imagesWidth = (int) (((MyApplication.getInstance().getScreenWidth() - 16 * 3 * MyApplication
				.getInstance().getScale())) / 3);
		Resources resource = getResources();
		int mPingmuBackground = resource.getColor(R.color.user_bg);
		// Filled in the same loop as the views and captured by every click listener, so the viewer
		// always receives all photos. Each view's tag is its index in this list.
		final ArrayList<Photo> photos = new ArrayList<Photo>();
		for (int i = 0; i < topicDetails.images.size(); i++) {
			ImageView itemView = new ImageView(mContext);
			itemView.setTag(i);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext,
							LargeViewPictureActivity.class);
					mIntent.putParcelableArrayListExtra("photos", photos);
					// The tag set in the loop is parsed back to pick the starting photo in
					// LargeViewPictureActivity.
					mIntent.putExtra("position", Integer.parseInt(v.getTag()
							.toString()));
					startActivity(mIntent);
				}
			});
			itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			itemView.setBackgroundColor(mPingmuBackground);
			String mUrl = NormalUtil
					.processStr(topicDetails.images.get(i));
			ImageUtil.setItemImageView(itemView, mUrl, 0,
					ImageScaleType.EXACTLY, false, null);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					imagesWidth, imagesWidth);
			lParams.rightMargin = (int) (6 * MyApplication.getInstance()
					.getScale());
			images.addView(itemView, lParams);
			Photo photo = new Photo();
			photo.imageURL = mUrl;
			photos.add(photo);
		}

		LinearLayout tagList = (LinearLayout) getHeadView().findViewById(
				R.id.tagList);
		tagList.removeAllViews();
		// The card is looked up by the topic's card name. When nothing matches, neither the card
		// icon nor any tag chip is drawn.
		Card mCard = (Card) NormalUtil.getCardsMap().get(
				NormalUtil.processStr(topic.cardName));
		if (mCard != null) {
			FontIconView card_icon_bg = (FontIconView) getHeadView()
					.findViewById(R.id.card_icon_bg);
			ImageView card_icon = (ImageView) getHeadView().findViewById(
					R.id.card_icon);
			card_icon_bg.setTextColor(Color.parseColor(mCard.getColor()));
			ImageUtil.setItemRoundImageView(card_icon, mCard.getUrl(), 0,
					ImageScaleType.EXACTLY, 180, true);
			for (int index = 0; index < topicDetails.tags.size(); index++) {
				String tag = topicDetails.tags.get(index);
				TextView tagView = new TextView(mContext);
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Every tag but the last gets a 5 * scale right margin; for example, with three
				// tags only the first two get one.
				if (index != topicDetails.tags.size() - 1) {
					lParams.rightMargin = (int) (5 * MyApplication.getInstance()
							.getScale());
				}
				tagView.setLayoutParams(lParams);
				// The card name is stored on the view tag, so the click handler can send it, with
				// the tag text, to the tag search screen.
				tagView.setTag(R.id.mCardName, topic.cardName);
				tagView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent mIntent = new Intent(mContext,
								FriendCircleByTagActivity.class);
						mIntent.putExtra("cardName", arg0.getTag(R.id.mCardName)
								.toString());
						mIntent.putExtra("type", "topic");
						mIntent.putExtra("searchString",((TextView) arg0).getText().toString());
						mContext.startActivity(mIntent);
					}
				});
				tagView.setText(NormalUtil.processStr(tag));
				tagView.setTextColor(resource.getColor(R.color.white));
				// getDimension returns pixels and setTextSize takes scaled pixels, so dividing by
				// the scale converts back; for example, 42 px / 3 = 14.
				tagView.setTextSize(resource
						.getDimension(R.dimen.general_textsize_middle)
						/ MyApplication.getInstance().getScale());
				tagView.setBackgroundResource(R.drawable.green_round_30_corner);
				// mutate gives this chip its own drawable state, so setting the card colour does
				// not change other views that use the same background resource.
				GradientDrawable mGrad = (GradientDrawable) tagView
						.getBackground().mutate();
				mGrad.setColor(Color.parseColor(mCard.getColor()));
				tagView.setGravity(Gravity.CENTER);
				tagView.setSingleLine();
				tagView.setPadding(
						(int) (8 * MyApplication.getInstance().getScale()),
						(int) (3 * MyApplication.getInstance().getScale()),
						(int) (8 * MyApplication.getInstance().getScale()),
						(int) (3 * MyApplication.getInstance().getScale()));
				tagList.addView(tagView);
			}
		}

		ImageView headImage = (ImageView) getHeadView().findViewById(
				R.id.headImage);
		TextView nickname = (TextView) getHeadView().findViewById(
				R.id.nickname);
		TextView time = (TextView) getHeadView().findViewById(
				R.id.time);
		nickname.setText(NormalUtil.processStr(topicDetails.originalAuthor));
		time.setText(NormalUtil.processStr(topicDetails.time));
		ImageUtil.setItemRoundImageView(headImage, NormalUtil
				.processStr(topicDetails.originalAvatar), 0,
				ImageScaleType.EXACTLY, 20, false);
		TextView address = (TextView) getHeadView().findViewById(
				R.id.address);
		address.setText(NormalUtil.processStr(topicDetails.place));
		address.setCompoundDrawablePadding(((int) (5 * MyApplication
				.getInstance().getScale())));
		Drawable drawableLeft = resource.getDrawable(R.drawable.icon_lbs_checked);
		drawableLeft.setBounds(0, 0, (int) (12 * MyApplication.getInstance()
				.getScale()), (int) (16 * MyApplication.getInstance()
				.getScale()));
		address.setCompoundDrawables(drawableLeft, null, null, null);

		// The bottom bar lives in the activity layout, not the header, so these lookups use the
		// activity's findViewById.
		View user_firstpage_bottom_layout = (View) findViewById(R.id.user_firstpage_bottom_layout);
		user_firstpage_bottom_layout
				.setBackgroundResource(R.drawable.white_squar_background_normal);
		int mIconColor = resource.getColor(R.color.blue);
		TextView comment_count = (TextView) findViewById(R.id.comment_count);
		comment_count.setOnClickListener(this);
		comment_count.setCompoundDrawablePadding((int) (2 * MyApplication
				.getInstance().getScale()));
		comment_count.setTextColor(mIconColor);
		Drawable topDrawable = resource.getDrawable(R.drawable.icon_comment_checked);
		topDrawable.setBounds(0, 0, (int) (20 * MyApplication.getInstance()
				.getScale()), (int) (20 * MyApplication.getInstance()
				.getScale()));
		comment_count.setCompoundDrawables(null, topDrawable, null, null);
		// The praise icon is checked or normal depending on whether the user already liked the
		// topic. Both branches set the click listener, and onClick decides whether to send a like.
		if (NormalUtil.isYes(topicDetails.IlikeOr)) {
			TextView praise_count = (TextView) findViewById(R.id.praise_count);
			praise_count.setOnClickListener(this);
			praise_count.setTextColor(mIconColor);
			praise_count.setCompoundDrawablePadding((int) (2 * MyApplication
					.getInstance().getScale()));
			topDrawable = resource.getDrawable(R.drawable.icon_praise_checked);
			topDrawable.setBounds(0, 0, (int) (20 * MyApplication.getInstance()
					.getScale()), (int) (20 * MyApplication.getInstance()
					.getScale()));
			praise_count.setCompoundDrawables(null, topDrawable, null, null);
		} else {
			TextView praise_count = (TextView) findViewById(R.id.praise_count);
			praise_count.setOnClickListener(this);
			praise_count.setTextColor(mIconColor);
			praise_count.setCompoundDrawablePadding((int) (2 * MyApplication
					.getInstance().getScale()));
			topDrawable = resource.getDrawable(R.drawable.icon_praise_normal);
			topDrawable.setBounds(0, 0,
					(int) (20 * MyApplication.getInstance().getScale()),
					(int) (20 * MyApplication.getInstance().getScale()));
			praise_count.setCompoundDrawables(null, topDrawable, null, null);
		}
		TextView zhuanfa = (TextView) findViewById(R.id.zhuanfa);
		zhuanfa.setOnClickListener(this);
		zhuanfa.setTextColor(mIconColor);
		zhuanfa.setCompoundDrawablePadding((int) (2 * MyApplication
				.getInstance().getScale()));
		topDrawable = resource.getDrawable(R.drawable.icon_zhuanfa_checked);
		topDrawable
				.setBounds(0, 0, (int) (20 * MyApplication.getInstance()
						.getScale()), (int) (20 * MyApplication.getInstance()
						.getScale()));
		zhuanfa.setCompoundDrawables(null, topDrawable, null, null);
		TextView share = (TextView) findViewById(R.id.share);
		share.setOnClickListener(this);
		share.setTextColor(mIconColor);
		share.setCompoundDrawablePadding((int) (2 * MyApplication.getInstance()
				.getScale()));
		topDrawable = resource.getDrawable(R.drawable.icon_share_checked);
		topDrawable
				.setBounds(0, 0, (int) (20 * MyApplication.getInstance()
						.getScale()), (int) (20 * MyApplication.getInstance()
						.getScale()));
		share.setCompoundDrawables(null, topDrawable, null, null);
	}

	private PullToRefreshListView.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		// A load only starts when the network is up, the current mode shows a footer loading
		// layout, more pages may exist and no request is running.
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// 判断当前网络是否可用
			if (NetUtil.isNetWorkAviliable()
					&& refreshView.getCurrentMode().showFooterLoadingLayout()
					&& isGetScrollData && !isInvoking) {
				// Uses the shared page index, which only a parsed success in getData advances.
				getData(page);
			}
		}
	}; 
	/**
	 * Loads the next page when the last row scrolls into view. It uses the same paging and
	 * in-flight guards as the pull refresh, but without the network and mode checks.
	 */
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			if (isGetScrollData && !isInvoking) {
				getData(page);
			}
		}
	};

	/*
	 * 点击事件的处理
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions 0 and 1 are not treated as comments, so a comment's index is position
			// minus 2. With 5 comments, positions 2 to 6 map to indices 0 to 4, and any other
			// position is ignored.
			if (position > 1 && position <= getDataList().size() + 1) {
				currentPosition = position - 2;
				showProcessFriendPopuMenu();
			}
		}
	};

	private PullToRefreshBase.OnPullEventListener<ListView> onPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {
		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView,
				PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
			// 如果不是可以获取滚动数据，则不处理
			if (!isGetScrollData) {
				// When paging has ended, a pull is completed at once, so the indicator does not
				// stay in its loading state.
				getPullRefreshListView().onRefreshComplete();
			}
		}
	};

	/**
	 * 显示评论的操作菜单
	 * 
	 */
	private void showProcessFriendPopuMenu() {
		// A fresh root view is inflated on each call and stored in mPopuRootView, which dismiss
		// later animates. Tapping the dimmed root closes the menu.
		mPopuRootView = View.inflate(mContext,
				R.layout.temp_inflate_process_friend_popu_layout, null);
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
		mPopuRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss(mProcessFriendWindow);
			}
		});
		mPopuRootView.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in));
		Comment currentCmment = getDataList().get(currentPosition);
		// For the user's own comment, the reply button is hidden and the second button becomes a
		// red 删除, which onClick's jubao case turns into a review delete. For others' comments, the
		// first button reads 回复 and the second keeps the report action.
		if(NormalUtil.processStr(currentCmment.nickname).equals(NormalUtil.getCurrentUser().getNickname())){
			Button replye = (Button) mPopuRootView.findViewById(R.id.add_friend);
			replye.setOnClickListener(this);
			replye.setVisibility(View.INVISIBLE);
			Button jubao = (Button) mPopuRootView.findViewById(R.id.jubao);
			jubao.setText("删除");
			jubao.setTextColor(getResources().getColor(R.color.red));
			jubao.setOnClickListener(this);
		}else{
			Button replye = (Button) mPopuRootView.findViewById(R.id.add_friend);
			replye.setText("回复");
			replye.setOnClickListener(this);
			Button jubao = (Button) mPopuRootView.findViewById(R.id.jubao);
			jubao.setOnClickListener(this);
		}
		Button cancelbtn = (Button) mPopuRootView.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);
		// The window is created once and reused until dismiss sets it to null. It fills the screen
		// with a translucent dark background, and as it is not focusable, key events stay with the
		// activity.
		if (mProcessFriendWindow == null) {
			mProcessFriendWindow = new PopupWindow(mContext);
			mProcessFriendWindow.setWidth(android.view.ViewGroup.LayoutParams.FILL_PARENT);
			mProcessFriendWindow.setHeight(android.view.ViewGroup.LayoutParams.FILL_PARENT);
			mProcessFriendWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			mProcessFriendWindow.setFocusable(false);
			mProcessFriendWindow.setOutsideTouchable(true);
		}
		mProcessFriendWindow.setContentView(mPopuRootView);
		show(mProcessFriendWindow);
	}

	/**
	 * Created lazily around getDataList, so the adapter and the paging code share one list.
	 */
	private Topic_Details_Adapter getTemplate_Activity_Fragment_Adapter() {
		if (mTemplate_Activity_Fragment_Adapter == null) {
			mTemplate_Activity_Fragment_Adapter = new Topic_Details_Adapter(
					(Activity) mContext, getDataList(),
					R.layout.topic_details_item_channel);
		}
		return mTemplate_Activity_Fragment_Adapter;
	}

	/**
	 * Formats the current time with date and time, abbreviated, in the device locale's style.
	 */
	public String getLastUpdatedLabel() {
		String label = DateUtils.formatDateTime((Activity) mContext,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		return label;
	}

	/*
	 * 获取头部View
	 */
	private LinearLayout getTopBarCntainerLinearLayout() {
		// Cached after the first lookup; both top bar builders call this repeatedly inside their
		// loops.
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 6 is used by both the new-comment and the reply launches. A returned
		// comment is put first in the list and both review counts go up by one, which backPreView
		// later reports.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 6:
				Parcelable parcelable = data.getParcelableExtra("comment");
				if (parcelable != null) {
					Comment c = (Comment) parcelable;
					getDataList().add(0, c);
					getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
					mTopicDetails.reviewsCount = mTopicDetails.reviewsCount + 1;
					topic.reviewsCount = topic.reviewsCount + 1;
					((TextView) (getHeadView().findViewById(R.id.datas_count)))
							.setText("评论  " + mTopicDetails.reviewsCount);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 举报
	 */
	@SuppressWarnings("deprecation")
	public void reportOtherReviewAction() {
		// Reports the topic itself: it sends topic.id with type topic, whichever button led here.
		// isInvoking is held for the request, so the callers' checks block a second report while
		// one runs.
		getLoadingDialog().showDialog(((Activity) mContext), "请稍候...", true);
		isInvoking = true;
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("method", "reportOtherReviewAction");
		mRequestParams.put("id", topic.id);
		mRequestParams.put("type", "topic");
		mRequestParams.put("token", NormalUtil.getAccessToken());
		mRequestParams.setUseJsonStreamer(true);
		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(Constants.BASEURL, mRequestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApplication.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						isInvoking = false;
						getLoadingDialog().hideDialog(TopicDetailsActivity.this);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new HttpUtil.ResponseDataListener() {
									@Override
									public void response(boolean isSuccess,
											JSONObject result) {
										isInvoking = false;
										getLoadingDialog().hideDialog(TopicDetailsActivity.this);
										if (isSuccess) {
											NormalUtil.showToast(mContext, "举报成功！");
										}
									}
								});
					}
				});
	}

	/**
	 * 删除评论
	 */
	@SuppressWarnings("deprecation")
	public void deleteTopicReviewAction() {
		// Deletes the comment at currentPosition. That index is read again on success to remove it
		// locally, so currentPosition and the list must not change while the request runs.
		getLoadingDialog().showDialog(((Activity) mContext), "请稍候...", true);
		isInvoking = true;
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("method", "deleteTopicReviewAction");
		mRequestParams.put("reviewID", getDataList().get(currentPosition).ID);
		mRequestParams.put("token", NormalUtil.getAccessToken());
		mRequestParams.setUseJsonStreamer(true);
		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(Constants.BASEURL, mRequestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApplication.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						isInvoking = false;
						getLoadingDialog().hideDialog(TopicDetailsActivity.this);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new HttpUtil.ResponseDataListener() {
									@Override
									public void response(boolean isSuccess,
											JSONObject result) {
										isInvoking = false;
										getLoadingDialog().hideDialog(TopicDetailsActivity.this);
										if (isSuccess) {
											getDataList().remove(currentPosition);
											// Both counts are held at 0 or more, so 0 stays 0 and 4
											// becomes 3; the header shows the page's one.
											topic.reviewsCount = topic.reviewsCount-1 < 0?0:topic.reviewsCount-1;
											mTopicDetails.reviewsCount = mTopicDetails.reviewsCount-1 < 0?0:mTopicDetails.reviewsCount-1;
											((TextView) (getHeadView().findViewById(R.id.datas_count)))
													.setText("评论  " + mTopicDetails.reviewsCount);
											getTemplate_Activity_Fragment_Adapter()
													.notifyDataSetChanged();
											NormalUtil.showToast(mContext, "删除成功！");
										}
									}
								});
					}
				});
	}

	/**
	 * 删除新鲜事
	 */
	@SuppressWarnings("deprecation")
	public void deleteArticleAction() {
		// Deletes the whole topic. On success it returns isupdate true and the caller's position
		// with RESULT_OK, then closes without the counts result that backPreView would give.
		getLoadingDialog().showDialog(((Activity) mContext), "请稍候...", true);
		RequestParams params = new RequestParams();
		params.put("method", "deleteArticleAction");
		params.put("id", topic.id);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		isInvoking = true;
		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(Constants.BASEURL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApplication.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						isInvoking = false;
						getLoadingDialog().hideDialog(((Activity) mContext));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new HttpUtil.ResponseDataListener() {
									@Override
									public void response(boolean isSuccess,
											JSONObject result) {
										getLoadingDialog().hideDialog(((Activity) mContext));
										isInvoking = false;
										if (isSuccess) {
											Intent responseIntent = new Intent();
											responseIntent.putExtra("isupdate",true);
											responseIntent.putExtra("position",position);
											setResult(RESULT_OK, responseIntent);
											finish();
										}
									}
								});
					}
				});
	}

	/**
	 * Confirmation popup for deleting the topic. Its red 确认删除 button calls deleteArticleAction
	 * directly, while cancel goes through onClick.
	 */
	private void showDeleteFriendCirclePopuMenu() {
		mPopuRootView = View.inflate(mContext,
				R.layout.temp_inflate_jubao_popu_layout, null);
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
		mPopuRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss(mDeleteFriendCircleWindow);
			}
		});
		mPopuRootView.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in));
		Button jubao = (Button) mPopuRootView.findViewById(R.id.jubao);
		jubao.setText("确认删除");
		jubao.setTextColor(getResources().getColor(R.color.red));
		jubao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteArticleAction();
			}
		});
		Button cancelbtn = (Button) mPopuRootView.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);
		// Same reuse rule as the comment menu window: built once, and rebuilt only after dismiss
		// sets it to null.
		if (mDeleteFriendCircleWindow == null) {
			mDeleteFriendCircleWindow = new PopupWindow(mContext);
			mDeleteFriendCircleWindow.setWidth(android.view.ViewGroup.LayoutParams.FILL_PARENT);
			mDeleteFriendCircleWindow.setHeight(android.view.ViewGroup.LayoutParams.FILL_PARENT);
			mDeleteFriendCircleWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			mDeleteFriendCircleWindow.setFocusable(false);
			mDeleteFriendCircleWindow.setOutsideTouchable(true);
		}
		mDeleteFriendCircleWindow.setContentView(mPopuRootView);
		show(mDeleteFriendCircleWindow);
	}

	/**
	 * 
	 * 以退出动画关闭弹出的popuwindow
	 * 
	 * @param mUserPopWindow
	 *            销毁的popuwindow
	 */
	private void dismiss(PopupWindow mUserPopWindow) {
		// Animates the most recently inflated popup root out, then closes and clears both windows,
		// not just the one passed. A null argument skips everything, including the animation.
		if (mUserPopWindow != null) {
			mPopuRootView.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_out));
			mPopuRootView.getAnimation().setAnimationListener(
					new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							// Posting to the handler runs the close after the animation callback
							// has returned rather than inside it.
							new Handler().post(new Runnable() {
								public void run() {
									if (mDeleteFriendCircleWindow != null) {
										mDeleteFriendCircleWindow.dismiss();
										mDeleteFriendCircleWindow = null;
									}
									if (mProcessFriendWindow != null) {
										mProcessFriendWindow.dismiss();
										mProcessFriendWindow = null;
									}
								}
							});
						}
					});
		}
	}

	/**
	 * 
	 * 在屏幕底部显示对应的popuwindow
	 * 
	 * @param mUserPopupWindow
	 *            需要显示的popuwindow
	 */
	private void show(PopupWindow mUserPopupWindow) {
		// Shows the window at the bottom of the decor view; update then applies its current
		// settings.
		if (mUserPopupWindow != null) {
			mUserPopupWindow.showAtLocation(this.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			mUserPopupWindow.update();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back first closes the delete confirmation when it is showing. Otherwise the key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDeleteFriendCircleWindow != null && mDeleteFriendCircleWindow.isShowing()) {
				dismiss(mDeleteFriendCircleWindow);
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		backPreView();
		super.onBackPressed();
	}

	/**
	 * Returns the position and the updated topic only when a count differs from the start, for
	 * example reviews going from 4 to 5. If one comment is added and another deleted, the counts
	 * match again and no result is set.
	 */
	private void backPreView(){
		if (oldTopic != null && topic != null) {
			if (oldTopic.reviewsCount != topic.reviewsCount
					|| oldTopic.praisesCount != topic.praisesCount) {
				Intent data = new Intent();
				data.putExtra("position", position);
				data.putExtra("topic", topic);
				setResult(RESULT_OK, data);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelbtn:
			// Closes whichever menu exists, preferring the comment menu; dismiss clears both
			// windows anyway.
			dismiss(mProcessFriendWindow != null ? mProcessFriendWindow : mDeleteFriendCircleWindow);
			break;
		// 点击标题左边进行回退
		case R.id.left_btn:
			backPreView();
			finish();
			break;
		// 点右边删除或举报
		case R.id.right_btn:
			// The right button deletes the topic for its author and reports it for anyone else. It
			// reads mTopicDetails, which is set once the detail has loaded.
			if(NormalUtil.processStr(mTopicDetails.originalAuthor).equals(NormalUtil.getCurrentUser().getNickname())){
				showDeleteFriendCirclePopuMenu();
			}else{
				dismiss(mProcessFriendWindow);
				if (!isInvoking) {
					reportOtherReviewAction();
				}
			}
			break;
		case R.id.jubao:
			dismiss(mProcessFriendWindow);
			// currentPosition was set when the menu opened. The same nickname rule as in
			// showProcessFriendPopuMenu picks delete or report.
			Comment currentCmment2 = getDataList().get(currentPosition);
			if(NormalUtil.processStr(currentCmment2.nickname).equals(NormalUtil.getCurrentUser().getNickname())){
				deleteTopicReviewAction(); 
			}else{
				if (!isInvoking) {
					reportOtherReviewAction();
				}
			}
			break;
		// Reply opens the comment screen with the target comment and booleanVar true; a new
		// comment comes back through request code 6.
		case R.id.add_friend:
			dismiss(mProcessFriendWindow);
			Comment currentCmment = getDataList().get(currentPosition);
			Intent intent = new Intent(mContext, UserCommentActivity.class);
			intent.putExtra("topic", topic);
			intent.putExtra("booleanVar", true);
			intent.putExtra("comment", currentCmment);
			startActivityForResult(intent, 6);
			break;
		case R.id.comment_count:
			Intent intent2 = new Intent(mContext, UserCommentActivity.class);
			intent2.putExtra("topic", topic);
			startActivityForResult(intent2, 6);
			break;

		case R.id.praise_count:
			// A topic already liked only shows a toast; likes are never undone from this screen.
			if (NormalUtil.isYes(mTopicDetails.IlikeOr)) {
				NormalUtil.showToast(mContext, "你已有趣TA啦!");
			} else {
				// 点赞
				likeDetailTopicAction();
			}
			break;
		// The forward screen receives the whole topic under the key parcelable.
		case R.id.zhuanfa:
			Intent mIntent = new Intent(mContext,
					ZhuanFa_Members_List_Activity.class);
			mIntent.putExtra("parcelable", topic);
			startActivity(mIntent);
			break;
		case R.id.share:
			// Sharing passes the topic id turned into a string.
			MyApplication.getInstance().showSocializeSharingPopupWindow(this,topic.id+"","话题");
			break;
		default:
			break;
		}
	}
}
