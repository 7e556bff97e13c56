/*
 * Wraps one MtWebinarMemberAccessLog as a BaseDto list item, paired with an optional keyword.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtWebinarMemberAccessLog
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class MemberAccessLogItem(accessLog: MtWebinarMemberAccessLog, val keyword: String?) : BaseDto<MtWebinarMemberAccessLog>(accessLog)
