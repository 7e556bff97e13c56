/*
 * Plain data holder for an external contact, with a private field plus getter and setter for each
 * of the eleven attributes. No method validates or transforms a value.
 */
package com.ys7.ezm.entity;

/**
 * 类描述： 外部联系人
 */
public class ExternalContactBean {
    /**
     * 医生accountId
     */
    private String account_id;
    /**
     * 医生corpId
     */
    private String corp_id;
    /**
     * app昵称
     */
    private String nickname;
    /**
     * corp昵称
     */
    private String corp_nickname;
    /**
     * 头像
     */
    private String portrait;
    /**
     * mqtt IM_accId
     */
    private String im_acc_id;

    /**
     * This field has no doc comment. It holds the corporation's name, alongside corp_id and
     * corp_nickname.
     */
    private String corp_name;
    /**
     * 角色：0 普通用户；1：超级管理员；2：管理员；
     */
    private int role;

    /**
     * 0:企业成员 1:企业互联成员  2:互联成员
     */
    private int member_type;

    /**
     * 手机号码
     */
    private String mobile;
    /**
     * 相册图像
     */
    private String relative_portrait;

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getCorp_id() {
        return corp_id;
    }

    public void setCorp_id(String corp_id) {
        this.corp_id = corp_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCorp_nickname() {
        return corp_nickname;
    }

    public void setCorp_nickname(String corp_nickname) {
        this.corp_nickname = corp_nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getIm_acc_id() {
        return im_acc_id;
    }

    public void setIm_acc_id(String im_acc_id) {
        this.im_acc_id = im_acc_id;
    }

    public String getCorp_name() {
        return corp_name;
    }

    public void setCorp_name(String corp_name) {
        this.corp_name = corp_name;
    }

    public int getRole() {
        return role;
    }

    /**
     * Any int is accepted, including values outside the three roles listed on the field.
     */
    public void setRole(int role) {
        this.role = role;
    }

    public int getMember_type() {
        return member_type;
    }

    /**
     * No range check is applied, so a caller can store a value other than 0, 1 or 2.
     */
    public void setMember_type(int member_type) {
        this.member_type = member_type;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Like the other String getters, this returns null until its setter has been called.
     */
    public String getRelative_portrait() {
        return relative_portrait;
    }

    public void setRelative_portrait(String relative_portrait) {
        this.relative_portrait = relative_portrait;
    }
}
