/*
 * Routes a button click on one of three fragments to that fragment's next screen. Each constructor
 * stores the fragment together with a numeric tag. onClick switches on the tag, casts the stored
 * object back to the matching fragment type and launches from it. Tag 0 opens LinkCardActivity and
 * tag 1 opens AllocationsActivity. Any other tag starts OnlineMerchantSearchActivity with a
 * shared-element transition.
 */
package com.valtavio.consumer.features.linkedcards.views

import android.app.ActivityOptions
import android.content.Intent
import android.util.Pair
import android.view.View

import com.valtavio.consumer.R
import com.valtavio.consumer.features.accounts.views.SavingsAccountDetailsFragment
import com.valtavio.consumer.features.allocations.views.AllocationsActivity
import com.valtavio.consumer.features.merchants.online.OnlineMerchantsFragment
import com.valtavio.consumer.features.merchants.online.search.OnlineMerchantSearchActivity
import com.valtavio.consumer.features.shared.BaseActivity

// The constructor used decides which fragment's click action runs.
class LinkedCardsFragmentClickListener : View.OnClickListener {

    constructor(fragment: LinkedCardsFragment) {
        classId = 0
        this.obj = fragment
    }


    constructor(fragment: SavingsAccountDetailsFragment) {
        classId = 1
        this.obj = fragment
    }

    constructor(fragment: OnlineMerchantsFragment) {
        classId = 2
        this.obj = fragment
    }

    /**
     * Holds 0, 1 or 2, fixed at construction. It must agree with the type of obj, because onClick
     * casts obj according to this value.
     */
    private val classId: Int
    private val obj: Any

    override fun onClick(v: View?) {
        when (classId) {
            0 -> {
                val co = obj as LinkedCardsFragment
                val activity = co.requireActivity()
                co.startActivity(LinkCardActivity.newIntent(activity))
            }

            1 -> {
                val co = obj as SavingsAccountDetailsFragment
                val activity = co.requireActivity()
                co.startActivity(AllocationsActivity.newIntent(activity))
            }
            else -> {
                val co = obj as OnlineMerchantsFragment
                val toolbar = (co.requireActivity() as BaseActivity).toolbar
                // Reached only for tag 2. The clicked view and the activity's toolbar are paired
                // with transition names, so the search screen can animate both from their current
                // positions.
                val options = ActivityOptions.makeSceneTransitionAnimation(
                    co.requireActivity(),
                    Pair.create(v, co.getString(R.string.merchant_search_transition_name)),
                    Pair.create(toolbar as View, co.getString(R.string.transition_toolbar))
                )
                val intent =
                    Intent(co.activity, OnlineMerchantSearchActivity::class.java)
                // Started for a result with request code 3001, which the fragment's result
                // handling must match to recognise this return.
                co.startActivityForResult(intent, 3001, options.toBundle())
            }
        }

    }
}
