/*
 * Serializable holder of three public values with no behaviour, nested inside InviteGiftBean.
 */
package com.ys7.ezm.http.response.bean;

import java.io.Serializable;

public class InViterConcBean implements Serializable{
    public long invitee_conc;
    public String invitee_expiration_at;

    public boolean inviteeShowGift;
}
