package com.vellefen.plus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of MessagePushService: the screen binds to it to start and stop the message
 * pull task. Stub is the service's side.
 */
public interface MessagePushBinder extends IInterface {

    public abstract class Stub extends Binder implements MessagePushBinder {

        private static final String DESCRIPTOR = "com.vellefen.plus.service.MessagePushBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service's own object: the service runs in the app's process.
         */
        public static MessagePushBinder asInterface(IBinder obj) {
            return obj == null ? null : (MessagePushBinder) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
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
