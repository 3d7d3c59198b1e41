/*
 * Shows a paged list of online merchants backed by the activity-scoped view model's merchants
 * list, which the adapter reads directly. Every load changes that list in the view model and then
 * notifies the adapter on the main thread. The first page of 40 loads when the activity is
 * created, and later pages load from the endless scroll listener. A result from the search screen
 * swaps in a filtered list and shows a clear button that restores the list saved before filtering.
 * Subscriptions live in one composite that is cleared on pause and disposed on destroy, and a
 * first-page load cut short by a pause restarts on resume.
 */
package com.valtavio.consumer.features.merchants.online

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtavio.consumer.R
import com.valtavio.consumer.common.extensions.addTo
import com.valtavio.consumer.features.merchants.online.search.OnlineMerchantSearchActivity
import com.valtavio.consumer.features.shared.views.endlesslist.EndlessRecyclerViewScrollListener

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Lists online merchants 40 at a time with endless scrolling, and filters them by a merchant or
 * name chosen in OnlineMerchantSearchActivity.
 */
class OnlineMerchantsFragment : Fragment() {
    /**
     * Holds every subscription the fragment starts, so one clear cancels paging, filtering and
     * first-page work together.
     */
    val disposables = CompositeDisposable()
    lateinit var viewModel: OnlineMerchantsViewModel
    lateinit var viewAdapter: OnlineMerchantAdapter
    /**
     * Kept apart from the composite so onPause can tell whether the first-page request was still
     * running when everything was cleared.
     */
    private var firstPageDisposable: Disposable? = null
    /**
     * Set in onPause and consumed once by onResume.
     */
    private var reloadFirstPage = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.merchants_online_list_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so the merchants list outlives this fragment's view and is the
        // same instance for any fragment of that activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(OnlineMerchantsViewModel::class.java)

        val layoutManager = LinearLayoutManager(requireActivity())

        // The adapter gets the view model's list itself, so changes to it show only after a notify
        // call.
        viewAdapter = OnlineMerchantAdapter(viewModel.merchants)

        // Search stays disabled until the first page arrives or fails. The initial load below
        // enables it.
        requireView().findViewById<TextView>(R.id.searchInput).isEnabled = false
        requireView().findViewById<TextView>(R.id.shop_instructions_textview).visibility = View.VISIBLE
        // Stays visible until loadFirstPage succeeds or fails.
        requireView().findViewById<ProgressBar>(R.id.merchantsLoading).visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.clearFilterButton).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.clearFilterButton).visibility = View.GONE
            // The Completable runs on the subscribing thread, which is the main thread inside this
            // click listener.
            viewModel.clearFilteredMerchants().observeOn(AndroidSchedulers.mainThread()).subscribe {
                viewAdapter.notifyDataSetChanged()
            }
        }

        // Opens the merchant search; the result is handled in onActivityResult
        requireView().findViewById<TextView>(R.id.searchInput).setOnClickListener {
            // The request code must match the check in onActivityResult.
            startActivityForResult(Intent(requireActivity(), OnlineMerchantSearchActivity::class.java), 3001)
        }

        val onScrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // The count must be a whole number of 40-item pages, and the offset is page times
                // 40, so page 2 asks for items 80 to 119. A count such as 57 means a short page
                // came back, so no further request is made.
                if (totalItemsCount % 40 == 0) {
                    requireView().findViewById<ProgressBar>(R.id.merchantsLoading).visibility = View.VISIBLE
                    // getMerchants appends the page to the shared list in doOnSuccess on the io
                    // thread, before the main-thread notify.
                    viewModel.getMerchants(40, page * 40)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                viewAdapter.notifyDataSetChanged()
                                requireView().findViewById<ProgressBar>(R.id.merchantsLoading).visibility = View.INVISIBLE
                            }, {
                                requireView().findViewById<ProgressBar>(R.id.merchantsLoading).visibility = View.INVISIBLE
                            })
                            .addTo(disposables)
                }
            }
        }

        with(requireView().findViewById<RecyclerView>(R.id.recyclerview)) {
            adapter = viewAdapter
            this.layoutManager = layoutManager
            addOnScrollListener(onScrollListener)
        }

        // Runs after the RecyclerView has its adapter, so the notify in the callback reaches it.
        loadFirstPage()

    }

    /**
     * Offset 0 makes getMerchants clear the list before adding, so reloading after a pause or a
     * recreated view does not duplicate rows. Success and failure both re-enable search and hide
     * the progress bar.
     */
    private fun loadFirstPage() {
        val disposable =
            viewModel.getMerchants(40, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        viewAdapter.notifyDataSetChanged()
                        requireView().findViewById<TextView>(R.id.searchInput).isEnabled = true
                        requireView().findViewById<ProgressBar>(R.id.merchantsLoading).visibility = View.INVISIBLE
                    }, {
                        requireView().findViewById<TextView>(R.id.searchInput).isEnabled = true
                        requireView().findViewById<ProgressBar>(R.id.merchantsLoading).visibility = View.INVISIBLE
                    })

        // Recorded so onPause can check whether this request finished.
        firstPageDisposable = disposable
        disposables.add(disposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled search or another request code leaves the list and the clear button
        // unchanged.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Shown before the request finishes, whether or not it succeeds.
                requireView().findViewById<ImageView>(R.id.clearFilterButton).visibility = View.VISIBLE

                // Starts as the current search text and is replaced by the returned merchant name
                // in both handled branches.
                var filterQueryText = requireView().findViewById<TextView>(R.id.searchInput).text.toString()

                // A merchant id takes precedence over a plain name, and the name is then used only
                // for display. An intent with neither becomes an error Single that reaches the
                // error callback without touching the list.
                val disposable = (if (data.hasExtra("mguid")) {
                    val merchantGuid = "${data.getStringExtra("mguid")}"
                    filterQueryText = "${data.getStringExtra("merchant_name")}"
                    viewModel.getMerchantsWithGuid(merchantGuid)
                } else if (data.hasExtra("merchant_name")) {
                    val query = "${data.getStringExtra("merchant_name")}"
                    filterQueryText = query
                    viewModel.getMerchantsWithQuery(query)
                } else {
                    Single.error<DiffUtil.DiffResult>(Throwable("Weird bundle issue with activity result?"))
                }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe({ diff ->
                    viewAdapter.notifyDataSetChanged()
                    diff.dispatchUpdatesTo(viewAdapter)
                    // The search text is only updated on success.
                    requireView().findViewById<TextView>(R.id.searchInput).text = filterQueryText
                }, {

                })

                disposables.add(disposable)

            }
        }
    }

    // Make sure we clear and dispose of all when paused
    override fun onDestroy() {
        // Disposes rather than clears, so the composite cannot be reused afterwards.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        // A Single observer counts as disposed once it succeeds or fails, so this is true only
        // while the first-page request was still pending. It is false when no request was ever
        // made.
        reloadFirstPage = firstPageDisposable?.isDisposed == false
        // Clear, unlike dispose, keeps the composite usable after resume.
        disposables.clear()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (reloadFirstPage) {
            reloadFirstPage = false
            // Reloads from offset 0, which clears the list first.
            loadFirstPage()
        }
    }

    companion object {
        const val TAG = "OnlineMerchantsFragment"
    }

}
