/*
 * Reports a row's account and its checkbox when that row is checked.
 */
package com.pellalio.vcs

import android.widget.CheckBox

/**
 * 列表项勾选回调
 */
interface CheckBoxListener {
    fun onItemChecked(person : CorpAccountItem, checkbox: CheckBox)
}
