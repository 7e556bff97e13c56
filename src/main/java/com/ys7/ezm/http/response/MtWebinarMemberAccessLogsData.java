/*
 * Paged webinar access-log result: a total and the page's entries.
 */
package com.ys7.ezm.http.response;

import com.ys7.ezm.http.response.bean.MtWebinarMemberAccessLog;

import java.util.List;

//成员进出Webinar会议的记录
public class MtWebinarMemberAccessLogsData {
    public int total;//总数
    public List<MtWebinarMemberAccessLog> items;//详细信息
}
