/*
 * Defines six void calls that one process makes on another through Binder. A client wraps the
 * service's IBinder with Stub.asInterface, which returns the object itself when it is in the same
 * process and a Proxy otherwise. The Proxy writes the interface token and arguments into a Parcel
 * and calls transact; on the service side Stub.onTransact checks the token, reads the arguments
 * back in the same order and calls the concrete implementation. Both sides must agree on
 * transaction codes and on argument order and types.
 */
package com.tencent.tgp.wzry.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteService extends IInterface {
	void notifyGameState(String gameId, String state, boolean status)
			throws RemoteException;

	void broadcastHeartbeat(String gamePkg, String class_name, boolean running)
			throws RemoteException;

	void notifyGameEvent(String game, String eventId, String data)
			throws RemoteException;

	void sdkInited() throws RemoteException;

	void reqPermission() throws RemoteException;
	
	void notifyGameStart(String gamePkg, String gameActivity) throws RemoteException;

	/**
	 * Subclasses supply the six methods; the Stub itself is the Binder given to other processes,
	 * which is why asBinder returns this.
	 */
	abstract class Stub extends Binder implements IRemoteService {
		private static final String DESCRIPTOR = "com.tencent.tgp.wzry.service.IRemoteService";

		/**
		 * Codes start at FIRST_CALL_TRANSACTION and rise by one in declaration order; changing a
		 * value or the order on one side only makes calls reach the wrong method or none.
		 */
		static final int TRANSACTION_notifyGameState = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_broadcastHeartbeat = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_notifyGameEvent = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_sdkInited = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_reqPermission = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_notifyGameStart = IBinder.FIRST_CALL_TRANSACTION + 5;
		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IRemoteService interface, generating a
		 * proxy if needed.
		 */
		public static IRemoteService asInterface(IBinder obj) {
			// Callers must handle a null result when given a null binder.
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface finds this object only when the binder lives in the caller's
			// process, so same-process calls skip parceling and go straight to the implementation.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IRemoteService))) {
				return ((IRemoteService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answering the framework's descriptor query with DESCRIPTOR lets a client learn which
			// interface the binder implements.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_notifyGameState: {
				// enforceInterface reads the token written by writeInterfaceToken and throws if it
				// names another interface, before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				boolean _arg2;
				// Booleans travel as ints: the proxy writes 1 or 0, and any nonzero value reads as
				// true.
				_arg2 = (0 != data.readInt());
				this.notifyGameState(_arg0, _arg1, _arg2);
				// Gives the proxy's readException a success header to read.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_broadcastHeartbeat: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				boolean _arg2;
				_arg2 = (0 != data.readInt());
				this.broadcastHeartbeat(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_notifyGameEvent: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				String _arg2;
				_arg2 = data.readString();
				this.notifyGameEvent(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_sdkInited: {
				data.enforceInterface(DESCRIPTOR);
				this.sdkInited();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_reqPermission: {
				data.enforceInterface(DESCRIPTOR);
				this.reqPermission();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_notifyGameStart: {
				data.enforceInterface(DESCRIPTOR);
				String gamePkg;
				gamePkg = data.readString();
				String gameActivity;
				gameActivity = data.readString();
				this.notifyGameStart(gamePkg, gameActivity);
				reply.writeNoException();
				return true;
			}
			}
			// Codes handled nowhere above reach Binder.onTransact, which returns false for ones it
			// does not know; the proxy then falls back to the default implementation if one is
			// set.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client side used for a binder in another process; each call blocks until the service
		 * replies because flags is 0.
		 */
		private static class Proxy implements com.tencent.tgp.wzry.service.IRemoteService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void notifyGameState(String gameId, String state,
					boolean status) throws RemoteException {
				// Parcels are taken from a pool and recycled in finally on every path, including
				// the fallback return and a thrown RemoteException.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(gameId);
					_data.writeString(state);
					_data.writeInt(((status) ? (1) : (0)));
					// A false result means the remote side did not handle the code; the call then
					// goes to the default implementation, if set, instead of reading a reply.
					boolean _status = mRemote.transact(
							TRANSACTION_notifyGameState, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().notifyGameState(gameId, state, status);
						return;
					}
					// Rethrows locally any exception the service wrote into the reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void broadcastHeartbeat(String gamePkg, String class_name,
					boolean running) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The write order here must match the reads in onTransact's broadcastHeartbeat
					// case.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(gamePkg);
					_data.writeString(class_name);
					_data.writeInt(((running) ? (1) : (0)));
					boolean _status = mRemote.transact(
							TRANSACTION_broadcastHeartbeat, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().broadcastHeartbeat(gamePkg,
								class_name, running);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void notifyGameEvent(String game, String eventId, String data)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// All three strings, null included, are written as-is; readString on the other
					// side returns null for a written null.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(game);
					_data.writeString(eventId);
					_data.writeString(data);
					boolean _status = mRemote.transact(
							TRANSACTION_notifyGameEvent, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().notifyGameEvent(game, eventId, data);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void sdkInited() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// Only the token is sent; the transact, fallback and readException steps match
					// notifyGameState.
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(TRANSACTION_sdkInited,
							_data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().sdkInited();
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void reqPermission() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(
							TRANSACTION_reqPermission, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().reqPermission();
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void notifyGameStart(String gamePkg, String gameActivity) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(gamePkg);
					_data.writeString(gameActivity);
					boolean _status = mRemote.transact(
							TRANSACTION_notifyGameStart, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().notifyGameStart(gamePkg, gameActivity);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Static, so one fallback is shared by every proxy in the process.
			 */
			public static com.tencent.tgp.wzry.service.IRemoteService sDefaultImpl;
		}

		/**
		 * Accepts a fallback only once per process: any later call throws, even with null, while
		 * passing null first returns false and leaves none set.
		 */
		public static boolean setDefaultImpl(
				com.tencent.tgp.wzry.service.IRemoteService defaultImpl) {
			if (Proxy.sDefaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			}
			if (defaultImpl != null) {
				Proxy.sDefaultImpl = defaultImpl;
				return true;
			}
			return false;
		}

		public static com.tencent.tgp.wzry.service.IRemoteService getDefaultImpl() {
			return Proxy.sDefaultImpl;
		}
	}

	/**
	 * Its methods do nothing and asBinder returns null; as a class nested in an interface it is
	 * implicitly public and static, so it can be passed to setDefaultImpl.
	 */
	class Default implements IRemoteService {

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void notifyGameState(String gameId, String state, boolean status)
				throws RemoteException {
			
		}

		@Override
		public void broadcastHeartbeat(String gamePkg, String class_name,
				boolean running) throws RemoteException {
			
		}

		@Override
		public void notifyGameEvent(String game, String eventId, String data)
				throws RemoteException {
			
		}

		@Override
		public void sdkInited() throws RemoteException {
			
		}

		@Override
		public void reqPermission() throws RemoteException {
			
		}

		@Override
		public void notifyGameStart(String gamePkg, String gameActivity) throws RemoteException {
			
		}
	}
}
