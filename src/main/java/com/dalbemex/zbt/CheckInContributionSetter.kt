/*
 * Copies the contribution value from a check-in response into a check-in dialog.
 */
package com.dalbemex.zbt

import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.zbt.bean.CheckInBean
import com.dalbemex.zbt.dialog.CheckInDialog

/**
 *================================================
 *描述：签到贡献值更新
 *================================================
 */
internal class CheckInContributionSetter(private val response: CustomResponse<*>) : (CheckInDialog) -> Unit {
    override fun invoke(dialog: CheckInDialog) {
        // Null data yields 0, while non-null data of another type throws ClassCastException at the
        // cast.
        dialog.contribution = (response.data as CheckInBean?)?.contribution ?: 0
    }
}
