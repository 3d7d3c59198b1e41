package com.valtavio.consumer.features.merchants.models;

/**
 * Helper class that provides constants that describe the different
 * aggregators.
 */
public class Aggregator {

    /**
     * Zero is also the value an unset int field holds, such as Merchant.aggregatorId when its key
     * is absent.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_EMPYR = 1;
    public static final int TYPE_BLACKHAWK = 2;
    public static final int TYPE_ZING = 3;
    public static final int TYPE_BLACKHAWK_PRINT = 4;
    public static final int TYPE_PRICELINE = 5;
}
