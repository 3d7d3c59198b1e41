/*
 * A RecyclerView row with one button that opens the merchant's external URL in WebViewActivity
 * with hide_template=1 appended. update only stores the merchant; nothing drawn in the row depends
 * on it, and getData returns it.
 */
package com.valtavio.consumer.features.merchants.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.shared.WebViewActivity
import com.valtavio.consumer.features.shared.views.listrowviews.UpdatableView

class MerchantHotelInstructionsView(context: Context) : ConstraintLayout(context), UpdatableView<Merchant>, View.OnClickListener {
    var merchant: Merchant? = null

    class ViewHolder(var merchantHotelInstructionsView: MerchantHotelInstructionsView) : RecyclerView.ViewHolder(merchantHotelInstructionsView)

    init {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        LayoutInflater.from(context).inflate(R.layout.merchant_hotel_instructions, this)
        findViewById<Button>(R.id.button).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // The suffix starts with '&', so it reads as an extra query parameter only when
        // externalUrl already has a query. A null merchant interpolates as the text "null".
        context.startActivity(WebViewActivity.newIntent(context, "${merchant?.externalUrl}&hide_template=1"))
    }

    override fun getData(): Merchant {
        // Throws NullPointerException if update has not yet stored a non-null merchant.
        return merchant!!
    }

    override fun update(merchant: Merchant?) {
        this.merchant = merchant
    }
}
