/*
 * Base for the app's screens. Its overridden lifecycle and start/finish methods give every
 * subclass the same window setup, transition animations, activity registry and analytics hooks. On
 * creation it records the activity in the application's map, and for a logged-in user with no
 * cached cards it loads the card list into CacheCardsInfo through getCardsData, which subclasses
 * may also call with a listener. onResume and onPause keep the application's currentActivity and
 * the MobclickAgent page events paired. onKeyDown adds a two-press back exit on MainTabActivity
 * using tExit and isExit.
 */
package org.elroren.tcards.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Cards;
import org.elroren.tcards.app.cache.CacheCardsInfo;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.MediaUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.SoftKeyboard;
import org.elroren.tcards.app.widget.LoadingDialog;
import org.elroren.tcards.app.widget.WaitDialog;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	private LoadingDialog loadingDialog;
	private WaitDialog mWaitDialog;
	public EditText msg_input;
	/**
	 * True only during the two-second window after a first back press on MainTabActivity; a timer
	 * task resets it.
	 */
	private Boolean isExit = false;
	/**
	 * Runs the isExit reset tasks on its own thread; it is cancelled in onDestroy.
	 */
	Timer tExit = new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this runs before
		// super.onCreate and before any subclass calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The two transfer activities open with no animation; every other activity slides in.
		if (this instanceof Nearby_Topic_Transfer_Activity || this instanceof Nearby_Activities_Transfer_Activity) {
			overridePendingTransition(0, 0);
		} else {
			MediaUtil.startActivitySlideAnimation(BaseActivity.this);			
		}
		if (MyApplication.getInstance() != null) {
			if (MyApplication.getInstance().activities != null) {
				// Entries are keyed by class name, so a later instance of the same class replaces
				// the earlier entry, and a soft reference can be cleared under memory pressure.
				SoftReference<Activity> activity = new SoftReference<Activity>(this);
				MyApplication.getInstance().activities.put(getClass().getName(), activity);
			}
		}
		// Only a logged-in user whose cached card list is missing or empty triggers a fetch, and
		// no listener is passed.
		if (MyApplication.getInstance().getDefaultSharedPreference().getBoolean("isloginsuccess", false)) {
			Cards cards_result = new CacheCardsInfo().getMyCards();
			if (cards_result == null || cards_result.cards == null || cards_result.cards.size() <= 0) {
				getCardsData(null);
			}
		}
		// While the keyboard is open, a touch on the decor view only hides the keyboard and is
		// consumed.
		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(SoftKeyboard.isOpened(getWindow().getDecorView())){
					SoftKeyboard.hide(getWindow().getDecorView());
					return true;
				}
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
			
	}

	/**
	 * On failure nothing happens and the listener is not called. On success the cache is updated
	 * first, then the listener gets the parsed result whether or not it is true.
	 */
	public void getCardsData(final HttpUtil.ResponseDataListener listener) {
		RequestParams params = new RequestParams();
		params.put("method", "fetchCardInfoListAction");
		params.put("token", NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {
					@Override
					public void response(boolean result, JSONObject data) {
						if (result) {
							Cards card_result = (Cards) NormalUtil.getBody(
									data, Cards.class);
							if (card_result != null) {
								CacheCardsInfo cacheCardsInfo = new CacheCardsInfo();
								// The cache is cleared before storing, so it holds only the latest
								// card list.
								cacheCardsInfo.clearData();
								cacheCardsInfo.setMyCards(card_result);
							}
						}
						if (listener != null) {
							listener.response(result, data);
						}
					}
				});
			}
		});
	}

	/**
	 * Created on first use and reused for the life of this activity.
	 */
	public LoadingDialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog();
		}
		return loadingDialog;
	}

	public WaitDialog getWaitDialog() {
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog();
		}
		return mWaitDialog;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Nearby_Topic_Transfer_Activity launches with a push-from-bottom animation; every other
		// start path uses the slide.
		if (this instanceof Nearby_Topic_Transfer_Activity) {
			MediaUtil.startActivityPushBottomAnimation(BaseActivity.this);
		} else {
			MediaUtil.startActivitySlideAnimation(this);			
		}
	}

	/**
	 * Each start variant applies its animation right after the super call, since a transition
	 * override must follow the start it affects.
	 */
	@Override
	public void startActivity(Intent intent, Bundle options) {
		super.startActivity(intent, options);
		MediaUtil.startActivitySlideAnimation(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		MediaUtil.startActivitySlideAnimation(this);
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent,
			int requestCode) {
		super.startActivityFromFragment(fragment, intent, requestCode);
		MediaUtil.startActivitySlideAnimation(this);
	}

	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		super.startActivities(intents, options);
		MediaUtil.startActivitySlideAnimation(this);
	}

	@Override
	public void startActivities(Intent[] intents) {
		super.startActivities(intents);
		MediaUtil.startActivitySlideAnimation(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		MediaUtil.startActivitySlideAnimation(this);
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent,
			int requestCode, Bundle options) {
		super.startActivityFromChild(child, intent, requestCode, options);
		MediaUtil.startActivitySlideAnimation(this);
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent,
			int requestCode) {
		super.startActivityFromChild(child, intent, requestCode);
		MediaUtil.startActivitySlideAnimation(this);
	}

	@Override
	public void startActivityFromFragment(android.app.Fragment fragment,
			Intent intent, int requestCode, Bundle options) {
		super.startActivityFromFragment(fragment, intent, requestCode, options);
		MediaUtil.startActivitySlideAnimation(this);
	}

	@Override
	public void startActivityFromFragment(android.app.Fragment fragment,
			Intent intent, int requestCode) {
		super.startActivityFromFragment(fragment, intent, requestCode);
		MediaUtil.startActivitySlideAnimation(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Mirrors onCreate: the transfer activities close without animation, and the others slide
		// out to the right.
		if (this instanceof Nearby_Topic_Transfer_Activity || this instanceof Nearby_Activities_Transfer_Activity) {
			overridePendingTransition(0, 0);	
		} else {
			MediaUtil.exitActivitySlideRightOutAnimation(this);
		}
	}

	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
		MediaUtil.exitActivitySlideRightOutAnimation(this);
	}

	@Override
	public void finishActivityFromChild(Activity child, int requestCode) {
		super.finishActivityFromChild(child, requestCode);
		MediaUtil.exitActivitySlideRightOutAnimation(this);
	}

	@Override
	public void finishAffinity() {
		super.finishAffinity();
		MediaUtil.exitActivitySlideRightOutAnimation(this);
	}

	@Override
	public void finishFromChild(Activity child) {
		super.finishFromChild(child);
		MediaUtil.exitActivitySlideRightOutAnimation(this);
	}
	
	/**
	 * onKeyDown replaces this with a fresh task on each first back press, because a TimerTask can
	 * be scheduled only once.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the first down event of the back key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!isExit) {
				// Only MainTabActivity asks for a second press; other activities fall through to
				// the default back handling.
				if (this instanceof MainTabActivity) {
					isExit = true;
					NormalUtil.showDefaultGravityToast(BaseActivity.this, "再按一次后退键退出程序");
					task = null;
					task = new TimerTask() {
						@Override
						public void run() {
							isExit = false;
						}
					};
					// After 2000 ms the task clears isExit, so a second press must come within
					// that window to exit.
					tExit.schedule(task, 2000);
					return true;
				}
			}
			// currentActivity is cleared before the default back handling runs.
			MyApplication.getInstance().currentActivity = null;
			return super.onKeyDown(keyCode, event);
		}

		// Every other key event, including repeats and back key-ups, goes on to the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back handling runs first, then the slide-out animation.
		MediaUtil.exitActivitySlideRightOutAnimation(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	} 
	@Override
	protected void onResume() {
		super.onResume();
		// A weak reference, so the application does not keep this activity alive after it is
		// destroyed.
		MyApplication.getInstance().currentActivity = new WeakReference<Activity>(this);
		MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The keyboard is hidden and the analytics page is ended, matching the start calls in
		// onResume.
		SoftKeyboard.hide(this);
		MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Cancelling the timer drops any pending reset task and stops its thread.
		tExit.cancel();
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
