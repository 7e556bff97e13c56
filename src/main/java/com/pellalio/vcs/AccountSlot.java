/*
 * Pairs a Models.Account with an integer position, which stays 0 under the one-argument
 * constructor.
 */
package com.pellalio.vcs;

public class AccountSlot {
    public Models.Account account;
    public int position = 0;

    public AccountSlot(Models.Account account) {
        this.account = account;
    }

    public AccountSlot(Models.Account account, int position) {
        this.account = account;
        this.position = position;
    }
}
