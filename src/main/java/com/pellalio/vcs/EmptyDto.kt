/*
 * A YsBaseDto with the Void type and null data, for empty entries.
 */
package com.pellalio.vcs

import com.ys7.ezm.ui.base.YsBaseDto

class EmptyDto : YsBaseDto<Void>(null) {
}
