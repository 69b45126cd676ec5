/*
 * Serves two fixed pages to a ViewPager2: position 1 returns the details fragment and every other
 * position the selection fragment, both being the instances passed in.
 */
package com.jalrorex.cardreader

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class CardReaderPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val selectionFragment: CardReaderSelectionFragment,
    private val detailsFragment:  CardReaderDetailsFragment
) : FragmentStateAdapter(fragmentActivity){
    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment = when(position){
        1-> detailsFragment
        else-> selectionFragment
    }
}
