/*
 * Binds once to the licensing service hosted by com.android.vending and sends it one request per
 * checkLicense call. Each request carries a fresh random nonce and a binder through which the
 * answer comes back. Checks made before the binding connects wait in waitingCallbacks and are sent
 * from onServiceConnected. Sent checks stay in pendingCallbacks until completeCheck removes them,
 * and once both collections are empty the checker unbinds itself. Instance state is guarded by the
 * checker's monitor, while the static completeCheck locks the class instead.
 */
package com.dalvarel.check.client.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks the licensing service, bound through the host, whether this package is licensed.
 */
public class LicenseChecker implements ServiceConnection {
    /**
     * Used both as the action of the bind intent and as the interface token written at the start
     * of every call.
     */
    static final String SERVICE_ACTION = "com.android.vending.licensing.ILicensingService";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;
    private final LicensePolicy policy;
    private final String publicKey;
    final Handler handler = new Handler();
    final String packageName;
    /**
     * cancelCheck reports an error only for callbacks still in this set, so a callback already
     * removed is not answered again.
     */
    final Set<ResultCallback> pendingCallbacks = new HashSet<ResultCallback>();
    private final List<ResultCallback> waitingCallbacks = new ArrayList<ResultCallback>();
    /**
     * Non-null only between onServiceConnected and a disconnect or destroy. While it is set,
     * checkLicense sends directly instead of queueing.
     */
    private IBinder service;
    /**
     * Stays true from a successful bind until destroy unbinds, so further checks do not bind
     * again.
     */
    private boolean bound;

    public LicenseChecker(Context context, LicensePolicy policy, String publicKey) {
        this.context = context;
        this.policy = policy;
        this.publicKey = publicKey;
        this.packageName = context.getPackageName();
    }

    public synchronized void checkLicense(LicenseResultListener listener) {
        ResultCallback callback = new ResultCallback(policy, listener, publicKey, RANDOM.nextInt());
        if (service != null) {
            sendCheck(callback);
            return;
        }
        if (!bound) {
            Intent intent = new Intent(SERVICE_ACTION).setPackage("com.android.vending");
            // bindService returns false when nothing can be bound. The check then fails at once
            // with ERROR_CONTACTING_SERVER instead of waiting for a connection that will not come.
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
        if (bound) {
            waitingCallbacks.add(callback);
        } else {
            Log.w("LicenseChecker", "Could not bind to the licensing service.");
            callback.handle(packageName, ResultCallback.ERROR_CONTACTING_SERVER, null, null);
        }
    }

    private void sendCheck(ResultCallback callback) {
        pendingCallbacks.add(callback);
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_ACTION);
            // The nonce is generated as an int but written as a long. ResultCallback later
            // compares its decimal form with the nonce inside the signed answer.
            data.writeLong(callback.nonce);
            data.writeString(packageName);
            data.writeStrongBinder(new TimeoutCallback(this, callback));
            // A one-way call returns without a reply; the answer arrives later through the binder
            // written above.
            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
        } catch (Exception e) {
            Log.w("LicenseChecker", "Licensing service call failed: " + e);
            // A failed call is answered with ERROR_CONTACTING_SERVER and then dropped from the
            // pending set. That may unbind the checker if no other check is outstanding.
            cancelCheck(callback);
            completeCheck(this, callback);
        } finally {
            data.recycle();
        }
    }

    synchronized void cancelCheck(ResultCallback callback) {
        if (pendingCallbacks.contains(callback)) {
            callback.handle(packageName, ResultCallback.ERROR_CONTACTING_SERVER, null, null);
        }
    }

    /**
     * Being static synchronized, this locks the class object rather than the checker, so it does
     * not exclude the instance methods. Cleanup happens only when no check is waiting or in
     * flight.
     */
    static synchronized void completeCheck(LicenseChecker checker, ResultCallback callback) {
        checker.pendingCallbacks.remove(callback);
        if (checker.pendingCallbacks.isEmpty() && checker.waitingCallbacks.isEmpty()) {
            checker.destroy();
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        service = binder;
        // The list is copied and cleared before sending, so a send that fails and reaches
        // completeCheck already sees the waiting list empty.
        List<ResultCallback> waiting = new ArrayList<ResultCallback>(waitingCallbacks);
        waitingCallbacks.clear();
        for (ResultCallback callback : waiting) {
            sendCheck(callback);
        }
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // Waiting and pending checks are kept. While still bound, a later checkLicense queues its
        // check instead of sending it.
        service = null;
    }

    public synchronized void destroy() {
        if (bound) {
            context.unbindService(this);
            bound = false;
        }
        service = null;
        pendingCallbacks.clear();
        // Removes every message and runnable queued on this checker's handler.
        handler.removeCallbacksAndMessages(null);
    }
}
