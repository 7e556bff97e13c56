/*
 * Wraps a single immutable qrCodeUrl string as a response value.
 */
package com.ys7.ezm.http.response

class SaveWxCodeData(val qrCodeUrl: String) {
}
