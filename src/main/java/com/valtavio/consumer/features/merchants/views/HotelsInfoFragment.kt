/*
 * Shows a static hotels info screen whose single button opens a travel shopping page in
 * WebViewActivity. The button is looked up and wired to this fragment as its click listener in
 * onCreateView, and onClick builds the page address from a string resource and the logged-in
 * user's guid.
 */
package com.valtavio.consumer.features.merchants.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.valtavio.consumer.R
import com.valtavio.consumer.data.repos.FeaturesRepositoryK
import com.valtavio.consumer.data.repos.getLoggedInUser
import com.valtavio.consumer.features.shared.BaseFragment
import com.valtavio.consumer.features.shared.WebViewActivity

class HotelsInfoFragment : BaseFragment(), View.OnClickListener {

    lateinit var searchHotelsButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.merchants_hotels_info, container, false)

        searchHotelsButton = view.findViewById(R.id.button)
        searchHotelsButton.setOnClickListener(this)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        // Only the search button is registered with this listener, so this reference check just
        // guards against other callers.
        if (v == searchHotelsButton) {
            // The url is the shop_travel_url format filled with the user's guid; the !! throws if
            // no logged-in user data is present.
            startActivity(WebViewActivity.newIntent(requireActivity(), getString(R.string.shop_travel_url, FeaturesRepositoryK.getLoggedInUser().data!!.guid)))
        }
    }

    companion object {
        @JvmStatic
        val TAG = "HotelsInfoFragment"

        @JvmStatic
        fun newInstance(): HotelsInfoFragment {
            return HotelsInfoFragment()
        }
    }
}
