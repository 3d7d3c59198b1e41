/*
 * A clickable one-line summary of a shop search. updateTextView turns the SearchShop held in
 * search into a "merchant, location" message, tints the merchant part black and shows it in the
 * inflated text view. Clicks on the frame or on the text view are forwarded to
 * searchClickListener. The search survives recreation through the nested State, which parcels it
 * and reapplies the text on restore. Assigning search does not redraw anything, so callers must
 * call updateTextView afterwards.
 */
package com.valtavio.consumer.features.merchants.views

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valtavio.consumer.R
import com.valtavio.consumer.features.search.models.SearchShop

class ShopSearchDisplayView: FrameLayout, View.OnClickListener {

    /**
     * This must be non-null before updateTextView runs, because that method dereferences it with
     * !!.
     */
    var search: SearchShop? = null
    var searchClickListener : SearchClickListener? = null
    var textView : TextView? = null
        private set

    constructor(context: Context) : this(context, null) {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The fixed id lets the framework match saved state back to this view when it is restored.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        id = R.id.searchview_merchants
        LayoutInflater.from(getContext()).inflate(R.layout.shop_search_display, this, true)
        textView = findViewById(R.id.shop_search_display_textview) as TextView?
        setOnClickListener(this)
        // The text view gets the same listener, so taps on either the text or the surrounding
        // frame reach onClick.
        textView!!.setOnClickListener(this)
        // The property initializer has already set search to null before this constructor body
        // runs, so this check fails during construction. The text is only filled by a restore or
        // by a later updateTextView call.
        if(search != null)
            updateTextView()
    }

    /**
     * Any state this view did not write itself is handed straight to the superclass.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is State) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(state.superState)

        search = state.savedSearch
        if(search != null)
            updateTextView()
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // If the superclass saves nothing, no State is created and the current search is not kept.
        val savedState = State(superState ?:return null)
        // Keep the current search in the saved state
        savedState.savedSearch = search
        return savedState
    }


    /**
     * internal state used by the ShopSearchDisplayView to retain
     * the SearchShop if we get subjected to an onRestoreInstanceState
     */
    class State : BaseSavedState {

        internal var savedSearch : SearchShop? = null

        constructor(superState: Parcelable) : super(superState)

        constructor(source: Parcel) : super(source) {
            // SearchShop's class loader is passed so that its Parcelable creator can be found when
            // unparcelling.
            savedSearch = source.readParcelable(SearchShop::class.java.classLoader)
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            // The search is written after the superclass fields, matching the read order in the
            // Parcel constructor.
            out.writeParcelable(savedSearch, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<State> = object : Parcelable.Creator<State> {
                override fun createFromParcel(parcel: Parcel): State {
                    return State(parcel)
                }

                override fun newArray(size: Int): Array<State?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    // Construct a SpannableString based on the query
    fun updateTextView() {
        // The merchant wins over the category, then the typed merchant query, then a placeholder
        // string. For example, a search with a category but no merchant shows the category text.
        val merchantName = if (search!!.merchant != null) {
            search!!.merchant!!.text
        } else if (search!!.category != null) {
            search!!.category!!.text
        } else {
            if (!TextUtils.isEmpty(search!!.merchantQuery)) {
                search!!.merchantQuery
            } else {
                resources.getString(R.string.shop_search_no_merchant_query)
            }
        }

        // Determine the location part of the string
        val locationString =
            if (search!!.searchAtUsersCurrentLocation()) {
                resources.getString(R.string.shop_search_current_location_for_search_message)

            } else if (TextUtils.isEmpty(search!!.locationQuery)) {
                if (search!!.searchLocation != null) {
                    resources.getString(
                        R.string.shop_search_location_lat_long,
                        search!!.searchLocation!!.latitude,
                        search!!.searchLocation!!.longitude
                    )
                } else {
                    search!!.locationQuery
                }
            } else {
                search!!.locationQuery
            }


        val searchString =
            resources.getString(R.string.shop_search_message, merchantName, locationString)
        val spanText = SpannableString(searchString)

        // The span covers characters 0 up to merchantName.length. It only lines up with the name
        // when shop_search_message puts the merchant first.
        spanText.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),
            0,
            merchantName!!.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        textView!!.text = spanText
    }

    /**
     * Both the frame and the text view route here, and nothing happens when no listener is set.
     */
    override fun onClick(v: View) {
        searchClickListener?.onSearchClick()
    }

    interface SearchClickListener {
        fun onSearchClick()
    }

    companion object {
        val TAG = "ShopSearchDisplayView"
    }
}
