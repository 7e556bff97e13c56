/*
 * Wraps a Models.Account as a BaseDto list item.
 */
package com.pellalio.vcs

import com.ys7.ezm.ui.widget.rvbase.BaseDto

class AccountDto(account: Models.Account) : BaseDto<Models.Account>(account)
