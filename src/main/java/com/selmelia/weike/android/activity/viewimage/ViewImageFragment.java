/*
 * Shows one image full screen and offers save, collect, forward and QR-code actions on it.
 * onCreate reads the arguments from newInstance and two extras from the host activity's intent.
 * onActivityCreated has Glide download the image into filePic and then draws it. A tap closes the
 * activity. A long press rebuilds the menu and starts an async QR decode of the bitmap on screen.
 * The menu dialog opens only from that decode's success or failure callback, with a QR item added
 * on success. Forwarding either reuses an existing message id or compresses, cuts and uploads two
 * sizes of the file before opening the forward screen.
 */
package com.selmelia.weike.android.activity.viewimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.adapter.ChooseListViewDialogAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.asynctask.DecodeQrAsyncTask;
import com.selmelia.weike.android.db.CollectShareDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.CollectShare;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.VoiceMsgType;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.model.FileUploadModel;
import com.selmelia.weike.android.photoview.PhotoView;
import com.selmelia.weike.android.photoview.PhotoViewAttacher;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.ImageCuttingUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.ChooseListViewDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.weixinserver.enums.MsgType;

/**
 * Create instances through newInstance: onCreate calls getArguments() without a null check, so a
 * fragment built with the plain constructor fails there.
 */
public class ViewImageFragment extends Fragment {
    private static final String IMAGE_URL = "image.url";
    private static final String MSG_ID = "msg.id";
    /**
     * 打开图片方式
     */
    private static final String LOAD_TYPE = "load.type";

    /**
     * Key for an extra read from the host activity's Intent, not from the fragment arguments; it
     * is read only when ISPARENTADD is true.
     */
    public static final String CHILDID = "child_id";
    public static final String ISPARENTADD = "is_parent_add";
    private Activity context;
    private PhotoView imageView;
    private String imageUrl;
    private String msgId;
    private LoginedUser loginedUser;
    /**
     * Tracks whether save has been tapped since the view was created. The first tap without
     * storage permission only asks for it; later taps without permission show a toast.
     */
    private boolean isSavePicClick;
    private OnReadPermissionListener onReadPermissionListener;

    public void setOnReadPermissionListener(OnReadPermissionListener onReadPermissionListener) {
        this.onReadPermissionListener = onReadPermissionListener;
    }

    /**
     * Type 2 or 4 rewrites imageUrl to its "l" variant before downloading. Type 4 with a non-empty
     * msgId makes forward reuse that message instead of uploading.
     */
    private int loadType;
    /**
     * File that Glide downloads for imageUrl; it stays null until the download succeeds. When set,
     * it is shown, copied on save, and is the source for uploadPic, which gives up without it.
     */
    private File filePic;

    /**
     * 转发功能
     */
    public static final String FORWARD_ENABLE = "forward_enable";
    private boolean forwardEnable = true;
    /**
     * Text from the last QR decode; it is reset to null on every long press, so a stale result is
     * never acted on.
     */
    private String result;

    /**
     * 收藏对象
     */
    public static final String COLLECT_OBJ = "COLLECT_OBJ";
    /**
     * When null, the long-press menu has no collect item.
     */
    private CollectShare collectShare = null;
    private CollectShareDao collectShareDao = DBManager.getCollectShareDao();
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Stays empty unless the host intent marks a parent-account add.
     */
    private String childId = "";
    // 是否是家长帐号添加
    private boolean isParentAdd = false;
    private ChooseListViewDialogAdapter adapter;
    /**
     * Index i of itemNameList must match index i of itemClickList. Items are always added as pairs
     * in the order save, collect (optional), forward (optional), QR (optional).
     */
    private List<String> itemNameList = new ArrayList<String>();
    private List<android.content.DialogInterface.OnClickListener> itemClickList = new ArrayList<android.content.DialogInterface.OnClickListener>();
    /**
     * A Handler built with no Looper binds to the thread that creates the fragment. Upload-failure
     * toasts are posted through it.
     */
    private Handler handler = new Handler();

    /**
     * Packs every argument into the Bundle, so the values are restored when the system recreates
     * the fragment.
     */
    public static ViewImageFragment newInstance(String imageUrl, String msgId, int loadType, CollectShare collectShare,
                                                boolean forwardEnable) {
        ViewImageFragment viewImageFragment = new ViewImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL, imageUrl);
        bundle.putString(MSG_ID, msgId);
        bundle.putInt(LOAD_TYPE, loadType);
        bundle.putSerializable(COLLECT_OBJ, collectShare);
        bundle.putBoolean(FORWARD_ENABLE, forwardEnable);
        viewImageFragment.setArguments(bundle);
        return viewImageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept for the fragment's whole life and used for toasts, dialogs, Glide
        // and finish().
        context = getActivity();

        loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();

        imageUrl = getArguments().getString(IMAGE_URL);
        msgId = getArguments().getString(MSG_ID);
        loadType = getArguments().getInt(LOAD_TYPE);
        collectShare = (CollectShare) getArguments().getSerializable(COLLECT_OBJ);
        // The default false means a missing extra leaves childId as the empty string.
        isParentAdd = context.getIntent().getBooleanExtra(ISPARENTADD, false);
        if (isParentAdd) {
            childId = context.getIntent().getStringExtra(CHILDID);
        }
        // Defaults to true, so forward is offered unless a caller passes false.
        forwardEnable = getArguments().getBoolean(FORWARD_ENABLE, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset with each new view, so the first save after recreation asks for permission again
        // if it is missing.
        isSavePicClick = false;
        View view = inflater.inflate(R.layout.viewimage_fragment, container, false);
        imageView = (PhotoView) view.findViewById(R.id.imageView);
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                context.finish();
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The lists are rebuilt from scratch on each long press; without clearing,
                // repeated presses would stack duplicate menu items.
                result = null;
                itemNameList.clear();
                itemClickList.clear();
                itemNameList.add("保存图片");
                // 从当前显示的图片中取Bitmap
                Drawable drawableShow = imageView.getDrawable();
                // Only these three drawable types yield a bitmap. For any other drawable,
                // bitmapForSave keeps its value from an earlier press, or null.
                if (drawableShow instanceof GlideBitmapDrawable) {
                    bitmapForSave = ((GlideBitmapDrawable) drawableShow).getBitmap();
                } else if (drawableShow instanceof GifDrawable) {
                    bitmapForSave = ((GifDrawable) drawableShow).getFirstFrame();
                } else if (drawableShow instanceof BitmapDrawable) {
                    bitmapForSave = ((BitmapDrawable) drawableShow).getBitmap();
                }
                android.content.DialogInterface.OnClickListener listenerSave = new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //检查权限
                        final boolean isPermission = PermissionManager.checkReadExternalPermission(getActivity());
                        // Without permission: the first tap requests it and returns. Without
                        // permission on a later tap: falls through to the toast below. With
                        // permission: the flag is set and the picture is saved.
                        if (!isSavePicClick && !isPermission) {
                            //第一次申请权限需要弹出对话框
                            if (onReadPermissionListener != null) {
                                onReadPermissionListener.requestReadPermission();
                            }
                            isSavePicClick = true;
                            return;
                        } else if (!isSavePicClick) {
                            isSavePicClick = true;
                        }
                        if (!isPermission) {
                            String permissionTip = "没有文件读写权限，无法保存图片";
                            ToastUtils.displayTextShort(getActivity(), permissionTip);
                            LogUtils.debug(TAG, permissionTip);
                            return;
                        }
                        savePic();
                    }
                };
                itemClickList.add(listenerSave);

                if (collectShare != null) {
                    itemNameList.add("收藏");
                    android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The collect request posts to the etoh "/collect/add.json" endpoint.
                            // dataCallback turns the JSON into the object that collectDoSuccess
                            // reads as a map.
                            BaseHttpTask colllectTask = new BaseHttpTask(context, false);

                            AsyncTaskSuccessCallback callback = new AsyncTaskSuccessCallback() {
                                @Override
                                public void successCallback(Results results) {

                                    ToastUtils.displayImageToastShort(context, R.drawable.collect_success);
                                    // The 2 matches the resType sent in the request built below,
                                    // so the local record describes the same kind of resource.
                                    collectDoSuccess(results, collectShare, 2, imageUrl);
                                }
                            };

                            AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback() {
                                @Override
                                public void failCallback(Results results) {
                                    ToastUtils.displayImageToastShort(context, R.drawable.collect_fail);
                                }
                            };

                            AsyncTaskDataCallback dataCallback = new AsyncTaskDataCallback() {
                                @Override
                                public Object dataCallback(JSONObject jsonObject) throws JSONException {
                                    return JsonEntityUtils.getCollectShareAdd(jsonObject);
                                }
                            };

                            colllectTask.setAsyncTaskSuccessCallback(callback);
                            colllectTask.setAsyncTaskFailCallback(failCallback);
                            colllectTask.setAsyncTaskDataCallback(dataCallback);

                            // BaseHttpTask receives its inputs by position: ticket, then URL, then
                            // form parameters.
                            Params ticket = new Params(loginedUser.getTicket());
                            Params url = new Params(loginedUser.getWebsiteConfig().getEtohUrl() + "/collect/add.json");
                            Map<String, String> paramsMap = getCollectParamsMap(collectShare, 2, imageUrl);
                            Params params = new Params(paramsMap);
                            colllectTask.execute(ticket, url, params);
                        }
                    };
                    itemClickList.add(listener);
                }

                if (forwardEnable) {
                    itemNameList.add("转发");
                    DialogInterface.OnClickListener listenerForward = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Type 4 with a known message id forwards that message directly and
                            // skips the upload.
                            if (loadType == 4 && !TextUtils.isEmpty(msgId)) {
                                forwardToChat(null, msgId);
                            } else {
                                uploadPic();
                            }
                        }
                    };
                    itemClickList.add(listenerForward);
                }

                // The dialog is not shown here. The decode task's callbacks show it, so the QR
                // item can be appended first when a code is found.
                decodeImage(bitmapForSave);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        return view;
    }

    public void savePic() {
        // The file name is the current epoch milliseconds plus ".jpg" inside the download image
        // directory.
        String filePath = FileUtils.getDownloadImageDir(getContext()) + new Date().getTime() + ".jpg";
        // When the downloaded file exists, it is copied as is. Otherwise the on-screen bitmap is
        // encoded, which may be only the first frame of a GIF.
        boolean isSuccess = filePic != null ? BitmapUtils.savePicCache2FileName(filePic.getPath(), filePath) : BitmapUtils.saveBitmap2FileName(bitmapForSave, filePath);
        if (isSuccess) {
            //刷新相册数据库
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
            ToastUtils.displayTextShort(context, "成功保存到相册");
        } else {
            ToastUtils.displayTextShort(context, "图片保存失败");
        }
    }

    /**
     * Set by the long-press handler. It is the fallback for saving, the source of the width,height
     * pair sent with collects, and the input to QR decoding.
     */
    private Bitmap bitmapForSave;

    /**
     * Expects the map to hold a String "id" and a Long "createTime". Unboxing a missing createTime
     * throws before anything is stored.
     */
    private void collectDoSuccess(Results results, CollectShare collectShare, int resType, String content) {
        Map<String, Object> result = (Map<String, Object>) results.getObject();
        //获得其他属性
        String collectShareId = (String) result.get("id");
        long createTime = (Long) result.get("createTime");
        //保存本地数据库
        collectShare.setId(collectShareId);
        collectShare.setCreationTime(createTime);
        collectShare.setContent(content);
        // 增加图片宽高
        String picTip = bitmapForSave != null ? bitmapForSave.getWidth() + "," + bitmapForSave.getHeight() : "";
        collectShare.setPicTip(picTip);
        collectShareDao.addOneCollectShare(collectShare);
    }

    /**
     * fromType is always "1". resType and content come from the caller, which passes 2 and the
     * image URL.
     */
    private Map<String, String> getCollectParamsMap(CollectShare collectShare, int resType, String content) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", loginedUser.getUserId());
        params.put("avatarUrl", collectShare.getAvatarUrl());
        params.put("fromType", "1");
        params.put("sourceId", collectShare.getUserId());
        params.put("sourceName", this.collectShare.getSourceName());
        params.put("resType", "" + resType);
        params.put("content", content);
        // ext is a JSON object holding the picture size, for example {"picTip":"1080,1920"}.
        params.put("ext", getExtParam());
        return params;
    }

    private String getExtParam() {
        Map<String, String> sourceMap = new HashMap<String, String>();
        // 增加图片宽高
        String picTip = bitmapForSave != null ? bitmapForSave.getWidth() + "," + bitmapForSave.getHeight() : "";
        sourceMap.put("picTip", picTip);
        String json = JSON.toJSONString(sourceMap);
        LogUtils.info("collect add json", json);
        return json;
    }

    /**
     * Runs the QR decoder off the click handler. Either callback ends in initDialog, so the menu
     * appears once per long press whatever the decode result.
     */
    private void decodeImage(Bitmap bitmap) {
        DecodeQrAsyncTask decodeQrAsyncTask = new DecodeQrAsyncTask();
        decodeQrAsyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                result = (String) results.getObject();
                LogUtils.debug(TAG, "是二维码图片");
                // If the activity is closing, no item is added and no dialog is opened, which
                // avoids showing a window over a finishing activity.
                if (context.isFinishing()) {
                    return;
                }
                itemNameList.add("识别图中二维码");
                android.content.DialogInterface.OnClickListener listenerQR = new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dealQRResult();
                    }
                };
                itemClickList.add(listenerQR);
                initDialog();
            }
        });

        decodeQrAsyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                LogUtils.debug(TAG, "不是二维码图片");
                if (context.isFinishing()) {
                    return;
                }
                initDialog();
            }
        });
        decodeQrAsyncTask.execute(bitmap);
    }

    /**
     * The adapter wraps the current lists, so it must be built after all items are added.
     */
    private void initDialog() {
        adapter = new ChooseListViewDialogAdapter(context, itemNameList, itemClickList);

        ChooseListViewDialog.Builder builder = new ChooseListViewDialog.Builder(context);
        builder.setItems(adapter);
        Dialog fDialog = builder.createNew();
        fDialog.show();
        // The width is applied after show(), once the dialog window exists. 600 is converted to
        // real pixels through DisplayUtils.
        WindowManager.LayoutParams params = fDialog.getWindow().getAttributes();
        params.width = DisplayUtils.getRealPx(context, 600);
        fDialog.getWindow().setAttributes(params);
    }

    /**
     * An empty result shows a hint. Otherwise the recoded text goes to the shared QR-scan handling
     * and the viewer closes.
     */
    private void dealQRResult() {
        if (Validators.isEmpty(result)) {
            ToastUtils.displayTextShort(context, "未检测到二维码,请选择带二维码的图片!");
        } else {
            String stringExtra = recode(result);
            if (stringExtra != null) {
                BaseActivityUtils.dealQRScanResult(context, loginedUser, stringExtra, false, isParentAdd, childId, false);

                context.finish();
            } else {
                ToastUtils.displayTextShort(context, "图片格式有误!");
            }
        }

    }

    /**
     * 转换二维码扫描结果的编码
     *
     * @param stringExtra
     */
    private String recode(String stringExtra) {
        // If every character fits in ISO-8859-1, the chars are treated as raw bytes and decoded as
        // GB2312. Pure ASCII such as "abc" comes out unchanged, because GB2312 maps those bytes
        // the same way. Other text is returned as is, and a charset exception returns the empty
        // string.
        String formart = "";

        try {
            boolean ISO = Charset.forName("ISO-8859-1").newEncoder().canEncode(stringExtra);
            if (ISO) {
                formart = new String(stringExtra.getBytes("ISO-8859-1"), "GB2312");
                LogUtils.debug(TAG, "ISO8859-1：" + formart);
            } else {
                formart = stringExtra;
                LogUtils.debug(TAG, "stringExtra：" + stringExtra);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return formart;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading placeholder stays until downLoad's target replaces it with the image or an
        // error icon.
        imageView.setImageResource(R.drawable.loading_square);

        // Both branches download; only types 2 and 4 switch to the "l" image variant first.
        if (loadType == 2 || loadType == 4) {
            imageUrl = ImageUtils.getImageForType(imageUrl, "l");
            downLoad();
        } else {
            downLoad();
        }
        LogUtils.debug(TAG, "url：" + imageUrl);
    }

    /**
     * Without a local file, the URL loads through the shared large-image helper. With a file,
     * Glide decodes it into a SimpleTarget that sets the drawable itself, so GIFs arrive as
     * GifDrawable and are found by the long-press code.
     */
    private void showPic() {
        if (filePic == null) {
            BitmapUtils.loadImg4Url(context, imageView, imageUrl, ImageEnums.IMAGE_L);
        } else {
            Glide.with(context).load(filePic)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.loading_square)
                    .dontAnimate()
                    .error(R.drawable.icon_error)
                    .into(new SimpleTarget<GlideDrawable>() {
                        //图片准备完成
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            imageView.setImageDrawable(resource);
                        }
                    });
        }
    }

    private void downLoad() {
        try {
            // downloadOnly hands back the cached file rather than a drawable. showPic runs only
            // after that file exists.
            Glide.with(context).load(imageUrl).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                    // Keeping the file lets save copy the original bytes and lets forward upload
                    // them.
                    filePic = resource;
                    showPic();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // On failure filePic stays null, so save falls back to the bitmap and
                    // forward-by-upload stops.
                    imageView.setImageResource(R.drawable.icon_error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 转发到聊天
     */
    private void forwardToChat(MsgDetail msgDetail, String msgId) {
        //未加入activity返回
        if (!isAdded()) {
            return;
        }

        if (msgDetail != null) {
            // The upload path has no stored message, so the built detail is saved as a temporary
            // record. The intent below carries only its id.
            DBManager.getMsgDetailDaoAdapter().addTempDetail(msgDetail);
        }

        Intent intent = new Intent(context, ForwordActivity.class);
        intent.putExtra(ForwordActivity.PARAM_MSGID, msgId);
        startActivity(intent);
    }


    /**
     * Compresses the downloaded file to a temp .tmp file, then cuts it into "m" and "l" files
     * under a new id folder. Next it builds a sending image message, uploads "l" and then "m"
     * through doUploadTask, and finally forwards.
     */
    private void uploadPic() {
        try {
            String fileId = UUIDUtils.createId();
            Map<String, Object> fileMap = new HashMap<String, Object>();
            fileMap.put("m", FileUtils.getChatImageDir(getContext()) + fileId + "/m");
            fileMap.put("l", FileUtils.getChatImageDir(getContext()) + fileId + "/l");
            try {
                // Forwarding by upload needs the downloaded original; without it the method only
                // logs and returns.
                if (filePic == null || !filePic.exists()) {
                    LogUtils.error("error.out", "大图不存在");
                    return;
                }
                LogUtils.debug("devuser:ViewImageFragment", "大图图片地址：" + filePic.getPath());
                String tempImagePath = FileUtils.getTempImageDir(getContext()) + UUIDUtils.createId() + ".tmp";
                String tempPath = ImageUtils.compressImage(context, filePic.getPath(), tempImagePath);

                if (tempPath == null) {
                    ToastUtils.displayTextShort(context, "图片不正常，请重试");
                    return;
                }
                Uri fromFile = Uri.parse("file://" + tempImagePath);
                String bitMapPath = ImageCuttingUtils.cutingChatImage(context, fromFile, fileMap);
                // The second upload rebuilds the "m" path from getContent(), so the content given
                // here must be the same fileId used for fileMap.
                MsgDetail msgDetail = new MsgDetail("99999999999999999999999999999999", this.loginedUser.getUserId(), "", 0,
                        "99999999999999999999999999999999", true, MsgType.IMAGE.getValue(), fileId, new Date(),
                        VoiceMsgType.READED, ChatSendEnum.SENDING.getValue(), 0, new Date());
                msgDetail.setContentExtOne(bitMapPath);
                //先上传大图，之后再上传m图
                String fileUrl = FileUtils.getDrawableFileName(fileId + "/l");
                String contentExt = "/upload/chat/" + DateUtils.getIndexName() + fileId + "/l.jpg";
                msgDetail.setContentExt(contentExt);
                doUploadTask(msgDetail, fileUrl, 1);
            } catch (IOException e) {
                ToastUtils.displayTextShort(context, "图片转发失败！");
                e.printStackTrace();
            }
        } catch (Exception e) {
            LogUtils.error("error.out", "", e);
        }

    }

    /**
     * Chains through status. Status 1 uploads "l" and on success starts status 2 for "m". Status 2
     * on success opens the forward screen. Any failure stops the chain, and no forward happens.
     */
    private void doUploadTask(final MsgDetail msgDetail, String fileUrl, final int status) {
        //上传文件
        LogUtils.debug("uploadTask", "Task begin:" + status);
        // The upload model gets only a weak reference to the activity, while the callbacks use the
        // context field directly.
        final WeakReference<Activity> weakContext = new WeakReference<Activity>(context);
        FileUploadModel.uploadFile(weakContext, loginedUser, fileUrl, msgDetail
                .getContentExt(), null, null, new CommonCallback() {
            @Override
            public void onFailed(Results results) {
                //上传失败
                LogUtils.debug("uploadTask", "Task failed:" + status);
                // A failure with no message ends the chain without a toast.
                if (Validators.isEmpty(results.getMessage())) {
                    return;
                }
                //提示
                ToastUtils.displayTextShort2Handler(context, results.getMessage(), handler);
            }

            @Override
            public void onSuccess(Results results) {
                LogUtils.debug("uploadTask", "Task success:" + status);
                //上传成功
                String jsonString = (String) results.getObject();
                final byte[] jsonBytes = StringUtil.getBytes(jsonString, "utf-8");
                if (status == 1) {
                    //执行上传任务2
                    String fileMId = msgDetail.getContent();
                    String fileUrl = FileUtils.getDrawableFileName(fileMId + "/m");
                    String contentExt = "/upload/chat/" + DateUtils.getIndexName() + fileMId + "/m.jpg";
                    msgDetail.setContentExt(contentExt);
                    doUploadTask(msgDetail, fileUrl, 2);
                } else {
                    // The forward uses the message's own id, which forwardToChat stores together
                    // with the temporary detail.
                    forwardToChat(msgDetail, msgDetail.getId());
                }
            }
        });

    }

    /**
     * The host implements this to show the system permission prompt. It is called only on the
     * first save tap made without storage permission.
     */
    public interface OnReadPermissionListener {
        void requestReadPermission();
    }

}
