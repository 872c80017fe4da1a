// Stand-in for the WPS Pro app's document service (action cn.wps.moffice.service.ProOfficeService), which is another
// program on a device. It lives in this process so that a run (or a test, by binding it under Robolectric) reaches
// it: it records each open/new request with the path and the intent the SDK hands it, and answers with a document
// handle as WPS does. No document engine is rebuilt.
package cn.wps.moffice.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProOfficeService extends OfficeService.Stub {

    /** One request the SDK made: the call name ("openDocument", "newWorkbook", ...), the file and the open intent. */
    public static class Request {
        public final String call;
        public final String path;
        public final Intent intent;

        Request(String call, String path, Intent intent) {
            this.call = call;
            this.path = path;
            this.intent = intent;
        }
    }

    /** Every request, in order. */
    public final List<Request> requests = new CopyOnWriteArrayList<Request>();

    private IInterface record(String call, String path, Intent intent) {
        requests.add(new Request(call, path, intent));
        final Binder handle = new Binder();
        return new IInterface() {
            @Override
            public IBinder asBinder() {
                return handle;
            }
        };
    }

    @Override
    public Documents getDocuments() {
        return new Documents() {
            @Override
            public IInterface openDocument(String path, String password, Intent intent) {
                return record("openDocument", path, intent);
            }

            @Override
            public IBinder asBinder() {
                return ProOfficeService.this;
            }
        };
    }

    @Override
    public Workbooks getWorkbooks() {
        return new Workbooks() {
            @Override
            public IInterface openBookEx(String path, String password, Intent intent) {
                return record("openBookEx", path, intent);
            }

            @Override
            public IBinder asBinder() {
                return ProOfficeService.this;
            }
        };
    }

    @Override
    public Presentations getPresentations() {
        return new Presentations() {
            @Override
            public IInterface openPresentation(String path, String password, Intent intent) {
                return record("openPresentation", path, intent);
            }

            @Override
            public IBinder asBinder() {
                return ProOfficeService.this;
            }
        };
    }

    @Override
    public IInterface newDocument(String path, Intent intent) {
        return record("newDocument", path, intent);
    }

    @Override
    public IInterface newWorkbook(String path, Intent intent) {
        return record("newWorkbook", path, intent);
    }

    @Override
    public IInterface newPresentation(String path, Intent intent) {
        return record("newPresentation", path, intent);
    }
}
