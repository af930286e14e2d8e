// Part of the stand-in for the Baidu search SDK (no such class upstream): the places the stand-in
// geocoder and POI search answer from, read once from the class-path file baidu-places.txt
// (name|address|city|lat|lng per line), and the main-looper delivery of their results.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
    private static List<PoiInfo> all;

    private Places() {}

    public static synchronized List<PoiInfo> all() {
        if (all == null) {
            List<PoiInfo> list = new ArrayList<PoiInfo>();
            try (InputStream in = Places.class.getClassLoader().getResourceAsStream("baidu-places.txt")) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] f = line.split("\\|");
                    if (f.length == 5) {
                        PoiInfo p = new PoiInfo();
                        p.name = f[0];
                        p.address = f[1];
                        p.city = f[2];
                        p.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                        list.add(p);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("baidu-places.txt", e);
            }
            all = Collections.unmodifiableList(list);
        }
        return all;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public static boolean cityMatches(PoiInfo p, String city) {
        return city == null || city.isEmpty() || p.city.contains(city) || city.contains(p.city);
    }

    public static void deliver(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
