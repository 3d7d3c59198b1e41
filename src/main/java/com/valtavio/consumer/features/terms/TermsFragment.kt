/*
 * Shows a vertical list of terms entries from an activity-scoped MoreViewModel and opens a tapped
 * entry's link in WebViewActivity, with a progress bar that follows the view model's loading flag.
 * onCreateView inflates the layout, onActivityCreated wires the adapter and list observer into
 * that view, and onResume re-attaches the loading observer.
 */
package com.valtavio.consumer.features.terms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.more.MoreViewModel
import com.valtavio.consumer.features.shared.WebViewActivity

class TermsFragment : Fragment() {

    companion object {
        const val TAG = "TermsFragment"
    }

    /**
     * Assigned in onActivityCreated, which runs before onResume reads it.
     */
    lateinit var moreViewModel: MoreViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_recyclerview_vertical_loading, container, false)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the activity, so this fragment shares the instance with every other fragment
        // of that activity.
        moreViewModel = ViewModelProviders.of(requireActivity()).get(MoreViewModel::class.java)

        // Entries without a linkUrl ignore taps, and a detached fragment has no context, so
        // nothing is started then.
        val adapter = TermsAdapter(requireContext(), emptyList<Features.Feature.FeatureSub>()) { featureSub: Features.Feature.FeatureSub ->
            featureSub.linkUrl?.let { linkUrl ->
                context?.let {
                    it.startActivity(
                        WebViewActivity.newIntent(
                            context,
                            linkUrl
                        )
                    )
                }
            }
        }

        // view!! relies on onCreateView having returned the inflated layout and throws if it is
        // null.
        with(view!!.findViewById(R.id.recyclerview) as RecyclerView) {
            this.setHasFixedSize(true)
            this.layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }

        // Bound to viewLifecycleOwner, so updates stop once the fragment's view is destroyed.
        moreViewModel.terms.observe(viewLifecycleOwner, Observer {
            // A null list clears the list rather than keeping the previous rows.
            adapter.items = it ?: listOf()
            adapter.notifyDataSetChanged()
        })
    }

    override fun onResume() {
        super.onResume()

        // onResume can run many times for one view, so existing observers for this owner are
        // removed first; otherwise each resume would add another.
        moreViewModel.loadingState.removeObservers(viewLifecycleOwner)
        moreViewModel.loadingState.observe(viewLifecycleOwner, Observer {
            if (it) {
                view!!.findViewById<ProgressBar>(R.id.loadingview).visibility = View.VISIBLE
            } else {
                // INVISIBLE hides the spinner but keeps its layout space.
                view!!.findViewById<ProgressBar>(R.id.loadingview).visibility = View.INVISIBLE
            }
        })
    }
}
