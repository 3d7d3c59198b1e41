/*
 * Named ArrayList of MerchantCloudSearch results with no behavior of its own.
 */
package com.valtavio.consumer.features.merchants.models;

import java.util.ArrayList;

public class MerchantCloudSearchList extends ArrayList<MerchantCloudSearch> {
}
