/*
 * Lets the current user pick up to six interest cards and save that choice to the server. On
 * creation it fills a name-keyed map of checked cards from the cached user, builds the top bar and
 * avatar, then fetches the full card list, marks the cards already in the map and shows them in a
 * grid sized to its row count. Taps on the grid add or remove entries in that same map, and the
 * save button posts the map's keys as an array string. When the server reports success, the cached
 * user's card list is replaced with the selection and the activity finishes with RESULT_OK.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.adapter.Cards_List_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.Cards;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.cache.CacheCardsInfo;
import org.elroren.tcards.app.cache.CacheUserInfo;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

/**
 * 我的兴趣管理
 */
public class UserCardsManageActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private LinearLayout top_topbar_containerLinearLayout;// 放置头部的布局
	private Cards_List_Adapter cards_List_Adapter;
	/**
	 * Set while a save request is in flight so that the save button does nothing until the request
	 * fails or its response is handled.
	 */
	protected boolean isInvoking = false;
	/**
	 * Holds the user's current selection, keyed by the processed card name, so two cards whose
	 * names process to the same key count as one entry; the grid, the six-card limit and the saved
	 * array all read this map.
	 */
	HashMap<String, Card> checkedCrads = new HashMap<String, Card>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_cards_manage);
		// handle cached success checked cards info
		ArrayList<Card> cards = NormalUtil.getCurrentUser().cardsArray;
		if (null != cards) {
			for (Card card : cards) {
				checkedCrads.put(NormalUtil.processStr(card.cardName), card);
			}
		}
		initTopUI();
		initMainUI();
		getData();
	}

	public void getData() {
		getLoadingDialog().showDialog((Activity) mContext, "加载中...", true);
		RequestParams params = new RequestParams();
		params.put("method", "fetchCardInfoListAction");
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		// The loading dialog is hidden on failure and in the response callback; when the body is
		// not a success or yields no Cards, nothing is displayed.
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				getLoadingDialog().hideDialog((Activity) mContext);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {
					@Override
					public void response(boolean isSuccess, JSONObject data) {
						getLoadingDialog().hideDialog((Activity) mContext);
						if (isSuccess) {
							Cards cards = NormalUtil.getBody(data, Cards.class);
							if (cards != null) {
								// The whole list is cached, not just the checked cards.
								new CacheCardsInfo().setMyCards(cards);// cache all cards
								for (Card card : cards.cards) {
									// Matching uses the same processed-name key as the map, so a
									// fetched card is checked when its name matches a card the
									// user already holds.
									if (checkedCrads.get(NormalUtil.processStr(card.cardName)) != null) {
										card.isChecked = true;
									}
								}
								displayCards(cards.cards);
							}
						}
					}
				});
			}
		});

	}

	private void initMainUI() {
		ImageView head = (ImageView) findViewById(R.id.head_image);
		// clean cached first
		ImageUtil.deleteCacheImage(NormalUtil.processStr(NormalUtil.getCurrentUser().userAvatar));
		// Both tags are 90 times the application scale and are set before the image call that
		// follows.
		head.setTag(R.id.width, 90f * MyApplication.getInstance().getScale());
		head.setTag(R.id.height, 90f * MyApplication.getInstance().getScale());
		ImageUtil.setItemRoundImageView(head, NormalUtil.getCurrentUser().getUserAvatar(), 0, ImageScaleType.EXACTLY, 20, false);
		head.setOnClickListener(this);

	}

	private void displayCards(final List<Card> cards) {
		// Rows are the card count divided by four and rounded up, for example 10 cards give 2 plus
		// 1, so 3 rows, while 8 cards give exactly 2 and 0 cards give 0.
		int rowCount = cards.size() % 4 == 0 ? cards.size() / 4 : cards.size() / 4 + 1;
		GridView gridView = (GridView) findViewById(R.id.cards_list);
		gridView.setSelector(new ColorDrawable(0));
		int verticalSpacing = (int) (5 * MyApplication.getInstance().getScale());
		gridView.setVerticalSpacing(verticalSpacing);
		cards_List_Adapter = new Cards_List_Adapter(mContext, cards);
		gridView.setAdapter(cards_List_Adapter);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridView.getLayoutParams();
		// Each row is given 92 times the scale, so 3 rows make the grid 276 times the scale tall.
		lp.height = (int) (rowCount * 92 * MyApplication.getInstance().getScale());// 每行92DP高度
		gridView.setLayoutParams(lp);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> gridview, View cardView, int position, long id) {
				Card card = cards.get(position);
				boolean isHas = false;
				if (checkedCrads.get(NormalUtil.processStr(card.cardName)) != null) {
					isHas = true;
				}
				// At six selected cards only new additions are refused with a toast; tapping a
				// card already in the map still removes it.
				if (checkedCrads.size() == 6 && !isHas) {
					NormalUtil.showToast(mContext, "哇，你的兴趣好广泛，可是不可以贪心哦，6张妥妥哒！");
				} else {
					if (!isHas) {
						checkedCrads.put(NormalUtil.processStr(card.cardName), card);
					} else {
						checkedCrads.remove(NormalUtil.processStr(card.cardName));
					}
					// The flag is flipped together with the map so the adapter's redraw matches
					// the selection.
					card.isChecked = !card.isChecked;
					cards_List_Adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 获取顶部栏的容器LinearLayout
	 */
	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	public void initTopUI() {
		LinearLayout top_topbar_containerLinearLayout = getTopBarCntainerLinearLayout();
		// The theme_style value picks which of three top bar layouts is set up; any other value
		// falls back to the default layout.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, "我的兴趣", true, true);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, "我的兴趣", true, true);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, "我的兴趣", true, true);
		}
		// Only the first visible child is wired: its first child becomes the back control and its
		// second the save control, and the loop stops there.
		for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
			RelativeLayout rootView = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
			if (rootView.getVisibility() == View.GONE) {
				continue;
			} else {
				RelativeLayout backBtnLayout = (RelativeLayout) rootView.getChildAt(0);
				View saveBtnView = rootView.getChildAt(1);
				TopViewUtil.processingGrandson(rootView, backBtnLayout, saveBtnView, "back_btn", "save_btn");
				backBtnLayout.setOnClickListener(this);
				saveBtnView.setOnClickListener(this);
				break;
			}
		}
	}

	private void save() {
		isInvoking = true;
		getLoadingDialog().showDialog((Activity) mContext, "请稍候...", true);
		RequestParams params = new RequestParams();
		params.put("method", "manageMyCards");
		StringBuilder newArray = new StringBuilder();
		newArray.append("[");
		// Keys go out in HashMap iteration order, not in the order they were tapped; with keys a,
		// b and c the string becomes ["a","b","c"].
		for (String key : checkedCrads.keySet()) {
			newArray.append("\"").append(key).append("\"").append(",");
		}
		// The builder always holds at least the opening bracket, so this removes the trailing
		// comma only because onClick calls save with a non-empty map.
		if (newArray.length() > 0) {
			newArray.deleteCharAt(newArray.length() - 1);
		}
		newArray.append("]");
		params.put("newArray", newArray.toString());
		params.put("token", NormalUtil.getAccessToken());
		Log.i(MyApplication.getInstance().getMyPackageName(), newArray.toString());

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				isInvoking = false;
				getLoadingDialog().hideDialog((Activity) mContext);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {
					@Override
					public void response(boolean isSuccess, JSONObject data) {
						getLoadingDialog().hideDialog((Activity) mContext);
						isInvoking = false;
						if (isSuccess) {
							CacheUserInfo cacheUserInfo = new CacheUserInfo();
							MyUser myUser = NormalUtil.getCurrentUser();
							if (myUser.cardsArray == null) {
								myUser.cardsArray = new ArrayList<Card>();
							}
							// The user's card list is emptied and rebuilt from the map, so it ends
							// up holding exactly the saved selection.
							myUser.cardsArray.clear();

							for (String key : checkedCrads.keySet()) {
								Card card = checkedCrads.get(key);
								// The checked flag is cleared on each stored card before the user
								// is cached.
								card.isChecked = false;
								myUser.cardsArray.add(card);
							}
							cacheUserInfo.setUser(myUser);//cache latest user info

							NormalUtil.showToastWithImage(mContext, "保存成功");
							setResult(RESULT_OK);
							finish();
						}
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// A tap while a save is running is ignored, and an empty selection shows a toast
			// instead of sending a request.
			if (!isInvoking) {
				if (!checkedCrads.isEmpty()) {
					save();
				} else {
					NormalUtil.showToast(mContext, "选择6张卡片可以看到更多相同兴趣的好友哦，快选满吧！");
				}
			}
			break;
		default:
			break;
		}
	}
}
