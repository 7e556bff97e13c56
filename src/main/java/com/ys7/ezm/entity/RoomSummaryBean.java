/*
 * Plain holder for one room summary record, with all fields as public Strings.
 */
package com.ys7.ezm.entity;

public class RoomSummaryBean {
    public String room_id;
    public String summary_id;
    public String summary;
    public String timestamps;
    public String title;
}
