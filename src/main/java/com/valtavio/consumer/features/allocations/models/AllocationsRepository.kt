/*
 * Holds the logged-in user's allocation data in lazily created LiveData holders and fills them
 * from network calls. Each load or save marks its holder as loading but keeps the data it already
 * has. It then gets the installation id, builds a request, and runs it on an IO thread. The parsed
 * result or the error is written back on the main thread. A getter creates its holder on first
 * call, and clearLoggedInUserData drops the holders so the next getter starts fresh.
 */
package com.valtavio.consumer.features.allocations.models

import android.annotation.SuppressLint

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.valtavio.consumer.features.accounts.models.AccountsRepository
import com.valtavio.consumer.features.allocations.networking.AllocationsEnabledGetRequest
import com.valtavio.consumer.features.allocations.networking.AllocationsEnabledSetRequest
import com.valtavio.consumer.features.allocations.networking.AllocationsRequest
import com.valtavio.consumer.features.allocations.networking.SaveAllocationsRequest
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.utilities.Environment
import com.valtavio.consumer.utilities.DeviceUtils.getUniqueInstallationId

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.operators.single.SingleJust
import io.reactivex.schedulers.Schedulers

@SuppressLint("CheckResult")
object AllocationsRepository {

    const val TAG = "AllocationsRepository"

    val accountsRepository = AccountsRepository
    /**
     * Null until the matching getter runs, and null again after clearLoggedInUserData. While a
     * holder is null, every write to it through ?. does nothing, so results that arrive then are
     * dropped.
     */
    var enabledLiveData: MutableLiveData<NetworkResource<Boolean>>? = null
    var allocationsLiveData: MutableLiveData<NetworkResource<List<Allocation>>>? = null
    var saveStatusLiveData: MutableLiveData<NetworkResource<Unit>>? = null

    /**
     * Clear internally held previous user's data.
     * Sets references to null.
     */
    fun clearLoggedInUserData() {
        enabledLiveData = null
        allocationsLiveData = null
        saveStatusLiveData = null
    }

    fun clearSaveStatus() {
        saveStatusLiveData = null
    }

    fun disableAllocations() {
        updateAllocationsEnabled(false)
    }

    fun enableAllocations() {
        updateAllocationsEnabled(true)
    }

    /**
     * Only the first call, or the first after a clear, starts loadAllocationsEnabled. Later calls
     * return the same holder without reloading, so use refreshData to fetch again.
     */
    fun enabled(): MutableLiveData<NetworkResource<Boolean>> {
        var liveData = enabledLiveData
        if (liveData == null) {
            liveData = MutableLiveData()
            enabledLiveData = liveData
            loadAllocationsEnabled()
        }
        return liveData
    }

    fun getAllocations(): MutableLiveData<NetworkResource<List<Allocation>>> {
        var liveData = allocationsLiveData
        if (liveData == null) {
            liveData = MutableLiveData()
            allocationsLiveData = liveData
            loadAllocations()
        }
        return liveData
    }

    /**
     * Unlike the other getters this starts no request. saveAllocations writes status only into an
     * existing holder, so call this before saving to see the outcome.
     */
    fun getSaveStatus(): LiveData<NetworkResource<Unit>> {
        var liveData = saveStatusLiveData
        if (liveData == null) {
            liveData = MutableLiveData()
            saveStatusLiveData = liveData
        }
        return liveData
    }

    fun loadAllocations() {
        // Loading carries the previous list, so observers can keep showing it while the request
        // runs.
        allocationsLiveData?.value = NetworkResource.loading(allocationsLiveData?.value?.data)
        getUniqueInstallationId()
                .flatMap(AllocationsRequest.prepare())
                .map(AllocationsParser.parse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { allocationsLiveData?.value = it},
                        { allocationsLiveData?.value = NetworkResource.error(it, allocationsLiveData?.value?.data)})
    }

    fun loadAllocationsEnabled() {
        enabledLiveData?.value = NetworkResource.loading(enabledLiveData?.value?.data)
        getUniqueInstallationId()
                .flatMap(AllocationsEnabledGetRequest.prepare())
                .map(AllocationsEnabledParser.parse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { enabledLiveData?.value = it},
                        { enabledLiveData?.value = NetworkResource.error(it, enabledLiveData?.value?.data)})
    }

    /**
     * Starts two independent requests, and either one may finish first.
     */
    fun refreshData() {
        loadAllocationsEnabled()
        loadAllocations()
    }

    fun saveAllocations() {
        // Without a loaded list, saving sends nothing and leaves both holders unchanged.
        if (allocationsLiveData?.value?.data == null) {
            return
        }

        val data = allocationsLiveData!!.value!!.data!!
        // Copies accountGuid and percentage into accountId and allocationPercentage on the same
        // objects the holder already contains. The observed list is therefore changed in place
        // before it is sent.
        for (i in data) {
            i.accountId = i.accountGuid
            i.allocationPercentage = i.percentage
        }
        allocationsLiveData?.value = NetworkResource.loading(data)
        saveStatusLiveData?.value = NetworkResource.loading(Unit)

        getUniqueInstallationId()
                .flatMap(SaveAllocationsRequest.prepare(data))
                .map(AllocationsSetParser.parse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { saveStatusLiveData?.value = it
                            // Success and failure both put the allocations holder back to success
                            // with the edited list. Local edits stay even when the save fails, and
                            // the failure shows only in the save status, with null data.
                            allocationsLiveData?.value = NetworkResource.success(data) },
                        { saveStatusLiveData?.value = NetworkResource.error(it, null)
                            allocationsLiveData?.value = NetworkResource.success(data) })
    }

    fun updateAllocationsEnabled(enabled: Boolean) {
        enabledLiveData?.value = NetworkResource.loading(enabledLiveData?.value?.data)
        // Builds the request here instead of through a prepare() helper. It uses the API url and
        // authenticated headers for the request's HTTP method and the device id. SingleJust passes
        // the request object on to the parser.
        getUniqueInstallationId()
                .flatMap({ deviceGuid ->
                    val params = NetworkRequest.Params(
                            Environment.getInstance().apiUrl,
                            HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                                    AllocationsEnabledSetRequest.HTTP_METHOD,
                                    deviceGuid))
                    val enabledSetRequest = AllocationsEnabledSetRequest(params, enabled)
                    // On success the holder receives the requested flag itself through postValue,
                    // not a value taken from the parsed response.
                    SingleJust(enabledSetRequest)
                })
                .map(AllocationsEnabledSetParser.parse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ enabledLiveData?.postValue(NetworkResource.success(enabled))},
                        { enabledLiveData?.value = NetworkResource.error(it, enabledLiveData?.value?.data) })
    }
}
