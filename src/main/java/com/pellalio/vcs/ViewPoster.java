/*
 * Queues a Runnable through View.postOnAnimation, so it runs on the UI thread at the next
 * animation frame.
 */
package com.pellalio.vcs;

import android.view.View;

public class ViewPoster {
    public static void post(View view, Runnable runnable) {
        PostOnAnimationCompat.post(view, runnable);
    }

    static class PostOnAnimationCompat {
        public static void post(View view, Runnable runnable) {
            view.postOnAnimation(runnable);
        }
    }
}
