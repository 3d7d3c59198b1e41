/*
 * Holds the LiveData behind a transfer-recipient search screen: recent recipients from
 * TransfersRepository and search results from UsersRepository. Each stream is created on first
 * request and kept until onCleared. setQuery feeds each query string into a source attached to the
 * search-results MediatorLiveData, so every new value asks UsersRepository for a search. onCleared
 * drops all references and clears the repository's latest search.
 */
package com.valtavio.consumer.features.transfer.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valtavio.consumer.features.transfer.models.TransfersRepository
import com.valtavio.consumer.features.users.UsersRepository
import com.valtavio.consumer.features.users.models.User
import com.valtavio.consumer.networking.NetworkResource

class TransferSearchViewModel : ViewModel() {
    val transfersRepository = TransfersRepository
    val usersRepository = UsersRepository
    private var queryLiveData: MutableLiveData<String>? = null
    var recentUserTransferLiveData: LiveData<NetworkResource<List<User>>>? = null
    var userSearchResultsLiveData: MediatorLiveData<NetworkResource<List<User>>>? = null
    /**
     * Every call returns the same LiveData instance until onCleared resets it.
     */
    fun getRecentUserTransfers(): LiveData<NetworkResource<List<User>>> {
        if (recentUserTransferLiveData == null) recentUserTransferLiveData =
            transfersRepository.getRecentUserTransfers()
        return recentUserTransferLiveData!!
    }

    fun getUserSearchResults(): MediatorLiveData<NetworkResource<List<User>>> {
        if (userSearchResultsLiveData == null) userSearchResultsLiveData =
            usersRepository.getUserSearchResults()
        return userSearchResultsLiveData!!
    }

    override fun onCleared() {
        recentUserTransferLiveData = null
        queryLiveData = null
        userSearchResultsLiveData = null
        usersRepository.clearMostRecentSearchData()
    }

    fun setQuery(query: String) {
        if (queryLiveData == null) {
            // The query source is created only once. Later calls only update its value, so the
            // source is attached to the mediator a single time.
            queryLiveData = MediatorLiveData()
            // Every new query triggers a user search
            getUserSearchResults().addSource(queryLiveData!!) {
                usersRepository.getUserSearchResults(it)
            }
        }
        queryLiveData!!.value = query
    }
}
