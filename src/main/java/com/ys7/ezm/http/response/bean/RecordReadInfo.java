/*
 * Unread recording counts: overall, shared and ordinary.
 */
package com.ys7.ezm.http.response.bean;

public class RecordReadInfo {

    //总的未读数量
    public int unReadNum;
    //共享的未读数量
    public int shareUnReadNum;
    //普通录制的未读数量
    public int recordUnReadNum;

}
