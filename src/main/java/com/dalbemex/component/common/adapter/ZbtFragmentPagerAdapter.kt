/*
 * Serves a fixed list of fragments to a pager, taking each page's title from a parallel list at
 * the same position.
 */
package com.dalbemex.component.common.adapter

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * 带标题的 FragmentPagerAdapter
 */
class ZbtFragmentPagerAdapter(fm: FragmentManager, private var fragments: List<Fragment>,
                              private var titles: List<String>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Titles are indexed like fragments, so titles needs at least getCount() entries or this
     * throws.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }


    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        //ignore super
    }
}
