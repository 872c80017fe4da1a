/*
 * Gives host code one process-wide object that connects the editing service, opens or creates PDF,
 * word-processing, spreadsheet, presentation, image and XPS documents, and runs commands against
 * the open document. Most open and create calls share one flow. They publish form fields to
 * DocumentsAgent, fill a fresh Params with source, addresses, title, version and identifier, and
 * merge any parameters staged through withParameters. Open calls also switch on upload broadcasts,
 * and every call then hands the Params to the matching DocumentsAgent method. The agent registers
 * itself for service, open, close and download events and forwards each one to a single optional
 * LifecycleListener. A nested service turns upload messages into that listener's upload callbacks.
 * initialize (or resume after stop) is where the connection and the listener registration happen,
 * so it comes before the open and command calls.
 */
package com.evtania.app.support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.evtania.app.files.ImagePreviewActivity;
import com.evtania.app.office.support.pdf.params.PDFSettings;
import com.evtania.app.office.support.wps.params.DocumentProtectionType;
import com.evtania.app.office.support.wps.params.WPSExcelParameters;
import com.evtania.app.office.support.wps.params.WPSMenuBarViewDisabledList;
import com.evtania.app.office.support.wps.params.WPSMenuBarViewHiddenList;
import com.evtania.app.office.support.wps.params.WPSPresentationParameters;
import com.evtania.app.office.support.wps.params.WPSWordParameters;
import com.evtania.app.service.AbstractService;
import com.evtania.app.support.Params.ImageFileType;
import com.evtania.app.support.Params.OfficeFileType;
import com.evtania.app.support.Params.OfficeVersion;
import com.evtania.app.support.Params.SourceType;
import com.evtania.app.support.appcompat.Product;
import com.evtania.app.support.appcompat.ScheduleToRemove;
import com.evtania.app.support.commands.AcceptAllRevisionsCmd;
import com.evtania.app.support.commands.CommandParameters;
import com.evtania.app.support.commands.CountPagesCmd;
import com.evtania.app.support.commands.DenyAllRevisionsCmd;
import com.evtania.app.support.commands.EnterRevisionModeCmd;
import com.evtania.app.support.commands.ExitRevisionModeCmd;
import com.evtania.app.support.commands.GetPageIndexCmd;
import com.evtania.app.support.commands.InsertPictureCmd;
import com.evtania.app.support.commands.ProtectDocumentCmd;
import com.evtania.app.support.commands.ReplaceBookmarkContentCmd;
import com.evtania.app.support.commands.RetrieveBookmarkContentCmd;
import com.evtania.app.support.commands.RetrieveBookmarksCmd;
import com.evtania.app.support.commands.WPSDocumentServiceCmdManager;
import com.evtania.app.support.commands.callback.OnBookmarkContentRetrieved;
import com.evtania.app.support.commands.callback.OnBookmarkContentSet;
import com.evtania.app.support.commands.callback.OnBookmarksRetrieved;
import com.evtania.app.support.commands.callback.OnGetPageNumber;
import com.evtania.app.support.commands.callback.OnProtectionModeChanged;
import com.evtania.app.utils.MD5Utils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 移动编辑 SDK 简化入口。
 * <p>集中管理 SDK 初始化、文档打开、上传参数、生命周期回调、WPS 命令和 PDF 操作等能力。</p>
 */
public class DocumentsCompatAgent implements DocumentsEvents.OnDocumentClosed, DocumentsEvents.OnDocumentOpened,
        DocumentsEvents.OnStartOpenDocument, DocumentsEvents.OnOpenDocumentFailed, DocumentServiceBindEvents,
        DocumentsEvents.OnDownloadDocumentEvents {
    /**
     * Lazily created singleton. The executors returned by withParameters and the nested watcher
     * service both reach the agent through this field rather than through an instance they were
     * given, so they see whichever instance getInstance created first.
     */
    private static DocumentsCompatAgent INSTANCE;
    /**
     * Log tag used by the watcher service when it receives a message without a data bundle.
     */
    public static final String TAG = "示例 移动编辑";
    /**
     * Staged by withParameters(WPSWordParametersCallback) and read by setupPreparedWPSWordProps,
     * which sets it back to null. Staged word options therefore apply to exactly one later word
     * open or create call.
     */
    private WPSWordParameters preparedWordParameters;
    /**
     * Staged by the spreadsheet withParameters overload and read by setupPreparedExcelParameters.
     * The shown code never clears it, so the staged identifier keeps overriding later spreadsheet
     * calls until withParameters replaces it.
     */
    private WPSExcelParameters preparedExcelParameters;
    /**
     * Staged by the presentation withParameters overload and read by
     * setupPreparedPresentationParameters. As with the spreadsheet field, nothing here clears it,
     * so it stays in effect across calls until it is restaged.
     */
    private WPSPresentationParameters preparedPresentationParameters;
    /**
     * Only a weak reference is held, yet every use calls get() and dereferences the result
     * straight away. The caller must keep the context alive elsewhere for as long as this agent is
     * used.
     */
    private WeakReference<Context> context;
    /**
     * Single receiver for all forwarded events. Each forwarding method checks it for null first,
     * so leaving it unset simply drops the events.
     */
    private LifecycleListener lifecycleListener;
    /**
     * Shared command dispatcher that the bookmark, revision, protection, page and picture methods
     * send their commands through.
     */
    private WPSDocumentServiceCmdManager serviceCmdManager;

    /**
     * Fails fast on a null context so the weak reference never starts out empty.
     */
    private DocumentsCompatAgent(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("无效的参数: Context = null");
        }

        this.context = new WeakReference<>(context);
        this.serviceCmdManager = WPSDocumentServiceCmdManager.getInstance();
    }

    /**
     * The context only matters on the first call. Later calls return the existing instance and
     * ignore their argument, so the first caller's context is the one used by initialize, stop and
     * the image activity launch.
     */
    public static DocumentsCompatAgent getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DocumentsCompatAgent(context);
        }
        return INSTANCE;
    }

    /**
     * Selects which installed editor package isInstalled and isEnabled check. getWPSPackageName
     * maps each constant to one package name.
     */
    public enum WPSAppEdition {PROFESSIONAL, PERSONAL, HUA_WEI_CUSTOM}

    /**
     * Shortest entry point. It fills in Product.OFFICE_ENT as the product and passes the serial on
     * to the full overload.
     */
    public DocumentsCompatAgent initialize(String serial) {
        return initialize(Product.OFFICE_ENT, serial);
    }

    public DocumentsCompatAgent initialize(Product product, String serial) {
        // Uses an empty string as the user, so the connect call always receives a non-null user
        // through this path.
        return initialize(product,"", serial);
    }

    /**
     * Only product and serial are checked. The user may be null when this overload is called
     * directly, and it is passed to connect unchanged.
     */
    public DocumentsCompatAgent initialize(Product product, String user, String serial) {
        if (serial == null || product == null) {
            throw new IllegalArgumentException("提供了无效的产品名或者产品的序列号!");
        }
        // The connection is made before the listeners are added. Events raised after this point
        // are routed to this object by the registrations that follow.
        DocumentsAgent.connect(context.get(), product, serial, user);

        // Registers this agent for all six event groups it implements. Each group is then
        // forwarded to lifecycleListener by the override methods below.
        DocumentsAgent.addOnDocumentClosedListener(this);
        DocumentsAgent.addOnDocumentOpenedListener(this);
        DocumentsAgent.addDocumentServiceBindEventsListener(this);
        DocumentsAgent.addOnDocumentOpenFailedListener(this);
        DocumentsAgent.addOnOpenDocumentListener(this);
        DocumentsAgent.addOnDownloadDocumentListener(this);

        // Runs last, after the connection and listeners are in place, and reads or rewrites the
        // "PRODUCT_SERIAL" preferences.
        initializeProperties();

        return this;
    }

    /**
     * 初始化必要的全局属性信息
     */
    private void initializeProperties() {
        // Reads the stored "code" from the private "PRODUCT_SERIAL" preferences. If nothing has
        // been stored yet, the default of 12 is returned, which is neither 9 nor 10, so the reset
        // below runs.
        SharedPreferences preferences = context.get().getSharedPreferences("PRODUCT_SERIAL", Context.MODE_PRIVATE);
        int status = preferences.getInt("code",
                12);

        // 状态码为 9 或 10 时保留现有设置，否则重置状态码并将时间回退 5 天
        if (status == 9
                || status == 10) {
            // Leaves both the stored code and the stored time untouched when the code is 9 or 10.
            return;
        }
        // Builds the stored time as the current moment minus five calendar days. Calendar.add
        // handles month boundaries, so on the 3rd of a month the result falls on the 29th, 28th or
        // 26th of the previous month, depending on that month's length.
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        calendar.add(Calendar.DAY_OF_MONTH, -5);

        // Both values go into one editor, so the code and the time are committed together. apply()
        // returns at once and writes to disk in the background.
        preferences.edit().putInt("code",
                12)
                .putLong("long", calendar.getTime().getTime())
                .apply();
    }

    /**
     * 重新连接服务并注册事件监听器
     */
    public void resume() {
        // Reconnects without a product or serial, then repeats the same six registrations as
        // initialize. After stop, this call restores both the connection and the event forwarding.
        DocumentsAgent.doConnect();
        DocumentsAgent.addOnDocumentClosedListener(this);
        DocumentsAgent.addOnDocumentOpenedListener(this);
        DocumentsAgent.addDocumentServiceBindEventsListener(this);
        DocumentsAgent.addOnDocumentOpenFailedListener(this);
        DocumentsAgent.addOnOpenDocumentListener(this);
        DocumentsAgent.addOnDownloadDocumentListener(this);
    }

    /**
     * 释放所有已加载的资源
     */
    public void stop() {
        // Hands the weakly held context to DocumentsAgent for teardown. That context must still be
        // alive at this point.
        DocumentsAgent.destroy(context.get());
    }

    @Deprecated
    public void destroy() {
        // Kept only for older callers; it does exactly what stop does.
        stop();
    }

    /**
     * 获取产品的唯一标识码
     *
     * @return 返回产品的唯一标识码
     */
    private String getCode() {
        // Reads the "value" entry from the same "PRODUCT_SERIAL" preferences used by
        // initializeProperties. It returns "unsettled" when no entry has been stored.
        SharedPreferences preferences = context.get().getSharedPreferences(
                "PRODUCT_SERIAL",
                Context.MODE_PRIVATE);
        return preferences.getString("value", "unsettled");
    }

    /**
     * 设置事件监听器
     *
     * @param listener {@link LifecycleListener} 监听器
     * @return this
     */
    public DocumentsCompatAgent setLifecycleListener(LifecycleListener listener) {
        // Replaces any earlier listener, since only one is kept. Passing null turns event
        // forwarding off without unregistering the agent from DocumentsAgent.
        lifecycleListener = listener;
        return this;
    }

    @Override
    public void onAttached(String filePath) {
        // Each forwarding override below has the same shape: a null check on lifecycleListener,
        // then a call to the listener method with the arguments unchanged.
        if (lifecycleListener != null) {
            lifecycleListener.onDocServiceAttached(filePath);
        }
    }

    @Override
    public void onDetached(String filePath) {
        if (lifecycleListener != null) {
            lifecycleListener.onDocServiceDetached(filePath);
        }
    }
 
    @Override
    public void onStartOpenDocument(String filePath,boolean isModified) {
        if (lifecycleListener != null) {
            // The boolean is passed into the listener parameter named isOpenById, even though
            // DocumentsAgent supplies it under the name isModified.
            lifecycleListener.onStartOpenDocument(filePath,isModified);
        }
    }

    @Override
    public void onOpenDocumentFailed(Exception e) {
        if (lifecycleListener != null) {
            lifecycleListener.onDocumentOpenFailed(e);
        }
    }

    @Override
    public void onDocumentClosed(String deletePath, boolean isModified) {
        if (lifecycleListener != null) {
            // DocumentsAgent's deletePath and isModified become the listener's filePath and
            // isBackgroundClose. Only this two-argument variant is called; the deprecated
            // one-argument onDocumentClosed is never invoked from here.
            lifecycleListener.onDocumentClosed(deletePath, isModified);
        }
    }

    @Override
    public void onDownloadStart(String url) {
        if (lifecycleListener != null) {
            lifecycleListener.onDownloadStart(url);
        }
    }

    @Override
    public void onDownloadFailed(int errorNo, String errorMessage) {
        if (lifecycleListener != null) {
            lifecycleListener.onDownloadFailed(errorNo, errorMessage);
        }
    }

    @Override
    public void onDownloadComplete(String filePath) {
        if (lifecycleListener != null) {
            lifecycleListener.onDownloadComplete(filePath);
        }
    }

    @Override
    public void onDownloadProgress(long totalDownloaded, long total, int percents, String filePath) {
        if (lifecycleListener != null) {
            // Byte counts and percentage pass through unchanged. The listener interface documents
            // the percentage as reaching at most 100.
            lifecycleListener.onDownloadProgress(totalDownloaded, total, percents, filePath);
        }
    }

    @Override
    public void onDocumentOpened(int doc_type,OfficeFileType fileType) {
        // Uses an early return instead of wrapping the call, but behaves the same as the other
        // forwarders when no listener is set.
        if (lifecycleListener == null) {
            return;
        }
        lifecycleListener.onDocumentOpened(doc_type,fileType);
    }
 

    public void getBookmarks(OnBookmarksRetrieved callback) {
        // filter selects the command registered for the given class, and execute runs it with null
        // parameters. The bookmark list is delivered later through the callback, not returned from
        // this method.
        serviceCmdManager.filter(RetrieveBookmarksCmd.class)
                .execute(null, callback);
    }

    public void getBookmarkContent(String bookmark, OnBookmarkContentRetrieved callback) {
        // The bookmark name is the only element in the parameter array, and the content arrives
        // through the callback.
        serviceCmdManager
                .filter(RetrieveBookmarkContentCmd.class)
                .execute(new CommandParameters(new Object[]{bookmark}), callback);
    }

    public void setBookmarkContent(String bookmark, String content, OnBookmarkContentSet callback) {
        // The parameter order is bookmark first, then the replacement content. Swapping them would
        // write the content under a bookmark named after it.
        serviceCmdManager
                .filter(ReplaceBookmarkContentCmd.class)
                .execute(new CommandParameters(new Object[]{bookmark, content}), callback);
    }

    public void enterRevisionMode() {
        // Revision commands take no parameters and no callback, so the caller gets no completion
        // or failure signal from these four methods.
        serviceCmdManager
                .filter(EnterRevisionModeCmd.class)
                .execute(null, null);
    }

    public void exitRevisionMode() {
        serviceCmdManager
                .filter(ExitRevisionModeCmd.class)
                .execute(null, null);
    }

    public void acceptAllRevisions() {
        serviceCmdManager
                .filter(AcceptAllRevisionsCmd.class)
                .execute(null, null);
    }

    public void denyAllRevision() {
        serviceCmdManager
                .filter(DenyAllRevisionsCmd.class)
                .execute(null, null);
    }

    public void protectDocument(String password, DocumentProtectionType type,
                                OnProtectionModeChanged callback) {
        // The command reads a three-element array: an action flag, the numeric value of the
        // protection type, and the password. The same command class with the "WPS_PROTECTION_OFF"
        // flag removes protection.
        serviceCmdManager.filter(ProtectDocumentCmd.class)
                .execute(new CommandParameters(new Object[]{"WPS_PROTECTION_ON",
                                type.value,
                                password}),
                        callback);
    }

    public void unprotectDocument(String password, OnProtectionModeChanged callback) {
        // Reuses the protection command, sending DocumentProtectionType.NONE's value in the type
        // slot, so the array keeps the same three-element layout as protectDocument.
        serviceCmdManager.filter(ProtectDocumentCmd.class)
                .execute(new CommandParameters(new Object[]{"WPS_PROTECTION_OFF",
                                DocumentProtectionType.NONE.value,
                                password}),
                        callback);
    }

    public void countPages(OnGetPageNumber callback) {
        // Page count and current page index share the OnGetPageNumber callback type. A caller that
        // uses one callback object for both cannot tell the two results apart from the type alone.
        serviceCmdManager.filter(CountPagesCmd.class).execute(null, callback);
    }

    public void getCurrentPageIndex(OnGetPageNumber callback) {
        serviceCmdManager.filter(GetPageIndexCmd.class).execute(null, callback);
    }

    public void insertPicture(String picture, String bookmark) {
        // Sends the picture then the bookmark, with no callback, so success is not reported back
        // to the caller.
        serviceCmdManager.filter(InsertPictureCmd.class)
                .execute(new CommandParameters(new Object[]{picture, bookmark}), null);
    }

    /**
     * 设置特殊的 HTTP 标头以便下载文件时使用
     *
     * @param httpHeaders {@link CustomFields} 自定义的键值对信息
     * @return this
     */
    public DocumentsCompatAgent withHttpHeaders(CustomFields httpHeaders) {
        // Headers are stored globally on DocumentsAgent and affect later downloads, not only the
        // next one.
        DocumentsAgent.setHTTPHeaders(httpHeaders);
        return this;
    }

    public interface WPSWordParametersCallback {
        /**
         * Called synchronously inside withParameters; whatever it returns, including null, becomes
         * the staged word parameters.
         */
        WPSWordParameters prepare();
    }

    /**
     * Runs the callback immediately and stages its result, then returns an executor that delegates
     * to INSTANCE. The staged options are picked up by the next word open or create call, whether
     * it goes through this executor or is made directly on the agent.
     */
    public WordServiceExecutor withParameters(WPSWordParametersCallback callback) {
        preparedWordParameters = callback.prepare();
        return new WordServiceExecutor() {

            @Override
            public void createNewWordDocument(String title, String uploadAddress, CustomFields formFields) {
                // Calls the upload-address overload of createNewWordDocument, which merges and
                // then clears the staged word parameters.
                INSTANCE.createNewWordDocument(title, uploadAddress, formFields);
            }

            @Override
            public void openServerWordDocument(String title, String remoteAddress, String uploadAddress, CustomFields formFields, OfficeVersion version) {
                INSTANCE.openServerWordDocument(title, remoteAddress, uploadAddress, formFields, version);
            }

            @Override
            public void openLocalWordDocument(String title, String localAddress, String uploadAddress, CustomFields formFields, OfficeVersion version) {
                INSTANCE.openLocalWordDocument(title, localAddress, uploadAddress, formFields, version);
            }

            @Override
            public void openServerWordDocument(String title, String remoteAddress, String uploadAddress, CustomFields formFields, OfficeVersion version, String uniqueIdentifier) {
                INSTANCE.openServerWordDocument(title, remoteAddress, uploadAddress, formFields, version, uniqueIdentifier);
            }

            @Override
            public void openLocalWordDocument(String title, String localAddress, String uploadAddress, CustomFields formFields, OfficeVersion version, String ftpAddress) {
                INSTANCE.openLocalWordDocument(title, localAddress, uploadAddress, formFields, version, ftpAddress);
            }

            @Override
            public void openServerWordDocument(String title, String remoteAddress, FTPUploadingConfig ftpConfig, OfficeVersion version, String uniqueIdentifier) {
                INSTANCE.openServerWordDocument(title, remoteAddress, ftpConfig, version, uniqueIdentifier);
            }

            @Override
            public void openLocalWordDocument(String title, String localAddress, FTPUploadingConfig ftpConfig, OfficeVersion version, String uniqueIdentifier) {
                INSTANCE.openLocalWordDocument(title, localAddress, ftpConfig, version, uniqueIdentifier);
            }

            @Override
            public void openLocalWordDocument(String title, String localAddress, OfficeVersion version) {
                // Goes to the three-argument local open, which fills in null upload address and
                // form fields and hashes the title into the identifier.
                INSTANCE.openLocalWordDocument(title, localAddress, version);
            }
        };
    }

    public interface WPSExcelParametersCallback {
        WPSExcelParameters prepare();
    }

    /**
     * Stages the spreadsheet parameters the same way as the word overload. Unlike the word case,
     * the staged value is not cleared after use.
     */
    public ExcelServiceExecutor withParameters(WPSExcelParametersCallback callback) {
        preparedExcelParameters = callback.prepare();
        return new ExcelServiceExecutor() {

            @Override
            public void createNewExcelDocument(String title, String uploadAddress, CustomFields formFields) {
                INSTANCE.createNewExcelDocument(title, uploadAddress, formFields);
            }

            @Override
            public void openServerExcelDocument(String title, String remoteAddress, String uploadAddress, CustomFields formFields, OfficeVersion version) {
                INSTANCE.openServerExcelDocument(title, remoteAddress, uploadAddress, formFields, version);
            }

            @Override
            public void openLocalExcelDocument(String title, String localAddress, String uploadAddress, CustomFields formFields, OfficeVersion version) {
                INSTANCE.openLocalExcelDocument(title, localAddress, uploadAddress, formFields, version);
            }

            @Override
            public void openLocalExcelDocument(String title, String localAddress, OfficeVersion version) {
                // Passes null upload address and form fields. The identifier is then derived from
                // the title's MD5 by the five-argument overload.
                INSTANCE.openLocalExcelDocument(title, localAddress, null, null, version);
            }

        };
    }

    public interface WPSPresentationParametersCallback {
        WPSPresentationParameters prepare();
    }

    public PresentationServiceExecutor withParameters(WPSPresentationParametersCallback callback) {
        preparedPresentationParameters = callback.prepare();
        // The presentation executor maps its method names onto the PowerPoint-named methods of the
        // agent.
        return new PresentationServiceExecutor() {
            @Override
            public void createNewPresentationDocument(String title, String uploadAddress, CustomFields formFields) {
                INSTANCE.createNewPowerPointDocument(title, uploadAddress, formFields);
            }

            @Override
            public void openServerPresentationDocument(String title, String remoteAddress, String uploadAddress, CustomFields formFields, OfficeVersion version) {
                INSTANCE.openServerPowerPointDocument(title, remoteAddress, uploadAddress, formFields, version);
            }

            @Override
            public void openLocalPresentationDocument(String title, String localAddress, String uploadAddress, CustomFields formFields, OfficeVersion version) {
                INSTANCE.openLocalPowerPointDocument(title, localAddress, uploadAddress, formFields, version);
            }

            @Override
            public void openLocalPresentationDocument(String title, String localAddress, OfficeVersion version) {
                // Passes null upload address and form fields, matching the spreadsheet executor's
                // short local open.
                INSTANCE.openLocalPowerPointDocument(title, localAddress, null, null, version);
            }
        };
    }

    public void openServerPDFDocument(String title, String remoteAddress, String uploadAddress, CustomFields formFields) {
        // Uses a fixed default PDFSettings built from the constants shown, then delegates to the
        // overload that takes explicit settings.
        openServerPDFDocument(title, remoteAddress, uploadAddress,
                new PDFSettings(21, 61, 81, 7.5F),
                formFields);
    }

    public void openServerPDFDocument(String title, String remoteAddress, String uploadAddress, PDFSettings settings, CustomFields formFields) {
        // Form fields are global state on DocumentsAgent. Setting them first means each open call
        // replaces whatever fields the previous call left behind.
        DocumentsAgent.setFormFields(formFields);

        // Every PDF open path sets docType 1, whereas the office paths set 2. The upload
        // broadcasts are enabled just before the hand-off to editPDFDocument.
        Params params = new Params(SourceType.REMOTE);
        params.setDocType(1);
        params.setDocumentRemoteAddress(remoteAddress);
        params.setDocumentUploadAddress(uploadAddress);
        params.setDocumentTitle(title);
        enableUploadBroadcast(params);

        DocumentsAgent.editPDFDocument(params, settings);
    }
    /**
     * 打开服务器端 PDF 文档
     *
     * @param title         文档标题，需要包含文件后缀名
     * @param remoteAddress 文件远程地址
     * @param fcnf          FTP 上传配置
     * @param settings      PDF 引擎设置参数
     * @param formFields    表单键值对
     */
    public void openServerPDFDocument(String title, String remoteAddress, FTPUploadingConfig fcnf, PDFSettings settings, CustomFields formFields) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.REMOTE);
        params.setDocType(1);
        params.setDocumentRemoteAddress(remoteAddress);
        // The upload address is forced to null because the FTP configuration set on the next line
        // supplies the upload destination instead.
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(fcnf);
        params.setDocumentTitle(title);
        enableUploadBroadcast(params);

        DocumentsAgent.editPDFDocument(params, settings);
    }

    public void openLocalPDFDocument(String title, String localAddress, CustomFields formFields,String uploadAdress) {
        openLocalPDFDocument(title, localAddress,
                new PDFSettings(21, 61, 81, 7.5F), formFields,uploadAdress);
    }

    public void openLocalPDFDocument(String title, String localAddress, PDFSettings settings) {
        // The cast to String is needed at compile time. A bare null would match both the String
        // and the FTPUploadingConfig five-argument overloads and be ambiguous.
        openLocalPDFDocument(title, localAddress, settings, null, (String) null);
    }

    /**
     * 打开本地 PDF 文档
     *
     * @param title         文档标题，需要包含文件后缀名
     * @param localAddress  文件本地地址
     * @param settings      PDF 引擎设置参数
     * @param formFields    表单键值对
     * @param uploadAddress 上传地址
     */
    public void openLocalPDFDocument(String title, String localAddress, PDFSettings settings, CustomFields formFields, String uploadAddress) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.LOCAL);
        params.setDocType(1);
        params.setDocumentLocalAddress(localAddress);
        params.setDocumentUploadAddress(uploadAddress);
        params.setDocumentTitle(title);
        enableUploadBroadcast(params);

        DocumentsAgent.editPDFDocument(params, settings);
    }



    /**
     * 打开本地 PDF 文档
     *
     * @param title         文档标题，需要包含文件后缀名
     * @param localAddress  文件本地地址
     * @param settings      PDF 引擎设置参数
     * @param formFields    表单键值对
     * @param fcnf          FTP 上传配置
     */
    public void openLocalPDFDocument(String title, String localAddress, PDFSettings settings, CustomFields formFields, FTPUploadingConfig fcnf) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.LOCAL);
        params.setDocType(1);
        params.setDocumentLocalAddress(localAddress);
        params.setDocumentUploadAddress(null);
        params.setDocumentTitle(title);
        params.setFtpUploadingConfig(fcnf);
        enableUploadBroadcast(params);

        DocumentsAgent.editPDFDocument(params, settings);
    }

    /**
     * 使用精确参数打开服务器版 PDF 文档
     *
     * @param params     {@link Params}
     * @param settings   {@link PDFSettings}
     * @param formFields 表单键值对
     */
    public void openServerPDFDocument(Params params, PDFSettings settings, CustomFields formFields) {
        // The caller's Params is used as given; only the three upload broadcast flags are added to
        // it before the hand-off.
        DocumentsAgent.setFormFields(formFields);
        enableUploadBroadcast(params);
        DocumentsAgent.editPDFDocument(params, settings);
    }

    /**
     * 打开服务器端 WORD 文档
     *
     * @param title         文档标题，需要包含文件后缀名
     * @param remoteAddress 文件远程地址
     * @param fcnf          FTP 上传配置
     * @param version       WORD 版本
     */
    public void openServerWordDocument(String title, String remoteAddress, FTPUploadingConfig fcnf,
                                       OfficeVersion version) {
        // The identifier defaults to the MD5 of the title. Two documents with the same title, for
        // example two "report.docx" files from different servers, therefore get the same
        // identifier.
        openServerWordDocument(title, remoteAddress, fcnf, version, MD5Utils.md5(title));
    }

    /**
     * 打开本地 WORD 文档
     *
     * @param title        文档标题，需要包含文件后缀名
     * @param localAddress 文件本地地址
     * @param version      WORD 版本
     */
    public void openLocalWordDocument(String title, String localAddress, OfficeVersion version) {
        // Null upload address and form fields, plus an identifier hashed from the title, make this
        // the simplest local word open.
        openLocalWordDocument(title, localAddress, null, null, version, MD5Utils.md5(title));
    }

    public void openLocalWordDocument(String title, String localAddress, String uploadAddress, CustomFields formFields, OfficeVersion version) {
        openLocalWordDocument(title, localAddress, uploadAddress, formFields, version, MD5Utils.md5(title));
    }

    public void openServerWordDocument(String title, String remoteAddress, String uploadAddress, CustomFields formFields, OfficeVersion version) {
        openServerWordDocument(title, remoteAddress, uploadAddress, formFields, version, MD5Utils.md5(title));
    }

    public void openLocalWordDocument(String title, String localAddress, FTPUploadingConfig fcnf, OfficeVersion version) {
        openLocalWordDocument(title, localAddress, fcnf, version, MD5Utils.md5(title));
    }

    /**
     * 打开服务器端 WORD 文档
     *
     * @param title         文档标题，需要包含文件后缀名
     * @param remoteAddress 文件远程地址
     * @param uploadAddress 上传地址
     * @param formFields    表单键值对
     * @param version       WORD 版本
     */
    public void openServerWordDocument(String title, String remoteAddress, String uploadAddress,
                                       CustomFields formFields, OfficeVersion version, String uniqueIdentifier) {
        // The identifier set here can still be replaced by setupPreparedWPSWordProps, which runs
        // after the title and identifier are in place.
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.REMOTE);
        params.setDocType(2);
        params.setDocumentRemoteAddress(remoteAddress);
        params.setDocumentUploadAddress(uploadAddress);
        params.setOfficeVersion(version);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);
        // Must come after setDocumentTitle, because the merge hashes getDocumentTitle() when the
        // staged parameters carry no identifier.
        setupPreparedWPSWordProps(params);
        enableUploadBroadcast(params);
 
        DocumentsAgent.editWord(params);
    }

    /**
     * 打开服务器端 WORD 文档
     *
     * @param title         文档标题，需要包含文件后缀名
     * @param remoteAddress 文件远程地址
     * @param fileConfig    FTP 上传配置
     * @param version       WORD 版本
     */
    public void openServerWordDocument(String title, String remoteAddress,
                                       FTPUploadingConfig fileConfig, OfficeVersion version, String uniqueIdentifier) {
        // FTP word paths take no form fields, so they clear any fields left by an earlier call.
        DocumentsAgent.setFormFields(null);

        Params params = new Params(SourceType.REMOTE);
        params.setDocType(2);
        params.setDocumentRemoteAddress(remoteAddress);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(fileConfig);
        params.setOfficeVersion(version);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);
        setupPreparedWPSWordProps(params);
        enableUploadBroadcast(params);
 
        DocumentsAgent.editWord(params);
    }

    /**
     * 打开本地 WORD 文档
     *
     * @param title         文档标题，需要包含文件后缀名
     * @param localAddress  文件本地地址
     * @param uploadAddress 上传地址
     * @param formFields    表单键值对
     * @param version       WORD 版本
     */
    public void openLocalWordDocument(String title, String localAddress, String uploadAddress,
                                      CustomFields formFields, OfficeVersion version, String uniqueIdentifier) {
        // Same build as the remote word open, except that the source is LOCAL and the local
        // address is set in place of the remote one.
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.LOCAL);
        params.setDocType(2);
        params.setDocumentLocalAddress(localAddress);
        params.setDocumentUploadAddress(uploadAddress);
        params.setOfficeVersion(version);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);
        setupPreparedWPSWordProps(params);
        enableUploadBroadcast(params);


        DocumentsAgent.editWord(params);
    }

    /**
     * 打开本地 WORD 文档
     *
     * @param title      文档标题，需要包含文件后缀名
     * @param localAddress 文件本地地址
     * @param fcnf       FTP 上传配置
     * @param version    WORD 版本
     */
    public void openLocalWordDocument(String title, String localAddress,
                                      FTPUploadingConfig fcnf, OfficeVersion version, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(null);

        Params params = new Params(SourceType.LOCAL);
        params.setDocType(2);
        params.setDocumentLocalAddress(localAddress);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(fcnf);
        params.setOfficeVersion(version);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);
        setupPreparedWPSWordProps(params);
        enableUploadBroadcast(params);

        DocumentsAgent.editWord(params);
    }

    /**
     * Copies the staged word options onto params once and then clears them. Menu hidden and
     * disabled lists are not stored on params; they are sent straight to the option service as
     * parcels under the key "Bundle".
     */
    private void setupPreparedWPSWordProps(Params params) {
        if (preparedWordParameters != null) {
            // Falls back to "Normal" when no open-in-view mode was staged.
            params.setDocMode(preparedWordParameters.getOpenInView() != null ? preparedWordParameters.getOpenInView() : "Normal");
            params.setReviseUser(preparedWordParameters.getUsername());
            params.setEnterReviseMode(preparedWordParameters.isRevisionMode());
            params.setShowReviewPanel(preparedWordParameters.isShowReviewPanel());
            String uniqueIdentifier = preparedWordParameters.getUniqueIdentifier();
            params.setAlertOnUploadFailed(preparedWordParameters.shouldAlertOnUploadFailed());
            // The caller's identifier is overwritten here. A staged identifier wins; without one,
            // the MD5 of the document title is used, which for a null title depends on MD5Utils.
            params.setUniqueIdentifier(uniqueIdentifier == null ? MD5Utils.md5(params.getDocumentTitle()) : uniqueIdentifier);
            params.setInkColor(preparedWordParameters.getInkColor());
            params.setInkWidth(preparedWordParameters.getInkWidth());
            params.setUsePenMode(preparedWordParameters.isUsePenMode());
            params.setDeleteFileAfterUploadComplete(preparedWordParameters.isDeleteLocalFile());
            
            WPSMenuBarViewHiddenList hiddenList = preparedWordParameters.getMenuBarViewHiddenList();
            if (hiddenList != null) {
                Bundle args = new Bundle();
                args.putParcelable("Bundle", hiddenList);
                // Sent through the bridge as a side effect at preparation time, before editWord or
                // createWord is called.
                DocumentsAgent.getBridge().sendToWPSOptionService(4400, args);
            }
            WPSMenuBarViewDisabledList disabledList = preparedWordParameters.getMenuBarViewDisabledList();
            if (disabledList != null) {
                Bundle args = new Bundle();
                args.putParcelable("Bundle", disabledList);
                DocumentsAgent.getBridge().sendToWPSOptionService(4401, args);
            }
            // Clearing the field makes the staged options one-shot; a second open call runs with
            // no staged options unless withParameters is called again.
            preparedWordParameters = null;
        }
    }

    /**
     * 打开服务器端 EXCEL 文档
     *
     * @param title         文档标题，需要包含文件后缀名
     * @param remoteAddress 文件远程地址
     * @param uploadAddress 上传地址
     * @param formFields    表单键值对
     * @param version       EXCEL 版本
     */
    public void openServerExcelDocument(String title, String remoteAddress, String uploadAddress, CustomFields formFields, OfficeVersion version) {
        // Derives the identifier from the title's MD5 before delegating, just like the word
        // overloads.
        openServerExcelDocument(title, remoteAddress, uploadAddress, formFields, version, MD5Utils.md5(title));
    }

    /**
     * 打开本地 EXCEL 文档
     *
     * @param title         文档标题，需要包含文件后缀名
     * @param localAddress  文件本地地址
     * @param uploadAddress 上传地址
     * @param formFields    表单键值对
     * @param version       EXCEL 版本
     */
    public void openLocalExcelDocument(String title, String localAddress, String uploadAddress, CustomFields formFields, OfficeVersion version) {
        openLocalExcelDocument(title, localAddress, uploadAddress, formFields, version, MD5Utils.md5(title));
    }

    /**
     * 打开服务器端 EXCEL 文档
     *
     * @param title            文档标题，需要包含文件后缀名
     * @param remoteAddress    文件远程地址
     * @param uploadAddress    上传地址
     * @param formFields       表单键值对
     * @param version          EXCEL 版本
     * @param uniqueIdentifier 文档标识符
     */
    public void openServerExcelDocument(String title, String remoteAddress, String uploadAddress, CustomFields formFields,
                                        OfficeVersion version, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.REMOTE);
        // Spreadsheet paths also use docType 2, the same value as the word paths; the document
        // kind is chosen by calling editExcel rather than by this number.
        params.setDocType(2);
        params.setDocumentRemoteAddress(remoteAddress);
        params.setDocumentUploadAddress(uploadAddress);
        params.setOfficeVersion(version);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        // Runs after the identifier is set, so a staged identifier replaces it, even when the
        // staged identifier is null.
        setupPreparedExcelParameters(params);
        enableUploadBroadcast(params);

        DocumentsAgent.editExcel(params);
    }

    /**
     * 打开本地 EXCEL 文档
     *
     * @param title            文档标题，需要包含文件后缀名
     * @param localAddress     文件本地地址
     * @param uploadAddress    上传地址
     * @param formFields       表单键值对
     * @param version          EXCEL 版本
     * @param uniqueIdentifier 文档标识符
     */
    public void openLocalExcelDocument(String title, String localAddress, String uploadAddress, CustomFields formFields,
                                       OfficeVersion version, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.LOCAL);
        params.setDocType(2);
        params.setDocumentLocalAddress(localAddress);
        params.setDocumentUploadAddress(uploadAddress);
        params.setOfficeVersion(version);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        setupPreparedExcelParameters(params);
        enableUploadBroadcast(params);

        DocumentsAgent.editExcel(params);
    }

    /**
     * 打开服务器端 EXCEL 文档
     *
     * @param title         文档标题，需要包含文件后缀名
     * @param remoteAddress 文件远程地址
     * @param fcnf          FTP 上传配置
     * @param formFields    表单键值对
     * @param version       EXCEL 版本
     * @param uniqueIdentifier 文档标识符
     */
    public void openServerExcelDocument(String title, String remoteAddress, FTPUploadingConfig fcnf, CustomFields formFields,
                                        OfficeVersion version, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.REMOTE);
        params.setDocType(2);
        params.setDocumentRemoteAddress(remoteAddress);
        params.setDocumentUploadAddress(null);
        // FTP spreadsheet paths keep the caller's form fields, unlike the FTP word paths, which
        // clear them.
        params.setFtpUploadingConfig(fcnf);
        params.setOfficeVersion(version);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        setupPreparedExcelParameters(params);
        enableUploadBroadcast(params);

        DocumentsAgent.editExcel(params);
    }

    /**
     * 打开本地 EXCEL 文档
     *
     * @param title            文档标题，需要包含文件后缀名
     * @param localAddress     文件本地地址
     * @param fcnf             FTP 上传配置
     * @param formFields       表单键值对
     * @param version          EXCEL 版本
     * @param uniqueIdentifier 文档标识符
     */
    public void openLocalExcelDocument(String title, String localAddress, FTPUploadingConfig fcnf, CustomFields formFields,
                                       OfficeVersion version, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.LOCAL);
        params.setDocType(2);
        params.setDocumentLocalAddress(localAddress);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(fcnf);
        params.setOfficeVersion(version);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        setupPreparedExcelParameters(params);
        enableUploadBroadcast(params);

        DocumentsAgent.editExcel(params);
    }

    /**
     * Only the identifier is taken from the staged spreadsheet parameters; no other option from
     * them is applied here.
     */
    private void setupPreparedExcelParameters(Params params) {
        if (preparedExcelParameters != null) {
            params.setUniqueIdentifier(preparedExcelParameters.getUniqueIdentifier());
        }
    }

    /**
     * 打开服务器端 POWERPOINT 文档
     *
     * @param title         文档标题，需要包含文件后缀名
     * @param remoteAddress 文件远程地址
     * @param uploadAddress 上传地址
     * @param formFields    表单键值对
     * @param version       POWERPOINT 版本
     */
    public void openServerPowerPointDocument(String title, String remoteAddress, String uploadAddress, CustomFields formFields, OfficeVersion version) {
        openServerPowerPointDocument(title, remoteAddress, uploadAddress, formFields, version, MD5Utils.md5(title));
    }

    /**
     * 打开本地 POWERPOINT 文档
     *
     * @param title         文档标题，需要包含文件后缀名
     * @param localAddress  文件本地地址
     * @param uploadAddress 上传地址
     * @param formFields    表单键值对
     * @param version       POWERPOINT 版本
     */
    public void openLocalPowerPointDocument(String title, String localAddress, String uploadAddress, CustomFields formFields, OfficeVersion version) {
        openLocalPowerPointDocument(title, localAddress, uploadAddress, formFields, version, MD5Utils.md5(title));
    }

    /**
     * 打开服务器端 POWERPOINT 文档
     *
     * @param title            文档标题，需要包含文件后缀名
     * @param remoteAddress    文件远程地址
     * @param uploadAddress    上传地址
     * @param formFields       表单键值对
     * @param version          POWERPOINT 版本
     * @param uniqueIdentifier 文档标识符
     */
    public void openServerPowerPointDocument(String title, String remoteAddress, String uploadAddress, CustomFields formFields,
                                             OfficeVersion version, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.REMOTE);
        params.setDocType(2);
        params.setDocumentRemoteAddress(remoteAddress);
        params.setDocumentUploadAddress(uploadAddress);
        params.setOfficeVersion(version);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        // Same override rule as the spreadsheet path: a staged presentation identifier replaces
        // the one passed in.
        setupPreparedPresentationParameters(params);
        enableUploadBroadcast(params);

        DocumentsAgent.editPresentation(params);
    }

    /**
     * 打开服务器端 POWERPOINT 文档
     *
     * @param title            文档标题，需要包含文件后缀名
     * @param remoteAddress    文件远程地址
     * @param fcnf             FTP 上传配置
     * @param formFields       表单键值对
     * @param version          POWERPOINT 版本
     * @param uniqueIdentifier 文档标识符
     */
    public void openServerPowerPointDocument(String title, String remoteAddress, FTPUploadingConfig fcnf, CustomFields formFields,
                                             OfficeVersion version, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.REMOTE);
        params.setDocType(2);
        params.setDocumentRemoteAddress(remoteAddress);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(fcnf);
        params.setOfficeVersion(version);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        setupPreparedPresentationParameters(params);
        enableUploadBroadcast(params);

        DocumentsAgent.editPresentation(params);
    }

    /**
     * 打开本地 POWERPOINT 文档
     *
     * @param title            文档标题，需要包含文件后缀名
     * @param localAddress     文件本地地址
     * @param uploadAddress    上传地址
     * @param formFields       表单键值对
     * @param version          POWERPOINT 版本
     * @param uniqueIdentifier 文档标识符
     */
    public void openLocalPowerPointDocument(String title, String localAddress, String uploadAddress, CustomFields formFields,
                                            OfficeVersion version, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.LOCAL);
        params.setDocType(2);
        params.setDocumentLocalAddress(localAddress);
        params.setDocumentUploadAddress(uploadAddress);
        params.setOfficeVersion(version);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        setupPreparedPresentationParameters(params);
        enableUploadBroadcast(params);

        DocumentsAgent.editPresentation(params);
    }

    /**
     * 打开本地 POWERPOINT 文档
     *
     * @param title         文档标题，需要包含文件后缀名
     * @param localAddress  文件本地地址
     * @param fcnf          FTP 上传配置
     * @param formFields    表单键值对
     * @param version       POWERPOINT 版本
     */
    public void openLocalPowerPointDocument(String title, String localAddress, FTPUploadingConfig fcnf, CustomFields formFields,
                                            OfficeVersion version, String uniqueIdentifier) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.LOCAL);
        params.setDocType(2);
        params.setDocumentLocalAddress(localAddress);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(fcnf);
        params.setOfficeVersion(version);
        params.setDocumentTitle(title);
        params.setUniqueIdentifier(uniqueIdentifier);

        setupPreparedPresentationParameters(params);
        enableUploadBroadcast(params);

        DocumentsAgent.editPresentation(params);
    }

    /**
     * Applies only the staged identifier. Because the field is never cleared, it affects every
     * later presentation call.
     */
    private void setupPreparedPresentationParameters(Params params) {
        if (preparedPresentationParameters != null) {
            params.setUniqueIdentifier(preparedPresentationParameters.getUniqueIdentifier());
        }
    }

    /**
     * 打开服务器端图像文件
     *
     * @param title     文件标题
     * @param address   文件的地址
     * @param imageType {@link ImageFileType} 图像文件的后缀名
     */
    public void openServerImageDocument(String title, String address, ImageFileType imageType) {
        // No Params is built; the address, title and type go straight to DocumentsAgent, and no
        // upload broadcasts are configured.
        DocumentsAgent.openImageFile(address, title, imageType);
    }

    /**
     * 打开本地图片文件
     *
     * @param title        文件标题
     * @param localAddress 本地图片地址
     * @param imageType    {@link ImageFileType} 图像文件的后缀名
     */
    public void openLocalImageDocument(String title, String localAddress, ImageFileType imageType) {
        // Local images are shown by this app's own preview activity, which receives only the path
        // under "OpenFile"; the title and image type are not passed to it.
        Intent intent = new Intent(context.get(), ImagePreviewActivity.class);
        intent.putExtra("OpenFile", localAddress);
        context.get().startActivity(intent);
    }

    /**
     * 精确参数打开本地图片文件
     *
     * @param params    {@link Params} 文件标题
     * @param imageType {@link ImageFileType} 图像文件的后缀名
     */
    public void openLocalImageDocument(Params params, ImageFileType imageType) {
        // The caller's Params is passed through unchanged, together with the image type.
        DocumentsAgent.openImageFile(params, imageType);
    }

    public void openServerXPSDocument(String title, String remoteAddress) {
        // Same direct pass-through as the server image open, with the title as the second
        // argument.
        DocumentsAgent.openXPSFile(remoteAddress, title);
    }

    @Deprecated
    public void openLocalXPSDocument(String title, String remoteAddress) {
        Params params = new Params(SourceType.LOCAL);
        params.setFileType("xps");
        params.setDocumentRemoteAddress(remoteAddress);
        params.setDocumentTitle(title);
        DocumentsAgent.openXPSFile(params, title);
    }

    public void openLocalXPSDocument(Params params) {
        // Reuses the title stored in params as the separate title argument.
        DocumentsAgent.openXPSFile(params, params.getDocumentTitle());
    }

    /**
     * Create paths build Params with source NEW and the LATEST version, and set no remote or local
     * address. They do not call enableUploadBroadcast, so their broadcast flags are whatever
     * Params holds by default.
     */
    public void createNewWordDocument(String title, String uploadAddress, CustomFields formFields) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.NEW);
        params.setDocType(2);
        params.setOfficeVersion(OfficeVersion.LATEST);
        params.setDocumentUploadAddress(uploadAddress);
        params.setDocumentTitle(title);
        // The title is already set, so the merge's MD5 fallback hashes it; staged word options are
        // consumed here as well.
        setupPreparedWPSWordProps(params);

        DocumentsAgent.createWord(params);
    }

    public void createNewWordDocument(String title, FTPUploadingConfig fcnf, CustomFields formFields) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.NEW);
        params.setDocType(2);
        params.setOfficeVersion(OfficeVersion.LATEST);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(fcnf);
        params.setDocumentTitle(title);
        setupPreparedWPSWordProps(params);

        DocumentsAgent.createWord(params);
    }

    public void createNewExcelDocument(String title, String uploadAddress, CustomFields formFields) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.NEW);
        params.setDocType(2);
        params.setOfficeVersion(OfficeVersion.LATEST);
        params.setDocumentUploadAddress(uploadAddress);
        params.setDocumentTitle(title);
        setupPreparedExcelParameters(params);

        DocumentsAgent.createExcel(params);
    }

    public void createNewExcelDocument(String title, FTPUploadingConfig fcnf, CustomFields formFields) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.NEW);
        params.setDocType(2);
        params.setOfficeVersion(OfficeVersion.LATEST);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(fcnf);
        params.setDocumentTitle(title);
        setupPreparedExcelParameters(params);

        DocumentsAgent.createExcel(params);
    }

    public void createNewPowerPointDocument(String title, String uploadAddress, CustomFields formFields) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.NEW);
        params.setDocType(2);
        params.setOfficeVersion(OfficeVersion.LATEST);
        params.setDocumentUploadAddress(uploadAddress);
        params.setDocumentTitle(title);
        setupPreparedPresentationParameters(params);

        DocumentsAgent.createPresentation(params);
    }

    public void createNewPowerPointDocument(String title, FTPUploadingConfig fcnf, CustomFields formFields) {
        DocumentsAgent.setFormFields(formFields);

        Params params = new Params(SourceType.NEW);
        params.setDocType(2);
        params.setOfficeVersion(OfficeVersion.LATEST);
        params.setDocumentUploadAddress(null);
        params.setFtpUploadingConfig(fcnf);
        params.setDocumentTitle(title);
        setupPreparedPresentationParameters(params);

        DocumentsAgent.createPresentation(params);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is the "not installed" signal.
     */
    public boolean isWPSAppInstalled(PackageManager pm, WPSAppEdition edition) {
        String pkgName = getWPSPackageName(edition);
        if (pkgName == null) {
            return false;
        }
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException notFound) {
            return false;
        }
    }

    /**
     * Scans the full installed-application list and returns the enabled flag of the first match.
     * An installed but disabled package gives false, the same answer as a missing one.
     */
    public boolean isWPSAppEnabled(PackageManager pm, WPSAppEdition edition) {
        String pkgName = getWPSPackageName(edition);
        if (pkgName == null) {
            return false;
        }
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : installedApps) {
            if (app.packageName.equals(pkgName)) {
                return app.enabled;
            }
        }
        return false;
    }

    /**
     * The trailing null return satisfies the compiler for a switch without a default; all three
     * current constants return before it.
     */
    private String getWPSPackageName(WPSAppEdition edition) {
        switch (edition) {
            case HUA_WEI_CUSTOM:
                return "com.kingsoft.moffice_pro_hw";
            case PROFESSIONAL:
                return "com.kingsoft.moffice_pro";
            case PERSONAL:
                return "com.kingsoft.moffice_ent";
        }
        return null;
    }

    /**
     * 开启上传开始、失败、完成时的广播通知
     */
    private void enableUploadBroadcast(Params params) {
        // Sets the begin, failed and complete flags to 1 on every Params passed in, so the upload
        // state changes are broadcast for that document.
        params.sendBroadcastOnUploadBegins(1);
        params.sendBroadcastOnUploadFailed(1);
        params.sendBroadcastOnUploadComplete(1);
    }

    /**
     * No-op adapter for LifecycleListener; a subclass overrides only the callbacks it needs and
     * inherits empty bodies for the rest.
     */
    @SuppressWarnings("unused")
    public static class LifecycleListenerImpl implements LifecycleListener {

        @Override
        public void onDocumentOpenFailed(Exception exception) {

        }

        /**
         * 文档初始化开始
         *
         * @param localOrDocId 本地文档路径或者文档id
         */
        @Override
        public void onStartOpenDocument(String localOrDocId,boolean isOpenById) {

        }



        @Override
        public void onDocumentOpened(int docType,OfficeFileType fileType) {

        }
        
        /**
         * PDF 扩展引擎启动完毕
         */
        @Override
        @ScheduleToRemove
        @Deprecated
        public void onPDFServiceAttached() {

        }

        @Override
        public void onDocServiceAttached(String filePath) {

        }

        @Override
        public void onDocServiceDetached(String filePath) {

        }

        /**
         * 文档关闭时回调，回传关闭服务对应的本地存储文件地址。
         *
         * @param filePath          文件路径
         * @param isBackgroundClose 是否后台关闭
         */
        @Override
        public void onDocumentClosed(String filePath,boolean isBackgroundClose) {

        }

        @Override
        @ScheduleToRemove
        @Deprecated
        public void onDocumentClosed(String filePath) {

        }

        @Override
        public void onDownloadStart(String filePath) {

        }

        @Override
        public void onDownloadFailed(int errorCode, String errorMessage) {

        }

        @Override
        public void onDownloadComplete(String filePath) {

        }

        @Override
        public void onDownloadProgress(long downloaded, long total, int percents, String filePath) {

        }

        @Override
        @ScheduleToRemove
        @Deprecated
        public void onUploadSucceed(int docType, String id, String batchId, String path, String title, SourceType fileType, CustomFields formFields, String response) {

        }

        @Override
        public void onUploadSucceed(String batchId, String response) {

        }

        @Override
        @ScheduleToRemove
        @Deprecated
        public void onUploadFailed(int docType,String id,String batchId, String path, String title, SourceType fileType, CustomFields formFields,int failedCount, int tryCount) {

        }

        @Override
        public void onUploadFailed(String batchId, String reason) {

        }

        @Override
        public void onStartUpload(String id, String path, String title, String formFields) {

        }

        @Override
        @ScheduleToRemove
        @Deprecated
        public void onStartUpload(String id,String batchId, String path, String title, SourceType fileType, CustomFields formFields) {

        }
    }

    /**
     * Extends the download event interface, which lets the agent's four download forwarders call
     * the listener with the same signatures.
     */
    public interface LifecycleListener extends DocumentsEvents.OnDownloadDocumentEvents {
        void onDocumentOpenFailed(final Exception exception);

        /**
         * 文档初始化开始
         *
         * @param localOrDocId 本地文档路径或者文档id
         */
        void onStartOpenDocument(String localOrDocId, boolean isOpenById);

        public void onDocumentOpened(int docType,OfficeFileType docFormatType);

        /**
         * PDF 扩展引擎启动完毕
         */
        @Deprecated
        void onPDFServiceAttached();

        /**
         * OfficeService 服务启动完毕
         */
        void onDocServiceAttached(String filePath);

        /**
         * OfficeService 服务关闭完毕
         */
        void onDocServiceDetached(String filePath);

        /**
         * 文档关闭时回调，回传关闭服务对应的本地存储文件地址。
         *
         * @param fileLocalRealPath 文件路径
         */
        @Deprecated
        void onDocumentClosed(String fileLocalRealPath);

        void onDocumentClosed(String filePath,boolean isBackgroundClose);

        /**
         * 开始下载文件
         *
         * @param url 下载地址
         */
        void onDownloadStart(String url);

        /**
         * 下载 PDF|WORD|EXCEL|POWERPOINT|XPS|IMAGE 某一个文件失败
         *
         * @param errorType 错误类型
         * @param errorCode 错误码
         */
        void onDownloadFailed(int errorType, String errorCode);

        /**
         * PDF WORD EXCEL POWERPOINT XPS IMAGE 文档下载完成
         *
         * @param url 下载文档的地址
         */
        void onDownloadComplete(String url);

        /**
         * @param hasDownloaded        已经下载了的文件大小
         * @param total                总计需要下载的文件大小
         * @param totalDownloadPercent 总下载过程的百分比，最高100
         * @param docTitle             文档标题
         */
        void onDownloadProgress(long hasDownloaded, long total, int totalDownloadPercent, String docTitle);

        /**
         * 即将开始上传
         */
        @Deprecated
        void onStartUpload(String fileId,String batchId, String filePath, String name, SourceType sourceType, CustomFields customFields);

        void onStartUpload(String fileId, String filePath, String name, String fields);

        /**
         * 上传结束，触发此函数，并告诉使用者上传结果，请根据 response 自行解析
         *
         * @param docType      文档类型
         * @param fileId       本次上传动作的唯一 ID
         * @param cid          本次打开文件的唯一 ID
         * @param path         本次上传文件的本地路径
         * @param title        本次上传文件的保存时文件名称
         * @param sourceType   文档来源类型
         * @param customFields 本次上传文件的相关表单键值对
         * @param response     上传成功后返回的数据
         */
        @Deprecated
        void onUploadSucceed(int docType,String fileId,String cid,String path, String title, SourceType sourceType, CustomFields customFields, String response);

        void onUploadSucceed(String sid, String response);

        /**
         * 上传失败，触发此函数，并告诉使用者上传结果，请根据重试次数在合适的场合自行处理失败的结果
         *
         * @param docType      文档类型
         * @param fileId       本次上传动作的唯一 ID
         * @param cid          本次打开文件的唯一 ID
         * @param path         本次上传文件的本地路径
         * @param title        本次上传文件的保存时文件名称
         * @param sourceType   文档来源类型
         * @param customFields 本次上传文件的相关表单键值对
         * @param failedCount  当前已经失败的上传次数
         * @param tryCount     容许最大的上传次数
         */
        @Deprecated
        void onUploadFailed(int docType,String fileId,String cid,String path, String title, SourceType sourceType, CustomFields customFields, int failedCount, int tryCount);

        void onUploadFailed(String sid, String reason);
    }

    /**
     * Returned by withParameters so that staging word options and opening the document can be
     * chained; every method delegates to the same-named agent method.
     */
    public interface WordServiceExecutor {
        void createNewWordDocument(String title, String ftpAddress, CustomFields formFields);

        void openServerWordDocument(String title, String remoteAddress, String uploadAddress, CustomFields formFields, OfficeVersion version);

        void openLocalWordDocument(String title, String localAddress, String uploadAddress, CustomFields formFields, OfficeVersion version);

        void openServerWordDocument(String title, String remoteAddress, String uploadAddress, CustomFields formFields, OfficeVersion version, String uniqueIdentifier);

        void openLocalWordDocument(String title, String remoteAddress, String uploadAddress, CustomFields formFields, OfficeVersion version, String uniqueIdentifier);

        void openServerWordDocument(String title, String remoteAddress, FTPUploadingConfig fileConfig, OfficeVersion version, String uniqueIdentifier);

        void openLocalWordDocument(String title, String remoteAddress, FTPUploadingConfig fileConfig, OfficeVersion version, String uniqueIdentifier);

        void openLocalWordDocument(String title, String localAddress, OfficeVersion version);
    }

    public interface ExcelServiceExecutor {
        void createNewExcelDocument(String title, String ftpAddress, CustomFields formFields);

        void openServerExcelDocument(String title, String remoteAddress, String uploadAddress, CustomFields formFields, OfficeVersion version);

        void openLocalExcelDocument(String title, String localAddress, String uploadAddress, CustomFields formFields, OfficeVersion version);

        void openLocalExcelDocument(String title, String localAddress, OfficeVersion version);
    }

    public interface PresentationServiceExecutor {
        void createNewPresentationDocument(String title, String ftpAddress, CustomFields formFields);

        void openServerPresentationDocument(String title, String remoteAddress, String uploadAddress, CustomFields formFields, OfficeVersion version);

        void openLocalPresentationDocument(String title, String localAddress, String uploadAddress, CustomFields formFields, OfficeVersion version);

        void openLocalPresentationDocument(String title, String localAddress, OfficeVersion version);
    }

    /**
     * 取消所有等待中的下载任务
     */
    public void cancelAllPendingDownload() {
        // Delegates to DocumentsAgent; queued downloads that are dropped this way may never reach
        // the download callbacks.
        DocumentsAgent.cancelAllPendingDownload();
    }

    public void onConfigurationChanged() {

    }

    /**
     * 用于监视上传广播进度
     */
    public static class DocumentsCompatAgentPostWatcher extends AbstractService {

        /**
         * Messages are dropped without logging when no agent exists or no listener is set. A
         * missing bundle is logged and dropped; otherwise message.what selects the upload
         * callback.
         */
        @Override
        protected void onReceiveMessage(Message message) throws RemoteException {

            if (INSTANCE != null && INSTANCE.lifecycleListener != null) {
                Bundle bundle = message.getData();
                if (bundle == null) {
                    Log.e(TAG, "invalid message");
                    return;
                }

                switch (message.what) {
                    case 10980: {
                        // For the start message, the bundle's "URL" string is passed as the fourth
                        // argument of onStartUpload, the parameter named fields.
                        String fileId = bundle.getString("BATCH_ID");
                        String localPath = bundle.getString("PATH");
                        String title = bundle.getString("TITLE");
                        String uploadingUrl = bundle.getString("URL");
                        INSTANCE.lifecycleListener.onStartUpload(fileId,localPath, title, uploadingUrl);
                    }
                    break;
                    case 10981: {
                        String id = bundle.getString("BATCH_ID");
                        // Supplies a fixed default text when the message carries no "RESPONSE", so
                        // the listener never receives null from this key.
                        String response = bundle.getString("RESPONSE", "提交文件完成");
                        INSTANCE.lifecycleListener.onUploadSucceed(id,response);
                    }
                    break;
                    case 10982: {
                        String id = bundle.getString("BATCH_ID");
                        int currentCount = bundle.getInt("FAILED_COUNT", 0);
                        int maxCount = bundle.getInt("TRY_COUNT", 0);
                        String reason = bundle.getString("FAILED_REASON");
                        // Only the batch id and the failure reason are passed to the listener. A
                        // reason missing from the bundle arrives as null.
                        INSTANCE.lifecycleListener.onUploadFailed(id,reason);
                    }
                    break;
                }
            }

        }
    }
}
