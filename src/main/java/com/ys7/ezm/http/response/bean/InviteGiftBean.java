/*
 * Serializable response holder grouping gift flags and amounts with a RegConcBean and an
 * InViterConcBean; it has no methods.
 */
package com.ys7.ezm.http.response.bean;

import java.io.Serializable;

public class InviteGiftBean implements Serializable{

    public boolean show_gift;
    public long conc;
    public String expiration_at;
    public RegConcBean reg_vas_conc;
    public InViterConcBean inviter_reg_vas_conc;
}
