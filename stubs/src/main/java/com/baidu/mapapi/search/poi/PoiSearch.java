// Stand-in for the Baidu search SDK's PoiSearch: searchInCity pages through the stand-in places of the
// city whose name or address contains the keyword; an empty page is RESULT_NOT_FOUND. Results reach
// the listener on the main looper.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (PoiInfo p : Places.all()) {
            if (Places.cityMatches(p, option.city) && (p.name.contains(keyword) || p.address.contains(keyword))) {
                found.add(p);
            }
        }
        int from = option.pageNum * option.pageCapacity;
        final PoiResult result = new PoiResult();
        if (from < found.size()) {
            result.pois = new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + option.pageCapacity)));
            result.error = SearchResult.ERRORNO.NO_ERROR;
        }
        Places.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }
}
