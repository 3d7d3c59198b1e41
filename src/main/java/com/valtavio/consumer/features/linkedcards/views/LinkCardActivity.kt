/*
 * Hosts the card-linking screen. It obtains LinkCardViewModel, places LinkCardFragment in the main
 * container and copies intent extras into the view model. Callers build the intent with newIntent
 * for a new card, optionally prefilled, or with replaceCardIntent to replace an existing card by
 * its guid.
 */
package com.valtavio.consumer.features.linkedcards.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.ViewModelProviders

import com.valtavio.consumer.R
import com.valtavio.consumer.features.linkedcards.models.CardToLink
import com.valtavio.consumer.features.linkedcards.models.LinkedCard
import com.valtavio.consumer.features.linkedcards.viewmodels.LinkCardViewModel
import com.valtavio.consumer.features.navigation.ToolbarDelegateTitleOnly
import com.valtavio.consumer.features.shared.DynamicActivity

class LinkCardActivity : DynamicActivity() {

    private lateinit var linkCardViewModel: LinkCardViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model must exist before handleIntent runs, because the extras are written
        // straight into it.
        linkCardViewModel = ViewModelProviders.of(this).get(LinkCardViewModel::class.java)
        toolbarDelegate = ToolbarDelegateTitleOnly(this)

        // When the resource flag is on, FLAG_SECURE blocks screenshots and hides the window
        // content in the recent-apps view.
        if (resources.getBoolean(R.bool.feature_secure_financial_screens)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        setContentView(R.layout.shared_dynamic_content_activity_secondary_toolbar)

        // Runs only on first creation. After recreation the framework restores the fragment, and
        // the activity-scoped view model keeps the values already copied from the intent.
        if (savedInstanceState == null) {
            replaceMainContainerFragment(LinkCardFragment.newInstance(), "LinkCardFragment")
            handleIntent(intent)
        }
    }

    /**
     * An intent delivered to a running instance updates the same view model without recreating the
     * fragment.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        sendScreen(getString(R.string.ga_screen_link_card))
    }

    private fun handleIntent(intent: Intent) {
        intent.extras?.run {
            // newIntent always puts this key, even for a null card. In that case containsKey is
            // true but getParcelable returns null, so setCardToLink is skipped.
            if (containsKey(ARG_KEY_CARD_TO_LINK)) {
                getParcelable<CardToLink>(ARG_KEY_CARD_TO_LINK)?.run { linkCardViewModel.setCardToLink(this) }
            }
            if (containsKey(ARG_KEY_CARD_TO_REPLACE)) {
                // replaceCard is set whenever the key is present, even if the guid string read
                // back is null.
                linkCardViewModel.replaceCard = true
                getString(ARG_KEY_CARD_TO_REPLACE)?.run { linkCardViewModel.cardToReplace = this }
            }
        }
    }

    companion object {
        //Key for the argument for the card to link
        const val ARG_KEY_CARD_TO_LINK = "card_to_link"
        //Key for the argument for the pre-existing card to replace
        const val ARG_KEY_CARD_TO_REPLACE = "card_to_replace"

        @JvmStatic
        fun newIntent(context: Context, cardToLink: CardToLink? = null) =
            Intent(context, LinkCardActivity::class.java).apply {
                putExtra(ARG_KEY_CARD_TO_LINK, cardToLink)
            }

        @JvmStatic
        fun replaceCardIntent(context: Context, cardToReplace: LinkedCard) =
            Intent(context, LinkCardActivity::class.java).apply {
                putExtra(ARG_KEY_CARD_TO_REPLACE, cardToReplace.guid)
            }
    }
}
