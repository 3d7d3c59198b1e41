/*
 * Process-wide holder for a single location LiveData. Whichever of get or set runs first creates
 * it, so observers and writers share one instance.
 */
package com.valtavio.consumer.features.location

import android.location.Location
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

object LocationRepository {

    var locationLiveData: MutableLiveData<Location>? = null
    const val TAG = "LocationRepository"

    fun getLocation(): MutableLiveData<Location> {
        if (locationLiveData == null) {
            locationLiveData = MutableLiveData<Location>()
        }
        return locationLiveData!!
    }

    fun setLocation(location: Location) {
        if (locationLiveData == null) {
            locationLiveData = MediatorLiveData<Location>()
        }
        // LiveData.setValue must be called on the main thread.
        return locationLiveData!!.setValue(location)
    }
}
