package com.vellefen.plus.service;

import android.os.RemoteException;

import com.vellefen.plus.MessagePushManager;

/**
 * Binder handed to clients; the working calls delegate to the MessagePushManager singleton.
 */
public class RemoteServiceBinder extends MessagePushBinder.Stub {

	@Override
	public void connect() throws RemoteException {
	}

	@Override
	public boolean login(String userId, String password)
			throws RemoteException {
		return false;
	}

	@Override
	public void buildChat() throws RemoteException {
	}

	@Override
	public boolean isConnected() throws RemoteException {
		return MessagePushManager.getInstance().isConnected();
	}

	@Override
	public void disConnect() throws RemoteException {
	}

	@Override
	public void sendMessage(String message) throws RemoteException {
		MessagePushManager.getInstance().send(message);
	}

	/**
	 * screenStatus and userId go straight to the pull task; the service always passes 1.
	 */
	@Override
	public void startTask(int screenStatus, String userId)
			throws RemoteException {
		MessagePushManager.getInstance().initMessagePullTask(screenStatus,
				userId);
	}

	@Override
	public void cancelTask() {
		MessagePushManager.getInstance().cancleMessagePullTask();
	}
}
