package com.zenmebex.android.widget;

import android.os.Handler;

/**
 * Runs the runnable once, 5000 ms after postDelayed, on the calling thread's looper.
 */
class DelayedFadeHandler {

    private Runnable runnable;

    private Handler handler;

    public DelayedFadeHandler(Runnable runnable) {
        this.runnable = runnable;
    }

    void postDelayed() {
        // One handler for every post, so cancelDelayedRunnable removes each pending one.
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(runnable, 5000);
    }

    void cancelDelayedRunnable() {
        handler.removeCallbacks(runnable);
    }
}
