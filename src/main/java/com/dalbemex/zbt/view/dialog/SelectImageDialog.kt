/*
 * Shows a bottom sheet with camera, album and cancel actions. Camera and album hand the host
 * activity to the shared CropImageUtils instance and then close the sheet. Cancel only closes it.
 */
package com.dalbemex.zbt.view.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dalbemex.component.common.util.CropImageUtils
import com.dalbemex.component.common.widgets.BaseBottomSheet
import com.dalbemex.zbt.R

/**
 * 选择图片dialog
 */
class SelectImageDialog :
    BaseBottomSheet(R.layout.dialog_select_image) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // this.view is the layout created for this sheet. Each action starts before dismiss, so
        // the activity passed in is still attached when it is used.
        this.view!!.findViewById<TextView>(R.id.tv_camera).setOnClickListener {
            CropImageUtils.getInstance().takePhoto(activity);
            dismiss()
        }
        this.view!!.findViewById<TextView>(R.id.tv_album).setOnClickListener {
            CropImageUtils.getInstance().openAlbum(activity)
            dismiss()
        }
        this.view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

    }
}
