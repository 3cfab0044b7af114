/*
 * Stand-in for the Baidu location SDK (not served here): one position fix with its address, as
 * LocationClient builds it from Android's own location and geocoder.
 */
package com.baidu.location;

/**
 * Unlike Baidu's BDLocation, which starts empty and is filled through setters, this stub takes
 * every value in its constructor and offers no way to change them afterwards.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeOffLineLocation = 66;

    private final double latitude, longitude;
    private final float radius;
    private final int locType;
    private final Address address;
    private final String addrStr;

    public BDLocation(double latitude, double longitude, float radius, int locType, Address address, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.locType = locType;
        this.address = address;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getLocType() {
        return locType;
    }

    public Address getAddress() {
        return address;
    }

    public String getCity() {
        return address.city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public static class Address {
        public final String province, city;

        public Address(String province, String city) {
            this.province = province;
            this.city = city;
        }
    }
}
