/*
 * Shows a form where the user types a username and asks the server to send a new password. The top
 * bar is chosen by theme_style and built by TopViewUtil, and its left view is routed to onClick.
 * Tapping the reset button posts one JSON request through AsyncHttpClient while a loading dialog
 * is shown, and isInvoking blocks repeat submissions until a reply or failure arrives. On a
 * successful reply a toast is shown and the screen closes. The exit routine clears the login flag
 * and cached user data, opens LoginActivity and finishes every activity tracked by the
 * application.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.cache.CacheUserInfo;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set to this in onCreate so the anonymous HTTP handlers can reach the activity, since inside
	 * them this refers to the handler.
	 */
	private Context  mContext;
	private LinearLayout top_topbar_containerLinearLayout;
	private EditText keyword;
	private Button reset_btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTopUI and initMainUI, because both look up views with
		// findViewById.
		setContentView(R.layout.activity_reset_password);
		
		mContext = this;
		
		initTopUI();
		
		initMainUI();
	}

	public void initMainUI(){
	
		keyword = (EditText) findViewById(R.id.keyword);
		reset_btn = (Button) findViewById(R.id.reset_btn);
		reset_btn.setOnClickListener(this);
	}

	public void initTopUI(){
		// The theme_style value picks which top bar layout id is passed; any value other than the
		// two checked falls back to layout_topbar.
		if(MyApplication.getInstance().theme_style == 803){
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "忘记密码", true, false);
		}else if(MyApplication.getInstance().theme_style == 802){
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "忘记密码", true, false);
		}else{
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "忘记密码", true, false);
		}
		// Finds the first child of the container that is not GONE, which is taken as the active
		// bar, wires it, and stops at the break.
		for(int i=0;i<getTopBarCntainerLinearLayout().getChildCount();i++){
			RelativeLayout realTopBarView = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
			if(realTopBarView.getVisibility() == View.GONE){
				continue;
			}
			// Assumes the visible bar's first child is a RelativeLayout and its second is the
			// right-side view; any other structure throws ClassCastException here.
			RelativeLayout leftView = (RelativeLayout) realTopBarView.getChildAt(0);
			View rightView = realTopBarView.getChildAt(1);
			TopViewUtil.processingGrandson(realTopBarView, leftView, rightView, "back_btn", "none_btn");
			
			// The click does something in onClick only when this view's id is left_btn.
			leftView.setOnClickListener(this);
			break;
		}
	}
	/**
	 * Looks the container up on the first call and then returns the cached reference.
	 */
	private LinearLayout getTopBarCntainerLinearLayout(){
		if(top_topbar_containerLinearLayout == null){
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	public void exit() {
		getLoadingDialog().showDialog(this, "登出中...", true);
		// commit writes the cleared login flag synchronously before the user cache is wiped and
		// the login screen opens.
		MyApplication.getInstance().getDefaultEditer().putBoolean("isloginsuccess", false).commit();
		CacheUserInfo mCacheUserInfo = new CacheUserInfo();
		mCacheUserInfo.clearData();
		//关闭所有页面,打开登陆页面
		Intent mIntent = new Intent(mContext,LoginActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets LoginActivity start as the other tracked activities are
		// finished below.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mIntent);
		if(MyApplication.getInstance().activities != null && MyApplication.getInstance().activities.size() > 0){
			HashMap<String, SoftReference<Activity>> activities = MyApplication.getInstance().activities;
			if(activities != null){
				for(String key :activities.keySet()){
					Activity activity = activities.get(key).get();
					activity.finish();
				}
			}
		}
	}

	/**
	 * True from the moment a reset request is sent until its failure or response callback runs;
	 * onClick checks it.
	 */
	private boolean isInvoking = false;
	public void forgotPasswordAction(){
		// The dialog opened here is hidden in both the failure path and the parsed-response path.
		getLoadingDialog().showDialog((Activity)mContext, "请稍候...", true);
		isInvoking = true;
		RequestParams params = new RequestParams();
		/**
		 * 传递非文件之外的数据
		 */
		params.put("method", "forgotPasswordAction");
		params.put("username", keyword.getText().toString().trim());
		params.put("token", NormalUtil.getAccessToken());
		/**
		 * 以JSON方式提交数据
		 */
		params.setUseJsonStreamer(true);
		/**
		 * 创建客户端，并执行POST提交任务
		 */
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// HTTP failures go to the application-wide error listener along with the status
				// code.
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
				isInvoking = false;
				/*
				 * 关闭加载数据对话框
				 */
				getLoadingDialog().hideDialog((Activity)mContext);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				NormalUtil.processResponseData(responseBody,
						new HttpUtil.ResponseDataListener() {

							@Override
							public void response(boolean isSuccess, JSONObject json) {
								/*
								 * 关闭加载数据对话框
								 */
								getLoadingDialog().hideDialog((Activity)mContext);
								isInvoking = false;
								// When isSuccess is false, only the dialog is closed and the flag
								// is reset, so the user stays on the form and can retry.
								if (isSuccess) {
									NormalUtil.showToast(mContext, "新密码已发送到您手机,请注意查收！");
									finish();
								}
							}
						});
			}
			
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reset_btn:
			 // Input that is empty after trimming is ignored; otherwise a request is sent only if
			 // none is pending.
			 if("".equals(keyword.getText().toString().trim())) {
        	 }else if(!isInvoking){
        		 forgotPasswordAction();
        	 }
			break;
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

}
