// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address of a point and the places
// around it.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String city, district, street, streetNumber;
    }

    LatLng location;
    AddressComponent addressDetail;
    List<PoiInfo> poiList;

    public LatLng getLocation() {
        return location;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    /** The stand-in knows no business circles, so callers fall back to the district. */
    public String getBusinessCircle() {
        return null;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
