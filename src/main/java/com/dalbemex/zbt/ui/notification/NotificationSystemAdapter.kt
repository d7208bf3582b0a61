package com.dalbemex.zbt.ui.notification

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.NotificationDataBean

/**
 * One row per message: title, content, time, and a dot while the message is unread (status 1;
 * the fragment sets 2 once it is read).
 */
class NotificationSystemAdapter(data: MutableList<NotificationDataBean>) :
    BaseQuickAdapter<NotificationDataBean, BaseViewHolder>(R.layout.item_notification, data) {
    /**
     * A null holder draws nothing.
     */
    override fun convert(helper: BaseViewHolder?, item: NotificationDataBean?) {
        helper?.run {
            setText(R.id.tv_notice_title, item?.title)
            setText(R.id.tv_notice_content, item?.content)
            setText(R.id.tv_notice_time, item?.createTime)
            // A null item hides the dot, as its status is then not NOTICE_UN_READ.
            setVisible(R.id.view_notice_unread, item?.status == ZbtConst.NOTICE_UN_READ)
        }
    }
}
