// Stand-in for the Baidu map SDK's MapView (a renderer): a plain view group that paints a blank map,
// draws the markers of its BaiduMap at their projected places, lays out the info window above its
// position, pans on drag (calling the status listener) and calls the marker listener on a tap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int markerRadius = (int) (12 * getResources().getDisplayMetrics().density);
    private float downX, downY, lastX, lastY;
    private boolean panning;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        markerPaint.setColor(Color.RED);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty in this stub, unlike the real MapView, whose onResume and onPause resume and pause its
     * map rendering.
     */
    public void onResume() {}

    public void onPause() {}

    /**
     * The real onDestroy releases the map's resources; this stub only clears the markers and the
     * info window.
     */
    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
        Projection projection = map.getProjection();
        for (Marker marker : map.markers) {
            Point p = projection.toScreenLocation(marker.position);
            Bitmap icon = marker.icon == null ? null : marker.icon.bitmap;
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            } else {
                canvas.drawCircle(p.x, p.y - markerRadius, markerRadius, markerPaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow;
        if (window != null) {
            View v = window.view;
            Point p = map.getProjection().toScreenLocation(window.position);
            int x = p.x - v.getMeasuredWidth() / 2, y = p.y + window.yOffset - v.getMeasuredHeight();
            v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only a single pointer is followed here, so unlike the real map, a pinch or a double tap
        // never changes the zoom.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                panning = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!panning && Math.hypot(e.getX() - downX, e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    panning = true;
                    if (map.statusListener != null) {
                        map.statusListener.onMapStatusChangeStart(map.status);
                    }
                }
                if (panning) {
                    Point centre = new Point(Math.round(getWidth() / 2f - (e.getX() - lastX)), Math.round(getHeight() / 2f - (e.getY() - lastY)));
                    map.status = new MapStatus(map.getProjection().fromScreenLocation(centre), map.status.zoom);
                    lastX = e.getX();
                    lastY = e.getY();
                    requestLayout();
                    invalidate();
                    if (map.statusListener != null) {
                        map.statusListener.onMapStatusChange(map.status);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (panning) {
                    if (map.statusListener != null) {
                        map.statusListener.onMapStatusChangeFinish(map.status);
                    }
                } else {
                    tap(e.getX(), e.getY());
                }
                break;
        }
        return true;
    }

    private void tap(float x, float y) {
        Projection projection = map.getProjection();
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            Point p = projection.toScreenLocation(marker.position);
            Bitmap icon = marker.icon == null ? null : marker.icon.bitmap;
            int halfWidth = icon != null ? icon.getWidth() / 2 : markerRadius;
            int height = icon != null ? icon.getHeight() : 2 * markerRadius;
            if (x >= p.x - halfWidth && x <= p.x + halfWidth && y >= p.y - height && y <= p.y) {
                if (map.markerListener != null) {
                    map.markerListener.onMarkerClick(marker);
                }
                return;
            }
        }
    }
}
