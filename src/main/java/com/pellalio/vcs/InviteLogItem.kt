/*
 * List item that wraps an invite-log record together with an optional keyword string.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtWebinarMemberInviteLog
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class InviteLogItem(accessLog: MtWebinarMemberInviteLog, val keyword: String?) : BaseDto<MtWebinarMemberInviteLog>(accessLog)
