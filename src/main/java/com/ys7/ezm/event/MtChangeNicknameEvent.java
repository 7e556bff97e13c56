/*
 * Carries the account id of the renamed member and the nickname the host gave it.
 */
package com.ys7.ezm.event;

/**
 * Host renames a member.
 */
public class MtChangeNicknameEvent {
    public String accountId;
    public String nickname;

    public MtChangeNicknameEvent(String accountId, String nickname) {
        this.accountId = accountId;
        this.nickname = nickname;
    }
}
