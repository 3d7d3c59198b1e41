/*
 * Fetches, caches and publishes account data for the signed-in user through lazily created
 * LiveData holders and one BehaviorSubject for the spending account. Every network call follows
 * the same path: the installation id is turned into a deferred Single, an authenticated request is
 * built from it, loadDataFromNetwork runs on the io scheduler, and the outcome is posted on the
 * main thread as a loading, success or error NetworkResource. loadAccounts is the single source
 * for both the spending subject and the savings map, which getAccount and
 * getSpendingAccountAttributes then read from. The clear methods null the holders so the next
 * getter builds a fresh one, and the subscribe callbacks read the fields at post time, so an
 * in-flight result lands in whichever holder is current, or nowhere if it is null.
 */
package com.valtavio.consumer.features.accounts.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.valtavio.consumer.common.extensions.toDeferedSingle
import com.valtavio.consumer.features.accounts.networking.AccountAttributeRequest
import com.valtavio.consumer.features.accounts.networking.AccountRequest
import com.valtavio.consumer.features.accounts.networking.AccountsRequest
import com.valtavio.consumer.features.accounts.networking.CreateAccountRequest
import com.valtavio.consumer.features.accounts.networking.DeleteAccountRequest
import com.valtavio.consumer.features.accounts.networking.EditAccountRequest
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper.getUniqueInstallationId
import com.valtavio.consumer.networking.HttpHeadersPool
import com.valtavio.consumer.networking.NetworkRequest
import com.valtavio.consumer.networking.NetworkResource
import com.valtavio.consumer.networking.NetworkStatus
import com.valtavio.consumer.networking.NetworkingExceptionUtils
import com.valtavio.consumer.utilities.Environment
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

object AccountsRepository {

    private const val TAG = "AccountsRepository"
    /**
     * Created as a MediatorLiveData by getAccount and shared by getAccount and editAccount;
     * clearLoggedInUserData leaves it in place.
     */
    private var accountLiveData: MutableLiveData<NetworkResource<Account>>? = null
    /**
     * Keyed by account guid in the order GroupedAccounts yields; a null field means no caller has
     * asked yet, and loadAccounts then has nowhere to post the savings result.
     */
    private var savingsAccountsLiveData: MutableLiveData<NetworkResource<LinkedHashMap<String, Account>>>? = null
    /**
     * A single map holds the latest resource per attribute id; entries are changed in place and
     * the same map is posted again to notify observers.
     */
    private var spendingAccountAttributesLiveData: MutableLiveData<HashMap<Int, NetworkResource<AccountAttribute>>>? = null
    /**
     * Holds one subject subscription per attribute id so a repeat call for the same id can dispose
     * the one it replaces.
     */
    private val spendingAccountAttributeSubscriptions = HashMap<Int, Disposable>()
    var createAccountLiveData: MutableLiveData<NetworkResource<Account>>? = null
    private var editAccountLiveData: MutableLiveData<NetworkResource<Unit>>? = null
    private var deleteAccountLiveData: MutableLiveData<NetworkResource<Unit>>? = null

    /**
     * Only loadAccounts feeds this subject, with success or error resources; being a
     * BehaviorSubject, each new subscriber gets the latest one at once.
     */
    private var spendingAccountBehaviorSubject: BehaviorSubject<NetworkResource<SpendingAccount>> = BehaviorSubject.create()

    /**
     * Must run on the main thread, since both branches set the value directly rather than posting
     * it.
     */
    fun getAccount(accountGuid: String): MutableLiveData<NetworkResource<Account>> {
        if (accountLiveData == null) {
            accountLiveData = MediatorLiveData()
        }

        // False when the savings accounts were never requested, are still loading, failed, or lack
        // this guid.
        val containsKey = savingsAccountsLiveData?.value?.data?.containsKey(accountGuid) ?: false

        if (containsKey) {
            // Already loaded with the savings accounts, no request needed
            accountLiveData!!.value = NetworkResource.success(savingsAccountsLiveData!!.value!!.data!![accountGuid]!!)
        } else {
            // Observers see loading first; the holder is shared, so an earlier account's result
            // can still arrive after this and overwrite it.
            accountLiveData?.value = NetworkResource.loading(null)

            getUniqueInstallationId()
                .toDeferedSingle()
                .flatMap { deviceGuid ->
                    Single.just(
                        AccountRequest(
                            NetworkRequest.Params(
                                Environment.getInstance().getApiUrl(),
                                HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                                    AccountRequest.HTTP_METHOD,
                                    deviceGuid
                                )
                            ), accountGuid
                        )
                    )
                }
                .map { request -> request.loadDataFromNetwork() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableSingleObserver<Account>() {
                    override fun onSuccess(account: Account) {
                        accountLiveData?.postValue(NetworkResource.success(account))
                    }

                    // Throwables that are not Exceptions are only logged, leaving the holder in
                    // its loading state.
                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        if (e is Exception) {
                            accountLiveData?.postValue(NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(e), null, null))
                        }
                    }
                })
        }

        return accountLiveData!!
    }

    /**
     * Returns the holder without starting a request, so observers can attach before or after
     * createAccount runs.
     */
    fun getCreatedAccount(): MutableLiveData<NetworkResource<Account>> {
        if (createAccountLiveData == null) {
            createAccountLiveData = MutableLiveData()
        }

        return createAccountLiveData!!
    }

    fun getEditAccountStatus(): MutableLiveData<NetworkResource<Unit>> {
        if (editAccountLiveData == null) {
            editAccountLiveData = MutableLiveData()
        }

        return editAccountLiveData!!
    }

    /**
     * Exposed as read-only LiveData, unlike the edit and create holders, so callers can only
     * observe the delete outcome.
     */
    fun getDeleteAccountStatus(): LiveData<NetworkResource<Unit>> {
        if (deleteAccountLiveData == null) {
            deleteAccountLiveData = MutableLiveData()
        }

        return deleteAccountLiveData!!
    }

    /**
     * Only the first call after a clear creates the holder and triggers loadAccounts; later calls
     * return the cached instance, and refreshData is the way to reload.
     */
    fun getSavingsAccounts(): MutableLiveData<NetworkResource<LinkedHashMap<String, Account>>> {

        if (savingsAccountsLiveData == null) {
            savingsAccountsLiveData = MutableLiveData()

            loadAccounts()
        }

        return savingsAccountsLiveData!!
    }

    /**
     * A null subject value (never loaded) or an error resource both cause a reload; calls made
     * before the first response arrives each start another request.
     */
    fun getSpendingAccount(): BehaviorSubject<NetworkResource<SpendingAccount>> {
        // Reload unless the spending account has already been loaded successfully
        if (spendingAccountBehaviorSubject.value?.status != NetworkStatus.SUCCESS) {

            // The reload result is posted to the instance already handed out, if any.
            if (savingsAccountsLiveData == null) {
                // Creating the holder here lets loadAccounts also deliver the savings result,
                // which it would otherwise drop.
                savingsAccountsLiveData = MutableLiveData()
            }
            loadAccounts()
        }

        return spendingAccountBehaviorSubject
    }

    /**
     * Every call replaces the previous subscription for the same attribute id on the spending
     * subject. A cached subject value triggers onNext immediately.
     */
    fun getSpendingAccountAttributes(accountAttributeId: Int): MutableLiveData<HashMap<Int, NetworkResource<AccountAttribute>>> {
        // The map starts empty so onNext can test keys with non-null assertions; setting it
        // directly means the first call must be on the main thread.
        if (spendingAccountAttributesLiveData == null) {
            spendingAccountAttributesLiveData = MutableLiveData()
            spendingAccountAttributesLiveData!!.value = hashMapOf()
        }

        // Error resources carry null data and are skipped until a later load succeeds.
        val spendingAccountGuidObservable =
            spendingAccountBehaviorSubject
                .filter { resource -> resource.data != null }
                .map { resource -> resource.data!!.guid }
        // Nothing is loaded if the subject has no successful value yet; the request waits until
        // loadAccounts emits one, for example after getSpendingAccount.
        spendingAccountGuidObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    // put returns the previous disposable for this id, if any, and disposing it
                    // stops the older subscription from issuing duplicate requests.
                    spendingAccountAttributeSubscriptions.put(accountAttributeId, d)?.dispose()
                }

                override fun onNext(spendingAccountGuid: String) {
                    // An id with any stored result, success or error, is not fetched again on
                    // later subject emissions. Example: id 3 loads once; refreshData emits a new
                    // spending account and onNext skips 3 until clearSpendingAccountAttribute(3)
                    // removes it.
                    if (!spendingAccountAttributesLiveData!!.value!!.containsKey(accountAttributeId)) {
                        getUniqueInstallationId().toDeferedSingle()
                            .flatMap { deviceGuid ->
                                Single.just(
                                    AccountAttributeRequest(
                                        NetworkRequest.Params(
                                            Environment.getInstance().getApiUrl(),
                                            HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                                                AccountAttributeRequest.HTTP_METHOD,
                                                deviceGuid
                                            )
                                        ), spendingAccountGuid, accountAttributeId
                                    )
                                )
                            }
                            .map { request -> request.loadDataFromNetwork() }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ accountAttribute ->
                                val attributesMap = spendingAccountAttributesLiveData?.value
                                // A null map here means clearLoggedInUserData ran meanwhile, and
                                // the result is then dropped.
                                attributesMap?.put(accountAttributeId, NetworkResource.success(accountAttribute))
                                spendingAccountAttributesLiveData?.postValue(attributesMap)
                            }, { throwable ->
                                Timber.e(throwable)

                                // As elsewhere, only Exceptions become error entries; other
                                // throwables are just logged and the id stays absent, so a later
                                // emission can retry it.
                                if (throwable is Exception) {
                                    val attributesMap = spendingAccountAttributesLiveData?.value
                                    attributesMap?.put(accountAttributeId, NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(throwable), null, null))
                                    spendingAccountAttributesLiveData?.postValue(attributesMap)
                                }
                            })
                    }
                }

                // Nothing is emitted to the subject's subscribers here except what loadAccounts
                // sends, so this path only logs.
                override fun onError(e: Throwable) {
                    Timber.e(e)
                }

                // The subject is never completed, so this subscription stays open until it is
                // replaced or the subject is swapped out.
                override fun onComplete() {}
            })

        return spendingAccountAttributesLiveData!!
    }

    /**
     * Sets loading synchronously and so must be called on the main thread; the same holder is
     * returned so callers can observe this call's outcome.
     */
    fun createAccount(account: Account): MutableLiveData<NetworkResource<Account>> {

        if (createAccountLiveData == null) {
            createAccountLiveData = MutableLiveData()
        }

        // Observers of an earlier create see this loading state replace its result, because the
        // holder is reused until clearCreateAccount.
        createAccountLiveData!!.value = NetworkResource.loading(null)

        getUniqueInstallationId()
            .toDeferedSingle()
            .flatMap { deviceGuid ->
                Single.just(
                    CreateAccountRequest(
                        NetworkRequest.Params(
                            Environment.getInstance().getApiUrl(),
                            HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                                CreateAccountRequest.HTTP_METHOD,
                                deviceGuid
                            )
                        ), account
                    )
                )
            }
            .map { request -> request.loadDataFromNetwork() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ createdAccount ->
                createAccountLiveData?.postValue(NetworkResource.success(createdAccount))
            }) { throwable ->
                Timber.e(throwable)

                if (throwable is Exception) {
                    createAccountLiveData?.postValue(NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(throwable), null, null))
                }
            }

        return createAccountLiveData!!
    }

    /**
     * Callers observe the outcome through getEditAccountStatus; the local account, not a server
     * response, is what gets cached on success.
     */
    fun editAccount(account: Account) {

        if (editAccountLiveData == null) {
            editAccountLiveData = MutableLiveData()
        }

        editAccountLiveData!!.value = NetworkResource.loading(null)

        getUniqueInstallationId()
            .toDeferedSingle()
            .flatMap { deviceGuid ->
                Single.just(
                    EditAccountRequest(
                        NetworkRequest.Params(
                            Environment.getInstance().getApiUrl(),
                            HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                                EditAccountRequest.HTTP_METHOD,
                                deviceGuid
                            )
                        ), account
                    )
                )
            }
            .map { request -> request.loadDataFromNetwork() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The edited account is pushed into accountLiveData and the loaded savings
                // accounts too, so its observers and the next getAccount show the change without a
                // reload.
                accountLiveData?.postValue(NetworkResource.success(account))
                // The savings map is changed in place without a new post, so savings observers
                // only see the edit when they next read the value.
                savingsAccountsLiveData?.value?.data?.put(account.guid, account)
                // Posted after the caches are updated, so an observer reacting to success reads
                // the edited account.
                editAccountLiveData?.postValue(NetworkResource.success(Unit))
            }) { throwable ->
                Timber.e(throwable)

                if (throwable is Exception) {
                    editAccountLiveData?.postValue(NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(throwable), null, null))
                }
            }
    }

    /**
     * Loading carries Unit here rather than null; callers observe through getDeleteAccountStatus.
     */
    fun deleteAccount(accountGuid: String) {

        if (deleteAccountLiveData == null) {
            deleteAccountLiveData = MutableLiveData()
        }

        deleteAccountLiveData!!.value = NetworkResource.loading(Unit)

        getUniqueInstallationId()
            .toDeferedSingle()
            .flatMap { deviceGuid ->
                Single.just(
                    DeleteAccountRequest(
                        NetworkRequest.Params(
                            Environment.getInstance().getApiUrl(),
                            HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                                DeleteAccountRequest.HTTP_METHOD,
                                deviceGuid
                            )
                        ), accountGuid
                    )
                )
            }
            .map { request -> request.loadDataFromNetwork() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The savings map keeps the deleted entry until the next loadAccounts replaces it.
                deleteAccountLiveData?.postValue(NetworkResource.success(Unit))
            }) { throwable ->
                Timber.e(throwable)

                if (throwable is Exception) {
                    deleteAccountLiveData?.postValue(NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(throwable), null, null))
                }
            }
    }

    /**
     * Swapping in a new subject detaches every attribute subscription, because loadAccounts emits
     * to whichever subject the field holds at that moment.
     */
    fun clearLoggedInUserData() {
        spendingAccountBehaviorSubject = BehaviorSubject.create()
        savingsAccountsLiveData = null
        spendingAccountAttributesLiveData = null
        createAccountLiveData = null
        editAccountLiveData = null
        deleteAccountLiveData = null
    }

    /**
     * The next getEditAccountStatus or editAccount builds a new holder, so old observers receive
     * no later edit results.
     */
    fun clearEditAccountStatus() {
        editAccountLiveData = null
    }

    fun clearDeleteAccountStatus() {
        deleteAccountLiveData = null
    }

    /**
     * Also reachable by assigning the public field directly; either way a pending create posts
     * into the next holder created, if any.
     */
    fun clearCreateAccount() {
        createAccountLiveData = null
    }

    /**
     * Removing the id lets the next emission on the spending subject fetch that attribute again.
     */
    fun clearSpendingAccountAttribute(accountAttributeId: Int) {
        val attributesMap = spendingAccountAttributesLiveData?.value

        if (attributesMap != null && attributesMap.containsKey(accountAttributeId)) {
            // This reads the same map instance as attributesMap, so the removal changes the shared
            // map before the post notifies observers.
            val updatedAttributesMap = spendingAccountAttributesLiveData?.value
            updatedAttributesMap?.remove(accountAttributeId)
            spendingAccountAttributesLiveData?.postValue(updatedAttributesMap)
        }
    }

    /**
     * Reloads both the spending account and the savings map; attributes already stored are not
     * refetched.
     */
    fun refreshData() {
        loadAccounts()
    }

    /**
     * The response is split by GroupedAccounts into one spending account and a guid-keyed savings
     * map before it reaches the main thread.
     */
    fun loadAccounts() {
        getUniqueInstallationId()
            .toDeferedSingle()
            .flatMap { deviceGuid ->
                Single.just(
                    AccountsRequest(
                        NetworkRequest.Params(
                            Environment.getInstance().getApiUrl(),
                            HttpHeadersPool.getAuthenticatedHttpHeadersForHttpMethod(
                                AccountsRequest.HTTP_METHOD,
                                deviceGuid
                            )
                        )
                    )
                )
            }
            .map { request -> request.loadDataFromNetwork() }
            .map { accounts -> GroupedAccounts(accounts) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<GroupedAccounts>() {
                override fun onSuccess(groupedAccounts: GroupedAccounts) {
                    // The subject is fed before the savings holder, so attribute subscribers
                    // waiting on a guid can start their requests immediately.
                    spendingAccountBehaviorSubject.onNext(NetworkResource.success(groupedAccounts.spendingAccount))
                    savingsAccountsLiveData?.postValue(NetworkResource.success(groupedAccounts.savingsAccounts))
                }

                override fun onError(e: Throwable) {
                    Timber.e(e)

                    if (e is Exception) {
                        // Error resources carry null data, which the attribute filter skips, and a
                        // non-success value makes the next getSpendingAccount retry.
                        spendingAccountBehaviorSubject.onNext(NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(e), null, null))

                        // Posting is skipped when no savings holder exists yet, so the error
                        // reaches only the spending subject.
                        savingsAccountsLiveData?.postValue(NetworkResource.error(NetworkingExceptionUtils.convertExceptionToNetworkStatus(e), null, null))
                    }
                }
            })
    }
}
