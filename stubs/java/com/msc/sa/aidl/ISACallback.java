package com.msc.sa.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the AIDL callback the account service app (another app, absent here) calls back on:
 * it hands over the access token the account SDK asked for.
 */
public interface ISACallback extends IInterface {

    void onReceiveAccessToken(int requestId, boolean isSuccess, Bundle data) throws RemoteException;

    /** The side of the callback the account SDK implements. */
    abstract class Stub extends Binder implements ISACallback {
        private static final String DESCRIPTOR = "com.msc.sa.aidl.ISACallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
