/*
 * Permission rationale dialog, built on the PermissionX RationaleDialog, that asks the user to
 * agree to the float-share permission. The init block centers the window and sizes it to its
 * content before any layout exists. onCreate then inflates the layout and fills the title and
 * message from an EzmPermissionItem chosen by the current locale. The library reaches the buttons
 * and the permission list through the overridden getters, which find views only after onCreate has
 * set the content view.
 */
package com.pellalio.vcs

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import com.permissionx.guolindev.dialog.RationaleDialog
import com.ys7.ezm.R
import com.ys7.ezm.util.EzmPermissionItem
import java.util.Locale

class FloatSharePermissionDialog(context: Context) : RationaleDialog(context, R.style.ezmCommonDialog) {

    init {
        window!!.setGravity(Gravity.CENTER)
        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = window!!.getAttributes()
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.setAttributes(lp)

        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ezm_ezviz_dialog_layout)

        // This is an identity comparison with Locale.ENGLISH, so only that exact instance picks
        // the English texts; any other locale gets the Chinese item.
        val ezvizPermission = if (LocaleHelper.getLocale() === Locale.ENGLISH) {
            EzmPermissionItem.FloatShareEn
        } else {
            EzmPermissionItem.FloatShare
        }
        findViewById<TextView>(R.id.title).text = ezvizPermission.dialogTitle
        // The closing sentence about where to change the authorization uses the same locale test,
        // so the title and the suffix stay in one language.
        val description = "${ezvizPermission.description}${if (LocaleHelper.getLocale() === Locale.ENGLISH) "You can go to system settings to change the authorization." else "。您可以在「我的-设置-系统权限」管理中随时关闭权限"}"
        findViewById<TextView>(R.id.message).text = description
        findViewById<Button>(R.id.btnNegative).setText(R.string.ezm_disagree)
        findViewById<Button>(R.id.btnPositive).setText(R.string.ezm_agree)

        findViewById<Button>(R.id.btnNegative).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnPositive).visibility = View.VISIBLE

        findViewById<Space>(R.id.viewSpace).visibility = View.VISIBLE
    }

    override fun getPositiveButton(): View {
        return findViewById<Button>(R.id.btnPositive)
    }

    override fun getNegativeButton(): View? {
        return findViewById<Button>(R.id.btnNegative)
    }

    /**
     * The request is always for the FloatShare permission name, even when the English item
     * supplied the texts.
     */
    override fun getPermissionsToRequest(): List<String> {
        val result = mutableListOf<String>()
        result.add(EzmPermissionItem.FloatShare.androidName)
        return result
    }
}
