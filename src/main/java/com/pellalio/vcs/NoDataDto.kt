/*
 * List item DTO that carries no data, built with a null payload.
 */
package com.pellalio.vcs

import com.ys7.ezm.ui.base.YsBaseDto

class NoDataDto : YsBaseDto<Void?>(null)
