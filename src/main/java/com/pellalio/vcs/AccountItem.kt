/*
 * List row that wraps a Models.Account and carries optional click and texture-scaling listeners
 * for its view.
 */
package com.pellalio.vcs

import android.view.View
import com.ys7.ezm.ui.widget.EzmTextureView

class AccountItem(account: Models.Account) : MemberDto<Models.Account>(account) {
    var clickListener: View.OnClickListener? = null
    var surfaceListener: EzmTextureView.ScalingListener? = null
}
