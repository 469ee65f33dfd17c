/*
 * Binder interface with a single call, ConnectMethod, which passes two strings and a map to
 * another process. asInterface returns the local Stub when the binder lives in the same process
 * and otherwise wraps it in Proxy. Proxy writes the arguments into a Parcel, makes a synchronous
 * transaction and rethrows any remote exception. Stub.onTransact reads the arguments back in the
 * same order and calls the implementation.
 */
package com.fennovel.app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * @function 进程间通信
 */

public interface IAccessNetworksAidl extends IInterface {
    public static abstract class Stub extends Binder implements IAccessNetworksAidl {
        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so both sides must use this exact string.
         */
        private static final String DESCRIPTOR = "com.fennovel.app.aidl.IAccessNetworksAidl";
        static final int TRANSACTION_ConnectMethod = IBinder.FIRST_CALL_TRANSACTION;
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        public static IAccessNetworksAidl asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAccessNetworksAidl))) {
                return ((IAccessNetworksAidl) iin);
            }
            return new IAccessNetworksAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                // The reads must follow the Proxy's write order exactly: flag, localUrl, then the
                // map, which is read with this class's loader so that map values of app types can
                // be rebuilt.
                case TRANSACTION_ConnectMethod: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.util.Map _arg2;
                    ClassLoader cl = (ClassLoader) this.getClass().getClassLoader();
                    _arg2 = data.readHashMap(cl);
                    this.ConnectMethod(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAccessNetworksAidl {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void ConnectMethod(java.lang.String flag, java.lang.String localUrl, java.util.Map map) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(flag);
                    _data.writeString(localUrl);
                    _data.writeMap(map);
                    // Flags 0 make this a blocking two-way call; readException then rethrows any
                    // exception the remote side wrote into the reply.
                    mRemote.transact(TRANSACTION_ConnectMethod, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void ConnectMethod(java.lang.String flag, java.lang.String localUrl, java.util.Map map) throws android.os.RemoteException;
}
