package com.hikvision.mylibrary.ui;

import java.util.Objects;

/**
 * One contact of the call picker, as JS sends it (id, name, dept, icon). callId is set when the contact is checked and
 * goes back to JS with the confirmed list. Two beans with the same id are the same contact, so the checked state
 * survives a new search result list.
 */
public class ContactBean {
    private String id;
    private String name;
    private String dept;
    private String icon;
    private String callId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactBean)) return false;
        return id != null && id.equals(((ContactBean) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
