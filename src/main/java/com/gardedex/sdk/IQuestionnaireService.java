/*
 * Defines a Binder IPC contract for two operations: fetching the questionnaire records for an app
 * name, and sending one record back. Stub is the receiving side: onTransact reads each incoming
 * parcel and dispatches to the abstract methods a service implements. Proxy is the calling side
 * and turns each method call into a transaction with the same code and descriptor. asInterface
 * chooses between the local object and a Proxy. A single process-wide fallback implementation can
 * be installed through setDefaultImpl, and every Proxy uses it when the remote side does not
 * handle a transaction.
 */
package com.gardedex.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IQuestionnaireService extends IInterface
{
    //  获取问卷数据
    List<QuestionnaireData> getQuestionnaireData(String appName) throws RemoteException;

    //  上传问卷结果
    void uploadQuestionnaireResult(QuestionnaireData result) throws RemoteException;

    /**
     * Does nothing: the getter and asBinder return null, and upload ignores its argument.
     */
    public static class Default implements IQuestionnaireService {
        @Override
        public List<QuestionnaireData> getQuestionnaireData(String appName) throws RemoteException {
            return null;
        }

        @Override
        public void uploadQuestionnaireResult(QuestionnaireData result) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements IQuestionnaireService {
        /**
         * The calling side writes this token before any arguments and the receiving side checks it
         * with enforceInterface, so both sides must use the identical string.
         */
        private static final String DESCRIPTOR = "com.gardedex.sdk.IQuestionnaireService";
        /**
         * These codes are what Proxy sends and what onTransact switches on, so changing one side
         * alone breaks dispatch.
         */
        static final int TRANSACTION_getQuestionnaireData = 1;
        static final int TRANSACTION_uploadQuestionnaireResult = 2;

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface return this object, so asInterface
         * in the same process calls it directly without parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder from this process yields the implementation itself,
         * and any other binder is wrapped in a Proxy.
         */
        public static IQuestionnaireService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin instanceof IQuestionnaireService ? (IQuestionnaireService) iin : new Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Arguments are read in exactly the order Proxy writes them, and each reply starts with
         * the no-exception marker before the payload.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            List<QuestionnaireData> result;
            String appName;
            switch(code) {
                case TRANSACTION_getQuestionnaireData:
                    data.enforceInterface(DESCRIPTOR);
                    appName = data.readString();
                    result = this.getQuestionnaireData(appName);
                    reply.writeNoException();
                    // Written as a typed list so that Proxy can rebuild it with
                    // createTypedArrayList using the same CREATOR.
                    reply.writeTypedList(result);
                    return true;
                case TRANSACTION_uploadQuestionnaireResult:
                    data.enforceInterface(DESCRIPTOR);
                    QuestionnaireData _arg0 = null;
                    // A leading int marks presence. Zero means the caller passed null and no
                    // record bytes follow.
                    if (0 != data.readInt()) {
                        _arg0 = QuestionnaireData.CREATOR.createFromParcel(data);
                    }

                    this.uploadQuestionnaireResult(_arg0);
                    reply.writeNoException();
                    return true;
                // Answers a query for the interface name without needing a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IQuestionnaireService {
            private IBinder mRemote;
            /**
             * Static, so every Proxy instance shares one fallback.
             */
            public static IQuestionnaireService sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public List<QuestionnaireData> getQuestionnaireData(String appName) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                List<QuestionnaireData> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appName);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getQuestionnaireData, data, reply, 0);
                    // When transact returns false and a fallback is installed, the call is served
                    // locally instead of reading an empty reply.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().getQuestionnaireData(appName);
                        return _result;
                    }

                    // Rethrows any exception the remote side recorded, before the list is read.
                    reply.readException();
                    _result = reply.createTypedArrayList(QuestionnaireData.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            public void uploadQuestionnaireResult(QuestionnaireData result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence marker that onTransact checks: 1 followed by the record,
                    // or a lone 0 for null.
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_uploadQuestionnaireResult, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().uploadQuestionnaireResult(result);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }

        /**
         * Accepts only one non-null implementation per process. A null argument returns false and
         * leaves the slot empty, and any call made after a successful one throws.
         */
        public static boolean setDefaultImpl(IQuestionnaireService impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IQuestionnaireService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
}
