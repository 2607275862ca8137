/*
 * Listener for one license request. It arms a 10-second timeout on the checker's handler as soon
 * as it is built. A response is posted to that handler as a ResponseTask, which clears the
 * timeout. If no response is handled in time, TimeoutTask cancels the check instead.
 */
package com.dalvarel.check.client.core;

import android.util.Log;

class TimeoutCallback extends ResponseListener {
    private Runnable timeoutTask;
    final LicenseChecker checker;
    final ResultCallback callback;

    public TimeoutCallback(LicenseChecker checker, ResultCallback callback) {
        this.checker = checker;
        this.callback = callback;
        this.timeoutTask = new TimeoutTask(this);
        this.startTimeout();
    }

    private void startTimeout() {
        Log.i("LicenseChecker", "Start monitoring timeout.");
        this.checker.handler.postDelayed(this.timeoutTask, 10000L);
    }

    final void clearTimeout() {
        Log.i("LicenseChecker", "Clearing timeout.");
        this.checker.handler.removeCallbacks(this.timeoutTask);
    }

    @Override
    public void onResponse(int response, String packageName, String data) {
        // Posting moves the handling onto the handler's thread, where the timeout also runs, so
        // the two never overlap.
        this.checker.handler.post(new ResponseTask(this, response, packageName, data));
    }
}
