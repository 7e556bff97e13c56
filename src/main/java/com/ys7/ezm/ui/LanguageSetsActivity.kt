/*
 * Lets the user choose between Simplified Chinese and English, and applies the choice only when
 * the title bar's right button is tapped. initData reads the stored language, shows the check icon
 * for the matching locale, and wires the two rows so that a tap updates selectedLanguage and the
 * icons. initView's handler compares that selection with the stored setting. Only when they differ
 * does it call EzmSDK.setLanguage, show a non-cancelable waiting dialog and close the screen a
 * second later.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.pellalio.vcs.AppSettings
import com.pellalio.vcs.LocaleHelper
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.event.MtSwitchLanguage
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.ui.widget.MtTitleBar
import java.util.Locale

class LanguageSetsActivity : YsBaseActivity() {

    /**
     * Starts as the stored setting in initData, then becomes "zh" (Locale.CHINA.language) or "en"
     * (Locale.ENGLISH.language) when a row is tapped.
     */
    private var selectedLanguage: String? = null

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LanguageSetsActivity::class.java))
        }
    }

    override fun provideLayoutId(): Int = R.layout.ys_mt_activity_language_sets

    override fun initView() {
        findViewById<MtTitleBar>(R.id.titleBar).setRightClickListener {
            // An unchanged selection makes the tap do nothing: no dialog appears and the screen
            // stays open.
            if (!TextUtils.equals(selectedLanguage, AppSettings.getLanguage2())) {
                EzmSDK.setLanguage(selectedLanguage)
                showWaitingDialog(getString(R.string.ys_mt_my_language_switch), false)
                // The success toast and finish run on a fixed 1000 ms post on the title bar, not
                // on any completion signal from setLanguage.
                findViewById<MtTitleBar>(R.id.titleBar).postDelayed({
                    showToast(R.string.ys_mt_my_language_switch_success)
                    finish()
                }, 1000)
            }
        }
    }

    override fun initData() {
        selectedLanguage = AppSettings.getLanguage2()
        val locale = LocaleHelper.setLanguage(selectedLanguage).locale
        // Locale.CHINA is zh_CN and Locale.ENGLISH is plain "en", so a returned locale such as
        // en_US matches neither branch and both icons keep their layout defaults.
        if (locale == Locale.CHINA) {
            findViewById<MtTextView>(R.id.iconZh).visibility = View.VISIBLE
            findViewById<MtTextView>(R.id.iconEn).visibility = View.GONE
        } else if (locale == Locale.ENGLISH) {
            findViewById<MtTextView>(R.id.iconZh).visibility = View.GONE
            findViewById<MtTextView>(R.id.iconEn).visibility = View.VISIBLE
        }
        // Row taps only change the pending selection and the icons; nothing is applied until the
        // title-bar button is pressed.
        findViewById<LinearLayout>(R.id.llSimplifiedChinese).setOnClickListener {
            selectedLanguage = Locale.CHINA.language
            findViewById<MtTextView>(R.id.iconZh).visibility = View.VISIBLE
            findViewById<MtTextView>(R.id.iconEn).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.llEnglish).setOnClickListener {
            selectedLanguage = Locale.ENGLISH.language
            findViewById<MtTextView>(R.id.iconZh).visibility = View.GONE
            findViewById<MtTextView>(R.id.iconEn).visibility = View.VISIBLE
        }
    }

    override fun onMessageEvent(event: MtSwitchLanguage?) {

    }
}
