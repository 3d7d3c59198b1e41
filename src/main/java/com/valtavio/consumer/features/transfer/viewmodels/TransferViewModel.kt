/*
 * Keeps the state of a funds-transfer form: source and destination option lists from
 * TransfersRepository, the user's selected source and destination, and the outcome of submitting a
 * transfer. Each LiveData is created on first access through a nullable backing field and then
 * reused. getToOptions asks the repository for destination options based on the selected source.
 * transfer and refreshData pass straight through to the repository.
 */
package com.valtavio.consumer.features.transfer.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valtavio.consumer.features.accounts.models.Account
import com.valtavio.consumer.features.transfer.models.FundsTransfer
import com.valtavio.consumer.features.transfer.models.TransfersRepository
import com.valtavio.consumer.networking.NetworkResource

class TransferViewModel : ViewModel() {
    val transfersRepository = TransfersRepository
    private var fromOptionsLiveData: LiveData<NetworkResource<MutableList<Any>>>? = null
    private var selectedFromOptionLiveData: MutableLiveData<Any>? = null
    private var selectedToOptionLiveData: MutableLiveData<Any>? = null
    private var toOptionsLiveData: MediatorLiveData<NetworkResource<MutableList<Any>>>? = null
    private var transferLiveData: MutableLiveData<NetworkResource<Unit>>? = null

    val fromOptions: LiveData<NetworkResource<MutableList<Any>>> get() {
         if (fromOptionsLiveData == null) fromOptionsLiveData = transfersRepository.getFromOptions()
        return fromOptionsLiveData!!
    }

    val selectedFromOption: MutableLiveData<Any> get() {
        // Within this class, only getToOptions reads the selected source.
        if (selectedFromOptionLiveData == null) selectedFromOptionLiveData = MutableLiveData()
        return selectedFromOptionLiveData!!
    }

    val selectedToOption: MutableLiveData<Any> get() {
        if (selectedToOptionLiveData == null) selectedToOptionLiveData = MutableLiveData()
        return selectedToOptionLiveData!!
    }

    val toOptions: MediatorLiveData<NetworkResource<MutableList<Any>>> get() {
        if (toOptionsLiveData == null) toOptionsLiveData = transfersRepository.getToOptions()
        return toOptionsLiveData!!
    }

    fun getToOptions(transferType: Int): MediatorLiveData<NetworkResource<MutableList<Any>>> {
        if (toOptionsLiveData == null) toOptionsLiveData = transfersRepository.getToOptions()
        transfersRepository.getToOptions(
            transferType,
            if (selectedFromOption.value is Account) (selectedFromOption.value as Account).guid else ""
        )
        return toOptionsLiveData!!
    }

    val transfer: LiveData<NetworkResource<Unit>> get() {
        if (transferLiveData == null) transferLiveData = transfersRepository.getTransfer()
        return transferLiveData!!
    }

    /**
     * Only the repository's latest transfer result is cleared; the cached fields here are left as
     * they are.
     */
    override fun onCleared() {
        transfersRepository.clearMostRecentTransferData()
    }

    fun refreshData() {
        transfersRepository.refreshData()
    }

    fun transfer(transfer: FundsTransfer) {
        transfersRepository.transfer(transfer)
    }

}
