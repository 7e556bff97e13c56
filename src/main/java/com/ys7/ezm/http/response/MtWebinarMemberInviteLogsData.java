/*
 * Paged webinar invitation-log result: a total and the page's entries.
 */
package com.ys7.ezm.http.response;

import com.ys7.ezm.http.response.bean.MtWebinarMemberInviteLog;

import java.util.List;

//会议成员被邀请记录
public class MtWebinarMemberInviteLogsData {
    public int total;//总数
    public List<MtWebinarMemberInviteLog> items;//详细信息
}
