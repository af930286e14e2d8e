/*
 * Shows a user's personal home page. It has a zoomable header with the avatar, praise count and
 * distance, a strip of the user's cards, the selected card's latest action and tags, and a list of
 * profile facts. onCreate uses the nickname extra to decide whether the page belongs to someone
 * else, builds the top bar and scroll layout, then calls gotoHomePage. That response fills the
 * page through processMainPageData and processCardsDisplay and chains fetchPersonalityInfo for the
 * profile rows. The card render path, the card click listener and the delayed scroll share
 * mHomePageBody, position and isFirstInvoking, while page and popup buttons route through onClick,
 * where isInvoking blocks a second friend or report request while one is pending.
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
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.zoomview.PullToZoomBase;
import com.handmark.pulltorefresh.zoomview.PullToZoomScrollViewEx;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.Cards;
import org.elroren.tcards.app.bean.HomePageBody;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.cache.CacheCardsInfo;
import org.elroren.tcards.app.fragment.NearbyFragment;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil.ResponseDataListener;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TimeUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

public class UserPersonalMainPageActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Set to this activity in onCreate; used as the Context everywhere and cast to Activity for
	 * the loading dialog.
	 */
	private Context mContext;
	private String nickname;
	// true-访问他人的主页、false-访问本人的主页
	private boolean flag = true;
	// 是否正在请求数据
	private boolean isInvoking = false;
	/**
	 * Created lazily by showProcessFriendPopuMenu and set back to null once the dismiss animation
	 * ends, so the first show after a dismissal builds a new window.
	 */
	private PopupWindow mProcessFriendWindow;
	/**
	 * Content view inflated anew on each popup show; dismiss animates this view, so it has to be
	 * the one currently inside the window.
	 */
	private View mPopuRootView;
	// 该类的主要目的是存储页面需要的数据
	private HomePageBody mHomePageBody;
	/**
	 * Optional "user" extra; gotoHomePage reads only its contentType, to forward to a topic or
	 * activity page after the home page loads.
	 */
	private MyUser user;

	// 横向可以滚动的View
	private HorizontalScrollView horizontalScrollView;
	// 好友申请待处理状态
	private static final String IS_REQUSTING = "isRequsting";
	/**
	 * Index into mHomePageBody.myCardArray of the selected card; processCardsDisplay leaves the
	 * mask off this index and the delayed scroll lines the strip up on it.
	 */
	private int position = 0;
	/**
	 * While true, processCardsDisplay selects the card whose name matches
	 * NearbyFragment.currentCardName and its delayed scroll runs; that first delayed scroll sets
	 * it to false.
	 */
	protected boolean isFirstInvoking = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_personal_main_page);
		mContext = this;
		// The extra may be absent, leaving null, which gotoHomePage checks before forwarding.
		user = getIntent().getParcelableExtra("user");
		nickname = getIntent().getStringExtra("nickname");
		// 判断访问的是否是他人的主页
		flag = !NormalUtil.getCurrentUser().getNickname()
				.equals(NormalUtil.processStr(nickname));

		// 初始化透明背景的顶部栏
		initTopUI("transparent_back_btn", "transparent_gengduo_btn");

		// Without a nickname the main layout and the request are skipped, leaving only the top bar
		// built above.
		if (nickname != null) {
			initMainUI();
			gotoHomePage();
		}
	}

	private RelativeLayout currentTopLayout;
	private LinearLayout top_topbar_containerLinearLayout;
	private TextView title;

	/**
	 * Picks the top bar variant for the current theme_style (803, 802 or the default), hands title
	 * and flag to TopViewUtil, then styles the first visible bar in the container. setWhite and
	 * getAlpha call it again on every zoom callback, so the left and right buttons switch between
	 * the transparent and plain drawables as the page scrolls.
	 */
	public void initTopUI(String leftBtnName, String rightBtnName) {
		// 根据皮肤切换不同布局
		if (MyApplication.getInstance().theme_style == 803) {
			title = (TextView) findViewById(R.id.layout_topbar_10)
					.findViewById(R.id.title);
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_10, NormalUtil.processStr(nickname),
					true, flag);
		} else if (MyApplication.getInstance().theme_style == 802) {
			title = (TextView) findViewById(R.id.layout_topbar_11)
					.findViewById(R.id.title);
			// Only the 802 variant sets the title colour here; the others keep the layout colour
			// until setWhite or getAlpha change it.
			title.setTextColor(getResources().getColor(R.color.white));
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar_11, NormalUtil.processStr(nickname),
					true, flag);
		} else {
			title = (TextView) findViewById(R.id.layout_topbar)
					.findViewById(R.id.title);
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),
					R.id.layout_topbar, NormalUtil.processStr(nickname), true,
					flag);
		}

		// Stops at the first child that is not GONE, so currentTopLayout ends up as the visible
		// bar; background alpha 0 makes it see-through over the zoom header until scrolling raises
		// it.
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			currentTopLayout = (RelativeLayout) getTopBarCntainerLinearLayout()
					.getChildAt(i);
			if (currentTopLayout.getVisibility() == View.GONE) {
				continue;
			}
			currentTopLayout.getBackground().setAlpha(0);
			// 第一个孩子节点
			RelativeLayout grandson1 = (RelativeLayout) currentTopLayout
					.getChildAt(0);
			// 第二个孩子节点
			View grandson2 = currentTopLayout.getChildAt(1);
			// 设置左右按钮的样式
			TopViewUtil.processingGrandson(currentTopLayout, grandson1,
					grandson2, leftBtnName, rightBtnName);
			// Both button containers route to onClick, which reacts to the left_btn and right_btn
			// ids.
			grandson1.setOnClickListener(this);
			grandson2.setOnClickListener(this);
			break;
		}
	}

	/**
	 * Puts the header, zoom and content views into the PullToZoomScrollViewEx, sizes the header,
	 * and ties the top bar fade to scrolling. It then shows the first tip overlay unless it was
	 * dismissed before, and sets up either the visitor buttons or the owner layout according to
	 * flag.
	 */
	public void initMainUI() {

		final PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scrollView);
		View headView = LayoutInflater.from(mContext).inflate(
				R.layout.user_personal_homepage_head_view, null, false);
		View zoomView = LayoutInflater.from(mContext).inflate(
				R.layout.profile_zoom_view, null, false);
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.user_personal_mainpage_content_view, null, false);
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		// Header height of 285 scaled units; the push-zoom callback also divides the scroll offset
		// by this value to get the bar alpha.
		final int height = (int) (285 * MyApplication.getInstance().getScale());
		scrollView.setHeaderViewSize(MyApplication.getInstance()
				.getScreenWidth(), height);
		scrollView
				.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
					@Override
					public void onPullZooming(float newScrollValue) {
						// Pulling down past the top resets the bar to fully transparent, with a
						// white title and transparent-style buttons.
						alpha = 0;
						setWhite();
						getCurrentTopLayout().getBackground().setAlpha(alpha);
					}

					@Override
					public void onPushZooming(float newScrollValue) {
						// A positive scroll value fades the bar in; zero or less restores the
						// white style without touching the alpha already applied.
						if (newScrollValue > 0) {
							alpha = getAlpha(height, newScrollValue);
							getCurrentTopLayout().getBackground().setAlpha(
									alpha);
						} else {
							setWhite();
						}
					}

					@Override
					public void onPullZoomEnd() {
						alpha = 0;
						setWhite();
						getCurrentTopLayout().getBackground().setAlpha(alpha);
					}
				});

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);

		View icon_youqu_count_layout_tip_window = findViewById(R.id.icon_youqu_count_layout_tip_window);
		// The preference defaults to true, so the tip keeps appearing until onClick stores false
		// after the user taps it.
		if (MyApplication.getInstance().getDefaultSharedPreference()
				.getBoolean(
						"is_icon_youqu_count_layout_tip_window_need_display",
						true)) {
			icon_youqu_count_layout_tip_window.setVisibility(View.VISIBLE);
			icon_youqu_count_layout_tip_window.setOnClickListener(this);
		}

		Resources res = null;

		// 如果不是本人页的显示
		if (flag) {
			// Visitor view: the chat and report buttons get listeners, and the chat and add-friend
			// labels get 24 by 24 scaled icons; the add-friend button itself is wired later in
			// processMainPageData.
			View chat_btn = findViewById(R.id.chat_btn);
			TextView chat_label = (TextView) findViewById(R.id.chat_label);
			// 设置监听
			chat_btn.setOnClickListener(this);
			res = mContext.getResources();
			Drawable icon = res.getDrawable(R.drawable.icon_chat_blue);
			// setCompoundDrawables draws with the drawable's existing bounds, so the bounds must
			// be set first or the icon has no size.
			icon.setBounds(0, 0,
					(int) (24 * MyApplication.getInstance().getScale()),
					(int) (24 * MyApplication.getInstance().getScale()));
			chat_label.setCompoundDrawables(icon, null, null, null);

			TextView addfriend_label = (TextView) findViewById(R.id.addfriend_label);
			icon = mContext.getResources().getDrawable(
					R.drawable.icon_search_friend);
			icon.setBounds(0, 0,
					(int) (24 * MyApplication.getInstance().getScale()),
					(int) (24 * MyApplication.getInstance().getScale()));
			addfriend_label.setCompoundDrawables(icon, null, null, null);

			View jubao_btn = findViewById(R.id.jubao_btn);
			jubao_btn.setOnClickListener(this);
		} else {// 如果是本人页的显示
			// Own page: the bottom tab menu is hidden and the scroll view's bottom margin set to
			// 0, so the content reaches the bottom edge where the menu was.
			View tab_menu = findViewById(R.id.tab_menu);
			tab_menu.setVisibility(View.GONE);
			RelativeLayout.LayoutParams scrollView_lp = (RelativeLayout.LayoutParams) scrollView
					.getLayoutParams();
			scrollView_lp.bottomMargin = 0;
			scrollView.setLayoutParams(scrollView_lp);
		}
	}

	/**
	 * Last alpha applied to the top bar background, from 0 to 255; getAlpha clamps it at 255.
	 */
	protected int alpha = 0;

	/**
	 * Restores the look used over the zoom header, a white title and transparent-style buttons,
	 * through a full initTopUI pass.
	 */
	private void setWhite() {
		title.setTextColor(Color.WHITE);
		initTopUI("transparent_back_btn", "transparent_gengduo_btn");
	}

	/**
	 * Maps the scroll offset to an alpha that hits full opacity at a quarter of the header height.
	 * Example with scale 2: height 570, scroll 100 gives 100/570*1020 = 178.9, cast to 178; any
	 * scroll of 142.5 or more clamps to 255. As a side effect it switches to plain buttons and a
	 * black title.
	 */
	private int getAlpha(double height, double newScrollValue) {
		int alpha = (int) (newScrollValue / height * 1020);
		initTopUI("back_btn", "gengduo_btn");
		title.setTextColor(Color.BLACK);
		return alpha >= 255 ? 255 : alpha;
	}

	/**
	 * Lazily finds the first child of the top bar container that is not GONE; initTopUI normally
	 * sets currentTopLayout first, so the loop runs only if it has not. If every child is GONE the
	 * loop leaves the last child.
	 */
	private View getCurrentTopLayout() {
		if (currentTopLayout == null) {
			for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
				currentTopLayout = (RelativeLayout) getTopBarCntainerLinearLayout()
						.getChildAt(i);
				if (currentTopLayout.getVisibility() == View.GONE) {
					continue;
				}
				break;
			}
		}
		return currentTopLayout;
	}

	/*
	 * 显示页面数据
	 */
	@SuppressWarnings("deprecation")
	private void processMainPageData(HomePageBody mHomePageBody) {
		// Fills the page from the parsed response: friend button text, avatar background, praise
		// count, distance, signature and album thumbnails, then the card strip.
		TextView addfriend_label = (TextView) findViewById(R.id.addfriend_label);
		View addfriend_btn = findViewById(R.id.addfriend_btn);
		addfriend_btn.setOnClickListener(this);
		// 根据好友状态设置按钮文字
		if ("NotFriend".equals(NormalUtil.processStr(mHomePageBody.friendShip))) {
			addfriend_label.setText("加好友");
		} else if (IS_REQUSTING.equals(NormalUtil.processStr(mHomePageBody.friendShip))) {
			addfriend_label.setText("待处理");
		} else {
			addfriend_label.setText("已是好友");
		}

		// 设置当前用户背景头像图片
		ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		String backgroundUrl = NormalUtil
				.processStr(mHomePageBody.getAvatar());
		backgroundImage.setTag(R.id.isBoolean, true);
		// 注意图片加载的处理
		ImageUtil.setItemImageView(backgroundImage, backgroundUrl, 0,
				ImageScaleType.EXACTLY, false, null);

		Resources res = mContext.getResources();
		TextView youqu_count = (TextView) findViewById(R.id.youqu_count);
		youqu_count.setCompoundDrawablePadding((int) (7 * MyApplication
				.getInstance().getScale()));
		Drawable icon = res.getDrawable(R.drawable.icon_praise_mainpage);
		icon.setBounds(0, 0,
				(int) (32 * MyApplication.getInstance().getScale()),
				(int) (32 * MyApplication.getInstance().getScale()));
		youqu_count.setCompoundDrawables(icon, null, null, null);
		// Example: a beLikeNumber of "12" is shown as 获得了12个有趣.
		youqu_count.setText("获得了"
				+ NormalUtil.processStr(mHomePageBody.beLikeNumber) + "个有趣");

		TextView distance = (TextView) findViewById(R.id.distance);
		distance.setCompoundDrawablePadding((int) (7 * MyApplication
				.getInstance().getScale()));
		// The location icon uses 8 by 11 scaled bounds, unlike the square icons around it.
		icon = res.getDrawable(R.drawable.icon_lbs_address_white);
		icon.setBounds(0, 0,
				(int) (8 * MyApplication.getInstance().getScale()),
				(int) (11 * MyApplication.getInstance().getScale()));
		distance.setCompoundDrawables(icon, null, null, null);
		distance.setText(NormalUtil.processStr(mHomePageBody.distance));

		TextView sign = (TextView) findViewById(R.id.sign);
		sign.setText(mHomePageBody.getPersonalityNote());
		// 显示个人相册
		if (mHomePageBody.userAlbum != null) {
			LinearLayout head_container = (LinearLayout) findViewById(R.id.head_container);
			for (int i = 0; i < mHomePageBody.userAlbum.size(); i++) {
				String mUrl = "drawable://"
						+ R.drawable.loading_image_default_2;
				if (!"".equals(NormalUtil.processStr(mHomePageBody.userAlbum.get(i)))) {
					mUrl = mHomePageBody.userAlbum.get(i);
				}
				ImageView head = (ImageView) View.inflate(mContext,
						R.layout.temp_inflate_headimage_layout, null);
				int f = (int) (70 * MyApplication.getInstance().getScale());
				LayoutParams lParams = new LayoutParams(f, f);
				// Every thumbnail but the last gets an 8-unit right gap, so n images have n-1
				// gaps.
				if (i != mHomePageBody.userAlbum.size() - 1) {
					lParams.rightMargin = (int) (8 * MyApplication
							.getInstance().getScale());
				}
				head.setLayoutParams(lParams);
				// The size tags are set on the view before it is passed to
				// ImageUtil.setItemRoundImageView.
				head.setTag(R.id.width, f);
				head.setTag(R.id.height, f);
				ImageUtil.setItemRoundImageView(head, mUrl, 0,
						ImageScaleType.EXACTLY, 20, false);
				head_container.addView(head);
			}
		}
		processCardsDisplay(mHomePageBody);
	}



	// A card tap selects that card, shows its latest action and redraws the cards.
	private final OnClickListener cardClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (UserPersonalMainPageActivity.this.mHomePageBody.myCardArray != null) {
				// processCardsDisplay stored the tag as an Integer; toString then parseInt reads
				// it back. The position is recorded before the range check, so the redraw below
				// selects that index either way.
				int position = Integer.parseInt(v.getTag(
						R.id.position).toString());
				// 记录位置
				UserPersonalMainPageActivity.this.position = position;
				// The action panel and tags change only when the index lies inside the list; the
				// redraw at the end runs regardless.
				if (UserPersonalMainPageActivity.this.mHomePageBody.myCardArray.size() > position) {
					Card card = UserPersonalMainPageActivity.this.mHomePageBody.myCardArray.get(position);
					if (card.event != null) {
						// The action panel opens UserDynamicActivity with this page's nickname and
						// the card name, both read back from tags on the clicked view rather than
						// captured from the card.
						final TextView dynamic = (TextView) findViewById(R.id.dynamic);
						ImageView dynamic_image = (ImageView) findViewById(R.id.dynamic_image);
						dynamic.setTag(R.id.nickname, NormalUtil
								.processStr(nickname));
						dynamic.setTag(R.id.card_label, NormalUtil
								.processStr(card.cardName));
						dynamic.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(
										mContext,
										UserDynamicActivity.class);
								intent.putExtra("nickname", view
										.getTag(R.id.nickname)
										.toString());
								intent.putExtra("cardName", view
										.getTag(R.id.card_label)
										.toString());
								startActivity(intent);
							}
						});
						// The system text is followed by blueText wrapped in a font tag coloured
						// with the blue_color string resource, then parsed by Html.fromHtml.
						dynamic.setText(Html.fromHtml(NormalUtil
								.processStr(card.event.contentSystem)
								+ "<font color='"
								+ getResources().getString(
										R.string.blue_color)
								+ "'>"
								+ NormalUtil
										.processStr(card.event.blueText)
								+ "</font>"));
						// 显示图片
						if (!"".equals(NormalUtil
								.processStr(card.event.eventImage))) {
							dynamic_image.setVisibility(View.VISIBLE);
							ImageUtil.setItemImageView(dynamic_image,
									card.event.getEventImage(), 0,
									ImageScaleType.EXACTLY, false, null);
						} else {
							dynamic_image.setVisibility(View.GONE);
						}
					} else {
						// 卡片没有动态，清空动态文字
						((TextView) findViewById(R.id.dynamic))
								.setText("");
						((TextView) findViewById(R.id.dynamic))
								.setOnClickListener(null);
						findViewById(R.id.dynamic_image).setVisibility(View.GONE);
					}
					// Replaces the label area with this card's tags, drawn in the card's colour.
					setTags(card.tagsArray, card);
				}
				// 重新刷新卡片显示
				processCardsDisplay(mHomePageBody);
			}
		}
	};

	// 处理卡片布局
	@SuppressWarnings("deprecation")
	private void processCardsDisplay(final HomePageBody mHomePageBody) {
		/*
		 * 从缓存中获取卡片列表，其中有卡片的名称、背景色、icon路径，然后更新mHomePageBody的该数据
		 */
		if (mHomePageBody.myCardArray == null) {
			// With no card list there is nothing to draw and the strip is left as it was.
			return;
		}
		/*
		 * 更新颜色、icon路径
		 */
		Cards cards = new CacheCardsInfo().getMyCards();
		// A missing or empty card cache hands over to getCardsData, which fetches the list, caches
		// it and draws the strip itself.
		if (cards == null || cards.cards == null || cards.cards.size() <= 0) {
			getCardsData();
			return;
		}
		// Cards are matched by processed name; if the cache holds two cards with one name the
		// later one wins. Matched entries get colour, icon URL and both image fields copied in,
		// and unmatched ones keep the server values.
		Map<String, Card> cardMap = new HashMap<String, Card>();
		for (Card card1 : cards.cards) {
			cardMap.put(NormalUtil.processStr(card1.cardName), card1);
		}
		Card cacheCard = null;
		for (Card card : mHomePageBody.myCardArray) {
			cacheCard = cardMap.get(NormalUtil.processStr(card.cardName));
			if (cacheCard != null) {
				card.color = cacheCard.color;
				card.url = cacheCard.url;
				card.cardImage = cacheCard.cardImage;
				card.selectedAppImage = cacheCard.selectedAppImage;
			}
		}

		LinearLayout card_container = (LinearLayout) findViewById(R.id.card_container);
		// The strip is rebuilt from scratch on every call, which includes every card tap.
		card_container.removeAllViews();
		/*
		 * 显示全部卡片，选中的卡片不加遮罩，其余卡片加半透明遮罩
		 */
		Card card = null;
		for (int i = 0; i < mHomePageBody.myCardArray.size(); i++) {
			// card.getColor() goes to Color.parseColor below, which throws
			// IllegalArgumentException for a string it cannot parse; nothing in this method
			// catches it.
			card = mHomePageBody.myCardArray.get(i);

			// 加载布局
			View child = View.inflate(mContext,
					R.layout.temp_inflate_squar_card_layout, null);
			// 添加标签
			child.setTag(R.id.position, i);
			// 添加卡片监听
			child.setOnClickListener(cardClickListener);
			// 设置颜色
			child.setBackgroundColor(Color.parseColor(card.getColor()));
			// The card named NearbyFragment.currentCardName is chosen only on the first render;
			// once isFirstInvoking is false the stored position is kept.
			if(NormalUtil.processStr(NearbyFragment.currentCardName).equals(card.cardName)&&isFirstInvoking){
				position=i;
			}
			View icon_zhezhao = child.findViewById(R.id.icon_zhezhao);
			icon_zhezhao.setBackgroundColor(getResources().getColor(R.color.white));
			// The selected card also refreshes the action panel and the tags, so each redraw keeps
			// them in step with position.
			if (position==i) {
				icon_zhezhao.getBackground().setAlpha(0);
				icon_zhezhao.setVisibility(View.INVISIBLE);
				position=i;
				if (card.event != null) {
					final TextView dynamic = (TextView) findViewById(R.id.dynamic);
					dynamic.setTag(R.id.nickname, NormalUtil
							.processStr(nickname));
					dynamic.setTag(R.id.card_label, NormalUtil
							.processStr(card.cardName));
					ImageView dynamic_image = (ImageView) findViewById(R.id.dynamic_image);
					dynamic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									UserDynamicActivity.class);
							intent.putExtra("nickname", v.getTag(
									R.id.nickname).toString());
							intent.putExtra("cardName", v.getTag(
									R.id.card_label).toString());
							startActivity(intent);
						}
					});
					dynamic.setText(Html.fromHtml(NormalUtil
							.processStr(card.event.contentSystem)
							+ "<font color='"
							+ getResources().getString(R.string.blue_color)
							+ "'>"
							+ NormalUtil.processStr(card.event.blueText)
							+ "</font>"));
					// 显示图片
					if (!"".equals(NormalUtil
							.processStr(card.event.eventImage))) {
						dynamic_image.setVisibility(View.VISIBLE);
						ImageUtil.setItemImageView(dynamic_image,
								card.event.getEventImage(), 0,
								ImageScaleType.EXACTLY, false, null);
					} else {
						dynamic_image.setVisibility(View.GONE);
					}
				}
				// 创建标签
				setTags(card.tagsArray, card);
			} else {
				// 未选中的卡片加半透明遮罩
				icon_zhezhao.getBackground().setAlpha(160);
				icon_zhezhao.setVisibility(View.VISIBLE);
			}
			// Every card is 90 by 40 scaled units, which the delayed scroll relies on to find a
			// card's centre.
			FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
					(int) (90 * MyApplication.getInstance().getScale()),
					(int) (40 * MyApplication.getInstance().getScale()));
			child.setLayoutParams(lParams);
			// 把卡片对应的图标显示到view上
			ImageView cardIcon = (ImageView) child.findViewById(R.id.cardIcon);
			// 注意图片加载的处理
			ImageUtil.setItemImageView(cardIcon, card.getUrl(), 0,
					ImageScaleType.EXACTLY, false, null);
			// 创建一个布局
			card_container.addView(child);
		}

		// 刷新完页面后用自定义匿名handler进行延时滚动
		Handler handler = new Handler();
		// After 500 ms the strip scrolls so its visible left edge lands on the selected card's
		// centre: position * 90 + 45 scaled units. Example with scale 2 and position 3: 3 * 180 +
		// 90 = 630 px. It runs only while isFirstInvoking is true, so later taps do not move the
		// strip.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFirstInvoking) {
					isFirstInvoking = false;
					horizontalScrollView.scrollTo((int) (position
							* (90 * MyApplication.getInstance().getScale()) + 45 * MyApplication
							.getInstance().getScale()), 0);
				}

			}
		}, 500);
	}

	/**
	 * 显示标签
	 * 
	 * @param labels
	 *            标签
	 * @param card
	 *            卡片
	 */
	private void setTags(List<String> labels, Card card) {
		// Lays the tags out as wrapping rows in a RelativeLayout, each a white-text pill in
		// card.color. A label that still fits sits RIGHT_OF and ALIGN_TOP the previous label; once
		// the running row width reaches the container width, it starts a new row BELOW an earlier
		// label. The container is cleared first, so null labels leave it empty.
		RelativeLayout label_container = (RelativeLayout) findViewById(R.id.label_container);
		label_container.removeAllViews();
		if (labels != null) {
			// These margins are raw pixels, unlike the scaled paddings set on each label.
			int marginLeft = 10;
			int marginLop = 20;
			int marginRight = 10;
			int marginBottom = 20;

			String label;
			int labelsCount = labels.size();
			// 标签前一个控件的id
			int prevTextViewId = 0;
			// 当前标签的id
			int curTextViewId = 0;
			// 当前行已占用的宽度
			int nLinearHorizontal = 0;
			// 当前行标签的id集合
			List<Integer> tvDynamicIdList = new ArrayList<Integer>();
			// 宽度
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 用于测量标签宽度
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			// Unspecified specs let measure report each label's natural width.
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			// 标签容器可用宽度
			int nContainerWidth = (int) (MyApplication.getInstance().getScreenWidth() - 15 * MyApplication
					.getInstance().getScale());
			// Any exception, such as a colour string Color.parseColor rejects, ends the loop;
			// labels added before it stay and the stack trace is printed.
			try {
				for (int i = 0; i < labelsCount; i++) {
					label = labels.get(i);
					TextView textView = new TextView(this);
					textView.setText(NormalUtil.processStr(label));
					textView.setTag(NormalUtil.processStr(label));
					textView
							.setBackgroundResource(R.drawable.oringe_round_30_corner);
					// mutate gives this TextView its own copy of the shape state, so setting the
					// colour does not recolour other views sharing the drawable resource.
					GradientDrawable gradient = (GradientDrawable) textView
							.getBackground().mutate();
					gradient.setColor(Color.parseColor(NormalUtil
							.processStr(card.color)));
					// getDimension returns pixels and setTextSize(float) takes sp, so dividing by
					// the scale undoes the conversion when the scale equals the display density;
					// for example 14 units at scale 2 is 28 px, divided back to 14.
					textView.setTextSize(getResources().getDimension(
							R.dimen.general_textsize_middle)
							/ MyApplication.getInstance().getScale());
					textView.setTextColor(Color.WHITE);
					textView.setGravity(Gravity.CENTER);
					RelativeLayout.LayoutParams params;
					params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					textView
							.setPadding(
									(int) (8 * MyApplication.getInstance()
											.getScale()),
									(int) (3 * MyApplication.getInstance()
											.getScale()), (int) (8 * MyApplication
											.getInstance().getScale()),
									(int) (3 * MyApplication.getInstance()
											.getScale()));

					params.setMargins(marginLeft, 0, marginRight, 0);
					// Ids count from 1 within this container so the rules can point at earlier
					// labels; for the first label prevTextViewId is 0, which RelativeLayout reads
					// as no anchor, placing it at the top left.
					textView.setId(++curTextViewId);

					textView.measure(w, h);
					int tvWidth = textView.getMeasuredWidth();

					// Example: with a 700 px container and labels measuring 200, 200 and 300 px,
					// the totals run 220, 440, then 760; the third is not below 700, so it goes
					// below label 1 and the row total restarts at 320.
					nLinearHorizontal += tvWidth + marginLeft + marginRight;
					if (nLinearHorizontal < nContainerWidth) {
						params.addRule(RelativeLayout.RIGHT_OF, prevTextViewId);
						params.addRule(RelativeLayout.ALIGN_TOP, prevTextViewId);
						tvDynamicIdList.add(curTextViewId);
					} else {
						// 换行显示
						params.topMargin = marginLop;
						params.bottomMargin = marginBottom;

						// The new row anchors below the first id collected since the last break,
						// or below the previous label when the list is empty, and the list is then
						// cleared.
						params.addRule(RelativeLayout.BELOW, tvDynamicIdList
								.size() > 0 ? tvDynamicIdList.get(0)
								: prevTextViewId);
						tvDynamicIdList.clear();
						nLinearHorizontal = tvWidth + 0 + marginLeft
								+ marginRight;
					}
					prevTextViewId = curTextViewId;
					textView.setLayoutParams(params);
					label_container.addView(textView, params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cached lookup of the top bar container, shared by initTopUI and getCurrentTopLayout.
	 */
	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	/**
	 * Fallback when the card cache is empty: posts fetchCardInfoListAction, stores the result in
	 * CacheCardsInfo and appends one card view per entry to card_container, copying only colour
	 * and icon URL into the page's cards. Selection here follows NearbyFragment.currentCardName
	 * alone and shows through the card's own background alpha, 255 for the match and 120
	 * otherwise, instead of the mask.
	 */
	public void getCardsData() {
		getLoadingDialog().showDialog((Activity) mContext, "加载中...", true);
		RequestParams params = new RequestParams();
		params.put("method", "fetchCardInfoListAction");
		params.put("token", NormalUtil.getAccessToken());
		// setUseJsonStreamer(true) makes the client send the params as a JSON body rather than
		// form fields.
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params,
				new AsyncHttpResponseHandler() {
					/**
					 * 失败
					 */
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// The error listener reports the failure and the loading dialog closes;
						// the strip stays empty.
						MyApplication
								.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						getLoadingDialog().hideDialog(
								(Activity) mContext);
					}

					/**
					 * 成功后回调
					 */
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new ResponseDataListener() {
									@Override
									public void response(boolean isSuccess,
											JSONObject jObject) {
										// The dialog closes before isSuccess is checked, so it
										// does not stay up after any parsed reply.
										getLoadingDialog().hideDialog(
												(Activity) mContext);
										if (isSuccess) {
											// 把数据转为实体
											Cards cards = NormalUtil
													.getBody(
															jObject,
															Cards.class);
											if (cards != null) {
												// 把卡片列表存入缓存
												new CacheCardsInfo()
														.setMyCards(cards);
												if (cards == null
														|| cards.cards == null
														|| cards.cards.size() <= 0) {
												} else {
													/*
													 * 更新颜色
													 */
													Map<String, Card> cardMap = new HashMap<String, Card>();
													for (Card card1 : cards.cards) {
														cardMap.put(
																NormalUtil
																		.processStr(card1.cardName),
																card1);
													}
													Card cacheCard = null;
													for (Card card : mHomePageBody.myCardArray) {
														cacheCard = cardMap
																.get(NormalUtil
																		.processStr(card.cardName));
														if (cacheCard != null) {
															card.color = cacheCard.color;
															card.url = cacheCard.url;
														}
													}

													LinearLayout card_container = (LinearLayout) findViewById(R.id.card_container);
													Card card = null;
													for (int i = 0; i < mHomePageBody.myCardArray
															.size(); i++) {
														card = mHomePageBody.myCardArray
																.get(i);
														/*
														 * 加载布局
														 */
														View child = View
																.inflate(
																		mContext,
																		R.layout.temp_inflate_squar_card_layout,
																		null);
														child.setTag(R.id.position, i);
														// The wrapper sets isFirstInvoking to false before
														// delegating, so the redraw that cardClickListener
														// triggers keeps the tapped position instead of
														// reselecting by currentCardName.
														child.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(View v) {
																isFirstInvoking = false;
																cardClickListener.onClick(v);
															}
														});
														// 设置颜色
														child.setBackgroundColor(Color
																.parseColor(card.color));
														if (NormalUtil
																.processStr(
																		NearbyFragment.currentCardName)
																.equals(card.cardName)) {
															child.getBackground()
																	.setAlpha(
																			255);
															// Writes the activity's position field, so the
															// scroll below and later redraws start from the
															// matched card.
															UserPersonalMainPageActivity.this.position = i;
															if (card.event != null) {
																final TextView dynamic = (TextView) findViewById(R.id.dynamic);
																dynamic.setTag(
																		R.id.nickname,
																		NormalUtil
																				.processStr(nickname));
																dynamic.setTag(
																		R.id.card_label,
																		NormalUtil
																				.processStr(card.cardName));
																dynamic.setOnClickListener(new OnClickListener() {
																	@Override
																	public void onClick(
																			View v) {
																		Intent intent = new Intent(
																				mContext,
																				UserDynamicActivity.class);
																		intent.putExtra(
																				"nickname",
																				v.getTag(
																						R.id.nickname)
																						.toString());
																		intent.putExtra(
																				"cardName",
																				v.getTag(
																						R.id.card_label)
																						.toString());
																		startActivity(intent);
																	}
																});
																dynamic.setText(Html.fromHtml(NormalUtil
																		.processStr(card.event.contentSystem)
																		+ "<font color='"
																		+ getResources()
																				.getString(
																						R.string.blue_color)
																		+ "'>"
																		+ NormalUtil
																				.processStr(card.event.blueText)
																		+ "</font>"));
															}
															setTags(
																	card.tagsArray,
																	card);
														} else {
															child.getBackground()
																	.setAlpha(
																			120);
														}

														FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
																(int) (90 * MyApplication
																		.getInstance()
																		.getScale()),
																(int) (40 * MyApplication
																		.getInstance()
																		.getScale()));
														child.setLayoutParams(lParams);
														// 把卡片对应的图标显示到view上
														ImageView cardIcon = (ImageView) child
																.findViewById(R.id.cardIcon);
														ImageUtil
																.setItemImageView(
																		cardIcon,
																		card.getUrl(),
																		0,
																		ImageScaleType.EXACTLY,
																		false,
																		null);
														// 创建一个布局
														card_container
																.addView(child);
													}

													// 刷新完页面后用自定义匿名handler进行延时滚动
													Handler handler = new Handler();
													// Scrolls after 1000 ms to position * 90 + 45 scaled
													// units without checking isFirstInvoking; if no name
													// matched, position keeps its earlier value.
													handler.postDelayed(
															new Runnable() {
																@Override
																public void run() {
																	horizontalScrollView
																			.scrollTo(
																					(int) (UserPersonalMainPageActivity.this.position
																							* (90 * MyApplication
																									.getInstance()
																									.getScale()) + 45
																							* MyApplication
																									.getInstance()
																									.getScale()),
																					0);
																}
															}, 1000);
												}
											}
										}
									}
								});
					}
				});
	}

	/**
	 * 访问个人主页信息
	 */
	public void gotoHomePage() {
		// Posts gotoHomePage with the nickname and token, renders the body, forwards a "user"
		// extra to a transfer page, then starts fetchPersonalityInfo. The second request is sent
		// only from this success callback, so a failed first request leaves the profile rows
		// empty.
		getLoadingDialog().showDialog(this, "加载中...", true);
		RequestParams params = new RequestParams();
		params.put("method", "gotoHomePage");
		params.put("nickname", nickname);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params,
				new AsyncHttpResponseHandler() {
					/**
					 * 失败
					 */
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApplication
								.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						getLoadingDialog().hideDialog(
								UserPersonalMainPageActivity.this);
					}

					/**
					 * 成功后回调
					 */
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new ResponseDataListener() {
									@Override
									public void response(boolean isSuccess,
											JSONObject jObject) {
										getLoadingDialog().hideDialog(
												UserPersonalMainPageActivity.this);
										// The body is parsed whatever isSuccess says; a null
										// result skips rendering, but the forward and the
										// follow-up request still run.
										mHomePageBody = NormalUtil
												.getBody(
														jObject,
														HomePageBody.class);
										if (mHomePageBody != null) {
											processMainPageData(mHomePageBody);
										}

										// contentType 话题 opens the topic transfer page and 活动 the
										// activities page; any other value stays on this page.
										if (user != null) {
											if (NormalUtil
													.processStr(user.contentType)
													.equals("话题")) {
												Intent intent = new Intent(
														mContext,
														Nearby_Topic_Transfer_Activity.class);
												intent.putExtra(
														"user", user);
												startActivity(intent);
											} else if (NormalUtil
													.processStr(user.contentType)
													.equals("活动")) {
												Intent intent = new Intent(
														mContext,
														Nearby_Activities_Transfer_Activity.class);
												intent.putExtra(
														"user", user);
												startActivity(intent);
											}
										}
										fetchPersonalityInfo();
									}
								});
					}
				});
	}

	/**
	 * Follow-up request that shows no loading dialog; its reply sets the gender icon and profile
	 * rows through processUserInfo. The local user inside shadows the field, which keeps the
	 * launch extra.
	 */
	public void fetchPersonalityInfo() {
		RequestParams params = new RequestParams();
		params.put("method", "fetchPersonalityInfo");
		params.put("nickname", nickname);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params,
				new AsyncHttpResponseHandler() {
					/**
					 * 失败
					 */
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApplication
								.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
					}

					/**
					 * 成功后回调
					 */
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new ResponseDataListener() {
									@Override
									public void response(boolean isSuccess,
											JSONObject jObject) {
										MyUser user = NormalUtil
												.getBody(
														jObject,
														MyUser.class);
										if (user != null) {
											processUserInfo(user);
										}
									}
								});
					}
				});
	}

	/**
	 * Puts a 20-unit gender icon to the right of the title and builds five HTML rows, age,
	 * hometown, job, school and company, each a black label, a spacing string, then the value or
	 * 未填写 when it is blank.
	 */
	public void processUserInfo(MyUser user) {
		// Any gender value NormalUtil.isMale rejects gets the female icon.
		if (NormalUtil.isMale(user.gender)) {
			Drawable icon = getResources().getDrawable(R.drawable.icon_male);
			int wh = (int) (20 * MyApplication.getInstance().getScale());
			icon.setBounds(0, 0, wh, wh);
			title.setCompoundDrawables(null, null, icon, null);
		} else {
			Drawable icon = getResources().getDrawable(
					R.drawable.icon_female);
			int wh = (int) (20 * MyApplication.getInstance().getScale());
			icon.setBounds(0, 0, wh, wh);
			title.setCompoundDrawables(null, null, icon, null);
		}
		title.setCompoundDrawablePadding((int) (5 * MyApplication.getInstance()
				.getScale()));

		List<String> infomation = new ArrayList<String>();
		// Age counts whole years: today's yyyyMMdd less the birthday's, divided by 10000, is one
		// less while this year's birthday is still to come.
		infomation
				.add("<font color='#000000' >年龄</font>"
						+ getResources().getString(R.string.twelve_space_icon)
						+ (NormalUtil.processStr(user.birthday).equals("") ? "未填写"
								: NormalUtil
										.processStr((Integer.parseInt(TimeUtil.convertDateTime(
												System.currentTimeMillis() + "", "yyyyMMdd"))
												- Integer.parseInt(TimeUtil.convertDateTime(
														TimeUtil.StringToDate(
																user.birthday,
																"yyyy-MM-dd") + "", "yyyyMMdd")))
												/ 10000 + "")));

		infomation
				.add("<font color='#000000' >家乡</font>"
						+ getResources().getString(R.string.twelve_space_icon)
						+ (NormalUtil.processStr(user.homeTown).equals("") ? "未填写"
								: NormalUtil.processStr(user.homeTown)));

		infomation.add("<font color='#000000' >职业</font>"
				+ getResources().getString(R.string.twelve_space_icon)
				+ (NormalUtil.processStr(user.job).equals("") ? "未填写" : NormalUtil
						.processStr(user.job)));

		infomation.add("<font color='#000000' >学校</font>"
				+ getResources().getString(R.string.twelve_space_icon)
				+ (NormalUtil.processStr(user.school).equals("") ? "未填写"
						: NormalUtil.processStr(user.school)));

		infomation.add("<font color='#000000' >公司</font>"
				+ getResources().getString(R.string.twelve_space_icon)
				+ (NormalUtil.processStr(user.company).equals("") ? "未填写"
						: NormalUtil.processStr(user.company)));

		processUserInfomation(infomation);
	}

	/**
	 * Appends one fixed-height row per string to R.id.infos, with a divider View between rows, so
	 * five rows get four dividers. Rows containing 未填写 use gray text. Nothing is removed first, so
	 * each call adds to what is already there.
	 */
	private void processUserInfomation(List<String> infos) {
		LinearLayout parent = (LinearLayout) findViewById(R.id.infos);
		int padding = (int) (15 * MyApplication.getInstance().getScale());
		for (int i = 0; i < infos.size(); i++) {
			String info = infos.get(i);
			TextView textView = new TextView(mContext);
			if (NormalUtil.processStr(info).contains("未填写")) {
				textView.setTextColor(getResources().getColor(R.color.gray));
			} else {
				textView.setTextColor(getResources().getColor(
						R.color.text_content_dark_gray));
			}
			// Row ids run 0 to n-1 in list order.
			textView.setId(i);
			textView.setBackgroundResource(R.drawable.white_squar_nostroke_background);
			textView.setPadding(padding, 0, padding, 0);
			textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					(int) getResources().getDimension(
							R.dimen.general_control_hight)));
			textView.setText(Html.fromHtml(NormalUtil.processStr(info)));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			parent.addView(textView);
			if (i != infos.size() - 1) {
				// 构造线条View
				View line = new View(mContext);
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, (int) getResources()
								.getDimension(R.dimen.general_line_hight));
				line.setLayoutParams(layoutParams);
				line.setBackgroundColor(getResources().getColor(R.color.border));
				parent.addView(line);
			}
		}
	}

	/**
	 * 显示popupwindow
	 */
	@SuppressWarnings("deprecation")
	private void showProcessFriendPopuMenu() {
		// Builds the bottom action sheet on each open; tapping the dimmed root closes it. The
		// add-friend button follows friendShip: hidden with no body loaded or for "Friend", a
		// waiting label with no listener for IS_REQUSTING, an active add button for "NotFriend",
		// and hidden for anything else.
		mPopuRootView = View.inflate(mContext,
				R.layout.temp_inflate_process_friend_popu_layout, null);

		mPopuRootView.setFocusable(true); // 这个很重要
		mPopuRootView.setFocusableInTouchMode(true);
		mPopuRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(mProcessFriendWindow);
			}
		});
		mPopuRootView.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in));
		Button add_friend = (Button) mPopuRootView.findViewById(R.id.add_friend);
		// 根据状态决定是否显示此按钮，如果为是好友状态则不显示此按钮。
		if (mHomePageBody == null || "Friend".equals(NormalUtil
				.processStr(mHomePageBody.friendShip))) {
			add_friend.setVisibility(View.INVISIBLE);
		} else if (IS_REQUSTING.equals(NormalUtil
				.processStr(mHomePageBody.friendShip))) {
			add_friend.setVisibility(View.VISIBLE);
			add_friend.setText("等待对方通过");
			add_friend.setOnClickListener(null);
		} else if ("NotFriend".equals(NormalUtil
				.processStr(mHomePageBody.friendShip))) {
			add_friend.setVisibility(View.VISIBLE);
			add_friend.setText("加好友");
			add_friend.setOnClickListener(this);
		} else {
			add_friend.setVisibility(View.INVISIBLE);
		}
		Button jubao = (Button) mPopuRootView.findViewById(R.id.jubao);
		jubao.setOnClickListener(this);
		Button cancelbtn = (Button) mPopuRootView.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);

		// The window is reused while it exists and rebuilt after dismiss nulls it. It fills the
		// screen over a translucent black 0xb0000000 backdrop and is not focusable, so back
		// presses still reach onKeyDown.
		if (mProcessFriendWindow == null) {
			// 模拟成pop效果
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
	 * 关闭好友添加询问窗
	 * 
	 * @param mUserPopWindow
	 */
	private void dismiss(PopupWindow mUserPopWindow) {
		// Plays the slide-out animation on the current root view and, when it ends, posts the real
		// dismissal to a handler so the window closes after the animation callback returns. A null
		// window does nothing.
		if (mUserPopWindow != null) {
			mPopuRootView.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_out));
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
							Handler handler = new Handler();
							handler.post(new Runnable() {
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
	 * 显示好友添加询问窗
	 * 
	 * @param mUserPopupWindow
	 */
	private void show(PopupWindow mUserPopupWindow) {
		// Anchors the window to the decor view at the bottom with no offset, then applies its
		// current settings.
		if (mUserPopupWindow != null) {
			mUserPopupWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			mUserPopupWindow.update();
		}
	}

	/**
	 * 添加好友请求
	 * 
	 * @param otherNickName
	 *            对方昵称
	 */
	public void requstAddFriend(String otherNickName) {
		// Posts addFriendAction with the other nickname. isInvoking stays true while the request
		// runs and is cleared on failure or any parsed reply, so onClick ignores further add or
		// report taps meanwhile. On success the label and friendShip switch to the pending state,
		// which later taps and the popup read.
		getLoadingDialog().showDialog((Activity) mContext, "请稍候...",
				true);
		isInvoking = true;
		RequestParams params = new RequestParams();
		params.put("method", "addFriendAction");
		params.put("otherNickname", otherNickName);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params,
				new AsyncHttpResponseHandler() {
					/**
					 * 失败
					 */
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApplication
								.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						isInvoking = false;
						getLoadingDialog().hideDialog(
								UserPersonalMainPageActivity.this);
					}

					/**
					 * 成功后回调
					 */
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new ResponseDataListener() {
									@Override
									public void response(boolean isSuccess,
											JSONObject jObject) {
										isInvoking = false;
										getLoadingDialog().hideDialog(
												UserPersonalMainPageActivity.this);
										if (isSuccess) {
											((TextView) findViewById(R.id.addfriend_label))
													.setText("待处理");
											mHomePageBody.friendShip = IS_REQUSTING;
											NormalUtil.showToast(mContext,
													"添加请求已发送！");
										}
									}
								});
					}
				});
	}

	/**
	 * 举报好友
	 * 
	 * @param otherNickName
	 *            对方昵称
	 */
	public void reportTheUserAction(String otherNickName) {
		// Same flow as requstAddFriend for reportTheUserAction, but the nickname travels under the
		// key "nickname"; success only shows a toast.
		getLoadingDialog().showDialog((Activity) mContext, "请稍候...",
				true);
		isInvoking = true;
		RequestParams params = new RequestParams();
		params.put("method", "reportTheUserAction");
		params.put("nickname", otherNickName);
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params,
				new AsyncHttpResponseHandler() {
					/**
					 * 失败
					 */
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApplication
								.getInstance().dataInterfaceErrorListener
								.httpStatus(statusCode, error);
						isInvoking = false;
						getLoadingDialog().hideDialog(
								UserPersonalMainPageActivity.this);
					}

					/**
					 * 成功后回调
					 */
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						NormalUtil.processResponseData(responseBody,
								new ResponseDataListener() {
									@Override
									public void response(boolean isSuccess,
											JSONObject jObject) {
										isInvoking = false;
										getLoadingDialog().hideDialog(
												UserPersonalMainPageActivity.this);
										if (isSuccess) {
											NormalUtil.showToast(mContext,
													"举报成功！");
										}
									}
								});
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes a showing popup with its animation instead of leaving the page.
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && mProcessFriendWindow != null
				&& mProcessFriendWindow.isShowing()) {
			dismiss(mProcessFriendWindow);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// One handler serves the page buttons, the popup buttons and the tip overlays, told apart
		// by view id.
		switch (v.getId()) {
		case R.id.cancelbtn:
			dismiss(mProcessFriendWindow);
			break;
		case R.id.chat_btn:
			Intent intent = new Intent(mContext,
					UserSingleChatActivity.class);
			intent.putExtra("otherNickname", nickname);
			startActivity(intent);
			break;
		// 加好友(没向对方发送过信息)+已经发送过信息
		case R.id.addfriend_btn:
		// The page button and the popup button both land here. The popup is closed first, which
		// does nothing if it was never opened; "isRequsting" below is the same string as
		// IS_REQUSTING.
		case R.id.add_friend:
			dismiss(mProcessFriendWindow);
			if ("NotFriend".equals(NormalUtil
					.processStr(mHomePageBody.friendShip))) {
				// isInvoking stops a second add request while one is still pending.
				if (!isInvoking) {
					requstAddFriend(nickname);
				}
			} else if ("isRequsting".equals(NormalUtil
					.processStr(mHomePageBody.friendShip))) {
				NormalUtil
						.showDefaultGravityToast(mContext, "已发送过请求，请耐心等待对方处理！");
			} else {
				NormalUtil.showDefaultGravityToast(mContext, "你俩已经是好友了哦！");
			}
			break;
		// 举报好友
		case R.id.jubao_btn:
		case R.id.jubao:
			dismiss(mProcessFriendWindow);
			// The same pending-request guard applies to reports, and it is shared with add-friend
			// requests.
			if (!isInvoking) {
				reportTheUserAction(nickname);
			}
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// 显示popu
			showProcessFriendPopuMenu();
			break;
		// The tips form a chain: dismissing the praise-count tip stores false with commit, a
		// synchronous write, then shows the nearby-user tip if its own preference is still true.
		case R.id.icon_youqu_count_layout_tip_window:
			v.setVisibility(View.GONE);
			MyApplication.getInstance().getDefaultEditer()
					.putBoolean(
							"is_icon_youqu_count_layout_tip_window_need_display",
							false).commit();

			View icon_nearby_user_layout_tip_window = findViewById(R.id.icon_nearby_user_layout_tip_window);
			if (MyApplication.getInstance().getDefaultSharedPreference()
					.getBoolean(
							"is_icon_nearby_user_layout_tip_window_need_display",
							true)) {
				icon_nearby_user_layout_tip_window.setVisibility(View.VISIBLE);
				icon_nearby_user_layout_tip_window.setOnClickListener(this);
			}
			break;
		case R.id.icon_nearby_user_layout_tip_window:
			// Hiding the second tip ends the chain; storing false keeps it from returning on later
			// visits.
			v.setVisibility(View.GONE);
			MyApplication.getInstance().getDefaultEditer()
					.putBoolean(
							"is_icon_nearby_user_layout_tip_window_need_display",
							false).commit();
			break;
		default:
			break;
		}
	}
}
