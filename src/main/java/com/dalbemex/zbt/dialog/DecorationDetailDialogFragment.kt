/*
 * Bottom sheet that fills a decoration's detail view from a DecorationInfoBean passed in through
 * setInfo. The bean must be set before the view is created, because onViewCreated calls getData
 * once. getData loads the item and hero images, picks display or internal names from the stored
 * language preference, writes the price texts and renders the description as HTML. A null bean
 * leaves the names blank and the prices reading "null".
 */
package com.dalbemex.zbt.dialog

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.widgets.BaseBottomSheet
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.DecorationInfoBean

class DecorationDetailDialogFragment : BaseBottomSheet(R.layout.dialog_decoration_detail,true) {

    private var infoData :DecorationInfoBean? = null
    /**
     * Built on first use from the app's private preferences file, so it is read only when getData
     * runs.
     */
    private val prefsHelper:PrefsHelper by lazy {
        val sharedPreferences: SharedPreferences =
            BaseApplication.app.getSharedPreferences(ZbtConst.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        PrefsHelper(sharedPreferences)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getData(view)
    }

    private fun getData(view:View){
        loadImg {
            setUrl(infoData?.item?.imageUrl)
            setImage(requireView().findViewById<ImageView>(R.id.iv_decoration))
        }
        // Only Dota 2 items get the Dota 2 logo; other games keep the layout's default icon.
        if (infoData?.item?.appid==ZbtConst.GAME_TYPE_DOTA2){
            requireView().findViewById<ImageView>(R.id.iv_icon).setBackgroundResource(R.drawable.ic_dota2_logo)
        }

        // Only the exact value "CN" selects the display names; any other value falls back to the
        // market hash name and internal names.
        val isCn = prefsHelper.mLanguage == "CN"
        if (isCn){
            requireView().findViewById<TextView>(R.id.tv_name_left).text = infoData?.item?.name
            requireView().findViewById<TextView>(R.id.tv_rarity).text = infoData?.item?.rarity?.name
            requireView().findViewById<TextView>(R.id.tv_hole).text = infoData?.item?.slot?.name
            requireView().findViewById<TextView>(R.id.tv_type).text = infoData?.item?.type?.name
            requireView().findViewById<TextView>(R.id.tv_hero).text = infoData?.item?.hero?.name
        }else{
            requireView().findViewById<TextView>(R.id.tv_name_left).text = infoData?.item?.marketHashName
            requireView().findViewById<TextView>(R.id.tv_rarity).text = infoData?.item?.rarity?.internalName
            requireView().findViewById<TextView>(R.id.tv_hole).text = infoData?.item?.slot?.internalName
            requireView().findViewById<TextView>(R.id.tv_type).text = infoData?.item?.type?.internalName
            requireView().findViewById<TextView>(R.id.tv_hero).text = infoData?.item?.hero?.internalName
        }


        // Both Steam price lines show steamPrice and the ZBT line shows price: steamPrice 1.5
        // gives "T1.5" and " ≈ $1.5".
        requireView().findViewById<TextView>(R.id.tv_price).text = "T${infoData?.item?.steamPrice}"
        requireView().findViewById<TextView>(R.id.tv_price2).text = " ≈ $${infoData?.item?.steamPrice}"
        requireView().findViewById<TextView>(R.id.tv_zbt_price).text = "$${infoData?.item?.price}"

        // When the description is null, the layout's default text stays.
        infoData?.description?.let {
            requireView().findViewById<TextView>(R.id.tv_des_content).text =
                Html.fromHtml(it)
        }

        loadImg {
            setUrl(infoData?.hero?.imageUrl)
            setImage(requireView().findViewById<ImageView>(R.id.iv_hero))
        }

        requireView().findViewById<ImageView>(R.id.iv_close).click {
            dismiss()
        }
    }

    // the Fragment of AndroidX fragment 1.0.0 has no requireView() yet
    private fun requireView(): View = view!!

    /**
     * Has to be called before the view is created; later calls change the field but not what is
     * shown.
     */
    fun setInfo(data:DecorationInfoBean){
        infoData = data
    }
}
