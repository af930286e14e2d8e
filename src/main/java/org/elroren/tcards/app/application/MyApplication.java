/*
 * Serves as the process-wide Application object. onCreate sizes and configures the image loader,
 * registers a connectivity receiver that records network availability in the default preferences,
 * starts the map and share SDKs, and publishes the instance for getInstance(). Other code reaches
 * shared helpers through that singleton: lazily cached preferences, editor, display metrics and
 * keyboard sizes, custom alert dialogs, a one-shot location lookup that stores and uploads
 * coordinates, and a share flow. The share flow runs from a popup grid click to
 * fetchShareInfoAction, then to share, then to the SDK callbacks, which post to shareHandler so
 * toasts run on the main thread. HTTP failures from these requests are routed into
 * dataInterfaceErrorListener.
 */
package org.elroren.tcards.app.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.activity.BaseActivity;
import org.elroren.tcards.app.adapter.Socialize_Share_TanChu_Adapter;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.bean.Share;
import org.elroren.tcards.app.cache.CacheKeyBoardInfo;
import org.elroren.tcards.app.cache.CacheUserInfo;
import org.elroren.tcards.app.config.ProjectConfig;
import org.elroren.tcards.app.mipush.MiPushApplication;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.InterfaceConstants;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.SystemInfo;
import org.json.JSONObject;

/**
 * Also acts as the share SDK's PlatformActionListener, because share() registers this object on
 * the chosen platform; the callbacks only forward to shareHandler.
 */
public  class MyApplication  extends  MiPushApplication implements PlatformActionListener{
	
	
    //================================================================================================================华丽的分割线=========
    /**
     * 按名称存放activity，低内存时清空
     */
    public HashMap<String, SoftReference<Activity>> activities = new HashMap<String, SoftReference<Activity>>();
    /**
     * Set only in onCreate, so getInstance() returns null to anything that runs before the
     * application has been created.
     */
    private static MyApplication mApplication;
    public String MyPackageName = "com.tcardz";
    //================================================================================================================华丽的分割线=========
    /**
     * 当前Activity
     */
    public WeakReference<Activity> currentActivity=null;
    //================================================================================================================华丽的分割线=========
    public int threadPoolSize=3;
    //================================================================================================================华丽的分割线=========
    protected SharedPreferences mSettings;
	/**
	 * Static caches filled from CacheKeyBoardInfo on demand; see the two getters for what counts
	 * as "not yet known".
	 */
	private static int mKeyboardSize;
	private static int mKeyboardSize_init;
	private SharedPreferences.Editor edit;
	private ConnectionChangeReceiver mNetworkStateReceiver;
	/**
	 * Static and shared by every call to processBaiDuLocation, together with
	 * locationListenerRegistered, so repeated calls reuse one client and never stack listeners.
	 */
	private static LocationClient client;
	private static boolean locationListenerRegistered;
	//================================================================================================================华丽的分割线=========
	private int memoryClass=4;
	//================================================================================================================华丽的分割线=========
    private ImageLoaderConfiguration.Builder mImageLoaderConfiguration;
    //================================================================================================================华丽的分割线=========
    private DisplayMetrics dm=null;
    /**
     * Zero means "not measured yet"; getStatusBarHeight fills it on first use.
     */
    private int statusBarHeight=0;
    public int theme_style=0x322;
    //================================================================================================================华丽的分割线=========
    public static Bitmap mAnimationBitmap=null;
    public static  int mAnimationType=0x001;
    //================================================================================================================华丽的分割线=========
    public static boolean isBigImageShowing=false;
    //================================================================================================================华丽的分割线=========
	public static boolean canPicDelete=false;//默认不可以删除
    //================================================================================================================华丽的分割线=========
	public static boolean isNeedUpdate=false;//默认不需要
    //================================================================================================================华丽的分割线=========
	public static boolean isDataSetChanged=false;
	
	public boolean isDown;
	public boolean isRun;
	
	
	
	
	//***********推送*****************************************************************************************************
    public boolean isConflict = false;
    //账号是否被移除
    private boolean isCurrentAccountRemoved = false;
    public boolean isConflict() {
        return isConflict;
    }
    public void setConflict(boolean isConflict) {
        this.isConflict = isConflict;
    }
    public boolean isCurrentAccountRemoved() {
        return isCurrentAccountRemoved;
    }
    public void setCurrentAccountRemoved(boolean isCurrentAccountRemoved) {
        this.isCurrentAccountRemoved = isCurrentAccountRemoved;
    }
    //***********推送*****************************************************************************************************
	public String mRegId = null;
	
	
	  public boolean m_bKeyRight = true;
	    public static int getmKeyboardSize() {
	    	// Any cached size below 150 is treated as unknown and reloaded from CacheKeyBoardInfo
	    	// on every call until a value of at least 150 is stored; e.g. a cached 0 triggers a
	    	// load, a cached 420 is returned directly.
	    	if(mKeyboardSize<150){
	    		mKeyboardSize=new CacheKeyBoardInfo().getMyKeyBoardInfo().mKeyboardSize;
	    	}
			return mKeyboardSize;
		}
		public static int getmKeyboardSize_init() {
			// Unlike the size above, only values of zero or less count as unknown here, so any
			// positive cached value, however small, is kept.
			if(mKeyboardSize_init<=0){
				mKeyboardSize_init=new CacheKeyBoardInfo().getMyKeyBoardInfo().mKeyboardSize_init;
			}
			return mKeyboardSize_init;
		}
		public static synchronized MyApplication getInstance() {
			return mApplication;
		}

	//================================================================================================================华丽的分割线=========
	public Timer mSMSTimer=null;
	public boolean isRunTimer(){
		// True only while a countdown is in progress: with both fields at 61 this is false, after
		// counting down to 45 it is true, and at 0 it is false again.
		return overPlusTime!=defaultDistance && overPlusTime !=0;
	}
	public Timer getTimer(){
		// One Timer is created lazily and then reused, so all callers schedule on the same timer
		// thread.
		if(mSMSTimer==null){
		   mSMSTimer= new Timer();
		}
		return mSMSTimer;
	}
	
	public int overPlusTime=61;
	public int defaultDistance=61;
	/**
	 * Returns the remaining time only when it lies strictly between the two idle values; 45 gives
	 * 45, while 61 or 0 both give the default 61.
	 */
	public int getOverPlusTime() {
		if(overPlusTime!=defaultDistance){
			if(overPlusTime!=0){
				return overPlusTime;
			}
		}
			return defaultDistance;
	}
	public SharedPreferences getDefaultSharedPreference(){
		// Loaded once and cached; getDefaultEditer builds its editor from this same instance.
		if(mSettings==null){
			mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		}
		return mSettings;
	}
	public void getImageMemoryCache() {
        //图片内存缓存取memoryClass的1/8，限定在4到8之间
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Worked example: a memory class of 64 MB gives 8, 256 MB gives 32 and is capped to 8, 16
        // MB gives 2 and is raised to 4. The result is used as megabytes by initImageLoader, so
        // this must run before it.
        memoryClass = activityManager.getMemoryClass()/8;
        if(memoryClass>8){
        	memoryClass=8;
        }else if (memoryClass<4) {
        	memoryClass=4;
		}
	}
	public void initConnectionChangeReceiver() {
		// The flag is stored as available before the receiver exists; it stays that way until the
		// first connectivity broadcast reaches isNetworkAvailable.
		getDefaultEditer().putBoolean("is_network_available", true);
		getDefaultEditer().commit();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is lazily created once, so it is registered through the same instance that
        // getNetworkStateReceiver hands out later.
        registerReceiver(getNetworkStateReceiver(), mFilter);
	}
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The return value is ignored; the call matters for its side effects, which update the
			// stored flag and may show a toast.
			isNetworkAvailable(context);
		}
	}
	private ConnectionChangeReceiver getNetworkStateReceiver() {
		if(mNetworkStateReceiver==null){
			mNetworkStateReceiver=new ConnectionChangeReceiver();
		}
		return mNetworkStateReceiver;
	}
	public SharedPreferences.Editor getDefaultEditer(){
		// A single Editor is cached and shared, so values put by different methods sit in the same
		// pending batch until any one of them calls commit().
		if(edit==null){
			edit=  getDefaultSharedPreference().edit();
		}
		return edit;
	}
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
	           // Stops at the first network in CONNECTED state and reports that network's
	           // isAvailable(), ignoring any later entries.
	           NetworkInfo[] info = connectivity.getAllNetworkInfo();
	           if (info != null) {
	               for (int i = 0; i < info.length; i++) {
	                   if (info[i] != null && info[i].getState() == NetworkInfo.State.CONNECTED) {
	                	   getDefaultEditer().putBoolean("is_network_available", info[i].isAvailable()).commit();
	                       return info[i].isAvailable();
	                   }
	               }
	           }
	    }
		// Reached when the service is missing, the list is null or empty, or no entry is
		// connected; each such call shows a toast and stores false.
		NormalUtil.showDefaultGravityToast(context, "当前网络连接已断开");
		getDefaultEditer().putBoolean("is_network_available", false).commit();
		return false;
	}
	public void initUncaughtExceptionHandler() {
		    //apk崩溃异常处理
			 CrashHandler crashHandler = CrashHandler.getInstance();
			 // Installs the crash handler with the application context; it is not called from
			 // onCreate here, so callers decide when it is installed.
			 crashHandler.init(this);
	}
	public  InterfaceConstants.HttpStatusListener dataInterfaceErrorListener= new InterfaceConstants.HttpStatusListener() {
		@Override
		public void httpStatus(int statusCode, Throwable error) {
			String host="http://"+ProjectConfig.server;
			String host2="/"+ProjectConfig.server;
			String host3=ProjectConfig.server;
			String host4="server";
			Message msg = handler.obtainMessage();
			msg.what=MSG_GETCODE_SUCCESS;
			String errorMessage;
			{
				String data2=NormalUtil.processStr(error.getMessage()).replaceAll(host, host4).replaceAll(host2, host4).replaceAll(host3, host4);
				errorMessage= "The error code:"+statusCode+"  "+data2;
			}
			msg.obj=errorMessage;
			// Both listeners post to the same handler with the same what code, so error texts and
			// info tips take one path onto the main thread.
			msg.sendToTarget();
		}
	};
	//================================================================================================================华丽的分割线=========
	public  InterfaceConstants.InfoTipListener infoTipListener= new InterfaceConstants.InfoTipListener() {
		@Override
		public void infoTip(String info) {
			// Lets background callers hand a plain message to the main thread in the same way the
			// error listener does.
			Message msg = handler.obtainMessage();
			msg.what=MSG_GETCODE_SUCCESS;
			msg.obj=info;
			msg.sendToTarget();
		}
	};
	/**获取的值的标志*/
	private final  static int MSG_GETCODE_SUCCESS = 1;
	//================================================================================================================华丽的分割线=========
	public  Handler   handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Both dataInterfaceErrorListener and infoTipListener send MSG_GETCODE_SUCCESS with a
			// String in obj; other codes fall through to default.
			switch (msg.what) {
			case MSG_GETCODE_SUCCESS:{
				Object obj = msg.obj;
			};
				break;
			default:
				break;
			}
		}
	};
	
	
	//================================================================================================================华丽的分割线=========
	@Override
	public void onCreate() {
		super.onCreate();
		isRunTimer();
        // Must come before initImageLoader, which reads memoryClass to size the in-memory LRU
        // cache.
        getImageMemoryCache();
		getDefaultSharedPreference();
		// Builds the loader configuration with the current pool size (3 by default); the
		// configuration also needs the display metrics for the disk cache limits.
		initImageLoader(threadPoolSize);
	    initConnectionChangeReceiver();
	    // Assigned only after the loader and receiver are set up, so getInstance() stays null
	    // during those calls.
	    mApplication = this;
		//初始化Baidu地图
		SDKInitializer.initialize(this);
		
		ShareSDK.initSDK(this);
	}
	//================================================================================================================华丽的分割线=========
	
  
	//反序列化时返回同一个实例
	public Object readResolve() {
	    // Hands back the static singleton rather than the object being deserialized.
	    return mApplication;
	}
	//================================================================================================================华丽的分割线=========
	public void initImageLoader(int threadPoolSize) {
		//初始化ImageLoader
		File cacheDir =StorageUtils.getCacheDirectory(this);  //获取到缓存的目录地址
		// The cache directory comes from the loader library's StorageUtils, and both disk-cache
		// settings below are built on it.
		Log.i("cacheDir.getAbsolutePath()", cacheDir.getAbsolutePath());
		//创建配置ImageLoader
		if(mImageLoaderConfiguration==null){
			// The builder is kept in a field, so only the first call sets the full configuration;
			// later calls reuse it and only change the thread pool size.
			mImageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this);
			// Worked example: with memoryClass 8 the memory LRU holds 8 MB; the disk cache is
			// limited to 50 MB and 100 files and is named by hash code.
			mImageLoaderConfiguration.diskCacheExtraOptions(getScreenWidth(), getScreenHeight(), null)
			 .threadPoolSize(threadPoolSize)//线程池内加载的数量
			 .threadPriority(4)
			 .tasksProcessingOrder(QueueProcessingType.FIFO)
			 .denyCacheImageMultipleSizesInMemory()
			 .memoryCache(new LruMemoryCache(memoryClass * 1024 * 1024))
			 .memoryCacheSize(memoryClass * 1024 * 1024)
			 .memoryCacheSizePercentage(13)
			 .discCache(createLimitedDiscCache(cacheDir))  //自定义缓存路径
			 .discCacheSize(50 * 1024 * 1024)
			 .discCacheFileCount(100)
			 .discCacheFileNameGenerator(new HashCodeFileNameGenerator())  //名字生成文件
			 .imageDownloader(new MyImageLoader(this))
			 .imageDecoder(new BaseImageDecoder(false))
			 .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
			 .writeDebugLogs() // Remove for release app
			 .build();
		}else{
			// Used when initImageLoader is called again with a different pool size; every other
			// setting from the first call stays as it was.
			mImageLoaderConfiguration.threadPoolSize(threadPoolSize);
		}
		 //全局初始化此配置
		 getImageLoaderInstance().init(mImageLoaderConfiguration.build());
	}
	private LruDiscCache createLimitedDiscCache(File cacheDir) {
		try {
			// Same limits as the builder's disk settings (50 MB, 100 files). A null second
			// argument means no reserve cache directory.
			return new LruDiscCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100);
		} catch (IOException e) {
			Log.e("initImageLoader", "disc cache", e);
			// On failure a null disk cache is passed to the builder, and the error is only logged.
			return null;
		}
	}
	 class MyImageLoader extends BaseImageDownloader {

		public MyImageLoader(Context context) {
			// Connection timeout of 10 seconds and read timeout of 60 seconds for every image
			// download.
			super(context,10*1000,60*1000);
		}
	}
	 
	    /**
	    * 发送登录状态广播
	    */
	   public static void broadcastCustomIntent(boolean isLogin,String chatType){
		   Intent intent = new Intent();
           intent.putExtra("broadcast_message_login_value",isLogin);
           // chatType must be non-null; for any value other than "chat" the intent is sent with no
           // action, carrying only the login extra.
           if(chatType.equals("chat")){
        	   intent.setAction("broadcast_single_chat_status");
           }
           // Sent through the singleton, so this static helper only works after onCreate has run.
           getInstance().sendBroadcast(intent);
	   }
	 
	//================================================================================================================华丽的分割线=========
	private ImageLoader mImageLoaderInstance;
	public ImageLoader getImageLoaderInstance() {
		// Caches the loader library's own singleton; the same object is the one initialized in
		// initImageLoader.
		if(mImageLoaderInstance==null){
			mImageLoaderInstance=ImageLoader.getInstance();
		}
		return mImageLoaderInstance;
	}
	
	//================================================================================================================华丽的分割线=========
	@Override
	public void onLowMemory() {
		NormalUtil.showDefaultGravityToast(this, "低内存警告");
		if(activities!=null){
			// Only drops the soft references kept by name; the activities themselves are not
			// finished here.
			activities.clear();
		}
		super.onLowMemory();
	}
	//================================================================================================================华丽的分割线=========
	AlertDialog loginDialog;
	public void showLoginAlertDialog(final Context mContext){
		// A local dialog that hides the field of the same name, so each call opens a new dialog.
		final AlertDialog loginDialog = new AlertDialog.Builder(mContext).create();
		loginDialog.show();
		Window window = loginDialog.getWindow();
		// The custom layout is set after show() so that the dialog's default alert layout does not
		// replace it.
		window.setContentView(R.layout.tip_alert_dialog);
		TextView tip=(TextView) window.findViewById(R.id.tipContentTextView);
		tip.setText("您还未登录，要登录吗？");
		Button ok=(Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
     
			} 
		});
		Button cancel=(Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The cancel button closes only this call's own dialog instance.
				loginDialog.cancel();
			}
		});
	}
	//================================================================================================================华丽的分割线=========
	public  void showWarningAlertDialog(final Context mContext,String wranningString,final  InterfaceConstants.ConfirListener listener  ){
		try {
			// Uses the shared field, so while one warning is showing a second call does nothing; a
			// new dialog is built only when none exists or the last one is hidden.
			if(loginDialog==null || !loginDialog.isShowing()){
				  loginDialog = new AlertDialog.Builder(mContext).create();
					// show() is skipped for non-Activity contexts and for finishing activities,
					// but the window setup below still runs on the unshown dialog.
					if (mContext instanceof Activity&&!((Activity) mContext).isFinishing()) {
						loginDialog.show();
				    }
					// For the two logoff messages, any dismissal, including a back press, reports
					// confirm(true), so the listener must be non-null for those texts.
					if(getResources().getString(R.string.Logoff_conflict).equals(NormalUtil.processStr(wranningString))
							||getResources().getString(R.string.Logoff_notification).equals(NormalUtil.processStr(wranningString)) ){
						loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							listener.confirm(true);
						}
					});
			      }
						Window window = loginDialog.getWindow();
						window.setContentView(R.layout.tip_alert_dialog);
						TextView tip=(TextView) window.findViewById(R.id.tipContentTextView);
						// Single-button variant: the divider and cancel button are hidden, and the
						// OK button gets a rounded bottom background so it fills the dialog's
						// lower edge.
						window.findViewById(R.id.line).setVisibility(View.GONE);
						tip.setText(wranningString);
						Button ok=(Button) window.findViewById(R.id.btn_ok);
						ok.setBackgroundResource(R.drawable.white_bottom_round_corner);
						ok.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// cancel() dismisses the dialog before the listener runs, so for
								// the logoff messages the dismiss listener fires as well.
								loginDialog.cancel();
								if(listener!=null){
									listener.confirm(true);
								}
							}
						});
						Button cancel=(Button) window.findViewById(R.id.btn_cancel);
						cancel.setVisibility(View.GONE);
						cancel.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								if(listener!=null){
									listener.confirm(false);
								}
								loginDialog.cancel();
							}
						});
						
		    }
		} catch (Exception e) {
		}
	}
	//================================================================================================================华丽的分割线=========
	public  void showConfirmAlertDialog(final Context mContext, String wranningString, final  InterfaceConstants.ConfirListener listener  ){
		// Two-button version of the warning dialog: no shared field, so calls can stack, and the
		// text is rendered as HTML.
		final AlertDialog loginDialog = new AlertDialog.Builder(mContext).create();
		if (mContext instanceof Activity&&!((Activity) mContext).isFinishing()) {
			loginDialog.show();
	    }
		if(getResources().getString(R.string.Logoff_conflict).equals(NormalUtil.processStr(wranningString))
				||getResources().getString(R.string.Logoff_notification).equals(NormalUtil.processStr(wranningString)) ){
			loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.confirm(true);
			}
		});
     }
		Window window = loginDialog.getWindow();
		window.setContentView(R.layout.tip_alert_dialog);
		TextView tip=(TextView) window.findViewById(R.id.tipContentTextView);
		// The message is parsed as HTML, so markup such as bold or line-break tags in the string
		// is shown formatted rather than as literal text.
		tip.setText(Html.fromHtml(wranningString));
		Button ok=(Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// OK closes the dialog first and then reports true; Cancel below reports false
				// first and then closes.
				loginDialog.cancel();
				if(listener!=null){
					listener.confirm(true);
				} 
			}
		});
		Button cancel=(Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(listener!=null){
					listener.confirm(false);
				}
				loginDialog.cancel();
			}
		});
	}
	public  void showProblemConfirmAlertDialog(final Context mContext, final String[] contents, final  InterfaceConstants.QuestionConfirListener listener  ){
		// contents must have at least two entries: index 0 becomes the tip label and index 1 the
		// question.
		final AlertDialog loginDialog = new AlertDialog.Builder(mContext).create();
		if (mContext instanceof Activity&&!((Activity) mContext).isFinishing()) {
			loginDialog.show();
	    }
		Window window = loginDialog.getWindow();
		// Clearing these flags lets the dialog's EditText take focus and bring up the soft
		// keyboard, which a plain AlertDialog window otherwise blocks.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// Together with requestFocus below, this opens the keyboard on the answer field as soon as
		// the dialog appears.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		window.setContentView(R.layout.tip_problem_alert_dialog);
		TextView tip=(TextView) window.findViewById(R.id.tip_label);
		TextView question=(TextView) window.findViewById(R.id.question);
		final EditText answer=(EditText) window.findViewById(R.id.answer);
		answer.setFocusable(true);
		answer.setFocusableInTouchMode(true);
		answer.requestFocus();
		tip.setText(contents[0]);
		question.setText(contents[1]);
		Button ok=(Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loginDialog.cancel();
				// Both buttons hand back the EditText itself, so the listener reads the typed
				// answer; the listener must be non-null.
				listener.confirm(true,answer);
			}
		});
		Button cancel=(Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.confirm(false,answer);
				loginDialog.cancel();
			}
		});
	}
	//================================================================================================================华丽的分割线=========
	/**屏幕宽*/
	public int getScreenWidth() {
		// Width and height come from the cached metrics, so they reflect the size at first use and
		// are not refreshed on rotation.
		return getDisplayMetrics().widthPixels;
	}
	//================================================================================================================华丽的分割线=========
	public DisplayMetrics getDisplayMetrics(){
		if(dm==null){
			// Read once from the resources and cached for every later caller.
			dm=getResources().getDisplayMetrics();
		}
		return dm;
	}
	//================================================================================================================华丽的分割线=========
	/**屏幕高*/
	public int getScreenHeight(){
		// Together with the width, this also sets the disk-cache image limits in initImageLoader.
		return getDisplayMetrics().heightPixels;
	}
	//================================================================================================================华丽的分割线=========
	/**密度*/
	public float getScale(){
		// Logical density factor, e.g. 2.0 on a 320 dpi screen, as opposed to the dpi value
		// returned below.
		return getDisplayMetrics().density;
	}
	//================================================================================================================华丽的分割线=========
	public int getDensityDpi(){
		return getDisplayMetrics().densityDpi;
	}
	//================================================================================================================华丽的分割线=========
	public int getStatusBarHeight(Activity activity) {
		// Measured once from the first activity passed in; later calls ignore their argument and
		// return the cached value.
		if(statusBarHeight==0){
			statusBarHeight=SystemInfo.getStatusBarHeight(activity);
		}
		return statusBarHeight;
	}
	//================================================================================================================华丽的分割线=========
	public String getMyPackageName()  {
		if(MyPackageName==null){
			// Fallback used only when the public field has been set to null.
			MyPackageName="org.elroren.tcards.app";
		}
		return MyPackageName;
	}
	//================================================================================================================华丽的分割线=========
	public void processBaiDuLocation() {
		//在执行定位之前先初始化，LocationClient类
		    if(client==null){
		    	// The client is static and created only once; the option below is applied on
		    	// every call, and the listener is registered only once.
		    	client = new LocationClient(this);  //声明LocationClient类
		    }
				//配置相关参数
				LocationClientOption option = new LocationClientOption();
				// A new option object is built on every call, so these settings are re-applied
				// each time the lookup starts.
				option.setOpenGps(true);//打开gps
				option.setPriority(1);	        // 设置定位优先级
				option.disableCache(false);// 不禁用缓存定位
				option.setCoorType("gcj02");
				// Requests a fix every 5000 ms. The listener stops the client after the first
				// successful result, so each start() delivers at most one location.
				option.setScanSpan(5000);
				// Requests address details, which is what makes location.getCity() below return a
				// city.
				option.setAddrType("all");//返回的定位结果包含地址信息
				client.setLocOption(option);
				// The flag is set before registering, so only the first call adds a listener and
				// later calls reuse it.
				if(!locationListenerRegistered){
				locationListenerRegistered=true;
				client.registerLocationListener(new BDLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation location) {
							
						// Null or unusable fixes are ignored and the client keeps running, so it
						// keeps trying at the scan interval until a usable fix arrives.
						if(location!=null && NormalUtil.isLocated(location)){
							 client.stop();
							 MyUser currentUser = NormalUtil.getCurrentUser();
							// If the stored latitude already has more than five characters, the
							// new values are cut to six: 31.230416 becomes "31.230". Otherwise the
							// full string form is stored.
							if(!"".equals(NormalUtil.processStr(currentUser.latitude)) && currentUser.latitude.length()>5){
								currentUser.latitude= (location.getLatitude()+"").substring(0, 6);
								currentUser.longitude= (location.getLongitude()+"").substring(0, 6);
							}else{
								currentUser.latitude= location.getLatitude()+"";
								currentUser.longitude= location.getLongitude()+"";
							}
							currentUser.place= location.getCity();//地区
							//保存到cacheUser中
							new CacheUserInfo().setUser(currentUser);
							// Uploads only when the preference marks a successful login and the
							// stored latitude has more than five characters.
							if(getInstance().getDefaultSharedPreference().getBoolean("isloginsuccess", false)&&
									!"".equals(NormalUtil.processStr(currentUser.latitude)) && currentUser.latitude.length()>5){
								uploadLatitudeLongitude();
							}
						}
					}

					@Override
					public void onReceivePoi(BDLocation location) {}
				});
				}
				// Runs on every call, including repeat calls while a lookup is already in
				// progress.
				client.start();
			}
 
	//================================================================================================================华丽的分割线=========
	public void uploadLatitudeLongitude() {
		RequestParams params = new RequestParams();
		// The method name and the token travel in the same JSON body as the coordinates, since
		// setUseJsonStreamer posts the parameters as JSON.
		params.put("method","uploadLatitudeLongitude");
		params.put("latitude",NormalUtil.getCurrentUser().latitude);
		params.put("longitude",NormalUtil.getCurrentUser().longitude);
		params.put("token",NormalUtil.getAccessToken());
		params.setUseJsonStreamer(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] body,Throwable error) {
					// Failures go through the shared error listener, so the error text reaches the
					// main handler with the host masked.
					getInstance().dataInterfaceErrorListener.httpStatus(statusCode,error);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] body) {
					// A successful reply is parsed but the result is not used.
					NormalUtil.processResponseData(body, new HttpUtil.ResponseDataListener() {
						
						@Override
						public void response(boolean success, JSONObject body) {
							
						}
					});
				}
		});
		
	}
	  /**
	   * Non-null only while the share popup exists; the popup's dismiss listener and the delayed
	   * task in dismiss() both reset it to null.
	   */
	  private PopupWindow mSocializeSharingPopupWindow;
	  /**
	   * Replaced on every showSocializeSharingPopupWindow call; dismiss() animates whichever
	   * layout was inflated last.
	   */
	  private RelativeLayout sharePopuWindowLayout;
	  /**
	   * 描述：dismiss方法提供PopuwindowWindow在退出的时候有一个淡出的效果
	   */
	  private void dismiss(PopupWindow mUserPopWindow)
	  {
	    if (mUserPopWindow != null)
	    {
	      /** 封装平移动画(解决PopuwindowWindow退出时能平移退出的效果) **/
	      sharePopuWindowLayout.startAnimation(AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.push_bottom_out));
	      // The popup is dismissed only when the slide-out animation ends, so the exit animation
	      // stays visible instead of vanishing at once.
	      sharePopuWindowLayout.getAnimation().setAnimationListener(new Animation.AnimationListener() {
	        @Override
	        public void onAnimationStart(Animation animation)
	        {
	        
	        }

	        @Override
	        public void onAnimationRepeat(Animation animation)
	        {

	        }

	        @Override
	        public void onAnimationEnd(Animation animation)
	        {
	          // Posting defers the dismissal until after the animation callback has returned.
	          new Handler().post(new Runnable()
	          {
					@Override
					public void run()  
					{
						if (mSocializeSharingPopupWindow != null)
						{
							mSocializeSharingPopupWindow.dismiss(); 
							mSocializeSharingPopupWindow = null;
						}
					}  
	          });
	        }
	      });
	    }
	  }
			private void share(Share mShare) {
				// The popup slides out before sharing starts; the field is cleared later, when the
				// animation ends.
				dismiss(mSocializeSharingPopupWindow);
				String platformName = NormalUtil.processStr(mShare.platformName);
				// An empty platform name, for instance from a grid position outside the five
				// mapped ones, means nothing is shared.
				if(mShare!=null&& !"".equals(platformName)){
					 Platform.ShareParams sp = new Platform.ShareParams(); 
					 sp.setTitle(NormalUtil.processStr(mShare.title));
					 sp.setText(NormalUtil.processStr(mShare.content ));  
					 sp.setShareType(4);
					 sp.setUrl(NormalUtil.processStr(mShare.wapURL));
					 sp.setImageUrl(NormalUtil.processStr(mShare.image));
					 Platform plat =null;
					 plat = ShareSDK.getPlatform(platformName);
					 if(plat!=null){
						 // Drops any stored authorization for this platform first, so each share
						 // authorizes again.
						 plat.removeAccount();
						 // Results come back through onComplete, onError and onCancel on this
						 // object.
						 plat.setPlatformActionListener(this);
						 plat.share(sp);
					 }
				}
			}
			private static final int MSG_AUTH_CANCEL = 2;
			private static final int MSG_AUTH_ERROR= 3;
			private static final int MSG_AUTH_COMPLETE = 4;
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				// Only callbacks whose action code is 8 produce a message; any other action is
				// ignored here.
				if (action == 8) {
					// The platform is passed in obj, and shareHandler shows the success toast only
					// when it is non-null.
					Message msg = new Message();
					msg.what = MSG_AUTH_COMPLETE;
					msg.obj = platform;
					shareHandler.sendMessage(msg);
				}
			}
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				if (action == 8) {
					shareHandler.sendEmptyMessage(MSG_AUTH_ERROR);
				}
				// The stack trace is printed for every error, whatever the action code.
				t.printStackTrace();

			}
			@Override
			public void onCancel(Platform platform, int action) {
				if (action == 8) {
					shareHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
				}
			}
			boolean isInvoking=false;
			/**
			 * Created while the application object is constructed on the main thread, so the SDK
			 * callbacks, which may arrive on other threads, have their toasts shown on the main
			 * thread.
			 */
			Handler shareHandler = new Handler() {
				public void handleMessage(Message msg) {
			    	switch (msg.what) {
					case MSG_AUTH_CANCEL: {
						Toast.makeText(MyApplication.getInstance(),
								R.string.errcode_cancel, Toast.LENGTH_SHORT).show();
					}
						break;
					case MSG_AUTH_ERROR: {
						Toast.makeText(MyApplication.getInstance(),
								R.string.errcode_deny, Toast.LENGTH_SHORT).show();
					}
						break;
					case MSG_AUTH_COMPLETE: {
						if (msg.obj!=null) {
							NormalUtil.showToastWithImage(MyApplication.getInstance(), "Login succeeded!", 2);
						}
				}
						break;
					default:
						break;
			    	}
			   }
			  };
			@SuppressWarnings("deprecation")
			public void showSocializeSharingPopupWindow(final BaseActivity baseActivity,final String contentID,final String type) {
			  // A new layout is inflated on every call; it slides in with the push_bottom_in
			  // animation.
			  sharePopuWindowLayout = (RelativeLayout) LayoutInflater.from(baseActivity).inflate(R.layout.activity_socialize_share_popuwindow, null);
		      sharePopuWindowLayout.setAnimation(AnimationUtils.loadAnimation(baseActivity, R.anim.push_bottom_in));
		      GridView gridview = (GridView) sharePopuWindowLayout.findViewById(R.id.sharerGridView);
		      gridview.setAdapter(new Socialize_Share_TanChu_Adapter(baseActivity));
		      gridview.setSelector(R.color.transparent);  
		      gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		      {
		        @Override
		        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		        {
		        	// The tapped position is stored in a field because the server reply, handled
		        	// later, uses it to pick the platform.
		        	currentPosition=position;
		        	fetchShareInfoAction(baseActivity,contentID,type);
		        }
		      });
		      View cancel = sharePopuWindowLayout.findViewById(R.id.cancel);
		      cancel.setOnClickListener(new View.OnClickListener()
		      {
		        @Override
		        public void onClick(View v)
		        {
		        	// Plain dismissal without the slide-out animation; the popup's dismiss
		        	// listener then clears the field.
		        	closePopuWindow(mSocializeSharingPopupWindow); 
		        }
		      });
		       
		      // The popup is built only when none exists; it fills the window, has a translucent
		      // dark background and closes on outside touches.
		      if (mSocializeSharingPopupWindow == null)
		      {
		    	  mSocializeSharingPopupWindow = new PopupWindow(sharePopuWindowLayout, -1, -1, true);
		    	  mSocializeSharingPopupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		    	  mSocializeSharingPopupWindow.setOutsideTouchable(true);
		    	  mSocializeSharingPopupWindow.setFocusable(true);
		    	  mSocializeSharingPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		        {
		          @Override
		          public void onDismiss()
		          {
		            if (mSocializeSharingPopupWindow != null)
		            {
		            	// Clearing the field here makes the next call build a new popup around the
		            	// freshly inflated layout.
		            	mSocializeSharingPopupWindow=null;
		            }
		          }
		        }
		        );
		      }
		      // Shown centered over the activity's decor view, so the activity's window must be
		      // attached.
		      mSocializeSharingPopupWindow.showAtLocation(baseActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		      mSocializeSharingPopupWindow.update(); 
			}
			private void closePopuWindow(PopupWindow popupWindow) {
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
			}
			protected int currentPosition;
			/**
			 * Sets isInvoking before posting and resets it on both failure and a parsed reply, so
			 * it is true only while a request is pending.
			 */
			public void fetchShareInfoAction(final BaseActivity baseActivity,String contentID, String type) {
				baseActivity.getLoadingDialog().showDialog(baseActivity, "请稍候...", true);
				isInvoking=true;
				RequestParams params = new RequestParams();
				params.put("method","fetchShareInfoAction");
				params.put("contentID",contentID);
				params.put("type",type);
				params.put("token",NormalUtil.getAccessToken());
				params.setUseJsonStreamer(true);
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] body,Throwable error) {
						// The error goes through the shared listener before the loading dialog is
						// hidden.
						getInstance().dataInterfaceErrorListener.httpStatus(statusCode,error);
						isInvoking=false;
						baseActivity.getLoadingDialog().hideDialog(baseActivity);
					}
			
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] body) {
						NormalUtil.processResponseData(body, new HttpUtil.ResponseDataListener() {
							
							@Override
							public void response(boolean success, JSONObject body) {
								 // The flag and the loading dialog are reset before the success
								 // flag is checked, so a reply with success false also ends the
								 // wait.
								 isInvoking=false;
								 baseActivity.getLoadingDialog().hideDialog(baseActivity);
								if(success){
									Share mShare = NormalUtil.getBody(body, Share.class);
									if(mShare!=null){
										// Grid positions 0 to 4 map, in order, to the platform
										// constants imported above; any other position keeps
										// whatever platformName came back from the server.
										switch (currentPosition) {
										case 0:
											mShare.platformName=SinaWeibo.NAME;
											break;
										case 1:
											mShare.platformName=TencentWeibo.NAME;
											break;
										case 2:
											mShare.platformName=Wechat.NAME;
											break;
										case 3:
											mShare.platformName=WechatMoments.NAME;
											break;
										case 4:
											mShare.platformName=WechatFavorite.NAME;
											break;
			
										default:
											break;
										}
										// share() closes the popup and hands the parsed title,
										// text, URL and image to the chosen platform.
										share(mShare);
									}
								}
							}
						});
					}
				});
			}
			
		}
