/*
 * Opens or creates office documents in an installed WPS app through its bound office service, and
 * reports progress as events to a watcher. processRequest answers property queries (code 3300) at
 * once. Any other code rebinds a fresh connector, and once that connector reports ATTACHED or
 * BOUND_IGNORE, a posted runnable starts a loader thread for 1101 (open) or 1102 (create). Loaders
 * read mParams and the current wpsProConnector, build a launch intent with getOpenIntent, call the
 * remote office service and hand the returned interface to the subclass through onCreateService.
 * Start and failure events go to the "evtWatcher" action; failure and close events also clear the
 * stored file session id.
 */
package com.evtania.app.office.support.wps.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import cn.wps.moffice.service.OfficeService;

import com.evtania.app.office.support.wps.controller.CryptoAction;
import com.evtania.app.service.AIDLServiceConnectorImpl;
import com.evtania.app.service.BasicServiceConnector;
import com.evtania.app.service.ServiceStatusCallback;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.Params;
import com.evtania.app.utils.RandomStringUtils;
import com.evtania.app.utils.SystemHelper;

import java.io.File;
import java.io.IOException;

public abstract class WPSProConnectionService extends AbstractWPSProUploadService {

	/**
	 * Written on the request thread and read again by loader threads, which always fetch the
	 * current value, so a request that replaces it affects loaders that are already running.
	 */
	protected WPSAIDLServiceConnector wpsProConnector;
	private boolean modified = false;

	//用于初始化相关服务
	private void initWPSAIDLServiceConnector(final Runnable onConnectionEstablished){
		try {
			// Registers the command service and the event watcher under names; "evtWatcher" is the
			// name that every event method below sends to.
			serviceGroup.addAction("RH.KT_OPTION_SVC", WPSProOptionCommandService.class, null, "kt_option", true);
			serviceGroup.addAction("RH.WPS_EVT_WATCHER", DocumentsAgent.DocumentEvtWatcher.class, null, "evtWatcher", true);
			
			// The previous connector is detached from the group and disconnected before its
			// replacement is created, so each request works on a fresh binding.
			if (wpsProConnector != null) {
				serviceGroup.removeServiceConnector(wpsProConnector);
				wpsProConnector.disconnect();
				wpsProConnector = null;
			}
			//创建一个AIDLServiceConnectorImpl，这将使第三方应用程序与WPS文档处理服务通信
			wpsProConnector = new WPSAIDLServiceConnector(this.getApplicationContext());
			// Invoked through the connector's onStatusChanged override, which forwards every
			// status to this callback.
			wpsProConnector.setStatusCallback(new ServiceStatusCallback() {
				@Override
				public void onStatusChanged(BasicServiceConnector.Status status) {
					if(BasicServiceConnector.Status.ATTACHED==status
							||BasicServiceConnector.Status.BOUND_IGNORE==status){
						if(onConnectionEstablished!=null){
							// The Handler is tied to the looper of the thread that delivers the
							// status, so the request runs after this callback returns, not inside
							// it.
							Handler handler = new Handler();
							handler.post(onConnectionEstablished);
						}
					}
				}
			});
			serviceGroup.addServiceConnector(wpsProConnector, true);
		} catch (Exception e) {
			// Failures are only printed, and no callback is registered, so the request then does
			// nothing further.
			e.printStackTrace();
		}
	}



	/**
	 * Of the arguments, only the message's what, replyTo and data are used; the loaders take their
	 * parameters from mParams instead.
	 */
	@Override
	protected void processRequest(Params params, CustomFields serviceData
			, CustomFields userData, final Message message) throws RemoteException {

		final int what = message.what;
		final Messenger replyTo = message.replyTo;
		final Bundle bundle = message.getData();

		// 3300: 查询内部属性
		if(3300==what){
			// A property query is answered without touching the connector; if the bundle has no
			// WPS_PROP_ACT key, no reply is sent.
			String action = bundle.getString("WPS_PROP_ACT", null);
			if (action != null) {
				returnInternalProperties(action, bundle, replyTo);
			}
			return;
		}

		// Every other code rebinds first, including unknown ones, which are only logged once the
		// connection is up.
		initWPSAIDLServiceConnector(new Runnable() {
			@Override
			public void run() {
				switch (what) {
				case 1101: // 打开本地文档
					processLocalRequest();
					break;
				case 1102: // 新建文档
					processCreateNewRequest();
					break;
				default:
					Log.w("软航文档组件", "请提供确切的请求类型！");
				}
			}
		});

	}

	protected boolean serviceBound(){
		return wpsProConnector!=null && wpsProConnector.isBound();
	}

	protected void sendMessageByInternalService(int what, Bundle replyData, Messenger replyTo) throws RemoteException {
		Handler handler = new Handler();
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.setData(replyData);
		replyTo.send(msg);
	}

	 
	/**
	 * Readiness is checked again because the posted runnable may run after the binding has
	 * dropped.
	 */
	private void processLocalRequest(){
		if(wpsProConnector==null || !wpsProConnector.isBound()){
			Log.e("软航文档组件", "错误：文档服务未就绪");
			return;
		}
		// Remote calls to the office service block until WPS replies, so the work runs on its own
		// thread.
		Thread docLoad = new AsyncDocLoader();
		docLoad.start();
	}
	
	private void processCreateNewRequest() {
		if(wpsProConnector==null || !wpsProConnector.isBound()){
			Log.e("软航文档组件", "错误：文档服务未就绪");
			return;
		}
		Thread docLoad = new AsyncDocumentCreator();
		docLoad.start();
	}

	/**
	 * Holds the OfficeService proxy for the current binding; it is null until the connection is
	 * established and again after the connection crashes or closes.
	 */
	private class WPSAIDLServiceConnector extends AIDLServiceConnectorImpl {
		private OfficeService officeService = null;
		private ServiceStatusCallback statusCallback;

		WPSAIDLServiceConnector(Context context) {
			super(context, "cn.wps.moffice.service.ProOfficeService", null,
					"com.kingsoft.moffice_pro",
					"OfficePro");
		}

		@Override
		public void connect() {
			super.connect();
			// Bound state is checked once, right after connect; the failure event then fires 1000
			// ms later without a second check and uses whatever mParams holds at that time.
			if(!isBound()){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						WPSProConnectionService.this.sendOpenFailedEvent(mParams.getDocType()
								, mParams.getRawFileType()!=null?mParams.getRawFileType().name():"unknown", "文档服务无法绑定！( WPS是否安装? )");
					}
				}, 1000);
			}
		}

		@Override
		public void beforeConnect(Intent intent) {
			// Adds a DisplayView flag to the bind intent before the connection is made.
			if (intent != null) {
				intent.putExtra("DisplayView", true);
			}
		}

		@Override
		public void onStatusChanged(BasicServiceConnector.Status status) {
			if(statusCallback!=null){
				statusCallback.onStatusChanged(status);
			}
		}

		@Override
		public void onConnectionCrashed() {
			super.onConnectionCrashed();
			officeService = null;
		}

		@Override
		public void onConnectionClosed() {
			super.onConnectionClosed();
			officeService = null;
		}

		@Override
		public void onConnectionEstablished(ComponentName name, IBinder service) {
			super.onConnectionEstablished(name, service);
			// Wraps the raw binder in the generated AIDL proxy so that loaders can call the office
			// API.
			officeService = OfficeService.Stub.asInterface(service);
		}

		OfficeService getOfficeService() {
			return officeService;
		}
	
		void setStatusCallback(ServiceStatusCallback statusCallback){
			this.statusCallback = statusCallback;
		}
	}



	/**
	 * Captures the mParams reference on the constructing thread, so a later reassignment of
	 * mParams does not reach a loader that is already running.
	 */
	abstract class DocLoader extends Thread{

		final Params loaderParams;
		DocLoader(){
			super();
			this.loaderParams =mParams;
			// A null mParams sends a failure event and then throws out of the constructor, so no
			// thread is started.
			if(loaderParams==null){
				sendOpenFailedEvent(-1, "unknown", "invalid parameters: null" );
				throw new RuntimeException("invalid parameters: null");
			}
		}

		/**
		 * The office service of the current connection, or null after the open-failed event when the
		 * connector was replaced or its connection dropped.
		 */
		OfficeService readyOfficeService() {
			// The field is read once into a local variable so that the null check and the
			// getOfficeService call see the same connector.
			WPSAIDLServiceConnector connector = wpsProConnector;
			OfficeService officeService = connector != null ? connector.getOfficeService() : null;
			if (officeService == null) {
				sendOpenFailedEvent(loaderParams.getDocType(), loaderParams.getRawFileType()!=null?loaderParams.getRawFileType().name():"unknown", "文档服务未就绪");
			}
			return officeService;
		}
	}
	
	/**
	 * 异步打开指定文件
	 */
	class AsyncDocLoader extends DocLoader {
		
		@Override
		public void run() {
			if(wpsProConnector==null || !wpsProConnector.isBound() ){
				Log.e("软航文档组件", "已断开与WPS专业版文档服务的连接");
				return;
			}
			// The start event goes out before the intent is built, so a watcher sees a start even
			// when the open later fails or stops silently.
			sendStartOpenEvent(loaderParams.getDocType(), loaderParams.getRawFileType()!=null?loaderParams.getRawFileType().name():"unknown", loaderParams.getUniqueIdentifier(), loaderParams.getDocumentLocalAddress());
			try {
				// A null intent means no supported WPS package was found, and the loader returns
				// with no failure event. An invalid file type makes getOpenIntent throw a
				// RuntimeException, which this catch does not handle.
				final Intent openIntent = getOpenIntent(getApplicationContext(), loaderParams);
				if (openIntent != null) {
					OfficeService officeService = readyOfficeService();
					if (officeService == null) {
						return;
					}
					String pathname =  loaderParams.getDocumentLocalAddress();
					IInterface soft = null ;
					// A type that passes getOpenIntent's substring check but is not exactly doc,
					// xls or ppt (for example "oc") leaves soft null.
					if(loaderParams.getFileType().equals("doc")) { // doc
						soft =officeService.getDocuments().openDocument(pathname, "", openIntent);
					}
					else if(loaderParams.getFileType().equals("xls")) { // ss
						soft =officeService.getWorkbooks().openBookEx(pathname, "", openIntent);
					}
					else if(loaderParams.getFileType().equals("ppt")) { // pg
						soft =officeService.getPresentations().openPresentation(pathname, "", openIntent);
					}
					// A null result from WPS produces no event and no onCreateService call.
					if(soft!=null) {
						onCreateService(soft);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				sendOpenFailedEvent(loaderParams.getDocType(), loaderParams.getRawFileType()!=null?loaderParams.getRawFileType().name():"unknown", e.getMessage());
			}
		}
	}

	protected abstract boolean isDocumentOpened();
	protected abstract void returnInternalProperties(String action, Bundle params, Messenger replyTo) throws RemoteException;


	/**
	 * Receives the remote document, workbook or presentation interface from either loader.
	 */
	protected abstract void onCreateService(IInterface service);
	
	
	/**
	 * 异步创建新文档
	 */
	class AsyncDocumentCreator extends DocLoader {
		
		@Override
		public void run() {
			if(wpsProConnector==null || !wpsProConnector.isBound() ){
				Log.e("软航文档组件", "已断开与WPS专业版文档服务的连接");
				return;
			}
			try {
                sendStartOpenEvent(  loaderParams.getDocType(), loaderParams.getRawFileType()!=null?loaderParams.getRawFileType().name():"unknown", loaderParams.getUniqueIdentifier(), loaderParams.getDocumentLocalAddress());
				final Intent openIntent = getOpenIntent(getApplicationContext(), loaderParams);
				if (openIntent != null) {
					OfficeService officeService = readyOfficeService();
					if (officeService == null) {
						return;
					}
					IInterface soft = null ;
					// 在缓存目录中创建一个空文件，供WPS新建文档使用
					String fileName = RandomStringUtils.randomAlphabetic(9) +"_"+loaderParams.getDocumentTitle()+'.'+loaderParams.getFileType();
					// Rejects titles that contain a path separator. For example, title "a/b" with
					// type doc gives a name ending in "_a/b.doc", whose File name is only "b.doc",
					// so the comparison fails.
					if (!fileName.equals(new File(fileName).getName())) {
						sendOpenFailedEvent(loaderParams.getDocType(), loaderParams.getRawFileType()!=null?loaderParams.getRawFileType().name():"unknown", "invalid document title");
						return;
					}
					// The random nine-letter prefix makes collisions with existing files in the
					// cache folder unlikely, and any collision is handled by deleting the old
					// file.
					String pathname=SystemHelper.getCacheFolder()+File.separator+ fileName;
					File f = new File(pathname);
					// A failed delete throws IllegalAccessError, which is an Error, so the
					// RemoteException catch does not handle it.
					if (f.exists()) {
						if(!f.delete())
							throw new IllegalAccessError("io error, not writable");
					}
					try {
						// The boolean result is ignored; only an IOException turns into a failure
						// event.
						f.createNewFile();
					} catch (IOException e) {
						sendOpenFailedEvent(loaderParams.getDocType(), loaderParams.getRawFileType()!=null?loaderParams.getRawFileType().name():"unknown", e.getMessage());
						e.printStackTrace();
						return;
					}
					// Updates the Params object shared with mParams. The open intent was built
					// earlier, so its data URI still reflects the previous address, or is absent.
					loaderParams.setDocumentLocalAddress(pathname);
					// CREATE_SS and CREATE_SS_X create a workbook, the WP pair a document and the
					// PG pair a presentation; any other create type leaves soft null.
					if(!loaderParams.getCreateType().equals("CREATE_SS")&&!loaderParams.getCreateType().equals("CREATE_SS_X")){
						if(loaderParams.getCreateType().equals("CREATE_WP")||loaderParams.getCreateType().equals("CREATE_WP_X")){
							soft = officeService.newDocument(pathname, openIntent);
						}else if(loaderParams.getCreateType().equals("CREATE_PG")||loaderParams.getCreateType().equals("CREATE_PG_X")){
							soft = officeService.newPresentation(pathname, openIntent);
						}
					}else{
						soft = officeService.newWorkbook(pathname, openIntent);
					}
					if(soft!=null) {
						onCreateService(soft);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				sendOpenFailedEvent(loaderParams.getDocType(), loaderParams.getRawFileType()!=null?loaderParams.getRawFileType().name():"unknown", e.getMessage());
			}
		}
	}
	
	protected Intent getOpenIntent(Context context, Params params) {
		// This is a substring test on "ppt|xls|doc": "xls" passes, "docx" throws, and fragments
		// such as "c|x" also pass.
		if(!"ppt|xls|doc".contains(params.getFileType()))
			throw new RuntimeException("invalid file type:"+params.getFileType());
		String docMode = "Normal"; // 默认文档模式

		// An unknown or null mode falls back to Normal without any error.
		if (params.getDocMode() != null && isValidDocMode(params.getDocMode()) ) {
			docMode =params.getDocMode();
		}

		Bundle bundle = new Bundle();
		bundle.putString("OpenMode", docMode);							// 进入WPS后的文档模式
		bundle.putBoolean("SendSaveBroad", true);						// 保存文档时是否推送广播
		bundle.putBoolean("SendCloseBroad", true);						// 关闭文档时是否推送广播
		bundle.putBoolean("ClearBuffer", false);						// 退出WPS后是否清除文档缓存
		bundle.putBoolean("ClearTrace", true);							// 退出WPS后是否清除操作记录
		bundle.putBoolean("ClearFile", false);							// 退出WPS后是否清除文档文件
		bundle.putBoolean("ShowReviewingPaneRightDefault", false);		// 启动WPS后是否自动打开修订窗口
		bundle.putBoolean("CacheFileInvisible", true);					// 是否隐藏WPS缓存文件
		bundle.putString("ThirdPackage", getPackageName()); 			// 第三方应用的包名
		SharedPreferences preferences = context.getSharedPreferences("PRODUCT_SERIAL", Context.MODE_PRIVATE);
		// Reads the stored serial under "value2" and sends "-1" when none is stored.
		bundle.putString("SerialNumberOther", preferences.getString("value2", "-1"));	// wps的序列号

		// In revise mode, ShowReviewingPaneRightDefault is overwritten with the caller's panel
		// choice instead of the false set above.
		if (params.isEnterReviseMode() ) {
			bundle.putBoolean("EnterReviseMode", true);					// 是否进入修订模式
			bundle.putBoolean("ShowReviewingPaneRightDefault", params.isShowReviewPanel());		// 启动WPS后是否自动打开修订窗口
		}
		Intent openFileIntent = new Intent();
		openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		openFileIntent.setAction(Intent.ACTION_VIEW);
								
		// The first installed package in this order wins; every branch targets the same launcher
		// activity class.
		if(SystemHelper.isPackageAvailable(context, "cn.wps.moffice_ent")) {
			openFileIntent.setClassName("cn.wps.moffice_ent", "cn.wps.moffice.documentmanager.PreStartActivity2");
		} else if(SystemHelper.isPackageAvailable(context, "cn.wps.moffice")) {
			openFileIntent.setClassName("cn.wps.moffice", "cn.wps.moffice.documentmanager.PreStartActivity2");
		} else if(SystemHelper.isPackageAvailable(context, "cn.wps.moffice_eng")) {
			openFileIntent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
		} else if(SystemHelper.isPackageAvailable(context, "com.kingsoft.moffice_ent")) {
			openFileIntent.setClassName("com.kingsoft.moffice_ent", "cn.wps.moffice.documentmanager.PreStartActivity2");
		} else if(SystemHelper.isPackageAvailable(context, "com.kingsoft.moffice_pro")) {
			openFileIntent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.documentmanager.PreStartActivity2");
		} else if(SystemHelper.isPackageAvailable(context, "com.kingsoft.moffice_pro_hw")) {
			openFileIntent.setClassName("com.kingsoft.moffice_pro_hw", "cn.wps.moffice.documentmanager.PreStartActivity2");
		} else {
			Log.e("软航文档组件", "错误: wps可能未安装");
			return null;
		}
		openFileIntent.putExtras(bundle);
		
		// The file URI is attached only when a local address is set; otherwise the intent carries
		// no data.
		if(params.getDocumentLocalAddress() != null) {
			File file = new File(params.getDocumentLocalAddress());
			openFileIntent.setData(Uri.fromFile(file));
		}
		return openFileIntent;
	}
	
	/**
	 * Exact, case-sensitive match against four modes; a null argument would throw, so the caller
	 * checks for null first.
	 */
	public static boolean isValidDocMode(String m) {
		return m.equals("ReadMode") || m.equals("Normal") || m.equals("ReadOnly") || m.equals("EditMode");
	}

	
	/**
	 * The session id is cleared after the parent's close handling runs.
	 */
	@Override
	protected void onReceiveCloseEvent(String docUrl) {
		super.onReceiveCloseEvent(docUrl);

		//清除缓存文档会话ID
		clearFileSessionId();
	}

	/**
	 * Event codes sent to the watcher: 10971 for start, 10972 for opened and 10973 for failed;
	 * each carries ApplicationType and DocType.
	 */
	protected void sendOpenEvent(int openEventDocType, String openEventDocTypeName) {
		Bundle bnd = new Bundle();
		bnd.putInt("ApplicationType", openEventDocType);
		bnd.putString("DocType", openEventDocTypeName);
		this.serviceGroup.sendMessage("evtWatcher", 10972, bnd);
	}

	protected void sendStartOpenEvent(int openEventDocType, String openEventDocTypeName, String openEventFileId, String openEventFilePath) {
		Bundle bnd = new Bundle();
		bnd.putInt("ApplicationType", openEventDocType);
		bnd.putString("DocType", openEventDocTypeName);
		bnd.putString("EDIT_FILE_PATH", openEventFilePath);
		// Encryption is resolved on every start event, and each call loads and instantiates the
		// crypto class again.
		bnd.putBoolean("DocEncryption", checkEncryption(openEventFileId, openEventFilePath));
		this.serviceGroup.sendMessage("evtWatcher", 10971, bnd);
	}

	/**
	 * With no crypto implementation configured or loadable, every file is reported as not
	 * encrypted.
	 */
	protected boolean checkEncryption(String openEventFileId, String openEventFilePath) {
		CryptoAction crypto = resolveCrypto();
		return crypto != null && crypto.isFileEncrypted(getApplicationContext(), openEventFilePath, openEventFileId);
	}

	protected void sendOpenFailedEvent(int openEventDocType, String openEventDocTypeName, String exceptionMessage) {
		Bundle bnd = new Bundle();
		bnd.putInt("ApplicationType", openEventDocType);
		bnd.putString("DocType", openEventDocTypeName);
		bnd.putString("EDIT_FILE_OPEN_FAILED_EXCEPTION", exceptionMessage);
		// Every failure also clears the session id, matching the close path.
		this.serviceGroup.sendMessage("evtWatcher", 10973, bnd);

		//清除缓存文档会话ID
		clearFileSessionId();
	}

	protected void clearFileSessionId(){
		// apply() writes in the background, so a read that follows at once may still see the old
		// value in the file, though not in memory.
		SharedPreferences preferences=getSharedPreferences("FileSessionId", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.remove("WPS_SET_FILE_ID");
		editor.apply();
	}

	/**
	 * Loads the class named in the meta-data with the service's class loader and creates a new
	 * instance on every call; any exception, including missing meta-data or a class that cannot be
	 * instantiated, yields null.
	 */
	CryptoAction resolveCrypto(){
		try{
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// 加解密实现类名在应用的 meta-data "kt.crypto_impl" 中配置
			String cryptoClassName = appInfo.metaData.getString("kt.crypto_impl",null );
			if(cryptoClassName!=null){
				Object cryptoClass = getClass().getClassLoader().loadClass(cryptoClassName).newInstance();
				// A loaded class that does not implement CryptoAction is discarded, and the method
				// returns null.
				if(cryptoClass instanceof CryptoAction){
					return  (CryptoAction) cryptoClass;
				}
			}
		} catch (Exception ignored) {
		}
		return null;
	}
}
