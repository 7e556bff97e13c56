/*
 * Plain response holder for a conference's summary values, with public fields and no behaviour or
 * serialization support.
 */
package com.ys7.ezm.http.response.bean;

public class ConferenceEndInfo {

    public String title;
    public long begin_at;
    public long end_at;
    public long duration;
    public int account_num;
    public boolean is_record;
    public int record_state;
    public boolean been_host;
    public boolean is_summary;
    public boolean is_speech;
}
