/*
 * Shows a lite-mode Google map centred on a merchant's coordinates with a coloured dot marker,
 * sized as a RecyclerView header. Two inputs arrive in either order: the map through onMapReady
 * after getMapAsync, and the merchant through update. Each stores its value and calls updateMap,
 * which draws only when both are present, so whichever comes second triggers the drawing. clearMap
 * blanks the map until the next updateMap.
 */
package com.valtavio.consumer.features.merchants.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.valtavio.consumer.R
import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.utilities.UiUtils

class MerchantMapHeaderView(context: Context) : MapView(context, GoogleMapOptions().liteMode(true)), OnMapReadyCallback {
    var merchant: Merchant? = null
    var googleMap: GoogleMap? = null

    class ViewHolder(var merchantMapHeaderView: MerchantMapHeaderView) : RecyclerView.ViewHolder(merchantMapHeaderView)

    init {
        /**
         * Width fills the list; height is fixed by a dimension resource.
         */
        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.merchant_map_height))
        /**
         * A MapView needs onCreate forwarded before getMapAsync; null means there is no saved
         * state to restore.
         */
        onCreate(null)
        getMapAsync(this)
    }


    /**
     * Does nothing before the map is ready. MAP_TYPE_NONE hides the tiles, and updateMap switches
     * back to MAP_TYPE_NORMAL, so a cleared view shows nothing until a merchant is drawn again.
     */
    fun clearMap() {
        googleMap?.clear()

        googleMap?.mapType = GoogleMap.MAP_TYPE_NONE
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Initialising Maps here lets BitmapDescriptorFactory be used in updateMap.
        MapsInitializer.initialize(context)

        this.googleMap = googleMap
        UiUtils.styleGoogleMap(context, googleMap)

        // Hides the map toolbar buttons.
        googleMap.uiSettings.setMapToolbarEnabled(false)

        updateMap()
    }

    fun update(merchant: Merchant?) {
        this.merchant = merchant

        updateMap()
    }

    fun updateMap() {
        if (googleMap != null && merchant != null) {
            val latLng = LatLng(merchant!!.latitude, merchant!!.longitude)

            // Set the map location.
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))

            // Anchor 0.5, 0.5 puts the dot's centre on the coordinate rather than its bottom edge.
            // addMarker adds a new marker on each call; only clearMap removes earlier ones.
            googleMap?.addMarker(MarkerOptions().position(LatLng(merchant!!.latitude, merchant!!.longitude)).icon(BitmapDescriptorFactory.fromBitmap(createMapDotMarkerBitmap(merchant!!.aggregatorId))).anchor(0.5f, 0.5f))

            // Restores the tiles that clearMap turned off.
            googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
        }
    }

    // Draws a dot in the color of the merchant's rebate type.
    private fun createMapDotMarkerBitmap(aggregatorId: Int): Bitmap {
        val diameter = resources.getDimensionPixelSize(R.dimen.map_marker_dot_diameter)
        val bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // aggregatorId 2, 4 and 5 choose the gift card, print and hotel shapes; any other value,
        // e.g. 1 or 3, falls through to the swipe shape.
        val drawableId = when (aggregatorId) {
            2 -> R.drawable.shape_circle_color_rebate_type_gift_card
            4 -> R.drawable.shape_circle_color_rebate_type_print
            5 -> R.drawable.shape_circle_color_rebate_type_hotel
            else -> R.drawable.shape_circle_color_rebate_type_swipe
        }
        // The !! throws NullPointerException if the drawable cannot be loaded.
        val drawable = ContextCompat.getDrawable(context, drawableId)!!
        // Bounds equal to the bitmap make the shape fill the whole diameter by diameter square.
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(canvas)
        return bitmap
    }
}
