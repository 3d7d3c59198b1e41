package com.valtavio.consumer.features.linkedbank.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.valtavio.consumer.features.linkedbank.models.BankAccount;
import com.valtavio.consumer.features.linkedbank.models.BankAccountRepository;
import com.valtavio.consumer.features.linkedbank.networking.VerifyBankAccountRequest;
import com.valtavio.consumer.networking.NetworkResource;

import java.math.BigDecimal;

/**
 * Exposes the linked bank account and its verification result; both LiveData fields stay null
 * until first requested.
 */
public class VerifyBankAccountViewModel extends ViewModel {

    public BankAccountRepository bankAccountRepository;

    public MutableLiveData<NetworkResource<BankAccount>> bankAccountLiveData;

    public MutableLiveData<NetworkResource<VerifyBankAccountRequest.Response>> verifyBankAccountLiveData;

    /**
     * Takes the repository from BankAccountRepository.getInstance(); no LiveData is fetched at
     * construction.
     */
    public VerifyBankAccountViewModel() {
        bankAccountRepository = BankAccountRepository.getInstance();
    }

    /**
     * Exposes a {@link LiveData} that emits a {@link NetworkResource} of a {@link BankAccount}
     * that represents the result of a request to the network for the linked bank account in
     * this consumers profile.
     *
     * @return A {@link LiveData} that emits a {@link NetworkResource} of a {@link BankAccount}
     * that represents the result of a request to the network for the linked bank account in
     * this consumers profile.
     */
    public LiveData<NetworkResource<BankAccount>> getBankAccount() {
        // Fetched once per ViewModel; later calls return the same LiveData, so every observer sees
        // one source.
        if (bankAccountLiveData == null) {
            bankAccountLiveData = bankAccountRepository.getBankAccount();
        }
        return bankAccountLiveData;
    }

    /**
     * Request that the current {@link BankAccount} in this consumers profile be removed.
     */
    public void removeBankAccount() {
        bankAccountRepository.removeLinkedBankAccount();
    }

    /**
     * No value from the repository call is kept here; outcomes are read only through the LiveData
     * getters.
     */
    public void submitValuesForVerification(@NonNull BigDecimal amount1,
                                            @NonNull BigDecimal amount2) {
        bankAccountRepository.verifyBankAccountWithError(amount1, amount2);
    }

    /**
     * Exposes a {@link LiveData} that emits a {@link NetworkResource} of a
     * {@link VerifyBankAccountRequest.Response} that represents the result of the bank account
     * verification request.
     *
     * @return A {@link LiveData} that emits a {@link NetworkResource} of a
     * {@link VerifyBankAccountRequest.Response} that represents the result of the bank account
     * verification request.
     */
    public LiveData<NetworkResource<VerifyBankAccountRequest.Response>> verifyBankAccountVerifiedLiveData() {
        // Same lazy caching as getBankAccount: the repository is asked only on the first call.
        if (verifyBankAccountLiveData == null) {
            verifyBankAccountLiveData = bankAccountRepository.getBankAccountVerified();
        }
        return verifyBankAccountLiveData;
    }
}
