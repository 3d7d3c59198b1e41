package com.valtavio.consumer.features.merchants.online.search

import android.os.Bundle

import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.DynamicActivity

/**
 * Hosts OnlineMerchantSearchFragment, which returns the chosen mguid or merchant_name as this
 * activity's result.
 */
class OnlineMerchantSearchActivity : DynamicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shared_dynamic_content_activity)
        if (savedInstanceState == null) {
            replaceMainContainerFragment(OnlineMerchantSearchFragment(), TAG)
        }
    }

    // The fragment sets the result from the typed text before the activity finishes.
    override fun onBackPressed() {
        (supportFragmentManager.findFragmentByTag(TAG) as OnlineMerchantSearchFragment?)?.onBackPressed()
        super.onBackPressed()
    }

    companion object {
        const val TAG = "OnlineMerchantSearchFragment"
    }
}
