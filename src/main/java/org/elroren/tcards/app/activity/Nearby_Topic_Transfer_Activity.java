/*
 * Shows one nearby topic as a dimmed, see-through screen with actions on it. onCreate reads a
 * MyUser from the "user" extra, and when it has a contentID, fetchTopicTransitData posts to
 * Constants.BASEURL. A parsed Topic_Transfer body is stored in mTopic_Transfer, and initMainUI
 * then fills the avatars, texts, like count, image wall and tags from it. The activity is the
 * click listener for its views, and onClick sends taps to liking, sending a chat message, the
 * report popup or finish. The isInvoking flag is shared by the like, send and report requests, and
 * onClick checks it so a second one is not started while one is still pending.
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
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.bean.Photo;
import org.elroren.tcards.app.bean.Topic_Transfer;
import org.elroren.tcards.app.emoji.FaceConversionUtil;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil.ResponseDataListener;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.SoftKeyboard;
import org.elroren.tcards.app.util.TopViewUtil;
import org.elroren.tcards.app.widget.MxgsaTagHandler;
import org.json.JSONObject;

public class Nearby_Topic_Transfer_Activity extends BaseActivity implements OnClickListener {
	private Context mContext;
	private MyUser myUser;
	/**
	 * Stays null until the fetch succeeds. The like handler and initMainUI both read it, and the
	 * like button only gets its listener inside initMainUI, so a like always comes after a load.
	 */
	private Topic_Transfer mTopic_Transfer;
	
	private Button msg_send;
	private View mPopuRootView;
	private PopupWindow mProcessFriendWindow;
	private LinearLayout top_topbar_containerLinearLayout;
	/**
	 * Set to true when a like, send or report request starts. It is cleared on failure or after
	 * the response is handled, whatever connectionOk is. The fetch request does not touch it.
	 */
	private boolean isInvoking = false;

	/**
	 * Finds and caches msg_input on the first call and sets the hint to "@" plus the nickname at
	 * that point, so myUser must already be set.
	 */
	private EditText getMsgInput() {
		if (msg_input == null) {
			msg_input = (EditText)findViewById(R.id.msg_input);
			msg_input.setHint("@" + myUser.getNickname());
			msg_input.setHintTextColor(this.getResources().getColor(R.color.gray));
		}
		return msg_input;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_topic_profile_content_view);
		initTopUI();
		// A transparent decor background plus dimAmount 0.8 lets the screen behind show through,
		// darkened, wherever dimming applies to this window.
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount=0.8f;
		getWindow().setAttributes(lp);
		
		// If the extra is missing or has no contentID, no request is sent. The content views stay
		// unfilled, and only the top bar from initTopUI is wired.
		myUser = getIntent().getParcelableExtra("user");
		mContext = this;
		if (myUser != null && myUser.contentID != null) {
			fetchTopicTransitData();
		}
	}
	
	//获取話題详细信息
	public void fetchTopicTransitData() {
		// The failure path and the response path both hide this dialog, so it closes however the
		// request ends.
		getLoadingDialog().showDialog(this, "加载中...", true);
		RequestParams params = new RequestParams();
		params.put("method", "fetchTopicTransitData");
		params.put("contentID", myUser.contentID);
		params.put("token", NormalUtil.getAccessToken());
	    // Sends the parameters as a JSON body. sendTextMessage does not set this, so its request
	    // uses the default encoding.
	    params.setUseJsonStreamer(true);

	    AsyncHttpClient client = new AsyncHttpClient();
	    client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
	        @Override
	        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
	        	MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, e);
	        	getLoadingDialog().hideDialog(Nearby_Topic_Transfer_Activity.this);
	        }
	    	@Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	    		NormalUtil.processResponseData(responseBody, new ResponseDataListener() {
					@Override
					public void response(boolean connectionOk, JSONObject json) {
						// The dialog is hidden before connectionOk is checked, so it also closes
						// when the server reports an error.
						getLoadingDialog().hideDialog(Nearby_Topic_Transfer_Activity.this);
						if (connectionOk) {
							// A null body leaves the screen unfilled, and mTopic_Transfer stays
							// null.
							mTopic_Transfer = (Topic_Transfer) NormalUtil.getBody(json, Topic_Transfer.class);
							if (mTopic_Transfer != null) {
								initMainUI();
							}
						}
					}
				});
	        }
	    });
		
	}
	
	/**
	 * theme_style picks which of three top bar layouts TopViewUtil processes. The loop then styles
	 * and wires only the first visible child, because it returns right after that child. If no
	 * child is visible, nothing gets a listener. Each child is cast to RelativeLayout, with child
	 * 0 as the left area and child 1 as the center.
	 */
	public void initTopUI() {
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "", true, true);
		} else {
			if (MyApplication.getInstance().theme_style == 802) {
				TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "", true, true);
			} else {
				TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "", true, true);	
			}
		}
		for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
			RelativeLayout layout = (RelativeLayout)getTopBarCntainerLinearLayout().getChildAt(i);
			if (layout.getVisibility() == View.GONE) {
				continue;
			}
			layout.setBackgroundColor(getResources().getColor(R.color.transparent));
			RelativeLayout left = (RelativeLayout)layout.getChildAt(0);
			View center = layout.getChildAt(1);
			TopViewUtil.processingGrandson(layout, left, center, "transparent_back_btn", "transparent_gengduo_btn");
			left.setOnClickListener(this);
			center.setOnClickListener(this);
			return;
		}
	}
	
	
	/**
	 * Must run only after mTopic_Transfer is set. It also reads myUser.cardName and myUser.tags.
	 */
	public void initMainUI() {
		View icon_add_youqu_layout_tip_window = findViewById(R.id.icon_add_youqu_layout_tip_window);
		// The tip shows while the preference is true, which is the default. Tapping it stores
		// false in onClick, so it is not shown again.
		if (MyApplication.getInstance().getDefaultSharedPreference().getBoolean("is_icon_add_youqu_layout_tip_window_need_display", true)) {
			icon_add_youqu_layout_tip_window.setVisibility(View.VISIBLE);
			icon_add_youqu_layout_tip_window.setOnClickListener(this);
		}
		final ImageView wuqu = (ImageView)findViewById(R.id.wuqu);
		final ImageView youqu = (ImageView)findViewById(R.id.youqu);
		// INVISIBLE rather than GONE keeps the layout space the slide animations move into. Each
		// view becomes VISIBLE in its onAnimationEnd.
		wuqu.setVisibility(View.INVISIBLE);
		youqu.setVisibility(View.INVISIBLE);
		ImageView icon_close_blue = (ImageView)findViewById(R.id.icon_close_blue);
		wuqu.setOnClickListener(this);
		youqu.setOnClickListener(this);
		icon_close_blue.setOnClickListener(this);
		
		//卡片向合的动画
		Handler handler = new Handler();
		// After 200 ms, wuqu slides in from 300 px to the right and youqu from 300 px to the left,
		// each over 300 ms. fillAfter keeps them at their final place.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				TranslateAnimation am1 = new TranslateAnimation(300, 0, 0, 0);  
				am1.setDuration(300);  
				am1.setRepeatCount(0);//动画的重复次数  
				am1.setFillAfter(true);//设置为true，动画转化结束后被应用 
				
				TranslateAnimation am2 = new TranslateAnimation(-300, 0, 0, 0);  
				am2.setDuration(300);  
				am2.setRepeatCount(0);//动画的重复次数  
				am2.setFillAfter(true);//设置为true，动画转化结束后被应用 
				
				wuqu.startAnimation(am1);  
				youqu.startAnimation(am2);
				
				// getAnimation returns the animation just started, so each listener is attached to
				// am1 and am2.
				wuqu.getAnimation().setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						wuqu.setVisibility(View.VISIBLE);
					}
				});
				
				youqu.getAnimation().setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						youqu.setVisibility(View.VISIBLE);
					}
				});
			}
		}, 200);
		
		//头像
		ImageView headImage = (ImageView)findViewById(R.id.headImage);
		ImageView headImage2 = (ImageView)findViewById(R.id.headImage2);
		
		headImage.setOnClickListener(this);
		headImage2.setOnClickListener(this);
		
		// Stores a size of 70 × scale on both avatars as tags. For example, at scale 3.0 this is
		// 210.0.
		headImage.setTag(R.id.width, 70 * MyApplication.getInstance().getScale());
		headImage.setTag(R.id.height, 70 * MyApplication.getInstance().getScale());
		headImage2.setTag(R.id.width, 70 * MyApplication.getInstance().getScale());
		headImage2.setTag(R.id.height, 70 * MyApplication.getInstance().getScale());
		
		//设置图片
		ImageUtil.setItemRoundImageView(headImage, mTopic_Transfer.getAvatarURL(), 0, ImageScaleType.EXACTLY, 20, false);
		ImageUtil.setItemRoundImageView(headImage2, mTopic_Transfer.getAvatarURL(), 0, ImageScaleType.EXACTLY, 180, false);
		
		TextView action_lable = (TextView)findViewById(R.id.action_lable);
		TextView action_value = (TextView)findViewById(R.id.action_value);
		// A label is hidden when its processed text is empty. lightBlack is passed through
		// FaceConversionUtil.getExpressionString before it is shown.
		if (!"".equals(NormalUtil.processStr(NormalUtil.processStr(mTopic_Transfer.blackText)))) {
			action_lable.setText(NormalUtil.processStr(mTopic_Transfer.blackText));
		} else {
			action_lable.setVisibility(View.GONE);
		}
		
		if (!"".equals(NormalUtil.processStr(NormalUtil.processStr(mTopic_Transfer.lightBlack)))) {
			action_value.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, NormalUtil.processStr(mTopic_Transfer.lightBlack)));
		} else {
			action_value.setVisibility(View.GONE);
		}
		
		TextView content = (TextView)findViewById(R.id.content);
		String str = NormalUtil.processStr(mTopic_Transfer.contentText);
		// Keeps at most 60 characters. A 75-character text keeps its first 60, and then the custom
		// tag is appended for MxgsaTagHandler to draw in blue.
		if (str.length() > 60) {
			str = str.substring(0, 60);
		}
		content.setText(Html.fromHtml(str + "<nearbytopictransfer>查看详情</nearbytopictransfer>", null, new MxgsaTagHandler(mContext, getResources().getColor(R.color.blue))));
		// The tag label and a MyUser holding detailContentID and cardName travel with the view.
		// LinkMovementMethod makes the spans from the handler respond to taps.
		content.setTag(R.id.tagLabel, "nearbytopictransfer");
		MyUser temToUser = new MyUser();
		temToUser.contentID = mTopic_Transfer.detailContentID;
		temToUser.cardName = myUser.cardName;
		content.setTag(R.id.user, temToUser);
		content.setClickable(true);
		content.setFocusable(true);
		content.setMovementMethod(LinkMovementMethod.getInstance());
		
		//已经积累xx个友趣
		TextView youqu_count = (TextView)findViewById(R.id.youqu_count);
		// likeNumber is shown as a string. addPraiseByTransitionPage rewrites this same text after
		// a successful like.
		youqu_count.setText("已经积累了" + NormalUtil.processStr(mTopic_Transfer.likeNumber) + "个友趣");
		youqu_count.setCompoundDrawablePadding((int)(7 * MyApplication.getInstance().getScale()));
		Resources resources = mContext.getResources();
		Drawable drawable = resources.getDrawable(R.drawable.icon_praise_checked);
		// The praise icon is drawn as a square of 20 × scale pixels, with 7 × scale padding before
		// the text.
		drawable.setBounds(0, 0, (int)(20 * MyApplication.getInstance().getScale()), (int)(20 * MyApplication.getInstance().getScale()));
		youqu_count.setCompoundDrawables(drawable, null , null, null);
		
		
		//图片墙
		if (mTopic_Transfer.imagesArray != null) {
			LinearLayout activities_images = (LinearLayout)findViewById(R.id.activities_images);
			// Three squares per row after 60 × scale of margins. For example, a 1080 px screen at
			// scale 3 gives (1080 − 180) / 3 = 300 px.
			int width = (int)((MyApplication.getInstance().getScreenWidth() - 60 * MyApplication.getInstance().getScale())/3);
			Resources res = getResources();
			int color = res.getColor(R.color.user_bg);
			int count = mTopic_Transfer.imagesArray.size();
			for (int index = 0; index < count; index++) {
				String mUrl = NormalUtil.processStr(mTopic_Transfer.imagesArray.get(index));
				ImageView view = new ImageView(mContext);
				// The index tag lets the click open the gallery at this picture. The gallery list
				// is built from every raw imagesArray entry.
				view.setTag(R.id.position, index);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intents = new Intent(mContext, LargeViewPictureActivity.class);
						ArrayList<Photo> photos = new ArrayList<Photo>();
						for (String str : mTopic_Transfer.imagesArray) {
							Photo photo = new Photo();
							photo.imageURL = str;
							photos.add(photo);
						}
						intents.putParcelableArrayListExtra("photos", photos);
						intents.putExtra("position", Integer.parseInt(v.getTag(R.id.position).toString()));
						startActivity(intents);
					}
				});
				view.setScaleType(ScaleType.CENTER_CROP);
				view.setBackgroundColor(color);
				ImageUtil.setItemImageView(view, mUrl, 0, ImageScaleType.EXACTLY, false, null);
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(width, width);
				// Every picture except the last gets a 5 × scale right gap.
				if (index != (count - 1)) {
					lparams.rightMargin = (int)(5 * MyApplication.getInstance().getScale());
				}
				activities_images.addView(view, lparams);
			}
		}
		
		//标签
		Card card = NormalUtil.getCardsMap().get(NormalUtil.processStr(myUser.cardName));
		if (card != null) {
			LinearLayout tagList = (LinearLayout)findViewById(R.id.tagList);
			// Old tag views are cleared first, so calling initMainUI again does not duplicate
			// them.
			tagList.removeAllViews();
			Resources res = getResources();
			for (int index = 0; index < myUser.tags.size(); index++) {
				String tag = myUser.tags.get(index);
				TextView tView = new TextView(mContext);
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
				if (index != (myUser.tags.size() - 1)) {
					lParams.rightMargin = (int)(5 * MyApplication.getInstance().getScale());
				}
				tView.setLayoutParams(lParams);
				tView.setText(NormalUtil.processStr(tag));
				tView.setTextColor(res.getColor(R.color.white));
				// setTextSize expects sp, so the pixel dimension is divided by the scale. For
				// example, 42 px at scale 3 gives 14.
				tView.setTextSize(res.getDimension(R.dimen.general_textsize_middle) / MyApplication.getInstance().getScale());
				tView.setBackgroundResource(R.drawable.green_round_30_corner);
				// mutate gives this view its own drawable state, so recoloring it does not change
				// other views that use the same background resource.
				GradientDrawable myGrad = (GradientDrawable) tView.getBackground().mutate();  
				myGrad.setColor(Color.parseColor(card.getColor()));
				tView.setGravity(Gravity.CENTER);
				tView.setSingleLine();
				int padding = (int)((8 * MyApplication.getInstance().getScale()));
				int topadding = (int)((3 * MyApplication.getInstance().getScale()));
				tView.setPadding(padding, topadding, padding, topadding);
				tagList.addView(tView);
			}
		}
		
	}
	
	
	//点击友趣(赞)
	public void addPraiseByTransitionPage() {
		// Sends "contentId" with praise "YES". The key spelling differs from the "contentID" used
		// by the fetch.
		isInvoking = true;
		RequestParams params = new RequestParams();
		params.put("method", "addPraiseByTransitionPage");
		params.put("contentId", myUser.contentID);
		params.put("praise", "YES");
		params.put("token", NormalUtil.getAccessToken());
	    params.setUseJsonStreamer(true);

	    AsyncHttpClient client = new AsyncHttpClient();
	    client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
	        @Override
	        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
	        	MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, e);
	        	isInvoking = false;
	        }
	    	@Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	    		NormalUtil.processResponseData(responseBody, new ResponseDataListener() {
					@Override
					public void response(boolean connectionOk, JSONObject json) {
						isInvoking = false;
						if (connectionOk) {
							// On success the badge fades in, and 2000 ms later it is set GONE with
							// a fade-out.
							final ImageView add_youqu_success = (ImageView)findViewById(R.id.add_youqu_success);
							add_youqu_success.setVisibility(View.VISIBLE);
							Animation am = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
							add_youqu_success.startAnimation(am);
							
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									add_youqu_success.setVisibility(View.GONE);
									Animation am = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
									add_youqu_success.startAnimation(am);
								}
							}, 2000);
							
							// Marks the topic as liked, so a later tap on youqu shows the toast
							// instead of sending again.
							mTopic_Transfer.IlikeOr = "YES";
							
							try {
								// The count is kept as a string, so "12" becomes "13". A
								// non-numeric value is left as it is, but the label is still
								// refreshed.
								mTopic_Transfer.likeNumber = Integer.parseInt(mTopic_Transfer.likeNumber) + 1 + "";
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							TextView youqu_count = (TextView)findViewById(R.id.youqu_count);
							youqu_count.setText("已经积累了" + NormalUtil.processStr(mTopic_Transfer.likeNumber) + "个友趣");
						}
					}
				});
	        }
	    });
	}
	
	//发送文本消息
	private void sendTextMessage() {
		// Does nothing when the processed input is empty. onClick checks the same thing before
		// calling.
		String msg = NormalUtil.processStr(getMsgInput().getText().toString());
		if (!"".equals(msg)) {
			getLoadingDialog().showDialog(this, "请稍候...", true);
			// The keyboard is hidden and isInvoking is set before posting. The recipient is
			// identified by nickname.
			SoftKeyboard.hide(getMsgInput());
			isInvoking = true;
			RequestParams params = new RequestParams();
			params.put("method", "sendChatAction");
			params.put("contentType", "ContentTypeText");
			params.put("otherNickname", myUser.getNickname());
			params.put("contents", msg);
			params.put("token", NormalUtil.getAccessToken());

		    AsyncHttpClient client = new AsyncHttpClient();
		    client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
		        @Override
		        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		        	MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, e);
		        	getLoadingDialog().hideDialog(Nearby_Topic_Transfer_Activity.this);
		        	isInvoking = false;
		        }
		    	@Override
		        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		    		NormalUtil.processResponseData(responseBody, new ResponseDataListener() {
						@Override
						public void response(boolean connectionOk, JSONObject json) {
							getLoadingDialog().hideDialog(Nearby_Topic_Transfer_Activity.this);
							isInvoking = false;
							if (connectionOk) {
								// The input is cleared only when the server reports success, so a
								// failed message stays editable.
								getMsgInput().setText("");
								NormalUtil.showToastWithImage(mContext, "发送成功");
							}
						}
					});
		        }
		    });
			
		}
	}

	/**
	 * Reports the topic by "id" with type "topic". mContext is this activity, so the cast holds.
	 */
	public void reportTopicOrActivityAction() {
		getLoadingDialog().showDialog((Activity)mContext, "请稍候...", true);
		isInvoking = true;
		RequestParams params = new RequestParams();
		params.put("method", "reportTopicOrActivityAction");
		params.put("id", myUser.contentID);
		params.put("type", "topic");
		params.put("token", NormalUtil.getAccessToken());
	    params.setUseJsonStreamer(true);

	    AsyncHttpClient client = new AsyncHttpClient();
	    client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
	        @Override
	        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
	        	MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, e);
	        	isInvoking = false;
	        	getLoadingDialog().hideDialog(Nearby_Topic_Transfer_Activity.this);
	        }
	    	@Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	    		NormalUtil.processResponseData(responseBody, new ResponseDataListener() {
					@Override
					public void response(boolean connectionOk, JSONObject json) {
						isInvoking = false;
						getLoadingDialog().hideDialog(Nearby_Topic_Transfer_Activity.this);
						if (connectionOk) {
							NormalUtil.showToast(mContext, "举报成功！");
						}
					}
				});
	        }
	    });
		
	}
	
	/**
	 * Looks up the top bar container once and caches it for the later calls in initTopUI.
	 */
	private LinearLayout getTopBarCntainerLinearLayout() {
		if (top_topbar_containerLinearLayout == null) {
			top_topbar_containerLinearLayout = (LinearLayout)findViewById(R.id.top_topbar_containerlinearlayout);
		}
		return top_topbar_containerLinearLayout;
	}
	
	// 显示Popu
	private void showProcessFriendPopuMenu() {
		// Each call inflates a fresh root view and binds its buttons to onClick. The PopupWindow
		// is created only when the field is null, which dismiss ensures after each close. Tapping
		// the root view closes the popup.
		mPopuRootView = View.inflate(mContext, R.layout.temp_inflate_jubao_popu_layout, null);
		mPopuRootView.setFocusable(true);
		mPopuRootView.setFocusableInTouchMode(true);
		mPopuRootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss(mProcessFriendWindow);
			}
		});
		Animation am = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
		mPopuRootView.setAnimation(am);
		
		Button jubao = (Button) mPopuRootView.findViewById(R.id.jubao);
		jubao.setOnClickListener(this);
		Button cancelbtn = (Button) mPopuRootView.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);

		if (mProcessFriendWindow == null) {
			mProcessFriendWindow = new PopupWindow(mContext);
			mProcessFriendWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			mProcessFriendWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			mProcessFriendWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			// Because the window is not focusable, the back key still reaches onKeyDown, which
			// closes the popup.
			mProcessFriendWindow.setFocusable(false);
			mProcessFriendWindow.setOutsideTouchable(true);
		}
		mProcessFriendWindow.setContentView(mPopuRootView);
		show(mProcessFriendWindow);
	}

	/**
	 * Only the argument is null-checked, but it animates mPopuRootView and dismisses the
	 * mProcessFriendWindow field. The window is removed in a posted task after push_bottom_out
	 * ends. Clearing the field makes the next showProcessFriendPopuMenu build a new window.
	 */
	private void dismiss(PopupWindow mUserPopWindow) {
		if (mUserPopWindow != null) {
			Animation am = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
			mPopuRootView.startAnimation(am);
			mPopuRootView.getAnimation().setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					Handler workHandler = new Handler();
					workHandler.post(new Runnable() {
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
	 * Anchors the full-screen popup to the bottom of the decor view, where push_bottom_in slides
	 * its content in.
	 */
	private void show(PopupWindow mUserPopupWindow) {
		if (mUserPopupWindow != null) {
			mUserPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			mUserPopupWindow.update();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with a showing popup closes only the popup. Every other key that reaches this
		// method finishes the activity, and true is returned in both cases, so the key is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && mProcessFriendWindow != null && mProcessFriendWindow.isShowing()) {
			dismiss(mProcessFriendWindow);
		} else {
			finish();
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.youqu:
			// A topic already liked gets a toast. Otherwise a like is sent only when no other
			// action request is pending.
			if (NormalUtil.isYes(mTopic_Transfer.IlikeOr)) {
				NormalUtil.showToast(mContext, "你已有趣TA啦!");
			} else {
				if (!isInvoking) {
					addPraiseByTransitionPage();
				}
			}
			break;
		case R.id.wuqu:
			finish();
			break;
		case R.id.msg_send:
			if (!"".equals(NormalUtil.processStr(getMsgInput().getText().toString()))) {
				if (!isInvoking) {
					sendTextMessage();
				}
			}
			break;
		case R.id.icon_add_youqu_layout_tip_window:
			v.setVisibility(View.GONE);
			MyApplication.getInstance().getDefaultEditer().putBoolean("is_icon_add_youqu_layout_tip_window_need_display", false).commit();
			break;
		// The popup is closed before the report, and the report is skipped while another request
		// is pending.
		case R.id.jubao:
			dismiss(mProcessFriendWindow);
			if (!isInvoking) {
				reportTopicOrActivityAction();
			}
			break;
		case R.id.cancelbtn:
			dismiss(mProcessFriendWindow);
			break;
		// The right button opens the report popup. The left button, both avatars and the close
		// icon all finish the activity.
		case R.id.right_btn:
			showProcessFriendPopuMenu();
			break;
		case R.id.left_btn:
		case R.id.headImage:
		case R.id.headImage2:
		case R.id.icon_close_blue:
			finish();
			break;
		}
	}
}
