/*
 * Binder interface with two calls, `setUserKey(String)` and `logout()`, both returning a boolean
 * across process boundaries. `Stub` is the service side: a subclass implements the two methods,
 * and `onTransact` unpacks each incoming parcel by transaction code, calls the method and writes
 * the result back as an int. `Proxy` is the client side and is produced by `asInterface` for a
 * remote binder. Each `Proxy` call writes the interface token and arguments, transacts, then reads
 * back an exception marker and the int. Both sides must agree on `DESCRIPTOR`, the transaction
 * codes and the order of values in each parcel.
 */
package com.telvafen.EnterpriseAppHospital;

public interface IStockQuoteService extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.telvafen.EnterpriseAppHospital.IStockQuoteService {
        /**
         * Identifies the interface; `Proxy` writes it as a token and `enforceInterface` checks it
         * on arrival.
         */
        private static final java.lang.String DESCRIPTOR = "com.telvafen.EnterpriseAppHospital.IStockQuoteService";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering this stub under `DESCRIPTOR` lets `queryLocalInterface` in the same
            // process return it directly, with no parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.telvafen.EnterpriseAppHospital.IStockQuoteService
         * interface, generating a proxy if needed.
         */
        public static com.telvafen.EnterpriseAppHospital.IStockQuoteService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder is a local object attached with this descriptor.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.telvafen.EnterpriseAppHospital.IStockQuoteService))) {
                return ((com.telvafen.EnterpriseAppHospital.IStockQuoteService) iin);
            }
            // For a binder from another process, calls are marshalled through a `Proxy`.
            return new com.telvafen.EnterpriseAppHospital.IStockQuoteService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setUserKey: {
                    // Throws `SecurityException` when the caller's token does not match
                    // `DESCRIPTOR`.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.setUserKey(_arg0);
                    reply.writeNoException();
                    // The boolean is sent as 1 or 0, and `Proxy` reads any non-zero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_logout: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.logout();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Unknown codes go to `Binder`'s default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.telvafen.EnterpriseAppHospital.IStockQuoteService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean setUserKey(java.lang.String userKey) throws android.os.RemoteException {
                // The parcels come from a pool and are recycled in `finally`, even when `transact`
                // throws `RemoteException`.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userKey);
                    mRemote.transact(Stub.TRANSACTION_setUserKey, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply; after
                    // `writeNoException` it returns normally and the int follows.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean logout() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_logout, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * `setUserKey` is `FIRST_CALL_TRANSACTION` + 0 and `logout` is + 1; changing this order
         * breaks clients built against the other numbering.
         */
        static final int TRANSACTION_setUserKey = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_logout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public boolean setUserKey(java.lang.String userKey) throws android.os.RemoteException;

    public boolean logout() throws android.os.RemoteException;
}
