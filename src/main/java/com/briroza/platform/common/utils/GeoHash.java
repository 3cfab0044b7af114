/*
 * Encodes a position by halving the longitude and latitude ranges in turn, one bit per halving,
 * and writes every five bits as one base-32 character.
 */
package com.briroza.platform.common.utils;

/**
 * The standard base-32 geohash of a position, 12 characters long.
 */
public class GeoHash {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    public String encode(double latitude, double longitude) {
        double[] lat = {-90, 90}, lng = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0, ch = 0;
        // Twelve characters hold 60 bits, 30 for each axis.
        while (hash.length() < 12) {
            double[] range = even ? lng : lat;
            double value = even ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            // A value exactly on the midpoint goes to the upper half: longitude 0 sets the first
            // bit and narrows the range to [0, 180].
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}
