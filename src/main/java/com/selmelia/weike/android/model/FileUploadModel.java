/*
 * Uploads local picture, sound and video files for a logged-in user, either one file through
 * uploadFile or a batch through uploadPicAndSounds. A batch is checked and turned into storage
 * keys, upload records and result slots. startUpload then sends the files one at a time, with each
 * success starting the next, until all are sent and the caller receives the map of keys. Every
 * single upload goes through uploadFile, which repeats the network and storage-config checks. It
 * then picks the backend from the integer yunMode held in the "upYun" NoticeDB store, and results
 * reach the caller through CommonCallback.
 */
package com.selmelia.weike.android.model;

import android.app.Activity;
import android.content.Context;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.asynctask.CloudUploadTask;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.FileUpload;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.qiniu.QiniuManager;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 上传功能通用组件
 *
 */
public class FileUploadModel {
    
    private static final String TAG = "FileUploadModel";
    
    /**
     * 校验有网络、云存储配置接口是否成功
     * 
     * @param weakReference
     * @param loginedUser
     * @return
     */
    private static Results checkValidate(WeakReference<? extends Context> weakReference, LoginedUser loginedUser) {
        // Starts as a failure so every early return below reports failure. The null reference,
        // cleared context and null user cases return it with no message, while the network and
        // config cases set a user-facing text.
        Results results = new Results();
        results.setSuccess(false);
        
        if(null == weakReference) {
            return results;
        }
        
        Context context = weakReference.get();
        if(null == context) {
            return results;
        }
        
        if(!ContextUtils.hasNetwork(context)) {
            results.setMessage("请先连接Wifi或蜂窝网络");
            return results;
        }
        
        if(null == loginedUser) {
            return results;
        }
        
        // The "upYunSuccess" flag in the "upYun" store marks whether the cloud storage config
        // request succeeded; when it is false every upload is refused with a generic failure
        // message.
        NoticeDB noticeDB = new NoticeDB(context, "upYun");
        boolean result = noticeDB.getBooleanValue("upYunSuccess");
        if(!result) {
            LogUtils.debug(TAG, "云存储配置信息接口失败");
            results.setMessage("上传失败");
            return results;
        }
        
        results.setSuccess(true);
        return results;
    }
    
    /**
     * 上传图片、语音和视频
     * 
     * @param weakReference
     * @param loginedUser
     * @param dir
     *            默认路径为：/upload/class/
     * @param picPath
     *            多张图片以","分隔
     * @param soundPath
     * @param videoPath
     * @param commonCallback
     */
    public static void uploadPicAndSounds(WeakReference<Context> weakReference, final LoginedUser loginedUser,
            String dir, String picPath, String soundPath, String videoPath, final CommonCallback commonCallback) {
        // Validation runs first, so a cleared context, no network, no user or a failed storage
        // config reports onFailed before any path is looked at.
        Results results = checkValidate(weakReference, loginedUser);
        if(!results.isSuccess()) {
            if(null != commonCallback) {
                commonCallback.onFailed(results);
            }
            return;
        }
        LogUtils.debug(TAG, "云存储配置接口成功");
        
        Context context = weakReference.get();
        // 文件上传存储类型：0、YUN_MODE_ETOH；1、YUN_MODE_UPYUN；2、YUN_MODE_QI_NIU
        NoticeDB noticeDB = new NoticeDB(context, "upYun");
        // Any nonzero yunMode counts as cloud mode: storage keys are generated here and sent with
        // each file. Mode 0 sends empty keys and fills the result from each upload's returned key
        // in startUpload.
        int yunMode = noticeDB.getIntegerValue("yunMode");
        boolean isYunMode = yunMode != 0;
        
        boolean hasPic = !Validators.isEmpty(picPath);
        boolean hasSound = !Validators.isEmpty(soundPath);
        boolean hasVideo = !Validators.isEmpty(videoPath);
        
        if(!hasPic && !hasSound && !hasVideo) {
            if(null != commonCallback) {
                commonCallback.onFailed(new Results(false, "本地文件不存在"));
            }
            return;
        }
        
        if(Validators.isEmpty(dir)) {
            dir = "/upload/class/";
        }
        
        String[] picPaths = null;
        if(hasPic){
            picPaths = StringUtils.split(picPath, ",");
        }
        
        Map<String, String> saveKeyMap = new HashMap<String, String>();
        Map<String, FileUpload> fileUploadMap = new HashMap<String, FileUpload>();
        List<String> yunKeyList = new ArrayList<String>();
        List<FileUpload> fileUploadList = new ArrayList<FileUpload>();
        List<String> picSaveKeys = new ArrayList<String>();
        if(!Validators.isEmpty(picPaths)) { // 只有一张图片时保存为m尺寸，否则为s尺寸
            boolean isWatermark = picPaths.length == 1;
            // Each picture yields two uploads in this order: its l variant under the l key, then
            // the picture itself under the m or s key. Both share one fresh id, so for two
            // pictures the lists hold l1, s1, l2, s2.
            for(String path : picPaths) {
                // The l variant path is derived from the picture path and must exist too; a
                // missing file fails the whole batch before any upload starts, since sending only
                // begins in startUpload.
                String externalLPath = ImageUtils.getImageWithType(path, "l");
                if(!FileUtils.exist(externalLPath) && null != commonCallback) {
                    commonCallback.onFailed(new Results(false, "图片不存在"));
                    return;
                }
                if(!FileUtils.exist(path) && null != commonCallback) {
                    commonCallback.onFailed(new Results(false, "图片不存在"));
                    return;
                }
                
                // 文件类型：1、图片；2、语音；3、视频
                String fileName = UUIDUtils.createId();
                // Keys take the form dir + DateUtils.getIndexName() + id + "/l.jpg". yunKeyList,
                // fileUploadMap and fileUploadList gain each entry in the same order, which is the
                // order the files are sent.
                String saveKeyL = dir + DateUtils.getIndexName() + fileName + "/l.jpg";
                yunKeyList.add(saveKeyL);
                FileUpload fileUploadL = new FileUpload(externalLPath, 1);
                fileUploadMap.put(saveKeyL, fileUploadL);
                fileUploadList.add(fileUploadL);
                
                String saveKeyM = dir + DateUtils.getIndexName() + fileName + "/"
                        + (isWatermark ? "m." : "s.") + "jpg";
                yunKeyList.add(saveKeyM);
                FileUpload fileUploadM = new FileUpload(path, 1);
                fileUploadMap.put(saveKeyM, fileUploadM);
                fileUploadList.add(fileUploadM);
                
                // In cloud mode the key is final now, so only the m/s key is kept for the caller's
                // "pics" value; the l key is uploaded but not reported.
                if(isYunMode) {
                    picSaveKeys.add(saveKeyM);
                }
            }
            
            if(!Validators.isEmpty(picSaveKeys) && isYunMode) {
                saveKeyMap.put("pics", StringUtils.join(picSaveKeys, ","));
            }
        }
        
        if(hasSound) {
            if(!FileUtils.exist(soundPath) && null != commonCallback) {
                commonCallback.onFailed(new Results(false, "音频不存在"));
                return;
            }
            
            // Sound and video each get one key with their own extension and type code (2 for .amr,
            // 3 for .mp4). In cloud mode that key goes straight into saveKeyMap under "sound" or
            // "video".
            String fileName = UUIDUtils.createId();
            String saveKeyS = dir + DateUtils.getIndexName() + fileName + ".amr";
            yunKeyList.add(saveKeyS);
            FileUpload fileUploadS = new FileUpload(soundPath, 2);
            fileUploadMap.put(saveKeyS, fileUploadS);
            fileUploadList.add(fileUploadS);
            
            if(isYunMode) {
                saveKeyMap.put("sound", saveKeyS);
            }
        }
        
        if(hasVideo) {
            if(!FileUtils.exist(videoPath) && null != commonCallback) {
                commonCallback.onFailed(new Results(false, "视频不存在"));
                return;
            }
            
            String fileName = UUIDUtils.createId();
            String saveKeyS = dir + DateUtils.getIndexName() + fileName + ".mp4";
            yunKeyList.add(saveKeyS);
            FileUpload fileUploadS = new FileUpload(videoPath, 3);
            fileUploadMap.put(saveKeyS, fileUploadS);
            fileUploadList.add(fileUploadS);
            
            if(isYunMode) {
                saveKeyMap.put("video", saveKeyS);
            }
        }
        
        // These collections are local to this call and are mutated by startUpload's callback as
        // the chain advances.
        startUpload(weakReference, loginedUser, isYunMode, saveKeyMap, picSaveKeys, yunKeyList, fileUploadList,
                fileUploadMap, commonCallback);
    }
    
    private static void startUpload(final WeakReference<Context> weakReference, final LoginedUser loginedUser,
            final boolean isYunMode, final Map<String, String> saveKeyMap, final List<String> picSaveKeys,
            final List<String> yunKeyList, final List<FileUpload> fileUploadList,
            final Map<String, FileUpload> fileUploadMap, final CommonCallback commonCallback) {
        // temp is a copy so that removing finished uploads does not shift fileUploadList, which
        // postNum still indexes to find the upload that just completed.
        final List<FileUpload> temp = new ArrayList<FileUpload>(fileUploadList);
        // A one-element array lets the anonymous callback advance the counter, because captured
        // locals must be final.
        final int[] postNum = {0};
        // The same callback instance is passed to every upload in the chain (as this), so each
        // success records its key and starts the next file. The first failure is forwarded and
        // ends the chain, and nothing here withdraws files already sent.
        final CommonCallback tempCallback = new CommonCallback() {
            
            @Override
            public void onFailed(Results results) {
                if(null != commonCallback) {
                    commonCallback.onFailed(results);
                }
            }
            
            @Override
            public void onSuccess(Results results) {
                // The success result's object is cast to String and taken as the stored key of the
                // file just finished.
                final String saveKey = (String)results.getObject();
                LogUtils.debug(TAG, "文件上传成功：" + saveKey);
                
                if(!isYunMode) {
                    // In mode 0 uploads run in fileUploadList order, so postNum[0] indexes the one
                    // that just finished. Both uploads of a picture are type 1, so here "pics"
                    // collects the returned keys of the l and m/s files alike, e.g. four keys for
                    // two pictures.
                    FileUpload fileUpload = fileUploadList.get(postNum[0]);
                    int type = fileUpload.getType();
                    if(1 == type) {
                        picSaveKeys.add(saveKey);
                    } else if(2 == type) {
                        saveKeyMap.put("sound", saveKey);
                    } else if(3 == type) {
                        saveKeyMap.put("video", saveKey);
                    }
                    
                    postNum[0]++;
                    // Dropping the finished record makes temp.get(0) the next file. Once temp is
                    // empty, the picture keys are joined with commas and the full map is delivered
                    // once.
                    temp.remove(fileUpload);
                    if(temp.size() == 0) {
                        if(!Validators.isEmpty(picSaveKeys)) {
                            saveKeyMap.put("pics", StringUtils.join(picSaveKeys, ","));
                        }
                        if(null != commonCallback) {
                            commonCallback.onSuccess(new Results(true, "", saveKeyMap));
                        }
                    } else {
                        FileUpload fu = temp.get(0);
                        // Mode 0 sends an empty key; the key recorded for this file comes from its
                        // upload result.
                        uploadFiles(weakReference, loginedUser, fu, "", this);
                    }
                } else {
                    // The returned key is removed from yunKeyList, whose front then names the next
                    // file to send. An empty list means every key has been handled, and the map
                    // built in uploadPicAndSounds is delivered.
                    yunKeyList.remove(saveKey);
                    if(yunKeyList.size() == 0) {
                        if(null != commonCallback) {
                            commonCallback.onSuccess(new Results(true, "", saveKeyMap));
                        }
                    } else {
                        String key = yunKeyList.get(0);
                        FileUpload fu = fileUploadMap.get(key);
                        uploadFiles(weakReference, loginedUser, fu, key, this);
                    }
                }
            }
        };
        
        FileUpload fileUpload;
        String key = "";
        // The first upload is started here and the callback drives the rest; get(0) needs at least
        // one entry in the lists.
        if(isYunMode) {
            key = yunKeyList.get(0);
            fileUpload = fileUploadMap.get(key);
        } else {
            fileUpload = fileUploadList.get(0);
        }
        
        uploadFiles(weakReference, loginedUser, fileUpload, key, tempCallback);
    }
    
    private static void uploadFiles(WeakReference<Context> weakReference, final LoginedUser loginedUser,
            FileUpload fileUpload, final String saveKey, final CommonCallback callback) {
        String filePath = fileUpload.getPath();

        // The endpoint path is chosen by type, so a type 3 video also gets etohUrl +
        // "/uploadSound.htm?ticket=" + the user's ticket.
        String etohUrl = loginedUser.getWebsiteConfig().getEtohUrl();
        // 图片走图片上传接口，其他文件走语音上传接口
        String url = etohUrl + (fileUpload.getType() == 1 ? "/uploadImage.htm" : "/uploadSound.htm") + "?ticket="
                + loginedUser.getTicket();

        // The storage key travels as uploadFile's dir argument. uploadFile re-runs checkValidate
        // for every file, so a network lost mid-batch fails the next file.
        uploadFile(weakReference, loginedUser, filePath, saveKey, null, url, callback);
    }
    
    /**
     * 上传单个文件
     * 
     * @param weakReference
     * @param loginedUser
     * @param path
     *            本地文件路径
     * @param dir
     *            保存到服务器的文件路径+文件名
     * @param params
     * @param url
     * @param commonCallback
     */
    public static void uploadFile(WeakReference<? extends Context> weakReference, LoginedUser loginedUser, String path,
            String dir, Map<String, String> params, String url, final CommonCallback commonCallback) {
        // Context, network, user and storage config are checked before the path, so those failures
        // take precedence over an empty path.
        Results results = checkValidate(weakReference, loginedUser);
        if(!results.isSuccess()) {
            if(null != commonCallback) {
                commonCallback.onFailed(results);
            }
            return;
        }
        LogUtils.debug(TAG, "云存储配置接口成功");
        
        if(Validators.isEmpty(path)) {
            if(null != commonCallback) {
                commonCallback.onFailed(new Results(false, "本地文件不存在"));
            }
            return;
        }
        
        // The context is read from the reference again after validation, and the "upYun" store is
        // handed on so dealWithUpload can read the storage mode.
        Context context = weakReference.get();
        NoticeDB noticeDB = new NoticeDB(context, "upYun");
        dealWithUpload(context, loginedUser, noticeDB, path, dir, params, url, commonCallback);
    }
    
    private static void dealWithUpload(Context context, LoginedUser loginedUser, NoticeDB noticeDB, String path,
            String dir, Map<String, String> params, String url, final CommonCallback commonCallback) {
        // 文件上传存储类型：0、YUN_MODE_ETOH；1、YUN_MODE_UPYUN；2、YUN_MODE_QI_NIU
        int yunMode = noticeDB.getIntegerValue("yunMode");
        LogUtils.debug(TAG, "存储类型：" + yunMode);
        // Mode 1 goes to the UpYun task and mode 2 to QiniuManager, both asynchronous with the
        // result arriving on the callback; mode 0 and any other value fail at once with the
        // upgrade message.
        switch (yunMode) {
        // 上传到又拍云
        case 1:
            upload2UpyAsync(context, path, dir, commonCallback);
            break;
            
        case 2:
            // The Qiniu result is rebuilt so the caller gets only success and the result object,
            // or a failure whose message falls back to the generic upload-failed text when no
            // result came back.
            QiniuManager.instance().uploadAsyncFile(loginedUser, path, dir, false, new QiniuManager.QiniuCallBack() {
                
                @Override
                public void complete(Results results) {
                    if(null == commonCallback) {
                        return;
                    }

                    if (results != null && results.isSuccess()) {
                        Results results2 = new Results(true, "", results.getObject());
                        commonCallback.onSuccess(results2);
                    } else {
                        Results results2 = new Results(false, results == null ? "上传失败" : results.getMessage());
                        commonCallback.onFailed(results2);
                    }
                }
            });
            break;
        default:
            if(null != commonCallback) {
                commonCallback.onFailed(new Results(false, "当前版本过低，请升级最新版本。"));
            }
            break;
        }
    }
    
    private static void upload2UpyAsync(Context context, final String path, final String yunPath,
            final CommonCallback commonCallback) {
        // A null context or a finishing Activity ends the call without running either callback
        // method, so a batch chain waiting on it stops with no reply.
        if(null == context) {
            return;
        }
        
        if(context instanceof Activity) {
            Activity activity = (Activity)context;
            if(activity.isFinishing()) {
                return;
            }
        }
        
        // The task is built with the storage path and run with the local path; its success and
        // failure results are forwarded to the caller unchanged.
        CloudUploadTask task = new CloudUploadTask(context, yunPath);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            
            @Override
            public void successCallback(Results results) {
                if(null != commonCallback) {
                    commonCallback.onSuccess(results);
                }
            }
        });
        
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            
            @Override
            public void failCallback(Results results) {
                if(null != commonCallback) {
                    commonCallback.onFailed(results);
                }
            }
        });
        task.execute(new Params(path));
    }
}
