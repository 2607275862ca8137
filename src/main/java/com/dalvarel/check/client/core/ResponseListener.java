/*
 * Unpacks the licensing service's reply from a binder transaction and passes the code, the signed
 * data and the signature to onResponse.
 */
package com.dalvarel.check.client.core;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder that the licensing service calls back with its answer.
 */
public abstract class ResponseListener extends Binder {
    static final String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";

    public abstract void onResponse(int responseCode, String signedData, String signature);

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Any other code, including the standard interface queries, goes to Binder's default
        // handling.
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException if the caller wrote a different interface token, before any
        // field is read. The fields are then read in the order they were written.
        data.enforceInterface(DESCRIPTOR);
        onResponse(data.readInt(), data.readString(), data.readString());
        return true;
    }
}
