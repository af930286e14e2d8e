/*
 * Shows a map of nearby users, topics and activities, with the list fetched again each time the
 * map settles on a new spot. A LocationClient polls every 5 seconds until it gets a fix, then
 * centres and zooms the map and reverse-geocodes that point. Every finished pan or zoom
 * reverse-geocodes the screen point from getCenterPoint. Each successful reverse geocode posts the
 * coordinates, the intent's cardName and filter, and the token to the backend; the returned users
 * become avatar markers as their images load. Tapping a marker toggles an InfoWindow with a title
 * and tags, and tapping that window opens a screen chosen by the user's contentType.
 */
package org.elroren.tcards.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.apache.http.Header;
import org.elroren.tcards.app.R;
import org.elroren.tcards.app.application.MyApplication;
import org.elroren.tcards.app.bean.Card;
import org.elroren.tcards.app.bean.MyUser;
import org.elroren.tcards.app.bean.Nearbies;
import org.elroren.tcards.app.util.Constants;
import org.elroren.tcards.app.util.HttpUtil;
import org.elroren.tcards.app.util.ImageUtil;
import org.elroren.tcards.app.util.NormalUtil;
import org.elroren.tcards.app.util.TopViewUtil;
import org.json.JSONObject;

/**
 * 附近地图：定位后对地图中心点进行反地理编码，并将附近的用户、话题、活动以头像Marker的形式显示在地图上
 */
public class CustomerMapGeoCoderActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

    /**
     * Holds the activity itself, so the anonymous listeners below can inflate views and build
     * intents.
     */
    private Context mContext;
    private LinearLayout top_topbar_containerLinearLayout;
    MapView mMapView = null;    // 地图View
    private BaiduMap mBaiduMap;
    // 搜索相关
    GeoCoder mSearch = null;    // 搜索模块
    /**
     * Set true when getData posts a request, and cleared in both the success and the failure
     * callback.
     */
    protected boolean isInvoking = false;
    /**
     * The user whose InfoWindow was opened last; its isOpenedPopu flag is cleared when a different
     * marker is opened.
     */
    private MyUser openedUser;
    private LocationClient client;

    protected Point point;

    /**
     * Computed once and then cached. x is half the screen width and y is the screen height minus
     * general_control_hight, so the point sits near the bottom of the screen rather than at its
     * middle; e.g. 1080x1920 with a 150px dimension gives (540, 1770).
     */
    public Point getCenterPoint() {
        if (point == null) {
            point = new Point(MyApplication.getInstance().getScreenWidth() / 2, (int) (MyApplication.getInstance().getScreenHeight() - getResources().getDimension(R.dimen.general_control_hight)));
        }
        return point;
    }

    /**
     * Both default to "全部" and are sent unchanged as form fields in getData unless the intent
     * supplies them.
     */
    String cardName = "全部", filter = "全部";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // A missing extra reads as null and keeps the default value, so an intent without extras
        // still produces a valid request.
        if (getIntent().getStringExtra("cardName") != null) {
            cardName = getIntent().getStringExtra("cardName");
        }
        if (getIntent().getStringExtra("filter") != null) {
            filter = getIntent().getStringExtra("filter");
        }
        // The layout must contain bmapView and top_topbar_containerlinearlayout, because
        // initMainUI and initTopUI look both up by id.
        setContentView(R.layout.activity_customer_baidumap_geocoder);

        /**自定义顶部View**/
        initTopUI();

        /**自定义main ui**/
        initMainUI();
    }


    private void initMainUI() {

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Each marker carries its MyUser in the extra-info Bundle under "user", set when the
        // marker is added in getData.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            /**
             * 点击事件回调函数
             *
             * @param marker 被点击的marker
             */
            public boolean onMarkerClick(Marker marker) {
                /**弹出或收起**/
                final MyUser myUser = marker.getExtraInfo().getParcelable("user");
                // Acts as a toggle: clicking the marker whose window is open hides it. Clicking
                // any other marker clears the previous user's flag, and showInfoWindow replaces
                // the window that was shown.
                if (myUser.isOpenedPopu) {
                    myUser.isOpenedPopu = false;
                    mBaiduMap.hideInfoWindow();
                } else {
                    if (openedUser != null) {
                        openedUser.isOpenedPopu = false;
                    }
                    openedUser = myUser;
                    myUser.isOpenedPopu = true;
                    View popu = View.inflate(mContext, R.layout.temp_inflate_nearby_map_popu, null);
                    paddingTagData(myUser, popu);
                    // The window is anchored at the user's own coordinates, parsed from strings,
                    // so a null or malformed latitude or longitude throws here. The offset scales
                    // with density, e.g. -42 * 3 = -126 px.
                    InfoWindow currentInfoWindow = new InfoWindow(popu, new LatLng(Double.parseDouble(myUser.latitude), Double.parseDouble(myUser.longitude)), (int) (-42 * MyApplication.getInstance().getScale()));
                    mBaiduMap.showInfoWindow(currentInfoWindow);
                }
                return false;
            }
        });
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Runs after every pan or zoom ends. The reverse geocode it starts leads to a new
                // server fetch that clears the map and adds all markers again.
                Projection projection = mBaiduMap.getProjection();
                LatLng latLng = projection.fromScreenLocation(getCenterPoint());
                SearchButtonProcess(latLng);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }
        });

        // 隐藏地图自带的logo和缩放控件
        for (int i = 0; i < mMapView.getChildCount(); i++) {
            View child = mMapView.getChildAt(i);
            if ((child instanceof ImageView) || (child instanceof ZoomControls))
                child.setVisibility(View.GONE);
        }

        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        // bd09ll coordinates match the Baidu map, so fixes can be plotted without conversion. The
        // scan span makes the client report every 5000 ms while it runs.
        client = new LocationClient(mContext);
        client.setForBaiduMap(true);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(5 * 1000);
        client.setLocOption(option);
        // 注册监听函数
        client.registerLocationListener(new BDLocationListener() {
            /**
             * 定位请求回调函数
             * @param location 定位结果
             */
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The first successful fix stops the client, so the 5-second scan repeats until a
                // fix succeeds.
                if (location != null && NormalUtil.isLocated(location)) {
                    client.stop();
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // The zoom is relative to the map's maximum; e.g. a maximum of 21 gives level
                    // 16.
                    MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(latLng, mBaiduMap.getMaxZoomLevel() - 5);
                    mBaiduMap.setMapStatus(status);
                    SearchButtonProcess(latLng);
                } else {
                    // A failed fix still triggers a fetch for the current screen point, so each
                    // unsuccessful 5-second scan sends another request.
                    Projection projection = mBaiduMap.getProjection();
                    LatLng latLng = projection.fromScreenLocation(getCenterPoint());
                    SearchButtonProcess(latLng);
                }
            }

            public void onReceivePoi(BDLocation poiLocation) {
            }
        });
        // Started only after the listener is registered, so the first result is not missed.
        client.start();
    }

    /**
     * Routes a tap on the popup by contentType: "人" opens the profile by nickname, while "话题" and
     * "活动" pass the whole user to their screens. Any other type makes the tap do nothing.
     */
    private void paddingTagData(final MyUser myUser, View popu) {

        popu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NormalUtil.processStr(myUser.contentType).equals("人")) {
                    Intent newInt = new Intent(mContext, UserPersonalMainPageActivity.class);
                    newInt.putExtra("nickname", myUser.getNickname());
                    startActivity(newInt);
                } else if (NormalUtil.processStr(myUser.contentType).equals("话题")) {
                    Intent newInt = new Intent(mContext, Nearby_Topic_Transfer_Activity.class);
                    newInt.putExtra("user", myUser);
                    startActivity(newInt);
                } else if (NormalUtil.processStr(myUser.contentType).equals("活动")) {
                    Intent newInt = new Intent(mContext, Nearby_Activities_Transfer_Activity.class);
                    newInt.putExtra("user", myUser);
                    startActivity(newInt);
                }
            }
        });

        TextView title = (TextView) popu.findViewById(R.id.title);
        title.setText(NormalUtil.processStr(myUser.contentSystem));
        LinearLayout tagList = (LinearLayout) popu.findViewById(R.id.tagList);
        // The popup is inflated fresh for each click, so clearing only matters if the layout ships
        // with placeholder tags.
        tagList.removeAllViews();
        // Tags are drawn only when the user's cardName maps to a known Card, because each chip
        // takes its colour from that card.
        Card classCard = (Card) NormalUtil.getCardsMap().get(NormalUtil.processStr(myUser.cardName));
        if (classCard != null) {
            // At most three tags are shown. The margin test compares against the full list, so
            // with five tags all three shown chips get the 5 * scale right margin.
            for (int j = 0; j < myUser.tags.size() && j < 3; j++) {
                String tag = myUser.tags.get(j);
                TextView text = new TextView(mContext);
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (j != myUser.tags.size() - 1) {
                    lParams.rightMargin = (int) (5 * MyApplication.getInstance().getScale());
                }
                text.setLayoutParams(lParams);
                text.setText(NormalUtil.processStr(tag));
                text.setTextColor(getResources().getColor(R.color.white));
                // The dimension is in pixels; dividing by the scale gives a number that
                // setTextSize treats as sp, e.g. 42px / 3 = 14.
                text.setTextSize(getResources().getDimension(R.dimen.general_textsize_middle) / MyApplication.getInstance().getScale());
                text.setBackgroundResource(R.drawable.green_round_30_corner);
                // mutate() gives this chip its own drawable state, so setting its colour does not
                // recolour other views that use the same background resource. parseColor throws on
                // a malformed card colour.
                GradientDrawable mGrad = (GradientDrawable) text.getBackground().mutate();
                mGrad.setColor(Color.parseColor(classCard.getColor()));// 设置颜色
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                // Horizontal padding of 8 and vertical padding of 3, both scaled by density.
                int p_d0 = (int) (8 * MyApplication.getInstance().getScale());
                int p_d1 = (int) (3 * MyApplication.getInstance().getScale());
                text.setPadding(p_d0, p_d1, p_d0, p_d1);
                tagList.addView(text);
            }
        }
    }

    /**
     * 发起搜索
     *
     * @param ptCenter 要进行反地理编码的目标坐标
     */
    public void SearchButtonProcess(LatLng ptCenter) {
        // The search runs asynchronously; its result arrives in onGetReverseGeoCodeResult through
        // the listener registered in initMainUI.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // Only reports failure; a successful forward geocode result is not used.
        if (result == null || result.getLocation() == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            NormalUtil.showToast(mContext, "抱歉，未能找到结果", 2);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On success the fetch uses the location returned in the result, not the point that was
        // passed to SearchButtonProcess.
        if (result == null || result.getLocation() == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            NormalUtil.showToast(mContext, "抱歉，未能找到结果", 2);
        } else {
            getData(result.getLocation());
        }
    }

    public void getData(LatLng latLng) {
        // The dialog is hidden again in both onFailure and the response callback.
        getLoadingDialog().showDialog(this, "加载中...", true);
        isInvoking = true;
        // 首先初始化RequestParams
        RequestParams params = new RequestParams();
        // 添加Post表单项
        params.put("method", "fetchMapItemInInterestAction");
        params.put("cardName", cardName);
        params.put("filter", filter);
        params.put("latitude", latLng.latitude);
        params.put("longitude", latLng.longitude);
        params.put("token", NormalUtil.getAccessToken());
        // 以JSON方式提交
        params.setUseJsonStreamer(true);
        // Each call makes its own client and nothing cancels earlier requests, so every response
        // that arrives clears the map and redraws its own list.
        AsyncHttpClient client = new AsyncHttpClient();
        // 访问网络, 并传入RequestParams
        client.post(Constants.BASEURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // HTTP failures go to the application-wide error listener with the status code and
                // the exception.
                MyApplication.getInstance().dataInterfaceErrorListener.httpStatus(statusCode, error);
                isInvoking = false;
                getLoadingDialog().hideDialog(CustomerMapGeoCoderActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // processResponseData parses the body and calls back with a status flag and the
                // JSON object.
                NormalUtil.processResponseData(responseBody, new HttpUtil.ResponseDataListener() {
                    @Override
                    public void response(boolean status, JSONObject json) {
                        getLoadingDialog().hideDialog(CustomerMapGeoCoderActivity.this);
                        isInvoking = false;
                        if (status) {
                            // 从json中提取JavaObject
                            final Nearbies userList = NormalUtil.getBody(json, Nearbies.class);
                            // The old markers are removed only when a list actually arrives; a
                            // false status or a missing list leaves the map as it was.
                            if (userList != null && userList.listArray != null) {
                                mBaiduMap.clear();
                                final List<MyUser> users = userList.listArray;
                                for (final MyUser u : users) {
                                    final ImageView imageView = new ImageView(mContext);
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    // This view is never attached to a layout. It only serves as
                                    // the image loader's target and carries the user in its tag,
                                    // so the listener gets the matching user back through
                                    // imageView.getTag(). The loader holds its target only weakly;
                                    // the listener's use keeps the view alive until its marker is added.
                                    imageView.setVisibility(View.GONE);
                                    // Marker avatars are 50 density-scaled pixels square, e.g. 150
                                    // px at scale 3.
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (50 * MyApplication.getInstance().getScale()), (int) (50 * MyApplication.getInstance().getScale()));
                                    imageView.setLayoutParams(layoutParams);
                                    // 使用MyUser存储对象
                                    imageView.setTag(u);
                                    // Loading is asynchronous, so markers appear one at a time as
                                    // avatars finish. A failed or cancelled load adds no marker
                                    // for that user.
                                    MyApplication.getInstance().getImageLoaderInstance().displayImage(u.getAvatarURL(), imageView, new DisplayImageOptions.Builder().build(), new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap inBitmap) {
                                            // 进行缩放，使图片铺满目标区域
                                            float widthValue = 50 * MyApplication.getInstance().getScale();
                                            float height = 50 * MyApplication.getInstance().getScale();
                                            float width = inBitmap.getWidth();
                                            float height1 = inBitmap.getHeight();
                                            Matrix matrix = new Matrix();
                                            float scaleWidth = (widthValue / width);
                                            float scaleHeight = ((height) / height1);
                                            if (scaleWidth >= scaleHeight) {
                                                matrix.setScale(scaleWidth, scaleWidth);
                                            } else {
                                                matrix.setScale(scaleHeight, scaleHeight);
                                            }
                                            Bitmap tempBitmap = Bitmap.createBitmap(inBitmap, 0, 0, (int) width, (int) height1, matrix, true);
                                            // 居中裁剪-centerCrop
                                            Bitmap newBitmap = Bitmap.createBitmap(tempBitmap, (int) ((tempBitmap.getWidth() - widthValue) / 2), (int) ((tempBitmap.getHeight() - height) / 2), (int) widthValue, (int) height);
                                            // sameAs exists only from API 12. A createBitmap call
                                            // that changes nothing can return its source object,
                                            // and the pixel comparison keeps such a bitmap from
                                            // being recycled while it is still in use.
                                            if (Build.VERSION.SDK_INT >= 12) {
                                                // 如果图片没有发生变化，不进行recycle
                                                if (!inBitmap.sameAs(tempBitmap)) {
                                                    inBitmap.recycle();
                                                }
                                                if (!newBitmap.sameAs(tempBitmap)) {
                                                    tempBitmap.recycle();
                                                }
                                            } else {
                                                inBitmap.recycle();
                                                tempBitmap.recycle();
                                            }
                                            // 添加覆盖物
                                            MyUser tagUser = (MyUser) imageView.getTag();
                                            LatLng point = new LatLng(Double.parseDouble(tagUser.latitude), Double.parseDouble(tagUser.longitude));
                                            //构建Marker图标
                                            OverlayOptions ooA = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromBitmap(ImageUtil.toRoundCorner(newBitmap, 20))).draggable(false);
                                            Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
                                            // The click listener reads the user back from this
                                            // Bundle under the key "user".
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("user", tagUser);
                                            marker.setExtraInfo(bundle);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * The container is looked up once and then cached in the field.
     */
    private LinearLayout getTopBarCntainerLinearLayout() {
        if (top_topbar_containerLinearLayout == null) {
            top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
        }
        return top_topbar_containerLinearLayout;
    }

    public void initTopUI() {
        getTopBarCntainerLinearLayout().setVisibility(View.VISIBLE);
        // 从topbar_containerLinearLayout中搜索相应的topbar
        if (MyApplication.getInstance().theme_style == 803) {
            TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_10, "附近", true, true);
        } else if (MyApplication.getInstance().theme_style == 802) {
            TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar_11, "附近", true, true);
        } else {
            TopViewUtil.processingView(getTopBarCntainerLinearLayout(), R.id.layout_topbar, "附近", true, true);
        }
        // 只处理第一个可见的topbar
        for (int i = 0; i < getTopBarCntainerLinearLayout().getChildCount(); i++) {
            RelativeLayout topBarParent = (RelativeLayout) getTopBarCntainerLinearLayout().getChildAt(i);
            if (topBarParent.getVisibility() == View.GONE) {
                continue;
            }
            RelativeLayout back_btn = (RelativeLayout) topBarParent.getChildAt(0);
            // 右侧按钮用于添加好友
            View add_friend_btn = topBarParent.getChildAt(1);
            TopViewUtil.processingGrandson(topBarParent, back_btn, add_friend_btn, "back_btn", "add_friend_btn");
            // onClick matches on R.id.left_btn and R.id.right_btn, so these views must carry those
            // ids for the taps to do anything.
            back_btn.setOnClickListener(this);
            add_friend_btn.setOnClickListener(this);
            break;
        }
    }

    @Override
    protected void onPause() {
        // The Baidu MapView must receive the activity's lifecycle calls to pause and resume its
        // rendering.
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
        // 退出时销毁地图、搜索和定位
        mMapView.onDestroy();
        // Destroys the geocoder and stops a running location client, so no search or location
        // callback reaches a destroyed activity.
        mSearch.destroy();
        if (client != null && client.isStarted()) {
            client.stop();
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // The left button closes the map, the right button opens friend search, and taps from any
        // other view are ignored.
        switch (v.getId()) {
            case R.id.left_btn:
                this.finish();
                break;
            case R.id.right_btn:
                Intent newInt = new Intent(this, SearchFriendsActivity.class);
                startActivity(newInt);
                break;
            default:
                break;
        }
    }

}
