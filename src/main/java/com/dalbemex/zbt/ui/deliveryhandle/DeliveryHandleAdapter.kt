/*
 * Binds one order row of the stock-handling list. Each row shows status text, order number, item
 * rarity and name, price rounded to two decimals, currency icon, type label, game logo, check
 * state and item image. The saved language preference decides whether localized or internal item
 * names are shown. Order status decides whether the handle button and check icon are enabled. Taps
 * on the handle button and the check layout go to the adapter's child click listener. Bind only
 * reads item.check; nothing here changes it.
 */
package com.dalbemex.zbt.ui.deliveryhandle

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.keepTwo
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.util.string
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.OrderListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * class: DeliveryHandleAdapter<br>
 * description: 备货处理Adapter<br>
 */
class DeliveryHandleAdapter(data : List<OrderListBean>) :
    BaseQuickAdapter<OrderListBean, BaseViewHolder>(R.layout.item_delivery, data) {

    /**
     * Built on the first bind and reused for all later rows. It reads the app's private
     * preferences file, so a language change only shows on rows bound after it.
     */
    private val prefsHelper: PrefsHelper by lazy {
        val sharedPreferences = BaseApplication.app.getSharedPreferences(ZbtConst.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        PrefsHelper(sharedPreferences)
    }

    override fun convert(helper: BaseViewHolder?, item: OrderListBean?) {
        helper?.apply {
            // Other statuses set nothing here, so these views keep whatever they last showed.
            when (item?.orderDTO?.status) {
                //待发货
                ZbtConst.DELIVERY_STATE_PENDING -> {
                    setText(
                        R.id.tv_delivery_state,
                        mContext.string(R.string.handle_pending_delivery)
                    )
                    // Pending orders can be handled and selected. Orders in delivery have both
                    // controls disabled.
                    getView<TextView>(R.id.tv_delivery_handle).isEnabled = true
                    getView<ImageView>(R.id.iv_delivery_check).isEnabled = true
                }

                //发货中
                ZbtConst.DELIVERY_STATE_IN_DELIVERY -> {
                    setText(
                        R.id.tv_delivery_state,
                        mContext.string(R.string.handle_in_delivery)
                    )
                    getView<TextView>(R.id.tv_delivery_handle).isEnabled = false
                    getView<ImageView>(R.id.iv_delivery_check).isEnabled = false
                }
            }
            //订单号
            setText(
                R.id.tv_delivery_order,
                item?.orderDTO?.orderNo
            )

            // Only the exact value "CN" picks rarity.name and name. Any other value, null
            // included, uses internalName and marketHashName.
            if(prefsHelper.mLanguage=="CN"){
                //物品品质
                setText(
                    R.id.tv_decoration_rarity,
                    item?.steamItemDTO?.rarity?.name
                )

                //装饰名称
                setText(
                    R.id.tv_decoration_name,
                    item?.steamItemDTO?.name
                )
            }else{
                //物品品质
                setText(
                    R.id.tv_decoration_rarity,
                    item?.steamItemDTO?.rarity?.internalName
                )
                //装饰名称
                setText(
                    R.id.tv_decoration_name,
                    item?.steamItemDTO?.marketHashName
                )
            }


            //货币价格
            setText(
                R.id.tv_decoration_price,
                item?.orderDTO?.let { it.price.keepTwo() }
            )

            //货币种类
            when (item?.orderDTO?.currencyType) {
                // The currency icon is set as a background. An unmatched currency type leaves the
                // current background in place.
                ZbtConst.CURRENCY_ZBT -> {
                    setBackgroundRes(
                        R.id.iv_currency_type,
                        R.drawable.ic_zbt_sign_black
                    )
                }
                ZbtConst.CURRENCY_T -> {
                    setBackgroundRes(
                        R.id.iv_currency_type,
                        R.drawable.ic_t_sign_black
                    )
                }
            }

            // Types 1 and 2 read as a sale, 3 and 4 as a supply. Other types leave the label text
            // unchanged.
            when (item?.orderDTO?.type) {
                //卖家，销售
                1, 2 -> {
                    setText(
                        R.id.tv_delivery_type,
                        mContext.string(R.string.handle_delivery_sell)
                    )
                }
                //买家，补货
                3, 4 -> {
                    setText(
                        R.id.tv_delivery_type,
                        mContext.string(R.string.handle_delivery_supply)
                    )
                }
            }

            //游戏种类
            when (item?.orderDTO?.appid) {
                //dota2
                ZbtConst.GAME_TYPE_DOTA2 -> {
                    // The logo is chosen by appid. An appid matching none of the three constants
                    // keeps the previous background.
                    setBackgroundRes(
                        R.id.iv_game_logo,
                        R.drawable.ic_dota2_logo
                    )
                }

                //kotk
                ZbtConst.GAME_TYPE_H1Z1 -> {
                    setBackgroundRes(
                        R.id.iv_game_logo,
                        R.drawable.ic_kotk_logo
                    )
                }

                //csgo
                ZbtConst.GAME_TYPE_CSGO -> {
                    setBackgroundRes(
                        R.id.iv_game_logo,
                        R.drawable.ic_csgo_logo
                    )
                }
            }
            //按钮点击
            addOnClickListener(R.id.tv_delivery_handle)

            // The icon's selected state follows item.check, and a null item shows as unselected.
            getView<ImageView>(R.id.iv_delivery_check).isSelected = item?.check ?: false

            // The tap target is the surrounding layout, not the icon itself. The listener that
            // gets the click decides whether check changes.
            addOnClickListener(R.id.layout_check)

            //装饰Image
            loadImg {
                // The URL is null when the item or its steamItemDTO is missing.
                setUrl(item?.steamItemDTO?.imageUrl)
                setImage(
                    getView<ImageView>(R.id.iv_delivery_decoration)
                )
            }
        }
    }
}
