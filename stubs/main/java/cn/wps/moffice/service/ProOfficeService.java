// Stand-in for the WPS Pro app's document service (action cn.wps.moffice.service.ProOfficeService), which is another
// program on a device. It lives in this process so that a run (or a test, by binding it under Robolectric) reaches
// it: it records each open/new request with the path and the intent the SDK hands it, reads the file it is given, and
// answers with the opened document, on which the SDK's document service runs its commands (bookmarks, revisions,
// protection, pages) against the state it holds. save() stands for the user saving and closing the document in WPS: the
// new content is written to the file and WPS's save and close broadcasts go to the package that opened it.
// No document engine is rebuilt.
package cn.wps.moffice.service;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProOfficeService extends OfficeService.Stub {

    /** One request the SDK made: the call name ("openDocument", "newWorkbook", ...), the file and the open intent. */
    public static class Request {
        public final String call;
        public final String path;
        public final Intent intent;
        /** The file's content when WPS opened it (null: no such file). */
        public final byte[] opened;
        /** The document WPS opened for this request. */
        public final OpenedDocument document = new OpenedDocument();

        Request(String call, String path, Intent intent) {
            this.call = call;
            this.path = path;
            this.intent = intent;
            this.opened = read(path);
        }
    }

    /**
     * A document open in WPS: its bookmarks (name to text), page count and current page, revision mode and protection,
     * which the commands read and change; every command run on it is kept with its arguments.
     */
    public static class OpenedDocument implements Document {
        public final Map<String, String> bookmarks = new ConcurrentHashMap<String, String>();
        public int pages = 1;
        public int currentPage;
        public boolean revisionMode;
        /** The protection type (-1: not protected) and its password. */
        public int protection = -1;
        private String password;
        /** Each command: its name, then its arguments. */
        public final List<List<Object>> commands = new CopyOnWriteArrayList<List<Object>>();
        private final Binder handle = new Binder();

        private void command(Object... nameAndArguments) {
            commands.add(Arrays.asList(nameAndArguments));
        }

        @Override
        public List<String> getBookmarks() {
            command("getBookmarks");
            return new ArrayList<String>(new TreeMap<String, String>(bookmarks).keySet());
        }

        @Override
        public String getBookmarkContent(String bookmark) {
            command("getBookmarkContent", bookmark);
            return bookmarks.get(bookmark);
        }

        @Override
        public boolean replaceBookmarkContent(String bookmark, String content) {
            command("replaceBookmarkContent", bookmark, content);
            if (!bookmarks.containsKey(bookmark)) {
                return false;
            }
            bookmarks.put(bookmark, content);
            return true;
        }

        @Override
        public void setRevisionMode(boolean on) {
            command("setRevisionMode", on);
            revisionMode = on;
        }

        @Override
        public void acceptAllRevisions() {
            command("acceptAllRevisions");
        }

        @Override
        public void denyAllRevisions() {
            command("denyAllRevisions");
        }

        @Override
        public boolean protect(int type, String password) {
            command("protect", type, password);
            if (protection == -1) {
                protection = type;
                this.password = password;
            }
            return protection != -1;
        }

        @Override
        public boolean unprotect(String password) {
            command("unprotect", password);
            if (protection != -1 && String.valueOf(this.password).equals(String.valueOf(password))) {
                protection = -1;
                this.password = null;
            }
            return protection != -1;
        }

        @Override
        public int getPageCount() {
            command("getPageCount");
            return pages;
        }

        @Override
        public int getCurrentPageIndex() {
            command("getCurrentPageIndex");
            return currentPage;
        }

        @Override
        public IBinder asBinder() {
            return handle;
        }
    }

    private static byte[] read(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                int read = in.read(bytes, n, bytes.length - n);
                if (read < 0) {
                    break;
                }
                n += read;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The user saves the opened document with new content and closes it: the file is written, then WPS's save and
     * close broadcasts (as the open intent asked with SendSaveBroad/SendCloseBroad) name the file and the caller.
     */
    public void save(Context context, Request request, byte[] content) throws IOException {
        try (OutputStream out = new FileOutputStream(request.path)) {
            out.write(content);
        }
        String thirdPackage = request.intent.getStringExtra("ThirdPackage");
        if (request.intent.getBooleanExtra("SendSaveBroad", false)) {
            context.sendBroadcast(new Intent("cn.wps.moffice.file.save").putExtra("SavePath", request.path)
                .putExtra("ThirdPackage", thirdPackage));
        }
        if (request.intent.getBooleanExtra("SendCloseBroad", false)) {
            context.sendBroadcast(new Intent("cn.wps.moffice.file.close").putExtra("CloseFile", request.path)
                .putExtra("ThirdPackage", thirdPackage));
        }
    }

    /** Every request, in order. */
    public final List<Request> requests = new CopyOnWriteArrayList<Request>();

    private IInterface record(String call, String path, Intent intent) {
        Request request = new Request(call, path, intent);
        requests.add(request);
        return request.document;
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
