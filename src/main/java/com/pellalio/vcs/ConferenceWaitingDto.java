/*
 * Wraps a Register.WaitingAccount together with an MtConference fixed at construction. It also
 * carries a remark that starts null and changes only through setRemark.
 */
package com.pellalio.vcs;

import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.ui.base.YsBaseDto;

public class ConferenceWaitingDto extends YsBaseDto<Register.WaitingAccount> {
    private MtConference conference;
    private String remark;

    public ConferenceWaitingDto(Register.WaitingAccount data, MtConference conference) {
        super(data);
        this.conference = conference;
    }

    public MtConference getConference() {
        return conference;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
