/*
 * Defines a one-method Binder interface that carries a string message between processes, plus the
 * code that moves it. A caller turns an IBinder into an IRemoteCallback with Stub.asInterface. A
 * Stub living in the same process comes back as is, while a remote binder is wrapped in a Proxy
 * that packs the message into a Parcel and sends it as transaction code 1. On the receiving side,
 * Stub.onTransact unpacks that Parcel and invokes the subclass's call. A process-wide fallback,
 * set once through Stub.setDefaultImpl, is used by Proxy only when the remote transact reports the
 * code as unhandled.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;

public interface IRemoteCallback extends android.os.IInterface {
    /**
     * 回调消息
     *
     * @param message 消息内容
     * @throws RemoteException
     */
    void call(String message) throws RemoteException;

    /**
     * Receiving end: a concrete subclass supplies call, and the Binder framework hands incoming
     * transactions to onTransact, which decodes them and dispatches to that implementation.
     */
    public static abstract class Stub extends Binder implements IRemoteCallback {
        private static transient boolean[] $jacocoData;
        /**
         * Both sides must agree on this value. Proxy writes it as the interface token and
         * onTransact checks it with enforceInterface, so a mismatch makes every call fail.
         */
        private static final String DESCRIPTOR = "com.netease.ntunisdk.modules.ngwebviewgeneral.IRemoteCallback";

        /**
         * Equals 1 because FIRST_CALL_TRANSACTION is 1. onTransact and Proxy.call use the literal
         * 1, so all three must change together.
         */
        static final int TRANSACTION_call = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            boolean[] probes = $jacocoInit();
            probes[0] = true;
            // Registers this object under DESCRIPTOR, so queryLocalInterface on this binder
            // returns it and asInterface can skip the Proxy for callers in the same process.
            attachInterface(this, DESCRIPTOR);
            probes[1] = true;
        }

        /**
         * A null binder gives null. A binder whose local interface is an IRemoteCallback gives
         * that object directly. Anything else, including a local object of another type, gets a
         * new Proxy, so each remote lookup builds a fresh wrapper.
         */
        public static IRemoteCallback asInterface(IBinder binder) {
            boolean[] probes = $jacocoInit();
            if (binder == null) {
                probes[2] = true;
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null) {
                probes[3] = true;
            } else if (!(localInterface instanceof IRemoteCallback)) {
                probes[4] = true;
            } else {
                IRemoteCallback callback = (IRemoteCallback) localInterface;
                probes[5] = true;
                return callback;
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
         * Code 1 reads one string, which may be null, passes it to call, and then writes the
         * no-exception header that Proxy.call reads back. Code 1598968902 answers a descriptor
         * query by writing DESCRIPTOR. Any other code goes to Binder's default handling, and its
         * result is returned. An exception thrown by call leaves onTransact before the reply
         * header is written.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled;
            boolean[] probes = $jacocoInit();
            switch (code) {
                case 1:
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR,
                    // before any payload is read.
                    data.enforceInterface(DESCRIPTOR);
                    probes[9] = true;
                    String message = data.readString();
                    probes[10] = true;
                    call(message);
                    probes[11] = true;
                    reply.writeNoException();
                    probes[12] = true;
                    return true;
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    probes[8] = true;
                    return true;
                default:
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }
            probes[13] = true;
            return handled;
        }

        private static class Proxy implements IRemoteCallback {
            private static transient boolean[] $jacocoData;
            /**
             * Shared by every Proxy in the process; written only through Stub.setDefaultImpl and
             * read through Stub.getDefaultImpl.
             */
            public static IRemoteCallback sDefaultImpl;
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
             * Writes the token and then the string, in the order onTransact reads them, and waits
             * for the reply because flags is 0. If transact returns true, readException rethrows
             * any exception recorded on the remote side. If it returns false and a default
             * implementation exists, the message goes to it instead. If it returns false and there
             * is no default, readException still runs on the reply.
             */
            @Override // com.netease.ntunisdk.modules.ngwebviewgeneral.IRemoteCallback
            public void call(String message) throws RemoteException {
                boolean[] probes = $jacocoInit();
                Parcel data = Parcel.obtain();
                probes[3] = true;
                Parcel reply = Parcel.obtain();
                boolean delegated;
                try {
                    probes[4] = true;
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    probes[5] = true;
                    data.writeString(message);
                    probes[6] = true;
                    boolean status = this.mRemote.transact(1, data, reply, 0);
                    probes[7] = true;
                    if (status) {
                        probes[8] = true;
                        reply.readException();
                        delegated = false;
                    } else if (Stub.getDefaultImpl() == null) {
                        probes[9] = true;
                        reply.readException();
                        delegated = false;
                    } else {
                        // Remote side did not handle the call; fall back to the default implementation
                        probes[10] = true;
                        Stub.getDefaultImpl().call(message);
                        delegated = true;
                    }
                } catch (Throwable e) {
                    // Any failure, including a RemoteException from transact or readException,
                    // recycles both parcels before rethrowing, so every path returns them to the
                    // pool.
                    reply.recycle();
                    probes[16] = true;
                    data.recycle();
                    probes[17] = true;
                    throw e;
                }
                if (delegated) {
                    probes[11] = true;
                    reply.recycle();
                    probes[12] = true;
                    data.recycle();
                    probes[13] = true;
                    return;
                }
                probes[14] = true;
                reply.recycle();
                probes[15] = true;
                data.recycle();
                probes[18] = true;
            }

            /**
             * Fetches the coverage probe array from the JaCoCo runtime on first use and caches it
             * in $jacocoData. The 19 entries cover indices 0 to 18 written in Proxy.
             */
            private static boolean[] $jacocoInit() {
                boolean[] probes = $jacocoData;
                if (probes != null) {
                    return probes;
                }
                probes = Offline.getProbes(7372277585041921698L, "com/netease/ntunisdk/modules/ngwebviewgeneral/IRemoteCallback$Stub$Proxy", 19);
                $jacocoData = probes;
                return probes;
            }
        }

        /**
         * Succeeds at most once per process. A null impl returns false and leaves the slot empty,
         * while any call after a successful one throws. Example: setDefaultImpl(null) returns
         * false, setDefaultImpl(a) returns true, and setDefaultImpl(b) then throws
         * IllegalStateException.
         */
        public static boolean setDefaultImpl(IRemoteCallback impl) {
            boolean[] probes = $jacocoInit();
            if (Proxy.sDefaultImpl != null) {
                probes[14] = true;
                IllegalStateException illegalStateException = new IllegalStateException("setDefaultImpl() called twice");
                probes[15] = true;
                throw illegalStateException;
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                probes[16] = true;
                return true;
            } else {
                probes[17] = true;
                return false;
            }
        }

        public static IRemoteCallback getDefaultImpl() {
            boolean[] probes = $jacocoInit();
            IRemoteCallback defaultImpl = Proxy.sDefaultImpl;
            probes[18] = true;
            return defaultImpl;
        }

        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes != null) {
                return probes;
            }
            probes = Offline.getProbes(5266044588818746720L, "com/netease/ntunisdk/modules/ngwebviewgeneral/IRemoteCallback$Stub", 19);
            $jacocoData = probes;
            return probes;
        }
    }

    /**
     * No-op implementation: call ignores the message and asBinder returns null. Given to
     * setDefaultImpl, it makes calls that the remote side leaves unhandled do nothing.
     */
    public static class Default implements IRemoteCallback {
        private static transient boolean[] $jacocoData;

        public Default() {
            boolean[] probes = $jacocoInit();
            probes[0] = true;
        }

        @Override // com.netease.ntunisdk.modules.ngwebviewgeneral.IRemoteCallback
        public void call(String message) throws RemoteException {
            $jacocoInit()[1] = true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            $jacocoInit()[2] = true;
            return null;
        }

        private static boolean[] $jacocoInit() {
            boolean[] probes = $jacocoData;
            if (probes != null) {
                return probes;
            }
            probes = Offline.getProbes(2615414518807355398L, "com/netease/ntunisdk/modules/ngwebviewgeneral/IRemoteCallback$Default", 3);
            $jacocoData = probes;
            return probes;
        }
    }
}
