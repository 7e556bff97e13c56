/*
 * Exposes two JS methods for picking call participants: one starts the contact picker with the
 * room number and call type, the other turns a {staffs:[...]} payload into StaffList and passes
 * its list to the picker's static reFreshData. Neither uses its JSCallback.
 */
package com.hikvision.mylibrary;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.mylibrary.ui.MeetingRequestContactListActivity;
import com.hikvision.mylibrary.ui.StaffList;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 会议呼叫选人：打开联系人选择页（带roomNo、callType），并把JS按interfaceRequest(ysUserChoose)查到的联系人{staffs:[...]}交给选择页。
 */
public class MeetingModule extends WXModule {

    @JSMethod(uiThread = true)
    public void openContactList(JSONObject params, JSCallback callback) {
        Intent intent = new Intent(mWXSDKInstance.getContext(), MeetingRequestContactListActivity.class);
        intent.putExtra("roomNo", params.getString("roomNo"));
        // getIntValue yields 0 when callType is missing from params.
        intent.putExtra("callType", params.getIntValue("callType"));
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @JSMethod(uiThread = true)
    public void reFreshData(JSONObject params, JSCallback callback) {
        MeetingRequestContactListActivity.reFreshData(params.toJavaObject(StaffList.class).getStaffs());
    }
}
