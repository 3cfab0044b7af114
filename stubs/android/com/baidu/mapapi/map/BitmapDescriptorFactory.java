/* Stand-in for the Baidu map SDK (not served here): marker pictures from the app's assets. */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromAssetWithDpi(String asset) {
        return new BitmapDescriptor(asset);
    }
}
