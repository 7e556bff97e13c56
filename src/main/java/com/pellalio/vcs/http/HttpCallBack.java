/*
 * Base callback for HTTP requests whose hooks all have empty bodies, so subclasses override only
 * the outcomes they need.
 */
package com.pellalio.vcs.http;

import com.pellalio.vcs.bean.BaseBean;

/**
 * @Describe: 网络回调
 */
public abstract class HttpCallBack<T extends BaseBean> {
    public void onSucceed(T t) {


    }

    public void onNetError() {
    }

    public void onComplete(boolean isSuccess) {
    }

    public void onServerError(String errorMsg) {

    }

    public void onServerError(int code, String errorMsg) {

    }

}
