/*
 * Shows the email verification screen and reacts to the request's progress, read from the
 * VerifyEmailViewModel that VerifyEmailActivity fills from the link. Both observers follow the
 * view's lifecycle, and the status observer shows a result dialog once the request is no longer
 * loading.
 */
package com.valtavio.consumer.features.authentication.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders

import com.valtavio.consumer.R
import com.valtavio.consumer.features.authentication.viewmodels.VerifyEmailViewModel
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.terms.TermsFragmentObserver
import com.valtavio.consumer.networking.NetworkStatus

class VerifyEmailFragment : BaseFragment() {

    lateinit var verifyEmailViewModel: VerifyEmailViewModel

    companion object {
        @JvmStatic
        val TAG: String = VerifyEmailFragment::class.java.simpleName

        @JvmStatic
        fun newInstance() = VerifyEmailFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view model is taken from the activity, so it is the same instance that
        // VerifyEmailActivity gave the link data to.
        verifyEmailViewModel = ViewModelProviders.of(requireActivity()).get(VerifyEmailViewModel::class.java)
        verifyEmailViewModel.verifyEmailData.observe(viewLifecycleOwner, TermsFragmentObserver(this))
        // The answer goes through the shared handling, then a dialog tells the member whether the
        // email is verified; its button closes the screen.
        verifyEmailViewModel.networkStatus.observe(viewLifecycleOwner, {
            handleNetworkStatus(it)
            // Null and LOADING only reach handleNetworkStatus. Any other status opens the dialog,
            // showing the success text for SUCCESS and the generic error for every other value.
            if (it != null && it != NetworkStatus.LOADING) {
                // The dialog cannot be cancelled, so back and taps outside it are ignored and the
                // OK button is the only way to close it.
                AlertDialog.Builder(requireActivity())
                    .setMessage(if (it == NetworkStatus.SUCCESS) R.string.verify_email_success_message else R.string.shared_error_generic_full)
                    .setPositiveButton(R.string.ok) { _, _ -> requireActivity().finish() }
                    .setCancelable(false)
                    .show()
            }
        })

        return inflater.inflate(R.layout.fragment_verify_email, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
