/*
 * Row DTO that carries no payload; its data is always null.
 */
package com.pellalio.vcs

import com.ys7.ezm.ui.base.YsBaseDto

class PlaceholderDto : YsBaseDto<Void?>(null)
