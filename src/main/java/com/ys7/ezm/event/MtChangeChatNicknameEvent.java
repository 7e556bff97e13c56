/*
 * Carries a member's account id together with the chat nickname that now applies to that member.
 */
package com.ys7.ezm.event;

/**
 * A member's chat nickname changed.
 */
public class MtChangeChatNicknameEvent {
    public String accountId;
    public String nickname;

    public MtChangeChatNicknameEvent(String accountId, String nickname) {
        this.accountId = accountId;
        this.nickname = nickname;
    }
}
