/*
 * Defines a binder interface for handing a message to a receiver and the marshalling around it;
 * the message is an operator id, a session id, an int command code and a byte payload. A caller
 * gets an instance from Stub.asInterface. Calls on the returned proxy write the arguments into a
 * Parcel and transact with a code. The receiving Stub's onTransact reads them back in the same
 * order, calls the concrete implementation and writes its result into the reply. Proxies fall back
 * to one process-wide default implementation when the receiver does not handle a code.
 */
package com.selmelia.weike.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMsgClientService extends IInterface {
    boolean sendMessage(String operatorId, String sessionId, int command, byte[] bytes) throws RemoteException;

    boolean sendSplitedMessages(String operatorId, String sessionId, int command, byte[] bytes) throws RemoteException;

    SocketResult sendMessage2WaitResponse(String operatorId, String sessionId, int command, byte[] bytes, long timeout) throws RemoteException;

    abstract class Stub extends Binder implements IMsgClientService {
        /**
         * Transaction codes pick the method on the wire. The proxy and the receiving Stub must
         * share this numbering; renumbering one side alone routes calls to the wrong method.
         */
        static final int TRANSACTION_sendMessage2WaitResponse = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_sendSplitedMessages = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Interface token written before every call's arguments and checked by enforceInterface on
         * receipt; it is also the key used by queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.selmelia.weike.android.service.aidl.IMsgClientService";

        public Stub() {
            super();
            // Registering this object under the descriptor lets asInterface, given this binder in
            // the same process, return the object itself instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local implementation when queryLocalInterface
         * finds one. Otherwise it returns a new Propxy that marshals every call through transact.
         */
        public static IMsgClientService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof IMsgClientService))
                return (IMsgClientService) iInterface;
            return new Propxy(binder);
        }

        /**
         * Stores the fallback that proxies use when transact returns false. A null argument stores
         * nothing and returns false. Once a non-null value is stored, any later call throws
         * IllegalStateException, even a call with null.
         */
        public static boolean setDefaultImpl(IMsgClientService impl) {
            if (Propxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Propxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMsgClientService getDefaultImpl() {
            return Propxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each case reads arguments in exactly the order the proxy wrote them: operator id,
            // session id, command, payload and, for the waiting send, the timeout. An unknown code
            // goes to Binder's own handling, which returns false for codes it does not know.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendSplitedMessages:
                    data.enforceInterface(DESCRIPTOR);
                    String splitOperatorId = data.readString();
                    String splitSessionId = data.readString();
                    int splitCommand = data.readInt();
                    byte[] splitBytes = data.createByteArray();
                    boolean splitResult = sendSplitedMessages(splitOperatorId, splitSessionId, splitCommand, splitBytes);
                    // writeNoException must come before the result, because the proxy calls
                    // readException before reading the value. Booleans travel as int 1 or 0.
                    reply.writeNoException();
                    reply.writeInt(splitResult ? 1 : 0);
                    return true;
                case TRANSACTION_sendMessage:
                    data.enforceInterface(DESCRIPTOR);
                    String sendOperatorId = data.readString();
                    String sendSessionId = data.readString();
                    int sendCommand = data.readInt();
                    byte[] sendBytes = data.createByteArray();
                    boolean sendResult = sendMessage(sendOperatorId, sendSessionId, sendCommand, sendBytes);
                    reply.writeNoException();
                    reply.writeInt(sendResult ? 1 : 0);
                    return true;
                case TRANSACTION_sendMessage2WaitResponse:
                    data.enforceInterface(DESCRIPTOR);
                    String waitOperatorId = data.readString();
                    String waitSessionId = data.readString();
                    int waitCommand = data.readInt();
                    byte[] waitBytes = data.createByteArray();
                    long timeout = data.readLong();
                    SocketResult socketResult = sendMessage2WaitResponse(waitOperatorId, waitSessionId, waitCommand, waitBytes, timeout);
                    reply.writeNoException();
                    // A leading int marks presence: 1 followed by the parcelled result, or 0 alone
                    // for null, which the proxy turns back into null.
                    if (socketResult != null) {
                        reply.writeInt(1);
                        socketResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Propxy implements IMsgClientService {
            /**
             * Static, so one fallback is shared by all proxies in the process; it is set only
             * through Stub.setDefaultImpl.
             */
            public static IMsgClientService sDefaultImpl;
            /**
             * Binder of the receiving side; every call on this proxy is sent through it.
             */
            private IBinder mRemote;

            Propxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean sendSplitedMessages(String operatorId, String sessionId, int command, byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(operatorId);
                    data.writeString(sessionId);
                    data.writeInt(command);
                    data.writeByteArray(bytes);
                    // transact returns false when the receiver did not handle the code, and the
                    // call then goes to the default implementation if one is set. Returning inside
                    // try still runs the finally block, so both parcels are recycled.
                    boolean transacted = mRemote.transact(Stub.TRANSACTION_sendSplitedMessages, data, reply, 0);
                    if (!transacted && Stub.getDefaultImpl() != null)
                        return Stub.getDefaultImpl().sendSplitedMessages(operatorId, sessionId, command, bytes);
                    // Rethrows any exception the receiver wrote into the reply, before the result
                    // is read.
                    reply.readException();
                    int value = reply.readInt();
                    // Any nonzero int counts as true, matching the 1 or 0 written by onTransact.
                    if (value != 0)
                        result = true;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean sendMessage(String operatorId, String sessionId, int command, byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(operatorId);
                    data.writeString(sessionId);
                    data.writeInt(command);
                    data.writeByteArray(bytes);
                    // Same marshalling as sendSplitedMessages except for the transaction code, so
                    // the receiver tells the two calls apart by code alone.
                    boolean transacted = mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
                    if (!transacted && Stub.getDefaultImpl() != null)
                        return Stub.getDefaultImpl().sendMessage(operatorId, sessionId, command, bytes);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0)
                        result = true;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public SocketResult sendMessage2WaitResponse(String operatorId, String sessionId, int command, byte[] bytes, long timeout) throws RemoteException {
                SocketResult socketResult = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(operatorId);
                    data.writeString(sessionId);
                    data.writeInt(command);
                    data.writeByteArray(bytes);
                    data.writeLong(timeout);
                    boolean transacted = mRemote.transact(Stub.TRANSACTION_sendMessage2WaitResponse, data, reply, 0);
                    if (!transacted && Stub.getDefaultImpl() != null)
                        return Stub.getDefaultImpl().sendMessage2WaitResponse(operatorId, sessionId, command, bytes, timeout);
                    reply.readException();
                    // Mirrors the presence flag written by onTransact. Zero leaves the result
                    // null; otherwise CREATOR reads errorCode, command and, when errorCode is 0,
                    // the payload.
                    if (reply.readInt() != 0)
                        socketResult = SocketResult.CREATOR.createFromParcel(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return socketResult;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * No-op implementation that returns false or null for every call and has no binder; it can be
     * passed to Stub.setDefaultImpl.
     */
    public class Default implements IMsgClientService {
        public IBinder asBinder() {
            return null;
        }

        public boolean sendMessage(String operatorId, String sessionId, int command, byte[] bytes) throws RemoteException {
            return false;
        }

        public boolean sendSplitedMessages(String operatorId, String sessionId, int command, byte[] bytes) throws RemoteException {
            return false;
        }

        public SocketResult sendMessage2WaitResponse(String operatorId, String sessionId, int command, byte[] bytes, long timeout) throws RemoteException {
            return null;
        }
    }
}
