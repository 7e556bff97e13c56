/*
 * Wraps one Models.Account in a BaseDto, adding nothing of its own.
 */
package com.pellalio.vcs

import com.ys7.ezm.ui.widget.rvbase.BaseDto

class AccountItemDto(detail: Models.Account) : BaseDto<Models.Account>(detail)
