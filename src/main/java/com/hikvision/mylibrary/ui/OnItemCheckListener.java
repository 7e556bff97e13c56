/*
 * Callback the contact adapter uses to report a row's new checked state.
 */
package com.hikvision.mylibrary.ui;

interface OnItemCheckListener {

    void onItemCheck(ContactBean contact, boolean isCheck);
}
