/*
 * Event wrapping a BaseResponse with an Integer payload type, passed in whole through the
 * constructor.
 */
package com.ys7.ezm.event;

import com.ys7.ezm.http.response.BaseResponse;

public class MtVerifyApplyEvent {
    public BaseResponse<Integer> integerBaseResponse;

    public MtVerifyApplyEvent(BaseResponse<Integer> integerBaseResponse) {
        this.integerBaseResponse = integerBaseResponse;
    }
}
