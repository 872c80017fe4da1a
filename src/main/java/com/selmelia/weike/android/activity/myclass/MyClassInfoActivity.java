/*
 * Shows one class's profile and lets permitted users edit it. onCreate reads the class id (and a
 * child id for parents), copies a share logo to external storage, installs handlers, then renders
 * any cached MyClazzInfo before requesting a server copy keyed by the cached version. setViewShow
 * narrows what can be edited by role, head-teacher match, map type and create type, while
 * setPageData fills the views and stores the ids the child screens need. Edits happen in
 * activities started for result and come back through onActivityResult. A new class head goes
 * camera or album, crop, resize, optional two-file upload, then uploadHead, which updates caches,
 * DAOs and the logged-in user.
 */
package com.selmelia.weike.android.activity.myclass;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleActivity;
import com.selmelia.weike.android.activity.qr.QRInfoActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.MyChildInClassDao;
import com.selmelia.weike.android.db.MyClazzInfoDao;
import com.selmelia.weike.android.db.MyClazzListDao;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.MyClazzInfo;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.QRInfo;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.enums.QRCodeEnum;
import com.selmelia.weike.android.enums.SubjectEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.FileUploadModel;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.util.AppstoreConfigManager;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.ImageContextUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.ProgressDialogUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.weike.android.view.NewProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 班级资料
 */
public class MyClassInfoActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult dispatches on. The album pick uses the literal 1 both
	 * when it is launched and in the first branch of onActivityResult, so none of these constants
	 * may take that value. The two crop codes also decide which local file uploadHead's cache
	 * callback shows afterwards.
	 */
	private static final int REQUEST_NAME = 12;
	private static final int REQUEST_BRIEF = 13;
	private static final int REQUEST_SUBJECT = 14;
	private static final int REQUEST_MEMBER_MANAGER = 15;
	private static final int LOAD_IMAGE_FROM_CAMERA = 3;
	private static final int REQUEST_CUT_IMAGE_4_CAMERA = 4;
	private static final int REQUEST_CUT_IMAGE_4_ALBUM = 2;

	/**
	 * Intent extra keys read in onCreate. Callers must put the class id under CLASSID and, when
	 * ISPARENT is true, the child id under CHILDID; a missing child extra makes getStringExtra
	 * return null, and childId takes that null.
	 */
	public static final String CLASSID = "class_id";

	public static final String SCHOOLID = "school_id";

	public static final String ISPARENT = "is_parent";

	public static final String CHILDID = "child_id";

	public static final String CLASSNAME = "class_name";

	private static final int THUMB_SIZE = 150;

	/**
	 * Subject codes picked earlier on this screen in MyClassSubjectChoseActivity. When non-empty,
	 * this list is sent as the preselection instead of the codes parsed from sjCodes, so a choice
	 * survives until the activity is recreated.
	 */
	ArrayList<String> resultCodeList = new ArrayList<String>();

	/**
	 * Extra key that MyClassMemberActivity's result must use for the new member count; a count of
	 * 0 or less leaves numTv unchanged.
	 */
	public static final String PARAM_MEMBER_NUM = "member_num";

	/**
	 * These DAOs are fetched once, when this class is initialised, and are shared by every
	 * instance of the activity.
	 */
	private static MyClazzInfoDao myClazzInfoDao = DBManager.getMyClazzInfoDao();
	private static MyClazzListDao myClazzListDao = DBManager.getMyClazzListDao();
	
	private static MyChildInClassDao myChildInClassDao = DBManager.getMyChildInClassDao();

	/**
	 * Set to true after a successful head upload and never reset in this class. Because it is
	 * public and static, other screens can read it to learn that a class head changed.
	 */
	public static boolean updateClassHeadFlag = false;

	/**
	 * Starts as an empty MyClazzInfo so that uploadHead can write the new head into it even before
	 * any data has loaded; initData and the server callback later replace it.
	 */
	MyClazzInfo myClazzInfo = new MyClazzInfo();

	private String shareUrl = "";

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.rootLayout)
	private RelativeLayout rootLayout;

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;

	@InjectView(R.id.rightBtn2)
	private TextView settingBtn;

	@InjectView(R.id.rightBtnArea)
	private LinearLayout rightBtnArea;
	// 相对布局中的更多
	@InjectView(R.id.rightBtn)
	private ImageView rightBtn;

	@InjectView(R.id.viewLayout)
	private ScrollView viewLayout;

	@InjectView(R.id.classHeadArea)
	private RelativeLayout classHeadArea;

	@InjectView(R.id.classHeadAreaArrow)
	private ImageView classHeadAreaArrow;

	@InjectView(R.id.ivClassHead)
	private ImageView ivClassHead;

	@InjectView(R.id.classNameArea)
	private RelativeLayout classNameArea;

	@InjectView(R.id.classNameAreaArrow)
	private ImageView classNameAreaArrow;

	@InjectView(R.id.classNameTv)
	private TextView classNameTv;

	@InjectView(R.id.clsssNoArea)
	private RelativeLayout clsssNoArea;

	@InjectView(R.id.classNoTv)
	private TextView classNoTv;

	@InjectView(R.id.qrPicArea)
	private RelativeLayout qrPicArea;

	@InjectView(R.id.teacherNameTv)
	private TextView teacherNameTv;

	@InjectView(R.id.subjectLayout)
	private LinearLayout subjectLayout;

	@InjectView(R.id.subjectArea)
	private RelativeLayout subjectArea;

	@InjectView(R.id.subjectTv)
	private TextView subjectTv;

	@InjectView(R.id.subjectArrow)
	private ImageView subjectArrow;

	@InjectView(R.id.memberArea)
	private RelativeLayout memberArea;

	@InjectView(R.id.numTv)
	private TextView numTv;

	@InjectView(R.id.numArrow)
	private ImageView numArrow;

	@InjectView(R.id.textInfoArea)
	private RelativeLayout textInfoArea;

	@InjectView(R.id.briefTv)
	private TextView briefTv;

	@InjectView(R.id.textInfoArrow)
	private ImageView textInfoAreaArrow;

	@InjectView(R.id.enterClass)
	private Button enterClassBtn;

	private Dialog quitClassDialog;
	private Dialog dialog;

	/**
	 * Public static path of the share logo on external storage. onCreate rewrites it for each
	 * user, so its value reflects whichever user last opened this screen.
	 */
	public static String SHARE_ICON_PATH = Constants.SDCARD + "/weike/class_list_logo_green.png";

	private String headTeacherId;
	private String schoolId;
	private String sjCodes;
	private String classId;
	private String groupId;
	private String className;
	private String headUrl;

	/**
	 * noticeDb is keyed by user id and holds the camera output URI between takePhoto and
	 * onActivityResult. yunNoticeDb is keyed by a fixed name, and its integer "yunMode" decides
	 * which head-upload path runs.
	 */
	private NoticeDB noticeDb;
	private NoticeDB yunNoticeDb;

	/**
	 * Set by setPageData. The QR screen uses its class head as the icon, but only when that head
	 * is non-empty.
	 */
	private MyClazzInfo globalClazzInfo;

	private boolean isParent = false;

	/**
	 * Stays empty unless the screen was opened for a parent. A non-empty value shows the quit menu
	 * to parents, and exitClass sends it to the server.
	 */
	private String childId = "";
	
	private String squarePic = "";
	
	private String targetUrl="";

	private NewProgressDialog progressDialog;

	/**
	 * Becomes true after the first camera tap. The runtime camera permission is requested only on
	 * that first tap; later taps without the permission just show a toast.
	 */
	private boolean cameraClick = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_class_info);
		// Read-storage permission is requested up front with no callback; the camera and album
		// handlers check it again before every use.
		PermissionManager.readExternalPermission(this,null);

		noticeDb = new NoticeDB(MyClassInfoActivity.this, getLoginedUser().getUserId());
		yunNoticeDb = new NoticeDB(MyClassInfoActivity.this, "upYun");
		progressDialog = new NewProgressDialog(this);

		isParent = getIntent().getBooleanExtra(MyClassInfoActivity.ISPARENT, false);
		classId = getIntent().getStringExtra(MyClassInfoActivity.CLASSID);
		// Only parent entries carry a child id; for everyone else childId stays the empty string.
		if (isParent) {
			childId = getIntent().getStringExtra(MyClassInfoActivity.CHILDID);
		}

		// The blue logo is chosen only for a teacher who has both a sync user id and an OA API
		// domain. Every other user, students and parents included, gets the green one.
		boolean isHasOa = false;
		if (getLoginedUser().getUserType() == UserType.TEACHER) {
			if (!Validators.isEmpty(getLoginedUser().getSyncUserId()) && !Validators.isEmpty(getLoginedUser().getOaApiDomain())) {
				isHasOa = true;
				SHARE_ICON_PATH = Constants.SDCARD + "/weike/class_list_logo_blue.png";
			} else {
				SHARE_ICON_PATH = Constants.SDCARD + "/weike/class_list_logo_green.png";
			}
		} else {
			SHARE_ICON_PATH = Constants.SDCARD + "/weike/class_list_logo_green.png";
		}
		
		squarePic = SHARE_ICON_PATH;
		// The class QR link is built from the site's etoh URL plus /qrCode.htm, the class id, the
		// CLAZZ enum value and the user's map type.
		targetUrl=BaseActivityUtils.getQRUrl(getLoginedUser().getWebsiteConfig().getEtohUrl()+"/qrCode.htm", classId, String.valueOf(QRCodeEnum.CLAZZ.getValue()), getLoginedUser().getMapType());
		// copyImageToSD leaves an existing file in place, so each logo path is written from the
		// raw resource only once.
		copyImageToSD(isHasOa, SHARE_ICON_PATH);
		// initView must run before initData. The data pass in setViewShow removes or disables
		// listeners that initView installs, so the reverse order would leave rows editable for
		// users who are not allowed to edit them.
		initView();
		initData();
		initHeadPopupWindow();
	}

	/**
	 * Installs every click handler and sets the default visibility. Role-specific rows start
	 * hidden or enabled here, and setViewShow narrows them once class data arrives.
	 */
	private void initView() {
		title.setText("班级资料");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				finish();
			}
		});

		// Settings stays hidden until setViewShow finds that the user is the head teacher. It
		// forwards the class, school and head-teacher ids, and the last two are set only by
		// setPageData.
		settingBtn.setVisibility(View.GONE);
		settingBtn.setText("设置");
		settingBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyClassInfoActivity.this, MyClassSettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("class_id", classId);
				bundle.putString("school_id", schoolId);
				bundle.putString("head_teacher_id", headTeacherId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		ivClassHead.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.icon_qr_class));

		// Opening the photo chooser needs a network connection and an SD card; if either is
		// missing, a toast is shown and nothing else happens.
		classHeadArea.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (!ContextUtils.hasNetwork(MyClassInfoActivity.this)) {
					ToastUtils.displayTextShort(MyClassInfoActivity.this, "请先连接Wifi或蜂窝网络");
					return;
				}

				if (!ContextUtils.hasSdCard()) {
					ToastUtils.displayTextShort(MyClassInfoActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
					return;
				}
				dialog.show();
			}
		});

		classNameArea.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyClassInfoActivity.this, MyClassModifyClassNameActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("class_name", className);
				bundle.putString("group_id", classId);
				bundle.putString("school_id", schoolId);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_NAME);
			}
		});

		// The link is built the same way as targetUrl in onCreate. The class head is used as the
		// QR icon only after setPageData has stored a non-empty one.
		qrPicArea.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(MyClassInfoActivity.this, QRInfoActivity.class);

				QRInfo info = new QRInfo();
				info.setName(className);
				info.setQrCodeEnum(QRCodeEnum.CLAZZ);
				info.setTip("扫一扫上面的二维码图案，加入班级");
				info.setTitle("班级二维码");
				if (globalClazzInfo != null && !TextUtils.isEmpty(globalClazzInfo.getClassHead())) {
					info.setIconUrl(globalClazzInfo.getClassHead());
				}

				info.setUrl(BaseActivityUtils.getQRUrl(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/qrCode.htm", classId, String.valueOf(QRCodeEnum.CLAZZ.getValue()), getLoginedUser().getMapType()));
				
				intent.putExtra("param_qr_info", info);
				
				startActivity(intent);
			}
		});

		// Only teachers see this row here; students and parents keep it hidden, and setViewShow
		// later hides or shows it again per role.
		subjectLayout.setVisibility(View.GONE);
		if (getLoginedUser().getUserType() == UserType.STUDENT) {
			subjectLayout.setVisibility(View.GONE);
		} else if (getLoginedUser().getUserType() == UserType.TEACHER) {
			subjectLayout.setVisibility(View.VISIBLE);
		}
		subjectArea.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The preselection comes from sjCodes, the stored comma-separated subject codes:
				// "1,3" gives ["1","3"], while no codes gives a list with one empty string, so the
				// extra is never an empty list. A non-empty resultCodeList from an earlier pick
				// takes precedence over both.
				String[] str;
				ArrayList<String> list = new ArrayList<String>();
				if (!TextUtils.isEmpty(sjCodes)) {
					str = sjCodes.split(",");
					for (int i = 0; i < str.length; i++) {
						list.add(str[i]);
					}
				} else {
					list.add("");
				}

				Intent intent = new Intent();
				intent.setClass(MyClassInfoActivity.this, MyClassSubjectChoseActivity.class);
				Bundle bundle = new Bundle();
				if (resultCodeList == null || resultCodeList.isEmpty()) {
					bundle.putStringArrayList("selectedIds", list);
				} else {
					bundle.putStringArrayList("selectedIds", resultCodeList);
				}
				bundle.putString("group_id", classId);
				bundle.putString("school_id", schoolId);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_SUBJECT);
			}
		});

		// The head teacher id is sent as an empty string when it is unknown, so this extra is
		// never null.
		memberArea.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyClassInfoActivity.this, MyClassMemberActivity.class);
				intent.putExtra("groupId", classId);
				intent.putExtra("groupName", className);
				intent.putExtra("headTeacherId", TextUtils.isEmpty(headTeacherId)?"":headTeacherId);
				startActivityForResult(intent, REQUEST_MEMBER_MANAGER);
			}
		});

		textInfoArea.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyClassInfoActivity.this, MyClassModifyClassBriefActivity.class);
				Bundle bundle = new Bundle();
				// The current brief text goes to the editor, and the editor's result comes back
				// under the same "old_brief" key.
				bundle.putString("old_brief", briefTv.getText().toString().trim());
				bundle.putString("group_id", classId);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_BRIEF);
			}
		});

		// Hidden until setViewShow sees that the user has joined the class.
		enterClassBtn.setVisibility(View.GONE);
		enterClassBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(MyClassInfoActivity.this, ClassCircleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("groupId", classId);
				bundle.putString("groupName", className);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.more_selector));
		rightBtnArea.setVisibility(View.GONE);
		// The menu has a single quit item. Tapping it closes the popup and asks for confirmation,
		// and only the confirm button calls exitClass. quitClassDialog is assigned below before
		// the popup is shown, so the item handler dismisses the same popup that invoked it.
		rightBtnArea.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				String[] titles = new String[] { "退出班级" };
				String[] colors = new String[] { "#FF3300" };
				List<PopupWindowUtils.OnPopupItemClick> onPopupItemClickList = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
				onPopupItemClickList.add(new PopupWindowUtils.OnPopupItemClick() {
					@Override
					public void onClick() {
						quitClassDialog.dismiss();

						CommonDialogUtils.show(MyClassInfoActivity.this, "确定要退出班级吗？", null, "确定", new CommonDialogUtils.OkOnclickListner() {

							@Override
							public void onClick(View view, DialogInterface dialog, int which) {
								exitClass();

								dialog.dismiss();
							}

						}, "取消", new CommonDialogUtils.CancelOnclickListner() {

							@Override
							public void onClick(View view, DialogInterface dialog, int which) {
								dialog.dismiss();
							}

						}, "", null);

					}
				});

				quitClassDialog = PopupWindowUtils.show(MyClassInfoActivity.this, titles, colors, onPopupItemClickList, "", null, true);
				quitClassDialog.show();
			}
		});

		// The whole content stays hidden until setViewShow receives a non-null class info.
		viewLayout.setVisibility(View.GONE);
	}

	/**
	 * Renders the first cached row for this user and class at once, then asks the server for fresh
	 * data. The cached row's version goes with the request; with no cache, the version is empty.
	 * If the list's first entry is null, no request is made at all.
	 */
	private void initData() {
		List<MyClazzInfo> myClazzInfoList = myClazzInfoDao.getOneClassInfo(getLoginedUser().getUserId(), classId);
		if (myClazzInfoList != null && !myClazzInfoList.isEmpty()) {
			MyClazzInfo myClazzInfo = myClazzInfoList.get(0);
			if (myClazzInfo != null) {
				String version = myClazzInfo.getVersion();
				setViewShow(myClazzInfo);
				setPageData(myClazzInfo);
				this.myClazzInfo = myClazzInfo;
				getServerClassInfo(version);
			}
		} else {
			getServerClassInfo("");
		}
	}

	/**
	 * Builds the photo chooser dialog: the first handler takes a camera photo and the second picks
	 * from the album.
	 */
	private void initHeadPopupWindow() {
		dialog = initPicSelectPopupWindow("", new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View view) {
				// Storage permission is required for both choices; without it, only a toast
				// appears.
				if(!PermissionManager.checkReadExternalPermission(MyClassInfoActivity.this)){
					com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextShort(MyClassInfoActivity.this, "没有文件读写权限，无法正常使用拍照");
					return ;
				} 
				boolean checkPermission = PermissionManager.checkPermission(MyClassInfoActivity.this, "android.permission.CAMERA");
				// On the first tap without camera permission, the permission is requested and the
				// photo is taken from the grant callback. A later tap without permission only
				// shows a toast. With the permission granted, any tap falls through to takePhoto.
				if(!cameraClick && !checkPermission){
					PermissionManager.cameraPermission(MyClassInfoActivity.this, new CheckRequestPermissionsListener() {
						
						@Override
						public void onPermissionDenied(String[] permissions) {
							com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextShort(MyClassInfoActivity.this, "没有相机权限，无法正常使用拍照");
						}
						
						@Override
						public void onAllPermissionOk(String[] permissions, String[] grantResults) {
							takePhoto();
						}
					});
					cameraClick = true;
					return ;
				}else{
					if(!cameraClick){
						cameraClick = true;
					}
					if(!checkPermission){
						com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextShort(MyClassInfoActivity.this, "没有相机权限，无法正常使用拍照");
						return ;
					}
				}
				
				takePhoto();
			}

		}, new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if(!PermissionManager.checkReadExternalPermission(MyClassInfoActivity.this)){
					com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextShort(MyClassInfoActivity.this, "没有文件读写权限，无法正常使用相册");
					return ;
				}
				// The literal 1 is the request code that the album branch of onActivityResult
				// matches.
				ImageContextUtils.getMediaStoreImageForSingle(MyClassInfoActivity.this, 1);
			}
		});
	}

	/**
	 * Starts the camera for LOAD_IMAGE_FROM_CAMERA and stores the output URI in noticeDb, which is
	 * where onActivityResult reads it back. The chooser is dismissed only if it is still showing,
	 * because this method also runs from the permission callback.
	 */
	private void takePhoto(){
		Map.Entry<String, Uri> imgMap = ImageContextUtils.getImageFromCamera(MyClassInfoActivity.this, LOAD_IMAGE_FROM_CAMERA);
		noticeDb.setPhotoUrl(imgMap.getValue().toString());
		if(dialog !=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	/**
	 * Requests class info from getGroupInfo.htm. On a non-null result, the local row is removed
	 * and then re-added, so one row per user and class remains; the list DAO's class name is
	 * synced and the screen is redrawn. A null result leaves the cached view unchanged, and a
	 * failure shows the server message.
	 */
	private void getServerClassInfo(String version) {
		BaseHttpTask task = new BaseHttpTask(MyClassInfoActivity.this, false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results results) {
				MyClazzInfo myClazzInfo = (MyClazzInfo) results.getObject();
				if (myClazzInfo != null) {
					myClazzInfoDao.removeOneClassInfo(getLoginedUser().getUserId(), classId);
					myClazzInfoDao.addOneClassInfo(myClazzInfo);
					
					myClazzListDao.rameOneClassName(myClazzInfo.getClassName(), getLoginedUser().getUserId(), classId);
					
					MyClassInfoActivity.this.myClazzInfo = myClazzInfo;
					setViewShow(myClazzInfo);
					setPageData(myClazzInfo);
				}
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextLong(MyClassInfoActivity.this, "发送失败：" + results.getMessage());
			}
		});
		task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject response) throws JSONException {
				return JsonEntityUtils.getOneClassInfo(response, getLoginedUser().getUserId(), classId, myClazzInfoDao);
			}
		});

		// BaseHttpTask receives three Params in this order: the ticket, the service URL, then the
		// form fields.
		Params privatePrams = new Params(getLoginedUser().getTicket());
		String servicePath = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/getGroupInfo.htm"; // 路径
		Params params = new Params(servicePath);
		Map<String, String> map = new HashMap<String, String>();
		map.put("groupId", classId);
		map.put("groupUserNum", "0");
		map.put("userId", getLoginedUser().getUserId());
		map.put("version", version);
		map.put("osVersion", Build.VERSION.RELEASE);
		map.put("netType", AppConstants.netType);
		Params ps = new Params(map);

		task.execute(privatePrams, params, ps);
		LogUtils.info("info.out", "已经执行了");
	}
	
	/**
	 * 退出班级
	 */
	private void exitClass() {
		// On success, broadcasts a BANJIQUAN new-message notice, then removes the class locally.
		// Non-parents lose the class list row; a parent who opened the screen for a child loses
		// that child's class link. Each case is followed by a refresh broadcast, and the activity
		// then finishes. A parent without isParent gets only the notice broadcast.
		BaseHttpTask task = new BaseHttpTask(MyClassInfoActivity.this, true);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results results) {

				Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST);
				intent.putExtra("new_msg", NewMsgTypeEnum.BANJIQUAN.getValue());
				sendBroadcast(intent);

				if (getLoginedUser().getUserType() != UserType.PARENT) {
					myClazzListDao.removeOneClassList(getLoginedUser().getUserId(), classId);
					sendBroadcast(new Intent(Constants.ACTION_REFERSH_MY_CLASSlIST));
				} else if(isParent && getLoginedUser().getUserType() == UserType.PARENT){
					myChildInClassDao.removeOneChildClass(getLoginedUser().getUserId(),childId, classId);
					sendBroadcast(new Intent(Constants.ACTION_REFERSH_MY_CHILDINFO_LIST));
				}
				finish();
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextLong(MyClassInfoActivity.this, results.getMessage());
			}
		});
		task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject response) throws JSONException {
				return JsonEntityUtils.getMyClassExitClass(response);
			}
		});

		Params privatePrams = new Params(getLoginedUser().getTicket());
		String servicePath = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/exitClass.htm"; // 路径
		Params params = new Params(servicePath);
		Map<String, String> map = new HashMap<String, String>();
		map.put("groupId", classId);
		// childId is sent only for a parent viewing through a child, which matches the DAO branch
		// in the success callback.
		if(isParent && getLoginedUser().getUserType() == UserType.PARENT){
			map.put("childId", childId);
		}
		map.put("userId", getLoginedUser().getUserId());
		map.put("osVersion", Build.VERSION.RELEASE);
		map.put("netType", AppConstants.netType);
		Params ps = new Params(map);

		task.execute(privatePrams, params, ps);
		LogUtils.info("info.out", "已经执行了");
	}

	/**
	 * Runs once for cached data and again for server data, so each branch sets state outright
	 * rather than toggling it. Students and parents lose the head, name and brief listeners
	 * entirely, while a teacher who is not the head teacher only has those rows made unclickable.
	 */
	private void setViewShow(MyClazzInfo info) {
		if (null != info) {
			viewLayout.setVisibility(View.VISIBLE);
			// 学生等权限
			if (getLoginedUser().getUserType() == UserType.STUDENT) {
				rightBtnArea.setVisibility(View.VISIBLE);

				classHeadArea.setClickable(false);
				classHeadArea.setOnClickListener(null);
				classHeadAreaArrow.setVisibility(View.GONE);

				classNameArea.setOnClickListener(null);
				classNameArea.setClickable(false);
				classNameAreaArrow.setVisibility(View.GONE);

				subjectLayout.setVisibility(View.GONE);

				textInfoArea.setOnClickListener(null);
				textInfoArea.setClickable(false);
				textInfoAreaArrow.setVisibility(View.GONE);
			} else if (getLoginedUser().getUserType() == UserType.TEACHER) {
				// The editable branch needs a non-empty head teacher id equal to the user's own
				// id. An empty id and a different id both fall through to
				// setNotHeadTeacherPermission.
				String groupUserid = info.getHeadTeacherId();
				if (TextUtils.isEmpty(groupUserid) || groupUserid.equals(getLoginedUser().getUserId())) {
					if (!TextUtils.isEmpty(groupUserid)) {
						classHeadArea.setClickable(true);
						classHeadAreaArrow.setVisibility(View.VISIBLE);

						settingBtn.setVisibility(View.VISIBLE);
						rightBtnArea.setVisibility(View.GONE);

						classNameAreaArrow.setVisibility(View.VISIBLE);
						classNameArea.setClickable(true);

						textInfoAreaArrow.setVisibility(View.VISIBLE);
						textInfoArea.setClickable(true);
					} else {
						setNotHeadTeacherPermission();
					}
				} else {
					setNotHeadTeacherPermission();
				}
			} else if (getLoginedUser().getUserType() == UserType.PARENT) {
				// A parent sees the quit menu only when a child id was passed in.
				if(Validators.isEmpty(childId)){
					rightBtnArea.setVisibility(View.GONE);
				}else{
					rightBtnArea.setVisibility(View.VISIBLE);
				}

				classHeadArea.setClickable(false);
				classHeadArea.setOnClickListener(null);
				classHeadAreaArrow.setVisibility(View.GONE);

				classNameArea.setOnClickListener(null);
				classNameArea.setClickable(false);
				classNameAreaArrow.setVisibility(View.GONE);

				subjectLayout.setVisibility(View.GONE);

				textInfoArea.setOnClickListener(null);
				textInfoArea.setClickable(false);
				textInfoAreaArrow.setVisibility(View.GONE);
			}
			
			// Any map type other than 100 locks name and subject editing and hides both menus,
			// overriding the role branches above.
			if(getLoginedUser().getMapType() != 100){
				classNameArea.setOnClickListener(null);
				classNameArea.setClickable(false);
				classNameAreaArrow.setVisibility(View.GONE);
				
				rightBtnArea.setVisibility(View.GONE);
				settingBtn.setVisibility(View.GONE);
				
				subjectArea.setOnClickListener(null);
				subjectArea.setClickable(false);
				subjectArrow.setVisibility(View.GONE);
				
				rightBtnArea.setVisibility(View.GONE);
			}

			// A create type of 1 hides the invite code, the QR row and the quit menu. Any other
			// value shows the code and QR row but leaves the menu as the earlier branches set it.
			if (info.getGroupCreateType() == 1) {
				rightBtnArea.setVisibility(View.GONE);
				clsssNoArea.setVisibility(View.GONE);
				qrPicArea.setVisibility(View.GONE);
			} else {
				clsssNoArea.setVisibility(View.VISIBLE);
				qrPicArea.setVisibility(View.VISIBLE);
			}

			if (info.isHasJoined()) {
				enterClassBtn.setVisibility(View.VISIBLE);
			} else {
				enterClassBtn.setVisibility(View.GONE);
			}
			
			// 右对齐
			setAlignRight(ivClassHead, classHeadAreaArrow);
			// Alignment runs after every visibility change because setAlignRight reads each
			// arrow's final visibility.
			setAlignRight(classNameTv, classNameAreaArrow);
			setAlignRight(subjectTv, subjectArrow);
		} else {
			viewLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Read-only layout for a teacher who is not the head teacher: the quit menu is shown, settings
	 * is hidden, and the head, name and brief rows become unclickable with their arrows hidden.
	 * The subject row stays visible and its listener is left in place, so subjects can still be
	 * chosen.
	 */
	private void setNotHeadTeacherPermission() {
		settingBtn.setVisibility(View.GONE);
		rightBtnArea.setVisibility(View.VISIBLE);

		classHeadArea.setClickable(false);
		classHeadAreaArrow.setVisibility(View.GONE);

		classNameArea.setClickable(false);
		classNameAreaArrow.setVisibility(View.GONE);

		subjectLayout.setVisibility(View.VISIBLE);

		textInfoArea.setClickable(false);
		textInfoAreaArrow.setVisibility(View.GONE);
	}

	/**
	 * @see 相对布局右对齐
	 * 
	 * @param viewLeft
	 * @param viewRight
	 */
	private void setAlignRight(View viewLeft, ImageView viewRight) {
		// Both branches pin the left view to the parent's right edge and differ only in the right
		// margin: 35dp when the arrow is visible, 15dp when it is hidden. viewLeft must sit in a
		// RelativeLayout, or the cast throws ClassCastException.
		if (viewRight.getVisibility() == View.VISIBLE) {
			RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams) viewLeft.getLayoutParams();
			prams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			prams.setMargins(0, 0, (int) DisplayUtils.getPxByDp(this, 35), 0);
		} else {
			final RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams) viewLeft.getLayoutParams();
			prams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			prams.setMargins(0, 0, (int) DisplayUtils.getPxByDp(this, 15), 0);
		}
	}

	private void setPageData(MyClazzInfo myClazzInfo) {
		if (myClazzInfo != null) {
			// globalClazzInfo, headTeacherId, schoolId and className feed the child screens and
			// the QR info started from initView's handlers.
			globalClazzInfo = myClazzInfo;

			headTeacherId = myClazzInfo.getHeadTeacherId();
			schoolId = myClazzInfo.getSchoolId();

			headUrl = myClazzInfo.getClassHead();
			if (!TextUtils.isEmpty(headUrl)) {
				BitmapUtils.loadImg4Url(MyClassInfoActivity.this, ivClassHead, headUrl, ImageEnums.AVATAR_SMALL_CLASS);
				// The tap listener is attached only when a head URL exists, and it reads headUrl
				// when tapped, so a later value is picked up.
				ivClassHead.setOnClickListener(new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						ActivityHelper.gotoViewImageActivity(MyClassInfoActivity.this, 2, 0, headUrl);
					}
				});
			} else {
				ivClassHead.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.icon_qr_class));
			}

			className = myClazzInfo.getClassName();
			classNameTv.setText(myClazzInfo.getClassName());
			classNoTv.setText(myClazzInfo.getInviteCode());
			teacherNameTv.setText(myClazzInfo.getHeadTeacherName());
			// sjCodes keeps the raw code list for the subject chooser; the local variable of the
			// same name below is used only to build the label.
			sjCodes = myClazzInfo.getSubjectCode();

			StringBuffer subject = new StringBuffer();
			String sjCodes = myClazzInfo.getSubjectCode();
			// Codes are mapped through SubjectEnum and joined with "/", so codes a,b,c become
			// name(a)/name(b)/name(c); with no codes the label is empty.
			if (!TextUtils.isEmpty(sjCodes)) {
				String[] str = sjCodes.split(",");
				for (int i = 0; i < str.length; i++) {
					subject.append(SubjectEnum.getNameValue(str[i]));
					if (i < str.length - 1) {
						subject.append("/");
					}
				}
			} else {
				subject.append("");
			}
			subjectTv.setText(subject);

			numTv.setText(myClazzInfo.getGroupUserNum() + "人");

			// Only users other than the head teacher see the placeholder, and only for a brief
			// that is exactly empty; the head teacher sees the blank. A null brief skips the
			// placeholder in both cases.
			if (!getLoginedUser().getUserId().equals(myClazzInfo.getHeadTeacherId())) {
				if ("".equals(myClazzInfo.getBrief())) {
					briefTv.setText("还没有介绍");
				} else {
					briefTv.setText(myClazzInfo.getBrief());
				}
			} else {
				briefTv.setText(myClazzInfo.getBrief());
			}
			
			boolean isNeedAudit = myClazzInfo.isNeedAudit();//需不需要审核
			// The audit flag is stored per user under a key suffixed with the class id, so each
			// class keeps its own value.
			AppstoreConfigManager.setBoolean(getLoginedUser().getUserId(),"is_need_audit"+ classId, isNeedAudit);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result, including backing out of a chooser where data is null, returns before
		// the branches below read data.
		if (resultCode != RESULT_OK) { // 返回键时，data为null
			return;
		}
		// This is the camera output URI saved by takePhoto; only the camera and crop branches use
		// it.
		Uri uri = Uri.parse(noticeDb.getPhotoUrl());
		if (1 == requestCode) {
			final Uri selectedImageUri = data.getData();
			// Album pick: the chosen image is cropped into the big head file under
			// REQUEST_CUT_IMAGE_4_ALBUM.
			ImageContextUtils.getCutImage(this, selectedImageUri, REQUEST_CUT_IMAGE_4_ALBUM, ImageUtils.getClassHeadPathBig(this, classId));
			dialog.dismiss();
		} else if (LOAD_IMAGE_FROM_CAMERA == requestCode) {
			// Camera: the captured photo is cropped into the same big head file and tagged
			// REQUEST_CUT_IMAGE_4_CAMERA, so the temporary photo is deleted after the crop result.
			ImageContextUtils.getCutImage(this, uri, REQUEST_CUT_IMAGE_4_CAMERA, ImageUtils.getClassHeadPathBig(this, classId));
		} else if (REQUEST_CUT_IMAGE_4_ALBUM == requestCode || REQUEST_CUT_IMAGE_4_CAMERA == requestCode) {
			Bitmap bitmap = null;
			try {
				// The cropped file is decoded and written back as two files: a 160x160 small file
				// and a 640x640 big file over the same path it was read from. Exceptions are
				// logged, and a null bitmap skips the upload.
				bitmap = BitmapFactory.decodeFile(ImageUtils.getClassHeadPathBig(this, classId));
				if (bitmap != null) {
					Map<String, String> results = new HashMap<String, String>();
					results.put("s", ImageUtils.getClassHeadPathSmall(this, classId));
					results.put("l", ImageUtils.getClassHeadPathBig(this, classId));
					BitmapUtils.saveBitmap2FileName(bitmap, results.get("s"), 160, 160);
					BitmapUtils.saveBitmap2FileName(bitmap, results.get("l"), 640, 640);
				}
			} catch (Exception e) {
				LogUtils.error("error.out", e);
			}

			if (bitmap != null) {
				ProgressDialogUtils.show("正在更换头像", progressDialog);
				
				// A non-zero yunMode first uploads both files under /upload/classhead/ plus
				// DateUtils.getIndexName() and a fresh UUIDUtils id, and upyUpload then calls
				// uploadHead. A yunMode of zero calls uploadHead at once with an empty path.
				if (yunNoticeDb.getIntegerValue("yunMode") != 0) {
					String larkUri = DateUtils.getIndexName() + UUIDUtils.createId();
					larkUri = "/upload" + "/classhead" + "/" + larkUri;
					upyUpload(ImageUtils.getClassHeadPathBig(this, classId), larkUri, requestCode, true);
				} else {
					uploadHead(requestCode, "");
				}
			}
			
			// The camera's temporary photo is deleted whether or not an upload started; an album
			// image is left alone.
			if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
				new File(uri.getPath()).delete();
			}
		} else if (REQUEST_NAME == requestCode) {
			// StringUtils.equals is null-safe, so a result without the extra compares as different
			// from a set name and is stored.
			if (data != null) {
				String newClassName = data.getStringExtra("class_name");
				if (!StringUtils.equals(newClassName, className)) {
					className = newClassName;
					classNameTv.setText(newClassName);
				}
			}
		} else if (REQUEST_BRIEF == requestCode) {
			if (data != null) {
				String oldBrief = data.getStringExtra("old_brief");
				if (!StringUtils.equals(oldBrief, briefTv.getText().toString().trim())) {
					briefTv.setText(oldBrief);
				}
			}
		} else if (REQUEST_SUBJECT == requestCode) {
			// The returned comma-separated codes replace resultCodeList, which the subject chooser
			// then receives as its preselection, and become a "/"-joined label as in setPageData.
			// subject_str must be present, or split throws.
			if (data != null) {
				resultCodeList.clear();

				String subject_code = data.getStringExtra("subject_str");
				String[] strings = subject_code.split(",");
				StringBuffer key = new StringBuffer();
				for (int i = 0; i < strings.length; i++) {
					resultCodeList.add(strings[i]);
					key.append(SubjectEnum.getNameValue(strings[i]));
					if (i < strings.length - 1)
						key.append("/");
				}

				String subjectStr = subjectTv.getText().toString();
				if (!StringUtils.equals(key.toString(), subjectStr)) {
					subjectTv.setText(key.toString());
				}
			}
		} else if (REQUEST_MEMBER_MANAGER == requestCode) {
			if (data != null) {
				// A count of 0 or less, including a missing extra, leaves the old count displayed.
				int numInt = data.getIntExtra(PARAM_MEMBER_NUM, 0);
				if (numInt > 0) {
					numTv.setText(numInt + "人");
				}
			}
		}
		return;
	}

	// 存在真正存在的SD空间
	public void copyImageToSD(boolean isHasOa, String filenamePath) {
		// Copies a raw logo resource to filenamePath in 1 KB chunks, only when external storage is
		// mounted and the file does not exist yet; the loop stops when read returns 0 or -1.
		// Errors, such as a missing parent directory, are printed, and an unmounted card shows a
		// toast.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(filenamePath);
			if (file.exists()) {
				return;
			}
			InputStream inputStream = null;
			if (isHasOa) {
				inputStream = getResources().openRawResource(R.raw.class_list_logo_blue);
			} else {
				inputStream = getResources().openRawResource(R.raw.class_list_logo);
			}

			try {
				OutputStream outputStream = new FileOutputStream(filenamePath);
				byte[] buffer = new byte[1024];
				int n = inputStream.read(buffer);
				while (n > 0) {
					outputStream.write(buffer, 0, n);
					n = inputStream.read(buffer);
				}

				outputStream.flush();
				inputStream.close();
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextLong(this, "没有SD卡");
		}
	}

	/**
	 * Scales a bitmap down until its encoded size in KB is at most maxSize, decoding the share
	 * logo file when given null. Size is counted in whole KB, because the division is done on
	 * integers before widening. Each round divides width and height by the square root of the size
	 * ratio, so the area shrinks by that ratio: 400 KB with maxSize 100 gives ratio 4, which
	 * halves both sides. The first measure is JPEG at quality 100; later ones are PNG via
	 * bmpToByteArray.
	 */
	private static Bitmap imageZoom(Bitmap bitmapOrg, double maxSize) {
		// 图片允许最大空间 单位：KB
		// 将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
		Bitmap bitmap = null;
		if (bitmapOrg == null) {
			bitmap = BitmapFactory.decodeFile(SHARE_ICON_PATH);
		} else {
			bitmap = bitmapOrg;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		// 将字节换成KB
		double mid = b.length / 1024;
		// 判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
		while (mid > maxSize) {
			// 获取bitmap大小 是允许最大大小的多少倍
			double i = mid / maxSize;
			// 开始压缩 此处用到平方根 将宽带和高度压缩掉对应的平方根倍
			// （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
			bitmap = zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i), bitmap.getHeight() / Math.sqrt(i));
			mid = bmpToByteArray(bitmap, false).length / 1024;
		}
		return bitmap;
	}

	/**
	 * Encodes the bitmap as PNG at quality 100 and returns the bytes. With needRecycle, the source
	 * is recycled after encoding, so callers must not draw it again.
	 */
	static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Recycles only a non-null bitmap that is not already recycled, so a second call does nothing.
	 */
	private void bitmapRecycle(final Bitmap refRecycle) {
		if (refRecycle != null && !refRecycle.isRecycled()) {
			refRecycle.recycle();
		}
	}

	/**
	 * @see 缩放图片
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
		// 获取这个图片的宽和高
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		// Scale factors are target over source size; for example, 300 wide scaled to 150 gives
		// 0.5. createBitmap with filtering then applies them to the whole source.
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmapResult = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
		return bitmapResult;
	}

	/**
	 * Returns the type followed by the current time in milliseconds, or just the time when type is
	 * null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Uploads one head file to larkUri plus /l.jpg when isleach is true, or plus /s.jpg otherwise.
	 * The big file goes first; its success uploads the small file with isleach false, and that
	 * success calls uploadHead with the small file's remote URL. Any failure dismisses the
	 * progress dialog, shows the message if there is one, and ends the chain.
	 */
	private void upyUpload(String filePath,final String larkUri,final int requestCode,final boolean isleach){
		String larkUrl = "";
		if(isleach){
			larkUrl = larkUri+"/l.jpg";
		}else{
			larkUrl = larkUri+"/s.jpg";
		}
			FileUploadModel.uploadFile(new WeakReference<>(MyClassInfoActivity.this),getLoginedUser(),filePath,larkUrl,null,null,new CommonCallback() {
				@Override
				public void onSuccess(Results results) {
					String  remoteUrl = (String)results.getObject();
					if(!isleach){
						uploadHead(requestCode, remoteUrl);
					}else{
						upyUpload(ImageUtils.getClassHeadPathSmall(MyClassInfoActivity.this, classId), larkUri, requestCode, false);
					}
				}
				@Override
				public void onFailed(Results results) {
					ProgressDialogUtils.dismiss(handler, progressDialog,MyClassInfoActivity.this);
					if(!Validators.isEmpty(results.getMessage())){
						com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextShort(MyClassInfoActivity.this, results.getMessage());
					}
				}
			});
	}
	
	/**
	 * Reports logoPath to modify_group_logopath.json, with the current yunMode as storeType. On
	 * success, the path returned by the server becomes the new head in myClazzInfo, the class list
	 * DAO, the clazz table and the matching Clazz of the logged-in user. The user is then saved as
	 * the last login, and broadcasts tell list screens that the icon changed.
	 */
	private void uploadHead(final int requestCode,final String remoteUrl){
		final String userId = getLoginedUser().getUserId();
		String servicePath = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/modify_group_logopath.json"; // 路径
		final String logoPath = remoteUrl;
		BaseHttpTask task = new BaseHttpTask(this,false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results results) {
				// Shadows the logoPath that was sent: the head stored locally is the one the
				// server returns, or empty if the cast fails.
				String logoPath = "";
				try {
					if(results != null){
						logoPath = (String)results.getObject();
					}
				} catch (Exception e) {
					LogUtils.error("error.out", e);
				}

				updateClassHeadFlag = true;
				com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextShort(MyClassInfoActivity.this, "头像已上传");

				myClazzInfo.setClassHead(logoPath);
				myClazzListDao.updateOneClassIcon(classId, logoPath);
				MyClassInfoActivity.this.sendBroadcast(new Intent(Constants.ACTION_ICON_MY_CLASSlIST));
				// 更新群组表的icon
				DBManager.getClazzDaoAdapter().updateClazzIcon(classId, logoPath);
				
				// Only the first Clazz with this id is changed, and the user is saved only when a
				// match was found.
				ArrayList<Clazz> clazzs = getLoginedUser().getClassList();
				if(!Validators.isEmpty(clazzs)){
					boolean hasEdited = false;
					for(Clazz clazz : clazzs){
						if(classId.equals(clazz.getId())){
							hasEdited = true;
							clazz.setClazzIconUrl(logoPath);
							break;
						}
					}
					if(hasEdited){
						getLoginedUser().setClassList(clazzs);
						BaseActivity.setLoginedUser(getLoginedUser());
						ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
					}
				}
				
				MyClassInfoActivity.this.sendBroadcast(new Intent(Constants.ACTION_CLAZZ_ICON_CHANGE));

				// Clears the cache entries for the head URL, its /l.jpg twin (".../s.jpg" becomes
				// ".../l.jpg") and the local big file. The last clear's callback shows the new
				// head.
				String smallHead = myClazzInfo.getClassHead();
				String bigHead = ImageUtils.getClassHeadPathBig(MyClassInfoActivity.this, classId);
				BitmapUtils.clearByKey(smallHead, null);// 清理大小图片索引
				BitmapUtils.clearByKey(smallHead.replace("/s.jpg", "/l.jpg"), null);
				BitmapUtils.clearByKey(myClazzInfo.getClassHead(),null);
				BitmapUtils.clearByKey(bigHead, new AfterClearCacheListener() {
					@Override
					public void afterClearCache(int clearCode) {
						String path = "";
						// Camera crops show the local small file and album crops the local big
						// file. For any other code the path is empty, so the file check fails and
						// the new URL is loaded instead.
						if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
							path = ImageUtils.getClassHeadPathSmall(MyClassInfoActivity.this, classId);
						} else if (requestCode == REQUEST_CUT_IMAGE_4_ALBUM) {
							path = ImageUtils.getClassHeadPathBig(MyClassInfoActivity.this, classId);
						}
						if (new File(path).exists()) {
							Bitmap avatarBitmap = BitmapFactory.decodeFile(path);
							ivClassHead.setImageBitmap(avatarBitmap);
						} else {
							BitmapUtils.loadImg4Url(MyClassInfoActivity.this, ivClassHead, myClazzInfo.getClassHead(), ImageEnums.AVATAR_SMALL_CLASS);
						}
					}
				});

				// The dialog is dismissed right after the cache clear is started, not after its
				// callback runs.
				ProgressDialogUtils.dismiss(handler, progressDialog, MyClassInfoActivity.this);
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				ProgressDialogUtils.dismiss(handler, progressDialog, MyClassInfoActivity.this);
				com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextShort(MyClassInfoActivity.this, "头像上传失败");
			}
		});
		task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject response) throws JSONException {
				return JsonEntityUtils.getNotNullString(response,"message");
			}
		});
		
		Params privatePrams = new Params(getLoginedUser().getTicket());
		Params params = new Params(servicePath);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("groupId", classId);
		map.put("logoPath", logoPath);
		map.put("storeType",String.valueOf(yunNoticeDb.getIntegerValue("yunMode")));
		Params ps = new Params(map);
		task.execute(privatePrams,params,ps);
	}
}
