// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status, the markers and the info window of
// a stand-in MapView, and the listeners the view calls when the user pans the map or taps a marker.
// Setting the status from code calls no listener (only the user's gestures do).
package com.baidu.mapapi.map;

import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    final List<Marker> markers = new ArrayList<Marker>();
    InfoWindow infoWindow;
    OnMapStatusChangeListener statusListener;
    OnMarkerClickListener markerListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public float getMaxZoomLevel() {
        return 21;
    }

    public void setMapStatus(MapStatusUpdate update) {
        float zoom = Float.isNaN(update.zoom) ? status.zoom : Math.max(3, Math.min(getMaxZoomLevel(), update.zoom));
        status = new MapStatus(update.target, zoom);
        view.requestLayout();
        view.invalidate();
    }

    public Projection getProjection() {
        return new Projection(view, status);
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = new Marker((MarkerOptions) options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        hideInfoWindow();
        view.invalidate();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        view.addView(window.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }
}
