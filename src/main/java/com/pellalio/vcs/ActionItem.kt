/*
 * A list item with a null payload that only exposes a click listener, settable from inside the
 * class.
 */
package com.pellalio.vcs

import android.view.View
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class ActionItem protected constructor() : BaseDto<String?>(null) {

    var clickListener: View.OnClickListener? = null
        private set
}
