/*
 * Binder interface with a single call, getFileCnt, which sends a string to another process and
 * receives an int back. asInterface returns the local Stub when the binder is in the same process
 * and a Proxy otherwise. Proxy writes the token and the argument, makes a synchronous transaction
 * and reads the result. Stub.onTransact reads the argument, calls the implementation and writes
 * the int after the no-exception marker.
 */
package com.fennovel.app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * @function //进程间通信
 */

public interface IAssistProcessAidl extends IInterface {
    public static abstract class Stub extends Binder implements IAssistProcessAidl {
        private static final String DESCRIPTOR = "com.fennovel.app.aidl.IAssistProcessAidl";
        static final int TRANSACTION_getFileCnt = IBinder.FIRST_CALL_TRANSACTION;
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAssistProcessAidl asInterface(IBinder obj) {
            if ((obj == null)) {
                // A null binder yields null rather than a Proxy.
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAssistProcessAidl))) {
                return ((IAssistProcessAidl) iin);
            }
            return new IAssistProcessAidl.Stub.Proxy(obj);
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

                // The reply holds the no-exception marker followed by the int, and Proxy reads
                // them in that order, so changing one side means changing the other.
                case TRANSACTION_getFileCnt: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    int _result = this.getFileCnt(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAssistProcessAidl {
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
            public int getFileCnt(java.lang.String localUrl) throws android.os.RemoteException {
                // Both parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(localUrl);
                    mRemote.transact(TRANSACTION_getFileCnt, _data, _reply, 0);
                    // Rethrows an exception written by the remote side before the result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    public int getFileCnt(java.lang.String localUrl) throws android.os.RemoteException;
}
