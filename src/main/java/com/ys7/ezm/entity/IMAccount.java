package com.ys7.ezm.entity;

import java.io.Serializable;

/**
 * Keeps three account identifiers together, and is Serializable so that Java serialization can
 * carry it.
 */
public class IMAccount implements Serializable {
    public String corp_id;
    public String im_acc_id;
    public String account_id;

    /**
     * Parameter order (account, IM account, corp) is the reverse of the field declaration order.
     */
    public IMAccount(String accountId, String imAccountId, String corpId) {
        this.corp_id = corpId;
        this.im_acc_id = imAccountId;
        this.account_id = accountId;
    }
}
