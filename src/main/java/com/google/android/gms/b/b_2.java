/*
 * Turns an IBinder into an a_2 interface. A null binder returns null, an in-process binder
 * implementing a_2 is returned as is, and any other binder is wrapped in a c proxy. Incoming
 * transactions always throw NoSuchMethodError.
 */
package com.google.android.gms.b;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.agw;

public abstract class b_2 extends agw implements a_2 {
    public static a_2 a(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.iid.IMessengerCompat");
        return queryLocalInterface instanceof a_2 ? (a_2) queryLocalInterface : new c(iBinder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        throw new NoSuchMethodError();
    }
}
