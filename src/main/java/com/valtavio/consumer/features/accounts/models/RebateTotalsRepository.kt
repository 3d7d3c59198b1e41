/*
 * Keeps a single shared LiveData of rebate totals and fills it from the network. getRebateTotals
 * creates the holder on first use and starts a load; later calls return the same holder without
 * reloading until refreshData runs or clearLoggedInUserData drops it. Each load resolves the
 * installation id, fetches the totals on the io scheduler and delivers success or error on the
 * main thread. It delivers only into the holder that existed when the load began.
 */
package com.valtavio.consumer.features.accounts.models

import android.annotation.SuppressLint
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.valtavio.consumer.data.repos.FeaturesRepositoryK
import com.valtavio.consumer.features.wallet.models.RebateTotals
import com.valtavio.consumer.networking.NetworkError
import com.valtavio.consumer.data.utils.NetworkException
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.utilities.DeviceUtils.getUniqueInstallationId

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RebateTotalsRepository {

    const val TAG = "RebateTotalsRepository"

    /**
     * Null until first requested and again after clearLoggedInUserData; a null value makes the
     * next getRebateTotals call create a holder and start a fresh load.
     */
    var rebateTotalsLiveData: MutableLiveData<NetworkResource<RebateTotals>>? = null

    fun clearLoggedInUserData() {
        this.rebateTotalsLiveData = null
    }

    fun getRebateTotals(): MutableLiveData<NetworkResource<RebateTotals>> {
        if (rebateTotalsLiveData == null) {
            rebateTotalsLiveData = MutableLiveData()
            loadRebateTotals()
        }
        return rebateTotalsLiveData!!
    }

    @SuppressLint("CheckResult")
    fun loadRebateTotals() {
        // The holder is captured now so the response can be matched to it later; if no holder
        // exists yet, every result of this load is dropped, because a later holder can never be
        // identical to null.
        val requestLiveData = rebateTotalsLiveData
        getUniqueInstallationId()
            .flatMap {
                FeaturesRepositoryK.getRebateTotals(it)
            }
            .map(IFeatureResponse<RebateTotals>::getFeatureObject)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rebateTotalsResponse ->
                val latestRebateTotalLiveData = rebateTotalsLiveData
                // The holder is looked up again here; if it was cleared or replaced meanwhile, the
                // result is dropped.
                if (latestRebateTotalLiveData == null || latestRebateTotalLiveData !== requestLiveData) return@subscribe
                val queryRebateTotalsSuccess: RebateTotals = rebateTotalsResponse
                latestRebateTotalLiveData.value = NetworkResource.success(queryRebateTotalsSuccess)
            }, { error ->
                val errorMessage = "Error getting Rebate Totals"
                error.printStackTrace()
                val latestRebateTotalsLiveData = rebateTotalsLiveData
                if (latestRebateTotalsLiveData == null || latestRebateTotalsLiveData !== requestLiveData) return@subscribe
                Log.d(TAG, "$errorMessage: " + error.message)
                // A NetworkException keeps its own network error; any other failure becomes a
                // generic error built from its message.
                if (error != null && error is NetworkException)
                    latestRebateTotalsLiveData.value =
                        NetworkResource.error(errorMessage, error.networkError)
                else
                    latestRebateTotalsLiveData.value = NetworkResource.error(
                        errorMessage,
                        NetworkError.createGenericError(error.message)
                    )
            })
    }

    fun refreshData() {
        loadRebateTotals()
    }
}
