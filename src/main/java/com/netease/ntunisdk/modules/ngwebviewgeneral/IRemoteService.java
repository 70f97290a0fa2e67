/*
 * Defines a Binder interface with two calls: register, which hands over an IRemoteCallback, and
 * send, which delivers a string message. It also holds the code that carries these calls between
 * processes. Stub.asInterface gives in-process callers the local Stub and remote callers a Proxy.
 * Proxy writes each call into a Parcel under code 1 for register or 2 for send, and
 * Stub.onTransact decodes them in the same order and dispatches to the subclass. A registered
 * callback travels as its binder, so the receiving side gets an IRemoteCallback it can call to
 * reach the registering side. A process-wide default implementation, set at most once, takes over
 * inside Proxy when the remote side reports a code as unhandled.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;

public interface IRemoteService extends android.os.IInterface {

    /**
     * 注册回调
     *
     * @param callback 回调对象
     * @throws RemoteException
     */
    void register(IRemoteCallback callback) throws RemoteException;

    /**
     * 发送消息
     *
     * @param message 消息内容
     * @throws RemoteException
     */
    void send(String message) throws RemoteException;

    /**
     * Receiving end: a subclass implements register and send, and onTransact decodes each incoming
     * transaction and calls the matching method.
     */
    public static abstract class Stub extends Binder implements IRemoteService {
        private static transient boolean[] $jacocoData;
        /**
         * Written by Proxy as the interface token and checked by enforceInterface in onTransact.
         * Both processes need the same string, or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.netease.ntunisdk.modules.ngwebviewgeneral.IRemoteService";

        /**
         * Code 1 because FIRST_CALL_TRANSACTION is 1. Proxy.register and onTransact use the
         * literal, so keep them aligned.
         */
        static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Code 2, matching the literal used by Proxy.send and case 2 of onTransact.
         */
        static final int TRANSACTION_send = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            boolean[] probes = $jacocoInit();
            probes[0] = true;
            // Lets queryLocalInterface return this object, which is how asInterface and
            // readStrongBinder in the same process avoid a Proxy.
            attachInterface(this, DESCRIPTOR);
            probes[1] = true;
        }

        /**
         * A null binder gives null. A local IRemoteService is returned directly. Any other binder,
         * including a local object of another type, is wrapped in a new Proxy.
         */
        public static IRemoteService asInterface(IBinder binder) {
            boolean[] probes = $jacocoInit();
            if (binder == null) {
                probes[2] = true;
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null) {
                probes[3] = true;
            } else if (!(localInterface instanceof IRemoteService)) {
                probes[4] = true;
            } else {
                IRemoteService service = (IRemoteService) localInterface;
                probes[5] = true;
                return service;
            }
            Proxy proxy = new Proxy(binder);
            probes[6] = true;
            return proxy;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            boolean[] probes = $jacocoInit();
            probes[7] = true;
            return this;
        }

        /**
         * Each case checks the token and reads fields in the order Proxy wrote them, calls the
         * subclass, and writes the no-exception header that Proxy reads back. Code 1598968902
         * replies with DESCRIPTOR. Unknown codes fall through to Binder, and its result is
         * returned. An exception from register or send leaves before the reply header is written.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled;
            boolean[] probes = $jacocoInit();
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    probes[9] = true;
                    // A null binder yields a null callback. A binder whose Stub lives in this
                    // process yields that Stub itself. A binder from another process yields a new
                    // IRemoteCallback proxy.
                    IRemoteCallback callback = IRemoteCallback.Stub.asInterface(data.readStrongBinder());
                    probes[10] = true;
                    register(callback);
                    probes[11] = true;
                    reply.writeNoException();
                    probes[12] = true;
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    probes[13] = true;
                    // May be null when the sender wrote a null string.
                    String message = data.readString();
                    probes[14] = true;
                    send(message);
                    probes[15] = true;
                    reply.writeNoException();
                    probes[16] = true;
                    return true;
                // Answers a descriptor query without checking a token, since the reply carries
                // only DESCRIPTOR.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    probes[8] = true;
                    return true;
                default:
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }
            probes[17] = true;
            return handled;
        }

        private static class Proxy implements IRemoteService {
            private static transient boolean[] $jacocoData;
            /**
             * One slot for the whole process, shared by every Proxy; set through
             * Stub.setDefaultImpl.
             */
            public static IRemoteService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                boolean[] probes = $jacocoInit();
                this.mRemote = remote;
                probes[0] = true;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                boolean[] probes = $jacocoInit();
                IBinder remote = this.mRemote;
                probes[1] = true;
                return remote;
            }

            public String getInterfaceDescriptor() {
                boolean[] probes = $jacocoInit();
                probes[2] = true;
                return Stub.DESCRIPTOR;
            }

            /**
             * Only the callback's binder crosses the process boundary, not the object. A null
             * callback and an IRemoteCallback.Default, whose asBinder returns null, are both
             * written as a null binder, so onTransact hands null to register.
             */
            @Override // com.netease.ntunisdk.modules.ngwebviewgeneral.IRemoteService
            public void register(IRemoteCallback callback) throws RemoteException {
                boolean[] probes = $jacocoInit();
                Parcel data = Parcel.obtain();
                probes[3] = true;
                Parcel reply = Parcel.obtain();
                boolean delegated;
                try {
                    probes[4] = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    probes[5] = true;
                    IBinder binder;
                    if (callback != null) {
                        binder = callback.asBinder();
                        probes[6] = true;
                    } else {
                        binder = null;
                        probes[7] = true;
                    }
                    data.writeStrongBinder(binder);
                    probes[8] = true;
                    // A true result means the remote side handled code 1, so readException
                    // rethrows any exception it wrote. A false result sends the call to the
                    // default implementation when one is set; otherwise the reply is still read.
                    boolean status = this.mRemote.transact(1, data, reply, 0);
                    probes[9] = true;
                    if (status) {
                        probes[10] = true;
                        reply.readException();
                        delegated = false;
                    } else if (Stub.getDefaultImpl() == null) {
                        probes[11] = true;
                        reply.readException();
                        delegated = false;
                    } else {
                        // Remote side did not handle the call; fall back to the default implementation
                        probes[12] = true;
                        Stub.getDefaultImpl().register(callback);
                        delegated = true;
                    }
                } catch (Throwable e) {
                    // Any throwable recycles both parcels before it propagates, so the pooled
                    // parcels are released on the failure path too.
                    reply.recycle();
                    probes[18] = true;
                    data.recycle();
                    probes[19] = true;
                    throw e;
                }
                // Both success paths recycle reply and then data. The parcels must not be used
                // after this point.
                if (delegated) {
                    probes[13] = true;
                    reply.recycle();
                    probes[14] = true;
                    data.recycle();
                    probes[15] = true;
                    return;
                }
                probes[16] = true;
                reply.recycle();
                probes[17] = true;
                data.recycle();
                probes[20] = true;
            }

            /**
             * Same steps as register with a single string as payload: token, then message, then a
             * blocking transact (flags 0) on code 2. If the code is reported unhandled, the
             * default implementation receives the same message.
             */
            @Override // com.netease.ntunisdk.modules.ngwebviewgeneral.IRemoteService
            public void send(String message) throws RemoteException {
                boolean[] probes = $jacocoInit();
                Parcel data = Parcel.obtain();
                probes[21] = true;
                Parcel reply = Parcel.obtain();
                boolean delegated;
                try {
                    probes[22] = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    probes[23] = true;
                    data.writeString(message);
                    probes[24] = true;
                    // The literal 2 must stay equal to TRANSACTION_send and case 2 of onTransact.
                    boolean status = this.mRemote.transact(2, data, reply, 0);
                    probes[25] = true;
                    if (status) {
                        probes[26] = true;
                        reply.readException();
                        delegated = false;
                    } else if (Stub.getDefaultImpl() == null) {
                        probes[27] = true;
                        reply.readException();
                        delegated = false;
                    } else {
                        // Remote side did not handle the call; fall back to the default implementation
                        probes[28] = true;
                        Stub.getDefaultImpl().send(message);
                        delegated = true;
                    }
                } catch (Throwable e) {
                    // Recycles both parcels before rethrowing, so a failed transact or a rethrown
                    // remote exception never leaks them.
                    reply.recycle();
                    probes[34] = true;
                    data.recycle();
                    probes[35] = true;
                    throw e;
                }
                if (delegated) {
                    probes[29] = true;
                    reply.recycle();
                    probes[30] = true;
                    data.recycle();
                    probes[31] = true;
                    return;
                }
                probes[32] = true;
                reply.recycle();
                probes[33] = true;
                data.recycle();
                probes[36] = true;
            }

            /**
             * Caches the JaCoCo probe array on first use. Its 37 entries cover indices 0 to 36,
             * shared by register and send.
             */
            private static boolean[] $jacocoInit() {
                boolean[] probes = $jacocoData;
                if (probes != null) {
                    return probes;
                }
                probes = Offline.getProbes(6370596090748176112L, "com/netease/ntunisdk/modules/ngwebviewgeneral/IRemoteService$Stub$Proxy", 37);
                $jacocoData = probes;
                return probes;
            }
        }

        /**
         * Allows one successful assignment per process. After that, any further call throws
         * IllegalStateException. A null impl returns false and leaves the slot open for a later
         * call.
         */
        public static boolean setDefaultImpl(IRemoteService impl) {
            boolean[] probes = $jacocoInit();
            if (Proxy.sDefaultImpl != null) {
                probes[18] = true;
                IllegalStateException illegalStateException = new IllegalStateException("setDefaultImpl() called twice");
                probes[19] = true;
                throw illegalStateException;
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                probes[20] = true;
                return true;
            } else {
                probes[21] = true;
                return false;
            }
        }

        /**
         * Read by every Proxy whose transact returns false. Returns null until setDefaultImpl has
         * succeeded.
         */
        public static IRemoteService getDefaultImpl() {
            boolean[] probes = $jacocoInit();
            IRemoteService defaultImpl = Proxy.sDefaultImpl;
            probes[22] = true;
            return defaultImpl;
        }

        /**
         * Caches the JaCoCo probe array for Stub. Its 23 entries cover indices 0 to 22 used above.
         */
        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes != null) {
                return probes;
            }
            probes = Offline.getProbes(-6471864278670786320L, "com/netease/ntunisdk/modules/ngwebviewgeneral/IRemoteService$Stub", 23);
            $jacocoData = probes;
            return probes;
        }
    }

    /**
     * No-op implementation. register and send ignore their arguments, and asBinder returns null,
     * so a Default passed to another process arrives as a null binder.
     */
    public static class Default implements IRemoteService {
        private static transient boolean[] $jacocoData;

        public Default() {
            boolean[] probes = $jacocoInit();
            probes[0] = true;
        }

        @Override // com.netease.ntunisdk.modules.ngwebviewgeneral.IRemoteService
        public void register(IRemoteCallback callback) throws RemoteException {
            $jacocoInit()[1] = true;
        }

        @Override // com.netease.ntunisdk.modules.ngwebviewgeneral.IRemoteService
        public void send(String message) throws RemoteException {
            $jacocoInit()[2] = true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            $jacocoInit()[3] = true;
            return null;
        }

        /**
         * Caches the JaCoCo probe array for Default. Its 4 entries match the indices 0 to 3
         * written by its constructor and methods.
         */
        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes != null) {
                return probes;
            }
            probes = Offline.getProbes(6775787596943554910L, "com/netease/ntunisdk/modules/ngwebviewgeneral/IRemoteService$Default", 4);
            $jacocoData = probes;
            return probes;
        }
    }
}
