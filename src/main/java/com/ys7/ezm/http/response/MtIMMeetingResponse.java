/*
 * Meeting record linked to an IM session: room number, title, session, conference and room ids,
 * creator, state and start time.
 */
package com.ys7.ezm.http.response;

public class MtIMMeetingResponse {

    /**
     * 会议号
     */
    public String room_no;
    /**
     * 会议主题
     */
    public String title;
    /**
     * IM会话ID
     */
    public String im_session_id;

    /**
     * 会议ID
     */
    public String conf_id;

    /**
     * 房间ID
     */
    public String room_id;
    /**
     * 会议创建人
     */
    public String conf_creator;

    public int state;

    /**
     * Kept beside the numeric state as a separate field, and nothing here keeps the two in step.
     */
    public String stateString;
    public String account_id;
    /**
     * A boxed Long, so it can be null, and unboxing a null value throws.
     */
    public Long begin_at; //开始时间

}
