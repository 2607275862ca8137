/*
 * Stand-in for the licensing service that the app binds on its host (Google Play's), which can't
 * be had here. It is not that service: it answers every check "not licensed", unsigned, so the
 * app's licence check always refuses. Runs and tests register it for the licensing intent with
 * Robolectric's bindService; the app reaches it through the same binder calls.
 */
package licensing.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class RefusingLicensingService extends Binder {
    static final String ACTION = "com.android.vending.licensing.ILicensingService";
    static final String LISTENER = "com.android.vending.licensing.ILicenseResultListener";
    static final String PACKAGE = "com.android.vending";
    static final int NOT_LICENSED = 1;

    /** Binds this stand-in for the licensing intent, as the host would bind its service. */
    public static void install(Application application) {
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, RefusingLicensingService.class.getName()),
                new RefusingLicensingService());
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(ACTION);
        long nonce = data.readLong();
        String packageName = data.readString();
        IBinder listener = data.readStrongBinder();
        String signedData = "0|" + NOT_LICENSED + "|" + nonce + "|" + packageName + "|0|" + System.currentTimeMillis();
        Parcel answer = Parcel.obtain();
        try {
            answer.writeInterfaceToken(LISTENER);
            answer.writeInt(NOT_LICENSED);
            answer.writeString(signedData);
            answer.writeString("");
            // Binder.transact on an object in the same process calls onTransact directly, so the
            // listener hears the refusal before this call returns, unlike the real service in
            // another process, whose one-way answer comes later.
            listener.transact(FIRST_CALL_TRANSACTION, answer, null, FLAG_ONEWAY);
        } finally {
            answer.recycle();
        }
        return true;
    }
}
