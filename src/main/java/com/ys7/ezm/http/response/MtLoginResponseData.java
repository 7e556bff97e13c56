/*
 * Login reply: auth code, token, account, corporation, org, role, registration and line-group
 * data, with helpers that tell a personal account from a corporate one and check that an account
 * is present. The IM token has a locked getter and setter.
 */
package com.ys7.ezm.http.response;

import android.text.TextUtils;

import com.ys7.ezm.http.response.bean.InViterConcBean;
import com.ys7.ezm.http.response.bean.MtAccount;
import com.ys7.ezm.http.response.bean.MtCorporation;
import com.ys7.ezm.http.response.bean.MtCorporationOrg;
import com.ys7.ezm.http.response.bean.MtLineGroup;
import com.ys7.ezm.http.response.bean.MtReg;
import com.ys7.ezm.http.response.bean.MtRoom;
import com.ys7.ezm.http.response.bean.RegConcBean;

public class MtLoginResponseData {
    public String auth_code;

    public String token;

    public String temp_code;

    public String account_id;

    public MtAccount account;

    public MtCorporation corp;

    public MtCorporationOrg org;

    public int corp_role;

    public MtReg server_reg;

    public MtLineGroup line_group;

    public RegConcBean reg_vas_conc;

    public InViterConcBean inviter_reg_vas_conc;


    public int live_enable;

    public boolean isPersonalAccount(){
        // An account counts as personal when the corporation is null or its id is null or empty.
        return corp == null || TextUtils.isEmpty(corp.id);
    }

    /**
     * Builds a placeholder whose account, account.room, corp and org are all non-null, so callers
     * can dereference them without null checks.
     */
    public static MtLoginResponseData empty() {
        MtLoginResponseData loginRes = new MtLoginResponseData();
        loginRes.account = new MtAccount();
        loginRes.account.room = new MtRoom();
        loginRes.corp = new MtCorporation();
        loginRes.org = new MtCorporationOrg();
        return loginRes;
    }

    public boolean available() {
        // True only when an account exists and its id is non-empty.
        return account != null && !TextUtils.isEmpty(account.id);
    }

    public String im_token;

    /**
     * The setter and getter lock on this instance, so a token set on one thread is seen by a
     * reader on another that also uses these methods.
     */
    public void setImToken(String im_token){
        synchronized (this){
            this.im_token = im_token;
        }
    }

    public String getImToken(){
        synchronized (this) {
            return this.im_token;
        }
    }
}
