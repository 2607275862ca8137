/*
 * Runnable posted onto the checker's handler when a response arrives. It passes the response to
 * the pending ResultCallback and then completes the check. Its three values are the onResponse
 * arguments in the same order.
 */
package com.dalvarel.check.client.core;

import android.util.Log;

class ResponseTask implements Runnable {
    final TimeoutCallback owner;
    private final int responseCode;
    private final String responseData;
    private final String signature;

    ResponseTask(TimeoutCallback owner, int responseCode, String responseData, String signature) {
        this.owner = owner;
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.signature = signature;
    }

    @Override
    public void run() {
        Log.i("LicenseChecker", "Received response.");
        // Does nothing unless the callback is still pending. The timeout is cleared before
        // handling, so TimeoutTask cannot also fire for this request.
        if(this.owner.checker.pendingCallbacks.contains(this.owner.callback)) {
            this.owner.clearTimeout();
            this.owner.callback.handle(this.owner.checker.packageName, this.responseCode, this.responseData, this.signature);
            LicenseChecker.completeCheck(this.owner.checker, this.owner.callback);
        }

    }
}
