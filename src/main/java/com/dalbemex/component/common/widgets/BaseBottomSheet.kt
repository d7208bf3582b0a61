/*
 * Bottom sheet fragment that inflates a given layout and clears its container's background. In
 * full mode it fills the screen, opens expanded and dismisses itself instead of collapsing. It is
 * not shown again while its tag is present.
 */
package com.dalbemex.component.common.widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class BaseBottomSheet(
    private val layout: Int,
    private val full: Boolean = false
) : BottomSheetDialogFragment() {
    override fun onStart() {
        super.onStart()
        // The parent is the sheet container, whose background is made transparent.
        val view = view!!
        val parent = view.parent as ViewGroup
        parent.setBackgroundColor(resources.getColor(android.R.color.transparent))
        if (full) {
            parent.layoutParams.apply {
                height = WindowManager.LayoutParams.MATCH_PARENT
                // Reassigning the params applies the new height.
                parent.layoutParams = this
            }
            BottomSheetBehavior.from(parent).apply {
                peekHeight = 0
                state = BottomSheetBehavior.STATE_EXPANDED
                this.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // With a zero peek height a collapsed sheet is out of view
                        if(newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            dismiss()
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {

                    }
                })
            }
        }
    }

    override fun show(manager: FragmentManager?, tag: String) {
        // Skips a second copy under the same tag, and a null manager counts as no match.
        val exist = manager?.findFragmentByTag(tag) != null
        if (exist) return
        super.show(manager, tag)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no parent given, the root's XML layout params are not applied.
        return dialog!!.layoutInflater.inflate(layout, null)
    }

}
