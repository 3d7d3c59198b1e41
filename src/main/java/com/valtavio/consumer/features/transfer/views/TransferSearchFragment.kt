/*
 * Lets the user pick a transfer recipient: each keystroke in the EditText goes to
 * TransferSearchViewModel.setQuery, and two LiveData streams, recent transfers and search results,
 * both feed one TransferSearchAdapter. Whichever stream emits last decides what the list shows.
 * Tapping a row returns the User to the calling screen as an OK result and finishes the host
 * activity.
 */
package com.valtavio.consumer.features.transfer.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavio.consumer.R
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.transfer.viewmodels.TransferSearchViewModel
import com.valtavio.consumer.features.users.UserRowView
import com.valtavio.consumer.features.users.models.User

class TransferSearchFragment : BaseFragment(), UserRowView.ClickListener {
    lateinit var transferSearchViewModel: TransferSearchViewModel
    lateinit var transferSearchAdapter: TransferSearchAdapter
    lateinit var editText: EditText
    lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to the host activity rather than to this fragment, so it is the instance
        // TransferSearchActivity created, and it survives view recreation.
        transferSearchViewModel = ViewModelProviders.of(requireActivity()).get(TransferSearchViewModel::class.java)
        val root = inflater.inflate(R.layout.transfer_search_fragment, container, false)
        editText = root.findViewById(R.id.edittext)
        recyclerView = root.findViewById(R.id.recyclerview)
        with(recyclerView) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            val transferSearchAdapter = TransferSearchAdapter(this@TransferSearchFragment)
            // The local adapter shadows the field; copying it into the field lets the observers
            // below reach it.
            this@TransferSearchFragment.transferSearchAdapter = transferSearchAdapter
            adapter = transferSearchAdapter
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Called on every change; a null sequence is sent as an empty query.
                transferSearchViewModel.setQuery(s?.toString() ?: "")
            }
        })
        // Observing with viewLifecycleOwner drops these observers when the view is destroyed, so a
        // recreated view does not subscribe twice; a null wrapper or null data shows an empty
        // list.
        transferSearchViewModel.getRecentUserTransfers().observe(viewLifecycleOwner, { users ->
            transferSearchAdapter.setUsers(users?.data ?: emptyList())
        })
        transferSearchViewModel.getUserSearchResults().observe(viewLifecycleOwner, { users ->
            transferSearchAdapter.setUsers(users?.data ?: emptyList())
        })
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(user: User) {
        val intent = Intent()
        intent.putExtra(TransferActivity.ARG_KEY_USER, user)
        // TransferActivity reads this extra with the same key when it handles REQUEST_CHOOSE_USER.
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()
    }

    companion object {
        @JvmStatic
        val TAG = "TransferSearchFragment"

        @JvmStatic
        fun newInstance(): TransferSearchFragment = TransferSearchFragment()
    }
}
