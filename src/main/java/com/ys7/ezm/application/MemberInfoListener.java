package com.ys7.ezm.application;

import com.ys7.ezm.http.response.bean.MtGetMemberBean;

import java.util.ArrayList;

/**
 * The host app hands back the member details the SDK asked for.
 */
public interface MemberInfoListener {
    void onMemberInfoResult(ArrayList<MtGetMemberBean> members);
}
