package com.norbeza.android.SreenRecorder;

public interface IKRecorderListener {
    void IKRecorderOnComplete();

    void IKRecorderOnError(int code, String reason);
}
