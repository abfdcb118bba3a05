/*
 * Supplies the three intro pages in order. Positions 0 and 1 get IntroPageFragment with their
 * position, and position 2 gets the full-page ad.
 */
package com.pelreno.lemuroid.app.mobile.feature.intro.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.pelreno.lemuroid.app.mobile.feature.intro.IntroFullscreenFragment
import com.pelreno.lemuroid.app.mobile.feature.intro.IntroPageFragment

/**
 * The intro pages: first, second, then the full-page ad.
 */
class IntroAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 3

    /**
     * FragmentStateAdapter asks only for positions below getItemCount, so 2 is the only position
     * that reaches the else branch.
     */
    override fun createFragment(position: Int): Fragment =
        if (position < 2) IntroPageFragment.newInstance(position) else IntroFullscreenFragment()
}
