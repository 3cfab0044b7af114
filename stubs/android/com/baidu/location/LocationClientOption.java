/* Stand-in for the Baidu location SDK (not served here): the options a LocationClient is given. */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    boolean needAddress;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
    }

    /** The fix is reported in the coordinates Android gives; no conversion to Baidu's is made. */
    public void setCoorType(String coorType) {
    }

    /** Fixes are reported as Android's location gives them, not at a fixed interval. */
    public void setScanSpan(int millis) {
    }

    public void setLocationMode(LocationMode mode) {
    }
}
