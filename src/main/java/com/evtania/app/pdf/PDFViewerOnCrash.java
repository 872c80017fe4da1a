/*
 * Saves the PDF viewer's launch arguments to a file and, after an uncaught exception, reopens
 * PDFViewerActivity with them. addViewerLaunchFlag writes the file path, params, form fields, view
 * settings and optional HTTP headers into pd_args.launch in the data folder.
 * loadViewerLaunchBundle reads them back in the same order, and clearViewerLaunchFlag deletes the
 * file. install sets a process-wide default exception handler that relaunches the viewer when
 * saved arguments exist and otherwise passes the crash to the previous handler. The write order
 * and the read order must stay identical.
 */
package com.evtania.app.pdf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.evtania.app.office.support.pdf.params.PDFSettings;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;
import com.evtania.app.utils.SystemHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 在线编辑组件崩溃的情况下, 使用保存的启动参数重新打开 PDF 阅读器.
 */
public final class PDFViewerOnCrash {

    private final static String TAG = "示例文档组件";
    /**
     * Held weakly; set only by install and dereferenced inside the crash handler.
     */
    private static WeakReference<Application> application;

    private static String getPDArgsFilePath() {
        return SystemHelper.getDataFolder() + "/pd_args.launch";
    }

    /**
     * Any earlier file is deleted first, so a bundle missing params, form fields, view settings or
     * OpenFile leaves no saved arguments.
     */
    public static void addViewerLaunchFlag(Bundle launchBundle) {
        clearViewerLaunchFlag();
        Params params = launchBundle.getParcelable("EDIT_FILE_PARAMS");
        CustomFields formFields = launchBundle.getParcelable("EDIT_FILE_FORM_FIELDS");
        CustomFields httpHeaders = launchBundle.getParcelable("EDIT_FILE_HTTP_HEADERS");
        PDFSettings viewSettings = launchBundle.getParcelable("VIEW_SETTINGS");
        String openFile = launchBundle.getString("OpenFile");
        if (params != null && formFields != null && viewSettings != null && openFile != null) {
            try (FileOutputStream fs = new FileOutputStream(getPDArgsFilePath());
                 DataOutputStream os = new DataOutputStream(fs)) {
                // Record layout: file path, Params, form fields, view settings, then a marker
                // string saying whether a headers record follows.
                os.writeUTF(openFile);
                params.write(os);
                formFields.write(os);
                viewSettings.write(os);
                if (httpHeaders != null) {
                    os.writeUTF("f1H");
                    httpHeaders.write(os);
                } else {
                    os.writeUTF("f0H");
                }
            } catch (IOException e) {
                Log.e(TAG, "create pdf launch args failed!");
                // The partially written file is deleted so that a truncated record is not left for
                // the next load.
                clearViewerLaunchFlag();
            }
        }
    }

    public static void clearViewerLaunchFlag() {
        Log.e(TAG, "clear pdf launch args");
        File argsFile = new File(getPDArgsFilePath());
        if (argsFile.exists())
            argsFile.delete();
    }

    /**
     * Returns null when the file is absent or a read throws IOException. Headers default to an
     * empty CustomFields unless the with-headers marker is read, so a returned bundle carries all
     * five keys.
     */
    private static Bundle loadViewerLaunchBundle() {
        File argsFile = new File(getPDArgsFilePath());
        if (!argsFile.exists())
            return null;

        try (FileInputStream fs = new FileInputStream(argsFile);
             DataInputStream is = new DataInputStream(fs)) {
            String openFile = is.readUTF();
            Params params = Params.read(is);
            CustomFields formFields = CustomFields.read(is);
            PDFSettings viewSettings = PDFSettings.read(is);
            CustomFields httpHeaders = new CustomFields();
            if ("f1H".equals(is.readUTF())) {
                httpHeaders = CustomFields.read(is);
            }

            Bundle bundle = new Bundle();
            bundle.putParcelable("EDIT_FILE_FORM_FIELDS", formFields);
            bundle.putParcelable("EDIT_FILE_HTTP_HEADERS", httpHeaders);
            bundle.putParcelable("EDIT_FILE_PARAMS", params);
            bundle.putParcelable("VIEW_SETTINGS", viewSettings);
            bundle.putString("OpenFile", openFile);
            return bundle;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A null context only logs. The anonymous handler below has a class name starting with this
     * package, so a second call finds it and does nothing.
     */
    public static void install(final Context context) {
        if (context == null) {
            Log.e(TAG, "Install failed: context is null!");
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Log.w(TAG,
                        "PDFViewerOnCrash will be installed, but may not be reliable in API lower than 14");
            }
            final Thread.UncaughtExceptionHandler oldHandler = Thread
                    .getDefaultUncaughtExceptionHandler();
            // Already installed ?
            if (oldHandler != null && oldHandler.getClass().getName().startsWith("com.evtania.app.pdf")) {
                Log.e(TAG, "You have already installed PDFViewerOnCrash, doing nothing!");
            } else {
                // The application context is stored so that the handler can start an activity
                // without holding any activity.
                application = new WeakReference<>((Application) context.getApplicationContext());
                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                    @Override
                    public void uncaughtException(Thread t, final Throwable e) {
                        // Try to resume the viewer
                        Log.e(TAG, "App has crashed, executing PDFViewerOnCrash's UncaughtExceptionHandler", e);
                        // A relaunch happens only when a readable file with a non-null path
                        // exists.
                        final Bundle bundle = loadViewerLaunchBundle();
                        if (bundle == null) {
                            Log.e(TAG, "resume viewer after crashed ignored: no launch args.");
                        } else if (bundle.getString("OpenFile", null) == null) {
                            Log.e(TAG, "resume viewer after crashed ignored: invalid file path.");
                        } else {
                            Log.d(TAG, "resume viewer after crashed.");

                            // NEW_TASK is needed because the start comes from an application
                            // context. The data URI is the saved local path with the PDF MIME
                            // type, and the extras are the saved bundle read a second time.
                            Intent intent = new Intent(application.get(), PDFViewerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(bundle.getString("OpenFile", null))), "application/pdf");
                            intent.putExtras(loadViewerLaunchBundle());
                            application.get().startActivity(intent);
                            // The process is killed right after starting the viewer, so the
                            // earlier handler is reached only in the two ignored cases above.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                        if (oldHandler != null) {
                            oldHandler.uncaughtException(t, e);
                        } else {
                            // With no earlier handler the process is killed directly, so it does
                            // not linger after the crash.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                });
            }
        }
    }
}
