/*
 * Shows the member-services contact list and, for some failure types, an error title and body
 * above it. The type and format strings come from the arguments set by ContactActivity. The list
 * comes from the activity-scoped MoreViewModel: deleteAccountContactInfo for TYPE_DELETE_ACCOUNT,
 * contactInfo for every other type. Setup happens in onActivityCreated, when the view already
 * exists. onResume then ties the view model's loading state to a progress bar.
 */
package com.valtavio.consumer.features.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.data.models.Features
import com.valtavio.consumer.features.more.MoreViewModel

class ContactFragment : Fragment() {
    /**
     * This is scoped to the host activity, so every fragment there shares one instance. It is
     * assigned in onActivityCreated, which runs before onResume reads it.
     */
    private lateinit var moreViewModel: MoreViewModel

    companion object {
        @JvmStatic
        val TAG: String = "ContactFragment"
        @JvmStatic
        val ARG_KEY_TYPE = "type"
        @JvmStatic
        val ARG_KEY_VARIABLE_STRINGS = "variable_strings"
    }

    /**
     * The id is what travels through intents and bundles, and from() maps it back to a Type.
     */
    enum class Type(val id: Int) {
        TYPE_GENERIC(1),
        TYPE_CIP_FAIL(2),
        TYPE_MEMBER_VERIFICATION_FAIL(3),
        TYPE_ECARD_PURCHASE_FAIL(4),
        TYPE_ECARD_PURCHASE_STATUS_UNKNOWN(5),
        TYPE_BCBSSC(6),
        TYPE_MAX_VERIFICATION_ATTEMPTS(7),
        TYPE_DELETE_ACCOUNT(8);
        companion object {
            @JvmStatic
            fun from(findValue: Int): Type = values().first { it.id == findValue }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_help_contact, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        moreViewModel = ViewModelProviders.of(requireActivity()).get(MoreViewModel::class.java)

        // The list starts empty and is filled by the LiveData observers below.
        val adapter = ContactAdapter(requireContext(), emptyList<Features.Feature.FeatureSub>())
        requireView().findViewById<RecyclerView>(R.id.contactDetailsRecyclerView)!!.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        // Missing arguments fall back to TYPE_GENERIC.
        val type = Type.from(arguments?.getInt(ARG_KEY_TYPE) ?: Type.TYPE_GENERIC.id)
        // The one-element default keeps variableStrings[0] in range for the ecard types when no
        // strings were passed. In that case the format argument is an empty string.
        val variableStrings = arguments?.getStringArray(ARG_KEY_VARIABLE_STRINGS) ?: arrayOf("")
        when (type) {
            Type.TYPE_CIP_FAIL -> {
                requireView().findViewById<TextView>(R.id.contactErrorTitle)!!.text = getString(R.string.contact_member_services_cip_fail_title)
                requireView().findViewById<TextView>(R.id.contactErrorBody)!!.text = getString(R.string.contact_member_services_cip_fail_body)
            }
            Type.TYPE_MEMBER_VERIFICATION_FAIL -> {
                requireView().findViewById<TextView>(R.id.contactErrorTitle)!!.text = getString(R.string.contact_member_services_member_verification_fail_title)
                requireView().findViewById<TextView>(R.id.contactErrorBody)!!.text = getString(R.string.contact_member_services_member_verification_fail_body)
            }
            Type.TYPE_ECARD_PURCHASE_FAIL -> {
                requireView().findViewById<TextView>(R.id.contactErrorTitle)!!.text = getString(R.string.contact_member_services_ecard_purchase_fail_title)
                // The first variable string is substituted into the formatted body text.
                requireView().findViewById<TextView>(R.id.contactErrorBody)!!.text = getString(R.string.contact_member_services_ecard_purchase_fail_body, variableStrings[0])
            }
            Type.TYPE_ECARD_PURCHASE_STATUS_UNKNOWN -> {
                requireView().findViewById<TextView>(R.id.contactErrorTitle)!!.text = getString(R.string.contact_member_services_ecard_purchase_status_unknown_title)
                requireView().findViewById<TextView>(R.id.contactErrorBody)!!.text = getString(R.string.contact_member_services_ecard_purchase_status_unknown_body, variableStrings[0])
            }
            Type.TYPE_MAX_VERIFICATION_ATTEMPTS -> {
                requireView().findViewById<TextView>(R.id.contactErrorTitle)!!.text = getString(R.string.contact_member_services_deposit_max_attempts_title)
                requireView().findViewById<TextView>(R.id.contactErrorBody)!!.text = getString(R.string.contact_member_services_deposit_max_attempts_body)
            }
            else -> {
                // This branch covers TYPE_GENERIC, TYPE_BCBSSC and TYPE_DELETE_ACCOUNT, which show
                // no error text, only the list.
                requireView().findViewById<TextView>(R.id.contactErrorTitle)!!.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.contactErrorBody)!!.visibility = View.GONE
            }
        }
        // Delete-account requests get their own contact list, while all other types share
        // contactInfo.
        if (type == Type.TYPE_DELETE_ACCOUNT) {
            // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed.
            // Each emission replaces every row through a full refresh.
            moreViewModel.deleteAccountContactInfo.observe(viewLifecycleOwner, { adapter.items = it.toMutableList(); adapter.notifyDataSetChanged() })
        }
        else moreViewModel.contactInfo.observe(viewLifecycleOwner, { adapter.items = it.toMutableList(); adapter.notifyDataSetChanged() })
    }

    override fun onResume() {
        super.onResume()

        // Any state other than true dismisses the loading dialog.
        moreViewModel.loadingState.removeObservers(viewLifecycleOwner)
        // Each resume registers a new lambda. The view lifecycle owner outlives a pause, so
        // without the removeObservers call above the observers would accumulate.
        moreViewModel.loadingState.observe(viewLifecycleOwner, { loading ->
            when (loading) {
                true -> showLoadingDialog()
                else -> removeLoadingDialog()
            }
        })
    }

    private fun showLoadingDialog() {
        requireView().findViewById<ProgressBar>(R.id.contactLoadingView).visibility = View.VISIBLE
    }

    private fun removeLoadingDialog() {
        // INVISIBLE hides the bar but keeps its space in the layout.
        requireView().findViewById<ProgressBar>(R.id.contactLoadingView).visibility = View.INVISIBLE
    }
}
