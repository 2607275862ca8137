/*
 * Runs 10 seconds after its TimeoutCallback was built unless clearTimeout removed it first. It
 * cancels the pending check and then completes it for the same callback.
 */
package com.dalvarel.check.client.core;

import android.util.Log;

class TimeoutTask implements Runnable {
    final TimeoutCallback owner;

    TimeoutTask(TimeoutCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Log.i("LicenseChecker", "Check timed out.");
        this.owner.checker.cancelCheck(this.owner.callback);
        LicenseChecker.completeCheck(this.owner.checker, this.owner.callback);
    }
}
