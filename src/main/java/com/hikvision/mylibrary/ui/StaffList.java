/*
 * Bean wrapping one ContactBean list, read and written through getStaffs and setStaffs.
 */
package com.hikvision.mylibrary.ui;

import java.util.ArrayList;

public class StaffList {
    private ArrayList<ContactBean> staffs;

    public ArrayList<ContactBean> getStaffs() {
        return staffs;
    }

    public void setStaffs(ArrayList<ContactBean> staffs) {
        this.staffs = staffs;
    }
}
