/*
 * Lets the user switch the app language between the two stored codes "CN" and "US". On start it
 * reads prefsHelper.mLanguage and shows the check mark next to the matching option. Tapping an
 * option saves the new code, and reCreate then restarts the app in a fresh task so every screen is
 * rebuilt in the chosen language.
 */
package com.dalbemex.zbt.ui.login

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.util.ActivityMgr
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.setGone
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toNextPage
import com.dalbemex.zbt.MainActivity
import com.dalbemex.zbt.R

@Route(path = "/ui/language")
class LanguageChooseActivity : BaseActivity() {
    override fun setLayout(): Int = R.layout.activity_language_choose

    override fun initView() {

        findViewById<TextView>(R.id.toolbar_title).text = string(R.string.language_choose)

        findViewById<ImageView>(R.id.toolbar_left_back).click {
            onBackPressed()
        }

        // Any stored value other than "CN", including an unset one, marks English as selected.
        if (prefsHelper.mLanguage == "CN") {
            findViewById<ImageView>(R.id.tv_sign_cn).setVisible()
            findViewById<ImageView>(R.id.tv_sign_en).setGone()
        } else {
            findViewById<ImageView>(R.id.tv_sign_cn).setGone()
            findViewById<ImageView>(R.id.tv_sign_en).setVisible()
        }

        findViewById<TextView>(R.id.tv_choose_cn).click {
            prefsHelper.mLanguage = "CN"
            reCreate()
        }

        findViewById<TextView>(R.id.tv_choose_en).click {
            // English is stored as "US" rather than "EN", so code reading mLanguage must compare
            // against "US".
            prefsHelper.mLanguage = "US"
            reCreate()
        }

    }

    // Restart the app in a fresh task: at the home screen if it is already open, otherwise at login
    private fun reCreate() {
        // Set before navigating so the restarted screen can tell that it was opened by a language
        // change.
        prefsHelper.mChooseLanguage = true
        if (ActivityMgr.containActivity(MainActivity::class.java.simpleName))
            toNextPage {
                route = "/ui/index"
                // NEW_TASK together with CLEAR_TASK removes every existing activity, so no screen
                // drawn in the old language stays on the back stack.
                flag = arrayOf(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        else toNextPage {
            route = "/ui/login"
            flag = arrayOf(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }
}
