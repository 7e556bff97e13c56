/*
 * Records a failure event of type 1 or 2 with a description and its creation time, then computes
 * how long ago that was. Call createObject first so exception_time_create is set. Call prepare
 * just before the interval is read.
 */
package com.ys7.ezm.http.response.bean;

public class MtRecordException {
    /**
     * type=1 网络状态异常，type=2 推流断开
     */
    public int type;
    public String exception_desc;
    public long exception_time_create;
    public int exception_time_interval;

    public void prepare() {
        // Whole seconds since creation, truncated. Created at 1,000 ms and prepared at 62,500 ms
        // gives 61,500 / 1000 = 61.
        exception_time_interval = (int) ((System.currentTimeMillis() - exception_time_create) / 1000);
    }

    public static MtRecordException createObject(int type) {
        MtRecordException exception = new MtRecordException();
        exception.type = type;
        switch (type) {
            case 1:
                exception.exception_desc = "用户网络异常";
                break;
            case 2:
                exception.exception_desc = "流媒体断开";
                break;
            // Any other type keeps a null exception_desc but still gets a creation time.
            default:
                break;
        }

        exception.exception_time_create = System.currentTimeMillis();

        return exception;
    }

    @Override
    public String toString() {
        return "MtRecordException{" +
                "type=" + type +
                ", exception_desc='" + exception_desc + '\'' +
                ", exception_time_create=" + exception_time_create +
                ", exception_time_interval=" + exception_time_interval +
                '}';
    }
}
