/*
 * Starts an activity for a result and delivers that result to a callback instead of
 * Activity.onActivityResult. init attaches, or finds again, a headless RouterFragment under a
 * fixed tag; each launch stores its callback under a fresh request code, and the fragment's
 * onActivityResult looks up that code, removes it and calls the callback once.
 */
package com.pellalio.vcs.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.util.SparseArray;

/**
 * 以回调方式发起 startActivityForResult：在页面上挂一个不可见的 Fragment 接收结果
 */
public class ActivityLauncher {
    private static final String TAG = "ActivityLauncher";
    private final RouterFragment routerFragment;

    private ActivityLauncher(Activity activity) {
        routerFragment = getRouterFragment(activity);
    }

    public static ActivityLauncher init(Activity activity) {
        return new ActivityLauncher(activity);
    }

    // One fragment per activity; later launches reuse it.
    private RouterFragment getRouterFragment(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        RouterFragment fragment = (RouterFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RouterFragment();
            // executePendingTransactions attaches the fragment at once, since a Fragment that is
            // not yet attached throws when it starts an activity, and it lets findFragmentByTag
            // see it on the next init.
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    public void startActivityForResult(Intent intent, Callback callback) {
        routerFragment.startActivityForResult(intent, callback);
    }

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class RouterFragment extends Fragment {
        private final SparseArray<Callback> mCallbacks = new SparseArray<>();
        private int nextRequestCode = 1;

        /**
         * The framework recreates fragments through this public no-arg constructor; a recreated
         * fragment starts with no callbacks, so results for earlier launches are ignored.
         */
        public RouterFragment() {
        }

        void startActivityForResult(Intent intent, Callback callback) {
            // The mask keeps codes within 0..65535: the 65536th launch gets 65536 & 0xffff = 0,
            // and put would replace a callback still pending under a reused code.
            int requestCode = nextRequestCode++ & 0xffff;
            mCallbacks.put(requestCode, callback);
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Removing the entry makes each callback run at most once, and results with unknown
            // codes are dropped.
            Callback callback = mCallbacks.get(requestCode);
            mCallbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(resultCode, data);
            }
        }
    }
}
