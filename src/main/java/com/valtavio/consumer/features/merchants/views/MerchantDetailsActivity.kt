/*
 * Hosts the merchant details screen for the merchant guid passed in the launching intent. onCreate
 * gets a MerchantDetailsViewModel and a BuyGiftCardViewModel scoped to this activity, places
 * MerchantDetailsFragment on first creation and passes the guid from the extras to the details
 * model. It then observes the merchant so the gift card model stays in step with it. onResume
 * reports a screen view tagged with the current guid.
 */
package com.valtavio.consumer.features.merchants.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.valtavio.consumer.R
import com.valtavio.consumer.features.giftcards.viewmodels.BuyGiftCardViewModel
import com.valtavio.consumer.features.merchants.viewmodels.MerchantDetailsViewModel
import com.valtavio.consumer.features.more.MoreFragmentExternalSyntheticLambda5
import com.valtavio.consumer.features.shared.DynamicActivity

class MerchantDetailsActivity : DynamicActivity() {

    lateinit var merchantDetailsViewModel: MerchantDetailsViewModel
    lateinit var buyGiftCardViewModel: BuyGiftCardViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Activity-scoped view models survive configuration changes, so the fragment it hosts can
        // share the same instances.
        merchantDetailsViewModel = ViewModelProviders.of(this).get(MerchantDetailsViewModel::class.java)
        buyGiftCardViewModel = ViewModelProviders.of(this).get(BuyGiftCardViewModel::class.java)

        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            // The enter transition is held back only on first launch, so the shared avatar
            // animation can wait for the fragment's content.
            supportPostponeEnterTransition()
            replaceMainContainerFragment(MerchantDetailsFragment.newInstance(), MerchantDetailsFragment.TAG)
        }

        var extras = intent.extras
        if (extras != null) {
            // The guid is applied on every onCreate, but only when the extra exists; without it
            // the model keeps whatever guid it already holds.
            val merchantGuid = extras.getString(ARG_KEY_MERCHANT_GUID)
            if (merchantGuid != null) {
                merchantDetailsViewModel.setMerchantGuid(merchantGuid)
            }
        }

        // A loaded merchant's group guid feeds the buy gift card view model.
        merchantDetailsViewModel.merchant.observe(this, MoreFragmentExternalSyntheticLambda5(this))
    }

    override fun onResume() {
        super.onResume()

        // The guid value may be null if no guid was ever set, and it is passed on as is.
        sendScreen(getString(R.string.ga_screen_merchant_details),
                resources.getInteger(R.integer.ga_dimension_index_merchant_location_guid),
                merchantDetailsViewModel.merchantGuid.value)
    }

    companion object {
        const val ARG_KEY_MERCHANT_GUID = "com.valtavio.consumer.merchant"

        @JvmStatic
        fun newIntent(context: Context, merchantGuid: String) : Intent {
            val intent = Intent(context, MerchantDetailsActivity::class.java)
            intent.putExtra(ARG_KEY_MERCHANT_GUID, merchantGuid)
            return intent
        }
    }
}
