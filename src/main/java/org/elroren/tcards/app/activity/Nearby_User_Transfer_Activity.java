/*
 * Shows a card for the user whose nickname arrives in the launching intent, filled from a server
 * lookup, and lets the viewer open that user's main page or report them. onCreate builds the top
 * bar, then, when a nickname is present, fetchUserBlockData posts the lookup and passes the parsed
 * MyUser to initMainUI, which fills the avatar and wires the two actions. Reporting runs through
 * showJuBaoPopMenu, then a type button, then reportTheUserAction. show, dismiss and onKeyDown
 * share mJuBaoWindow and mPopuRootView, and isInvoking keeps a second report from being posted
 * while one is pending.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil.ResponseDataListener;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

/**
 * 从附近的人中点击进入
 * 来到的时候根据nickname去查询一遍该用户的信息
 * 根据查询来的数据把ui展现出来
 */
public class Nearby_User_Transfer_Activity extends BaseActivity implements OnClickListener {
	private Context mContext;
	private LinearLayout top_topbar_containerLinearLayout;
	/**
	 * Created lazily by showJuBaoPopMenu and reused until the dismiss animation ends, which sets
	 * it back to null so the next opening builds a fresh window.
	 */
	private PopupWindow mJuBaoWindow;
	/**
	 * Content of the current popup; it is replaced on every opening, and dismiss animates it.
	 */
	private View mPopuRootView;

	private String nickname;//从外面进来时候传递的用户昵称

	private boolean isInvoking = false;//防止在上报点击事件的时候，快速地多次点击。多次响应

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_nearby_user_transfer);

		nickname = getIntent().getStringExtra("nickname");

		initTopUI();
		// With no nickname the top bar is still built, but no lookup is sent and the body keeps
		// its layout defaults.
		if(nickname != null){
			fetchUserBlockData();
		}

	}


	/**
	 * 加载查看用户信息的数据
	 * 
	 */
	private void fetchUserBlockData() {
		// The dialog is hidden both in the success listener and in onFailure, so either outcome
		// closes it.
		getLoadingDialog().showDialog((Activity)mContext, "登录中...", true);
		final RequestParams params = new RequestParams();
		params.put("method", "fetchUserBlockData");
		params.put("nickname", nickname);
		params.put("token", NormalUtil.getAccessToken());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int responseCode, Header[] arg1, byte[] arg2) {

				NormalUtil.processResponseData(arg2, new ResponseDataListener() {
					@Override
					public void response(boolean isOK, JSONObject rb) {

						getLoadingDialog().hideDialog((Activity)mContext);

						// The UI is filled only when the server reports success and the body
						// parses into a MyUser; otherwise nothing below is wired.
						if (isOK) {
							MyUser myUser = NormalUtil.getBody(rb, MyUser.class);
							if(myUser != null){
								initMainUI(myUser);
							}
						}

					}
				});

			}
			@Override
			public void onFailure(int responseCode, Header[] headers, byte[] arg2, Throwable error) {
				// HTTP errors go to the application-wide listener; this screen only closes its
				// dialog.
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(responseCode, error);
				getLoadingDialog().hideDialog((Activity)mContext);
			}
		});
	}

	/**
	 * 根据传递进来的数据对mainui进行赋值显示
	 * 
	 * @param myUser
	 */
	public void initMainUI(MyUser myUser) {
		ImageView head = (ImageView)findViewById(R.id.head_image);
		TextView nickname_tv = (TextView)findViewById(R.id.nickname);
		TextView jubao_label = (TextView)findViewById(R.id.jubao_label);
		Button look_btn = (Button)findViewById(R.id.look_btn);

		// The title comes from the nickname passed in, not from the fetched user; only the avatar
		// is taken from myUser.
		nickname_tv.setText(NormalUtil.processStr(this.nickname));
		ImageUtil.setItemRoundImageView(head, myUser.getAvatar(), 0, ImageScaleType.EXACTLY, 180, false);
		
		look_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserPersonalMainPageActivity.class);
				// The nickname is forwarded under the same extra key this screen reads in
				// onCreate.
				intent.putExtra("nickname", NormalUtil.processStr(nickname));
				startActivity(intent);
			}});
		
		jubao_label.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showJuBaoPopMenu();
			}});
	}


	/**
	 *
	 * top_topbar_container 区域view的显示有三种
	 * 我们根据theme_style控制变量进行显示，
	 * 有一些特殊参数的传递我们也需要从外面获取
	 *
	 */
	public void initTopUI() {
		// theme_style 803 selects layout_topbar_10, 802 selects layout_topbar_11, and any other
		// value the plain layout_topbar; the title is the nickname in each case.
		if(MyApplication.getInstance().theme_style == 803){
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),R.id.layout_topbar_10,NormalUtil.processStr(nickname),true,false);
		}else if(MyApplication.getInstance().theme_style == 802){
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),R.id.layout_topbar_11,NormalUtil.processStr(nickname),true,false);
		}else{
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(),R.id.layout_topbar,NormalUtil.processStr(nickname),true,false);
		}
		// Only the first visible child of the container is configured: its first child becomes the
		// back control routed to onClick, its second is marked none_btn, and then the loop stops.
		for(int i = 0, len = getTopBarCntainerLinearLayout().getChildCount();i < len;i++){
			final RelativeLayout child = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
			if(child.getVisibility() == View.GONE){
				continue;
			}
			RelativeLayout grandson0 = (RelativeLayout) child.getChildAt(0);
			View grandson2 = child.getChildAt(1);
			TopViewUtil.processingGrandson(child,grandson0,grandson2,"back_btn","none_btn");
			grandson0.setOnClickListener(this);
			break;
		}
	}


	/**
	 * 第一次调用时查找并缓存添加view的容器
	 * @return
	 */
	private LinearLayout getTopBarCntainerLinearLayout() {
		if(top_topbar_containerLinearLayout == null){
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}

	/**
	 * 显示举报的选项
	 *
	 */
	private void showJuBaoPopMenu() {
		//初始化view
		mPopuRootView = (View) View.inflate(mContext,R.layout.temp_inflate_jubao_types_popu_layout, null);
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
		// Tapping the popup background outside the buttons closes it.
		mPopuRootView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss(mJuBaoWindow);
			}});
		mPopuRootView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));

		Button seqing = (Button) mPopuRootView.findViewById(R.id.seqing);
		Button qizha = (Button) mPopuRootView.findViewById(R.id.qizha);
		Button weifa = (Button) mPopuRootView.findViewById(R.id.weifa);
		Button zhengzhi = (Button) mPopuRootView.findViewById(R.id.zhengzhi);
		Button qita = (Button) mPopuRootView.findViewById(R.id.qita);

		//点击任一举报类型都直接进行上报
		OnClickListener onClickListener = new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The switch has only a default branch, so all five type buttons act the same and
				// the button id does not reach the request.
				switch(v.getId()){
				default:
					// The popup is closed first, whatever happens next.
					dismiss(mJuBaoWindow);
					// Reporting yourself is refused with a toast, by comparing the shown nickname
					// with the signed-in user's.
					if(NormalUtil.processStr(nickname).equals(NormalUtil.getCurrentUser().getNickname())){
						NormalUtil.showToast(mContext, "不是吧，连自己都要举报啊！");
					}else{//合理范围内
						// While a report is pending, further taps are dropped rather than queued.
						if(!isInvoking){
							reportTheUserAction(nickname);
						}
					}
					break;
				}
			}

		};
		seqing.setOnClickListener(onClickListener);
		qizha.setOnClickListener(onClickListener);
		weifa.setOnClickListener(onClickListener);
		zhengzhi.setOnClickListener(onClickListener);
		qita.setOnClickListener(onClickListener);


		Button cancelbtn = (Button) mPopuRootView.findViewById(R.id.cancelbtn);
		// Cancel goes to the activity's onClick, whose cancelbtn case dismisses the popup.
		cancelbtn.setOnClickListener(this);

		if (mJuBaoWindow == null){
			mJuBaoWindow = new PopupWindow(mContext);
			mJuBaoWindow.setWidth(LayoutParams.MATCH_PARENT);
			mJuBaoWindow.setHeight(LayoutParams.MATCH_PARENT);
			mJuBaoWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			// Not focusable, so key events stay with the activity and onKeyDown can close the
			// popup on back.
			mJuBaoWindow.setFocusable(false);
			mJuBaoWindow.setOutsideTouchable(true);
		}

		// The window may be reused from an earlier opening, so the new root view is set every
		// time.
		mJuBaoWindow.setContentView(mPopuRootView);
		show(mJuBaoWindow);
	}

	/**
	 * 消失弹出框
	 */
	private void dismiss(PopupWindow mUserPopWindow) {
		// The argument is only null-checked; the animation and the dismissal act on the fields
		// mPopuRootView and mJuBaoWindow.
		if(mUserPopWindow != null){
			mPopuRootView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out));
			mPopuRootView.getAnimation().setAnimationListener(new AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {

				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Dismissal is posted rather than done inside the animation callback, and
					// clearing the field makes the next showJuBaoPopMenu build a new window.
					new Handler().post(new Runnable(){
						public void run() {
							if(mJuBaoWindow != null){
								mJuBaoWindow.dismiss();
								mJuBaoWindow = null;
							}
						}});
				}
			});
		}
	}

	/**
	 * 展现弹出框
	 *
	 * @param mUserPopupWindow
	 */
	@SuppressWarnings("deprecation")
	private void show(PopupWindow mUserPopupWindow) {
		if(mUserPopupWindow != null){
			// Anchored to the decor view at the bottom; with MATCH_PARENT width and height, the
			// translucent background covers the whole screen.
			mUserPopupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			mUserPopupWindow.update();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back closes a showing popup and consumes the key; any other key, or back with no popup,
		// goes to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK && mJuBaoWindow != null && mJuBaoWindow.isShowing()){
			dismiss(mJuBaoWindow);
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode,event);
		}
		return handled;
	}


	/**
	 * 上报举报该用户
	 *
	 * @param otherNickName
	 */
	public void reportTheUserAction(String otherNickName){
		getLoadingDialog().showDialog((Activity)mContext, "请稍候...", true);
		// Set before the request is posted and cleared in both callbacks, so the type buttons are
		// ignored in between.
		isInvoking = true;
		final RequestParams params = new RequestParams();
		params.put("method", "reportTheUserAction");
		params.put("nickname", otherNickName);
		params.put("token", NormalUtil.getAccessToken());
		// Unlike the lookup, which uses form fields, the parameters go as a JSON body.
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int responseCode, Header[] arg1, byte[] arg2) {
				NormalUtil.processResponseData(arg2, new ResponseDataListener() {
					@Override
					public void response(boolean isOK, JSONObject rb) {
						isInvoking = false;
						getLoadingDialog().hideDialog(Nearby_User_Transfer_Activity.this);
						if (isOK) {
							NormalUtil.showToast(mContext, "举报成功！");
						}
					}
				});
			}
			@Override
			public void onFailure(int responseCode, Header[] headers, byte[] arg2, Throwable error) {
				MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(responseCode, error);
				isInvoking = false;
				getLoadingDialog().hideDialog(Nearby_User_Transfer_Activity.this);
			}
		});
	}


	/**
	 * left_btn leaves the screen; cancelbtn closes the popup.
	 */
	@Override
	public void onClick(View v) { switch(v.getId()){
	case R.id.left_btn:
		finish();
		break;	
	case R.id.cancelbtn:
		dismiss(mJuBaoWindow);
		break;
	}
	}
}
