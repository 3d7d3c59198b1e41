/*
 * Hosts the merchant group details screen and passes the group guid from the launch intent into
 * two activity-scoped view models. The fragment, and the adapter's buy-gift-card row, get the same
 * view model instances through the activity. The enter transition is postponed on first creation
 * and resumes only once the adapter attaches the header row. Each resume reports a screen view
 * tagged with the guid.
 */
package com.valtavio.consumer.features.merchants.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.valtavio.consumer.R
import com.valtavio.consumer.features.giftcards.viewmodels.BuyGiftCardViewModel
import com.valtavio.consumer.features.merchants.viewmodels.MerchantGroupDetailsViewModel
import com.valtavio.consumer.features.shared.DynamicActivity

class MerchantGroupDetailsActivity : DynamicActivity() {

    companion object {
        /**
         * The same key writes the extra in newIntent and reads it in onCreate.
         */
        const val ARG_KEY_MERCHANT_GROUP_GUID = "merchant_group_guid"

        @JvmStatic
        fun newIntent(context: Context, merchantGroupGuid: String): Intent {
            val intent = Intent(context, MerchantGroupDetailsActivity::class.java)
            intent.putExtra(ARG_KEY_MERCHANT_GROUP_GUID, merchantGroupGuid)
            return intent
        }
    }

    lateinit var merchantGroupDetailsViewModel: MerchantGroupDetailsViewModel
    lateinit var buyGiftCardViewModel: BuyGiftCardViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both view models must exist before the fragment looks them up.
        merchantGroupDetailsViewModel = ViewModelProviders.of(this).get(MerchantGroupDetailsViewModel::class.java)
        buyGiftCardViewModel = ViewModelProviders.of(this).get(BuyGiftCardViewModel::class.java)
        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)

        // On recreation the fragment manager restores the fragment, so adding it again would
        // duplicate it.
        if (savedInstanceState == null) {
            // Resumed by MerchantGroupDetailsAdapter when the header row attaches to the window.
            supportPostponeEnterTransition()
            replaceMainContainerFragment(
                    MerchantGroupDetailsFragment.newInstance(),
                    MerchantGroupDetailsFragment.TAG
            )
        }

        // Runs on every creation, including recreation; a missing extra leaves the view models
        // without a guid.
        val extras = intent.extras
        if (extras != null) {
            val merchantGroupGuid = extras.getString(ARG_KEY_MERCHANT_GROUP_GUID)
            if (merchantGroupGuid != null) {
                merchantGroupDetailsViewModel.setMerchantGroupGuid(merchantGroupGuid)
            }
        }

        val buyExtras = intent.extras
        if (buyExtras != null) {
            val merchantGroupGuid = buyExtras.getString(ARG_KEY_MERCHANT_GROUP_GUID)
            if (merchantGroupGuid != null) {
                buyGiftCardViewModel.setMerchantGroupGuid(merchantGroupGuid)
            }
        }
    }

    // Send Google Analytics screen view data.
    override fun onResume() {
        super.onResume()
        val screenName = getString(R.string.ga_screen_merchant_group_details)
        val merchantGroupGuidIndex = resources.getInteger(R.integer.ga_dimension_index_merchant_group_guid)
        // The guid value is null if no extra was supplied.
        sendScreen(screenName, merchantGroupGuidIndex, merchantGroupDetailsViewModel.merchantGroupGuid.value)
    }

}
