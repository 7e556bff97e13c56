package com.pellalio.vcs;

import android.text.TextUtils;

import com.ys7.ezm.application.EzmHelper;

/**
 * One chat message: meeting chat (group or private) and waiting-room chat alike. A null or empty
 * targetId means the message went to everyone; otherwise it is a private message to targetId.
 * The account* accessors carry the names of the chat protocol (ChatNotify / ChatRequest) and read
 * or write the same values as the sender fields.
 */
public class ChatMessage {
    /** Sender. */
    public String accountId;
    public String nickname;
    public String portrait;
    public String relativePortrait;
    /** Receiver of a private message; null for everyone. */
    public String targetId;
    public String targetNickname;
    public String content;
    /** Wall-clock time in ms. */
    public long time;
    /** Sent by the current account. */
    public boolean self;
    public boolean read;
    /** Shown locally before the server echoes it. */
    public boolean isLocal;
    /** Sender's conference role, chat state and terminal type (proto enum numbers). */
    public int role;
    public int chatState;
    public int terminalType;

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getMessage() {
        return content;
    }

    public void setMessage(String message) {
        this.content = message;
    }

    public String getAccountName() {
        return nickname;
    }

    public void setAccountName(String accountName) {
        this.nickname = accountName;
    }

    public String getAccountPortrait() {
        return portrait;
    }

    public void setAccountPortrait(String accountPortrait) {
        this.portrait = accountPortrait;
    }

    public String getAccountRelativePortrait() {
        return relativePortrait;
    }

    public void setAccountRelativePortrait(String accountRelativePortrait) {
        this.relativePortrait = accountRelativePortrait;
    }

    /**
     * The image host joined with the relative portrait when both are set, otherwise the full
     * portrait URL (the same rule as MeetingCopyUtil.getAccountPortraitUrl).
     */
    public String getAvatarUrl() {
        String imageHost = EzmHelper.getInstance().getImageHost();
        if (!TextUtils.isEmpty(relativePortrait) && !TextUtils.isEmpty(imageHost)) {
            return imageHost + "/" + relativePortrait;
        }
        return portrait;
    }
}
