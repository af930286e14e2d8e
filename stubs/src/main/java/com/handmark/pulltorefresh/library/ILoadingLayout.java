// Stand-in for the pull-to-refresh library's ILoadingLayout: the labels of the loading views.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}
