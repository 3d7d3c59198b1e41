/*
 * Lets the user search online merchants and hands the chosen merchant back to the host activity as
 * its result. The activity-scoped OnlineMerchantsViewModel owns the suggestions list, and the
 * adapter renders that same list, so the cancel button and each lookup change the list and then
 * notify the adapter. Typing is watched from onResume: each text change toggles the cancel and
 * loading views, then after 400 ms of quiet the fragment asks the view model for suggestions.
 * Picking a row returns "mguid" and "merchant_name", while Enter or the toolbar return only
 * "merchant_name".
 */
package com.valtavio.consumer.features.merchants.online.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding3.widget.textChanges
import com.valtavio.consumer.R
import com.valtavio.consumer.common.extensions.addTo
import com.valtavio.consumer.features.merchants.online.OnlineMerchantsViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

class OnlineMerchantSearchFragment : Fragment() {

    /**
     * Holds the text-watch subscription and every lookup it starts; it is cleared on pause so
     * onResume can subscribe afresh, and disposed for good in onDestroy.
     */
    private val disposables = CompositeDisposable()
    private lateinit var viewAdapter : OnlineSuggestionAdapter

    private lateinit var viewModel: OnlineMerchantsViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so the suggestions list is shared with anything else that gets
        // this view model from the same activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(OnlineMerchantsViewModel::class.java)

        // Tapping a suggestion sets RESULT_OK with its gUID as "mguid" and its sGST as
        // "merchant_name", then closes the activity.
        viewAdapter = OnlineSuggestionAdapter(viewModel.suggestions, listener = {
            requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("mguid", it.gUID).putExtra(
                "merchant_name", it.sGST))
            requireActivity().finish()

        })

        val mLayoutManager: LinearLayoutManager = LinearLayoutManager(requireActivity())


        view!!.findViewById<RecyclerView>(R.id.searchRecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = mLayoutManager
            adapter = viewAdapter
        }

        // Empties the shared list in place; the adapter reads that same list, so
        // notifyDataSetChanged is what removes the rows.
        view!!.findViewById<ImageView>(R.id.cancelButton).setOnClickListener {
            view!!.findViewById<EditText>(R.id.searchEditText).text.clear()
            viewModel.suggestions.clear()
            viewAdapter.notifyDataSetChanged()
        }

        // Enter on key-down returns whatever is typed as "merchant_name" with no "mguid" and no
        // length check; returning true consumes the event, while other keys return false and pass
        // through.
        view!!.findViewById<EditText>(R.id.searchEditText).setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("merchant_name", (v as TextView).text.toString()))
                requireActivity().finish()
                return@setOnKeyListener true
            }
            false
        }


        // onBackPressed only sets the result, so finish is what actually closes the activity.
        view!!.findViewById<Toolbar>(R.id.searchToolbar).setNavigationOnClickListener {
            onBackPressed()
            requireActivity().finish()
        }

    }

    // Returns the typed text as the merchant name only when it is longer than two characters.
    fun onBackPressed() {
        // For example, "ab" has length 2 and yields RESULT_CANCELED, while "abc" returns RESULT_OK
        // with "abc".
        val searchText   = view!!.findViewById<EditText>(R.id.searchEditText).text
        if(searchText.length > 2) {
            requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("merchant_name", searchText.toString()))
        } else {
            requireActivity().setResult(Activity.RESULT_CANCELED)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.merchant_online_search_fragment, container, false)

    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Clear rather than dispose keeps the container usable, since onResume adds a new subscription
     * each time the fragment comes back.
     */
    override fun onPause() {
        disposables.clear()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<EditText>(R.id.searchEditText).requestFocus()
        // textChanges emits the current text on subscribe, so resuming with text already typed
        // starts another lookup.
        requireView().findViewById<EditText>(R.id.searchEditText).textChanges()
            .map { it.toString()}
            .doOnNext {
                // The spinner is shown for any non-empty text and hidden only when a lookup
                // finishes; emptying the field hides just the cancel button.
                if (it.isNotEmpty()) {
                    requireView().findViewById<ImageView>(R.id.cancelButton).visibility = View.VISIBLE
                    requireView().findViewById<ProgressBar>(R.id.searchLoading).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.cancelButton).visibility = View.INVISIBLE
                }

            }
            .debounce(400, TimeUnit.MILLISECONDS, Schedulers.computation())
            .subscribe({
                // The lookup joins the same container, so pausing cancels an in-flight request;
                // success and failure both hide the spinner, and errors are only logged.
                viewModel.getSuggestions(it).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onSuccess = {
                        viewAdapter.notifyDataSetChanged()
                        requireView().findViewById<ProgressBar>(R.id.searchLoading).visibility = View.INVISIBLE
                    }, onError = {
                        Timber.e(it)
                        requireView().findViewById<ProgressBar>(R.id.searchLoading).visibility = View.INVISIBLE
                    })
                    .addTo(disposables)
            }).addTo(disposables)



    }
}
