/*
 * A share configuration id and whether invited attendees may watch.
 */
package com.ys7.ezm.http.response.bean;

public class RecordViewPermission {
    public String share_cfg_id;
    public int mcu_view;//	邀请方是否允许被邀参会人员观看 0:禁看，1：允许

}
