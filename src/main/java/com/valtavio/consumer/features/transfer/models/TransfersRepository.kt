package com.valtavio.consumer.features.transfer.models

import android.annotation.SuppressLint
import android.util.SparseArray

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.valtavio.consumer.data.repos.FeaturesRepositoryKExternalSyntheticLambda12
import com.valtavio.consumer.data.repos.FeaturesRepositoryKExternalSyntheticLambda19
import com.valtavio.consumer.data.repos.FeaturesRepositoryKLambda10
import com.valtavio.consumer.data.repos.FeaturesRepositoryKLambda29
import com.valtavio.consumer.data.repos.FeaturesRepositoryKLambda30
import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.accounts.models.GroupedAccounts
import com.valtavio.consumer.features.accounts.models.SpendingAccount
import com.valtavio.consumer.features.accounts.networking.AccountsRequest
import com.valtavio.consumer.features.registration.SsnFragmentExternalSyntheticLambda0
import com.valtavio.consumer.features.transfer.networking.RecentUserTransfersRequest
import com.valtavio.consumer.features.transfer.networking.TransferRequest
import com.valtavio.consumer.features.transfer.networking.TransferRulesRequest
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.features.users.models.UserList
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import com.valtavio.consumer.utilities.DeviceUtils.getUniqueInstallationId
import com.valtavio.consumer.utilities.Environment

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import timber.log.Timber

/**
 * Process-wide transfer state: the transfer rules, the options to send from and to, the recent
 * recipients and the latest transfer's result. Each LiveData is created on first request and
 * dropped by the clear methods, so the next getter starts with a new one.
 */
@SuppressLint("CheckResult")
object TransfersRepository {

    /**
     * The rules keyed by from_entity_type_id; each holds the entity types that source may send to.
     */
    var transferRulesObservable: BehaviorSubject<NetworkResource<SparseArray<List<TransferRuleTo>>>> = BehaviorSubject.create()

    private var accounts: GroupedAccounts? = null
    private var fromOptionsLiveData: MutableLiveData<NetworkResource<MutableList<Any>>>? = null
    private var toOptionsLiveData: MediatorLiveData<NetworkResource<MutableList<Any>>>? = null
    private var transferLiveData: MutableLiveData<NetworkResource<Unit>>? = null
    private var recentUserTransfersLiveData: MutableLiveData<NetworkResource<List<User>>>? = null

    fun clearLoggedInUserData() {
        transferRulesObservable = BehaviorSubject.create()
        accounts = null
        fromOptionsLiveData = null
        recentUserTransfersLiveData = null
        clearMostRecentTransferData()
    }

    /**
     * Drops the last to-options and transfer result, so a new transfer screen starts without them.
     */
    fun clearMostRecentTransferData() {
        toOptionsLiveData = null
        transferLiveData = null
    }

    /**
     * The first call loads the rules and accounts; later calls return the same LiveData.
     */
    fun getFromOptions(): LiveData<NetworkResource<MutableList<Any>>> {
        if (fromOptionsLiveData == null) {
            fromOptionsLiveData = MutableLiveData()
            refreshData()
        }
        return fromOptionsLiveData!!
    }

    fun getToOptions(): MediatorLiveData<NetworkResource<MutableList<Any>>> {
        if (toOptionsLiveData == null) {
            toOptionsLiveData = MediatorLiveData()
        }
        return toOptionsLiveData!!
    }

    /**
     * Sets the options the rules allow for a source of [transferType]: the spending account (24) and
     * the savings accounts (3) other than [fromAccountGuid], and the rule itself for a user (5),
     * which the screen turns into a user search. Must run on the main thread.
     */
    fun getToOptions(transferType: Int, fromAccountGuid: String) {
        val toOptions = ArrayList<Any>()
        val groupedAccounts = accounts
        for (rule in transferRulesObservable.value?.data?.get(transferType).orEmpty()) {
            when (rule.toEntityTypeId) {
                SpendingAccount.ENTITY_TYPE_ID -> groupedAccounts?.spendingAccount?.let { if (it.guid != fromAccountGuid) toOptions.add(it) }
                Account.ENTITY_TYPE_ID -> groupedAccounts?.savingsAccounts?.values?.filterTo(toOptions) { it.guid != fromAccountGuid }
                User.ENTITY_TYPE_ID -> toOptions.add(rule)
            }
        }
        getToOptions().value = NetworkResource.success(toOptions)
    }

    fun getTransfer(): MutableLiveData<NetworkResource<Unit>> {
        if (transferLiveData == null) {
            transferLiveData = MutableLiveData()
        }
        return transferLiveData!!
    }

    fun getRecentUserTransfers(): LiveData<NetworkResource<List<User>>> {
        if (recentUserTransfersLiveData == null) {
            recentUserTransfersLiveData = MutableLiveData()
            recentUserTransfersLiveData!!.value = NetworkResource.loading(null)

            @Suppress("UNCHECKED_CAST")
            getUniqueInstallationId()
                .flatMap { deviceGuid -> FeaturesRepositoryKExternalSyntheticLambda19.TRANSFERS_REPOSITORY.apply(deviceGuid) as Single<RecentUserTransfersRequest> }
                .map { request -> request.loadDataFromNetwork() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ users: UserList ->
                    recentUserTransfersLiveData?.value = NetworkResource.success(users)
                }, { e ->
                    Timber.e(e)
                    if (e is Exception) {
                        recentUserTransfersLiveData?.value = NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(e), null, null)
                    }
                })
        }
        return recentUserTransfersLiveData!!
    }

    /**
     * Reloads the transfer rules and the accounts, then sets the from-options: the spending account
     * and the savings accounts whose entity type has rules. Must run on the main thread.
     */
    fun refreshData() {
        fromOptionsLiveData?.value = NetworkResource.loading(fromOptionsLiveData?.value?.data)

        getUniqueInstallationId()
            .map { deviceGuid ->
                val rulesParams = NetworkRequest.Params(
                    Environment.getInstance().apiUrl,
                    HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(TransferRulesRequest.HTTP_METHOD, deviceGuid)
                )
                val rules = FeaturesRepositoryKLambda10.TRANSFER_RULES.apply(TransferRulesRequest(rulesParams)) as TransferRuleList
                val accountsParams = NetworkRequest.Params(
                    Environment.getInstance().apiUrl,
                    HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(AccountsRequest.HTTP_METHOD, deviceGuid)
                )
                Pair(rules, GroupedAccounts(AccountsRequest(accountsParams).loadDataFromNetwork()))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (rules, groupedAccounts) ->
                val rulesByFromType = SparseArray<List<TransferRuleTo>>()
                rules.forEach { rulesByFromType.put(it.fromEntityTypeId, it.toRules) }
                transferRulesObservable.onNext(NetworkResource.success(rulesByFromType))
                accounts = groupedAccounts

                val fromOptions = ArrayList<Any>()
                if (rulesByFromType[SpendingAccount.ENTITY_TYPE_ID] != null) {
                    fromOptions.add(groupedAccounts.spendingAccount)
                }
                if (rulesByFromType[Account.ENTITY_TYPE_ID] != null) {
                    fromOptions.addAll(groupedAccounts.savingsAccounts.values)
                }
                fromOptionsLiveData?.value = NetworkResource.success(fromOptions)
            }, { e ->
                // Logs and reports the error on the rules stream as well.
                FeaturesRepositoryKLambda30.TRANSFERS_REPOSITORY.accept(e)
                if (e is Exception) {
                    fromOptionsLiveData?.value = NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(e), null, null)
                }
            })
    }

    /**
     * Sends the transfer; the result goes to getTransfer(), and a success reloads the options.
     * Must run on the main thread.
     */
    fun transfer(fundsTransfer: FundsTransfer) {
        getTransfer().value = NetworkResource.loading(null)

        @Suppress("UNCHECKED_CAST")
        getUniqueInstallationId()
            .flatMap { deviceGuid -> SsnFragmentExternalSyntheticLambda0(fundsTransfer).apply(deviceGuid) as Single<TransferRequest> }
            .map(FeaturesRepositoryKExternalSyntheticLambda12.TRANSFERS_REPOSITORY)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                transferLiveData?.value = NetworkResource.success(Unit)
                // The balances moved, so the options are reloaded for the next transfer.
                refreshData()
            }, { e ->
                FeaturesRepositoryKLambda29.TRANSFERS_REPOSITORY.accept(e)
                if (e is Exception) {
                    transferLiveData?.value = NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(e), null, null)
                }
            })
    }
}
