/*
 * Hosts registration as two tabs, phone then email, in a view pager under a tab strip. It keeps
 * the RegisterViewModel that the tabs obtain through obtainRegisterViewModel. It also receives the
 * result of the country code picker that the phone tab opens, and hands the chosen code to that
 * view model.
 */
package com.dalbemex.zbt.ui.register

import android.content.Intent

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.adapter.ZbtFragmentPagerAdapter
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.string
import com.dalbemex.zbt.R

import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.android.synthetic.main.layout_toolbar.*

@Route(path = "/ui/register")
class RegisterActivity : BaseActivity() {
    override fun setLayout(): Int {
        return R.layout.activity_register
    }

    private lateinit var mViewModel: RegisterViewModel
    // The phone tab casts its activity to RegisterActivity to call this, so it works with the
    // model this activity also uses.
    fun obtainRegisterViewModel() = obtainViewModel(RegisterViewModel::class.java)

    private val fragments = mutableListOf<Fragment>()
    private val mTitle by lazy {
        arrayListOf(
            string(R.string.phone_register),
            string(R.string.email_register)
        )
    }

    override fun initView() {
        toolbar_left_back.click { onBackPressed() }
        mViewModel = obtainRegisterViewModel()
        // Fragments are added in the same order as mTitle, because the adapter pairs tabs and
        // titles by index.
        fragments.add(PhoneRegisterFragment())
        fragments.add(EmailRegisterFragment())
        register_page.adapter =
            ZbtFragmentPagerAdapter(
                supportFragmentManager,
                fragments,
                mTitle
            )
        choose_register_method.setViewPager(register_page)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 345 is the request code used when opening the phone code picker
        if (requestCode == ZbtConst.COUNTRY_CODE_REQUEST_CODE && data?.hasExtra(ZbtConst.COUNTRY_CODE_EXTRA) == true) {
            val countryCode = data.getStringExtra(ZbtConst.COUNTRY_CODE_EXTRA)
            // The phone tab picks the new code up through its countryCodeData observer.
            mViewModel.setCountryCode(countryCode)
        }
    }
}
