/*
 * Drives the sign-in screen, which offers password login against the server and third-party
 * authorization through ShareSDK for WeChat and Sina Weibo. Typing an account that ends in "@"
 * queries the local account provider and shows a suggestion list under the field. A successful
 * password login caches the user, sets the "isloginsuccess" preference, records a new account name
 * in the provider, loads card data, then opens MainTabActivity and finishes. Platform callbacks
 * are forwarded through shareHandler to checkThirdPlateformLogin, which asks the server whether
 * the platform uid is bound and sends unbound users to registration. Both flows share isInvoking,
 * which blocks a second password login while a request is running.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.adapter.User_School_InfoList_TanChu_PopupWindow_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.bean.MyUsers;
import org.elroren.tcards.app.cache.CacheUserInfo;
import org.elroren.tcards.app.db.AccountProvider;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil.ResponseDataListener;
import org.elroren.tcards.app.util.MD5Util;
import org.elroren.tcards.app.util.MediaUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.SoftKeyboard;
import org.elroren.tcards.app.util.SystemInfo;
import org.elroren.tcards.app.util.TopViewUtil;
import org.elroren.tcards.app.widget.LineEditText;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the register, Weibo, WeChat and top-bar buttons, and as the
 * ShareSDK action listener for both platforms.
 */
public class LoginActivity extends BaseActivity implements OnClickListener,
		PlatformActionListener {

	/**
	 * Holds this activity, set in onCreate; the (Activity) casts used for the loading dialog
	 * depend on that.
	 */
	private Context mContext;
	private LineEditText editText;
	/**
	 * Backing list for the suggestion adapter. getAccountMaps clears and refills this same list,
	 * so the adapter sees the new rows after notifyDataSetChanged. The item click reads each
	 * entry's "name" key.
	 */
	private List<Map<String, Object>> AccountMaps = new ArrayList<Map<String, Object>>();

	private User_School_InfoList_TanChu_PopupWindow_Adapter mUser_School_InfoList_TanChu_PopupWindow_Adapter;
	private ListView listview;
	private LinearLayout top_topbar_containerLinearLayout;

	/**
	 * setContentView must come before initTopUI and initMainUI, because both look up views from
	 * the inflated layout.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		MediaUtil.startActivityPushBottomAnimation(LoginActivity.this);
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_login);
		initTopUI();
		initMainUI();
	}

	private void initMainUI() {

		TextView register_btn = (TextView) this.findViewById(R.id.register_btn);
		Drawable drawableTop = getResources().getDrawable(
				R.drawable.icon_mobile_register);
		// Sets the icon edge in pixels from the app scale, so a scale of 2.0 gives 100 by 100.
		// setCompoundDrawables uses the bounds already set on each drawable, so every icon needs
		// setBounds first.
		int f = (int) (50 * MyApplication.getInstance().getScale());
		drawableTop.setBounds(0, 0, f, f);
		register_btn.setCompoundDrawables(null, drawableTop, null, null);

		TextView weibo = (TextView) this.findViewById(R.id.weibo);
		drawableTop = getResources().getDrawable(R.drawable.icon_weibo_login);
		drawableTop.setBounds(0, 0, f, f);
		weibo.setCompoundDrawables(null, drawableTop, null, null);

		TextView weixin = (TextView) this.findViewById(R.id.weixin);
		drawableTop = getResources().getDrawable(R.drawable.icon_weixin_login);
		drawableTop.setBounds(0, 0, f, f);
		weixin.setCompoundDrawables(null, drawableTop, null, null);

		register_btn.setOnClickListener(this);
		weibo.setOnClickListener(this);
		weixin.setOnClickListener(this);

		TextView lost_password_label = (TextView) findViewById(R.id.lost_password_label);
		lost_password_label.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,
						ResetPasswordActivity.class);
				startActivity(intent);
			}
		});
		Button loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(loginBtnOnCLickListener);

		editText = (LineEditText) findViewById(R.id.account);
		LineEditText passwordText = (LineEditText) findViewById(R.id.password);
		// Prefills both fields from the launching intent's "username" and "passwordMD5" extras.
		editText.setText(NormalUtil.processStr(getIntent().getStringExtra(
				"username")));
		passwordText.setText(NormalUtil.processStr(getIntent().getStringExtra(
				"passwordMD5")));

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String head = editText.getText().toString();
				// Shows suggestions only when the first "@" is neither the first nor the last
				// character's neighbour, but is itself the last character. "bob@" shows the list.
				// "@", "bob@x" and "a@b@" hide it, because indexOf finds the first "@".
				if (head.length() > 0 && head.contains("@")
						&& head.indexOf("@") != 0
						&& head.indexOf("@") == head.length() - 1) {
					getAccountMaps(head);
					// Calls the adapter getter before showing the list, so the adapter exists and
					// the list is bound to it before it becomes visible.
					getUser_School_InfoList_TanChu_PopupWindow_Adapter()
							.notifyDataSetChanged();
					getListView().setVisibility(View.VISIBLE);
					// Resizes only after the refill, because the height depends on the new row
					// count.
					processListViewHeight();
				} else {
					getListView().setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Returns false so the ScrollView still scrolls. A touch down anywhere dismisses the
		// suggestion list and the keyboard.
		scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (getListView().getVisibility() == View.VISIBLE) {
						getListView().setVisibility(View.GONE);
					}
					if (editText != null) {
						SoftKeyboard.hide(editText);
					}
				}
				return false;
			}
		});

	}

	/**
	 * Gives each row 40 scaled pixels, capped at 240 when there are six or more rows; a single row
	 * gets 80. At a scale of 1.5, three rows give 180, one row gives 120, ten rows give 360 and an
	 * empty list gives 0. The cast requires the list to sit in a RelativeLayout.
	 */
	protected void processListViewHeight() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getListView()
				.getLayoutParams();
		if (AccountMaps.size() >= 6) {
			lp.height = (int) (240 * MyApplication.getInstance().getScale());
		} else if (AccountMaps.size() == 1) {
			lp.height = (int) (80 * MyApplication.getInstance().getScale());
		} else {
			lp.height = (int) (AccountMaps.size() * 40 * MyApplication
					.getInstance().getScale());
		}
		getListView().setLayoutParams(lp);
	}

	/**
	 * Lazily builds the adapter over AccountMaps. The field is assigned before getListView is
	 * called, which in turn calls back here; assigning it later would make the two getters recurse
	 * without end.
	 */
	private User_School_InfoList_TanChu_PopupWindow_Adapter getUser_School_InfoList_TanChu_PopupWindow_Adapter() {
		if (mUser_School_InfoList_TanChu_PopupWindow_Adapter == null) {
			mUser_School_InfoList_TanChu_PopupWindow_Adapter = new User_School_InfoList_TanChu_PopupWindow_Adapter(
					mContext, AccountMaps,
					R.layout.user_schoolinfo_tanchu_popuwindow_listview_item_channel);
			getListView().setAdapter(
					mUser_School_InfoList_TanChu_PopupWindow_Adapter);
		}
		return mUser_School_InfoList_TanChu_PopupWindow_Adapter;
	}

	/**
	 * Lazily finds the list and wires its adapter, background and item click. listview is assigned
	 * before the adapter getter runs, so the mutual call stops after one round.
	 */
	private ListView getListView() {
		if (listview == null) {
			listview = (ListView) findViewById(R.id.list);
			listview.setAdapter(getUser_School_InfoList_TanChu_PopupWindow_Adapter());
			listview.setBackgroundResource(R.drawable.white_round_corner_normal);
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// Indexes AccountMaps directly, which works because the adapter was built over
					// that same list.
					Map<String, Object> map = AccountMaps.get(position);
					editText.setText(map.get("name").toString());
					getListView().setVisibility(View.GONE);
				}
			});

		}
		return listview;
	}

	/**
	 * Refills AccountMaps in place, keeping the adapter's reference valid. The LIKE pattern wraps
	 * the typed text, including its trailing "@", in "%", so "bob@" matches any stored name that
	 * contains it. Characters in head are passed as a selection argument, but any "%" or "_" in
	 * them still act as wildcards. A null or empty cursor falls back to
	 * NormalUtil.getEmailsAccountTailsMaps(head).
	 */
	private void getAccountMaps(String head) {

		if (AccountMaps == null) {
			AccountMaps = new ArrayList<Map<String, Object>>();
		} else {
			AccountMaps.clear();
		}

		String id;
		String accountName;
		Cursor cursor = getContentResolver().query(
				AccountProvider.CONTENT_URI,
				Constants.ACCOUNT_LIST_PROJECTION_FROM,
				"accountname like ? ", new String[] { "%" + head + "%" }, null);

		if (cursor != null && cursor.getCount() > 0) {
			// getColumnIndex returns -1 for a column that is absent, so
			// Constants.ACCOUNT_LIST_PROJECTION_FROM must include "_id" and "accountname".
			int idIndex = cursor.getColumnIndex("_id");
			int accountNameIndex = cursor.getColumnIndex("accountname");
			while (cursor.moveToNext()) {
				id = cursor.getString(idIndex);
				accountName = cursor.getString(accountNameIndex);
				Map<String, Object> map = new HashMap<String, Object>();

				map.put("id", id);
				map.put("name", NormalUtil.processStr(accountName));
				AccountMaps.add(map);
			}
		} else {
			AccountMaps.addAll(NormalUtil.getEmailsAccountTailsMaps(head));

		}
	}

	/**
	 * Looks up the top-bar container once and reuses it afterwards.
	 */
	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	public void initTopUI() {

		LinearLayout top_topbar_containerLinearLayout = getTopBarCntainerLinearLayout();

		// theme_style values 803 and 802 select alternate top-bar layout ids; any other value uses
		// R.id.layout_topbar. Each case gets the same login title and flags.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_10, "登录", true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_11, "登录", true, false);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar, "登录", true, false);
		}
		// Configures only the first visible top-bar child, then stops. Each child and its first
		// grandchild must be RelativeLayouts for the casts to hold. The first grandchild's clicks
		// go to this activity's onClick.
		for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
			RelativeLayout child_relativelayout = (RelativeLayout) top_topbar_containerLinearLayout
					.getChildAt(i);
			if (child_relativelayout.getVisibility() == View.GONE) {
				continue;
			}
			RelativeLayout grandson0 = (RelativeLayout) child_relativelayout
					.getChildAt(0);
			View grandson2 = child_relativelayout.getChildAt(1);
			TopViewUtil.processingGrandson(child_relativelayout, grandson0,
					grandson2, "back_btn", "none_btn");
			grandson0.setOnClickListener(this);
			break;
		}

	}

	/**
	 * Trims the account but not the password, so a password made only of spaces passes this check.
	 * A tap while a request is running is dropped silently.
	 */
	private OnClickListener loginBtnOnCLickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			LineEditText accountText = (LineEditText) findViewById(R.id.account);
			final String account = accountText.getText().toString().trim();
			if ("".equals(account)) {
				NormalUtil.showToast(mContext, "用户名不能为空", 2);
				return;
			}
			LineEditText passwordText = (LineEditText) findViewById(R.id.password);
			final String password = passwordText.getText().toString();
			if ("".equals(password)) {
				NormalUtil.showToast(mContext, "密码不能为空", 2);
				return;
			}
			if (!isInvoking) {
				login(account, password);
			}
		}
	};
	/**
	 * Set to true by login and by checkThirdPlateformLogin, and cleared on every failure and
	 * response path of both. Only the login button reads it.
	 */
	protected boolean isInvoking = false;

	/**
	 * Posts the loginAction method with the MD5 of the typed password, the device id and the push
	 * registration id. The AsyncHttpClient callbacks come back on the UI thread here, which is why
	 * they touch views and dialogs directly.
	 */
	private void login(final String account, final String password) {
		isInvoking = true;

		getLoadingDialog().showDialog((Activity) mContext, "登录中...", true);

		RequestParams params = new RequestParams();
		params.put("method", "loginAction");
		params.put("username", account);
		params.put("passwordMD5", MD5Util.EncoderByMd5(password));
		params.put("deviceToken", SystemInfo.getDeviceId());
		params.put("regId", MyApplication.getInstance().mRegId);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {

				// Reports the status to the app-wide error listener. The flag is then cleared and
				// the dialog hidden, so the user can try again.
				MyApplication
						.getInstance()
						.dataInterfaceErrorListener
						.httpStatus(i,
								throwable);
				isInvoking = false;
				getLoadingDialog().hideDialog((Activity) mContext);
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				NormalUtil.processResponseData(bytes,
						new ResponseDataListener() {

							@Override
							public void response(boolean success,
									JSONObject jsonObject) {
								if (!success) {
									isInvoking = false;
									getLoadingDialog().hideDialog((Activity) mContext);
								} else {

									isInvoking = false;
									// Parses the response body into MyUser, then overwrites
									// userName and password with the typed account and the same
									// hash that was sent.
									final MyUser user = NormalUtil.getBody(
											jsonObject, MyUser.class);
									if (user != null) {

										user.userName = account;
										user.password = MD5Util
												.EncoderByMd5(password);

										CacheUserInfo mCacheUserInfo = new CacheUserInfo();
										mCacheUserInfo.setUser(user);
										MyApplication.getInstance()
												.getDefaultEditer()
												.putBoolean("isloginsuccess",
														true).commit();
										// Inserts the account name only when no row has exactly
										// that name, so repeated logins add no duplicate
										// suggestions. A null cursor skips the insert.
										Cursor cursor = getContentResolver()
												.query(AccountProvider.CONTENT_URI,
														Constants.ACCOUNT_LIST_PROJECTION_FROM,
														"accountname = ?",
														new String[] { account },
														null);
										if (cursor != null
												&& cursor.getCount() == 0) {
											ContentValues values = new ContentValues();
											values.put("accountname", account);
											getContentResolver()
													.insert(AccountProvider.CONTENT_URI,
															values);
										}
										MyApplication
												.getInstance()
												.processBaiDuLocation();

										// The callback ignores its success flag, so
										// MainTabActivity opens whether or not the card data
										// loaded.
										getCardsData(new ResponseDataListener() {

											@Override
											public void response(
													boolean success,
													JSONObject jsonObject) {

												Intent intent = new Intent(
														mContext,
														MainTabActivity.class);
												startActivity(intent);
												// Waits 1000 ms after starting MainTabActivity
												// before it hides the dialog, shows the success
												// toast and finishes this screen. The Handler binds
												// to the current thread's looper.
												Handler delay = new Handler();
												delay.postDelayed(
														new Runnable() {

															@Override
															public void run() {

																getLoadingDialog()
																		.hideDialog(
																				(Activity) mContext);
																NormalUtil
																		.showToastWithImage(
																				mContext,
																				"登录成功",
																				0);
																finish();
															}
														}, 1000);
											}
										});

									} else {

										NormalUtil.showToast(mContext,
												"无效的用户数据", 2);
									}
								}
							}
						});

			}

		});

	}

	/**
	 * type is the currentPlatform string, "weixin" or "sina", and uid comes from the platform's
	 * stored authorization. setUseJsonStreamer sends the parameters as a JSON body. No loading
	 * dialog is shown for this request.
	 */
	public void checkThirdPlateformLogin(final Platform platform,
			final String type) {
		isInvoking = true;

		RequestParams params = new RequestParams();
		params.put("method", "verifyBindAccount");
		params.put("type", type);
		params.put("uid", platform.getDb().getUserId());
		params.setUseJsonStreamer(true);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				MyApplication
						.getInstance()
						.dataInterfaceErrorListener
						.httpStatus(i,
								throwable);
				isInvoking = false;
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				NormalUtil.processResponseData(bytes,
						new ResponseDataListener() {

							@Override
							public void response(boolean success,
									JSONObject jsonObject) {

								// Cleared before the branches, so every server response, good or
								// bad, re-enables password login.
								isInvoking = false;
								if (success) {
									final MyUsers loginMyUsers = NormalUtil
											.getBody(jsonObject, MyUsers.class);

									// Requires both the parsed body and its userMsg. Only userMsg
									// is cached, and then the flow matches the password path with
									// a 500 ms delay before finish.
									if (loginMyUsers != null
											&& loginMyUsers.userMsg != null) {

										CacheUserInfo mCacheUserInfo = new CacheUserInfo();
										mCacheUserInfo
												.setUser(loginMyUsers.userMsg);
										MyApplication
												.getInstance()
												.getDefaultEditer()
												.putBoolean("isloginsuccess",
														true).commit();
										NormalUtil.showToastWithImage(mContext,
												"登录成功", 0);

										getCardsData(new ResponseDataListener() {

											@Override
											public void response(
													boolean success,
													JSONObject jsonObject) {

												Intent intent = new Intent(
														mContext,
														MainTabActivity.class);
												startActivity(intent);
												Handler delay = new Handler();
												delay.postDelayed(
														new Runnable() {

															@Override
															public void run() {
																finish();

															}
														}, 500);

											}
										});

									} else {

										NormalUtil.showToast(mContext,
												"无效的用户数据", 2);
									}
								} else {
									// Treats any unsuccessful response as an unbound account. The
									// platform's icon, name, uid and the type are cached as a new
									// MyUser, so RegisterPersonalInfomationActivity can prefill
									// them. This screen stays open.
									CacheUserInfo mCacheUserInfo = new CacheUserInfo();
									MyUser myUser = new MyUser();
									myUser.userAvatar = platform.getDb()
											.getUserIcon();
									myUser.nickname = platform.getDb()
											.getUserName();
									myUser.registerType = type;
									myUser.uid = platform.getDb().getUserId();

									mCacheUserInfo.setUser(myUser);

									Intent intent = new Intent(
											LoginActivity.this,
											RegisterPersonalInfomationActivity.class);
									startActivity(intent);
								}
							}
						});

			}

		});

	}

	/**
	 * Back first closes an open suggestion list and consumes the event. Otherwise it hides the
	 * keyboard and falls through to super, so back still works normally. getListView may create
	 * the list here on first use.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getListView().getVisibility() == View.VISIBLE) {
				getListView().setVisibility(View.GONE);
				return true;
			} else if (getListView().getVisibility() == View.GONE) {
				if (editText != null) {
					SoftKeyboard.hide(LoginActivity.this);
				}
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * super.onBackPressed finishes the activity before the exit animation call.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MediaUtil.exitActivityPushBottomOutAnimation(LoginActivity.this);
	}

	/**
	 * Forwards only authorization and user-info results, passing the platform as msg.obj so
	 * shareHandler can query its stored uid.
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_AUTHORIZING
				|| action == Platform.ACTION_USER_INFOR) {

			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = platform;
			shareHandler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_AUTHORIZING
				|| action == Platform.ACTION_USER_INFOR) {
			shareHandler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// Prints the stack trace for every action, including those not forwarded.
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_AUTHORIZING
				|| action == Platform.ACTION_USER_INFOR) {
			shareHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	/**
	 * These codes are the message "what" values that shareHandler handles.
	 */
	private static final int MSG_GETCODE_SUCCESS = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;

	/**
	 * 第三方授权结果回调Handler
	 */
	Handler shareHandler = new Handler() {
		// Runs on the thread that created the handler, the main thread for this field, so it can
		// show toasts and start the server check.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_AUTH_CANCEL: { // 授权取消
				Toast.makeText(MyApplication.getInstance(),
						R.string.errcode_cancel, Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_AUTH_ERROR: { // 授权错误
				Toast.makeText(MyApplication.getInstance(),
						R.string.errcode_deny, Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_AUTH_COMPLETE: { // 授权成功
				if (msg.obj != null) {
					NormalUtil.showToastWithImage(MyApplication.getInstance(),
							"授权成功");
					// Depends on onClick having set currentPlatform before authorization started;
					// that string becomes the type sent to the server.
					checkThirdPlateformLogin((Platform) msg.obj, currentPlatform);

				}
			}
				break;

			case MSG_GETCODE_SUCCESS: {
				Toast.makeText(MyApplication.getInstance(),
						R.string.errcode_success, Toast.LENGTH_SHORT).show();
			}
				break;

			}
		}
	};
	/**
	 * Holds "weixin" or "sina" and is set on each platform button click.
	 */
	private String currentPlatform;

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.register_btn:
			startActivity(new Intent(mContext, RegisterActivity.class));
			break;
		case R.id.weixin:
			// WeChat goes through authorize(), whose completion arrives as ACTION_AUTHORIZING.
			currentPlatform = "weixin";
			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			weixin.setPlatformActionListener(this);
			weixin.authorize();
			break;
		case R.id.weibo:
			currentPlatform = "sina";
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			// Clears the stored Weibo authorization first, so each tap authorizes again. SSO is
			// turned off, and showUser(null) fetches the authorized user's profile, which arrives
			// as ACTION_USER_INFOR.
			weibo.removeAccount(true);
			weibo.setPlatformActionListener(this);
			weibo.SSOSetting(false);
			weibo.showUser(null);
			break;
		}

	}

}
