/*
 * Base fragment mirroring the activity base: subclasses give a layout id and the initView and
 * initData hooks, which run once the view exists. Event bus registration is opt-in here, off by
 * default, and is undone in onDestroy. Waiting dialogs and toasts go to the same helpers as the
 * activity, but without dimming the background.
 */
package com.ys7.ezm.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pellalio.vcs.LoadingDialogHelper;
import com.pellalio.vcs.WaitingDialog;
import com.ys7.ezm.util.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

public abstract class YsBaseFragment extends Fragment {

    protected abstract int provideLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected boolean registerEventBus() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tied to the fragment instance, not its view, so events can arrive while the view is
        // gone.
        if (registerEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root's XML layout parameters are not applied.
        return inflater.inflate(provideLayoutId(), null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including a return from the back stack, so initData may run
        // more than once per instance.
        initView();
        initData();
    }

    public void showWaitingDialog() {
        LoadingDialogHelper.show(getActivity(), null, false);
    }

    public void showWaitingDialog(String waitingText) {
        LoadingDialogHelper.show(getActivity(), waitingText, false);
    }

    private WaitingDialog dialogCompat;

    /**
     * 兼容型的等待框
     */
    public void showWaitingDialogCompat() {
        // Without an attached activity there is no context for the dialog, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        if (dialogCompat == null) {
            dialogCompat = new WaitingDialog(getActivity());
        }
        if (!dialogCompat.isShowing()) {
            dialogCompat.show();
        }
    }

    public void dismissWaitingDialog() {
        LoadingDialogHelper.dismiss(getActivity());
        if (dialogCompat != null && dialogCompat.isShowing()) {
            dialogCompat.dismiss();
            dialogCompat = null;
        }
    }

    public void showToast(int resText) {
        ToastUtils2.showMessageRes(resText);
    }

    public void showToast(String msg) {
        ToastUtils2.showMessage(msg);
    }

}
