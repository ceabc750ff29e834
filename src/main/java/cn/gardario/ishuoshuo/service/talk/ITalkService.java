/*
 * Carries five talk commands across a binder. A client calls a Proxy method, which writes the
 * interface token and an optional string into a parcel and transacts with that command's code. The
 * Stub's onTransact checks the token, reads the string back in the same order, calls the matching
 * abstract method on the service object and writes an empty reply, so the Proxy's readException
 * can rethrow a failure raised in the service. asInterface picks the side a caller gets: the
 * service object itself when the binder is local, otherwise a Proxy.
 */
package cn.gardario.ishuoshuo.service.talk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of TalkService, in the form the aidl tool gives: a Stub the service
 * implements and a Proxy for clients in another process.
 */
public interface ITalkService extends IInterface {

	public static abstract class Stub extends Binder implements ITalkService {
		private static final String DESCRIPTOR = "cn.gardario.ishuoshuo.service.talk.ITalkService";
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, and each Proxy method must use the same
		 * code as its case in onTransact; renumbering only one side would route a call to a
		 * different method.
		 */
		static final int TRANSACTION_startTalk = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_stopTalk = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_cancelTalk = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_putCustomText = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_setProtocal = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. In the service's own process queryLocalInterface yields
		 * the Stub, so calls run as direct Java calls with no parcels.
		 */
		public static ITalkService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ITalkService) {
				return (ITalkService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the binder's descriptor query with DESCRIPTOR, with no token check.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_startTalk:
				// enforceInterface throws SecurityException when the token the Proxy wrote does
				// not match DESCRIPTOR, so a parcel meant for another interface never reaches the
				// method.
				data.enforceInterface(DESCRIPTOR);
				this.startTalk();
				reply.writeNoException();
				return true;
			case TRANSACTION_stopTalk:
				data.enforceInterface(DESCRIPTOR);
				this.stopTalk();
				reply.writeNoException();
				return true;
			case TRANSACTION_cancelTalk:
				data.enforceInterface(DESCRIPTOR);
				this.cancelTalk();
				reply.writeNoException();
				return true;
			case TRANSACTION_putCustomText:
				data.enforceInterface(DESCRIPTOR);
				this.putCustomText(data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_setProtocal:
				data.enforceInterface(DESCRIPTOR);
				this.setProtocal(data.readString());
				reply.writeNoException();
				return true;
			}
			// Codes not handled here go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ITalkService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * hasArg decides whether a string follows the token. putCustomText(null) still writes
			 * a null string, which the Stub reads back as null, while the three calls without
			 * arguments write nothing after the token.
			 */
			private void call(int code, String arg, boolean hasArg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (hasArg) {
						data.writeString(arg);
					}
					// Flags 0 makes this a blocking two-way call, so the caller waits until the
					// service method returns and the reply is filled.
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					// Both pooled parcels are recycled even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startTalk() throws RemoteException {
				call(TRANSACTION_startTalk, null, false);
			}

			@Override
			public void stopTalk() throws RemoteException {
				call(TRANSACTION_stopTalk, null, false);
			}

			@Override
			public void cancelTalk() throws RemoteException {
				call(TRANSACTION_cancelTalk, null, false);
			}

			@Override
			public void putCustomText(String text) throws RemoteException {
				call(TRANSACTION_putCustomText, text, true);
			}

			@Override
			public void setProtocal(String protocal) throws RemoteException {
				call(TRANSACTION_setProtocal, protocal, true);
			}
		}
	}

	public void startTalk() throws RemoteException;

	public void stopTalk() throws RemoteException;

	public void cancelTalk() throws RemoteException;

	public void putCustomText(String text) throws RemoteException;

	public void setProtocal(String protocal) throws RemoteException;
}
