/*
 * Lets a user create a class: pick and crop a head image, upload it, then send the name, brief and
 * logo path to the server and store the new class locally. A click on the head area opens a
 * picture dialog whose camera and album buttons start other activities. onActivityResult chains
 * each pick into a crop, scales the cropped file and, when a cloud mode is set, passes it to
 * upyUpload. upyUpload stores the returned URL in upLogoPath, which createClassTask sends when the
 * done button is pressed. classId, made once in onCreate, names both the local head files and the
 * group sent to the server.
 */
package com.selmelia.weike.android.activity.myclass;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.MyClazzListDao;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.FileUploadModel;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.ImageContextUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.ProgressDialogUtils;
import com.selmelia.weike.android.view.NewProgressDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MyClassCreateActivity extends BaseActivity
{
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    
    /**
     * Right-hand title bar button, relabelled "完成" in initView; it submits the form through
     * createClassTask.
     */
    @InjectView(R.id.rightBtn2)
    private TextView doneBtn;
    
    @InjectView(R.id.title)
    private TextView title;
    
    // 班级名称的输入框
    @InjectView(R.id.nameEt)
    private EditText nameEt;
    
    // 简介
    @InjectView(R.id.infoEt)
    private EditText infoEt;
    
    // 班级头像所在的区域
    @InjectView(R.id.classHeadArea)
    private RelativeLayout classHeadArea;
    
    // 班级头像
    @InjectView(R.id.ivClassHead)
    private ImageView ivClassHead;
    
    // 班级头像上传的地址
    private String upLogoPath = "";
    
    // 班级列表的本地数据库操作
    private static MyClazzListDao myClazzListDao = DBManager.getMyClazzListDao();
    
    // 保存用户个人照片的位置
    private NoticeDB noticeDb;
    
    // 保存又拍云地址和方式的位置
    private NoticeDB yunNoticeDb;
    
    private NewProgressDialog progressDialog;
    
    /**
     * Made once per activity instance in onCreate and never changed, so the local head file paths,
     * the groupId sent to the server and the local database row all share one key.
     */
    private String classId;
    
    /**
     * Picture source dialog built by initHeadPopupWindow; onCreate builds it before initView, so
     * it exists before the head area listener can call show on it.
     */
    private Dialog dialog;
    
    // 加载头像的时候用
    private static final int LOAD_IMAGE_FROM_CAMERA = 3;
    /**
     * Request codes for onActivityResult: 1 (a literal) is the album pick, 3 the camera, 2 the
     * crop of an album image and 4 the crop of a camera photo. The crop code later decides which
     * local file is previewed and whether the camera photo is deleted.
     */
    private static final int REQUEST_CUT_IMAGE_4_CAMERA = 4;
    private static final int REQUEST_CUT_IMAGE_4_ALBUM = 2;
    
    /**
     * Becomes true on the first camera button press, so the camera permission request is made at
     * most once per activity instance.
     */
    private boolean cameraClick = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class_create_class);
        // Asks for read permission at start with no callback; each dialog button checks the
        // permission again before it does anything.
        PermissionManager.readExternalPermission(MyClassCreateActivity.this, null);
        
        // 保存用户个人照片的位置
        noticeDb = new NoticeDB(this, getLoginedUser().getUserId());
        
        // 保存又拍云地址和方式的位置
        yunNoticeDb = new NoticeDB(this, "upYun");
        
        progressDialog = new NewProgressDialog(this);
        
        //创建一个班级的id
        classId = UUIDUtils.createId();
        
        initHeadPopupWindow();
        
        initView();
    }
    
    private void initView()
    {
        title.setText("创建班级");
        
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                finish();
            }
        });
        
        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setText("完成");
        doneBtn.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // The name is trimmed, so a name of only spaces counts as empty; the brief is sent
                // exactly as typed and may be empty.
                String className = nameEt.getText().toString().trim();
                String brief = infoEt.getText().toString();
                if ( !"".equals(className))
                {
                    // Runs whether or not a head upload has finished; upLogoPath is still "" if no
                    // image was uploaded yet.
                    createClassTask(className, brief);
                }
                else
                {
                    ToastUtils.displayTextShort(MyClassCreateActivity.this, "班级名称不能为空!");
                }
            }
            
        });
        
        classHeadArea.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Network is checked before the SD card, and the dialog opens only when both are
                // present, since the head is both written to local files and uploaded.
                if ( !ContextUtils.hasNetwork(MyClassCreateActivity.this))
                {
                    ToastUtils.displayTextShort(MyClassCreateActivity.this, "请先连接Wifi或蜂窝网络");
                }
                else
                {
                    if ( !ContextUtils.hasSdCard())
                    {
                        ToastUtils.displayTextShort(MyClassCreateActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                    }
                    else
                    {
                        dialog.show();
                    }
                }
            }
        });
        
    }
    
    private void initHeadPopupWindow()
    {
        dialog = initPicSelectPopupWindow("", new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Camera button handler; without read permission it shows a toast and stops here.
                if ( !PermissionManager.checkReadExternalPermission(MyClassCreateActivity.this))
                {
                    ToastUtils.displayTextShort(MyClassCreateActivity.this, "没有文件读写权限，无法正常使用拍照");
                    
                }
                else
                {
                    boolean isCamera = PermissionManager.checkPermission(MyClassCreateActivity.this, "android.permission.CAMERA");
                    // Trace: on the first press without camera permission, the permission is
                    // requested and takePhoto runs only if it is granted. On a later press while
                    // still denied, the else branch shows a toast instead of asking again. With
                    // permission granted, any press goes straight to takePhoto.
                    if( !cameraClick && !isCamera)
                    {
                        PermissionManager.cameraPermission(MyClassCreateActivity.this, new CheckRequestPermissionsListener()
                        {
                            @Override
                            public void onAllPermissionOk(String[] allPermissions, String[] grantedPermissions)
                            {
                                takePhoto();
                            }
                            @Override
                            public void onPermissionDenied(String[] deniedPermissions)
                            {
                                ToastUtils.displayTextShort(MyClassCreateActivity.this, "没有相机权限，无法正常使用拍照");
                            }
                        });
                        cameraClick = true;
                    }
                    else
                    {
                        if(!cameraClick){
                            cameraClick = true;
                        }
                        if(isCamera)
                        {
                            takePhoto();
                        }
                        else
                        {
                            ToastUtils.displayTextShort(MyClassCreateActivity.this, "没有相机权限，无法正常使用拍照");
                        }
                        
                        
                    }
                    
                }
            }
        }, new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Album button handler; its request code 1 is matched in onActivityResult, which
                // then starts a crop.
                if ( !PermissionManager.checkReadExternalPermission(MyClassCreateActivity.this))
                {
                    ToastUtils.displayTextShort(MyClassCreateActivity.this, "没有文件读写权限，无法正常使用相册");
                }
                else
                {
                    ImageContextUtils.getMediaStoreImageForSingle(MyClassCreateActivity.this, 1);
                }
            }
        });
    }
    
    private void takePhoto()
    {
        // Starts the camera with request code 3 and stores the value of the returned result as the
        // photo URL. onActivityResult reads that URL back to crop the photo and then delete it.
        result = ImageContextUtils.getImageFromCamera(this,LOAD_IMAGE_FROM_CAMERA);
        
        noticeDb.setPhotoUrl(result.getValue().toString());
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        
    }
    
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
        
        // A cancelled or failed result leaves the files, upLogoPath and the dialog unchanged.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        
        // The stored photo URL is parsed for every successful result; only the camera and camera
        // crop branches use it.
        Uri uri = Uri.parse(noticeDb.getPhotoUrl());
        
        if (1 == requestCode)
        {
            // The album Uri comes from the returned intent, and the crop writes to the big head
            // path under request code 2.
            ImageContextUtils.getCutImage(MyClassCreateActivity.this, data.getData(), REQUEST_CUT_IMAGE_4_ALBUM, ImageUtils.getClassHeadPathBig(MyClassCreateActivity.this, classId));
            dialog.dismiss();
        }
        else if (LOAD_IMAGE_FROM_CAMERA == requestCode)
        {
            // The camera returns no Uri here, so the photo is cropped from the Uri saved by
            // takePhoto, with request code 4.
            ImageContextUtils.getCutImage(MyClassCreateActivity.this, uri, REQUEST_CUT_IMAGE_4_CAMERA, ImageUtils.getClassHeadPathBig(MyClassCreateActivity.this, classId));
            
            
        }
        else if (requestCode == REQUEST_CUT_IMAGE_4_ALBUM || requestCode == REQUEST_CUT_IMAGE_4_CAMERA)
        {
            String path = "";
            Bitmap bitmap = null;
            try {
                // Both crop codes write to this same big path, so one decode serves both sources.
                path = ImageUtils.getClassHeadPathBig(MyClassCreateActivity.this, classId);
                bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null)
                {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("s", ImageUtils.getClassHeadPathSmall(MyClassCreateActivity.this, classId));
                    map.put("l", ImageUtils.getClassHeadPathBig(MyClassCreateActivity.this, classId));
                    // Writes a 160x160 small head and a 640x640 large head; the large one goes to
                    // the same path the bitmap was just decoded from, so it overwrites the crop
                    // output.
                    BitmapUtils.saveBitmap2FileName(bitmap, map.get("s"), 160, 160);
                    BitmapUtils.saveBitmap2FileName(bitmap, map.get("l"), 640, 640);
                }
            } catch (Exception e) {
                LogUtils.error("error.out",e);
            }
            
            if (bitmap != null)
            {
                
                // With yunMode 0 nothing is uploaded and upLogoPath keeps its earlier value; the
                // progress dialog is shown only when an upload starts.
                int yunMode = yunNoticeDb.getIntegerValue("yunMode");
                if (yunMode != 0)
                {                    
                    ProgressDialogUtils.show("请稍候...", progressDialog);
                    String dateString = DateUtils.getIndexName();
                    String uuid = com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils.createId();
                    // Example: with index name D and id U, yunPath is
                    // "/upload/classhead/DU/l.jpg", and upyUpload adds "/l.jpg" or "/s.jpg" after
                    // that.
                    String bigPath = "/upload/classhead/" + dateString+uuid + "/l.jpg";
                    upyUpload(ImageUtils.getClassHeadPathBig(MyClassCreateActivity.this, classId), bigPath, requestCode, false);
                    
                }       
                
            }
            // The original camera photo is deleted after its crop even when decoding failed or no
            // upload started.
            if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA)
            {
                File file = new File(uri.getPath());
                file.delete();
            }
        }
        
    }
    
    /**
     * 又拍云上传
     * 
     * @param file
     * @param yunPath
     */
    private void upyUpload(String file, final String yunPath, final int requestCode, final boolean isOK)
    {
        
        // Both stay null and are passed unchanged to FileUploadModel.uploadFile.
        Map<String, String> oper = null;
        String yunbuck = null;
       
        
        String myYunPath;
        // Each head goes through two chained uploads. The first call passes isOK false and sends
        // the big local head; its success starts the second call with isOK true and the small
        // local head. Only the second call stores upLogoPath, updates the view and closes the
        // progress dialog. The flag also picks which suffix is added to yunPath: "/s.jpg" for the
        // small head and "/l.jpg" for the big one.
        if (isOK)
        {
            myYunPath = yunPath + "/s.jpg";
        }
        else
        {
            myYunPath = yunPath + "/l.jpg";
        }        
        FileUploadModel.uploadFile(new WeakReference<BaseActivity>(MyClassCreateActivity.this), getLoginedUser(), file, myYunPath, oper, yunbuck, new CommonCallback()
        {
            
            @Override
            public void onFailed(Results result)
            {
                // A failure in either upload closes the dialog and leaves upLogoPath unchanged; if
                // the first upload fails, the second never starts.
                ProgressDialogUtils.dismiss(handler, progressDialog, MyClassCreateActivity.this);
                if ( !Validators.isEmpty(result.getMessage()))
                {
                    ToastUtils.displayTextShort(MyClassCreateActivity.this, result.getMessage());
                }
            }
            
            @Override
            public void onSuccess(Results result)
            {
                // URL of the file just uploaded; in the second step this is the small head, and
                // that URL becomes upLogoPath.
                String url = (String) result.getObject();
                if (isOK)
                {
                    upLogoPath = url;
                    String path = "";
                    // Picks the local preview: the small file for a camera crop, the big file for
                    // an album crop.
                    if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA)
                    {
                        path = ImageUtils.getClassHeadPathSmall(MyClassCreateActivity.this, classId);
                    }
                    else if (requestCode == REQUEST_CUT_IMAGE_4_ALBUM )
                    {
                        path = ImageUtils.getClassHeadPathBig(MyClassCreateActivity.this, classId);
                    }
                    
                    if (new File(path).exists())
                    {
                        Bitmap bmp = BitmapFactory.decodeFile(path);
                        ivClassHead.setImageBitmap(bmp);
                    }
                    else
                    {
                        // If the chosen local file is missing, the preview is loaded from the
                        // uploaded URL instead.
                        BitmapUtils.loadImg4Url(MyClassCreateActivity.this,ivClassHead,upLogoPath,ImageEnums.AVATAR_SMALL_CLASS);
                    }  
                    
                    ProgressDialogUtils.dismiss(handler, progressDialog, MyClassCreateActivity.this);
                }
                else
                {
                    // The same yunPath is reused, so both heads end up under one remote folder.
                    upyUpload(ImageUtils.getClassHeadPathSmall(MyClassCreateActivity.this, classId), yunPath, requestCode, true);                    
                }
            }
        });
    }
    
    // 创建班级的任务
    private void createClassTask(final String name, String brief)
    {
        BaseHttpTask task = new BaseHttpTask(this, true);
        
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results results)
            {
                // The logoPath string that dataCallback pulled out of the server's JSON reply.
                String logoPath = (String) results.getObject();
                // 添加班级至本地数据库
                myClazzListDao.addOneClassList(classId, logoPath, name, getLoginedUser().getUserId());
                ToastUtils.displayTextShort(MyClassCreateActivity.this, "创建成功");
                // Tells listeners there is a new class circle message, then opens MyClassActivity;
                // clear top with single top brings back an existing instance instead of stacking a
                // new one.
                Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST); 
                intent.putExtra("new_msg", NewMsgTypeEnum.BANJIQUAN.getValue()); 
                sendBroadcast(intent); 
                Intent intent3 = new Intent(MyClassCreateActivity.this, MyClassActivity.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent3);
                // Sent after the navigation so the class list reloads from the server and the
                // local database.
                sendBroadcast(new Intent(Constants.ACTION_REFERSH_MY_CLASSlIST));
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results results)
            {
                // The server's message is shown as is; the form stays filled so the user can try
                // again.
                ToastUtils.displayTextShort(MyClassCreateActivity.this, results.getMessage());
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonData)
                throws JSONException
            {
                // Throws JSONException if the reply has no logoPath.
                return jsonData.getString("logoPath");
            }
        });
        
        // The task gets three Params in this order: the login ticket, the service URL and the form
        // fields.
        Params paramsTicket = new Params(getLoginedUser().getTicket());
        String serviceUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/createGroup.htm";
        Params params = new Params(serviceUrl);
        
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("brief", brief);
        mapParams.put("className", name);
        mapParams.put("groupId", classId);
        // Empty when no head was uploaded, when the cloud mode is 0 or when an upload failed.
        mapParams.put("logoPath", upLogoPath);
        mapParams.put("userId", getLoginedUser().getUserId());
        mapParams.put("osVersion", Build.VERSION.RELEASE);
        mapParams.put("netType",AppConstants.netType);
        
        Params paramsPairs = new Params(mapParams);
        
        task.execute(paramsTicket, params, paramsPairs);
        LogUtils.info("info.out", "已经执行了");
    }
    
}
