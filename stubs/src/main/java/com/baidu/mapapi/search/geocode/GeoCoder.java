// Stand-in for the Baidu search SDK's GeoCoder: answers from the stand-in place list. geocode finds the
// first place in the city whose name or address contains the address (or is contained in it);
// reverseGeoCode describes a point by its nearest place and lists the places within 2 km, nearest
// first. Results reach the listener on the main looper.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike Baidu's GeoCoder, which sends each query to Baidu's online service, this stub matches
 * against the local Places list and always returns true. It posts a result to the main looper even
 * when nothing matches, leaving error at RESULT_NOT_FOUND. District and street come from splitting
 * the nearest place's address, so either is null when that address lacks the part.
 */
public class GeoCoder {
    private static final double NEARBY_METRES = 2000;
    private static final Pattern ADDRESS = Pattern.compile("(.*?[区县])?(.*?[路街道巷])?(.*)");
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        String address = option.address == null ? "" : option.address.trim();
        for (PoiInfo p : Places.all()) {
            if (!address.isEmpty() && Places.cityMatches(p, option.city) && (p.name.contains(address)
                    || p.address.contains(address) || address.contains(p.name) || address.contains(p.address))) {
                result.location = p.location;
                result.error = SearchResult.ERRORNO.NO_ERROR;
                break;
            }
        }
        Places.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        final LatLng at = option.location;
        if (at != null && !Places.all().isEmpty()) {
            List<PoiInfo> byDistance = new ArrayList<PoiInfo>(Places.all());
            Collections.sort(byDistance, new Comparator<PoiInfo>() {
                @Override
                public int compare(PoiInfo a, PoiInfo b) {
                    return Double.compare(Places.distance(at, a.location), Places.distance(at, b.location));
                }
            });
            PoiInfo nearest = byDistance.get(0);
            Matcher m = ADDRESS.matcher(nearest.address);
            m.matches();
            ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
            detail.city = nearest.city;
            detail.district = m.group(1);
            detail.street = m.group(2);
            detail.streetNumber = m.group(3);
            result.poiList = new ArrayList<PoiInfo>();
            for (PoiInfo p : byDistance) {
                if (Places.distance(at, p.location) <= NEARBY_METRES) {
                    result.poiList.add(p);
                }
            }
            result.location = at;
            result.addressDetail = detail;
            result.error = SearchResult.ERRORNO.NO_ERROR;
        }
        Places.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}
