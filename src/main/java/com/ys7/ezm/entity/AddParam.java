/*
 * Carries an account id and a nickname in two public fields, both set together by the constructor.
 */
package com.ys7.ezm.entity;

public class AddParam {
    /**
     * accountId
     */
    public String account_id;

    /**
     * nickName
     */
    public String nickname ;

    public AddParam(String account_id, String nickname) {
        this.account_id = account_id;
        this.nickname = nickname;
    }
}
