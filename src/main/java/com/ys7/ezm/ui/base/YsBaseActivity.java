/*
 * Base screen that applies locale, theme, status bar and layout in a fixed order, then hands off
 * to the subclass hooks initView and initData. Subclasses supply the layout id and are registered
 * on the event bus unless they opt out, and a language-switch event recreates the screen. It also
 * offers fragment switching within a container, two kinds of waiting dialog closed by one dismiss
 * call, toast shortcuts, and a font scale pinned to the standard size.
 */
package com.ys7.ezm.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.LoadingDialogHelper;
import com.pellalio.vcs.LocaleHelper;
import com.pellalio.vcs.StatusBarUtils;
import com.pellalio.vcs.WaitingDialog;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.event.MtSwitchLanguage;
import com.ys7.ezm.util.ToastUtils2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class YsBaseActivity extends FragmentActivity {

    /** 顶层Activity */
    public static Activity TOP_ACTIVITY = null;

    static {
        /** 开启矢量图 */
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the init hooks so events posted during initView or initData
        // reach this screen; the isRegistered check avoids the exception EventBus throws on a
        // second register.
        if (registerEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The theme must be set before setContentView so the inflated views pick it up.
        setAppTheme();
        preOnCreate();
        if (provideLayoutId() != 0) {
            setContentView(provideLayoutId());
        }
        initView();
        initData();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            super.attachBaseContext(LocaleHelper.INSTANCE.setLanguage(AppSettings.getLanguage2()).wrapContext(newBase));
        } catch (Exception e) {
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only the requested uiMode and copies everything else, including the locale, from
        // the wrapped base context, so an override configuration does not undo the language set in
        // attachBaseContext.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Runs after the theme but before the layout; the light-status-bar flag gives dark icons that
     * stay visible on the white bar. An override replaces both steps unless it calls super.
     */
    protected void preOnCreate() {
        // 状态栏深色图标
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtils.setStatusBarColor(this, R.color.ezm_white);
    }

    protected boolean registerEventBus() {
        return true;
    }

    protected abstract int provideLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected void setAppTheme() {
        // A nonzero theme from the SDK listener wins; no listener or 0 falls back to
        // EzmActivityTheme.
        if (EzmSDK.getEzmListener() == null || EzmSDK.getEzmListener().requestActivityTheme() == 0) {
            setTheme(R.style.EzmActivityTheme);
        } else {
            setTheme(EzmSDK.getEzmListener().requestActivityTheme());
        }
    }

    /**
     * In one transaction, hides every fragment the manager holds, then shows the given one if it
     * is added or its simple class name is already a tag, else adds it to layoutId under that tag.
     * Other fragments stay attached, only hidden.
     */
    public void checkFragment(int layoutId, Fragment fragment) {
        if (fragment == null) return;
        String simpleName = fragment.getClass().getSimpleName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        List<Fragment> fList = fragmentManager.getFragments();

        int count = fList.size();
        for (int i = 0; i < count; i++) {
            ft.hide(fList.get(i));
        }
        if (fragment.isAdded() || fragmentManager.findFragmentByTag(simpleName) != null) {
            ft.show(fragment);
        } else {
            ft.add(layoutId, fragment, simpleName);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Replace clears whatever the container held; an already visible fragment returns early, so no
     * transaction is queued.
     */
    public void showFragment(int layoutId, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (fragment.isVisible()) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(layoutId, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes the fragment rather than hiding it, so its view is destroyed.
     */
    public void hideFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * One reusable delayed task, shared with dismissWaitingDialog so a pending show can be
     * cancelled.
     */
    private Runnable showWaitingRunnable;

    public void showWaitingDialog() {
        showWaitingDialog(null, true);
    }

    public void showWaitingDialogDelay(long delay) {
        // Cancelling first makes repeated calls restart the delay: calls at 0 ms and 300 ms with
        // delay 500 show the dialog once, at 800 ms.
        if (showWaitingRunnable != null) {
            EzmSDK.getEzmHandler().removeCallbacks(showWaitingRunnable);
        }
        if (showWaitingRunnable == null) {
            showWaitingRunnable = new Runnable() {
                @Override
                public void run() {
                    YsBaseActivity.this.showWaitingDialog(null, true);
                }
            };
        }
        EzmSDK.getEzmHandler().postDelayed(showWaitingRunnable, delay);
    }

    public void showWaitingDialog(boolean needDimBackground) {
        showWaitingDialog(null, needDimBackground);
    }

    public void showWaitingDialog(String waitingText) {
        showWaitingDialog(waitingText, true);
    }

    public void showWaitingDialog(String waitingText, boolean needDimBackground) {
        LoadingDialogHelper.show(this, waitingText, needDimBackground);
    }

    /**
     * Kept only while showing; dismissWaitingDialog nulls it, so the next call builds a fresh one.
     */
    private WaitingDialog dialogCompat;

    /**
     * 兼容型的等待框
     */
    public void showWaitingDialogCompat() {
        if (dialogCompat == null) {
            dialogCompat = new WaitingDialog(this);
        }
        if (!dialogCompat.isShowing()) {
            dialogCompat.show();
        }
    }

    /**
     * Cancels a delayed show and closes both dialog kinds, so one call covers every show method
     * above.
     */
    public void dismissWaitingDialog() {
        if (showWaitingRunnable != null) {
            EzmSDK.getEzmHandler().removeCallbacks(showWaitingRunnable);
        }
        LoadingDialogHelper.dismiss(this);
        if (dialogCompat != null && dialogCompat.isShowing()) {
            dialogCompat.dismiss();
            dialogCompat = null;
        }
    }


    public void showToast(int resText) {
        ToastUtils2.showMessageRes(resText);
    }

    public void showToastSuccess(String msg) {
        ToastUtils2.showSuccess(msg);
    }

    public void showToastWarn(String msg) {
        ToastUtils2.showWarning(msg);
    }

    public void showToast(String msg) {
        ToastUtils2.showMessage(msg);
    }


    /**
     * Forces fontScale to 1.0 so the system font-size setting does not enlarge text, returning
     * resources from a context built on the changed configuration.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1.0f) {
            resources.getConfiguration().fontScale = 1.0f; //1.0f代表标准字体大小

            Context context = createConfigurationContext(resources.getConfiguration());
            return context.getResources();
        }
        return resources;
    }

    /**
     * Rebuilds the screen on the main thread; recreate runs attachBaseContext again, picking up
     * the new language.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtSwitchLanguage event) {
        recreate();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TOP_ACTIVITY = this;
    }

    @Override
    protected void onDestroy() {
        // Unregisters regardless of registerEventBus, so subclasses that registered themselves are
        // cleaned up too.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TOP_ACTIVITY = null;
    }
}
