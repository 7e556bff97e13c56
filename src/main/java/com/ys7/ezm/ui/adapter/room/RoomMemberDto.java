/*
 * Wraps one fetched member record for a room member row, fixing at construction whether the viewer
 * is an admin and whether this row is the viewer's own account; data.account must be non-null or
 * the constructor throws.
 */
package com.ys7.ezm.ui.adapter.room;

import android.text.TextUtils;

import com.ys7.ezm.http.response.bean.MtGetMemberBean;
import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * function: 房间成员数据模型
 **/


public class RoomMemberDto extends YsBaseDto<MtGetMemberBean> {

    private boolean admin;
    private boolean self;
    private MemberListener listener;

    public interface MemberListener{
        void onMemberAction(int position);
    }

    public RoomMemberDto(MtGetMemberBean data, boolean isAdmin, String selfAccountId, MemberListener listener) {
        super(data);
        this.admin = isAdmin;
        this.listener = listener;
        this.self = TextUtils.equals(data.account.id, selfAccountId);
    }

    public MemberListener getListener() {
        return listener;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isSelf() {
        return self;
    }
}
