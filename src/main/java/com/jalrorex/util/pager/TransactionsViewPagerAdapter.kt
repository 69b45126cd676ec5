/*
 * Feeds a view pager from a caller-supplied list of fragments, one page per element, in list
 * order.
 */
package com.jalrorex.util.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import java.util.ArrayList

class TransactionsViewPagerAdapter(
    private val fragmentList: ArrayList<Fragment>,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    override fun createFragment(position: Int): Fragment {
        // Return the fragment at the specified position
        return fragmentList[position]
    }

    override fun getItemCount(): Int {
        // Return the total number of fragments
        return fragmentList.size
    }
}
