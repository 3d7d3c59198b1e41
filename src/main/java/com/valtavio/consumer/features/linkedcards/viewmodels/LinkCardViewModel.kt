/*
 * Keeps the card the user is about to link and exposes the shared link status from
 * LinkedCardsRepository. setCardToLink must run before linkCard, and getLinkCardStatus should run
 * first so the repository has a status LiveData to mark as loading.
 */
package com.valtavio.consumer.features.linkedcards.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valtavio.consumer.features.linkedcards.models.CardToLink
import com.valtavio.consumer.features.linkedcards.models.LinkedCardsRepository
import com.valtavio.consumer.networking.NetworkResource
import kotlin.Unit

class LinkCardViewModel: ViewModel() {

    private val linkedCardsRepository = LinkedCardsRepository

    private var cardToLinkLiveData: MutableLiveData<CardToLink>? = null
    private var linkCardStatusLiveData: LiveData<NetworkResource<Unit>>? = null

    lateinit var cardToReplace: String
    var replaceCard: Boolean = false

    fun getCardToLink(): LiveData<CardToLink> {
        cardToLinkLiveData  ?: run {
            cardToLinkLiveData = MutableLiveData<CardToLink>()
        }
        return cardToLinkLiveData!!
    }

    /**
     * This is _not_ typed as MutableLiveData<...>, so callers cannot change its contents.
     */
    fun getLinkCardStatus(): LiveData<NetworkResource<Unit>> {
        // Cached after the first call, so this keeps the repository's instance even after the
        // repository drops its own reference.
        linkCardStatusLiveData  ?: run {
            linkCardStatusLiveData = linkedCardsRepository.getLinkCardStatus()
        }
        return linkCardStatusLiveData!!
    }

    fun linkCard() {
        // Throws when no card was set, including when setCardToLink was never called.
        cardToLinkLiveData?.value ?: run { throw IllegalStateException("No CardToLink set") }
        linkedCardsRepository.linkCard(cardToLinkLiveData!!.value!!)
    }

    override fun onCleared() {
        // Resets the shared status so the next link screen starts from the initial value rather
        // than this screen's last result.
        linkedCardsRepository.clearLinkCardStatus()
    }

    fun removeCard() {
        // Throws UninitializedPropertyAccessException if cardToReplace was never assigned.
        linkedCardsRepository.unlinkCard(cardToReplace)
    }


    fun setCardToLink(cardToLink: CardToLink) {
        cardToLinkLiveData  ?: run {
            cardToLinkLiveData = MutableLiveData<CardToLink>()
        }
        cardToLinkLiveData!!.value = cardToLink
    }

}
