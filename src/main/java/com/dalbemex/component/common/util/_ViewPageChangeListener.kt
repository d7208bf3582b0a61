/*
 * Adapts ViewPager.OnPageChangeListener to lambdas. Each setter stores one function, and the
 * matching override calls it when the pager reports that event. While no function is set, the
 * override does nothing. The fields are read on every event, so functions may be set before or
 * after the listener is added to the pager.
 */
package com.dalbemex.component.common.util

import androidx.viewpager.widget.ViewPager

/**
 * Same pattern as _TextWatcher: one listener per callback, a second call replaces the first.
 */
class _ViewPageChangeListener : ViewPager.OnPageChangeListener {

    private var _onPageScrolled: ((position: Int, positionOffset: Float, positionOffsetPixels: Int) -> Unit)? =
        null
    private var _onPageSelected: ((position: Int) -> Unit)? = null
    private var _onPageScrollStateChanged: ((state: Int) -> Unit)? = null

    fun onPageScrolled(listener: (position: Int, positionOffset: Float, positionOffsetPixels: Int) -> Unit) {
        _onPageScrolled = listener
    }

    /**
     * Called repeatedly during a drag or settle; positionOffset runs from 0 toward 1 as the next
     * page comes in.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        _onPageScrolled?.invoke(position, positionOffset, positionOffsetPixels)
    }

    fun onPageSelected(listener: (position: Int) -> Unit) {
        _onPageSelected = listener
    }

    override fun onPageSelected(position: Int) {
        _onPageSelected?.invoke(position)
    }

    fun onPageScrollStateChanged(listener: (state: Int) -> Unit) {
        _onPageScrollStateChanged = listener
    }

    /**
     * state is one of ViewPager's SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING or
     * SCROLL_STATE_SETTLING.
     */
    override fun onPageScrollStateChanged(state: Int) {
        _onPageScrollStateChanged?.invoke(state)
    }
}
