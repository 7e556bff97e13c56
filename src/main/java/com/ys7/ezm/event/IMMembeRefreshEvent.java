/*
 * Event carrying a member list, a session id and an add flag. isAdd is boxed from the
 * constructor's boolean, so it starts non-null.
 */
package com.ys7.ezm.event;

import com.ys7.ezm.http.response.bean.MtGetMemberBean;

import java.util.ArrayList;

/**
 * 创建群组手动选择的人员列表刷新
 */
public class IMMembeRefreshEvent {

    public ArrayList<MtGetMemberBean> list;
    public String sessionId;
    public Boolean isAdd;

    public IMMembeRefreshEvent(ArrayList<MtGetMemberBean> list, String sessionId, boolean isAdd) {
        this.list = list;
        this.sessionId = sessionId;
        this.isAdd = isAdd;
    }
}
