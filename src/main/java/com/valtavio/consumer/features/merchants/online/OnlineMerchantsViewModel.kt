/*
 * Holds the online merchant list that the fragment's adapter reads, a copy saved before the last
 * filter, and search suggestions. Each repository request writes into these lists as a side effect
 * of the returned Single. Paging appends, filtering replaces the list and returns a DiffUtil
 * result against the previous contents, and clearing a filter copies the saved list back.
 */
package com.valtavio.consumer.features.merchants.online

import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.DiffUtil

import com.valtavio.consumer.features.merchants.models.Merchant
import com.valtavio.consumer.features.merchants.online.search.SuggestionResult

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class OnlineMerchantsViewModel : ViewModel() {
    private val repo = MerchantsRepository()
    /**
     * Snapshot taken just before a filter replaces merchants. Two filters in a row leave the first
     * filter's results here, so clearing then restores those rather than the paged list.
     */
    val oldMerchants = mutableListOf<Merchant>()
    val merchants = mutableListOf<Merchant>()

    val suggestions = mutableListOf<SuggestionResult>()

    fun getMerchantsWithGuid(guid: String): Single<DiffUtil.DiffResult> {
        // The diff is computed before the list is replaced, so it describes the change from the
        // old contents to the new.
        return repo.getOnlineMerchantsWithGuid(guid).map { list ->
            val diff: DiffUtil.DiffResult =
                    DiffUtil.calculateDiff(MerchantsDiffUtilCallback(merchants, list))
            oldMerchants.clear()
            oldMerchants.addAll(merchants)
            merchants.clear()
            merchants.addAll(list)
            diff
        }
    }

    /**
     * Restores synchronously inside create and leaves oldMerchants as it is. Before any filter the
     * snapshot is empty, so clearing empties the list.
     */
    fun clearFilteredMerchants(): Completable {
        return Completable.create { emitter ->
            merchants.clear()
            merchants.addAll(oldMerchants)

            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }
    }

    fun getMerchantsWithQuery(query: String): Single<DiffUtil.DiffResult> {
        return repo.getOnlineMerchantsWithQuery(query).map { list ->
            val diff: DiffUtil.DiffResult =
                    DiffUtil.calculateDiff(MerchantsDiffUtilCallback(merchants, list))

            oldMerchants.clear()
            oldMerchants.addAll(merchants)
            merchants.clear()
            merchants.addAll(list)

            diff
        }
    }

    fun getSuggestions(query: String): Single<List<SuggestionResult>> {
        // observeOn comes before doOnSuccess, so suggestions change on the main thread.
        return repo.getSuggestionMerchants(query).observeOn(AndroidSchedulers.mainThread()).doOnSuccess { results ->
            suggestions.clear()
            suggestions.addAll(results)
        }
    }

    fun getMerchants(limit: Int, offset: Int): Single<List<Merchant>> {
        // Each page is appended to the list rather than replacing earlier ones. The first page
        // replaces them, since a recreated fragment view loads it again into this same list.
        return repo.getOnlineMerchants(limit, offset).doOnSuccess {
            if (offset == 0) merchants.clear()
            merchants.addAll(it)
        }
    }

}
