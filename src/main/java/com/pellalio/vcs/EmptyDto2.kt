/*
 * Declares a BaseDto typed on Void whose payload is always null.
 */
package com.pellalio.vcs

import com.ys7.ezm.ui.widget.rvbase.BaseDto

class EmptyDto2 : BaseDto<Void>(null) {

}
