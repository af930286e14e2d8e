/*
 * Static helpers shared across the app. Server replies arrive as byte arrays: cast2Json parses
 * them into a JSONObject, getHeader reduces that to a MyHeader, and processResponseData passes the
 * result to a listener according to the header's status string; getBody and getBodyList then map
 * the JSON into beans through JsonUtil. Many string checks first pass through processStr, so null
 * and blank values compare as empty. Three toasts are built lazily, kept in static fields and
 * reused. Other helpers read the cached user and cards, query the package manager and running
 * tasks, log out through exit, and build fixed lists for share and email-suggestion views.
 */
package org.elroren.tcards.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.activity.LoginActivity;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.Cards;
import org.elroren.tcards.app.bean.MyHeader;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.cache.CacheCardsInfo;
import org.elroren.tcards.app.cache.CacheUserInfo;
import org.elroren.tcards.app.config.ProjectConfig;
import org.json.JSONException;
import org.json.JSONObject;

public class NormalUtil {

	/**
	 * Each toast field is created on the first call of its show method and then kept for the life
	 * of the process; later calls only change its text.
	 */
	private static Toast mToast;
	private static Toast mDefaultGravityToast;

	private static Toast mToastWithImage;

	public static String getAccessToken()
	{
		return getCurrentUser().getToken();
	}

	/**
	 * Returns null for a null or empty buffer and for text that is not a JSON object. The bytes
	 * are decoded with the platform default charset, and the raw text is logged before parsing.
	 */
	public static JSONObject cast2Json(byte[] buffer)
	{
		JSONObject json = null;
		try
		{
			if (buffer != null)
			{
				if (buffer.length > 0)
				{
					String mJsonStr = new String(buffer);
					Log.i(ProjectConfig.tag, processStr(mJsonStr));
					json = new JSONObject(mJsonStr);
				}
			}
		} catch (JSONException e)
		{
			json = null;
		}
		return json;
	}

	/**
	 * With a null json the header comes back with no fields set, not null; null is returned only
	 * when reading result or reason throws. An empty result (after processStr, so a literal "null"
	 * counts too) becomes FAILED, and an empty reason becomes a generic server or network error
	 * text.
	 */
	public static MyHeader getHeader(JSONObject json)
	{
		MyHeader header = new MyHeader();

		try
		{
			// 设置返回包中头部数据
			if (json != null)
			{
				String status;
				if (json.has("result"))
				{
					status = json.getString("result");
					if (!"".equals(processStr(status)))
						header.status = status;
					else
						header.status = "FAILED";
				}
				String reason;
				if (json.has("reason"))
				{
					reason = json.getString("reason");
					if (!"".equals(processStr(reason)))
						header.reason = reason;
					else
						header.reason = "服务器或网络异常...";
				}
			}
		} catch (JSONException e)
		{
			header = null;
		}
		return header;
	}

	/**
	 * Success means exactly SUCCEED after trimming; a null status gives "" and so false.
	 */
	public static boolean isGetDataSuccess(MyHeader header)
	{
		return "SUCCEED".equals(processStr(header.status));
	}

	/**
	 * Yields null unless the object has a result key. For String.class with a code key, the code
	 * value is returned directly; otherwise the whole object is mapped by class name through
	 * JsonUtil. A JSONException shows a format-error toast and returns null.
	 */
	public static <T> T getBody(JSONObject bodyJson, Class<T> t)
	{
		T bodyBean = null;
		try
		{
			if (bodyJson != null)
			{
				if (bodyJson.has("result"))
				{
					if (bodyJson != null && !"".equals(bodyJson) && bodyJson.length() > 0)
					{
						if (t.getName().equals(String.class.getName()) && bodyJson.has("code"))
						{
							return (T) bodyJson.getString("code");
						}
						else
						{
							return new JsonUtil<T>().json2Bean(bodyJson.toString(), t.getName());
						}
					}
				}
			}
		} catch (JSONException e)
		{
			showToast(MyApplication.getInstance(), "数据格式转换异常", 3);
		}
		return bodyBean;
	}

	/**
	 * Same gate as getBody (a result key must be present, else null), but maps the object to a
	 * list through JsonUtil.
	 */
	public static <T> List<T> getBodyList(JSONObject bodyJson, Class<T> t)
	{
		List<T> listBean = null;
		if (bodyJson != null)
		{
			if (bodyJson.has("result"))
			{
				if (bodyJson != null && !"".equals(bodyJson) && bodyJson.length() > 0)
				{
					JsonUtil<T> jsonUtil = new JsonUtil<T>();
					return jsonUtil.json2List(bodyJson.toString(), t.getName());
				}
			}
		}
		return listBean;
	}

	/**
	 * Dispatch by status: SUCCEED and FINISHED report true with the parsed json; LOGIN, FAILED and
	 * NoFound report false with null. Any other status, including an empty one from an unparseable
	 * body, never calls the listener.
	 */
	public static void processResponseData(final byte[] body, final HttpUtil.ResponseDataListener listener)
	{
		JSONObject json = cast2Json(body);
		MyHeader header = getHeader(json);
		if (header != null)
		{
			if (isGetDataSuccess(header))
			{
				listener.response(true, json);
			} else if ("LOGIN".equals(processStr(header.status)))
			{
				// The listener is told of the failure first; the relogin dialog is shown only if
				// the tracked current activity is still alive and not finishing, and confirming it
				// logs the user out through exit.
				listener.response(false, null);
				if (MyApplication.getInstance().currentActivity != null && MyApplication.getInstance().currentActivity.get() != null)
				{
					if (!MyApplication.getInstance().currentActivity.get().isFinishing())
						MyApplication.getInstance()
								.showWarningAlertDialog(MyApplication.getInstance().currentActivity.get(), "您的账号已在别处登录\n请重新登录!",
										new InterfaceConstants.ConfirListener()
								{

											@Override
											public void confirm(boolean sure)
									{
										if (sure)
										{
											NormalUtil.exit();
										}
									}
								});
				}
			} else if ("FAILED".equals(processStr(header.status)))
			{
				listener.response(false, null);
				if (MyApplication.getInstance().currentActivity != null && MyApplication.getInstance().currentActivity.get() != null)
					showToast(MyApplication.getInstance().currentActivity.get(), processStr(header.getReason()));
			} else if ("NoFound".equals(processStr(header.status)))
			{
				listener.response(false, null);
			} else if ("FINISHED".equals(processStr(header.status)))
			{
				listener.response(true, json);
			}
		} else
		{
			// Reached only when getHeader returned null; the listener is not called in this case
			// either.
			if (MyApplication.getInstance().currentActivity != null && MyApplication.getInstance().currentActivity.get() != null)
				showToast(MyApplication.getInstance(), "服务器数据异常");

		}
	}

	/**
	 * Clears the login flag and the cached user, pauses push, then starts the login screen.
	 * FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context, not
	 * an activity. Every tracked activity still alive is then finished and the map is emptied, so
	 * the login screen is what remains.
	 */
	public static void exit()
	{
		MyApplication.getInstance().getDefaultEditer().putBoolean("isloginsuccess", false).commit();
		new CacheUserInfo().clearData();
		MiPushClient.pausePush(MyApplication.getInstance(), null);
		Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.getInstance().startActivity(intent);
		if (MyApplication.getInstance().activities != null && MyApplication.getInstance().activities.size() > 0)
		{
			HashMap<String, SoftReference<Activity>> activities = MyApplication.getInstance().activities;
			if (activities != null)
			{
				for (String str : activities.keySet())
				{
					if (activities.get(str) != null && activities.get(str).get() != null
							&& !activities.get(str).get().isFinishing())
						activities.get(str).get().finish();
				}
				activities.clear();
			}
		}

	}

	/**
	 * Null becomes "", and every occurrence of the substring null is removed before trimming: "
	 * nullabc " gives "abc".
	 */
	public static String processStr(String str)
	{
		String tempStr = str == null ? "" : str;
		return tempStr.replaceAll("null", "").trim();
	}

	public static boolean isValidate(String result)
	{
		return isYes(result);
	}

	/**
	 * The suffix in type is appended only to values containing ProjectConfig.HTTP_TAG; anything
	 * else is returned unchanged, with null giving "".
	 */
	public static String processImageUrl(String mUrl, String type)
	{
		return processStr(mUrl != null && mUrl.contains(ProjectConfig.HTTP_TAG) ? mUrl + type : mUrl);
	}

	/**
	 * Returns the text after the last slash only when the URL contains both HTTP_TAG and JPG_TAG;
	 * otherwise the input comes back through processStr.
	 */
	public static String getImageNameFromUrl(String mUrl)
	{
		return processStr(
				mUrl != null && mUrl.contains(ProjectConfig.HTTP_TAG) && mUrl.contains(ProjectConfig.JPG_TAG)
						? mUrl.substring(mUrl.lastIndexOf("/") + 1, mUrl.length()) : mUrl);
	}

	public static boolean isYes(String IlikeOr)
	{
		return processStr(IlikeOr).equals("YES");
	}
	
	/** A location fix succeeded: by GPS, network, offline data or the SDK's cache. */
	public static boolean isLocated(BDLocation location)
	{
		int type = location.getLocType();
		return type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
				|| type == BDLocation.TypeOffLineLocation || type == BDLocation.TypeCacheLocation;
	}

	public static boolean isMale(String genderStr)
	{
		return processStr(genderStr).equals("男");
	}

	/**
	 * The toast view is built once, with the application context; later calls only replace
	 * its text, so a new message replaces the old one instead of stacking. The padding scales with
	 * density: at scale 3.0 it is 60 px horizontal and 45 px vertical.
	 */
	public static void showToast(Context mContext, String msg)
	{
		String str = NormalUtil.processStr(msg);

		// Scale-based padding: at scale 2.0 this is 20, giving 40 px sides and 30 px top and
		// bottom.
		int padding = (int) (10 * MyApplication.getInstance().getScale());
		if (mToast == null)
		{
			mToast = new Toast(mContext.getApplicationContext());
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			TextView title = new TextView(mContext.getApplicationContext());
			title.setBackgroundResource(R.drawable.halftransparent_stroke_round_corner);
			title.setPadding(2 * padding, (int) (1.5f * padding), 2 * padding, (int) (1.5f * padding));

			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title.setId(R.id.title);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			title.setLayoutParams(lp);
			title.setText(str);
			mToast.setView(title);
		} else
		{
			// The stored view is the TextView set above, so this cast holds as long as only this
			// method sets the view.
			TextView title = (TextView) mToast.getView();
			title.setText(str);
		}
		mToast.show();

	}

	// 不设置居中，使用系统默认的吐司位置
	public static void showDefaultGravityToast(Context mContext, String msg)
	{
		String str = NormalUtil.processStr(msg);

		int padding = (int) (10 * MyApplication.getInstance().getScale());
		if (mDefaultGravityToast == null)
		{
			mDefaultGravityToast = new Toast(mContext.getApplicationContext());
			mDefaultGravityToast.setDuration(Toast.LENGTH_SHORT);

			TextView title = new TextView(mContext.getApplicationContext());
			title.setBackgroundResource(R.drawable.halftransparent_stroke_round_corner);
			title.setPadding(2 * padding, (int) (1.5f * padding), 2 * padding, (int) (1.5f * padding));

			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title.setId(R.id.title);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			title.setLayoutParams(lp);
			title.setText(str);
			mDefaultGravityToast.setView(title);
		} else
		{
			TextView title = (TextView) mDefaultGravityToast.getView();
			title.setText(str);
		}
		mDefaultGravityToast.show();

	}

	public static void showToast(Context mContext, String msg, int duration)
	{
		showToast(mContext, msg);
	}

	public static void showToastWithImage(Context mContext, String msg, int duration)
	{
		showToastWithImage(mContext, msg);
	}

	/**
	 * Starts from the system toast built by makeText and inserts a success icon at index 0 of its
	 * view, so the icon sits before the message text. Later calls only replace the text, so the
	 * icon is added once.
	 */
	public static void showToastWithImage(Context mContext, String msg)
	{
		int verticalPadding = (int) (15 * MyApplication.getInstance().getScale());
		int horizontalPadding = (int) (18 * MyApplication.getInstance().getScale());

		if (mToastWithImage == null)
		{
			mToastWithImage = Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_SHORT);
			mToastWithImage.setGravity(Gravity.CENTER, 0, 0);
			ViewGroup toastView = (ViewGroup) mToastWithImage.getView();
			toastView.setBackgroundResource(R.drawable.halftransparent_stroke_round_corner);

			ImageView successIcon = new ImageView(mContext.getApplicationContext());
			// Icon size scales with density: at scale 3.0 it is 216 by 180 px.
			int iconWidth = (int) (72 * MyApplication.getInstance().getScale());
			int iconHeight = (int) (60 * MyApplication.getInstance().getScale());

			successIcon.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iconWidth, iconHeight);
			successIcon.setLayoutParams(lp);
			successIcon.setImageResource(R.drawable.icon_success_tip);
			toastView.addView(successIcon, 0);
		} else
		{
			mToastWithImage.setText(msg);
		}
		mToastWithImage.show();
	}

	/**
	 * Compares the package of the top activity in the newest running task with every package that
	 * can handle the home intent.
	 */
	public static boolean isHome()
	{
		ActivityManager mActivityManager = (ActivityManager) MyApplication.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		return getHomes().contains(rti.get(0).topActivity.getPackageName());
	}

	public static boolean isMyApp()
	{
		ActivityManager mActivityManager = (ActivityManager) MyApplication.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		// A substring match, so any package name containing this app's package name counts.
		return rti.get(0).topActivity.getPackageName().contains(MyApplication.getInstance().getMyPackageName());
	}

	public static List<String> getHomes()
	{
		List<String> names = new ArrayList<>();
		PackageManager packageManager = MyApplication.getInstance().getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo)
		{
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	public static String getCurrentUserId()
	{
		return getCurrentUser().getToken();
	}

	/**
	 * Never returns null: when the cache holds no user, a new empty MyUser is returned, which
	 * getAccessToken and getCurrentUserId rely on.
	 */
	public static MyUser getCurrentUser()
	{
		MyUser user = null;
		if ((user = new CacheUserInfo().getUser()) == null)
		{
			user = new MyUser();
		}
		return user;
	}

	/**
	 * Five entries, each a resId string and a label; they are added in a fixed order (map3, map2,
	 * map, map1, map4) that differs from the order they are built.
	 */
	public static List<HashMap<String, String>> getShareItems()
	{
		List<HashMap<String, String>> list = new ArrayList<>();
		HashMap<String, String> map = new HashMap<>();
		map.put("resId", "2130838061");
		map.put("resText", "微信好友");
		HashMap<String, String> map1 = new HashMap<>();
		map1.put("resId", "2130838062");
		map1.put("resText", "微信朋友圈");
		HashMap<String, String> map2 = new HashMap<>();
		map2.put("resId", "2130838029");
		map2.put("resText", "腾讯微博");
		HashMap<String, String> map3 = new HashMap<>();
		map3.put("resId", "2130838011");
		map3.put("resText", "新浪微博");
		HashMap<String, String> map4 = new HashMap<>();
		map4.put("resId", "2130838063");
		map4.put("resText", "微信收藏");
		list.add(map3);
		list.add(map2);
		list.add(map);
		list.add(map1);
		list.add(map4);
		return list;
	}

	/**
	 * head must not be null. Without an @ one is inserted, so "abc" gives "abc@" plus each of the
	 * 23 tails; with one, the tail is appended directly, so "abc@" gives "abc@" plus each tail.
	 */
	public static List<HashMap<String, Object>> getEmailsAccountTailsMaps(String head)
	{
		List<HashMap<String, Object>> list = new ArrayList<>();
		HashMap<String, Object> map = null;
		String[] emailTails = new String[]
		{ "qq.com", "163.com", "126.com", "yahoo.com", "sina.com", "sohu.com", "sina.cn", "hotmail.com", "vip.qq.com",
				"vip.163.com", "vip.sina.com", "vip.sohu.com", "3g.sina.cn", "gmail.com", "tom.com", "sogou.com",
				"189.cn", "etang.com", "eyou.com", "56.com", "21cn.com", "yeah.net", "139.com" };
		for (String string : emailTails)
		{
			map = new HashMap<>();
			if (head.contains("@"))
			{
				map.put("name", head + string);
			} else
				map.put("name", head + "@" + string);
			list.add(map);
		}

		return list;
	}

	/**
	 * Null or empty names give false without a lookup; a NameNotFoundException also leaves the
	 * result false.
	 */
	public static boolean isApkExist(Context context, String packageName)
	{
		boolean exist = false;
		if (packageName != null && !"".equals(packageName))
			try
			{
				context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				exist = true;
			} catch (PackageManager.NameNotFoundException e)
			{
			}
		return exist;
	}

	/**
	 * Keys are card names passed through processStr, so two cards with the same name keep only the
	 * last one. With nothing cached the map is empty, never null.
	 */
	public static Map<String, Card> getCardsMap()
	{
		Map<String, Card> cardsMap = new HashMap<>();
		Cards chacheCards = new CacheCardsInfo().getMyCards();
		if (chacheCards != null && chacheCards.cards != null)
		{
			for (Card card : chacheCards.cards)
			{
				cardsMap.put(NormalUtil.processStr(card.cardName), card);
			}
			return cardsMap;
		} else
			return cardsMap;
	}
}
