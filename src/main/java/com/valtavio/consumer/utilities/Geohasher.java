/*
 * Converts between latitude/longitude pairs and geohash strings by halving intervals over and
 * over. encode narrows the longitude and latitude ranges in turn, starting with longitude, and
 * packs every five choices into one BASE_32 character. decode reads the bits back through
 * DECODE_MAP, rebuilds the same ranges and returns their centres.
 */
package com.valtavio.consumer.utilities;

import android.util.ArrayMap;

import java.util.Map;

public final class Geohasher {

    public static final int DEFAULT_PRECISION = 7;

    public static final char[] BASE_32 = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'm',
            'n', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};

    public static final Map<Character, Integer> DECODE_MAP;
    /**
     * Masks for the five bits of one character, most significant first.
     */
    public static final int[] BITS = {16, 8, 4, 2, 1};

    static{
        // Built once from BASE_32 so that decode can map each character back to its index.
        DECODE_MAP = new ArrayMap<>();
        for (int i=0; i < BASE_32.length; i++) {
            DECODE_MAP.put(BASE_32[i], i);
        }
    }

    /**
     * Encode the lat and long into a GeoHash with the desired precision
     * @param lat latitude
     * @param lng longitude
     * @param precision number of characters; DEFAULT_PRECISION is used if not positive
     * @return the GeoHash
     */
    public static String encode(double lat, double lng, int precision) {
        double[] latInterval = {-90.0, 90.0};
        double[] lngInterval = {-180.0, 180.0};
        final StringBuilder geohash = new StringBuilder();
        boolean isEven = true;


        int bit = 0;
        int ch = 0;
        // A non-positive precision falls back to DEFAULT_PRECISION, and the loop counts output
        // characters, not bits.
        int bits = precision > 0 ? precision :DEFAULT_PRECISION;
        while (geohash.length() < bits) {
            double mid = 0.0;
            if (isEven) {
                mid = (lngInterval[0] + lngInterval[1]) / 2;
                // A value exactly on the midpoint goes to the lower half and records bit 0.
                if (lng > mid) {
                    ch |= BITS[bit];
                    lngInterval[0] = mid;
                } else {
                    lngInterval[1] = mid;
                }
            } else {
                mid = (latInterval[0] + latInterval[1]) / 2;
                if (lat > mid) {
                    ch |= BITS[bit];
                    latInterval[0] = mid;
                } else {
                    latInterval[1] = mid;
                }
            }

            isEven = !isEven;
            if (bit < 4) {
                bit++;
            } else {
                // Example: lat 20, lng 10 at precision 1 gives bits 1,1,0,0,0 (lng>0, lat>0,
                // lng<90, lat<45, lng<45), so ch is 24 and the character is 's'.
                geohash.append(BASE_32[ch]);
                bit = 0;
                ch = 0;
            }
        }
        return geohash.toString();
    }

    /**
     * Decode a GeoHash into lat and long
     * @param geohash the GeoHash
     * @return array of latitude and longitude
     */
    public static double[] decode(String geohash) {
        boolean isEven = true;
        double[] latInterval = {-90.0, 90.0};
        double[] lngInterval = {-180.0, 180.0};
        for (int i = 0; i < geohash.length(); i++) {
            char c = geohash.charAt(i);
            // A character missing from DECODE_MAP, upper case included, makes get return null, and
            // unboxing it throws NullPointerException.
            int cd = DECODE_MAP.get(c);

            for (int mask = 0; mask < BITS.length; mask++) {
                int bit = BITS[mask];
                if (isEven) {
                    if ((bit & cd) != 0 ) {
                        lngInterval[0] = (lngInterval[0] + lngInterval[1])/2;
                    } else {
                        lngInterval[1] = (lngInterval[0] + lngInterval[1])/2;
                    }
                } else {
                    if ((bit & cd) !=0 ) {
                        latInterval[0] = (latInterval[0] + latInterval[1])/2;
                    } else {
                        latInterval[1] = (latInterval[0] + latInterval[1])/2;
                    }
                }
                isEven = !isEven;
            }
        }

        // Returns {lat, lng} at the centre of the final cell: 's' leaves both ranges at [0, 45],
        // giving 22.5, 22.5, and an empty string gives 0, 0.
        return new double[]{((latInterval[0] + latInterval[1])/2), ((lngInterval[0] + lngInterval[1])/2)};
    }
}
