/*
 * Lets the user pick a dialing code from a country list with a side letter index and floating
 * group headers, then returns the chosen code to the caller. The index bar, decoration and adapter
 * share one list loaded in initView, and the tapped position indexes that same list.
 */
package com.dalbemex.zbt.ui.areacode

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.bindData
import com.dalbemex.component.common.util.customizeDivider
import com.dalbemex.component.common.util.itemClick
import com.dalbemex.component.common.util.vertical
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.click
import com.dalbemex.zbt.R
import com.dalbemex.zbt.util.getCountryList
import com.dalbemex.zbt.view.SuspensionDecoration
import kotlinx.android.synthetic.main.activity_phone_code.*
import kotlinx.android.synthetic.main.layout_toolbar.*

@Route(path = "/ui/phone_code")
class PhoneCodeActivity:BaseActivity() {
    // Shared by the index bar and the RecyclerView.
    private val mManager by lazy { LinearLayoutManager(this) }
    private var mDatas = mutableListOf<CountryBean>()
    // Lazy, so it is first built after mDatas is replaced and takes the loaded list rather than
    // the empty initial one.
    private val mDecoration by lazy { SuspensionDecoration(this, mDatas) }

    override fun setLayout(): Int = R.layout.activity_phone_code

    override fun initView() {
        toolbar_title.text = string(R.string.phone_code_title)
        toolbar_left_back.click { onBackPressed() }
        index_bar.setPressedShowTextView(tvSideBarHint)
            .setNeedRealIndex(true)
            .setLayoutManager(mManager)
        // Reassigns mDatas, so every later use must come after this line to see the loaded
        // countries.
        mDatas = getCountryList()

        mDecoration.setDatas(mDatas)

        // The index bar sets each entry's pinyin and index tag and sorts the list in place, so this
        // runs before the adapter binds.
        index_bar.setSourceDatas(mDatas).invalidate()

        code_list.apply {
            vertical(mManager)
            customizeDivider(mDecoration)
            bindData(CountryAdapter(mDatas))
            itemClick { _, position ->
                val intent = Intent().apply {
                    // The adapter and this lookup hold the same list object, so the position maps
                    // to the row that was tapped.
                    putExtra(ZbtConst.COUNTRY_CODE_EXTRA,mDatas[position].mCode)
                }
                // Callers read the code from COUNTRY_CODE_EXTRA under result code 6.
                setResult(6, intent)
                finish()
            }
        }
    }
}
