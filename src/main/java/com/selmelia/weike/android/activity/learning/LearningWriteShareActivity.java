/*
 * Runs the compose screen for a learning-circle share made of text plus up to nine local images.
 * The chosen image paths live in the static allSelectImageList, which the send button, the camera
 * and gallery results in onActivityResult and the AlbumAdapter grid all read or change. On send,
 * the input and network are checked first. A background thread then screens the words, stores a
 * pending LearningCircle through the DAO, and finishes the activity. After 800 ms it broadcasts
 * the record and starts LearningShareService with it. Background threads touch views only through
 * the main-thread handler.
 */
package com.selmelia.weike.android.activity.learning;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.album.TempAlbumResource;
import com.selmelia.weike.android.adapter.MBaseAdapter;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.LearningCircleDao;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.learning.LearningCircle;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.helper.ImageItem;
import com.selmelia.weike.android.inputbox.EmotionEditText;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.service.LearningShareService;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.weike.android.util.ImageContextUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.bitmaploader.LocalImageLoaderFace;
import com.selmelia.weike.android.view.MyGridView;
import com.selmelia.weike.android.view.NewProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class LearningWriteShareActivity extends BaseActivity {
    /**
     * Static, so the draft's paths outlive any one instance; the return button and a successful
     * send clear it. Entries are local file paths, and the adapter and the gallery request keep it
     * at nine or fewer.
     */
    public static List<String> allSelectImageList = new ArrayList<String>();
    /**
     * Read and reset in onResume; when true there, the grid is redrawn and the picker dialog
     * closed.
     */
    public static boolean isNeedRefresh = false;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnButton;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn2)
    private Button rightButton;

    @InjectView(R.id.writeShareLayout)
    private RelativeLayout writeShareLayout;
    @InjectView(R.id.shareContentText)
    private EmotionEditText shareContentText;
    @InjectView(R.id.albumDisplayView)
    private MyGridView albumDisplayGridView;

    private AlbumAdapter albumAdapter;
    private Dialog dialog;
    /**
     * Used only from the send thread, to store the new record locally before the upload starts.
     */
    private LearningCircleDao learningCircleDao = DBManager.getLearningCircleDao();
    /**
     * Built while the activity is constructed on the main thread, so every Runnable posted here
     * runs on the UI thread; the worker threads rely on this to change views and the image list.
     */
    private Handler handler = new Handler();
    /**
     * Raw starting values; onCreate replaces both with DisplayUtils.getRealPx results before the
     * grid's first layout, and getView sizes every cell from them.
     */
    private int dp15 = 30;
    private int dp80 = 160;

    /**
     * Set on the first camera tap, so the permission request is made at most once; later taps only
     * check the permission and either shoot or show a toast.
     */
    private boolean cameraClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.learning_circle_write_share);
        // Asked once on entry with no callback; each camera or gallery tap checks the permission
        // again and stops with a toast if it is missing.
        PermissionManager.readExternalPermission(this, null);

        initWidgits();
        albumAdapter = new AlbumAdapter();
        albumDisplayGridView.setAdapter(albumAdapter);
        // Set after setAdapter but still inside onCreate, so they are ready before getView first
        // runs.
        dp15 = DisplayUtils.getRealPx(this, 30);
        dp80 = DisplayUtils.getRealPx(this, 160);
    }

    private void initWidgits() {
        title.setText("写分享");
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                // Clearing the static list drops the draft, so the next opening of this screen
                // starts with no images.
                allSelectImageList.clear();
                finish();
            }
        });

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("发送");
        rightButton.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                // Trimmed text; an empty string is accepted only when at least one image is
                // selected.
                final String words = shareContentText.getText().toString().trim();

                if (words.equals("") && Validators.isEmpty(allSelectImageList)) {
                    showToastShort("亲，写点啥呗~");
                    return;
                }
                // Checked on StringUtil.getRealLength, not String.length, against a cap of 2000.
                if (StringUtil.getRealLength(words) > 2000) {
                    showToastShort("文字内容不能超过1000个汉字");
                    return;
                }
                if (!ContextUtils.hasNetwork(LearningWriteShareActivity.this)) {
                    showToastShort("请先连接Wifi或蜂窝网络");
                    return;
                }

                // Disabled so repeated taps cannot start a second send; only the forbidden-word
                // failure path enables it again, while success finishes the activity.
                rightButton.setEnabled(false);
                Thread learningWriteShareThread = new Thread() {
                    @Override
                    public void run() {
                        //敏感词汇
                        if (!words.equals("")) {
                            // Network call made off the main thread; any result that is not
                            // success aborts the send and shows the server message.
                            Results forbiddenWord = ForbiddenWordsHttpUtils.queryForbiddenWords(
                                    LearningWriteShareActivity.this, getLoginedUser(), words);
                            if (!forbiddenWord.isSuccess()) {
                                if (forbiddenWord.isForbidden()) {
                                    ToastUtils.displayTextShort2Ui(LearningWriteShareActivity.this, "发送失败:"
                                            + forbiddenWord.getMessage());
                                } else {
                                    ToastUtils.displayTextShort2Ui(LearningWriteShareActivity.this, "发送失败:"
                                            + forbiddenWord.getMessage());
                                }
                                // Posted because this runs on the worker thread, and the button
                                // may only be changed on the UI thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        rightButton.setEnabled(true);
                                    }
                                });
                                return;
                            }
                        }

                        // Built entirely on the device: fresh UUID, author fields from the
                        // logged-in user, empty sound and document fields, and empty JSON arrays
                        // for comments and praise. Status ING with localData true marks it as
                        // stored but not yet uploaded.
                        final LearningCircle learningCircle = new LearningCircle();

                        learningCircle.setId(UUIDUtils.createId());
                        learningCircle.setUserId(getLoginedUser().getUserId());
                        learningCircle.setRealName(getLoginedUser().getNickName());
                        learningCircle.setHeadIconUrl(getLoginedUser().getHeadIcon());

                        learningCircle.setWords(words);
                        // Paths are joined in list order, e.g. ["/x/a.tmp", "/x/b.jpg"] becomes
                        // "/x/a.tmp,/x/b.jpg"; this runs before the posted clear below, so the
                        // record keeps the paths.
                        learningCircle.setPics(StringUtils.join(allSelectImageList, ","));
                        learningCircle.setSounds("");
                        learningCircle.setTimeLength(0);
                        learningCircle.setDocId("");
                        learningCircle.setDocName("");
                        learningCircle.setDocType(0);
                        learningCircle.setDocSize("");
                        learningCircle.setDocPath("");
                        // Milliseconds since the epoch.
                        learningCircle.setCreationTime(new Date().getTime());
                        learningCircle.setShareType(ShareTypeEnum.SHARE.getValue());
                        learningCircle.setStatus(ShareStatusEnum.ING.getValue());
                        learningCircle.setCommentData("[]");
                        learningCircle.setPraiseData("[]");
                        learningCircle.setCommentList(null);
                        learningCircle.setPraiseList(null);
                        learningCircle.setLocalData(true);
                        learningCircle.setOwnerUserId(getLoginedUser().getUserId());

                        // Stored before the broadcast and service start, so the record exists
                        // locally when either reads it.
                        learningCircleDao.addLearningCircle(learningCircle);
                        // Cleared on the main thread with the grid told, so a layout pass before
                        // finish() completes does not ask for a cell that is gone.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                allSelectImageList.clear();
                                albumAdapter.notifyDataSetChanged();
                            }
                        });

                        // RESULT_OK tells the caller a share was created; the soft keyboard is
                        // hidden before the activity closes.
                        setResult(RESULT_OK);
                        setSoftInputStatus(shareContentText, false);
                        finish();

                        // Runs on the main looper 800 ms later, after finish(). The broadcast
                        // carries the record to listeners, and the service gets both the record
                        // and the user so it can upload.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Constants.LEARNING_CIRCLE_SHARE_CHANGE);
                                intent.putExtra("learningCircle", learningCircle);
                                sendBroadcast(intent);

                                Intent service = new Intent(LearningWriteShareActivity.this, LearningShareService.class);
                                service.putExtra("loginedUser", getLoginedUser());
                                service.putExtra("learningCircle", learningCircle);
                                startService(service);
                            }
                        }, 800);

                    }
                };
                // Named so the worker is recognisable in thread dumps and logs.
                learningWriteShareThread.setName("learningWriteShare");
                learningWriteShareThread.start();
            }
        });

        // The first listener handles the camera and the second the gallery; the returned dialog is
        // opened from the grid's add cell and closed by takePhoto or onResume.
        dialog = initPicSelectPopupWindow("", new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!PermissionManager.checkReadExternalPermission(LearningWriteShareActivity.this)) {
                    ToastUtils.displayTextShort(LearningWriteShareActivity.this, "没有文件读写权限，无法正常使用拍照");
                    return;
                }
                boolean hasCameraPermission = PermissionManager.checkPermission(LearningWriteShareActivity.this, "android.permission.CAMERA");
                // Trace: first tap without camera permission goes to the else branch, requests it
                // and sets cameraClick; a second tap still without it only shows a toast; any tap
                // with it calls takePhoto.
                if (cameraClick || hasCameraPermission) {
                    if (!cameraClick) {
                        cameraClick = true;
                    }
                    if (hasCameraPermission) {
                        takePhoto();
                    } else {
                        ToastUtils.displayTextShort(LearningWriteShareActivity.this, "没有相机权限，无法正常使用拍照");
                    }
                } else {
                    PermissionManager.cameraPermission(LearningWriteShareActivity.this, new CheckRequestPermissionsListener() {
                        @Override
                        public void onAllPermissionOk(String[] allPermissions, String[] needRequestPermissonList) {
                            takePhoto();
                        }

                        @Override
                        public void onPermissionDenied(String[] deniedPermissions) {
                            ToastUtils.displayTextShort(LearningWriteShareActivity.this, "没有相机权限，无法正常使用拍照");
                        }
                    });
                    cameraClick = true;
                }
            }
        }, new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!PermissionManager.checkReadExternalPermission(LearningWriteShareActivity.this)) {
                    ToastUtils.displayTextShort(LearningWriteShareActivity.this, "没有文件读写权限，无法正常使用相册");
                    return;
                }
                // Asks only for the remaining slots, e.g. with 3 images chosen the picker allows
                // up to 6; request code 1 is handled in onActivityResult.
                int maxSelectTotal = 9;
                ImageContextUtils.getMediaStoreImageForMulti(LearningWriteShareActivity.this, 1,
                        maxSelectTotal - allSelectImageList.size());
            }
        });
    }

    private void takePhoto() {
        // Request code 2 matches the camera case in onActivityResult. The output Uri is saved
        // through getNoticeDB so that case can read it back when the photo arrives.
        Result<Uri> imageFromCamera = ImageContextUtils.getImageFromCamera(this, 2);
        getNoticeDB().setPhotoUrl(imageFromCamera.getValue().toString());
        // The picker dialog is closed once the camera starts, so it is not showing when the user
        // returns.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2:
                String newCompressImagePath = UUIDUtils.createId();
                // The resized copy is written under the image root with a fresh id and a .tmp
                // suffix. If resizing throws, the error is logged and the path is not added.
                String picPath = FileUtils.getImageRootDir(LearningWriteShareActivity.this) + newCompressImagePath + ".tmp";
                // The same Uri that takePhoto saved before launching the camera.
                Uri uri = Uri.parse(getNoticeDB().getPhotoUrl());
                try {
                    // Writes a resized copy to picPath, passing 1000 as the size argument; the
                    // camera's own file is then read through the Uri only.
                    ImageUtils.changeOppositeSize(this, uri, picPath, 1000);
                } catch (Exception e) {
                    LogUtils.error("weike", "", e);
                    return;
                }
                // Runs on the main thread, so the list changes in step with the adapter's reads.
                allSelectImageList.add(picPath);
                albumAdapter.notifyDataSetChanged();
                break;
            case 1:
                // Shown for the whole batch, because each image is compressed one by one on a
                // worker thread.
                final NewProgressDialog newProgressDialog = new NewProgressDialog(LearningWriteShareActivity.this);
                newProgressDialog.show();
                Thread sendPictureThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The items the gallery picker selected; each is compressed into a new
                            // file under a fresh id.
                            List<ImageItem> allImageItemAndSortAndClear = TempAlbumResource.getAllImageItemAndSortAndClear();
                            for (Iterator iterator = allImageItemAndSortAndClear.iterator(); iterator.hasNext(); ) {
                                ImageItem imageItem = (ImageItem) iterator.next();
                                String imagePath = imageItem.imagePath;
                                String id = UUIDUtils.createId();
                                final String newImagePath = FileUtils.getImageFileName(LearningWriteShareActivity.this, id);
                                String resultImagePath = ImageUtils.compressImage(LearningWriteShareActivity.this, imagePath, newImagePath);
                                // A non-null result means the copy was written; the new path is
                                // added through the handler so only the UI thread changes the
                                // list.
                                if (resultImagePath != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            allSelectImageList.add(newImagePath);
                                        }
                                    });
                                } else {
                                    //从列表中删除已经选择的
                                    iterator.remove();
                                    // Failed images are dropped from this batch and named in a
                                    // toast; the images that did compress are still kept.
                                    ToastUtils.displayTextShort2Ui(LearningWriteShareActivity.this, "图片地址[" + imagePath + "]选择失败");
                                }
                                // The grid is refreshed after each image, so thumbnails appear one
                                // at a time; this runs after any posted add before it, since the
                                // handler keeps order.
                                handler.post(new Runnable() {
                                    public void run() {
                                        albumAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            // Any Throwable, errors included, stops the rest of the batch; images
                            // already added stay in the list.
                            LogUtils.error("error.out", e.getMessage(), e);
                            ToastUtils.displayTextShort2Ui(LearningWriteShareActivity.this, "图片处理失败，请重新尝试");
                        } finally {
                            // In finally, so the progress dialog is closed on success and on
                            // failure.
                            handler.post(new Runnable() {
                                public void run() {
                                    newProgressDialog.dismiss();
                                }
                            });
                        }
                    }
                });
                sendPictureThread.setName("classSendPic");
                sendPictureThread.start();
                break;
        }
    }

    @Override
    public void onBackPress() {
        // Back goes through the return button's listener, so it also clears the draft before
        // finishing.
        returnButton.performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset before acting, so one set of the flag causes exactly one refresh.
        if (isNeedRefresh) {
            isNeedRefresh = false;
            albumAdapter.notifyDataSetChanged();
            dialog.dismiss();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 查看大图
     *
     * @param initImageResourceId
     * @param values
     * @param imageEnum
     * @param imageUrls
     */
    private void gotoLargeImageActivity(View initImageResourceId, final int values, final ImageEnums imageEnum, final String[] imageUrls) {
        // Set on each bind with a snapshot array of the current paths, so the viewer opens at this
        // position in the list as it stood when the cell was drawn.
        initImageResourceId.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                ActivityHelper.gotoViewImageActivity(LearningWriteShareActivity.this, 2, values, imageUrls);
            }
        });
    }

    /**
     * Views without layout params are left at their inflated size.
     */
    private void setWAH(View v, int wah1, int wah2) {
        if (v != null && v.getLayoutParams() != null) {
            v.getLayoutParams().width = wah1;
            v.getLayoutParams().height = wah2;
        }
    }

    /**
     * Looked up once per new cell and kept in the view's tag, so recycled cells skip findViewById.
     */
    private ImageViewHolder getAllImageView(View convertView) {
        ImageViewHolder allParam = new ImageViewHolder();
        allParam.imageArea = (RelativeLayout) convertView.findViewById(R.id.album_item_area);
        allParam.shareImage = (ImageView) convertView.findViewById(R.id.album_item_photo);
        allParam.deleteButton = (Button) convertView.findViewById(R.id.album_item_delete);
        return allParam;
    }

    private class ImageViewHolder {
        RelativeLayout imageArea;
        ImageView shareImage;
        Button deleteButton;
    }

    /**
     * 内部类
     */
    private class AlbumAdapter extends MBaseAdapter {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(LearningWriteShareActivity.this);
                convertView = inflater.inflate(R.layout.learning_circle_share_item, null);
                viewHolder = getAllImageView(convertView);
                // The area is dp80 square, the delete button dp15 square, and the photo five
                // delete-button widths, i.e. 5 * dp15.
                setWAH(viewHolder.imageArea, dp80, dp80);
                setWAH(viewHolder.deleteButton, dp15, dp15);
                setWAH(viewHolder.shareImage, dp15 * 5, dp15 * 5);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ImageViewHolder) convertView.getTag();
            }

            final int count = getCount();
            final int size = allSelectImageList.size();
            // Trace: size 0 gives count 1, and cell 0 is the add button; size 3 gives count 4,
            // cells 0-2 show images and cell 3 the add button; size 9 gives count 9, all images
            // and no add cell.
            if (size == 0 && position == 0 || size < 9 && position == count - 1) {
                viewHolder.deleteButton.setVisibility(View.GONE);
                viewHolder.shareImage.setImageResource(R.drawable.btn_add_picture);

                viewHolder.shareImage.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        setSoftInputStatus(shareContentText, false);
                        // Set before showing the shared picker dialog.
                        LearningWriteShareActivity.popupWindowType = 3;
                        dialog.show();
                    }
                });
            } else if (size < 9 && position != count - 1 || size == 9) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                viewHolder.shareImage.setOnClickListener(null);
                // Safe to index by position here, because the add cell is always last and image
                // cells map 1:1 onto the list.
                final String currentSelectImage = allSelectImageList.get(position);
                LocalImageLoaderFace.display80ForDegree(LearningWriteShareActivity.this, viewHolder.shareImage, currentSelectImage, currentSelectImage);
                gotoLargeImageActivity(viewHolder.shareImage, position, ImageEnums.IMAGE_N,
                        allSelectImageList.toArray(new String[allSelectImageList.size()]));
                viewHolder.deleteButton.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // Removes by value, i.e. the first matching path, not by position; the
                        // grid is then redrawn, and the add cell comes back if the list was full.
                        allSelectImageList.remove(currentSelectImage);
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        @Override
        public int getCount() {
            int size = allSelectImageList.size();
            // No images gives 1 (add cell only), 1-8 give size + 1, and 9 or more give 9, e.g. 4
            // images give 5 cells.
            return size != 0 ? size >= 9 ? 9 : size + 1 : 1;
        }
    }

}
