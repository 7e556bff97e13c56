/*
 * Plain public-field holder for one member's profile, role, network figures and media states, plus
 * an AccountExtendInfo and a list of CurMemberStream entries; it has no methods.
 */
package com.ys7.ezm.http.response.bean;

import com.ys7.ezm.entity.AccountExtendInfo;

import java.util.List;

public class CurMember {

    public String id;
    public String nickname;
    public String portrait;
    public String mobile;
    public String name;
    public int role;
    /**
     * The initialiser equals the int default, so it only documents the intended starting value.
     */
    public int cert_status  = 0;//默认为0
    public int mode;
    public int stream_id;
    public int terminal_type;
    public int delay;
    public int hus;
    public int net_level;
    public int up_lost;
    public int up_rate;
    public int version;
    public int chat_state;
    public int audio_state;
    public int video_state;
    public String ip_area;
    public AccountExtendInfo extend_info;
    public long updated_at;
    public List<CurMemberStream> streams;

}
