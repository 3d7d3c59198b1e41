/*
 * Shows the user's linked cards in a list backed by a LinkedCardsViewModel scoped to the host
 * activity, so other fragments of that activity reach the same instance. onCreateView builds the
 * adapter with two row callbacks. Each confirms in a dialog and then calls unlinkCard with the
 * card's guid: the first uses string resources, the second a custom expired-card layout. The
 * observed card resource drives the loading indicator and feeds successful results into the
 * adapter. onStart asks the view model to refresh, and the floating button opens the card-linking
 * screen through LinkedCardsFragmentClickListener.
 */
package com.valtavio.consumer.features.linkedcards.views

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.valtavio.consumer.R
import com.valtavio.consumer.features.linkedcards.models.LinkedCard
import com.valtavio.consumer.features.linkedcards.viewmodels.LinkedCardsViewModel
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.networking.NetworkStatus

class LinkedCardsFragment : BaseFragment() {

    /**
     * Set in onCreateView and read in onStart, which relies on the fragment lifecycle running
     * onCreateView first.
     */
    lateinit var linkedCardsViewModel: LinkedCardsViewModel

    lateinit var loadingIndicator: ProgressBar

    /**
     * Only the starting list handed to the adapter; later results go to adapter.setLinkedCards and
     * are not written back here.
     */
    var linkedCards: List<LinkedCard> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val activity = requireActivity()
        // Scoping to the activity keeps the view model alive when this fragment's view is
        // destroyed and shares it with other fragments in the same activity.
        linkedCardsViewModel = ViewModelProviders.of(activity).get(LinkedCardsViewModel::class.java)

        val rootView = inflater.inflate(R.layout.fragment_linked_cards, container, false)

        loadingIndicator = rootView.findViewById(R.id.loadingIndicator)
        // Stays visible until the observer below receives a SUCCESS or failure status.
        loadingIndicator.visibility = View.VISIBLE

        val adapter = LinkedCardsAdapter(linkedCards, { linkedCard ->
            val dialogBuilder = AlertDialog.Builder(requireContext()).setMessage(resources.getString(R.string.linked_card_row_confirm_unlink_message)).setPositiveButton(
                resources.getString(R.string.linked_card_row_confirm_unlink_button_positive)) { dialog, _ ->
                dialog.dismiss()
                // Only the positive button calls unlinkCard; the negative button just dismisses.
                linkedCardsViewModel.unlinkCard(linkedCard.guid)
            }.setNegativeButton(resources.getString(R.string.linked_card_row_confirm_unlink_button_negative)) { dialog, _ ->
                dialog.dismiss()
            }

            dialogBuilder.create().show()
        }, { linkedCard ->
            val builder = AlertDialog.Builder(requireContext())

            // The message comes from this layout instead of setMessage, so the dialog text lives
            // in the layout resource.
            builder.setView(R.layout.dialog_alert_expired_card_delete)

            builder.setNegativeButton(R.string.linked_cards_expired_delete_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            builder.setPositiveButton(R.string.linked_cards_expired_delete_action) { dialog, _ ->
                dialog.dismiss()
                linkedCardsViewModel.unlinkCard(linkedCard.guid)
            }
            val dialog = builder.create()
            // Runs when the dialog is shown, after create has built its window, so the size and
            // background below apply to this dialog's window.
            dialog.setOnShowListener {
                dialog.window?.apply {
                    setLayout(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT
                    )

                    context.getDrawable(R.drawable.dialog_bg)?.let {
                        // mutate gives this drawable its own state, so the opaque tint does not
                        // change other drawables loaded from dialog_bg.
                        it.mutate().colorFilter = BlendModeColorFilter(
                            context.resources.getColor(
                                R.color.dialog_opaque_bg_color,
                                context.theme
                            ), BlendMode.SRC_ATOP
                        )
                        setBackgroundDrawable(it)
                    }
                }
            }
            dialog.show()
        })

        // Tying the observer to viewLifecycleOwner removes it when the view is destroyed, so a
        // recreated view does not stack duplicate observers.
        linkedCardsViewModel.getLinkedCards().observe(viewLifecycleOwner, Observer {
            when (it.status) {
                NetworkStatus.SUCCESS -> {
                    loadingIndicator.visibility = View.INVISIBLE
                    // A null payload on SUCCESS becomes an empty list, so the adapter is cleared
                    // rather than left unchanged.
                    adapter.setLinkedCards(cards = it.data?.toList() ?: emptyList())
                }
                NetworkStatus.LOADING -> {
                    val loadingIndicator = rootView.findViewById<ProgressBar>(R.id.loadingIndicator)
                    loadingIndicator.visibility = View.VISIBLE
                }
                else -> {
                    // Any status other than SUCCESS or LOADING counts as a failure. The spinner is
                    // hidden, a short toast is shown, and the adapter keeps the cards it already
                    // had.
                    loadingIndicator.visibility = View.INVISIBLE
                    Toast.makeText(requireContext(), "Error loading linked cards!", Toast.LENGTH_SHORT).show()
                }
            }
        })

        rootView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.linkedCardsList).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireActivity())
            this.adapter = adapter
        }

        // Passing this fragment selects the listener branch that starts LinkCardActivity.
        rootView.findViewById<FloatingActionButton>(R.id.linkCardButton).setOnClickListener(LinkedCardsFragmentClickListener(this))

        return rootView
    }

    override fun onStart() {
        super.onStart()
        // retry network fetch
        loadingIndicator.visibility = View.VISIBLE
        // Runs on every start, including after returning from LinkCardActivity, so a newly linked
        // card is fetched without a manual refresh.
        linkedCardsViewModel.refreshData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance() = LinkedCardsFragment()
        const val TAG = "LinkedCardsFragment"
    }
}
