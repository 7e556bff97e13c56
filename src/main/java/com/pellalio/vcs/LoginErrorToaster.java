/*
 * Shows a login-failure toast that depends on network state. It shows the unavailable-network text
 * when NetworkUtils reports no connection, and the network-error text otherwise.
 */
package com.pellalio.vcs;

import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.util.ToastUtils2;

public class LoginErrorToaster {

    /**
     * The Throwable argument is never read, so this behaves exactly like showLoginErrorDefault.
     */
    public static void showLoginError(Throwable e) {
        if (!NetworkUtils.isNetworkAvailable(EzmSDK.getContext())) {
            ToastUtils2.showMessageRes(R.string.ezm_login_failed_network_unavailable);
        } else {
            ToastUtils2.showMessageRes(R.string.ezm_login_failed_network_error);
        }
    }

    public static void showLoginErrorDefault() {
        if (!NetworkUtils.isNetworkAvailable(EzmSDK.getContext())) {
            ToastUtils2.showMessageRes(R.string.ezm_login_failed_network_unavailable);
        } else {
            ToastUtils2.showMessageRes(R.string.ezm_login_failed_network_error);
        }
    }
}
