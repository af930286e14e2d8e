/*
 * Changes the logged-in user's password. The three fields are checked locally, the old one against
 * the MD5 hash cached for the current user. Only when all checks pass are the old and new MD5
 * hashes posted with the access token. On success the cached user gets the new hash, a toast is
 * shown and the screen closes. A separate exit routine logs out by clearing the login flag and
 * cached user data, starting LoginActivity and finishing each registered activity.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.cache.CacheUserInfo;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.MD5Util;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.SoftKeyboard;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

public class UserEditPasswordActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private EditText oldPasswordText;
	private EditText passwordText;
	private EditText rePasswordText;
	private LinearLayout top_topbar_containerLinearLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_password);
		mContext = this;
		initTopUI();
		initMainUI();
	}
	
	/**
	 * 修改密码
	 */
	public void modifyPasswordAction(String newPassword) {
        getLoadingDialog().showDialog(this, "请稍候...", true);

        RequestParams params = new RequestParams();
        params.put("method", "modifyPasswordAction");
        // The old password is read from its field when the request is built, after onClick has
        // already checked it.
        params.put("oldPasswordMD5", MD5Util.EncoderByMd5(oldPasswordText.getText().toString()));
        params.put("newPasswordMD5", MD5Util.EncoderByMd5(newPassword));
        params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);

        AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                NormalUtil.processResponseData(bytes, new HttpUtil.ResponseDataListener() {
                    @Override
                    public void response(boolean isSuccess, JSONObject result) {
                        getLoadingDialog().hideDialog(UserEditPasswordActivity.this);
						// On an unsuccessful result only the dialog is hidden; the screen stays
						// open so the user can retry.
						if(isSuccess) {
							// The cached password is what the next change checks the old one against.
							MyUser user = NormalUtil.getCurrentUser();
							user.password = MD5Util.EncoderByMd5(newPassword);
							new CacheUserInfo().setUser(user);
                            NormalUtil.showToastWithImage(mContext, "修改成功");
							finish();
						}
                    }
                });
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(i, throwable);
                getLoadingDialog().hideDialog(UserEditPasswordActivity.this);
            }
        });
	}
	
	/**
	 * 初始化密码输入界面
	 */
	public void initMainUI() {
		oldPasswordText = (EditText)findViewById(R.id.oldPasswordText);
		passwordText = (EditText)findViewById(R.id.passwordText);
		rePasswordText = (EditText)findViewById(R.id.rePasswordText);
		View user_settings_exit = findViewById(R.id.sure_btn);
		user_settings_exit.setOnClickListener(this);
	}

	/**
	 * 顶部标题栏
	 */
	public void initTopUI() {
		// Theme 803 uses layout_topbar_10, 802 uses layout_topbar_11, and others use the default
		// bar, all titled "修改密码".
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "修改密码", true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "修改密码", true, false);
		} else {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "修改密码", true, false);
		}

		// Wires only the first visible title bar; just its left (back) button gets a listener, and
		// the right one is styled as "none_btn".
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			RelativeLayout childView = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
			if (childView.getVisibility() == View.GONE)
				continue;
			RelativeLayout leftButton = (RelativeLayout) childView
					.getChildAt(0);
			View rightButton = childView.getChildAt(1);
			TopViewUtil.processingGrandson(childView, leftButton,
					rightButton, "back_btn", "none_btn");
			leftButton.setOnClickListener(this);
			break;
		}
	}
	
	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout)findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	/**
	 * 退出登录
	 */
	public void exit() {
		getLoadingDialog().showDialog(this, "登出中...", true);
        // Clearing the login flag and cached user before opening the login screen means a later
        // check sees the user as logged out.
        MyApplication.getInstance().getDefaultEditer().putBoolean("isloginsuccess", false).commit();
        // 清除缓存信息
        CacheUserInfo cache = new CacheUserInfo();
        cache.clearData();
		
		Intent intent = new Intent(mContext, LoginActivity.class);
		// NEW_TASK lets the login screen start while the registered activities below are being
		// finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
		if(MyApplication.getInstance().activities != null){
			if(MyApplication.getInstance().activities.size() > 0){
				HashMap<String, SoftReference<Activity>> activitys = MyApplication.getInstance().activities;
				if (activitys == null)
					return;
				// Finishes every activity kept in the application's soft-reference registry, keyed
				// by string.
				for (String key : activitys.keySet()) {
					activitys.get(key).get().finish();
				}
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
			case R.id.sure_btn:
				// Checks run in order, and only the first failing one shows a toast: old password
				// empty, old hash mismatch, new empty, confirmation empty, then the two new
				// entries differing.
				if("".equals(oldPasswordText.getText().toString())){
					NormalUtil.showToast(mContext, "请输入旧密码！");
				}else if(!NormalUtil.processStr(NormalUtil.getCurrentUser().password).equals(MD5Util.EncoderByMd5(oldPasswordText.getText().toString()))) {
					NormalUtil.showToast(mContext, "旧密码输入不正确");
				} else if("".equals(passwordText.getText().toString())){
					NormalUtil.showToast(mContext, "请输入新密码！");
				} else if("".equals(rePasswordText.getText().toString())){
					NormalUtil.showToast(mContext, "请输入确认密码！");
				} else if(!passwordText.getText().toString().equals(rePasswordText.getText().toString())){
					NormalUtil.showToast(mContext, "两次输入的密码不一致！");
				} else{
					// The keyboard is hidden before the loading dialog appears.
					SoftKeyboard.hide(this);
					modifyPasswordAction(passwordText.getText().toString());
				}
				break;
			case R.id.left_btn:
				finish();
				break;
		}
	}
}
