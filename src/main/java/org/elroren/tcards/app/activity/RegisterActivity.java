/*
 * Runs the registration screen: the user types an account and an SMS code, and the screen checks
 * the code with the server before moving to the personal-information step. Two text watchers keep
 * the buttons in step with the input. The send-code button is enabled only for an account that
 * looks like an email or mobile number. The next button is enabled once both fields are non-empty.
 * Each button posts a request to Constants.BASEURL through AsyncHttpClient. The shared isInvoking
 * flag makes both buttons ignore clicks until the running request's callback clears it. The top
 * bar layout is picked by theme, and its back button and the system back key both close the screen
 * with a push-bottom-out animation.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.cache.CacheUserInfo;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.MediaUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.SoftKeyboard;
import org.elroren.tcards.app.util.TopViewUtil;
import org.elroren.tcards.app.widget.LineEditText;
import org.elroren.tcards.app.widget.MxgsaTagHandler;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *注册类
 */
public class RegisterActivity extends  BaseActivity implements View.OnClickListener{
	//注册按钮
	private Button  nextBtn;
	//验证码的返回值
	private  String code;
	//获取验证码按钮
	private  Button code_btn;
	/**
	 * accountText holds the phone number or email typed by the user, and codeText the verification
	 * code. Both are read by the watchers and by every request method.
	 */
	private  LineEditText accountText,codeText;
	/**
	 * 是否有请求正在进行
	 */
	protected boolean isInvoking = false;
	/**
	 * 显示顶部布局的线性布局
	 */
	private LinearLayout top_topbar_containerLinearLayout;
	/**
	 * The activity itself, kept so the anonymous listeners and HTTP callbacks can reach it for
	 * toasts, the loading dialog and intents, where "this" would be the callback.
	 */
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initMainUI runs, because the MxgsaTagHandler built there receives mContext.
		mContext = this;
		setContentView(R.layout.activity_register);
		// Both init methods look views up with findViewById, so they must run after
		// setContentView.
		initTopUI();
		initMainUI();
	}
	/**
	 * 初始化主页面UI
	 */
	private void initMainUI() {
		nextBtn = (Button) findViewById(R.id.register_btn);
		code_btn = (Button) findViewById(R.id.code_btn);
		nextBtn.setOnClickListener(nextBtnOnCLickListener);
		code_btn.setOnClickListener(codeBtnOnCLickListener);
		accountText = (LineEditText) findViewById(R.id.account);
		codeText = (LineEditText) findViewById(R.id.code);
		//监听账号输入
		accountText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String emailRregex = "[a-zA-Z0-9_]{1,50}+@[a-zA-Z0-9]+(\\.[a-zA-Z]+){1,3}"; //      邮箱Email验证
				// Accepts exactly 11 digits starting with 1, so "13812345678" matches while
				// "23812345678" or a 10-digit number does not.
				String mobileRregex = "^[1]([0-9]{2})[0-9]{8}$";
				// Trimmed, so leading or trailing spaces do not stop a valid account from
				// matching.
				String account = accountText.getText().toString().trim();
				String code  = codeText.getText().toString();
				if(!"".equals(account)&&(account.matches(emailRregex)||account.matches(mobileRregex))){
					code_btn.setEnabled(true);
					code_btn.setTextColor(getResources().getColor(R.color.white));
					code_btn.setBackgroundResource(R.drawable.blue_round_corner);
				}else{
					code_btn.setEnabled(false);
					code_btn.setTextColor(Color.parseColor("#808080"));
					code_btn.setBackgroundResource(R.drawable.gray_round_corner_normal);
				}
				// The next button only needs both fields non-empty, so it can be enabled even when
				// the account matches neither pattern.
				if("".equals(code)||"".equals(account)||code.length()<0){
					nextBtn.setEnabled(false);
					nextBtn.setBackgroundResource(R.drawable.dark_gray_round_corner_normal);
				}else{
					nextBtn.setEnabled(true);
					nextBtn.setBackgroundResource(R.drawable.blue_round_corner);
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
		//短信验证
		codeText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Repeats the next-button rule from the account watcher so that typing in either
				// field updates the button.
				String account = accountText.getText().toString().trim();
				String code  = codeText.getText().toString();
				if("".equals(code)||"".equals(account)||code.length()<0){
					nextBtn.setEnabled(false);
					nextBtn.setBackgroundResource(R.drawable.dark_gray_round_corner_normal);
				}else{
					nextBtn.setEnabled(true);
					nextBtn.setBackgroundResource(R.drawable.blue_round_corner);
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
		scrollView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the soft keyboard when a touch starts on the scroll area. Returning false
				// leaves the event to the ScrollView so scrolling still works.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(RegisterActivity.this.accountText != null){
						SoftKeyboard.hide(RegisterActivity.this.accountText);
					}
				}
				return false;
			}
		});
		TextView lost_password_label = (TextView)findViewById(R.id.lost_password_label);
		// The agreement text uses the custom tags aa and bb, which Html.fromHtml passes to
		// MxgsaTagHandler together with the blue color. The same tag names are then stored on the
		// view under R.id.label1 and R.id.label2.
		lost_password_label.setText(Html.fromHtml("点击下一步,即表示您已阅读了<aa>隐私政策</aa>并同意<bb>服务条款</bb>", null, new MxgsaTagHandler(mContext,getResources().getColor(R.color.blue))));
		lost_password_label.setTag(R.id.label1, "aa");
		lost_password_label.setTag(R.id.label2, "bb");
		lost_password_label.setClickable(true);
		lost_password_label.setFocusable(true);
		// LinkMovementMethod lets clickable spans inside the text receive taps.
		lost_password_label.setMovementMethod(LinkMovementMethod.getInstance());
	}
	/**
	 * 获取顶部布局的容器的线性布局
	 */
	private LinearLayout getTopBarCntainerLinearLayout(){
		// The container is looked up once and cached in the field on later calls.
		if(top_topbar_containerLinearLayout == null){
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}
	/**
	 * 初始化顶部布局,确定顶部布局的ID，以及相应的监听器及数据
	 */
	public void initTopUI(){
		final LinearLayout top_topbar_containerLinearLayout = getTopBarCntainerLinearLayout();
		// theme_style 803 and 802 select their own top bar layouts, and any other value uses the
		// default layout_topbar.
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, "注册", true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, "注册", true, false);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, "注册", true, false);
		}
		//确定返回按钮的事件区域
		for(int i = 0;i < top_topbar_containerLinearLayout.getChildCount();i++){
			RelativeLayout leftRightRelativeLayout = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
			if(leftRightRelativeLayout.getVisibility() != View.GONE){
				RelativeLayout left_btn_WidgetRelativeLayout = (RelativeLayout) leftRightRelativeLayout.getChildAt(0);
				View titleView = leftRightRelativeLayout.getChildAt(1);
				TopViewUtil.processingGrandson(leftRightRelativeLayout, left_btn_WidgetRelativeLayout, titleView, "back_btn" , "none_btn");
				// The activity's onClick acts only when the clicked view's id is R.id.left_btn.
				left_btn_WidgetRelativeLayout.setOnClickListener(this);
				break;
			}
		}
	}
	private View.OnClickListener nextBtnOnCLickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// While a request is running, the click is dropped rather than queued.
			if(!isInvoking ){
				verificatTelAction();

			}
		}
	};
	private View.OnClickListener codeBtnOnCLickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(!isInvoking ){
				sendCode();

			}
		}
	};

	/**
	 * 注册账号时验证手机号的有效性
	 */
	private void verificatPhoneNumber(){
		// The flag is raised before the request is sent and cleared in both the failure callback
		// and the parsed-response callback.
		isInvoking = true;
		final RequestParams params = new RequestParams();
		params.put("method", "verificatPhoneNumberAction");
		params.put("phoneNumber", accountText.getText().toString());//注册账号
		params.put("token", NormalUtil.getAccessToken());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL,params, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				isInvoking = false;
				// Only this request's failure path hides the loading dialog.
				getLoadingDialog().hideDialog((Activity)mContext);
			};

			public void onSuccess(int status, Header[] headers, byte[] body) {
				NormalUtil.processResponseData(body, new HttpUtil.ResponseDataListener() {
					@Override
					public void response(boolean isSuccess, JSONObject resJsonObject) {
						isInvoking = false;
						if(isSuccess){
							try {
								if(resJsonObject.has("verificatString")){
									// Stores the server-returned verificatString in the code
									// field. The toast is shown only when NormalUtil.processStr
									// leaves it non-empty.
									code = resJsonObject.getString("verificatString");
									if(!"".equals(NormalUtil.processStr(code))){
										NormalUtil.showToast(mContext, "验证码已经发送到您的手机，请注意查收");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});
	}
	/**
	 * 注册账号时验证是否存在该账号
	 */
	private void checkUserNameDuplicate(){
		// Unlike the other requests, this method does not raise isInvoking, though its callbacks
		// clear it.
		final RequestParams params = new RequestParams();
		params.put("method", "checkUserNameDuplicate");
		params.put("username", accountText.getText().toString());//注册账号
		params.put("usernameType", "tel");//tel (手机)
		params.put("token", NormalUtil.getAccessToken());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL,params, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				isInvoking = false;
			};

			public void onSuccess(int status, Header[] headers, byte[] body) {
				NormalUtil.processResponseData(body, new HttpUtil.ResponseDataListener() {
					@Override
					public void response(boolean isSuccess, JSONObject resJsonObject) {
						isInvoking = false;
						if(isSuccess){
							try {
								if(resJsonObject.has("duplicateOrNot")){
									String noDuplicateAction = resJsonObject.getString("duplicateOrNot");
									// When the duplicateOrNot value passes NormalUtil.isValidate,
									// the code is sent at once, and sendCode raises the flag
									// again. Otherwise the raw response and value are shown as a
									// toast.
									if(NormalUtil.isValidate(noDuplicateAction)){
										sendCode();
									}else{
										NormalUtil.showToast(mContext, resJsonObject.toString()+noDuplicateAction);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});
	}

	/**
	 * 发送验证码
	 */
	private void sendCode(){
		isInvoking = true;
		final RequestParams params = new RequestParams();
		params.put("method", "sendCode");
		// The account is trimmed here, while verificatPhoneNumber and checkUserNameDuplicate send
		// it untrimmed.
		params.put("phoneNumber", accountText.getText().toString().trim());//注册账号
		params.put("token", NormalUtil.getAccessToken());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL,params, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				isInvoking = false;
			};

			public void onSuccess(int status, Header[] headers, byte[] body) {
				NormalUtil.processResponseData(body, new HttpUtil.ResponseDataListener() {
					@Override
					public void response(boolean isSuccess, JSONObject resJsonObject) {
						isInvoking = false;
						if(isSuccess){
							NormalUtil.showToast(mContext, "验证码已经发送到您的手机，请注意查收");
						}else{
							// On a rejected response, the toast shows the raw JSON followed by
							// "false".
							NormalUtil.showToast(mContext, resJsonObject.toString()+isSuccess);
						}
					}
				});
			}
		});
	}
	//手机验证码验证，成功后进入填写个人信息页面
	private void verificatTelAction(){
		isInvoking = true;
		final RequestParams params = new RequestParams();
		params.put("method", "verificatTelAction");
		params.put("phoneNumber", accountText.getText().toString().trim());//注册账号
		params.put("code",codeText.getText().toString().trim());//验证码
		// Sends the parameters as a JSON body instead of form fields. No token is added for this
		// request, unlike the others.
		params.setUseJsonStreamer(true);//以JSON流方式提交参数
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL,params, new AsyncHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				isInvoking = false;
			};

			public void onSuccess(int status, Header[] headers, byte[] body) {
				NormalUtil.processResponseData(body, new HttpUtil.ResponseDataListener() {
					@Override
					public void response(boolean isSuccess, JSONObject resJsonObject) {
						isInvoking = false;
						if(isSuccess){
							// The trimmed account overwrites the userName of the current cached
							// user, which is then stored through a new CacheUserInfo.
							MyUser cacheUser = NormalUtil.getCurrentUser();
							cacheUser.userName = accountText.getText().toString().trim();
							CacheUserInfo cacheUserInfo = new CacheUserInfo();
							cacheUserInfo.setUser(cacheUser);
							// The activity is not finished, so it stays on the back stack under
							// the personal-information screen.
							startActivity(new Intent( mContext, RegisterPersonalInfomationActivity.class));
						}
					}
				});
			}
		});
	}

	/**
	 * 输入硬键盘的返回按钮监听器，隐藏输入软键盘
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hides the keyboard on the hardware back key, then lets the default handling go on.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(accountText != null){
				SoftKeyboard.hide(accountText);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed has finished the activity, so the exit animation replaces
		// the default transition.
		MediaUtil.exitActivityPushBottomOutAnimation(RegisterActivity.this);
	}
	@Override
	public void onClick(View arg0) {
		// Any id other than left_btn is ignored.
		switch (arg0.getId()) {
		case R.id.left_btn:
			RegisterActivity.this.finish();
			MediaUtil.exitActivityPushBottomOutAnimation(RegisterActivity.this);
			break;
		default:
			break;
		}
	}
}
