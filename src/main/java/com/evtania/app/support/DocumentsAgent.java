/*
 * Static facade that keeps a weak reference to the caller's context, saves codes in shared
 * preferences, and builds one DocumentsBridge through which the create, edit, view and download
 * requests below are sent as Bundles. A connect overload must run before those requests, because
 * they read bridge and _context without checking them. doConnect either creates the bridge or
 * restarts its service group, then installs the support components and the command set. Form
 * fields and HTTP headers live in two shared CustomFields objects whose lists are refilled in
 * place, so the edit Bundles carry those same instances. The nested DocumentEvtWatcher receives
 * result messages and passes them to the static listener lists, which destroy clears along with
 * the components and commands.
 */
package com.evtania.app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.evtania.app.office.support.pdf.params.PDFSettings;
import com.evtania.app.service.AbstractService;
import com.evtania.app.support.appcompat.Product;
import com.evtania.app.support.commands.AcceptAllRevisionsCmd;
import com.evtania.app.support.commands.CountPagesCmd;
import com.evtania.app.support.commands.DenyAllRevisionsCmd;
import com.evtania.app.support.commands.EnterRevisionModeCmd;
import com.evtania.app.support.commands.ExitRevisionModeCmd;
import com.evtania.app.support.commands.ExportPageToImageCmd;
import com.evtania.app.support.commands.GetPageIndexCmd;
import com.evtania.app.support.commands.InsertPictureCmd;
import com.evtania.app.support.commands.ProtectDocumentCmd;
import com.evtania.app.support.commands.ReplaceBookmarkContentCmd;
import com.evtania.app.support.commands.RetrieveBookmarkContentCmd;
import com.evtania.app.support.commands.RetrieveBookmarksCmd;
import com.evtania.app.support.commands.WPSDocumentServiceCmdManager;
import com.evtania.app.support.commands.WPSDocumentServiceCommand;
import com.evtania.app.support.components.ContextCallback;
import com.evtania.app.support.components.CustomFieldsSetter;
import com.evtania.app.support.components.DocumentServiceBindEventsSetter;
import com.evtania.app.support.components.FieldsSetEventsReceiverComponent;
import com.evtania.app.support.components.RHALCLComponent;
import com.evtania.app.support.components.RWPermissionCheckComponent;
import com.evtania.app.support.components.SupportComponent;
import com.evtania.app.support.components.WPSServiceBoundEventsReceiverComponent;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * 文档服务代理
 * <p>
 * 该服务代理类负责与具体的各个office服务互相通讯，将用户请求发送到对应的服务，并接收服务的响应。
 */
public final class DocumentsAgent {
    private static final String TAG = "NTKO Service Agent";

    // 获取Context快捷方式，避免内存泄露
    private static WeakReference<Context> _context;

    // 与office服务交互的桥梁
    private static DocumentsBridge bridge;

    // office事件监听器
    private static final LinkedList<DocumentsEvents.OnStartOpenDocument>      onOpenDocumentListeners           = new LinkedList<>();
    /**
     * The listener lists are static and shared by all callers. The add methods below skip null and
     * any listener already present (compared with equals), so each list holds a listener at most
     * once, in registration order. DocumentEvtWatcher walks them in that order.
     */
    private static final LinkedList<DocumentsEvents.OnOpenDocumentFailed>    onDocumentOpenFailedListeners     = new LinkedList<>();
    private static final LinkedList<DocumentsEvents.OnDocumentOpened>        onDocumentOpenedListeners         = new LinkedList<>();
    private static final LinkedList<DocumentsEvents.OnDocumentClosed>        onDocumentClosedListeners         = new LinkedList<>();
    /**
     * The setter near the end of the component array returns this same list object, not a copy, so
     * listeners added later are visible to that component without registering again, and destroy's
     * clear empties it for both.
     */
    private static final LinkedList<DocumentServiceBindEvents>               onDocumentServiceStatusChanged    = new LinkedList<>();
    private static final LinkedList<DocumentsEvents.OnDownloadDocumentEvents> onDocumentDownloadEvents         = new LinkedList<>();

    // 文档填充字段和文档请求头字段
    private static CustomFields fields  = new CustomFields();
    /**
     * Neither object is reassigned in this class; setFormFields and setHTTPHeaders only refill
     * their fieldsList. Because the edit Bundles put these exact instances, whatever the lists
     * hold at request time is what the request carries.
     */
    private static CustomFields headers = new CustomFields();

    // 辅助组件
    private static final SupportComponent[] COMPONENT_INSTANCES = new SupportComponent[]{
            RHALCLComponent.getInstance(),
            FieldsSetEventsReceiverComponent.getInstance().setFieldsSetter(
                    new CustomFieldsSetter(){
                        // Built once when the class loads, so the component keeps writing into
                        // DocumentsAgent.fields across every later connect.
                        @Override
                        public void setFormFields(CustomFields fields) {
                            // Passing null empties the shared fields list; the shared object
                            // itself is kept, so later calls still apply.
                            // Non-null input is appended to the existing list, unlike the public
                            // setFormFields, which replaces it.
                            if(DocumentsAgent.fields != null){
                                if(fields == null){
                                    DocumentsAgent.fields.getFieldsList().clear();
                                }else{
                                    DocumentsAgent.fields.getFieldsList().addAll(fields.fieldsList);
                                }
                            }
                        }
                    }
            ),
            new RWPermissionCheckComponent(){
                // Both callbacks only log; nothing in this class records the outcome, so later
                // requests do not depend on it.
                @Override
                public void rwStoragePermissionGranted() {
                    android.util.Log.v(TAG, "申请读写权限成功");
                }

                @Override
                public void rwStoragePermissionDenied() {
                    android.util.Log.e(TAG, "请求读写权限失败: 用户拒绝");
                }
            },
            WPSServiceBoundEventsReceiverComponent.getInstance().setServiceBindEventsSetter(
                    new DocumentServiceBindEventsSetter() {
                        @Override
                        public LinkedList<DocumentServiceBindEvents> getDocumentServiceBindEvents() {
                            return onDocumentServiceStatusChanged;
                        }
                    }
            ),
    };

    /**
     * 产品版本，默认就是WPS
     */
    private static Product _Product = Product.OFFICE_WPS;

    /**
     * 向组件提供当前的上下文，上下文已释放时返回null
     */
    private static ContextCallback _contextCallback = new ContextCallback(){
        // Handed to the bridge and to every component so they look the context up on each use
        // instead of holding a strong reference.
        @Override
        public Context getContext() {
            return _context != null ? _context.get() : null;
        }
    };

    /**
     * 设置首选产品
     *
     * @param product WPS/YOZO
     */
    public static void setProduct(Product product) {
        // Only stored. editOffice reads _Product on every call to choose a send path, but the
        // bridge keeps the product it was given when doConnect first built it.
        _Product = product;
    }

    /**
     * 已经废弃
     *
     * @param product WPS/YOZO
     */
    @Deprecated
    public static void setPreferProduct(Product product) {
        setProduct(product);
    }

    /**
     * 连接office平台
     *
     * @param context          上下文
     * @param applicationCode  业务代码
     */
    public static void connect(Context context, String applicationCode) {
        // This overload leaves _Product unchanged and stores "-1" as the serial number.
        _context= new WeakReference<>(context);
        // storeCode reads the context through _context, so the reference must be set on the
        // previous line first.
        storeCode(applicationCode, "-1");
        doConnect();
    }

    /**
     * 连接office平台
     *
     * @param context           上下文
     * @param preferProduct     首选产品
     * @param applicationCode   业务代码
     */
    public static void connect(Context context, Product preferProduct, String applicationCode) {
        connect(context, preferProduct, applicationCode, null);
    }

    /**
     * 连接office平台
     *
     * @param context           上下文
     * @param preferProduct     首选产品
     * @param applicationCode   业务代码
     * @param serialNumber      产品序列号，为null时保存为"-1"
     */
    public static void connect(Context context, Product preferProduct, String applicationCode, String serialNumber) {
        // Set first because storeCode and doConnect both read the context through this field.
        _context = new WeakReference<>(context);
        setProduct(preferProduct);
        if(serialNumber == null){
            serialNumber = "-1";
        }
        storeCode(applicationCode, serialNumber);
        doConnect();
    }

    /**
     * 连接office平台
     *
     * @param code 业务代码
     * @param context 上下文
     */
    @Deprecated
    public static void connect(String code, Context context) {
        // Same as connect(Context, String) with the arguments in the other order.
        connect(context, code);
    }

    /**
     * 连接office平台
     *
     * @param context 上下文
     */
    @Deprecated
    public static void connect(Context context) {
        // Neither _context nor the stored codes are updated here; whatever an earlier connect set
        // is reused.
        doConnect();
    }

    /**
     * On the first call the bridge is built with the current callback and _Product; later calls
     * keep that bridge and only restart its service group. Components and commands are installed
     * on every call.
     */
    static void doConnect() {
        Log.d(TAG, "Connect to NTKO Service...");
        if(bridge == null){
            bridge = new DocumentsBridge(_contextCallback, _Product);
        }else{
            // 启动Office服务的服务组件
            bridge.getServiceGroup().start();
        }
        installSupportComponents();
        installCommands();
    }

    /**
     * 断开与office服务的连接
     *
     * @param context 上下文
     */
    protected static void destroy(Context context) {
        // Tear-down runs commands first, then components, then the listener lists, then the
        // bridge's internal listeners. An exception at any step, including a null bridge when
        // connect never ran, skips the remaining steps and is swallowed. The bridge object and
        // _context are kept.
        try {
            uninstallCommands();
            uninstallSupportComponents();
            onDocumentOpenedListeners.clear();
            onDocumentClosedListeners.clear();
            onOpenDocumentListeners.clear();
            onDocumentOpenFailedListeners.clear();
            onDocumentServiceStatusChanged.clear();
            onDocumentDownloadEvents.clear();
            bridge.getInternalServiceListeners().clear();
        } catch (Exception e) {
            // pass
        }
    }

    private static void storeCode(String code, String serialNumber){
        // The application code goes under "value" and the serial number under "value2" in the
        // "PRODUCT_SERIAL" file. apply() writes to disk in the background but updates the
        // in-memory preferences at once.
        SharedPreferences sharedPreferences = _context.get().getSharedPreferences("PRODUCT_SERIAL", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("value", code).putString("value2", serialNumber).apply();
    }

    /**
     * Null until the first doConnect.
     */
    public static DocumentsBridge getBridge() {
        return bridge;
    }

    /**
     * 添加下载文档事件监听器
     *
     * @param onDownloadDocumentEventsListener 下载文档事件监听器
     */
    static void addOnDownloadDocumentListener(DocumentsEvents.OnDownloadDocumentEvents onDownloadDocumentEventsListener) {
        // Download listeners receive the four download message codes that DocumentEvtWatcher
        // handles.
        if (onDownloadDocumentEventsListener != null) {
            if (!onDocumentDownloadEvents.contains(onDownloadDocumentEventsListener)) {
                onDocumentDownloadEvents.add(onDownloadDocumentEventsListener);
            }
        }
    }

    /**
     * 添加文档开始打开事件监听器
     *
     * @param onStartOpenDocument 打开文档事件监听器
     */
    static void addOnOpenDocumentListener(DocumentsEvents.OnStartOpenDocument onStartOpenDocument) {
        if (onStartOpenDocument != null) {
            if (!onOpenDocumentListeners.contains(onStartOpenDocument)) {
                onOpenDocumentListeners.add(onStartOpenDocument);
            }
        }
    }

    /**
     * 添加服务绑定事件监听器
     *
     * @param bindEvents 服务绑定事件
     */
    static void addDocumentServiceBindEventsListener(DocumentServiceBindEvents bindEvents) {
        if (bindEvents != null) {
            if (!onDocumentServiceStatusChanged.contains(bindEvents)) {
                onDocumentServiceStatusChanged.add(bindEvents);
            }
        }
    }

    /**
     * 添加文档打开失败事件监听器
     *
     * @param onOpenDocumentFailed 添加文档打开失败事件监听器
     */
    static void addOnDocumentOpenFailedListener(DocumentsEvents.OnOpenDocumentFailed onOpenDocumentFailed) {
        if (onOpenDocumentFailed != null) {
            if (!onDocumentOpenFailedListeners.contains(onOpenDocumentFailed)) {
                onDocumentOpenFailedListeners.add(onOpenDocumentFailed);
            }
        }
    }

    /**
     * 添加文档打开后的事件监听器
     *
     * @param onDocumentOpened 文档打开事件
     */
    static void addOnDocumentOpenedListener(DocumentsEvents.OnDocumentOpened onDocumentOpened) {
        if (onDocumentOpened != null) {
            if (!onDocumentOpenedListeners.contains(onDocumentOpened)) {
                onDocumentOpenedListeners.add(onDocumentOpened);
            }
        }
    }

    /**
     * 添加文档关闭事件
     *
     * @param onDocumentClosed 文档关闭事件监听器
     */
    static void addOnDocumentClosedListener(DocumentsEvents.OnDocumentClosed onDocumentClosed) {
        if (onDocumentClosed != null) {
            if (!onDocumentClosedListeners.contains(onDocumentClosed)) {
                onDocumentClosedListeners.add(onDocumentClosed);
            }
        }
    }

    /**
     * 新建文档 - Word
     *
     * @param params 文档参数
     */
    public static void createWord(Params params) {
        // The caller's Params is changed in place. New documents always get the X raw type,
        // whatever office version Params holds, unlike editWord.
        params.setDocType(2);
        params.setSourceType(Params.SourceType.NEW);
        params.setCreateType("CREATE_WP");
        params.setFileType("doc");
        params.setRawFileType(Params.OfficeFileType.WORD_X);
        editOffice(params);
    }

    /**
     * 新建文档 - Excel
     *
     * @param params 文档参数
     */
    public static void createExcel(Params params) {
        // Same in-place setup as createWord, with spreadsheet values.
        params.setDocType(2);
        params.setSourceType(Params.SourceType.NEW);
        params.setCreateType("CREATE_SS");
        params.setFileType("xls");
        params.setRawFileType(Params.OfficeFileType.EXCEL_X);
        editOffice(params);
    }

    /**
     * 新建文档 - PPT
     *
     * @param params 文档参数
     */
    public static void createPresentation(Params params) {
        // Same in-place setup as createWord, with presentation values.
        params.setDocType(2);
        params.setSourceType(Params.SourceType.NEW);
        params.setCreateType("CREATE_PG");
        params.setFileType("ppt");
        params.setRawFileType(Params.OfficeFileType.POWER_POINT_X);
        editOffice(params);
    }

    /**
     * 编辑Word文档
     *
     * @param params 文档参数
     */
    public static void editWord(Params params) {
        // Source type is left as the caller set it. getOfficeVersion must not return null, because
        // equals is called on it.
        params.setDocType(2);
        params.setFileType("doc");
        // COMPATIBLE selects WORD; any other version selects WORD_X.
        params.setRawFileType(params.getOfficeVersion().equals(Params.OfficeVersion.COMPATIBLE)
                ? Params.OfficeFileType.WORD
                : Params.OfficeFileType.WORD_X);
        editOffice(params);
    }

    /**
     * 编辑Excel文档
     *
     * @param params 文档参数
     */
    public static void editExcel(Params params) {
        params.setDocType(2);
        params.setFileType("xls");
        // COMPATIBLE selects EXCEL; any other version selects EXCEL_X.
        params.setRawFileType(params.getOfficeVersion().equals(Params.OfficeVersion.COMPATIBLE)
                ? Params.OfficeFileType.EXCEL
                : Params.OfficeFileType.EXCEL_X);
        editOffice(params);
    }

    /**
     * 编辑PPT文档
     *
     * @param params 文档参数
     */
    public static void editPresentation(Params params) {
        params.setDocType(2);
        params.setFileType("ppt");
        // COMPATIBLE selects POWER_POINT; any other version selects POWER_POINT_X.
        params.setRawFileType(params.getOfficeVersion().equals(Params.OfficeVersion.COMPATIBLE)
                ? Params.OfficeFileType.POWER_POINT
                : Params.OfficeFileType.POWER_POINT_X);
        editOffice(params);
    }

    /**
     * 打开PDF文档，使用默认设置
     *
     * @param params 文档参数
     */
    public static void editPDFDocument(Params params) {
        // Only this overload sets the PDF raw type. Calling the two-argument form directly keeps
        // whatever raw type params already has.
        params.setRawFileType(Params.OfficeFileType.PDF);
        editPDFDocument(params, new PDFSettings());
    }

    /**
     * 打开PDF文件
     *
     * @param params    文件参数
     * @param settings  设置
     */
    public static void editPDFDocument(Params params, PDFSettings settings) {
        // The PDF path skips editOffice: no session id is saved and _Product is not consulted; it
        // always goes through sendToPDF.
        params.setDocType(1);
        params.setFileType("pdf");

        Bundle bundle = new Bundle();
        bundle.putString("ACTION_NAME", "Edit");
        bundle.putString("EDIT_FILE_CATEGORY", "pdf");
        bundle.putParcelable("EDIT_FILE_PARAMS", params);
        bundle.putParcelable("EDIT_FILE_FORM_FIELDS", fields);
        bundle.putParcelable("EDIT_FILE_HTTP_HEADERS", headers);
        bundle.putParcelable("VIEW_SETTINGS", settings);

        bridge.sendToPDF(1100, bundle);
    }

    /**
     * 打开远程图片文件
     *
     * @param httpAddress   http地址
     * @param title         图片标题
     * @param imageFileType 图片类型
     */
    public static void openImageFile(String httpAddress, String title, Params.ImageFileType imageFileType) {
        // A fresh REMOTE Params is built. No form fields or headers are attached, unlike the edit
        // paths. The image type is set both on params and in the Bundle.
        final Params params = new Params(Params.SourceType.REMOTE);
        params.setFileType(imageFileType.getType());
        params.setDocumentRemoteAddress(httpAddress);
        params.setDocumentTitle(title);

        Bundle bundle = new Bundle();
        bundle.putString("ACTION_NAME", "View");
        bundle.putString("EDIT_FILE_CATEGORY", "image");
        bundle.putParcelable("EDIT_FILE_PARAMS", params);
        bundle.putString("IMAGE_FILE_TYPE", imageFileType.getType());
        bridge.sendToPDF(1206, bundle);
    }

    /**
     * 打开图片文件
     *
     * @param params        图片地址和标题
     * @param imageFileType 图片类型
     */
    public static void openImageFile(Params params, Params.ImageFileType imageFileType) {
        // The caller's params is sent as given; the image type travels only in the Bundle's
        // IMAGE_FILE_TYPE, not on params.
        Bundle bundle = new Bundle();
        bundle.putString("ACTION_NAME", "View");
        bundle.putString("EDIT_FILE_CATEGORY", "image");
        bundle.putParcelable("EDIT_FILE_PARAMS", params);
        bundle.putString("IMAGE_FILE_TYPE", imageFileType.getType());
        bridge.sendToPDF(1206, bundle);
    }

    /**
     * 打开远程XPS文件
     *
     * @param fileAddress 文件地址
     * @param filename    文件名称
     */
    public static void openXPSFile(String fileAddress, String filename) {
        // The file type on params is "xps" without a dot, while IMAGE_FILE_TYPE below carries
        // ".xps" with one.
        final Params params = new Params(Params.SourceType.REMOTE);
        params.setFileType("xps");
        params.setDocumentRemoteAddress(fileAddress);
        params.setDocumentTitle(filename);

        Bundle bundle = new Bundle();
        bundle.putString("ACTION_NAME", "View");
        bundle.putString("EDIT_FILE_CATEGORY", "xps");
        bundle.putParcelable("EDIT_FILE_PARAMS", params);
        bundle.putString("IMAGE_FILE_TYPE", ".xps");
        bridge.sendToPDF(1207, bundle);
    }

    /**
     * 打开XPS文件
     *
     * @param params 文件参数
     * @param title  文件标题（未使用）
     */
    public static void openXPSFile(Params params, String title) {
        // Builds the same Bundle as the remote overload, with the caller's params used unchanged.
        Bundle bundle = new Bundle();
        bundle.putString("ACTION_NAME", "View");
        bundle.putString("EDIT_FILE_CATEGORY", "xps");
        bundle.putParcelable("EDIT_FILE_PARAMS", params);
        bundle.putString("IMAGE_FILE_TYPE", ".xps");
        bridge.sendToPDF(1207, bundle);
    }

    /**
     * 打开远程Office文档
     *
     * @param title         文档标题
     * @param httpAddress   文档下载地址
     * @param uploadAddress 文档上传地址
     * @param docType       文档类型
     */
    public static void viewOfficeFile(String title, String httpAddress, String uploadAddress,
                                      Params.OfficeFileType docType) {
        // 只拒绝null
        if (docType == null) {
            android.util.Log.e(TAG, "invalid file type: null");
            return;
        }
        // The office version is derived from docType through toOfficeVersion, so the caller never
        // supplies it.
        final Params params = new Params(Params.SourceType.REMOTE);
        params.setDocType(2);
        params.setOfficeVersion(docType.toOfficeVersion());
        params.setRawFileType(docType);
        params.setDocumentTitle(title);
        params.setDocumentRemoteAddress(httpAddress);
        params.setDocumentUploadAddress(uploadAddress);

        Bundle bundle = new Bundle();
        bundle.putString("ACTION_NAME", "Edit");
        bundle.putString("EDIT_FILE_CATEGORY", "office_document");
        bundle.putParcelable("EDIT_FILE_PARAMS", params);
        bundle.putParcelable("EDIT_FILE_FORM_FIELDS", fields);
        bundle.putParcelable("EDIT_FILE_HTTP_HEADERS", headers);
       // Always sent to the start-version service, whatever _Product is. The session-id write that
       // editOffice does is skipped.
       bridge.sendToWPSStartVersion(1100, bundle);
    }

    /**
     * 设置自定义文档
     * @param fields 自定义字段列表
     */
    public static void setFormFields(CustomFields fields) {
        // Does nothing until a connect overload has set _context. Otherwise the shared list is
        // emptied and the argument's entries are copied in. For example, shared [a, b] with
        // argument [c] becomes [c], and argument null or empty leaves []. Later changes to the
        // caller's list are not seen, though the elements themselves are shared.
        if(_context != null){
            DocumentsAgent.fields.fieldsList.clear();
            if(!(fields == null || fields.fieldsList.isEmpty())){
                DocumentsAgent.fields.fieldsList.addAll(fields.fieldsList);
            }
        }
    }

    /**
     * 设置Http请求头
     * @param headers Http请求头
     */
    public static void setHTTPHeaders(CustomFields headers) {
        // Same rules as setFormFields, applied to the shared headers list.
        if(_context != null){
            DocumentsAgent.headers.fieldsList.clear();
            if(! (headers == null || headers.fieldsList.isEmpty())){
                DocumentsAgent.headers.fieldsList.addAll(headers.fieldsList);
            }
        }
    }

    /**
     * Returns the live shared instance, so changes made through it reach later requests.
     */
    public static CustomFields getCustomFields(){
        return fields;
    }

    /**
     * Returns the live shared instance, so changes made through it reach later requests.
     */
    public static CustomFields getHttpHeaders(){
        return headers;
    }

    private static void editOffice(Params params) {
        // 保存当前文件的会话标识
        SharedPreferences sharedPreferences = _context.get().getSharedPreferences("FileSessionId", Context.MODE_PRIVATE);
        // Each call overwrites WPS_SET_FILE_ID, so only the latest document's identifier is kept.
        // It is written before the send, even when no branch below matches.
        sharedPreferences.edit().putString("WPS_SET_FILE_ID", params.getUniqueIdentifier()).apply();

        Bundle bundle = new Bundle();
        bundle.putString("ACTION_NAME", "Edit");
        bundle.putString("EDIT_FILE_CATEGORY", "office_document");
        bundle.putParcelable("EDIT_FILE_PARAMS", params);
        bundle.putParcelable("EDIT_FILE_FORM_FIELDS", fields);
        bundle.putParcelable("EDIT_FILE_HTTP_HEADERS", headers);
        // OFFICE_WPS and OFFICE_ENT both go to the file service, OFFICE_STARTUP goes to the
        // start-version service and OFFICE_YOZO goes to its own service. Any other value,
        // including null, sends nothing.
        if (Product.OFFICE_WPS.equals(_Product)) {
            sendToWPSFile(bundle);
        } else if (Product.OFFICE_STARTUP.equals(_Product)) {
            sendToWPSSVFile(bundle);
        } else if (Product.OFFICE_YOZO.equals(_Product)) {
            sendToYOZOFile(bundle);
        } else if (Product.OFFICE_ENT.equals(_Product)) {
            // 企业版逻辑同WPS
            sendToWPSFile(bundle);
        }
    }

    /**
     * 取消所有正在进行的文档下载
     */
    public static void cancelAllPendingDownload(){
        // Sends only the code, with no Bundle.
        bridge.sendToDownloadService(1202);
    }

    /**
     * All three helpers send with the same code 1100 and differ only in the target service.
     */
    private static void sendToWPSFile(Bundle bundle) {
        bridge.sendToWPSFileService(1100, bundle);
    }

    private static void sendToWPSSVFile(Bundle bundle) {
        bridge.sendToWPSStartVersion(1100, bundle);
    }

    private static void sendToYOZOFile(Bundle bundle) {
        bridge.sendToYozoFileService(1100, bundle);
    }

    /**
     * An exception from one component is printed and the loop goes on, so one failing component
     * does not block the rest.
     */
    private static void installSupportComponents() {
        for (SupportComponent component : COMPONENT_INSTANCES) {
            try {
                component.install(_contextCallback);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike install, there is no per-component guard. An exception here ends destroy's try block
     * and leaves the listener lists uncleared.
     */
    private static void uninstallSupportComponents() {
        for (SupportComponent component : COMPONENT_INSTANCES) {
            component.uninstall(_contextCallback);
        }
    }

    /**
     * Each command is built by reflection with the current context and added in this order. A
     * class that throws during construction is printed and left out.
     */
    private static void installCommands() {
        command(RetrieveBookmarksCmd.class);
        command(RetrieveBookmarkContentCmd.class);
        command(ReplaceBookmarkContentCmd.class);
        command(EnterRevisionModeCmd.class);
        command(ExitRevisionModeCmd.class);
        command(AcceptAllRevisionsCmd.class);
        command(DenyAllRevisionsCmd.class);
        command(CountPagesCmd.class);
        command(GetPageIndexCmd.class);
        command(InsertPictureCmd.class);
        command(ProtectDocumentCmd.class);
        command(ExportPageToImageCmd.class);
    }

    private static void uninstallCommands(){
        // Drops every registered command from the shared manager.
        WPSDocumentServiceCmdManager.getInstance().clear();
    }

    /**
     * The context is read when the command is installed; if it has already been collected, null is
     * passed to the constructor.
     */
    private static <T extends WPSDocumentServiceCommand> void command(Class<T> clazz){
        final CommandCreator<T> creator = new CommandCreator<>(clazz);
        try {
            WPSDocumentServiceCmdManager.getInstance().addCommand(creator.create(_context.get()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 通过反射调用 (Context) 构造方法创建命令
    private static class CommandCreator<E extends WPSDocumentServiceCommand> {
        private Class<E> clazz;

        CommandCreator(Class<E> _clazz) {
            this.clazz = _clazz;
        }

        public E create(Context context) throws Exception{
            // getConstructor finds only a public constructor taking exactly one Context. Lookup
            // and construction failures surface as checked exceptions, which command catches.
            return clazz.getConstructor(Context.class).newInstance(context);
        }
    }


    /**
     * 文档事件观察者
     * <p>
     * 监听文档打开、关闭、异常期间的操作以及下载文档的全生命周期事件
     */
    public static class DocumentEvtWatcher extends AbstractService {

        /**
         * Reads the enclosing class's static listener lists, so only listeners registered at the
         * time a message arrives are called.
         */
        public DocumentEvtWatcher() {
        }

        @Override
        protected void onReceiveMessage(Message msg) throws RemoteException {
            // A message without a data Bundle is dropped before its code is checked. Codes not
            // listed fall through the switch with no effect.
            final Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            switch (msg.what) {
                // 文档已关闭
                case 10970:
                    for (DocumentsEvents.OnDocumentClosed onDocumentClosed : onDocumentClosedListeners) {
                        // Missing keys arrive as null for the path and false for the modified
                        // flag.
                        onDocumentClosed.onDocumentClosed(data.getString("EDIT_FILE_PATH"), data.getBoolean("EDIT_FILE_MODIFIED"));
                    }
                    break;

                // 开始打开文档
                case 10971:
                    for (DocumentsEvents.OnStartOpenDocument onStartOpenDocument : onOpenDocumentListeners) {
                        onStartOpenDocument.onStartOpenDocument(data.getString("EDIT_FILE_PATH"), data.getBoolean("DocEncryption"));
                    }
                    break;

                // 文档已打开
                case 10972:
                    for (DocumentsEvents.OnDocumentOpened onDocumentOpened : onDocumentOpenedListeners) {
                        // valueOf runs once per listener. An unknown or missing DocType name
                        // throws before the first listener is called, and the exception leaves
                        // onReceiveMessage.
                        onDocumentOpened.onDocumentOpened(data.getInt("ApplicationType"),
                                Params.OfficeFileType.valueOf(data.getString("DocType")));
                    }
                    break;

                // 文档打开失败
                case 10973:
                    for (DocumentsEvents.OnOpenDocumentFailed onOpenDocumentFailed : onDocumentOpenFailedListeners) {
                        // Each listener gets its own new Exception object; its message is null
                        // when the key is absent.
                        onOpenDocumentFailed.onOpenDocumentFailed(new Exception(data.getString("EDIT_FILE_OPEN_FAILED_EXCEPTION")));
                    }
                    break;

                // ========================
                // 下载文档
                // ========================
                // 下载开始
                case 10980:
                    for(DocumentsEvents.OnDownloadDocumentEvents l : onDocumentDownloadEvents){
                        l.onDownloadStart(data.getString("address"));
                    }
                    break;
                // 下载进度
                case 10981:
                    for(DocumentsEvents.OnDownloadDocumentEvents l : onDocumentDownloadEvents){
                        // Missing keys arrive as 0 for the counts and progress, and null for the
                        // message.
                        l.onDownloadProgress(data.getLong("totalBytes"),
                                data.getLong("downloadedBytes"),
                                data.getInt("progress"),
                                data.getString("message"));
                    }
                    break;
                // 下载完成
                case 10982:
                    for(DocumentsEvents.OnDownloadDocumentEvents l : onDocumentDownloadEvents){
                        l.onDownloadComplete(data.getString("path"));
                    }
                    break;
                // 下载失败
                case 10983:
                    for(DocumentsEvents.OnDownloadDocumentEvents l : onDocumentDownloadEvents){
                        // A missing errorCode arrives as 0 and a missing errorMessage as null.
                        l.onDownloadFailed(data.getInt("errorCode"), data.getString("errorMessage"));
                    }
                    break;
            }
        }
    }
}
