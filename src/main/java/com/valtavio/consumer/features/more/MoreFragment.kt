/*
 * Builds the profile menu screen: a list of menu entries, a profile header, a gift card view shown
 * only for wellness, and a logout button. All of these are fed by two view models scoped to the
 * host activity. Once the activity is created, the fragment wires a click handler that sends each
 * menu entry either to a web page or, by its configuration id, to a screen. It then subscribes the
 * list, the header and the gift card view to LiveData bound to the view's lifecycle. The logout
 * button asks for confirmation through the shared MoreFragmentLambda0 and MoreFragmentLambda1
 * dialog listeners, and each resume subscribes to the loading state again.
 */
package com.valtavio.consumer.features.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.help.ContactActivity
import com.valtavio.consumer.features.help.ContactFragment
import com.valtavio.consumer.features.invitations.InviteUserActivity
import com.valtavio.consumer.features.linkedcards.views.LinkedCardsActivity
import com.valtavio.consumer.features.profile.ProfileViewModel
import com.valtavio.consumer.features.reservations.views.ReservationsActivity
import com.valtavio.consumer.features.settings.SettingsActivity
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.shared.WebViewActivity
import com.valtavio.consumer.features.terms.TermsActivity

class MoreFragment : BaseFragment() {
    /**
     * Both view models are set in onActivityCreated, and because they are lateinit, reading either
     * one before that throws.
     */
    lateinit var profileViewModel: ProfileViewModel
    lateinit var moreViewModel: MoreViewModel

    companion object {
        @JvmField
        val TAG = MoreFragment::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_profile_menu, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view models are scoped to the activity, so this fragment shares each instance with
        // any other fragment of that activity that requests the same class, and the instances
        // outlive this fragment's view.
        profileViewModel = ViewModelProviders
            .of(requireActivity())
            .get(ProfileViewModel::class.java)
        moreViewModel = ViewModelProviders.of(requireActivity()).get(MoreViewModel::class.java)

        // The list starts empty and is filled by the profileItems observer below. A non-null
        // linkUrl takes precedence over the id, so such an entry opens in WebViewActivity whatever
        // its id is.
        val adapter = MoreViewAdapter(requireContext(), emptyList()) {
            if (it.linkUrl != null) {
                this.context?.let { context ->
                    context.startActivity(WebViewActivity.newIntent(this@MoreFragment.context, it.linkUrl))
                }
            } else {
                // Otherwise the id is mapped to a configuration type. For example, an entry with
                // no link whose id maps to PROFILE_INVITE opens InviteUserActivity, and an id that
                // maps to none of the listed types only shows a toast.
                when (Features.ConfigurationType.from(it.id)) {
                    Features.ConfigurationType.PROFILE_LINKEDACCOUNTS -> {
                        startActivity(
                            LinkedCardsActivity.newIntent(
                                requireContext()
                            )
                        )
                    }
                    Features.ConfigurationType.PROFILE_INVITE -> {
                        startActivity(InviteUserActivity.newIntent(requireContext()))
                    }
                    Features.ConfigurationType.PROFILE_SETTINGS -> {
                        startActivity(SettingsActivity.newIntent(requireContext()))
                    }
                    Features.ConfigurationType.PROFILE_TERMS -> {
                        startActivity(TermsActivity.newIntent(requireContext()))
                    }
                    Features.ConfigurationType.PROFILE_CONTACTUS -> {
                        startActivity(ContactActivity.newIntent(requireContext()))
                    }
                    // Account deletion reuses the contact screen, opened in its delete-account
                    // mode.
                    Features.ConfigurationType.PROFILE_DELETEACCOUNT -> {
                        startActivity(
                            ContactActivity.newIntent(
                                requireContext(),
                                ContactFragment.Type.TYPE_DELETE_ACCOUNT
                            )
                        )
                    }
                    Features.ConfigurationType.PROFILE_RESERVATIONS -> {
                        startActivity(ReservationsActivity.newIntent(requireContext()))
                    }
                    else -> {
                        Toast.makeText(
                            this@MoreFragment.context,
                            "Something went wrong, unknown menu item.", Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }

        // onActivityCreated runs after onCreateView, so requireView() returns the inflated layout
        // here. A fixed size tells RecyclerView that changes to the adapter's content don't resize
        // the list itself.
        requireView().findViewById<RecyclerView>(R.id.moreRecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }

        // Each emission replaces the whole list and rebinds every row. Observing with
        // viewLifecycleOwner ends the subscription when the view is destroyed.
        moreViewModel.profileItems.observe(viewLifecycleOwner, Observer { adapter.items = it; adapter.notifyDataSetChanged() })
        // The gift card purchase view is shown only when isWellness is true.
        // Read once: each read asks the backend again, and each answer reaches every observer.
        val isWellness = moreViewModel.isWellness
        isWellness.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<View>(R.id.buySavedGiftCardsView).visibility = if (it) View.VISIBLE else View.GONE
        })

        // Each emitted user fills the profile header with that user's photo and name.
        profileViewModel.currentUser.observe(
            viewLifecycleOwner,
            MoreFragmentProfileObserver(this, 1)
        )
        // The header's account and card numbers: the wellness account's, or the spending account's.
        isWellness.observe(viewLifecycleOwner, MoreFragmentAccountObserver(this, 0))

        // This builds the same dialog that MoreFragmentLambda2 builds for a MoreFragment. The
        // positive listener uses the Context constructor, which gives classId 0; that branch logs
        // out and then casts the context to BaseActivity, so the host activity must be a
        // BaseActivity.
        requireView().findViewById<Button>(R.id.logoutButton).setOnClickListener {
            val context = requireContext()
            val alertBuilder = AlertDialog.Builder(context)
            alertBuilder.setMessage(context.resources.getString(R.string.logout_confirm))
            alertBuilder.setPositiveButton(
                context.resources.getString(R.string.logout_confirm_button),
                MoreFragmentLambda0(context)
            )
            alertBuilder.setNegativeButton(
                context.resources.getString(R.string.logout_confirm_button_negative),
                MoreFragmentLambda1.INSTANCE
            )

            alertBuilder.create().show()
        }
    }

    override fun onResume() {
        super.onResume()

        // Removing first keeps a single observer per view. onResume runs on every return to the
        // foreground while the view, and its viewLifecycleOwner, stay alive, so observing without
        // removing would add another observer each time.
        moreViewModel.loadingState.removeObservers(viewLifecycleOwner)
        moreViewModel.loadingState.observe(viewLifecycleOwner, MoreFragmentAccountObserver(this, 1))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
