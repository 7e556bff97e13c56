/*
 * Has no constructor, so sessionId and accounts stay null until they are assigned directly.
 */
package com.ys7.ezm.event;

import com.ys7.ezm.http.response.bean.MtAccount;

import java.util.List;

/**
 * 群聊天
 * 添加成员事件
 */
public class IMChatAddMembersEvent {
    public String sessionId;
    public List<MtAccount> accounts;
}
