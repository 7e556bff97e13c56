/*
 * Event carrying the list of selected MtGetMemberBean entries. The constructor keeps the caller's
 * list itself, so later changes to that list show through.
 */
package com.ys7.ezm.event;

import com.ys7.ezm.http.response.bean.MtGetMemberBean;

import java.util.ArrayList;

public class SelectedMemberSuccessEvent {
    public ArrayList<MtGetMemberBean> MtGetMemberBeanList;

    public SelectedMemberSuccessEvent(ArrayList<MtGetMemberBean> MtGetMemberBeanList) {
        this.MtGetMemberBeanList = MtGetMemberBeanList;
    }
}
