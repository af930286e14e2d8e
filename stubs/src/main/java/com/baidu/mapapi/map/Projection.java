// Stand-in for the Baidu map SDK's Projection: converts between view pixels and LatLng for the stand-in
// map's current centre and zoom (web-mercator scale, 256-pixel tiles, flat near the centre).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final MapView view;
    private final MapStatus status;

    Projection(MapView view, MapStatus status) {
        this.view = view;
        this.status = status;
    }

    private double degreesPerPixel() {
        return 360.0 / (256 * Math.pow(2, status.zoom));
    }

    public LatLng fromScreenLocation(Point p) {
        double k = degreesPerPixel();
        return new LatLng(status.target.latitude - (p.y - view.getHeight() / 2.0) * k * Math.cos(Math.toRadians(status.target.latitude)),
                status.target.longitude + (p.x - view.getWidth() / 2.0) * k);
    }

    Point toScreenLocation(LatLng ll) {
        double k = degreesPerPixel();
        return new Point((int) Math.round(view.getWidth() / 2.0 + (ll.longitude - status.target.longitude) / k),
                (int) Math.round(view.getHeight() / 2.0 - (ll.latitude - status.target.latitude) / (k * Math.cos(Math.toRadians(status.target.latitude)))));
    }
}
