package com.vellefen.plus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of MessagePushService: the screen binds to it to start and stop the message
 * pull task. Stub receives calls in the service and Proxy sends them from another process.
 */
public interface MessagePushBinder extends IInterface {

    public abstract class Stub extends Binder implements MessagePushBinder {

        private static final String DESCRIPTOR = "com.vellefen.plus.service.MessagePushBinder";

        static final int TRANSACTION_connect = 1;
        static final int TRANSACTION_login = 2;
        static final int TRANSACTION_buildChat = 3;
        static final int TRANSACTION_isConnected = 4;
        static final int TRANSACTION_disConnect = 5;
        static final int TRANSACTION_sendMessage = 6;
        static final int TRANSACTION_startTask = 7;
        static final int TRANSACTION_cancelTask = 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service's own object in its process, else a proxy to it.
         */
        public static MessagePushBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MessagePushBinder) {
                return (MessagePushBinder) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_connect || code > TRANSACTION_cancelTask) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_connect:
                    connect();
                    reply.writeNoException();
                    break;
                case TRANSACTION_login:
                    boolean login = login(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(login ? 1 : 0);
                    break;
                case TRANSACTION_buildChat:
                    buildChat();
                    reply.writeNoException();
                    break;
                case TRANSACTION_isConnected:
                    boolean connected = isConnected();
                    reply.writeNoException();
                    reply.writeInt(connected ? 1 : 0);
                    break;
                case TRANSACTION_disConnect:
                    disConnect();
                    reply.writeNoException();
                    break;
                case TRANSACTION_sendMessage:
                    sendMessage(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_startTask:
                    int screenStatus = data.readInt();
                    startTask(screenStatus, data.readString());
                    reply.writeNoException();
                    break;
                default:
                    cancelTask();
                    reply.writeNoException();
                    break;
            }
            return true;
        }

        private static class Proxy implements MessagePushBinder {

            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends one call with its arguments (strings and ints) and reads the answer.
             */
            private Parcel call(int code, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else {
                            data.writeString((String) arg);
                        }
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private boolean callForBoolean(int code, Object... args) throws RemoteException {
                Parcel reply = call(code, args);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void connect() throws RemoteException {
                call(TRANSACTION_connect).recycle();
            }

            @Override
            public boolean login(String userId, String password) throws RemoteException {
                return callForBoolean(TRANSACTION_login, userId, password);
            }

            @Override
            public void buildChat() throws RemoteException {
                call(TRANSACTION_buildChat).recycle();
            }

            @Override
            public boolean isConnected() throws RemoteException {
                return callForBoolean(TRANSACTION_isConnected);
            }

            @Override
            public void disConnect() throws RemoteException {
                call(TRANSACTION_disConnect).recycle();
            }

            @Override
            public void sendMessage(String message) throws RemoteException {
                call(TRANSACTION_sendMessage, message).recycle();
            }

            @Override
            public void startTask(int screenStatus, String userId) throws RemoteException {
                call(TRANSACTION_startTask, screenStatus, userId).recycle();
            }

            @Override
            public void cancelTask() throws RemoteException {
                call(TRANSACTION_cancelTask).recycle();
            }
        }
    }

    public void connect() throws RemoteException;

    public boolean login(String userId, String password) throws RemoteException;

    public void buildChat() throws RemoteException;

    public boolean isConnected() throws RemoteException;

    public void disConnect() throws RemoteException;

    public void sendMessage(String message) throws RemoteException;

    public void startTask(int screenStatus, String userId) throws RemoteException;

    public void cancelTask() throws RemoteException;
}
