/*
 * Builds the user's "me" tab: a header with avatar, nickname with a gender icon and place with a
 * location icon, followed by five menu rows that each carry a left icon and a right arrow.
 * onCreateView inflates and fills the layout once and reuses it afterwards, while onResume reloads
 * the avatar so changes made on other screens appear on return. Tapping the header or a row starts
 * another screen; only card management is started for a result, and a successful return switches
 * the pager to the first tab and reloads that tab's NearbyFragment after a short delay.
 */
package org.elroren.tcards.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.activity.ActivitiesManageList;
import org.elroren.tcards.app.activity.Contact_Members_List_Activity;
import org.elroren.tcards.app.activity.MainTabActivity;
import org.elroren.tcards.app.activity.MyInfomationActivity;
import org.elroren.tcards.app.activity.UserCardsManageActivity;
import org.elroren.tcards.app.activity.UserPersonalMainPageActivity;
import org.elroren.tcards.app.activity.UserSettingsActivity;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;

public class UserFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Cached root view, reused across onCreateView calls so the rows are built only once.
	 */
	public View rootView;
	private LinearLayout top_topbar_containerLinearLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The top bar and all rows are filled only on the first inflation; later calls just reuse
		// the view.
		if (this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.main_user_fragment, container, false);
			initTopUI();
			initMainUI();
		}
		// Detaches the cached view from its previous container, since a View with a parent cannot
		// be added to another.
		ViewGroup parent = (ViewGroup) this.rootView.getParent();
		if (parent != null) {
			parent.removeView(this.rootView);
		}
		return this.rootView;
	}

	// 加载Main UI
	@SuppressWarnings("deprecation")
	public void initMainUI() {
		// Every value shown comes from NormalUtil.getCurrentUser(), which is read again for each
		// field, so a current user must exist before this runs.
		View headLayout = getRootView().findViewById(R.id.headLayout);
		headLayout.setOnClickListener(this);
		// 男女头像url
		ImageView head_image = (ImageView) getRootView().findViewById(R.id.head_image);
		ImageUtil.setItemRoundImageView(head_image, NormalUtil.getCurrentUser().getUserAvatar(), 0, ImageScaleType.EXACTLY, 180, false);
		// 昵称
		TextView nickname = (TextView) getRootView().findViewById(R.id.nickname);
		nickname.setCompoundDrawablePadding((int) (MyApplication.getInstance().getScale() * 2.0f));
		nickname.setText(NormalUtil.getCurrentUser().getNickname());
		Drawable localDrawable;
		// Any gender for which isMale is false gets the female icon.
		if (NormalUtil.isMale(NormalUtil.getCurrentUser().gender)) {
			localDrawable = getResources().getDrawable(R.drawable.icon_male);
			// setCompoundDrawables draws with the bounds already set, so each drawable is sized
			// first; 11 scaled units at scale 3 give a 33 px square.
			int size = (int) (11.0f * MyApplication.getInstance().getScale());
			localDrawable.setBounds(0, 0, size, size);
			nickname.setCompoundDrawables(null, null, localDrawable, null);
		} else {
			localDrawable = getResources().getDrawable(R.drawable.icon_female);
			int size = (int) (11.0f * MyApplication.getInstance().getScale());
			localDrawable.setBounds(0, 0, size, size);
			nickname.setCompoundDrawables(null, null, localDrawable, null);
		}
		// 地址
		TextView address = (TextView) getRootView().findViewById(R.id.address);
		address.setText(NormalUtil.getCurrentUser().place);
		address.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance().getScale()));
		localDrawable = getResources().getDrawable(R.drawable.icon_lbs_address);
		// The location icon is 9 by 11 scaled units, e.g. 27 by 33 px at scale 3, placed on the
		// left of the text.
		int width = (int) (9.0f * MyApplication.getInstance().getScale());
		int height = (int) (11.0f * MyApplication.getInstance().getScale());
		localDrawable.setBounds(0, 0, width, height);
		address.setCompoundDrawables(localDrawable, null, null, null);
		// 个人主页按钮
		TextView personal_main_page = (TextView) getRootView().findViewById(R.id.personal_main_page);
		// One padding value of 15 scaled units serves as the horizontal padding and the
		// icon-to-text gap of every menu row.
		int padding = (int) (15 * MyApplication.getInstance().getScale());
		personal_main_page.setPadding(padding, 0, padding, 0);
		personal_main_page.setOnClickListener(this);
		personal_main_page.setCompoundDrawablePadding(padding);
		localDrawable = getResources().getDrawable(R.drawable.icon_homepage);
		// Row icons are the control height minus 16 scaled units, e.g. 144 - 48 = 96 px at scale
		// 3.
		int iconSize = (int) (getResources().getDimension(R.dimen.general_control_hight) - 16 * MyApplication.getInstance().getScale());
		localDrawable.setBounds(0, 0, iconSize, iconSize);
		Drawable localDrawable2 = getResources().getDrawable(R.drawable.icon_right_arrow);
		// The right arrow is 8 by 13 scaled units; every row repeats this so each gets its own
		// arrow drawable with bounds set.
		int arrowWidth = (int) (8.0f * MyApplication.getInstance().getScale());
		int arrowHeight = (int) (13.0f * MyApplication.getInstance().getScale());
		localDrawable2.setBounds(0, 0, arrowWidth, arrowHeight);
		personal_main_page.setCompoundDrawables(localDrawable, null, localDrawable2, null);
		// 活动管理
		TextView activities_manage = (TextView) getRootView().findViewById(R.id.activities_manage);
		activities_manage.setPadding(padding, 0, padding, 0);
		activities_manage.setOnClickListener(this);
		activities_manage.setCompoundDrawablePadding(padding);
		localDrawable = getResources().getDrawable(R.drawable.icon_activities_manage);
		localDrawable.setBounds(0, 0, iconSize, iconSize);
		localDrawable2 = getResources().getDrawable(R.drawable.icon_right_arrow);
		arrowWidth = (int) (8.0f * MyApplication.getInstance().getScale());
		arrowHeight = (int) (13.0f * MyApplication.getInstance().getScale());
		localDrawable2.setBounds(0, 0, arrowWidth, arrowHeight);
		activities_manage.setCompoundDrawables(localDrawable, null, localDrawable2, null);
		// 卡片管理
		TextView cards_manage = (TextView) getRootView().findViewById(R.id.cards_manage);
		cards_manage.setPadding(padding, 0, padding, 0);
		cards_manage.setOnClickListener(this);
		cards_manage.setCompoundDrawablePadding(padding);
		localDrawable = getResources().getDrawable(R.drawable.icon_cards_manage);
		localDrawable.setBounds(0, 0, iconSize, iconSize);
		localDrawable2 = getResources().getDrawable(R.drawable.icon_right_arrow);
		arrowWidth = (int) (8.0f * MyApplication.getInstance().getScale());
		arrowHeight = (int) (13.0f * MyApplication.getInstance().getScale());
		localDrawable2.setBounds(0, 0, arrowWidth, arrowHeight);
		cards_manage.setCompoundDrawables(localDrawable, null, localDrawable2, null);
		// 联系人管理
		TextView contacts_manage = (TextView) getRootView().findViewById(R.id.contacts_manage);
		contacts_manage.setPadding(padding, 0, padding, 0);
		contacts_manage.setOnClickListener(this);
		contacts_manage.setCompoundDrawablePadding(padding);
		localDrawable = getResources().getDrawable(R.drawable.icon_contact_manage);
		localDrawable.setBounds(0, 0, iconSize, iconSize);
		localDrawable2 = getResources().getDrawable(R.drawable.icon_right_arrow);
		arrowWidth = (int) (8.0f * MyApplication.getInstance().getScale());
		arrowHeight = (int) (13.0f * MyApplication.getInstance().getScale());
		localDrawable2.setBounds(0, 0, arrowWidth, arrowHeight);
		contacts_manage.setCompoundDrawables(localDrawable, null, localDrawable2, null);
		// 设置
		TextView settings = (TextView) getRootView().findViewById(R.id.settings);
		settings.setPadding(padding, 0, padding, 0);
		settings.setOnClickListener(this);
		settings.setCompoundDrawablePadding(padding);
		localDrawable = getResources().getDrawable(R.drawable.icon_settings);
		localDrawable.setBounds(0, 0, iconSize, iconSize);
		localDrawable2 = getResources().getDrawable(R.drawable.icon_right_arrow);
		arrowWidth = (int) (8.0f * MyApplication.getInstance().getScale());
		arrowHeight = (int) (13.0f * MyApplication.getInstance().getScale());
		localDrawable2.setBounds(0, 0, arrowWidth, arrowHeight);
		settings.setCompoundDrawables(localDrawable, null, localDrawable2, null);

	}

	// 初始化顶部UI
	public void initTopUI() {
		// Theme values 803 and 802 choose their own top-bar layout ids; any other value uses the
		// default bar titled "我".
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "我", false, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "我", false, false);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "我", false, false);

		}
	}

	/**
	 * Finds the top-bar container once and caches it for later calls.
	 */
	private LinearLayout getTopBarCntainerLinearLayout() {
		if (this.top_topbar_containerLinearLayout == null) {
			this.top_topbar_containerLinearLayout = (LinearLayout) getRootView().findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return this.top_topbar_containerLinearLayout;
	}

	/**
	 * Fallback inflation for use before onCreateView; it casts the host to MainTabActivity to get
	 * the view pager as layout parent.
	 */
	public View getRootView() {
		// 根视图尚未创建时先行加载
		if (this.rootView == null) {
			this.rootView = LayoutInflater.from(getActivity()).inflate(R.layout.main_user_fragment, ((MainTabActivity) getActivity()).getViewPager(), false);
		}
		return this.rootView;
	}

	@Override
	public void onResume() {
		// Reloads only the avatar on each resume; the nickname and other fields keep the values
		// set in initMainUI.
		ImageView headImage = (ImageView) getRootView().findViewById(R.id.head_image);
		ImageUtil.setItemRoundImageView(headImage, NormalUtil.getCurrentUser().getUserAvatar(), 0, ImageScaleType.EXACTLY, 180, false);
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled, and unlike DiscoverFragment the intent may be null, since
		// it is never read.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 6:
				// Code 6 comes only from the card management row, and the tab switch needs the
				// host to be a MainTabActivity.
				if (getCurrentActivity() != null && getCurrentActivity() instanceof MainTabActivity) {
					// The handler is created on the calling thread and delays the reload by 500
					// ms.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							MainTabActivity mainTabActivity = (MainTabActivity) getCurrentActivity();
							mainTabActivity.getmTabPageIndicator().setCurrentItem(0);
							// Assumes the fragment at index 0 of the host's list is the
							// NearbyFragment, and resets its paging to the first page.
							NearbyFragment nearbyFragment = (NearbyFragment) (mainTabActivity.getFragments().get(0));
							nearbyFragment.page = 0;
							// With at least one card, the shared card name becomes the first
							// card's name; with none, the previous static value is kept.
							if (NormalUtil.getCurrentUser().getCardsArray().size() > 0) {
								NearbyFragment.currentCardName = ((Card) NormalUtil.getCurrentUser().getCardsArray().get(0)).cardName;
							}
							// Reloads with the static card name and filter held on NearbyFragment,
							// starting from page 0.
							nearbyFragment.getData(NearbyFragment.currentCardName, NearbyFragment.currentFilter, 0);
						}
					}, 500);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		// Most rows start through the host activity, so their results never reach this fragment;
		// card management uses the fragment's own startActivityForResult so onActivityResult
		// receives code 6.
		Intent intent = null;
		switch (view.getId()) {
		// 头像背景
		case R.id.headLayout:
			intent = new Intent(getCurrentActivity(), MyInfomationActivity.class);
			getCurrentActivity().startActivity(intent);
			break;
		// 个人主页
		case R.id.personal_main_page:
			intent = new Intent(getCurrentActivity(), UserPersonalMainPageActivity.class);
			// The personal page receives the current nickname as an extra.
			intent.putExtra("nickname", NormalUtil.getCurrentUser().getNickname());
			getCurrentActivity().startActivity(intent);
			break;
		// 活动管理
		case R.id.activities_manage:
			intent = new Intent(getCurrentActivity(), ActivitiesManageList.class);
			getCurrentActivity().startActivity(intent);
			break;
		// 卡片管理
		case R.id.cards_manage:
			intent = new Intent(getCurrentActivity(), UserCardsManageActivity.class);
			startActivityForResult(intent, 6);
			break;
		// 联系人管理
		case R.id.contacts_manage:
			intent = new Intent(getCurrentActivity(), Contact_Members_List_Activity.class);
			getCurrentActivity().startActivity(intent);
			break;
		// 设置
		case R.id.settings:
			intent = new Intent(getCurrentActivity(), UserSettingsActivity.class);
			getCurrentActivity().startActivity(intent);
			break;
		}
	}

}
