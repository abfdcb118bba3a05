/*
 * Supplies the four main tabs to a ViewPager2 in bottom-navigation order. Each call creates a new
 * fragment for its position.
 */
package com.pelreno.lemuroid.app.mobile.feature.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.pelreno.lemuroid.app.mobile.feature.favorites.FavoritesFragment
import com.pelreno.lemuroid.app.mobile.feature.home_new.HomeNewFragment
import com.pelreno.lemuroid.app.mobile.feature.settings.SettingsFragment
import com.pelreno.lemuroid.app.mobile.feature.systems.SystemsFragment

/**
 * The four main tabs, in the order of the bottom navigation: home, favourites, systems, settings.
 */
class MainViewpagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = 4

    /**
     * ViewPager2 asks only for positions 0 to 3, so else covers position 3, settings.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> HomeNewFragment()
        1 -> FavoritesFragment()
        2 -> SystemsFragment()
        else -> SettingsFragment()
    }
}
