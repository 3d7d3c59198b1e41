/*
 * Supplies the two pages of the reservations pager. Position 0 is a ReservationsListFragment
 * created with 1 and titled reservations_future. Other positions get a fragment created with 2,
 * and position 1 is titled reservations_past.
 */
package com.valtavio.consumer.features.reservations.views

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.valtavio.consumer.R

class ReservationsFragmentPagerAdapter(
    fragmentManager: FragmentManager,
    private val context: Context
) : FragmentPagerAdapter(fragmentManager) {

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for a position. Later
     * visits reuse the fragment it keeps.
     */
    override fun getItem(position: Int): Fragment {

        return if (position == 0)
            ReservationsListFragment.newInstance(1)
        else
            ReservationsListFragment.newInstance(2)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0)
            context.getString(R.string.reservations_future)
        else if (position == 1)
            context.getString(R.string.reservations_past)
        else
            ""
    }

    /**
     * This count must agree with the title branches, which name only positions 0 and 1.
     */
    override fun getCount(): Int {
        return 2
    }

    companion object {

        private const val TAG = "ReservationsFPA"
    }
}
