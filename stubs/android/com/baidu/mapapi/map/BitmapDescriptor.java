/* Stand-in for the Baidu map SDK (not served here): a marker's picture, named by its asset. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final String asset;

    BitmapDescriptor(String asset) {
        this.asset = asset;
    }
}
