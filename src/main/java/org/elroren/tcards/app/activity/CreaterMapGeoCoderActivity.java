/*
 * Lets the user pick a place on a Baidu map and returns it to the caller as the "geographic" extra
 * of a RESULT_OK intent. A location result, the end of a map drag, a typed city and address
 * geocode, or a tapped search result each lead to a reverse geocode. That reverse geocode fills
 * the city and address fields, sets strInfo and lists nearby POIs. Reaching the end of a list
 * pages in more POIs through PoiSearch. Rows go into maps for the main list or sousuoMaps for the
 * search popup, depending on whether the popup is showing, and the counters load_Index and
 * sousuoload_Index decide when each list is cleared.
 */
package org.elroren.tcards.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.elroren.tcards.app.R;
import org.elroren.tcards.app.adapter.BaiDuMap_GeoCode_Adapter;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.SoftKeyboard;
import org.elroren.tcards.app.util.TopViewUtil;

public class CreaterMapGeoCoderActivity extends BaseActivity implements
		OnClickListener,OnGetGeoCoderResultListener,OnGetPoiSearchResultListener{
	private String address;
	private Context mContext;

	Button mBtnReverseGeoCode = null;
	Button mBtnGeoCode = null;
	MapView mMapView = null;    // 地图View
	BaiduMap mBaiduMap;
	private LocationClient client;

	// 搜索相关
	GeoCoder mSearch = null;    // 搜索模块
	EditText editCity;
	EditText editGeoCodeKey;

	/**
	 * 选中的地址信息
	 */
	protected String strInfo = null;

	// 列表数据
	List<HashMap<String, Object>> maps = new ArrayList<HashMap<String,Object>>();
	private ListView listView;
	private BaiDuMap_GeoCode_Adapter mBaiDuMap_GeoCode_Adapter;

	private PoiSearch mPoiSearch = null;
	/**
	 * Page number for the main list's next POI request. The request sends the current value and
	 * then increments it. It is reset to 0 when the map stops moving or a popup result is picked,
	 * and onGetReverseGeoCodeResult clears the main rows only while it is at most 1.
	 */
	protected int load_Index = 1;
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout top_topbar_containerLinearLayout;
	/**
	 * 是否正在调用接口
	 */
	protected boolean isInvoking = false;
	/**
	 * Guards paging: while a POI page request is pending, further last-item events are ignored.
	 * The flag is cleared in onGetPoiResult, or at once when no request is sent.
	 */
	private OnLastItemVisibleListener lastItemVisibleListener = new OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			if (!isInvoking) {
				isInvoking = true;
				// The business-circle keyword drives paging only for the main list. While the
				// popup is showing, or before any reverse geocode has set mBusinessCircle, the
				// popup's typed keyword is used instead.
				if (null != mBusinessCircle && !isPopuwindowVisable()) {
					String keyWord = mBusinessCircle;
					// Only the first comma-separated part is searched, so "A,B" gives keyword "A".
					// A value such as "A," splits into one element and is kept whole.
					if (mBusinessCircle.contains(",")&&mBusinessCircle.split(",").length>1) {
						keyWord = mBusinessCircle.split(",")[0];
					}
					// The city comes from the city field, which reverse geocoding fills. Each page
					// holds up to 50 POIs, and onGetPoiResult appends the answer to the list.
					mPoiSearch.searchInCity(new PoiCitySearchOption()
					.city(editCity.getText().toString())
					.keyword(keyWord).pageNum(load_Index++)
					.pageCapacity(50));
				}else {
					if (!"".equals(getPopuWindowSearchView().getText().toString())) {
						mPoiSearch.searchInCity(new PoiCitySearchOption()
						.city(editCity.getText().toString())
						.keyword(getPopuWindowSearchView().getText()
								.toString()).pageNum(sousuoload_Index++)
								.pageCapacity(50));
					}else {
						// hideFootView completes the refresh on whichever list is showing, so its
						// loading footer is closed even though nothing was requested.
						isInvoking = false;
						hideFootView();
					}
				}
			}
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 列表第0项为下拉头部
			if (position>=1&&maps.size()>=position) {
				// Row n of the view maps to maps[n-1], so a tap on position 3 selects the third
				// POI. The size check keeps taps past the data from indexing out of range.
				HashMap<String, Object> hashMap = maps.get(position-1);
				String title = (String) hashMap.get("title");
				String city = hashMap.get("city")==null?editCity.getText().toString():(String) hashMap.get("city");
				String address = (String) hashMap.get("address");
				// Picking a row returns only the POI name as the chosen place, and turn() then
				// ends the activity with it.
				strInfo = title;
				turn();
			}
		}
	};
	protected boolean isFirstInvoking = true;
	private String mBusinessCircle;
	private PopupWindow mSouSuoPopupWindow;
	private ImageView popuwindowClose;
	private EditText popuwindowSearchView;
	private View souSuoRootView;
	private LinearLayout popuwindowSearchViewContainer;
	private ListView sousuoListView;
	private TextView activities_sousuo_tanchu_popuwindow_nodate_tip;
	private BaiDuMap_GeoCode_Adapter mPopuwindow_BaiDuMap_GeoCode_Adapter;
	private OnClickListener closeBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			getPopuWindowSearchView().setText("");
		}
	};
	protected int sousuoload_Index = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		address = getIntent().getStringExtra("address");
		setContentView(R.layout.activity_creater_baidumap_geocoder);
		initTopUI();
		initMainUI();
	}

	/**
	 * 隐藏整个脚布
	 */
	private void hideFootView() {
		// The popup's list is looked up in the inflated popup view on each call. Only the popup's
		// current visibility decides which list is completed, so a result that arrives after the
		// popup closes completes the main list.
		if (isPopuwindowVisable()) {
			PullToRefreshListView sousuoPullRefreshListView = (PullToRefreshListView) getSouSuoRootView().findViewById(R.id.list);
			sousuoPullRefreshListView.onRefreshComplete();
		}else {
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Stays false until the popup has been created, and again while it is dismissed. This check
	 * routes results and paging requests between the two lists.
	 */
	private boolean isPopuwindowVisable() {
		return mSouSuoPopupWindow!=null&&mSouSuoPopupWindow.isShowing();
	}

	/**
	 * 初始化控件和事件
	 */
	private void initMainUI() {
		View searchLayout = findViewById(R.id.temp_inflate_search_layout);
		TextView searchTipView = (TextView) findViewById(R.id.searchTipView);
		Drawable searchIcon = getResources().getDrawable(R.drawable.icon_sousuo);
		// Icon size and padding scale with the application's screen scale. For example, a scale of
		// 2 gives a 30-pixel square icon with 10 pixels of padding.
		int drawableWidth = (int) (15f*MyApplication.getInstance().getScale());
		searchTipView.setCompoundDrawablePadding((int) (5f*MyApplication.getInstance().getScale()));
		searchIcon.setBounds(0, 0, drawableWidth,drawableWidth);
		searchTipView.setCompoundDrawables(searchIcon, null, null, null);
		searchLayout.setOnClickListener(this);
		// 初始化地图
		mMapView = (MapView) findViewById(R.id.bmapView);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		// Only pull-from-end is enabled, so more rows load at the bottom through the last-item
		// listener and there is no pull-down refresh.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullRefreshListView.setOnLastItemVisibleListener(lastItemVisibleListener);
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(onItemClickListener);
		listView.setCacheColorHint(0);
		listView.setFooterDividersEnabled(true);
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight((int)getResources().getDimension(R.dimen.general_line_hight));
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		mBaiDuMap_GeoCode_Adapter = new BaiDuMap_GeoCode_Adapter(mContext,maps,R.layout.baidumap_listview_item_channel);
		listView.setAdapter(mBaiDuMap_GeoCode_Adapter);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Any pan or zoom restarts the main list: rows are dropped and paging returns to
				// page 0 before the new position is reverse geocoded.
				maps.clear();
				load_Index = 0;
				mBaiDuMap_GeoCode_Adapter.notifyDataSetChanged();
				Projection proj = mBaiduMap.getProjection();
				// The probe point is x = width/2, y = (height - status bar - 2 x control
				// height)/5, converted to coordinates through the projection. For example,
				// 1080x1920 pixels with a 72-pixel status bar and 144-pixel controls gives
				// (1920-72-288)/5 = 312, so the point is (540, 312).
				Point point = new Point(MyApplication.getInstance().getScreenWidth()/2, (int) ((MyApplication.getInstance().getScreenHeight() - MyApplication.getInstance().getStatusBarHeight(CreaterMapGeoCoderActivity.this) - 2*getResources().getDimension(R.dimen.general_control_hight))/5f));
				LatLng latLng = proj.fromScreenLocation(point);
				SearchButtonProcess(null,latLng);
			}
			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});
		// 隐藏地图上自带控件
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ImageView || child instanceof ZoomControls) {
				child.setVisibility(View.GONE);
			}
		}
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		// Both searchers report to this activity's callbacks. They are registered here, before the
		// location client starts, so the first location result's reverse geocode has a listener.
		mSearch.setOnGetGeoCodeResultListener(this);
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		// 查询按钮
		mBtnReverseGeoCode = (Button) findViewById(R.id.reversegeocode);
		mBtnGeoCode = (Button) findViewById(R.id.geocode);
		OnClickListener clickListener = new OnClickListener() {
			public void onClick(View v) {
				SearchButtonProcess(v,null);
			}
		};
		mBtnReverseGeoCode.setOnClickListener(clickListener);
		mBtnGeoCode.setOnClickListener(clickListener);
		editCity = (EditText) findViewById(R.id.city);
		editGeoCodeKey = (EditText) findViewById(R.id.geocodekey);
		// 定位相关
		client = new LocationClient(mContext);
		client.setForBaiduMap(true);
		LocationClientOption mOption = new LocationClientOption();
		mOption.setOpenGps(true);// 打开gps
		mOption.setCoorType("bd09ll"); // 设置坐标类型
		// Updates are requested every 5000 ms, but the listener stops the client on the first
		// usable location. A located device therefore triggers one reverse geocode from here.
		mOption.setScanSpan(5000);
		client.setLocOption(mOption);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation arg0) {
			}
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null && NormalUtil.isLocated(location)) {
					client.stop();
					LatLng latLang = new LatLng(location.getLatitude(),
							location.getLongitude());
					/**
					 * 第一次进入地图 进行放大地图
					 */
					if (isFirstInvoking ) {
						isFirstInvoking = false;
						// The first zoom is five levels below the map's maximum; for example, a
						// maximum of 21 gives 16.
						float maxZoomLevel = mBaiduMap.getMaxZoomLevel();
						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLngZoom(latLang, maxZoomLevel-5);
						mBaiduMap.setMapStatus(u);
					}
					SearchButtonProcess(null,latLang);
				}else {
					// Without a usable location the client keeps running. Each update reverse
					// geocodes the same probe point used after map moves, so the list still fills
					// for the current view.
					Projection proj = mBaiduMap.getProjection();
					Point point = new Point(MyApplication.getInstance().getScreenWidth()/2, (int) ((MyApplication.getInstance().getScreenHeight() - MyApplication.getInstance().getStatusBarHeight(CreaterMapGeoCoderActivity.this) - 2*getResources().getDimension(R.dimen.general_control_hight))/5f));
					LatLng latLng = proj.fromScreenLocation(point);
					SearchButtonProcess(null,latLng);
				}
			}
		});
		client.start();
	}

	/**
	 * 相应三种点击事件
	 * 
	 * @param v
	 *            事件相应控件
	 */
	public void SearchButtonProcess(View v, LatLng ptCenter) {
		// The view decides the request. The reverse-geocode button reads the lat and lon fields,
		// the geocode button uses the city and address fields, and a null view reverse geocodes
		// ptCenter. Every answer arrives later in the callbacks below.
		if (v != null) {
			if (v.getId() == R.id.reversegeocode) {
				EditText lat = (EditText) findViewById(R.id.lat);
				EditText lon = (EditText) findViewById(R.id.lon);
				LatLng ptCenter1;
				// Both fields are parsed as floats, so an empty or non-numeric entry throws
				// NumberFormatException and only a toast is shown.
				try {
					ptCenter1 = new LatLng(
						(Float.valueOf(lat.getText().toString())).floatValue(),
						(Float.valueOf(lon.getText().toString())).floatValue());
				} catch (NumberFormatException e) {
					NormalUtil.showToast(mContext, "请输入正确的经纬度", 2);
					return;
				}
				// 反Geo搜索
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(ptCenter1));
			} else if (v.getId() == R.id.geocode) {
				// The blank checks trim the text, but the request sends it untrimmed. When both
				// fields are blank, only the city message appears.
				if ("".equals(editCity.getText().toString().trim())) {
					NormalUtil.showToast(mContext, "请输入你要查找的城市名称",
							2);
				}else if ("".equals(editGeoCodeKey.getText().toString().trim())) {
					NormalUtil.showToast(mContext, "请输入你要查找的详细地址",
							2);
				}else {
					// Geo搜索
					mSearch.geocode(new GeoCodeOption().city(
							editCity.getText().toString()).address(
									editGeoCodeKey.getText().toString()));
				}
			}
		}else {
			// From the callbacks, ptCenter is a location result, a geocoded point or the screen
			// probe point.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.getLocation() == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			hideFootView();
		} else {
			// A successful geocode clears overlays, recentres the map and chains into a reverse
			// geocode at the found point. The fields and list are filled by
			// onGetReverseGeoCodeResult, not here.
			mBaiduMap.clear();
			// 移动地图到地址指定的位置
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
			SearchButtonProcess(null,result.getLocation());
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.getLocation() == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			hideFootView();
		} else {
			// When no business circle is returned, the district name becomes the paging keyword.
			if (null == result.getBusinessCircle()) {
				mBusinessCircle = result.getAddressDetail().district;
			}else {
				mBusinessCircle = result.getBusinessCircle();
			}
			mBaiduMap.clear();
			// 获取到详细地址，移动地图到指定的位置
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
			ReverseGeoCodeResult.AddressComponent mAddressComponent = result
					.getAddressDetail();
			// The district, street and street number are joined with no separator to form the
			// address field.
			editCity.setText(NormalUtil.processStr(mAddressComponent.city));
			editGeoCodeKey
			.setText(NormalUtil
					.processStr(mAddressComponent.district)
					+ NormalUtil
					.processStr(mAddressComponent.street)
					+ NormalUtil
					.processStr(mAddressComponent.streetNumber));
			// strInfo is overwritten with the city and address joined by a comma. A later row pick
			// replaces it with the POI name.
			strInfo = editCity.getText().toString() + ","
					+ editGeoCodeKey.getText().toString();
			// Old rows are dropped only while the paging counter is 0 or 1; at any higher value
			// the new POIs are appended to what is already listed.
			if (load_Index <= 1) {
				maps.clear();
			}
			// Popup rows are cleared only while the popup counter is exactly 1, which is its value
			// right after a fresh popup search sends page 0. At 0 or above 1 they are kept.
			if (sousuoload_Index == 1) {
				sousuoMaps.clear();
			}
			// POIs without a name are skipped. Each row holds title, city, address and icon, and
			// goes into whichever list is showing.
			if (null != result.getPoiList()) {
				if (!isPopuwindowVisable()) {
					for (PoiInfo mPoiInfo : result.getPoiList()) {
						if (null != mPoiInfo.name) {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("title", mPoiInfo.name);
							hashMap.put("city", mPoiInfo.city);
							hashMap.put("address", mPoiInfo.address);
							hashMap.put("icon", R.drawable.icon_baidumap_marker);
							maps.add(hashMap);
						}
					}
					mBaiDuMap_GeoCode_Adapter.notifyDataSetChanged();
				}else {
					for (PoiInfo mPoiInfo : result.getPoiList()) {
						if (null != mPoiInfo.name) {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("title", mPoiInfo.name);
							hashMap.put("city", mPoiInfo.city);
							hashMap.put("address", mPoiInfo.address);
							hashMap.put("icon", R.drawable.icon_baidumap_marker);
							sousuoMaps.add(hashMap);
						}
					}
					getPopuwindow_BaiDuMap_GeoCode_Adapter().notifyDataSetChanged();
				}
			}else {
				// A result without a POI list still fills the fields, but only closes the footer.
				hideFootView();
			}
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// The paging guard is released before the result is checked, so a failed page lets the
		// next last-item event try again. That request uses the next page number, because the
		// counter was already incremented when this one was sent.
		isInvoking = false;
		// A null result or any error code closes the footer and leaves the lists untouched.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			hideFootView();
		}else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Pages are appended without clearing, so a list grows by up to 50 rows per successful
			// page.
			mBaiduMap.clear();
			if (!isPopuwindowVisable()) {
				for (PoiInfo mPoiInfo : result.getAllPoi()) {
					if (null != mPoiInfo.name) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("title", mPoiInfo.name);
						hashMap.put("city", mPoiInfo.city);
						hashMap.put("address", mPoiInfo.address);
						hashMap.put("icon", R.drawable.icon_baidumap_marker);
						maps.add(hashMap);
					}
				}
				mBaiDuMap_GeoCode_Adapter.notifyDataSetChanged();
			}else {
				for (PoiInfo mPoiInfo : result.getAllPoi()) {
					if (null != mPoiInfo.name) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("title", mPoiInfo.name);
						hashMap.put("city", mPoiInfo.city);
						hashMap.put("address", mPoiInfo.address);
						hashMap.put("icon", R.drawable.icon_baidumap_marker);
						sousuoMaps.add(hashMap);
					}
				}
				getPopuwindow_BaiDuMap_GeoCode_Adapter().notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Detail results only close the footer on error; successful ones are ignored.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			hideFootView();
		}
	}

	@Override
	protected void onPause() {
		// The MapView is paused and resumed together with the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		// Both searchers and the location client are released here. The client is stopped only if
		// it is still running, since it stops itself after a usable location.
		mSearch.destroy();
		mPoiSearch.destroy();
		if (client != null)
			if (client.isStarted()) {
				client.stop();
			}
		super.onDestroy();
	}
	
	private TextView getActivitiesSouSuoTanchuPopuwindowNodateTip() {
		// Each popup view getter looks its view up once and caches it; the popup root is inflated
		// on first use.
		if (null == activities_sousuo_tanchu_popuwindow_nodate_tip) {
			activities_sousuo_tanchu_popuwindow_nodate_tip = (TextView) getSouSuoRootView().findViewById(R.id.activities_sousuo_tanchu_popuwindow_nodate_tip);
		}
		return activities_sousuo_tanchu_popuwindow_nodate_tip;
	}

	/**
	 * 初始化关闭按钮
	 */
	private void getPopuWindowClose() {
		// The close icon only clears the search text; it does not dismiss the popup.
		if (null == popuwindowClose) {
			popuwindowClose = (ImageView) getSouSuoRootView()
					.findViewById(R.id.close);
			popuwindowClose.setOnClickListener(closeBtnClickListener);
		}
	}

	/**
	 * @return 返回顶部搜索框容器
	 */
	private LinearLayout getPopuWindowSearchViewContainer() {
		if (null == popuwindowSearchViewContainer) {
			popuwindowSearchViewContainer = (LinearLayout) getSouSuoRootView()
					.findViewById(R.id.container);
			RelativeLayout.LayoutParams lp = (LayoutParams) popuwindowSearchViewContainer.getLayoutParams();
			// margin evaluates to 0, so the container gains only a top margin equal to the status
			// bar height. This keeps the search bar below the status bar while the popup fills the
			// screen.
			int margin = (int) (0f*MyApplication.getInstance().getScale());
			lp.leftMargin = margin;
			lp.topMargin = MyApplication.getInstance().getStatusBarHeight(this)+margin;
			lp.rightMargin = margin;
			lp.bottomMargin = 0;
		}
		return popuwindowSearchViewContainer;
	}
	/**
	 * 显示搜索Popupwindow
	 */
	@SuppressWarnings("deprecation")
	private void showSouSuoPopWindow() {
		// These getters are called for their side effects: they inflate the popup and wire the
		// close button before it is shown, each only once.
		getSouSuoRootView();
		getPopuWindowSearchViewContainer();
		getPopuWindowSearchView();
		getPopuWindowClose();

		processSouSuoListView();
		TextView no_date_tip = getActivitiesSouSuoTanchuPopuwindowNodateTip();
		no_date_tip.setVisibility(View.GONE);
		getSouSuoRootView().setBackgroundColor(
				mContext.getResources().getColor(R.color.transparent));

		TextView cancelBtn = (TextView) getSouSuoRootView().findViewById(
				R.id.cancelBtn);
		cancelBtn.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_right_in));
		cancelBtn.setVisibility(View.VISIBLE);
		// The cancel listener is set again on every show. A tap with text starts a fresh search:
		// page 0 is sent, the counter becomes 1, and the result's rows are appended to the emptied
		// popup list.
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!"".equals(getPopuWindowSearchView().getText().toString())) {
					sousuoload_Index=0;
					sousuoMaps.clear();
					getPopuwindow_BaiDuMap_GeoCode_Adapter().notifyDataSetChanged();
					mPoiSearch.searchInCity(new PoiCitySearchOption()
					.city(editCity.getText().toString())
					.keyword(getPopuWindowSearchView().getText()
							.toString()).pageNum(sousuoload_Index++)
							.pageCapacity(50));
				}else {
					NormalUtil.showToast(mContext, "请输入搜索条件", 2);
				}
			}
		});
		// The window is configured only once. It is focusable so the search field takes input, and
		// it asks for the keyboard to stay visible.
		if (mSouSuoPopupWindow == null) {
			
			mSouSuoPopupWindow = new PopupWindow(mContext);
			mSouSuoPopupWindow.setWidth(LayoutParams.FILL_PARENT);
			mSouSuoPopupWindow.setHeight(LayoutParams.FILL_PARENT);
			mSouSuoPopupWindow.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT + 0xb0000000));
			mSouSuoPopupWindow.setFocusable(true);
			mSouSuoPopupWindow.setOutsideTouchable(true);
			mSouSuoPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			mSouSuoPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			mSouSuoPopupWindow.setOnDismissListener(onDismissListener);
		}
		mSouSuoPopupWindow.setContentView(getSouSuoRootView());
		mSouSuoPopupWindow.showAtLocation(
				getTopBarCntainerLinearLayout(), Gravity.BOTTOM, 0, 0);
		mSouSuoPopupWindow.update();
		// An empty search field on opening resets the popup's paging and rows, and completes the
		// footer of the now-showing popup list.
		if ("".equals(getPopuWindowSearchView().getText().toString())) {
			sousuoload_Index=0;
			sousuoMaps.clear();
			getPopuwindow_BaiDuMap_GeoCode_Adapter().notifyDataSetChanged();
			hideFootView();
		}
	}
	
	private BaiDuMap_GeoCode_Adapter getPopuwindow_BaiDuMap_GeoCode_Adapter() {
		// The popup adapter is bound to sousuoMaps, so each change to that list needs
		// notifyDataSetChanged on this adapter.
		if (null == mPopuwindow_BaiDuMap_GeoCode_Adapter) {
			mPopuwindow_BaiDuMap_GeoCode_Adapter = new BaiDuMap_GeoCode_Adapter(mContext,sousuoMaps,R.layout.baidumap_listview_item_channel);
		}
		return mPopuwindow_BaiDuMap_GeoCode_Adapter;
	}

	/**
	 * 绑定搜索结果列表的Adapter和点击事件
	 */
	private void processSouSuoListView() {
		if (sousuoListView == null) {
			PullToRefreshListView mSouSuoPullRefreshListView = (PullToRefreshListView) getSouSuoRootView().findViewById(R.id.list);
			mSouSuoPullRefreshListView.setMode(Mode.PULL_FROM_END);
			mSouSuoPullRefreshListView.setOnLastItemVisibleListener(lastItemVisibleListener);
			sousuoListView = mSouSuoPullRefreshListView.getRefreshableView();
			sousuoListView.setCacheColorHint(0);
			sousuoListView.setFooterDividersEnabled(true);
			sousuoListView.setSelector(R.color.transparent);
			sousuoListView.setDividerHeight(1);
			sousuoListView.setAdapter(getPopuwindow_BaiDuMap_GeoCode_Adapter());
			sousuoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Taps beyond the data do nothing and keep the popup open. Position 0, the
					// pull header, closes the popup without a selection.
					if (null == sousuoMaps || sousuoMaps.size() < position) {
					}else {
						if (position>=1&&sousuoMaps.size()>=position) {
							HashMap<String, Object> hashMap = sousuoMaps.get(position-1);
							String title = (String) hashMap.get("title");
							String city = hashMap.get("city")==null?editCity.getText().toString():(String) hashMap.get("city");
							String address = (String) hashMap.get("address");
							// The picked result fills the city and address fields and resets the
							// main list. A geocode of those fields is then sent, and turn()
							// finishes the activity with the POI name.
							strInfo = title;
							editCity.setText(city);
							editGeoCodeKey.setText(address);
							load_Index = 0;
							maps.clear();
							mBaiDuMap_GeoCode_Adapter.notifyDataSetChanged();
							SearchButtonProcess(mBtnGeoCode,null);
							turn();
							
						}
						closePopuWindow(mSouSuoPopupWindow);
					}
				}
			});
		}
	}
	private void turn() {
		// Only a non-empty strInfo is returned. Otherwise a toast asks the user to choose a place
		// and the activity stays open.
		if (strInfo!=null&&!"".equals(strInfo)) {
			Intent intent = new Intent();
			intent.putExtra("geographic", strInfo);
			setResult(RESULT_OK, intent);
			finish();
		}else {
			NormalUtil.showToast(mContext, "您还未选择活动地点", 2);
		}
	}
	private View getSouSuoRootView() {
		if (null == souSuoRootView) {
			souSuoRootView = View.inflate(mContext,R.layout.baidumap_sousuo_tanchu_popuwindow, null);
			// A tap on the popup's root view hides the keyboard and dismisses the popup.
			souSuoRootView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SoftKeyboard.hide(getPopuWindowSearchView());
					closePopuWindow(mSouSuoPopupWindow);
				}
			});
		}
		return souSuoRootView;
	}
	/**
	 * @return 搜索框
	 */
	private EditText getPopuWindowSearchView() {
		if (null == popuwindowSearchView) {
			popuwindowSearchView = (EditText) getSouSuoRootView().findViewById(R.id.searchView);
			popuwindowSearchView.setHint("搜索关键词");
		}
		return popuwindowSearchView;
	}

	private void closePopuWindow(PopupWindow popupWindow) {
		if (null != popupWindow) {
			popupWindow.dismiss();
		}
	}

	private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			// Every dismissal resets the popup's page counter to 0 and empties its rows, so the
			// next popup search starts from the first page.
			sousuoload_Index=0;
			sousuoMaps.clear();
			getPopuwindow_BaiDuMap_GeoCode_Adapter().notifyDataSetChanged();
			closePopuWindow(mSouSuoPopupWindow);
			SoftKeyboard.hide(getPopuWindowSearchView());
		}
	};
	/**
	 * 点击事件的响应
	 */
	@Override
	public void onClick(View v) {
		// The search bar opens the popup, and left_btn finishes without setting a result.
		switch (v.getId()) {
		case R.id.temp_inflate_search_layout:
			showSouSuoPopWindow();
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}
	/**
	 * The popup's row list is created with the activity and never reassigned, so the lazily built
	 * popup adapter always wraps this same list.
	 */
	private List<HashMap<String, Object>> sousuoMaps = new ArrayList<HashMap<String,Object>>();
	
	private LinearLayout getTopBarCntainerLinearLayout() {
		if (null == top_topbar_containerLinearLayout)
			top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		return top_topbar_containerLinearLayout;
	}

	public void initTopUI() {
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		top_topbar_containerLinearLayout.setVisibility(View.VISIBLE);
		// The application's theme_style picks which top-bar layout id is passed to TopViewUtil:
		// 803 and 802 select the two alternative bars, and any other value selects the default.
		if (MyApplication.getInstance().theme_style==803) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_10, "地图", true, false);
		} else if (MyApplication.getInstance().theme_style==802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_11, "地图", true, false);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar, "地图", true, false);
		}
		// Only the first visible child of the container is wired, and the break skips the rest.
		// Its first child becomes the back button handled by onClick, and its second is passed as
		// the right button.
		for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
			RelativeLayout topProcessSubView = (RelativeLayout) top_topbar_containerLinearLayout
					.getChildAt(i);
			if (topProcessSubView.getVisibility() == View.GONE) {
				continue;
			}
			RelativeLayout leftBtnLinearLayout = (RelativeLayout) topProcessSubView
					.getChildAt(0);
			View rightBtnLinearLayout = topProcessSubView
					.getChildAt(1);
			TopViewUtil.processingGrandson(topProcessSubView,
					leftBtnLinearLayout, rightBtnLinearLayout,
					"back_btn", "none_btn");
			leftBtnLinearLayout.setOnClickListener(this);
			break;
		}
	}
}
