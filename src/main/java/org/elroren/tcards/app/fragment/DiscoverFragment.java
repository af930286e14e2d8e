/*
 * Shows a discovery tab of three image tiles (topic square, activities square, friends circle)
 * that open other screens when tapped. onCreateView inflates the layout once, builds the themed
 * top bar, sizes the tiles with no data so they show a plain rounded background, then calls
 * getDetailsData. That request's success callback calls initMainUI again with the parsed Discover,
 * which only loads the tile images because the tiles are already set up. All three tiles start
 * their screens with request code 6, and a returned "isupdate" flag triggers the image request
 * again.
 */
package org.elroren.tcards.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.activity.ActivitiesActivity;
import org.elroren.tcards.app.activity.FriendCircleActivity;
import org.elroren.tcards.app.activity.MainTabActivity;
import org.elroren.tcards.app.activity.TopicActivity;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Discover;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Cached root view, reused by every later onCreateView call so the tiles and their loaded
	 * images survive the fragment's view being recreated.
	 */
	private View rootView;
	private ImageView topicSquare;
	private ImageView activitiesSquare;
	private ImageView friendsCircle;
	public ImageView headImage, backgroundImage;
	/**
	 * Kept as a field because the friends circle height in initMainUI subtracts this tile's
	 * height, so the topic tile must be sized first.
	 */
	private RelativeLayout.LayoutParams lParams1;
	private LinearLayout top_topbar_containerLinearLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (this.rootView == null) {
			// Inflation and first setup run only once, so the network request also fires only on
			// the first onCreateView.
			this.rootView = inflater.inflate(R.layout.main_discover_fragment, container, false);
			initTopUI();
			initMainUI(null);
			getDetailsData();
		}
		// A View can have only one parent, so the cached root is detached from any previous
		// container before it is returned, otherwise adding it again would throw.
		ViewGroup parent = (ViewGroup) this.rootView.getParent();
		if (parent != null) {
			parent.removeView(this.rootView);
		}
		return this.rootView;
	}

	// 获取请求数据
	public void getDetailsData() {
		// Skips the request when the fragment has no host activity.
		if (getCurrentActivity() != null) {
			RequestParams params = new RequestParams();
			params.put("method", "fetchImagesURLInFindVC");
			params.put("token", NormalUtil.getAccessToken());
			// Sends the method name and token as a JSON body rather than form fields.
			params.setUseJsonStreamer(true);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// HTTP-level failures go to the application-wide error listener, and the tiles
					// keep whatever they already show.
					MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {

						@Override
						public void response(boolean result, JSONObject responseObject) {
							// The result flag is ignored; only a non-null parsed body redraws the
							// tiles, so an unparseable body leaves the current images in place.
							Discover discover = NormalUtil.getBody(responseObject, Discover.class);
							if (discover != null) {
								initMainUI(discover);
							}
						}
					});
				}
			});
		}
	}

	// 初始化顶部UI
	public void initTopUI() {
		// Theme values 803 and 802 pick their own top-bar layout ids, and any other value falls
		// back to the default bar; each uses the same title with both flags false.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "发现", false, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "发现", false, false);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "发现", false, false);
		}

	}

	// 删除日志
	public void deleteArticleAction() {
		// Posts a delete request in the same JSON format as getDetailsData; the success listener
		// does nothing with the response.
		RequestParams params = new RequestParams();
		params.put("method", "deleteArticleAction");
		params.put("id", "100050345");
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {

					@Override
					public void response(boolean result, JSONObject responseObject) {
					}
				});
			}
		});
	}

	// 加载Main UI
	public void initMainUI(Discover discover) {
		// 话题广场
		if (this.topicSquare == null) {
			this.topicSquare = (ImageView) getRootView().findViewById(R.id.topicSquare);
			this.topicSquare.setOnClickListener(this);
			this.lParams1 = (RelativeLayout.LayoutParams) this.topicSquare.getLayoutParams();
			// Two square tiles share the width left after 30 scaled units of margin, e.g. screen
			// width 1080 and scale 3 give (1080 - 90) / 2 = 495 px per side.
			this.lParams1.width = this.lParams1.height = (int) ((MyApplication.getInstance().getScreenWidth() - MyApplication.getInstance().getScale() * 30) / 2);
			this.topicSquare.setLayoutParams(this.lParams1);
			// The computed size is also stored as view tags so code holding only the view can read
			// it back.
			this.topicSquare.setTag(R.id.width, this.lParams1.width);
			this.topicSquare.setTag(R.id.height, this.lParams1.height);
		}
		// 活动广场
		if (this.activitiesSquare == null) {
			this.activitiesSquare = (ImageView) getRootView().findViewById(R.id.activitiesSquare);
			this.activitiesSquare.setOnClickListener(this);
			RelativeLayout.LayoutParams lParams2 = (RelativeLayout.LayoutParams) this.activitiesSquare.getLayoutParams();
			lParams2.width = lParams2.height = (int) ((MyApplication.getInstance().getScreenWidth() - MyApplication.getInstance().getScale() * 30) / 2);
			this.activitiesSquare.setLayoutParams(lParams2);
			this.activitiesSquare.setTag(R.id.width, lParams2.width);
			this.activitiesSquare.setTag(R.id.height, lParams2.height);
		}
		// 朋友圈
		if (this.friendsCircle == null) {
			this.friendsCircle = (ImageView) getRootView().findViewById(R.id.friendsCircle);
			this.friendsCircle.setOnClickListener(this);
			RelativeLayout.LayoutParams lParams3 = (RelativeLayout.LayoutParams) this.friendsCircle.getLayoutParams();
			// The friends circle spans the width minus 20 scaled units, e.g. 1080 - 60 = 1020 px.
			lParams3.width = (int) (MyApplication.getInstance().getScreenWidth() - 20 * MyApplication.getInstance().getScale());
			// Its height fills what remains below the square tiles: screen height minus status
			// bar, square height, two control heights and 30 scaled units, e.g. 1920 - 72 - 495 -
			// 2 * 144 - 90 = 975 px.
			lParams3.height = (int) (MyApplication.getInstance().getScreenHeight() - MyApplication.getInstance().getStatusBarHeight(getCurrentActivity())
					- this.lParams1.height - getResources().getDimension(R.dimen.general_control_hight) * 2 - MyApplication.getInstance().getScale() * 30);
			this.friendsCircle.setLayoutParams(lParams3);
			this.friendsCircle.setTag(R.id.width, lParams3.width);
			this.friendsCircle.setTag(R.id.height, lParams3.height);
		}
		if (discover != null) {
			// 话题广场
			this.topicSquare.setTag(R.id.isBoolean, true);
			// Each URL passes through processStr before loading, and every tile is loaded with
			// EXACTLY scaling and corner value 20.
			ImageUtil.setItemRoundImageView(this.topicSquare, NormalUtil.processStr(discover.topicImageURL), 0, ImageScaleType.EXACTLY, 20, false);
			// 活动广场
			this.activitiesSquare.setTag(R.id.isBoolean, true);
			ImageUtil.setItemRoundImageView(this.activitiesSquare, NormalUtil.processStr(discover.activityImageURL), 0, ImageScaleType.EXACTLY, 20, false);
			// 朋友圈
			this.friendsCircle.setTag(R.id.isBoolean, true);
			ImageUtil.setItemRoundImageView(this.friendsCircle, NormalUtil.processStr(discover.pengyouquanImageURL), 0, ImageScaleType.EXACTLY, 20, false);
		} else {
			this.topicSquare.setBackgroundResource(R.drawable.white_nostroke_round_corner);
			this.activitiesSquare.setBackgroundResource(R.drawable.white_nostroke_round_corner);
			this.friendsCircle.setBackgroundResource(R.drawable.white_nostroke_round_corner);
		}

	}

	private LinearLayout getTopBarCntainerLinearLayout() {
		if (this.top_topbar_containerLinearLayout == null) {
			this.top_topbar_containerLinearLayout = (LinearLayout) getRootView().findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return this.top_topbar_containerLinearLayout;
	}

	/**
	 * Used before onCreateView has stored a view; it inflates against the host's view pager, so
	 * the host must be a MainTabActivity or the cast fails.
	 */
	public View getRootView() {
		// 根视图尚未创建时先行加载
		if (this.rootView == null) {
			this.rootView = LayoutInflater.from(getActivity()).inflate(R.layout.main_nearby_topic_transfer_fragment, ((MainTabActivity) getActivity()).getViewPager(), false);
		}
		return this.rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result with a non-null intent is examined; other results still reach super.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			// Code 6 is shared by all three tiles, so a return from any of their screens can
			// trigger the reload.
			case 6:
				if (data.getBooleanExtra("isupdate", false)) {
					getDetailsData();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		// Each tile opens its own screen with request code 6 so onActivityResult can catch its
		// result.
		switch (view.getId()) {
		// 话题广场
		case R.id.topicSquare:
			Intent intent_TopicActivity = new Intent(getCurrentActivity(), TopicActivity.class);
			startActivityForResult(intent_TopicActivity, 6);
			break;
		// 活动广场
		case R.id.activitiesSquare:
			Intent intent_ActivitiesActivity = new Intent(getCurrentActivity(), ActivitiesActivity.class);
			startActivityForResult(intent_ActivitiesActivity, 6);
			break;
		// 朋友圈
		case R.id.friendsCircle:
			Intent intent_FriendCircleActivity = new Intent(getCurrentActivity(), FriendCircleActivity.class);
			startActivityForResult(intent_FriendCircleActivity, 6);
			break;
		default:
			break;
		}
	}

}
