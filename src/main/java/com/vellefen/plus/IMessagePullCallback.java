/*
 * Defines a Binder IPC contract with one callback, doPullSuccess(String), that can be delivered
 * across processes. The receiving side subclasses Stub. A caller converts a binder with
 * asInterface, which returns the local object in the same process and otherwise wraps the binder
 * in a Proxy. The Proxy writes the interface token and then the string into a Parcel and sends
 * transaction code 1. Stub.onTransact checks the token, reads the string in the same order and
 * dispatches to the subclass.
 */
package com.vellefen.plus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMessagePullCallback extends IInterface
{
    public abstract class Stub extends Binder implements
            IMessagePullCallback
    {
        /**
         * Both sides must use this same token, because enforceInterface rejects a call whose token
         * differs.
         */
        private static final String DESCRIPTOR = "com.vellefen.plus.IMessagePullCallback";

        /**
         * Proxy and onTransact share this code to identify the doPullSuccess call.
         */
        static final int TRANSACTION_doPullSuccess = 1;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub()
        {
            // Registering here makes queryLocalInterface return this object in its own process, so
            // asInterface can skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.vellefen.plus.IMessagePullCallback
         * interface, generating a proxy if needed.
         */
        public static IMessagePullCallback asInterface(IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process and can be called directly.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMessagePullCallback))) {
                return ((IMessagePullCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                // Answers the framework's request for the interface descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_doPullSuccess: {
                    // Reads the token first, because the Proxy writes the token before the
                    // argument.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    doPullSuccess(_arg0);
                    // Writing no exception lets the caller's readException return normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMessagePullCallback
        {
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            private IBinder mRemote;

            @Override
            public void doPullSuccess(String content) throws RemoteException
            {
                // Both parcels come from a pool and are recycled in finally, even when transact
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(content);
                    mRemote.transact(Stub.TRANSACTION_doPullSuccess, _data, _reply, 0);
                    // Rethrows on this side any exception that the remote side wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder()
            {
                // Returns the remote binder rather than this proxy, so the callback can be passed
                // on again.
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
        }
    }

    public void doPullSuccess(String content) throws RemoteException;
}
