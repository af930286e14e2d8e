/*
 * Shows a dimmed, transparent-backed detail page for one nearby activity. The page opens from a
 * MyUser passed as the "user" extra, fetches the activity's data from Constants.BASEURL, and only
 * then fills the screen through initMainUI. Three further POST calls share the isInvoking flag so
 * that only one runs at a time: adding a like, sending a chat text, and reporting the activity.
 * The report action is reached through a bottom popup menu that is created on demand and destroyed
 * after its closing animation. The activity's onClick routes every tap, top-bar buttons included,
 * by view id.
 */
package org.elroren.tcards.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Activities_Transfer;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.bean.Photo;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.SoftKeyboard;
import org.elroren.tcards.app.util.TopViewUtil;
import org.elroren.tcards.app.widget.MxgsaTagHandler;
import org.json.JSONObject;

//附近=-=活动详情之--过渡页面
public class Nearby_Activities_Transfer_Activity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set to this activity in onCreate; the anonymous callbacks below use it as their Context.
	 */
	private Context mContext;
	/**
	 * Read from the "user" intent extra. Its contentID keys every request, its cardName picks the
	 * tag colour, and its nickname is used for the message hint and recipient.
	 */
	private MyUser myUser;
	/**
	 * Stays null until fetchActivityTransitData parses a body. Every click target that reads it is
	 * wired only inside initMainUI, which runs after it is set.
	 */
	private Activities_Transfer mActivities_Transfer;
	private LinearLayout top_topbar_containerLinearLayout;
	private Button msg_send;
	private EditText msg_input;

	/**
	 * Set before the like, send and report calls, and cleared in their callbacks on both success
	 * and failure. onClick checks it so a second tap cannot start another of these calls while one
	 * is in flight.
	 */
	private boolean isInvoking = false;

	private EditText getMsgInput() {
		if (msg_input == null) {
			msg_input = (EditText) findViewById(R.id.msg_input);
			msg_input.setHint("@" + myUser.getNickname());
			msg_input.setHintTextColor(getResources().getColor(R.color.gray));
		}
		return msg_input;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_activities_profile_content_view);
		// Runs before myUser is read, because the top bar depends only on the theme and not on the
		// fetched data.
		initTopUI();

		// A zero colour makes the decor transparent, and a dimAmount of 0.8 darkens whatever lies
		// behind the window. Together these make the page look like an overlay.
		this.getWindow().getDecorView().setBackgroundColor(0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.8f;
		this.getWindow().setAttributes(lp);

		myUser = getIntent().getParcelableExtra("user");
		mContext = this;

		// Without a contentID nothing is requested, and the page keeps its bare layout with only
		// the top-bar buttons active.
		if (myUser != null && myUser.contentID != null) {
			fetchActivityTransitData();
		}
	}

	/**
	 * Shows a blocking "loading" dialog, then posts method, contentID and token as a JSON body.
	 * The dialog is hidden on both paths. A failure is passed to the application-wide error
	 * listener with its status code.
	 */
	public void fetchActivityTransitData() {
		getLoadingDialog().showDialog(this, "加载中...", true);
		RequestParams params = new RequestParams();
		params.put("method", "fetchActivityTransitData");
		params.put("contentID", myUser.contentID);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);

		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(Constants.BASEURL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new HttpUtil.ResponseDataListener() {

									@Override
									public void response(boolean success,
											JSONObject result) {
										getLoadingDialog().hideDialog(
												Nearby_Activities_Transfer_Activity.this);
										// The main UI is built only when the response is marked
										// successful and the body maps to an Activities_Transfer.
										// Otherwise the page stays empty behind the hidden dialog.
										if (success) {
											mActivities_Transfer = NormalUtil
													.getBody(
															result,
															Activities_Transfer.class);
											if (mActivities_Transfer != null) {
												initMainUI();
											}
										}
									}
								});
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApplication.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						getLoadingDialog().hideDialog(
								Nearby_Activities_Transfer_Activity.this);
					}
				});
	}

	/**
	 * Theme 803 selects layout_topbar_10, 802 selects layout_topbar_11, and any other value
	 * selects the default layout_topbar.
	 */
	public void initTopUI() {
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_10, "", true, true);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_11, "", true, true);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar, "", true, true);
		}
		// Restyles only the first child that is not GONE; the break below stops the loop after it.
		// Each child is cast to RelativeLayout, so the container must hold only RelativeLayouts.
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			RelativeLayout child = (RelativeLayout) getTopBarCntainerLinearLayout()
					.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}

			child.setBackgroundColor(getResources()
					.getColor(R.color.transparent));

			// Child 0 must be a RelativeLayout and child 1 any View. Both get this activity as
			// their listener, so their ids must match the cases in onClick.
			RelativeLayout grandson0 = (RelativeLayout) child.getChildAt(0);
			View grandson2 = child.getChildAt(1);

			TopViewUtil.processingGrandson(child, grandson0, grandson2,
					"transparent_back_btn", "transparent_gengduo_btn");
			grandson0.setOnClickListener(this);
			grandson2.setOnClickListener(this);

			break;
		}
	}

	/**
	 * Fills every view from mActivities_Transfer. It must run only after a successful fetch,
	 * because most lines dereference that object.
	 */
	public void initMainUI() {
		final ImageView wuqu = (ImageView) findViewById(R.id.wuqu);
		final ImageView youqu = (ImageView) findViewById(R.id.youqu);
		// Both buttons start invisible and are made visible only when their slide-in animation
		// ends.
		wuqu.setVisibility(View.INVISIBLE);
		youqu.setVisibility(View.INVISIBLE);
		ImageView icon_close_blue = (ImageView) findViewById(R.id.icon_close_blue);

		wuqu.setOnClickListener(this);
		youqu.setOnClickListener(this);
		icon_close_blue.setOnClickListener(this);

		/* 动画效果 */
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				/* wuqu */

				TranslateAnimation animation = new TranslateAnimation(300f, 0f,
						0f, 0f);
				animation.setDuration(300);
				animation.setRepeatCount(0);
				animation.setFillAfter(true);
				/* youqu */

				TranslateAnimation animation2 = new TranslateAnimation(-300, 0,
						0, 0);
				animation2.setDuration(300);
				animation2.setRepeatCount(0);
				animation2.setFillAfter(true);

				wuqu.startAnimation(animation);
				youqu.startAnimation(animation2);

				// getAnimation returns the animation just started, so each listener is attached to
				// that run.
				wuqu.getAnimation().setAnimationListener(
						new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								wuqu.setVisibility(View.VISIBLE);
							}
						});
				youqu.getAnimation().setAnimationListener(
						new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								youqu.setVisibility(View.VISIBLE);
							}
						});
			}
		}, 200);

		final ImageView headImage = (ImageView) findViewById(R.id.headImage);
		final ImageView headImage2 = (ImageView) findViewById(R.id.headImage2);
		headImage.setOnClickListener(this);
		headImage2.setOnClickListener(this);

		// The size tags scale 70 by the display factor; for example, a scale of 3 gives 210 px.
		// Both avatars load the same URL, with different values for the helper's fifth argument.
		headImage.setTag(R.id.width, 70 * MyApplication.getInstance()
				.getScale());
		headImage.setTag(R.id.height, 70 * MyApplication.getInstance()
				.getScale());
		headImage2.setTag(R.id.width, 70 * MyApplication.getInstance()
				.getScale());
		headImage2.setTag(R.id.height, 70 * MyApplication.getInstance()
				.getScale());

		ImageUtil.setItemRoundImageView(headImage, mActivities_Transfer
				.getAvatarURL(), 0, ImageScaleType.EXACTLY, 20, false);
		ImageUtil.setItemRoundImageView(headImage2, mActivities_Transfer
				.getAvatarURL(), 0, ImageScaleType.EXACTLY, 180, false);

		TextView action_lable = (TextView) findViewById(R.id.action_lable);
		TextView action_value = (TextView) findViewById(R.id.action_value);

		// Each label is hidden when processStr returns an empty string, so the layout collapses
		// instead of showing a blank line.
		if (!"".equals(NormalUtil.processStr(mActivities_Transfer.blackText))) {
			action_lable.setText(NormalUtil
					.processStr(mActivities_Transfer.blackText));
		} else {
			action_lable.setVisibility(View.GONE);
		}

		if (!"".equals(NormalUtil.processStr((NormalUtil
				.processStr(mActivities_Transfer.lightBlack))))) {
			action_value.setText(NormalUtil
					.processStr(mActivities_Transfer.lightBlack));
		} else {
			action_value.setVisibility(View.GONE);
		}

		TextView content = (TextView) findViewById(R.id.content);
		// Truncation counts raw characters before HTML parsing; for example, 45 characters become
		// the first 30. The custom tag appended afterwards is rendered as blue text "查看详情" by
		// MxgsaTagHandler.
		String temp = NormalUtil.processStr(mActivities_Transfer.contentText);
		if (temp.length() > 30) {
			temp = temp.substring(0, 30);
		}
		content.setText(Html.fromHtml(temp
				+ "<nearbyactivitiestransfer>查看详情</nearbyactivitiestransfer>",
				null, new MxgsaTagHandler(mContext, getResources().getColor(
						R.color.blue))));

		// The tag label and a MyUser carrying detailContentID and the current cardName are stored
		// on the TextView. LinkMovementMethod is what lets the span created by the tag handler
		// receive taps.
		content.setTag(R.id.tagLabel, "nearbyactivitiestransfer");
		MyUser linkTarget = new MyUser();
		linkTarget.contentID = mActivities_Transfer.detailContentID;
		linkTarget.cardName = myUser.cardName;
		content.setTag(R.id.user, linkTarget);
		content.setClickable(true);
		content.setFocusable(true);
		content.setMovementMethod(LinkMovementMethod.getInstance());

		Resources resources = mContext.getResources();

		TextView youqu_count = (TextView) findViewById(R.id.youqu_count);
		// The count is displayed as the raw string from the server. addPraiseByTransitionPage
		// rewrites the same text after a like.
		youqu_count.setText("已经积累了"
				+ NormalUtil.processStr(mActivities_Transfer.likeNumber)
				+ "个友趣");

		youqu_count.setCompoundDrawablePadding((int) (7 * MyApplication
				.getInstance().getScale()));
		// Compound drawables draw only with bounds set. Here they are 20 × scale square, with a 7
		// × scale gap to the text.
		Drawable drawable = resources
				.getDrawable(R.drawable.icon_praise_checked);
		drawable
				.setBounds(
						0,
						0,
						(int) (20 * MyApplication.getInstance().getScale()),
						(int) (20 * MyApplication.getInstance().getScale()));
		youqu_count.setCompoundDrawables(drawable, null, null, null);

		// Tag chips are built only when the card map has an entry for the user's cardName, because
		// that card supplies the chip colour.
		Card classCard = (Card) NormalUtil.getCardsMap().get(
				NormalUtil.processStr(myUser.cardName));
		if (classCard != null) {
			LinearLayout tagList = (LinearLayout) findViewById(R.id.tagList);
			tagList.removeAllViews();
			for (int i = 0; i < mActivities_Transfer.tags.size(); i++) {
				String text = mActivities_Transfer.tags.get(i);

				TextView tagView = new TextView(mContext);
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Every chip but the last gets a 5 × scale right margin, so there is no trailing
				// gap after the row.
				if (i != mActivities_Transfer.tags.size() - 1) {
					lParams.rightMargin = (int) (5 * MyApplication
							.getInstance().getScale());
				}
				tagView.setLayoutParams(lParams);
				tagView.setText(NormalUtil.processStr(text));
				tagView.setTextColor(resources.getColor(R.color.white));
				// getDimension returns pixels, and setTextSize takes scaled units by default.
				// Dividing by the scale factor converts the value back, so the text is not
				// enlarged twice.
				tagView.setTextSize(resources
						.getDimension(R.dimen.general_textsize_middle)
						/ MyApplication.getInstance().getScale());

				tagView.setBackgroundResource(R.drawable.green_round_30_corner);
				// mutate gives this chip its own drawable state, so recolouring it does not change
				// other views using green_round_30_corner. Color.parseColor throws
				// IllegalArgumentException if the card colour is not in a format it accepts.
				GradientDrawable mGrad = (GradientDrawable) tagView
						.getBackground().mutate();
				mGrad.setColor(Color.parseColor(classCard.getColor()));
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

		TextView time_start = (TextView) findViewById(R.id.time_start);
		time_start.setText(NormalUtil
				.processStr(mActivities_Transfer.time));

		time_start.setCompoundDrawablePadding((int) (7 * MyApplication
				.getInstance().getScale()));
		// The same local drawable variable is reused; each getDrawable call returns a new Drawable
		// whose bounds are set to 11 × scale before it is attached.
		drawable = resources.getDrawable(R.drawable.icon_time_clock_normal);
		drawable
				.setBounds(
						0,
						0,
						(int) (11 * MyApplication.getInstance().getScale()),
						(int) (11 * MyApplication.getInstance().getScale()));
		time_start.setCompoundDrawables(drawable, null, null, null);

		TextView film_address = (TextView) findViewById(R.id.film_address);
		film_address.setText(NormalUtil
				.processStr(mActivities_Transfer.place));

		film_address.setCompoundDrawablePadding((int) (7 * MyApplication
				.getInstance().getScale()));
		drawable = resources.getDrawable(R.drawable.icon_lbs_film);
		drawable
				.setBounds(
						0,
						0,
						(int) (11 * MyApplication.getInstance().getScale()),
						(int) (11 * MyApplication.getInstance().getScale()));
		film_address.setCompoundDrawables(drawable, null, null, null);

		TextView book_people_count = (TextView) findViewById(R.id.book_people_count);
		TextView people_count = (TextView) findViewById(R.id.people_count);

		// Both counts are shown as the server strings between fixed labels.
		book_people_count.setText("已报名人数："
				+ NormalUtil.processStr(mActivities_Transfer.hasJoinCount) + "人");

		people_count
				.setText("人数："
						+ NormalUtil
								.processStr(mActivities_Transfer.maxJoinCount)
						+ "人");

		people_count.setCompoundDrawablePadding((int) (7 * MyApplication
				.getInstance().getScale()));
		drawable = resources.getDrawable(R.drawable.icon_people_count);
		drawable
				.setBounds(
						0,
						0,
						(int) (11 * MyApplication.getInstance().getScale()),
						(int) (11 * MyApplication.getInstance().getScale()));
		people_count.setCompoundDrawables(drawable, null, null, null);

		// Thumbnails are built only when an image list is present. Each is a square one sixth of
		// the screen width left after 110 × scale of padding; for example, 1080 − 330 = 750 px
		// gives 125 px at a scale of 3.
		if (mActivities_Transfer.imagesArray != null) {
			LinearLayout images = (LinearLayout) findViewById(R.id.images);
			float padding = 110 * MyApplication.getInstance().getScale();
			int width = (int) ((MyApplication.getInstance().getScreenWidth() - padding) / 6);
			int length = mActivities_Transfer.imagesArray.size();
			for (int i = 0; i < length; i++) {
				String mUrl = NormalUtil
						.processStr(mActivities_Transfer.imagesArray.get(i));
				ImageView imageView = new ImageView(mContext);
				// The loop index is stored on the view, so the shared click handler knows which
				// picture to open first.
				imageView.setTag(R.id.position, i);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext,
								LargeViewPictureActivity.class);
						// Every tap rebuilds the full photo list from the unprocessed URLs, so the
						// viewer can page through all images, starting at the tapped position.
						ArrayList<Photo> photos = new ArrayList<Photo>();
						for (String url : mActivities_Transfer.imagesArray) {
							Photo photo = new Photo();
							photo.imageURL = url;
							photos.add(photo);
						}
						intent.putParcelableArrayListExtra("photos", photos);
						intent.putExtra("position", Integer.parseInt(arg0
								.getTag(R.id.position).toString()));
						startActivity(intent);
					}
				});
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				ImageUtil.setItemRoundImageView(imageView, mUrl, 0,
						ImageScaleType.EXACTLY, 180, false);

				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						width, width);
				// As with the tags, only the last thumbnail has no 12 × scale right margin.
				if (i != length - 1) {
					lParams.rightMargin = (int) (12 * MyApplication
							.getInstance().getScale());
				}

				images.addView(imageView, lParams);
			}
		}
	}

	/**
	 * Posts a like with praise "YES". onClick calls this only when the activity is not already
	 * liked and isInvoking is false.
	 */
	public void addPraiseByTransitionPage() {
		isInvoking = true;
		RequestParams params = new RequestParams();
		params.put("method", "addPraiseByTransitionPage");
		params.put("contentId", myUser.contentID);
		params.put("praise", "YES");
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);

		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(Constants.BASEURL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new HttpUtil.ResponseDataListener() {

									@Override
									public void response(boolean success,
											JSONObject result) {
										isInvoking = false;
										if (success) {
											// The success badge fades in and is hidden with a
											// fade-out after 2000 ms.
											final ImageView add_youqu_success = (ImageView) findViewById(R.id.add_youqu_success);
											add_youqu_success
													.setVisibility(View.VISIBLE);
											add_youqu_success
													.startAnimation(AnimationUtils
															.loadAnimation(
																	mContext,
																	android.R.anim.fade_in));
											new Handler()
													.postDelayed(
															new Runnable() {

																@Override
																public void run() {
																	add_youqu_success
																			.setVisibility(View.GONE);
																	add_youqu_success
																			.startAnimation(AnimationUtils
																					.loadAnimation(
																							mContext,
																							android.R.anim.fade_out));
																}
															}, 2000);
											// Marking IlikeOr as YES makes the next youqu tap show
											// a toast instead of sending another request.
											mActivities_Transfer.IlikeOr = "YES";
											try {
												// The count is kept as a string and incremented
												// through int; for example, "12" becomes "13". A
												// non-numeric value leaves the count unchanged,
												// prints the exception, and the old text is shown
												// again.
												mActivities_Transfer.likeNumber = Integer
														.parseInt(mActivities_Transfer.likeNumber) + 1
														+ "";
											} catch (NumberFormatException e) {
												e.printStackTrace();
											}

											TextView youqu_count = (TextView) findViewById(R.id.youqu_count);
											youqu_count
													.setText("已经积累了"
															+ NormalUtil
																	.processStr(mActivities_Transfer.likeNumber)
															+ "个友趣");
										}
									}
								});
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApplication.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						isInvoking = false;
					}
				});
	}

	/**
	 * Does nothing when the processed input is empty. Otherwise it blocks the screen with a
	 * dialog, hides the keyboard and posts the text to the user's nickname. Unlike the other
	 * calls, it does not set the JSON streamer, so the parameters go out in the library's default
	 * encoding.
	 */
	private void sendTextMessage() {
		String msg = NormalUtil.processStr(getMsgInput().getText().toString());
		if (!"".equals(msg)) {
			getLoadingDialog().showDialog(this, "请稍候...", true);
			SoftKeyboard.hide(getMsgInput());

			isInvoking = true;
			RequestParams params = new RequestParams();
			params.put("method", "sendChatAction");
			params.put("contentType", "ContentTypeText");
			params.put("otherNickname", myUser.getNickname());
			params.put("contents", msg);
			// logged before the token is added so it never reaches the log
			Log.i(MyApplication.getInstance().getMyPackageName(), params.toString());
			params.put("token", NormalUtil.getAccessToken());

			AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
			mAsyncHttpClient.post(Constants.BASEURL, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							NormalUtil.processResponseData(responseBody,
									new HttpUtil.ResponseDataListener() {

										@Override
										public void response(boolean success,
												JSONObject result) {
											getLoadingDialog().hideDialog(
													Nearby_Activities_Transfer_Activity.this);
											isInvoking = false;
											if (success) {
												// The input is cleared only after a confirmed send,
												// so a failed message stays editable for a retry.
												getMsgInput().setText("");
												NormalUtil.showToastWithImage(
														mContext, "发送成功");
											}
										}
									});
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							MyApplication.getInstance().dataInterfaceErrorListener
									.httpStatus(statusCode, error);
							getLoadingDialog().hideDialog(
									Nearby_Activities_Transfer_Activity.this);
							isInvoking = false;
						}
					});
		}
	}

	/**
	 * Reports the activity by contentID with type "activity". It is reached from the popup's jubao
	 * button, which closes the menu before calling it.
	 */
	public void reportTopicOrActivityAction() {
		getLoadingDialog().showDialog(this, "请稍候...", true);
		isInvoking = true;
		RequestParams params = new RequestParams();
		params.put("method", "reportTopicOrActivityAction");
		params.put("id", myUser.contentID);
		params.put("type", "activity");
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);

		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(Constants.BASEURL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new HttpUtil.ResponseDataListener() {

									@Override
									public void response(boolean success,
											JSONObject result) {
										isInvoking = false;
										getLoadingDialog().hideDialog(
												Nearby_Activities_Transfer_Activity.this);
										if (success) {
											NormalUtil.showToast(mContext,
													"举报成功！");
										}
									}
								});

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApplication.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						isInvoking = false;
						getLoadingDialog().hideDialog(
								Nearby_Activities_Transfer_Activity.this);
					}
				});
	}

	/**
	 * Looks up the container once and caches it; initTopUI calls this on every loop step.
	 */
	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	/**
	 * Created on first show, and set back to null once a dismissal finishes, so the next show
	 * builds a new window.
	 */
	private PopupWindow mProcessFriendWindow;
	/**
	 * Inflated again on every show. dismiss plays its closing animation on whichever root is
	 * current.
	 */
	private View mPopuRootView;

	private void showProcessFriendPopuMenu() {
		mPopuRootView = View.inflate(mContext,
				R.layout.temp_inflate_jubao_popu_layout, null);
		// Tapping the dimmed area outside the menu buttons closes the menu through the root's own
		// listener.
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
		mPopuRootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss(mProcessFriendWindow);
			}
		});
		mPopuRootView.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in));

		// Both buttons route to this activity's onClick, which closes the menu and, for jubao,
		// starts the report.
		Button jubao = (Button) mPopuRootView
				.findViewById(R.id.jubao);
		jubao.setOnClickListener(this);
		Button cancelbtn = (Button) mPopuRootView
				.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);

		// The window is full-screen, with a translucent dark background. It is not focusable, and
		// outside touches are allowed.
		if (mProcessFriendWindow == null) {
			mProcessFriendWindow = new PopupWindow(mContext);
			mProcessFriendWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mProcessFriendWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			mProcessFriendWindow.setBackgroundDrawable(new ColorDrawable(
					0xb0000000));

			mProcessFriendWindow.setFocusable(false);
			mProcessFriendWindow.setOutsideTouchable(true);
		}
		mProcessFriendWindow.setContentView(mPopuRootView);
		show(mProcessFriendWindow);
	}

	/**
	 * Only the argument's null state is checked. The window actually closed is the
	 * mProcessFriendWindow field, after push_bottom_out finishes on mPopuRootView.
	 */
	private void dismiss(final PopupWindow mUserPopWindow) {
		if (mUserPopWindow != null) {
			mPopuRootView.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_out));
			mPopuRootView.getAnimation().setAnimationListener(
					new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Posting defers the close until the animation callback has returned.
							// Clearing the field there also makes onKeyDown treat the menu as
							// closed.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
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
	 * Shows the window anchored to the bottom of the decor view, then calls update so its current
	 * settings take effect.
	 */
	private void show(PopupWindow mUserPopupWindow) {
		if (mUserPopupWindow != null) {
			mUserPopupWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			mUserPopupWindow.update();
		}
	}

	/**
	 * Consumes every key. Back closes the menu while it is showing; any other key, or back with no
	 * menu showing, finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mProcessFriendWindow != null
				&& mProcessFriendWindow.isShowing()) {
			dismiss(mProcessFriendWindow);
		} else {
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.youqu:

			// The toast path needs no network call. A request is started only when the activity is
			// not yet liked and no other request holds isInvoking.
			if (NormalUtil.isYes(mActivities_Transfer.IlikeOr)) {
				NormalUtil.showToast(mContext, "你已有趣TA啦!");
			} else if (!isInvoking) {
				addPraiseByTransitionPage();
			}

			break;
		case R.id.wuqu:

			finish();

			break;
		// The top-bar back button, both avatars and the close icon all just close the page, as
		// wuqu does.
		case R.id.left_btn:
		case R.id.headImage:
		case R.id.headImage2:
		case R.id.icon_close_blue:

			finish();

			break;
		case R.id.right_btn:

			showProcessFriendPopuMenu();

			break;
		// The menu starts its closing animation first. The report is then skipped if another
		// request is still in flight.
		case R.id.jubao:
			dismiss(mProcessFriendWindow);

			if (!isInvoking) {
				reportTopicOrActivityAction();
			}

			break;
		case R.id.cancelbtn:
			dismiss(mProcessFriendWindow);

			break;
		case R.id.msg_send:

			// The same emptiness check is repeated in sendTextMessage. Here it also avoids
			// checking isInvoking for an empty input.
			if (!"".equals(NormalUtil.processStr(getMsgInput().getText()
					.toString()))) {
				if (!isInvoking) {
					sendTextMessage();
				}
			}

			break;
		default:

			break;
		}
	}
}
