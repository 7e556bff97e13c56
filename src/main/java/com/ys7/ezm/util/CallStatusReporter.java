/*
 * Builds one call-status record through the Builder, then sendCallStatus turns its five string
 * fields into a JSON body and appends it to the VCS event logger as a "call.status" item. build
 * copies the Builder's values into final fields, so changing the Builder afterwards does not alter
 * a reporter that is already built. The step is held as a plain string, so callers pass
 * CallStep.getStep() and not the enum itself. The logged item uses the step as its type and the
 * room number as its id.
 */
package com.ys7.ezm.util;

import com.pellalio.vcs.JsonUtils;
import com.pellalio.vcs.Logger;
import com.pellalio.vcs.log.VCSLoggerItemModel;
import com.pellalio.vcs.log.VCSLoggerManager;
import com.ys7.ezm.application.EzmHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 呼叫状态上报：记下呼叫的一步（发起、取消、超时、收到、忙、接听、拒绝），写入事件日志随日志上传
 */
public class CallStatusReporter {

    public enum CallStep {
        Creator_Create("creator_create"),
        Creator_Cancel("creator_cancel"),
        Creator_Timeout("creator_timeout"),
        Receiver_Called("receiver_called"),
        Receiver_Busy("receiver_busy"),
        Receiver_Answer("receiver_answer"),
        Receiver_Refuse("receiver_refuse");

        private final String step;

        CallStep(String step) {
            this.step = step;
        }

        public String getStep() {
            return step;
        }
    }

    private final String callerAccountId;
    private final String calledAccountId;
    private final String calledDeviceId;
    private final String roomNo;
    private final String step;

    private CallStatusReporter(Builder builder) {
        callerAccountId = builder.callerAccountId;
        calledAccountId = builder.calledAccountId;
        calledDeviceId = builder.calledDeviceId;
        roomNo = builder.roomNo;
        step = builder.step;
    }

    /**
     * A LinkedHashMap keeps the JSON keys in the order step, room_no, caller, called,
     * called_device. Any field never set on the Builder reaches this point as null.
     */
    public void sendCallStatus() {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("step", step);
        body.put("room_no", roomNo);
        body.put("caller", callerAccountId);
        body.put("called", calledAccountId);
        body.put("called_device", calledDeviceId);
        String json = JsonUtils.toJson(body);
        Logger.d("CallStatusReporter===" + json);
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("call.status");
        model.setType(step);
        model.setMid(roomNo);
        // uid is read from EzmHelper at send time and does not depend on the caller or called
        // values set on the Builder.
        model.setUid(EzmHelper.getInstance().getAccountId());
        model.setBody(json);
        VCSLoggerManager.getInstance().appendLogger(model);
    }

    /**
     * Each setter returns the same Builder. No field is required and build runs no checks, so any
     * mix of set and unset values is accepted.
     */
    public static class Builder {
        private String callerAccountId;
        private String calledAccountId;
        private String calledDeviceId;
        private String roomNo;
        private String step;

        public Builder setCallerAccountId(String accountId) {
            this.callerAccountId = accountId;
            return this;
        }

        /**
         * One or more called account ids, comma separated.
         */
        public Builder setCalledAccountId(String accountId) {
            this.calledAccountId = accountId;
            return this;
        }

        /**
         * The called account on this device (the receiver side reports for itself).
         */
        public Builder setCalledAccountWithDevice(String accountId) {
            // This also fills calledDeviceId. A later setCalledAccountId call replaces the account
            // but leaves this device id in place.
            this.calledAccountId = accountId;
            this.calledDeviceId = EzmHelper.getInstance().getDeviceId();
            return this;
        }

        public Builder setRoomNo(String roomNo) {
            this.roomNo = roomNo;
            return this;
        }

        public Builder setStep(String step) {
            this.step = step;
            return this;
        }

        public CallStatusReporter build() {
            return new CallStatusReporter(this);
        }
    }
}
