// Stand-in for the WPS Office service AIDL interface cn.wps.moffice.service.OfficeService (not
// served). The app binds to WPS Pro and turns the binder into this interface with Stub.asInterface:
// a binder that holds an OfficeService in this process is returned as it is; any other binder (the
// WPS app's, not present here) gets a proxy whose calls throw RemoteException, which the callers
// report as "open failed". No document engine is rebuilt.
package cn.wps.moffice.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OfficeService extends IInterface {

    Documents getDocuments() throws RemoteException;

    Workbooks getWorkbooks() throws RemoteException;

    Presentations getPresentations() throws RemoteException;

    IInterface newDocument(String path, Intent intent) throws RemoteException;

    IInterface newWorkbook(String path, Intent intent) throws RemoteException;

    IInterface newPresentation(String path, Intent intent) throws RemoteException;

    /** An opened Word document: the commands the SDK's document service runs on it. */
    interface Document extends IInterface {
        java.util.List<String> getBookmarks() throws RemoteException;

        String getBookmarkContent(String bookmark) throws RemoteException;

        boolean replaceBookmarkContent(String bookmark, String content) throws RemoteException;

        void setRevisionMode(boolean on) throws RemoteException;

        void acceptAllRevisions() throws RemoteException;

        void denyAllRevisions() throws RemoteException;

        /** Protects the document with a protection type and password; true when it is protected afterwards. */
        boolean protect(int type, String password) throws RemoteException;

        /** Lifts the protection when the password matches; true when it is still protected afterwards. */
        boolean unprotect(String password) throws RemoteException;

        int getPageCount() throws RemoteException;

        int getCurrentPageIndex() throws RemoteException;
    }

    interface Documents extends IInterface {
        IInterface openDocument(String path, String password, Intent intent) throws RemoteException;
    }

    interface Workbooks extends IInterface {
        IInterface openBookEx(String path, String password, Intent intent) throws RemoteException;
    }

    interface Presentations extends IInterface {
        IInterface openPresentation(String path, String password, Intent intent) throws RemoteException;
    }

    abstract class Stub extends Binder implements OfficeService {

        private static final String DESCRIPTOR = "cn.wps.moffice.service.OfficeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OfficeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof OfficeService) {
                return (OfficeService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements OfficeService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private RemoteException unavailable() {
                return new RemoteException("WPS文档服务不可用");
            }

            @Override
            public Documents getDocuments() throws RemoteException {
                throw unavailable();
            }

            @Override
            public Workbooks getWorkbooks() throws RemoteException {
                throw unavailable();
            }

            @Override
            public Presentations getPresentations() throws RemoteException {
                throw unavailable();
            }

            @Override
            public IInterface newDocument(String path, Intent intent) throws RemoteException {
                throw unavailable();
            }

            @Override
            public IInterface newWorkbook(String path, Intent intent) throws RemoteException {
                throw unavailable();
            }

            @Override
            public IInterface newPresentation(String path, Intent intent) throws RemoteException {
                throw unavailable();
            }
        }
    }
}
