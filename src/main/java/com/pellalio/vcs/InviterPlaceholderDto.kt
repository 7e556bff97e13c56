/*
 * An empty list row model that carries no data.
 */
package com.pellalio.vcs

import com.ys7.ezm.ui.widget.rvbase.BaseDto

class InviterPlaceholderDto : BaseDto<Void>(null)
