/*
 * Holds the signed-in user's linked bank account and its verification result as LiveData that the
 * UI observes, each wrapped in a NetworkResource state. Every network call starts from the
 * device's unique installation id, which is turned into a Single, flatMapped into a request
 * function and mapped to a result. The work runs on the io scheduler and results arrive on the
 * main thread. Loading and removal both post to bankAccountLiveData, while verification posts to
 * bankAccountVerifyLiveData. getBankAccountVerified must be called before
 * verifyBankAccountWithError, because the verify call writes to that field without a null check.
 */
package com.valtavio.consumer.features.linkedbank.models;

import androidx.lifecycle.MutableLiveData;

import com.valtavio.consumer.common.extensions.TaskExtensionsKt;
import com.valtavio.consumer.data.repos.ToVerifyResponseFunction;
import com.valtavio.consumer.data.repos.ToOptionalFunction;
import com.valtavio.consumer.data.repos.RemoveLinkedBankAccountFunction;
import com.valtavio.consumer.features.linkedbank.networking.VerifyBankAccountRequest;
import com.valtavio.consumer.features.merchants.online.VerifyBankAccountFunction;
import com.valtavio.consumer.features.pushnotifications.PushNotificationRegistrationHelper;
import com.valtavio.consumer.features.settings.FetchBankAccountFunction;
import com.valtavio.consumer.features.settings.ToRemovedFlagFunction;
import com.valtavio.consumer.networking.NetworkResource;
import com.valtavio.consumer.networking.NetworkingExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.Optional;

import timber.log.Timber;

public class BankAccountRepository {

    public static BankAccountRepository ourInstance;

    /**
     * Lazily creates the one shared instance. The second null check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static BankAccountRepository getInstance() {
        if (ourInstance == null) {
            synchronized (BankAccountRepository.class) {
                if (ourInstance == null) {
                    ourInstance = new BankAccountRepository();
                }
            }
        }
        return ourInstance;
    }

    public MutableLiveData<NetworkResource<VerifyBankAccountRequest.Response>> bankAccountVerifyLiveData;

    public MutableLiveData<NetworkResource<BankAccount>> bankAccountLiveData;

    /**
     * After this, the next getBankAccount() builds a fresh LiveData and reloads. Load or remove
     * results that arrive while the field is null are discarded.
     */
    public void clearLoggedInUserData() {
        bankAccountLiveData = null;
    }

    /**
     * Only the first call, or the first call after clearLoggedInUserData(), sets a loading state
     * and starts a fetch. Later calls return the same LiveData without fetching again, so
     * refreshData() is the way to reload.
     */
    public MutableLiveData<NetworkResource<BankAccount>> getBankAccount() {
        if (bankAccountLiveData == null) {
            bankAccountLiveData = new MutableLiveData<>();
            bankAccountLiveData.setValue(NetworkResource.loading(null));
            loadBankAccount();
        }
        return bankAccountLiveData;
    }

    public MutableLiveData<NetworkResource<VerifyBankAccountRequest.Response>> getBankAccountVerified() {
        if (bankAccountVerifyLiveData == null) {
            bankAccountVerifyLiveData = new MutableLiveData<>();
        }
        return bankAccountVerifyLiveData;
    }

    /**
     * The results are posted to bankAccountLiveData, and dropped if it no longer exists, as after
     * clearLoggedInUserData().
     */
    public void loadBankAccount() {

        TaskExtensionsKt.toDeferedSingle(
                PushNotificationRegistrationHelper.getUniqueInstallationId()
        )
        .flatMap(new FetchBankAccountFunction())
        .map(new ToOptionalFunction())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new DisposableSingleObserver<Optional<BankAccount>>() {
            @Override
            public void onSuccess(Optional<BankAccount> bankAccountOptional) {

                // Without a linked account, report one with no verification
                BankAccount emptyAccount = new BankAccount();
                emptyAccount.setVerificationStatus(0);

                // An empty Optional becomes an account with a null id and status 0
                // (VERIFICATION_STATUS_NONE), so observers get a success rather than an error when
                // nothing is linked.
                BankAccount bankAccount = bankAccountOptional.orElse(emptyAccount);

                // The field is read when the result arrives, not when the request starts, so a
                // result that comes back after clearLoggedInUserData() and before the next
                // getBankAccount() is dropped.
                if (bankAccountLiveData != null) {
                    bankAccountLiveData.postValue(NetworkResource.success(bankAccount));
                }
            }

            @Override
            public void onError(Throwable e) {

                Timber.e(e);

                // Only Exceptions are posted as an error state. Any other Throwable is only logged
                // and leaves the LiveData as it was, for example still loading on a first load.
                if (e instanceof  Exception && bankAccountLiveData != null) {
                    bankAccountLiveData.postValue(
                            NetworkResource.error(
                                    NetworkingExceptionUtils.convertExceptionToNetworkStatus((Exception) e),
                                    null,
                                    null
                            )
                    );
                }
            }
        });
    }

    /**
     * This reloads into the existing LiveData without posting a loading state first, so observers
     * keep the previous value until the new result arrives.
     */
    public void refreshData() {
        loadBankAccount();
    }

    public void removeLinkedBankAccount() {

        TaskExtensionsKt.toDeferedSingle(
                PushNotificationRegistrationHelper.getUniqueInstallationId()
        )
        .flatMap(new RemoveLinkedBankAccountFunction())
        .map(new ToRemovedFlagFunction())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new DisposableSingleObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean removed) {

                // The removed flag is not checked. Every successful call posts an empty account
                // with status 0, the same value loadBankAccount posts when nothing is linked.
                BankAccount bankAccount = new BankAccount();
                bankAccount.setVerificationStatus(0);

                if (bankAccountLiveData != null) {
                    bankAccountLiveData.postValue(NetworkResource.success(bankAccount));
                }
            }

            @Override
            public void onError(Throwable e) {

                Timber.e(e);

                // The same rule as in loading applies: only Exceptions reach observers, and
                // nothing is posted once the LiveData has been cleared.
                if (e instanceof  Exception && bankAccountLiveData != null) {
                    bankAccountLiveData.postValue(
                            NetworkResource.error(
                                    NetworkingExceptionUtils.convertExceptionToNetworkStatus((Exception) e),
                                    null,
                                    null
                            )
                    );
                }
            }
        });
    }

    /**
     * Throws a NullPointerException if getBankAccountVerified() has not yet created
     * bankAccountVerifyLiveData. amount1 and amount2 are passed unchanged to
     * VerifyBankAccountFunction.
     */
    public void verifyBankAccountWithError(BigDecimal amount1, BigDecimal amount2) {

        // This uses setValue, not postValue, so the method must be called on the main thread, and
        // observers see the loading state at once.
        bankAccountVerifyLiveData.setValue(NetworkResource.loading(null));

        TaskExtensionsKt.toDeferedSingle(
                PushNotificationRegistrationHelper.getUniqueInstallationId()
        )
        .flatMap(new VerifyBankAccountFunction(amount1, amount2))
        .map(new ToVerifyResponseFunction())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new DisposableSingleObserver<VerifyBankAccountRequest.Response>() {
            @Override
            public void onSuccess(VerifyBankAccountRequest.Response response) {
                // Success replaces the loading state with the server response. Unlike the account
                // callbacks, there is no null check on the field here.
                bankAccountVerifyLiveData.postValue(NetworkResource.success(response));
            }

            @Override
            public void onError(Throwable e) {

                Timber.e(e);

                if (e instanceof  Exception) {
                    // The error state keeps the data of whatever value the LiveData holds when the
                    // error arrives. Right after the loading(null) set at the start of this call,
                    // that data is null.
                    bankAccountVerifyLiveData.postValue(
                            NetworkResource.error(
                                    NetworkingExceptionUtils.convertExceptionToNetworkStatus((Exception) e),
                                    null,
                                    bankAccountVerifyLiveData.getValue().data
                            )
                    );
                }
            }
        });
    }
}
