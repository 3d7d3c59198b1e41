/*
 * Supplies three pager pages: in-store, online and hotels. The in-store page is either a map or a
 * list, depending on showMap. getItemId gives that page a different id in each mode, and
 * getItemPosition always returns POSITION_NONE. So once showMap changes and notifyDataSetChanged
 * is called, the pager discards its pages and asks getItem for fresh fragments.
 */
package com.valtavio.consumer.features.merchants.views

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.valtavio.consumer.R
import com.valtavio.consumer.features.merchants.online.OnlineMerchantsFragment

class ShopFragmentPagerAdapter(fm: FragmentManager, val context: Context) : FragmentPagerAdapter(fm) {

    /**
     * Read by getItem and getItemId for the in-store page. Assigning it does not refresh the pager
     * by itself.
     */
    var showMap : Boolean = false

    companion object {
        const val TAG = "ShopFPA"
        const val VIEW_IN_STORE_LIST = 0
        const val VIEW_ONLINE_LIST = 1
        const val VIEW_IN_STORE_MAP = 2
        const val VIEW_TRAVEL = 3
    }

    override fun getItem(position: Int): Fragment {
        var fragment: Fragment
        when (position) {
            VIEW_ONLINE_LIST -> {
                fragment = OnlineMerchantsFragment()
            }
            // Position 2 is the hotels page, matching its title in getPageTitle and its id 3 in
            // getItemId.
            2 -> {
                fragment = HotelsInfoFragment.newInstance()
            }
            else -> {
                if (showMap) {
                    fragment = MerchantsMapFragment.newInstance()
                } else {
                    fragment = MerchantsListFragment.newInstance(1, 2, 2)
                }
            }
        }
        return fragment
    }

    override fun getItemId(position: Int): Long {
        // The in-store tab gets a different id for map and list so the pager recreates its fragment
        return when (position) {
            VIEW_ONLINE_LIST -> 1L
            2 -> 3L
            else -> if (showMap) 2L else 0L
        }
    }

    /**
     * Only positions 0 to 2 exist, so the else branches in getItem and getItemId are only reached
     * for position 0.
     */
    override fun getCount(): Int = 3

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            VIEW_IN_STORE_LIST -> context.getString(R.string.shop_tab_in_store)
            VIEW_ONLINE_LIST -> context.getString(R.string.shop_tab_online)
            2 -> context.getString(R.string.shop_tab_hotels)
            else -> ""
        }
    }

    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}
