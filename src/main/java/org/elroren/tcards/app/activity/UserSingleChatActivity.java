/*
 * Shows a one-to-one chat with the user named by the "otherNickname" extra, loading history page
 * by page over HTTP and sending text or image messages. onCreate builds the top bar and, only when
 * a nickname was passed, the message list and the first history request. Pulling down on the list
 * calls getData for the next older page, whose chats are reversed and put in front of the shared
 * list behind the adapter. The fields page, isInvoking and isGetScrollData decide whether such a
 * request may start. A sent message is appended to the same list only after the server reports
 * success; images come from the gallery or the camera through onActivityResult, and backPreView
 * hands the last sent message back to the launching screen.
 */
package org.elroren.tcards.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.adapter.User_Chat_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Chat;
import org.elroren.tcards.app.bean.Chats;
import org.elroren.tcards.app.bean.KeyBoardInfo;
import org.elroren.tcards.app.cache.CacheKeyBoardInfo;
import org.elroren.tcards.app.util.CameraUtil;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.FileUtils;
import org.elroren.tcards.app.util.HttpUtil.ResponseDataListener;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.SoftKeyboard;
import org.elroren.tcards.app.util.TimeUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.elroren.tcards.app.widget.UserChatScrollView;
import org.json.JSONObject;

public class UserSingleChatActivity extends BaseActivity implements OnClickListener {

	private Context mContext;
	/**
	 * Set while a history fetch or a send is in flight. The pull-to-refresh callback and the send
	 * button check it, so a second request cannot start until the callbacks clear it.
	 */
	private boolean isInvoking = false;

	/**
	 * Index of the next history page to request. It starts at 0 and rises only after a successful
	 * response with a body, so a failed request retries the same page.
	 */
	private int page;
	/**
	 * Whether older pages may still exist. It is cleared when a page brings fewer than 10 chats or
	 * no body, and getData then disables pulling.
	 */
	private boolean isGetScrollData = true;

	public String otherNickName;
	/**
	 * The last message this screen sent successfully, built locally. backPreView returns it to the
	 * caller; it stays null if nothing was sent.
	 */
	private Chat lastMessage;

	/**
	 * Body of the last history page parsed. The adapter is created inside initMainUI before any
	 * response arrives, so at creation it receives the value held at that moment, null on the
	 * first run.
	 */
	public Chats chatsList;

	/**
	 * List position supplied by the launching screen, or -1 when the extra is absent. backPreView
	 * sets a result only when it is not -1.
	 */
	private int position = -1;

	private PopupWindow mCheckPicWindow;

	private View vFacePager;
	private View rl_bottom;
	private LinearLayout top_topbar_containerLinearLayout;

	private UserChatScrollView userChatScrollView;

	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;

	private EditText msg_input;

	private ImageView icon_chat_pic;
	private ImageView face_btn;
	private ImageView keyboard_face;

	private View mPopuRootView;

	/**
	 * Path of the downsized copy that processFile writes for a camera photo; onActivityResult
	 * reads it to send that copy.
	 */
	private String path;

	/**
	 * 聊天消息集合
	 */
	List<Chat> mDatas;

	/**
	 * 聊天消息适配器
	 */
	public User_Chat_Adapter mActivities_DiscussionArea_Adapter;

	/**
	 * When the stored keyboard size is below 150 the window pans and keeps the keyboard hidden,
	 * and initMainUI later measures the keyboard. Without a nickname only the top bar is built,
	 * and no list or request is set up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.getmKeyboardSize() < 150) {
			getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN | LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		setContentView(R.layout.activity_chat_layout);
		mContext = this;
		otherNickName = getIntent().getStringExtra("otherNickname");
		position = getIntent().getIntExtra("position", -1);
		initTopUI();
		if (otherNickName != null) {
			initMainUI();
			page = 0;
			getData(page);
		}
	}

	/**
	 * The argument is the page index, not a size. The loading dialog appears only for page 0, so
	 * later pages rely on the pull header. The failure path and an unsuccessful reply both reset
	 * the flags and end the refresh, so the user can pull again.
	 */
	public void getData(int pageSize) {
		if (pageSize == 0) {
			getLoadingDialog().showDialog((Activity) mContext, "加载中...", true);
		}
		isInvoking = true;
		RequestParams params = new RequestParams();
		params.put("method", "fetchLatestChatList");
		params.put("page", pageSize);
		params.put("otherNickname", otherNickName);
		params.put("token", NormalUtil.getAccessToken());
		// With this flag loopj's RequestParams sends the parameters as a JSON body instead of form
		// fields.
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				getPullRefreshListView().onRefreshComplete();
				isInvoking = false;
				isGetScrollData = true;
				getLoadingDialog().hideDialog((Activity) mContext);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new ResponseDataListener() {

					@Override
					public void response(boolean success, JSONObject json) {
						getLoadingDialog().hideDialog((Activity) mContext);
						getPullRefreshListView().onRefreshComplete();
						if (!success) {
							isGetScrollData = true;
							isInvoking = false;
						} else {
							chatsList = NormalUtil.getBody(json, Chats.class);
							if (chatsList != null) {
								List<Chat> chats = chatsList.chatListArray;
								// A page of 10 or more chats means more may follow; a page of 7,
								// for example, ends paging.
								isGetScrollData = chats.size() >= 10;
								// Page 0 replaces whatever the list held, so the first load starts
								// from an empty list.
								if (page == 0) {
									getDataList().clear();
								}
								// Inserting each chat at index 0 reverses the server's order, and
								// the whole block then goes in front of the list. For example, a
								// reply [c1, c2, c3] becomes [c3, c2, c1], placed above the
								// messages already shown.
								List<Chat> temp_chats = new ArrayList<Chat>();
								for (Chat chat : chats) {
									temp_chats.add(0, chat);
								}
								getDataList().addAll(0, temp_chats);
								getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
								page++;
							} else {
								isGetScrollData = false;
							}
							isInvoking = false;
							// Switching the mode to DISABLED removes the pull header, so no
							// further page can be requested on this screen.
							if (!isGetScrollData) {
								getPullRefreshListView().setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
							}
							// Jumps to the last row after every page, older pages included.
							getListView().setSelection(getDataList().size() - 1);
						}
					}
				});
			}
		});
	}

	/**
	 * Creates the list on first use. The adapter, getData and both send methods all work on this
	 * one list.
	 */
	public List<Chat> getDataList() {
		if (mDatas == null) {
			mDatas = new ArrayList<Chat>();
		}
		return mDatas;
	}

	/**
	 * The top bar layout is chosen by the value of theme_style. The loop then takes the first
	 * child of the container that is not GONE, wires its first child as the back control with this
	 * activity as the listener, and stops. Each child the loop reaches must be a RelativeLayout,
	 * and so must the first child of the visible one, or the casts throw.
	 */
	public void initTopUI() {
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, otherNickName, true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, otherNickName, true, false);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, otherNickName, true, false);
		}
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			RelativeLayout child = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			RelativeLayout leftView = (RelativeLayout) child.getChildAt(0);
			View rightView = child.getChildAt(1);
			TopViewUtil.processingGrandson(child, leftView, rightView, "back_btn", "none_btn");
			leftView.setOnClickListener(this);
			break;
		}
	}

	/**
	 * The getters are called for their side effect: each looks up its view once and attaches this
	 * activity or the touch listener as its handler.
	 */
	public void initMainUI() {
		getMsgInput();
		Button msg_send = ((Button) findViewById(R.id.msg_send));
		msg_send.setOnClickListener(this);
		getFaceBtn();
		getIconChatPicBtn();
		getKeyboardFaceBtn();
		getFacePager();
		getPullRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getPullRefreshListView().getLayoutParams();
		// The list height is the screen height minus twice the control height and the status bar.
		// For example, with a 1920 px screen, a 96 px control and a 75 px status bar: 1920 - 192 -
		// 75 = 1653.
		layoutParams.height = (int) (MyApplication.getInstance().getScreenHeight() - 2 * getResources().getDimension(R.dimen.general_control_hight) - MyApplication
				.getInstance().getStatusBarHeight(this));
		getPullRefreshListView().setLayoutParams(layoutParams);
		// 设置滑动暂停加载
		getPullRefreshListView().setOnScrollListener(
				new PauseOnScrollListener(MyApplication.getInstance().getImageLoaderInstance(), false, false));
		getPullRefreshListView().setOnRefreshListener(onRefreshListener);
		getListView().setOnItemClickListener(onItemClickListener);
		getListView().setCacheColorHint(0);
		getListView().setFooterDividersEnabled(true);
		getListView().setSelector(R.color.transparent);
		getListView().setDividerHeight(0);
		getListView().setBackgroundColor(getResources().getColor(R.color.white));
		getListView().setAdapter(getTemplate_Activity_Fragment_Adapter());
		// Only when no keyboard size above 150 is stored yet does the screen install a listener
		// that measures it and show the keyboard to trigger that measurement.
		if (MyApplication.getmKeyboardSize() < 150) {
			final RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.rootView);
			myLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					myLayout.getWindowVisibleDisplayFrame(r);
					int screenHeight = myLayout.getRootView().getHeight();
					// The difference is the root view's height minus the visible window frame. For
					// example, a root of 1920 with a visible frame from 0 to 1180 gives 740.
					int heightDifference = screenHeight - (r.bottom - r.top);
					Log.i("Keyboard Size", "Size:" + heightDifference);
					// A difference under 150 is treated as the keyboard being closed. That
					// residual difference is stored as the baseline that later measurements
					// subtract.
					if (heightDifference < 150) {
						// 键盘没弹出
						CacheKeyBoardInfo cacheKeyBoardInfo = new CacheKeyBoardInfo();
						KeyBoardInfo mkBoardInfo = cacheKeyBoardInfo.getMyKeyBoardInfo();
						mkBoardInfo.mKeyboardSize_init = heightDifference;
						cacheKeyBoardInfo.setMyKeyBoardInfo(mkBoardInfo);
					}
					if (SoftKeyboard.isOpened(getMsgInput())) {
						CacheKeyBoardInfo cacheKeyBoardInfo = new CacheKeyBoardInfo();
						KeyBoardInfo mkBoardInfo = cacheKeyBoardInfo.getMyKeyBoardInfo();
						// Keyboard height equals the difference minus the closed baseline. For
						// example, 760 - 20 = 740.
						mkBoardInfo.mKeyboardSize = heightDifference - mkBoardInfo.mKeyboardSize_init;
						cacheKeyBoardInfo.setMyKeyBoardInfo(mkBoardInfo);
						vFacePager = findViewById(R.id.chat_face_container);
						rl_bottom = findViewById(R.id.rl_bottom);
						// Once a height over 150 is measured, the bottom area and the face
						// container are resized to it and the listener removes itself, so
						// measuring happens once. The window then switches to
						// SOFT_INPUT_ADJUST_NOTHING so it stops panning for the keyboard.
						if (mkBoardInfo.mKeyboardSize > 150) {
							RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) rl_bottom.getLayoutParams();
							// Bottom area height = keyboard + one control height + two line
							// heights. For example, 740 + 96 + 2 * 2 = 840.
							lParams.height = (int) (mkBoardInfo.mKeyboardSize + getResources().getDimension(R.dimen.general_control_hight) + 2
									* getResources().getDimension(R.dimen.general_line_hight));
							rl_bottom.setLayoutParams(lParams);
							RelativeLayout.LayoutParams lParams2 = (RelativeLayout.LayoutParams) vFacePager.getLayoutParams();
							lParams2.height = mkBoardInfo.mKeyboardSize;
							vFacePager.setLayoutParams(lParams2);
							new android.os.Handler().postDelayed(new Runnable() {
								public void run() {
									getUserChatScrollView().scrollTo(0, 3000);
								}

							}, 1000);
							// removeOnGlobalLayoutListener exists only from API 16; older releases
							// use the deprecated removeGlobalOnLayoutListener.
							if (Build.VERSION.SDK_INT >= 16) {
								myLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							} else {
								myLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
							getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_NOTHING | LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						}
					}
				}
			});
			// Opens the keyboard after one second so the global layout listener above can measure
			// it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					SoftKeyboard.show(getMsgInput());
				}
			}, 1000);
		}
	}

	/**
	 * A touch on the input shows the face icon instead of the keyboard icon, opens the keyboard
	 * and scrolls the outer view down after 300 ms. Returning true consumes the event, so the
	 * EditText does not handle the touch itself.
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			getFaceBtn().setVisibility(View.VISIBLE);
			getKeyboardFaceBtn().setVisibility(View.GONE);
			new android.os.Handler().postDelayed(new Runnable() {
				public void run() {
					getUserChatScrollView().scrollTo(0, 3000);
				}

			}, 300);
			SoftKeyboard.show(getMsgInput());
			return true;
		}
	};

	/**
	 * Like the other view getters below, it looks the view up only while the field is null, so the
	 * listener is attached exactly once.
	 */
	private ImageView getFaceBtn() {
		if (face_btn == null) {
			face_btn = (ImageView) findViewById(R.id.face_btn);
			face_btn.setOnClickListener(this);
		}
		return face_btn;
	}

	private ImageView getIconChatPicBtn() {
		if (icon_chat_pic == null) {
			icon_chat_pic = (ImageView) findViewById(R.id.icon_chat_pic);
			icon_chat_pic.setOnClickListener(this);
		}
		return icon_chat_pic;
	}

	private ImageView getKeyboardFaceBtn() {
		if (keyboard_face == null) {
			keyboard_face = (ImageView) findViewById(R.id.keyboard_face);
			keyboard_face.setOnClickListener(this);
		}
		return keyboard_face;
	}

	/**
	 * The sizing runs only on the first call and only if the stored keyboard size exceeds 150.
	 * Later calls, including the one from the keyboard_face click, just return the field. The
	 * layout listener in initMainUI may also assign this field.
	 */
	private View getFacePager() {
		if (vFacePager == null) {
			vFacePager = findViewById(R.id.chat_face_container);
			rl_bottom = findViewById(R.id.rl_bottom);
			if (MyApplication.getmKeyboardSize() > 150) {
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) rl_bottom.getLayoutParams();
				lParams.height = (int) (MyApplication.getmKeyboardSize() + getResources().getDimension(R.dimen.general_control_hight) + 2
						* getResources().getDimension(R.dimen.general_line_hight));
				rl_bottom.setLayoutParams(lParams);
				RelativeLayout.LayoutParams lParams2 = (RelativeLayout.LayoutParams) vFacePager.getLayoutParams();
				lParams2.height = MyApplication.getmKeyboardSize();
				vFacePager.setLayoutParams(lParams2);
			}
		}
		return vFacePager;
	}

	private EditText getMsgInput() {
		if (msg_input == null) {
			msg_input = (EditText) findViewById(R.id.msg_input);
			msg_input.setOnTouchListener(onTouchListener);
		}
		return msg_input;
	}

	public UserChatScrollView getUserChatScrollView() {
		if (userChatScrollView == null) {
			userChatScrollView = (UserChatScrollView) findViewById(R.id.scrollView);
		}
		return userChatScrollView;
	}

	public PullToRefreshListView getPullRefreshListView() {
		if (mPullRefreshListView == null) {
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.chat_message_list);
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
	 * Created once, bound to the shared message list; later data changes reach it only through
	 * notifyDataSetChanged.
	 */
	public User_Chat_Adapter getTemplate_Activity_Fragment_Adapter() {
		if (mActivities_DiscussionArea_Adapter == null) {
			mActivities_DiscussionArea_Adapter = new User_Chat_Adapter(mContext, getDataList(), chatsList);
		}
		return mActivities_DiscussionArea_Adapter;
	}

	/**
	 * A message with what 1 refreshes the adapter and what 2 jumps to the last row; other codes
	 * are ignored.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
			} else if (msg.what == 2) {
				getListView().setSelection(getDataList().size() - 1);
			}
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			if (getDataList().size() >= position) {
			}
		}
	};

	/**
	 * 下拉刷新回调
	 */
	private OnRefreshListener<ListView> onRefreshListener = new OnRefreshListener<ListView>() {

		// Acts only when the current mode shows the header. It fetches the next page only if more
		// pages may exist and no request is running; otherwise it ends the refresh at once so the
		// indicator stops.
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (refreshView.getCurrentMode().showHeaderLoadingLayout()) {
				String label = getLastUpdatedLabel();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (isGetScrollData && !isInvoking) {
					getData(page);
				} else {
					// 不允许加载更多或者正在加载
					getPullRefreshListView().onRefreshComplete();
				}
			}
		}
	};

	/**
	 * Formats the current time with date and time shown and all fields abbreviated, for the pull
	 * header's last-updated text.
	 */
	public String getLastUpdatedLabel() {
		String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_ALL);
		return label;
	}

	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	/**
	 * Nothing happens when processStr returns an empty string. The message is appended locally
	 * only after the server reports success, so a failed send leaves the text in the input box.
	 * fromSelf "YES" marks the row as sent by this user.
	 */
	private void sendTextMessage() {
		final String msg = NormalUtil.processStr(getMsgInput().getText().toString());
		if (!"".equals(msg)) {
			getLoadingDialog().showDialog(this, "发送中", true);
			SoftKeyboard.hide(getMsgInput());
			getUserChatScrollView().scrollTo(0, 0);
			isInvoking = true;
			RequestParams params = new RequestParams();
			params.put("method", "sendChatAction");
			params.put("contentType", "ContentTypeText");
			params.put("otherNickname", otherNickName);
			params.put("contents", msg);
			params.put("token", NormalUtil.getAccessToken());
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
					isInvoking = false;
					getLoadingDialog().hideDialog(UserSingleChatActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					NormalUtil.processResponseData(responseBody, new ResponseDataListener() {
						@Override
						public void response(boolean success, JSONObject json) {
							isInvoking = false;
							getLoadingDialog().hideDialog(UserSingleChatActivity.this);
							if (success) {
								getMsgInput().setText("");
								Chat chat = new Chat();
								chat.contents = msg;
								chat.contentType = "ContentTypeText";
								chat.fromSelf = "YES";
								chat.sendTime = TimeUtil.castLastDate(System.currentTimeMillis());
								lastMessage = chat;
								getDataList().add(chat);
								getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
								getListView().setSelection(getDataList().size());
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Adding the File to RequestParams throws FileNotFoundException when it cannot be opened,
	 * which ends the method with a toast before any request is sent. On success the row holds the
	 * local file's Uri rather than a server address.
	 */
	private void sendImageMessage(final File file) {
		getLoadingDialog().showDialog(this, "请稍候...", true);
		SoftKeyboard.hide(getMsgInput());
		getUserChatScrollView().scrollTo(0, 0);
		RequestParams params = new RequestParams();
		try {
			params.put("method", "sendChatAction");
			params.put("contentType", "ContentTypeImage");
			params.put("otherNickname", otherNickName);
			params.put("image", file);
			params.put("token", NormalUtil.getAccessToken());
		} catch (FileNotFoundException e) {
			isInvoking = false;
			e.printStackTrace();
			getLoadingDialog().hideDialog(this);
			NormalUtil.showToast(mContext, "图片不存在");
			return;
		}
		isInvoking = true;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				isInvoking = false;
				getLoadingDialog().hideDialog(UserSingleChatActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new ResponseDataListener() {

					@Override
					public void response(boolean success, JSONObject json) {
						isInvoking = false;
						getLoadingDialog().hideDialog(UserSingleChatActivity.this);
						if (success) {
							getMsgInput().setText("");
							Chat chat = new Chat();
							chat.contents = Uri.fromFile(file);
							chat.contentType = "ContentTypeImage";
							chat.fromSelf = "YES";
							chat.sendTime = TimeUtil.castLastDate(System.currentTimeMillis());
							lastMessage = chat;
							getDataList().add(chat);
							getTemplate_Activity_Fragment_Adapter().notifyDataSetChanged();
							getListView().setSelection(getDataList().size());
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									getListView().setSelection(getDataList().size());
								}
							}, 1000);
						}
					}
				});
			}
		});
	}

	/**
	 * Request codes for startActivityForResult: 2 for the camera and 1 for the gallery.
	 * onActivityResult dispatches on them.
	 */
	private static final int PHOTOHRAPH = 2;// 拍照
	private static final int PHOTORESOULT = 1;// 相册

	/**
	 * Decodes in two passes: first bounds only, then a subsampled bitmap. The result is written as
	 * a JPEG at quality 0.85 under a time-stamped name kept in path. Example: a 4000x3000 photo on
	 * a 1080x1920 screen gives wRatio ceil(3.70)=4 and hRatio ceil(1.5625)=2; both exceed 1, so
	 * inSampleSize is 4. A 1000x3000 photo gives wRatio 1, so it is decoded at full size. The
	 * method returns false and shows a toast on a missing file or any exception.
	 */
	private boolean processFile(File file) {
		boolean status = false;
		if (file != null && file.exists()) {
			try {
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				InputStream boundsStream = getContentResolver().openInputStream(Uri.fromFile(file));
				try {
					BitmapFactory.decodeStream(boundsStream, null, op);
				} finally {
					boundsStream.close();
				}

				int wRatio = (int) Math.ceil(op.outWidth / (float) (MyApplication.getInstance().getScreenWidth()));
				int hRatio = (int) Math.ceil(op.outHeight / (float) (MyApplication.getInstance().getScreenHeight()));
				op.inSampleSize = 1;
				// If both of the ratios are greater than 1, sample down by the larger one

				if (wRatio > 1 && hRatio > 1) {
					if (wRatio > hRatio) {
						op.inSampleSize = wRatio;
					} else {
						op.inSampleSize = hRatio;
					}
				}
				op.inJustDecodeBounds = false;
				Bitmap pic = ImageUtil.loadExifBitmap(file.getPath(), op, true);
				path = FileUtils.getSDApplicationNormalPicDir() + System.currentTimeMillis() + ".jpg";
				status = FileUtils.saveBitmapToFile(pic, path, 0.85f);
			} catch (Exception e) {
				e.printStackTrace();
				NormalUtil.showToast(mContext, "图片处理失败");
			}
		} else {
			NormalUtil.showToast(mContext, "图片不存在");
		}
		return status;
	}

	/**
	 * Opens the gallery picker wrapped in a chooser with no title; the result returns under
	 * PHOTORESOULT.
	 */
	private void selectAvatarFromAlbum() {
		Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 调用android的图库
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, PHOTORESOULT);
	}

	/**
	 * The camera writes to the fixed file from getSDApplicationCameraPicFile, which
	 * onActivityResult reads back under PHOTOHRAPH.
	 */
	private void selectAvatarFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 通过创建URI来存储相机拍照照片
		Uri imageUri = Uri.fromFile(FileUtils.getSDApplicationCameraPicFile());

		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, PHOTOHRAPH); // 启动相机程序
	}

	/**
	 * Inflates a new content view on every call but creates the window only when the field is
	 * null. dismiss nulls the field, so after a dismissal a fresh window is built. Tapping the
	 * dimmed backdrop dismisses it; the three buttons route to onClick.
	 */
	private void showCheckPicPopMenu() {
		mPopuRootView = View.inflate(mContext, R.layout.temp_inflate_select_photos_popu_layout, null);
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
		mPopuRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(mCheckPicWindow);
			}
		});
		mPopuRootView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
		((Button) mPopuRootView.findViewById(R.id.tip_label)).setText("获取照片");
		Button email = (Button) mPopuRootView.findViewById(R.id.fromcamera);
		email.setText("拍照");
		email.setOnClickListener(this);

		Button mobile = (Button) mPopuRootView.findViewById(R.id.fromphotos);
		mobile.setText("从手机相册选择");
		mobile.setOnClickListener(this);

		Button cancelbtn = (Button) mPopuRootView.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);

		if (mCheckPicWindow == null) {
			mCheckPicWindow = new PopupWindow(mContext);
			mCheckPicWindow.setWidth(LayoutParams.FILL_PARENT);
			mCheckPicWindow.setHeight(LayoutParams.FILL_PARENT);
			mCheckPicWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			mCheckPicWindow.setFocusable(false);
			mCheckPicWindow.setOutsideTouchable(true);

		}

		mCheckPicWindow.setContentView(mPopuRootView);
		show(mCheckPicWindow);

	}

	/**
	 * Plays the slide-out animation on the current content view. When it ends, the window is
	 * dismissed and the field is nulled in a posted runnable, so a second dismiss in the meantime
	 * finds the field already cleared.
	 */
	private void dismiss(PopupWindow mUserPopWindow) {
		if (mUserPopWindow != null) {
			mPopuRootView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out));
			mPopuRootView.getAnimation().setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							if (mCheckPicWindow != null) {
								mCheckPicWindow.dismiss();
								mCheckPicWindow = null;
							}
						}
					});
				}
			});
		}

	}

	/**
	 * Anchors the popup at the bottom of the decor view with no offset.
	 */
	private void show(PopupWindow mUserPopupWindow) {
		if (mUserPopupWindow != null) {
			mUserPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			mUserPopupWindow.update();
		}
	}

	/**
	 * Back first closes an open popup, then scrolls a scrolled chat back to the top, and only then
	 * sets the result and finishes. It returns true for back; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCheckPicWindow != null && mCheckPicWindow.isShowing()) {
				dismiss(mCheckPicWindow);
			} else {
				if (getUserChatScrollView().getScrollY() > 0) {
					getUserChatScrollView().scrollTo(0, 0);
				} else {
					backPreView();
					this.finish();
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * The returned Intent carries the launching position and lastMessage, which is null if nothing
	 * was sent here.
	 */
	private void backPreView() {
		if (position != -1) {
			Intent data = new Intent();
			data.putExtra("position", position);
			data.putExtra("chat", lastMessage);
			setResult(RESULT_OK, data);
		}
	}

	/**
	 * A gallery pick is resolved to a file path and sent as is. A camera shot is read from the
	 * fixed camera file, downsized by processFile and sent as the saved copy at path. Any other
	 * result code sends nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {// 结果码.
			if (requestCode == PHOTORESOULT) { // 如果是直接从相册获取
				if (data != null) {
					Uri mUri = CameraUtil.cameraPicsProcesser(data, mContext, false);
					if (mUri != null) {
						String picPath = FileUtils.uri2Path(mUri, mContext);
						File file = new File(picPath);
						sendImageMessage(file);
					}
				}
			} else if (requestCode == PHOTOHRAPH) {// 如果是调用相机拍照时
				CameraUtil.cameraPicsProcesser(data, mContext, false);
				File file = FileUtils.getSDApplicationCameraPicFile();
				if (file.exists() && file.isFile() && processFile(file)) {
					if (!"".equals(NormalUtil.processStr(path))) {
						sendImageMessage(new File(path));
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	/**
	 * face_btn shows the keyboard icon, hides the keyboard and scrolls the outer view down.
	 * keyboard_face does the reverse and reopens the keyboard. msg_send is ignored while a request
	 * is in flight.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fromphotos:// 选择相册
			dismiss(mCheckPicWindow);
			selectAvatarFromAlbum();
			break;
		case R.id.fromcamera:// 拍照
			dismiss(mCheckPicWindow);
			selectAvatarFromCamera();
			break;
		case R.id.cancelbtn:// 取消
			dismiss(mCheckPicWindow);
			break;
		case R.id.icon_chat_pic:
			showCheckPicPopMenu();
			break;
		case R.id.face_btn:
			getUserChatScrollView().scrollTo(0, 3000);
			getKeyboardFaceBtn().setVisibility(View.VISIBLE);
			getFaceBtn().setVisibility(View.GONE);
			SoftKeyboard.hide(msg_input);
			break;
		case R.id.keyboard_face:
			getFaceBtn().setVisibility(View.VISIBLE);
			getKeyboardFaceBtn().setVisibility(View.GONE);
			vFacePager = getFacePager();
			getUserChatScrollView().scrollTo(0, 3000);
			SoftKeyboard.show(msg_input);
			break;
		case R.id.msg_send:
			if (!isInvoking) {
				sendTextMessage();
			}
			break;
		case R.id.left_btn:
			backPreView();
			this.finish();
			break;
		default:
			break;
		}
	}

}
