/*
 * Collects a friend search keyword and hands it to SearchFriendsResultActivity. The top bar is
 * picked by theme_style, and both its back view and its search view are routed to onClick. Back
 * closes the screen, and search starts the result screen with the typed text as the "keyword"
 * extra, provided the trimmed text is not empty. It also has the same exit routine as the other
 * screens, which clears login state and finishes every tracked activity.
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

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.cache.CacheUserInfo;
import org.elroren.tcards.app.util.TopViewUtil;

public class SearchFriendsActivity extends BaseActivity implements View.OnClickListener{

	private Context mContext;
	private LinearLayout top_topbar_containerLinearLayout;
	private EditText keyword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friends);
		mContext = this;
		initTopUI();
		initMainUI();
	}

	public void initMainUI(){
		keyword = (EditText) findViewById(R.id.keyword);
	}

	public void initTopUI(){
		if(MyApplication.getInstance().theme_style == 803){
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "添加好友", true, true);
		}else if(MyApplication.getInstance().theme_style == 802){
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "添加好友", true, true);
		}else{
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "添加好友", true, true);
		}
		for(int i=0;i<getTopBarCntainerLinearLayout().getChildCount();i++){
			RelativeLayout realTopBarView = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
			if(realTopBarView.getVisibility() == View.GONE){
				continue;
			}
			RelativeLayout leftView = (RelativeLayout) realTopBarView.getChildAt(0);
			View rightView = realTopBarView.getChildAt(1);
			// Passes "search_btn" for the right view, which, unlike on screens that pass
			// "none_btn", also gets a click listener below.
			TopViewUtil.processingGrandson(realTopBarView, leftView, rightView, "back_btn", "search_btn");
			
			leftView.setOnClickListener(this);
			// The right view triggers the search only if its id is right_btn, the case onClick
			// handles.
			rightView.setOnClickListener(this);
			break;
		}
	}
	private LinearLayout getTopBarCntainerLinearLayout(){
		if(top_topbar_containerLinearLayout == null){
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}
	
	/**
	 * Sets the login flag to false, clears cached user info, starts LoginActivity in a new task,
	 * then finishes every activity held in the application's soft-reference map.
	 */
	public void exit() {
		getLoadingDialog().showDialog(this, "登出中...", true);
		MyApplication.getInstance().getDefaultEditer().putBoolean("isloginsuccess", false).commit();
		CacheUserInfo mCacheUserInfo = new CacheUserInfo();
		mCacheUserInfo.clearData();
		//关闭所有页面,打开登陆页面
		Intent mIntent = new Intent(mContext,LoginActivity.class);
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
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.right_btn:
			 // Whitespace-only input does nothing.
			 if("".equals(keyword.getText().toString().trim())) {
        	 }else{
        		 Intent searchIntent = new Intent(mContext,SearchFriendsResultActivity.class);
     	 		 // The emptiness check uses trimmed text, but the extra carries the raw text, so "
     	 		 // bob " is sent with its spaces; the key must match the one
     	 		 // SearchFriendsResultActivity reads.
     	 		 searchIntent.putExtra("keyword", keyword.getText().toString());
     	 		 startActivity(searchIntent);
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
