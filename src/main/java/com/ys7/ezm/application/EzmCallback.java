package com.ys7.ezm.application;

import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.http.response.bean.MtConference;

import java.util.ArrayList;

/**
 * Result of opening a meeting page: the conference entered and the call targets that failed to
 * join, or an error code and message.
 */
public interface EzmCallback {
    void onSuccess(MtConference conference, ArrayList<MtCallTarget> callTargets);

    void onError(String code, String msg);
}
