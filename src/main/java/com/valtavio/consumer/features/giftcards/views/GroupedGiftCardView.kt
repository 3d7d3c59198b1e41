/*
 * Shows one tile for a group of gift cards that share a merchant group: the group logo and, for
 * more than one card, a count badge. update must run before a click, because onClick reads the
 * first stored card to open MerchantGroupDetailsActivity. That activity opens with a
 * shared-element transition on the logo and on the status and navigation bars.
 */
package com.valtavio.consumer.features.giftcards.views

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.giftcards.models.GiftCard
import com.valtavio.consumer.features.merchants.views.MerchantGroupDetailsActivity
import com.valtavio.consumer.features.shared.SharedElementTransitionHelper
import com.valtavio.consumer.utilities.GlideApp
import com.valtavio.consumer.utilities.UiUtils
import java.util.ArrayList

class GroupedGiftCardView(context: Context) : ConstraintLayout(context), View.OnClickListener {

    private var giftCards: List<GiftCard> = emptyList()
    private val imageView: ImageView
    private val countTextView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.gift_card_group, this)

        imageView = findViewById(R.id.imageview)
        countTextView = findViewById(R.id.textview)

        setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val pairs = ArrayList<Pair<View, String>>()
        pairs.add(Pair(imageView, resources.getString(R.string.transition_avatar)))
        // The context must be an Activity; the cast throws ClassCastException otherwise.
        pairs.addAll(SharedElementTransitionHelper.findStatusAndNavBars(context as Activity))

        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, *pairs.toTypedArray())
        // Relies on update having stored at least one card; with the initial empty list
        // giftCards[0] throws IndexOutOfBoundsException.
        context.startActivity(MerchantGroupDetailsActivity.newIntent(context, giftCards[0].merchantGroupGuid), options.toBundle())
    }

    fun update(giftCards: List<GiftCard>) {
        this.giftCards = giftCards

        // The URL comes from the first card's merchant group id and logo file name, sized to the
        // group image width for this context, so every card in the list is assumed to share that
        // group.
        val logoUrl = UiUtils.buildImageUrl(
            UiUtils.getGiftCardGroupImageWidth(context),
            "m",
            giftCards[0].merchantGroupGuid,
            giftCards[0].merchantGroupLogoFileName
        )

        GlideApp.with(context).load(logoUrl)
            .placeholder(R.drawable.ic_ph_merchant)
            .into(imageView)

        // A single card hides the badge; with three cards it shows "3". GONE also frees the
        // badge's layout space.
        if (giftCards.size > 1) {
            countTextView.text = giftCards.size.toString()
            countTextView.visibility = View.VISIBLE
        } else {
            countTextView.visibility = View.GONE
        }
    }

    class ViewHolder(var groupedGiftCardView: GroupedGiftCardView) : RecyclerView.ViewHolder(groupedGiftCardView)
}
