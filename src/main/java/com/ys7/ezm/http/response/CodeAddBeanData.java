/*
 * Mutable bean for a projection-screen code entry, with an address, a serial number, a code, a
 * screen count and a start and finish time, each reached through a plain getter and setter pair.
 */
package com.ys7.ezm.http.response;

public class CodeAddBeanData {
    /**
     * The setters store any value as given, with no null or range check.
     */
    private String ip;
    private String serial_no;
    private String projection_screen_code;
    private int projection_screens_number;
    /**
     * The start and finish times are raw longs, and nothing here checks that start_at comes before
     * finish_at.
     */
    private long  start_at;
    private long  finish_at;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSerial_no() {
        return serial_no;
    }

    public void setSerial_no(String serial_no) {
        this.serial_no = serial_no;
    }

    public String getProjection_screen_code() {
        return projection_screen_code;
    }

    public void setProjection_screen_code(String projection_screen_code) {
        this.projection_screen_code = projection_screen_code;
    }

    public int getProjection_screens_number() {
        return projection_screens_number;
    }

    public void setProjection_screens_number(int projection_screens_number) {
        this.projection_screens_number = projection_screens_number;
    }

    public long getStart_at() {
        return start_at;
    }

    public void setStart_at(long start_at) {
        this.start_at = start_at;
    }

    public long getFinish_at() {
        return finish_at;
    }

    public void setFinish_at(long finish_at) {
        this.finish_at = finish_at;
    }
}
