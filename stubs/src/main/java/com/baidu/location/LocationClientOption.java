// Stand-in for the Baidu location SDK's LocationClientOption: the options are accepted; the stand-in
// LocationClient has one source (the system property tcards.location), so none changes the fix.
package com.baidu.location;

public class LocationClientOption {
    public void setOpenGps(boolean open) {}

    public void setPriority(int priority) {}

    public void disableCache(boolean disable) {}

    public void setCoorType(String type) {}

    public void setScanSpan(int millis) {}

    public void setAddrType(String type) {}
}
