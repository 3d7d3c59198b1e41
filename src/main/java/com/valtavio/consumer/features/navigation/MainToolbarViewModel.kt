/*
 * Builds toolbar state from the features and spending-account repositories and exposes it as
 * LiveData. A single features subscription is created by whichever of hideBalance or
 * showTransferMoney runs first. On each successful emission it sets both flags from whether
 * Feature.TYPE_WELLNESS is present, then starts the spending-account load. getSpendingAccount
 * subscribes to the account stream at most once, and only after features have loaded successfully
 * without the wellness feature. Each LiveData is created lazily by whichever path reaches it
 * first, so the getters may be called in any order, and onCleared disposes both subscriptions.
 */
package com.valtavio.consumer.features.navigation

import android.util.ArrayMap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valtavio.consumer.features.accounts.models.AccountsRepository
import com.valtavio.consumer.features.accounts.models.SpendingAccount
import com.valtavio.consumer.features.shared.models.Feature
import com.valtavio.consumer.features.shared.models.FeaturesRepository
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus

import io.reactivex.observers.DisposableObserver

import timber.log.Timber

class MainToolbarViewModel : ViewModel()
{
    /**
     * The getters and the features callback share these fields, so each one is created on first
     * use by any of them.
     */
    private var hideBalanceLiveData: MutableLiveData<Boolean>? = null
    private var spendingAccountLiveData: MutableLiveData<NetworkResource<SpendingAccount>>? = null
    private var showTransferMoneyLiveData: MutableLiveData<Boolean>? = null

    /**
     * hideBalance and showTransferMoney share this field, so only the first of them to run
     * subscribes to features.
     */
    private var featuresObserver: DisposableObserver<NetworkResource<ArrayMap<Long, Feature>>>? = null
    /**
     * A non-null value means the account subscription already exists, and this stops both
     * getSpendingAccount and the features callback from subscribing twice.
     */
    private var spendingAccountObserver: DisposableObserver<NetworkResource<SpendingAccount>>? = null

    fun getSpendingAccount(): LiveData<NetworkResource<SpendingAccount>>
    {
        if (spendingAccountLiveData == null) spendingAccountLiveData = MutableLiveData()

        // This reads the features source's current value synchronously, so that source must
        // already hold a resource when this runs.
        val featuresResource = FeaturesRepository.getFeatures().value!!

        // The spending account is only loaded when the wellness feature is absent
        when (featuresResource.status)
        {
            // With TYPE_WELLNESS in the map, no load starts and the LiveData stays empty. Without
            // it, the account stream is subscribed once. Non-SUCCESS statuses start nothing here,
            // but a later SUCCESS in the features callback calls this method again.
            NetworkStatus.SUCCESS -> if (!featuresResource.data!!.containsKey(Feature.TYPE_WELLNESS) && spendingAccountObserver == null)
            {
                spendingAccountObserver = object : DisposableObserver<NetworkResource<SpendingAccount>>()
                {
                    override fun onNext(spendingAccountResource: NetworkResource<SpendingAccount>)
                    {
                        // postValue can be called from any thread, but values posted in quick
                        // succession may be merged so observers see only the latest.
                        spendingAccountLiveData?.postValue(spendingAccountResource)
                    }

                    override fun onError(e: Throwable)
                    {
                        Timber.e(e)
                    }

                    override fun onComplete()
                    {
                    }
                }

                val spendingAccount = AccountsRepository.getSpendingAccount()
                spendingAccount.subscribe(spendingAccountObserver!!)
            }

            else ->
            {
            }
        }

        // The same LiveData is returned on every call, even when no load was started.
        return spendingAccountLiveData!!
    }

    fun hideBalance(): LiveData<Boolean>
    {
        if (hideBalanceLiveData == null) hideBalanceLiveData = MutableLiveData()

        if (featuresObserver == null)
        {
            featuresObserver = object : DisposableObserver<NetworkResource<ArrayMap<Long, Feature>>>()
            {
                override fun onNext(featuresResource: NetworkResource<ArrayMap<Long, Feature>>)
                {
                    when (featuresResource.status)
                    {
                        NetworkStatus.SUCCESS ->
                        {
                            if (hideBalanceLiveData == null) hideBalanceLiveData = MutableLiveData()
                            // Setting value directly requires the features callback to run on the
                            // main thread.
                            hideBalanceLiveData!!.value = featuresResource.data!!.containsKey(Feature.TYPE_WELLNESS)

                            if (showTransferMoneyLiveData == null) showTransferMoneyLiveData = MutableLiveData()
                            // The two flags are always set as opposites from the same containsKey
                            // check, for example true and false when wellness is present.
                            showTransferMoneyLiveData!!.value = !featuresResource.data!!.containsKey(Feature.TYPE_WELLNESS)

                            // getSpendingAccount re-reads getFeatures().value rather than using
                            // this resource to decide whether to load.
                            if (spendingAccountObserver == null) getSpendingAccount()
                        }

                        else ->
                        {
                        }
                    }
                }

                override fun onError(e: Throwable)
                {
                    Timber.e(e)
                }

                override fun onComplete()
                {
                }
            }

            val features = FeaturesRepository.getFeatures()
            features.subscribe(featuresObserver!!)
        }

        return hideBalanceLiveData!!
    }

    fun showTransferMoney(): LiveData<Boolean>
    {
        if (showTransferMoneyLiveData == null) showTransferMoneyLiveData = MutableLiveData()

        if (featuresObserver == null)
        {
            featuresObserver = object : DisposableObserver<NetworkResource<ArrayMap<Long, Feature>>>()
            {
                // This callback matches the one in hideBalance, so whichever method subscribes,
                // both flags and the account load are handled.
                override fun onNext(featuresResource: NetworkResource<ArrayMap<Long, Feature>>)
                {
                    when (featuresResource.status)
                    {
                        NetworkStatus.SUCCESS ->
                        {
                            if (hideBalanceLiveData == null) hideBalanceLiveData = MutableLiveData()
                            hideBalanceLiveData!!.value = featuresResource.data!!.containsKey(Feature.TYPE_WELLNESS)

                            if (showTransferMoneyLiveData == null) showTransferMoneyLiveData = MutableLiveData()
                            showTransferMoneyLiveData!!.value = !featuresResource.data!!.containsKey(Feature.TYPE_WELLNESS)

                            if (spendingAccountObserver == null) getSpendingAccount()
                        }

                        else ->
                        {
                        }
                    }
                }

                override fun onError(e: Throwable)
                {
                    Timber.e(e)
                }

                override fun onComplete()
                {
                }
            }

            val features = FeaturesRepository.getFeatures()
            features.subscribe(featuresObserver!!)
        }

        // This may stay empty until the features stream emits a successful resource.
        return showTransferMoneyLiveData!!
    }

    override fun onCleared()
    {
        // Disposing stops further callbacks from writing to this view model's LiveData after it is
        // cleared.
        if (featuresObserver != null)
        {
            featuresObserver!!.dispose()
        }

        if (spendingAccountObserver != null)
        {
            spendingAccountObserver!!.dispose()
        }
    }

    companion object
    {
        private const val TAG = "MainToolbarVM"
    }
}
