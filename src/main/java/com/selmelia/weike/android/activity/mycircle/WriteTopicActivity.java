/*
 * Composes a text-and-image post for a circle, or for a space when the "is_space" extra is true,
 * and hands it to TopicService for sending. Pictures come from the camera (request code 2) or the
 * album picker (request code 1). Each one is compressed into a new file whose path goes into
 * selectedImageUrlList. That list drives the grid adapter, survives instance-state saves and
 * becomes the post's comma-joined pics. Sending runs a chain of checks: the allowSendTopic flag
 * (which a broadcast receiver keeps current), text length, network and a forbidden-words query on
 * a worker thread. Only then does uploadNotice build the CircleShare, start the service and
 * finish.
 */
package com.selmelia.weike.android.activity.mycircle;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.album.TempAlbumResource;
import com.selmelia.weike.android.activity.viewimage.ViewImageActivity;
import com.selmelia.weike.android.adapter.MBaseAdapter;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.CircleShare;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.helper.ImageItem;
import com.selmelia.weike.android.inputbox.EmotionEditText;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.service.mycircle.TopicService;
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
import com.selmelia.weike.android.view.NewProgressDialog;
import com.selmelia.weike.android.view.textview.CanDoubleClickTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class WriteTopicActivity extends BaseActivity {

    /**
     * Intent extra key whose value initData stores in circleId; the receiver and the built share
     * both use it.
     */
    public static final String CIRCLE_ID = "circleId";

    /**
     * Camera/album choice dialog, kept in a field so takePhoto can dismiss it after launching the
     * camera.
     */
    private Dialog dialog;
    @InjectView(R.id.albumDisplayView)
    private GridView albumDisplayView;
    private AlbumAdapter albumAdapter;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private CanDoubleClickTextView title;
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;

    @InjectView(R.id.content)
    private EmotionEditText content;

    @InjectView(R.id.sendNoticeRoot)
    private RelativeLayout sendNoticeRoot;
    @InjectView(R.id.readCountTip)
    private TextView readCountTip;

    @InjectView(R.id.signSwitch)
    private CheckBox signSwitch;

    /**
     * Pixel sizes from DisplayUtils.getRealPx, set in initData and applied to every grid cell in
     * AlbumAdapter.getView.
     */
    private int px150;
    private int px30;
    private int px160;

    /**
     * Paths of compressed image copies, in display and upload order; the adapter, the viewer
     * intent and uploadNotice all read this one list.
     */
    private ArrayList<String> selectedImageUrlList = new ArrayList<String>();
    private String circleId;
    private BroadcastReceiver allowTopicReceiver;
    /**
     * Chooses the title texts and which local table the receiver reads the send permission from.
     */
    private boolean isSpace = false;
    /**
     * Starts at 1, so sending is allowed until a broadcast updates it; the receiver writes 0 when
     * no matching local record exists.
     */
    private int allowSendTopic = 1;
    /**
     * Set on the first camera tap so the runtime permission request is made at most once; later
     * taps without permission only show a toast.
     */
    private boolean cameraClick=false;
    /**
     * Text that passed validation in sendNotice; uploadNotice reads it from here instead of from
     * the edit box.
     */
    private String checkedWords;

    /**
     * Restores picked images after the activity is recreated; it adds to the field's existing
     * list, and an empty or absent saved list leaves it unchanged.
     */
    private void loadIfdestroy(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            ArrayList<String> cachedImageUrlList = savedInstanceState.getStringArrayList("selectedImageUrlList");
            if (!Validators.isEmpty(cachedImageUrlList)) {
                selectedImageUrlList.addAll(cachedImageUrlList);
            }
        }
    }

    /**
     * The key must match the one read in loadIfdestroy.
     */
    private void saveIfdestroy(Bundle outState) {
        outState.putStringArrayList("selectedImageUrlList", selectedImageUrlList);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveIfdestroy(outState);
    }

    /**
     * Order matters: the list is restored before the adapter is created in initWidgits, and
     * initData sets isSpace and circleId before the receiver and the title use them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIfdestroy(savedInstanceState);

        setContentView(R.layout.write_topic);
        // The read permission is requested up front with no callback; both picker handlers check
        // it again before acting.
        PermissionManager.readExternalPermission(this, null);

        initData();
        initBroadCast();
        initTitle();
        initWidgits();
    }

    private void initData() {
        px30 = DisplayUtils.getRealPx(this, 30);
        px150 = DisplayUtils.getRealPx(this, 150);
        px160 = DisplayUtils.getRealPx(this, 160);

        Intent intent = getIntent();
        if (intent != null) {
            circleId = intent.getStringExtra(CIRCLE_ID);
            isSpace=intent.getBooleanExtra("is_space", false);
        }
    }

    /**
     * The receiver is registered here and unregistered in onDestroy; each update broadcast
     * re-reads the send permission from the local database for the logged-in user.
     */
    private void initBroadCast() {
        allowTopicReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For a space, broadcasts about any other group id, or with no id, are ignored and
                // leave allowSendTopic unchanged.
                if(isSpace){
                    String updateGroupId=intent.getStringExtra("param.group.id");
                    if(updateGroupId==null|| !updateGroupId.equals(circleId)){
                        return;
                    }
                    MsgGroup msgGroup= DBManager.getMsgGroupDaoAdapter().getGroup(circleId,getLoginedUser().getUserId());
                    allowSendTopic = msgGroup!=null?msgGroup.getAllowTopic():0;
                }else{
                    MyCircle myCircle = DBManager.getCircleListDao().getSingleCircle(circleId, getLoginedUser().getUserId());
                    allowSendTopic = myCircle!=null?myCircle.getAllowSendTopic():0;
                }

            }
        };
        registerReceiver(allowTopicReceiver, new IntentFilter(Constants.CIRCLE_ALLOW_TOPIC_UPDATE));
    }

    /**
     * Wires the back and send buttons and picks the title text from isSpace.
     */
    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list is cleared on back before finishing, so an instance-state save during
                // finish stores no images.
                selectedImageUrlList.clear();
                finish();
            }
        });

        if(isSpace){
            title.setText("写动态");
            readCountTip.setText("动态阅读统计");
        }else{
            title.setText("写话题");
        }
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("发送");
        // The send button is disabled before sendNotice runs; each rejecting path in sendNotice,
        // and each failure message to the handler, enables it again.
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (allowSendTopic == 1) {
                    rightBtn.setEnabled(false);
                    setSoftInputStatus(content,false);
                    sendNotice();
                } else {
                    ToastUtils.displayTextShort(WriteTopicActivity.this, "圈主已禁止您在该圈子发话题");
                    setSoftInputStatus(content,false);

                }
            }
        });
    }

    /**
     * Lets the edit box scroll inside a scrolling parent: parents may not intercept while a finger
     * is down, and interception is allowed again on ACTION_UP.
     */
    private void initWidgits() {
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.content) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning false leaves the edit box's own touch handling (cursor, scrolling)
                // intact.
                return false;
            }
        });

        albumAdapter = new AlbumAdapter();
        albumDisplayView.setAdapter(albumAdapter);

    }

    /**
     * Checks run in order: empty post, length, network. Text is then screened on a worker thread,
     * while an image-only post goes straight to uploadNotice.
     */
    private void sendNotice() {
        final String words = content.getEditableText().toString().trim();
        checkedWords = words;

        // A post is empty only when the trimmed text is empty and no image is selected; either one
        // alone is enough to send.
        if (Validators.isEmpty(words) && Validators.isEmpty(selectedImageUrlList)) {
            showToastShort("请填写话题内容");
            rightBtn.setEnabled(true);

            return;
        }

        // The limit is measured by StringUtil.getRealLength, not String.length, and a length of
        // exactly 2000 passes.
        if (StringUtil.getRealLength(words) > 2000) {
            showToastShort("文字内容不能超过1000个汉字");
            rightBtn.setEnabled(true);
            return;
        }
        if(!ContextUtils.hasNetwork(this)){
            showToastShort("请先连接Wifi或蜂窝网络");
            rightBtn.setEnabled(true);
            return;
        }


        if (!Validators.isEmpty(words)) {

            checkForbiddenWords(words);

        } else {

            uploadNotice();
        }
    }

    /**
     * Queries forbidden words over the network off the main thread. On success uploadNotice is
     * called from this worker thread. On failure a toast is posted to the UI and a handler message
     * enables the send button again.
     */
    private void checkForbiddenWords(final String words) {
        Thread checkForbiddenWordsThread = new Thread() {
            @Override
            public void run() {

                final Results results = ForbiddenWordsHttpUtils.queryForbiddenWords(WriteTopicActivity.this,
                        getLoginedUser(), words);

                if (results.isSuccess()) {
                    uploadNotice();
                } else {
                    // A forbidden result gets a fixed message; any other failure shows the message
                    // carried in Results.
                    if (results.isForbidden()) {
                        ToastUtils.displayTextShort2Ui(WriteTopicActivity.this, "文字中含有敏感词，不能发送");
                        handler.sendEmptyMessage(0);
                    } else {
                        ToastUtils.displayTextShort2Ui(WriteTopicActivity.this, results.getMessage());
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        };

        checkForbiddenWordsThread.setName("writeTopic");
        checkForbiddenWordsThread.start();
    }

    /**
     * Built in a field initializer, so it uses the looper of the thread creating the activity, the
     * main thread. Every message, whatever its what value, enables the send button. The image
     * job's post() calls run here too.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            rightBtn.setEnabled(true);
        }
    };

    /**
     * Fills a new CircleShare as a local, in-progress post (ShareStatusEnum.ING) with zero counts,
     * empty "[]" comment and praise data and no document fields. It passes the share and the user
     * to TopicService, then finishes with RESULT_OK.
     */
    private void uploadNotice() {

        // A fresh UUID per call gives each send attempt its own share id.
        CircleShare share = new CircleShare();
        share.setId(UUIDUtils.createId());
        share.setCircleId(circleId);
        share.setUserId(getLoginedUser().getUserId());
        share.setRealName(getLoginedUser().getNickName());
        share.setHeadIconUrl(getLoginedUser().getHeadIcon());
        share.setOwnerUserId(getLoginedUser().getUserId());
        // The text is taken from the words that passed the check, not read again from the edit
        // box.
        share.setWords(checkedWords);
        // The checkbox becomes 1 when checked and 0 otherwise.
        if (signSwitch.isChecked()) {
            share.setSignSwitch(1);
        } else {
            share.setSignSwitch(0);
        }
        share.setSignCount(0);
        // Images are joined with commas in list order; for example, ["a.jpg","b.jpg"] becomes
        // "a.jpg,b.jpg", and an empty list becomes "".
        share.setPics(StringUtils.join(selectedImageUrlList, ","));
        share.setPicsTip("");
        share.setTimeLength(0L);
        share.setDocId("");
        share.setDocName("");
        share.setDocPath("");
        share.setDocSize("");
        share.setDocType(0);
        share.setShareType(ShareTypeEnum.SHARE.getValue());
        share.setCreationTime((new Date()).getTime());
        share.setStatus(ShareStatusEnum.ING.getValue());
        share.setCommentData("[]");
        share.setPraiseData("[]");
        share.setCommentList(null);
        share.setPraiseList(null);
        share.setPraise(0);
        share.setPraiseNum(0);
        share.setCommentNum(0);
        share.setLocalData(true);
        share.setShareSource("");

        Intent mIntent = new Intent(this, TopicService.class);
        mIntent.putExtra("share", share);
        mIntent.putExtra("loginedUser", getLoginedUser());

        this.startService(mIntent);

        // The caller gets RESULT_OK as soon as the service is started, before the post reaches the
        // server.
        setResult(Activity.RESULT_OK);
        finish();

    }

    /**
     * Cancelled or failed picks are dropped by the early return; request code 2 is the camera and
     * 1 is the album picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (2 == requestCode) {

            // The camera photo's path is read back from this preference key; without it nothing is
            // added.
            String imageUrl = getPreferenceModel().getString("take.pic.temp.url", null);
            if (Validators.isEmpty(imageUrl)) {
                LogUtils.error("error.out", "拍照返回的结果result是null");
                return;
            }

            try {
                // The compressed copy gets a fresh UUID file name, and only that copy goes into
                // the list.
                String newImageUrl = FileUtils.getImageFileName(this, UUIDUtils.createId());
                if (ImageUtils.compressImage(this, imageUrl, newImageUrl) == null) {
                    LogUtils.error("error.out", "拍照图片压缩失败");
                    return;
                }
                selectedImageUrlList.add(newImageUrl);
                albumAdapter.notifyDataSetChanged();
            } catch (Throwable e) {
                LogUtils.error("error.out", e.getMessage(), e);
            }

        } else if (1 == requestCode) {

            // Album picks are compressed on a worker thread behind a progress dialog; list
            // additions are posted to the handler, so the list the adapter reads changes only on
            // the main thread.
            final NewProgressDialog progressDialog = new NewProgressDialog(WriteTopicActivity.this);
            progressDialog.show();

            Thread job = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        // Items come from TempAlbumResource through
                        // getAllImageItemAndSortAndClear, and each one is compressed into a new
                        // UUID-named file.
                        for (Iterator<ImageItem> iterator = TempAlbumResource.getAllImageItemAndSortAndClear().iterator(); iterator.hasNext(); ) {
                            ImageItem imageItem = iterator.next();

                            final String newImageUrl = FileUtils.getImageFileName(WriteTopicActivity.this, UUIDUtils.createId());

                            // A failed compression drops that item, shows a toast naming its path
                            // and moves on to the next item.
                            if (ImageUtils.compressImage(WriteTopicActivity.this, imageItem.imagePath, newImageUrl) == null) {
                                iterator.remove();
                                ToastUtils.displayTextShort2Ui(WriteTopicActivity.this, "图片地址[" + imageItem.imagePath + "]选择失败");
                            } else {

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        selectedImageUrlList.add(newImageUrl);
                                        albumAdapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            // Posted for every item, failed ones included, after any add for that
                            // item.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    albumAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                    } catch (Throwable e) {
                        LogUtils.error("error.out", e.getMessage(), e);

                        ToastUtils.displayTextShort2Ui(WriteTopicActivity.this, "图片处理失败，请重新尝试");
                    } finally {

                        // Posted from finally, so the dialog is dismissed even when an exception
                        // stops the loop part-way.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                progressDialog.dismiss();
                            }
                        });
                    }

                }
            });

            job.setName("writeTopicPic");
            job.start();

        }
    }

    /**
     * Request code 2 ties the camera result to the camera branch of onActivityResult.
     */
    private void takePhoto() {
        ImageContextUtils.getImageFromCamera(WriteTopicActivity.this, 2);
        // 关闭图片选择框
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Unregisters the receiver registered in initBroadCast; it is null only if onCreate did not
     * reach that point.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(allowTopicReceiver!=null){
            unregisterReceiver(allowTopicReceiver);
        }

    }

    /**
     * Feeds the image grid: one cell per selected image plus a trailing add cell while fewer than
     * 9 images are selected.
     */
    private class AlbumAdapter extends MBaseAdapter {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(WriteTopicActivity.this);
                convertView = inflater.inflate(R.layout.write_topic_photo_item, null);

                holder = new ViewHolder();
                holder.albumItemLayout = (RelativeLayout) convertView.findViewById(R.id.album_item_Layout);
                holder.image = (ImageView) convertView.findViewById(R.id.album_item_photo);
                holder.delete = (ImageButton) convertView.findViewById(R.id.album_item_delete);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Sizes are set on every bind because convertView may be a reused cell.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(px160, px160);
            holder.albumItemLayout.setLayoutParams(lp);
            RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            rllp.width = px150;
            rllp.height = px150;
            holder.image.setLayoutParams(rllp);
            RelativeLayout.LayoutParams rlllp = (RelativeLayout.LayoutParams) holder.delete.getLayoutParams();
            rlllp.width = px30;
            rlllp.height = px30;
            holder.delete.setLayoutParams(rlllp);

            int selectedImageUrlSize = selectedImageUrlList.size();
            // The add cell is the position just past the last image; for example, with 3 images
            // getCount is 4 and position 3 is the add button, while with 9 images no position
            // matches.
            if ((selectedImageUrlSize < 9 && position == selectedImageUrlSize)) {
                // 动态调整布局

                if (selectedImageUrlSize == 0) {
                    // With no images the grid shows the add button in one column; an image cell
                    // switches it to four columns.
                    albumDisplayView.setNumColumns(1);
                }

                holder.delete.setVisibility(View.GONE);

                holder.image.setImageResource(R.drawable.btn_add_picture);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSoftInputStatus(content,false);
                        // 拍照和相册二选一
                        dialog = initPicSelectPopupWindow("", new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {

                                // Both the storage permission and the camera permission are needed
                                // before the camera opens.
                                if (!PermissionManager.checkReadExternalPermission(WriteTopicActivity.this)) {
                                    ToastUtils.displayTextShort(WriteTopicActivity.this, "没有文件读写权限，无法正常使用拍照");
                                    return;
                                }

                                boolean checkPermission = PermissionManager.checkPermission(WriteTopicActivity.this,
                                        Manifest.permission.CAMERA);

                                // The first tap without camera permission starts the runtime
                                // request, and the grant callback opens the camera; any later tap
                                // without permission only shows a toast.
                                if (!cameraClick && !checkPermission) {

                                    PermissionManager.cameraPermission(WriteTopicActivity.this,
                                            new CheckRequestPermissionsListener() {
                                                @Override
                                                public void onAllPermissionOk(String[] allPermissions, String[] refusedPermissions) {

                                                    takePhoto();
                                                }

                                                @Override
                                                public void onPermissionDenied(String[] refusedPermissions) {

                                                    ToastUtils.displayTextShort(WriteTopicActivity.this,
                                                            "没有相机权限，无法正常使用拍照");

                                                }
                                            });

                                    cameraClick = true;

                                } else {
                                    if (!cameraClick) {
                                        cameraClick = true;
                                    }
                                    if (!checkPermission) {
                                        ToastUtils.displayTextShort(WriteTopicActivity.this, "没有相机权限，无法正常使用拍照");
                                        return;
                                    }

                                    takePhoto();
                                }

                            }
                        }, new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {

                                if (!PermissionManager.checkReadExternalPermission(WriteTopicActivity.this)) {
                                    ToastUtils.displayTextShort(WriteTopicActivity.this, "没有文件读写权限，无法正常使用相册");
                                    return;
                                }

                                // The picker may return only what fits under 9; for example, 7
                                // selected leaves 2. Request code 1 routes the result to the album
                                // branch.
                                int remindCount = 9 - selectedImageUrlList.size();
                                ImageContextUtils.getMediaStoreImageForMulti(WriteTopicActivity.this,
                                        1, remindCount);
                            }
                        });
                        dialog.show();
                    }
                });

            } else {
                // 动态调整布局
                albumDisplayView.setNumColumns(4);

                // Image cells index straight into the list, since the add cell, when present,
                // comes after every image.
                final String image = selectedImageUrlList.get(position);

                // The viewer gets the whole list and this cell's index, so it can page through
                // every picked image.
                holder.image.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {

                        Intent intent = new Intent();
                        intent.setClass(WriteTopicActivity.this, ViewImageActivity.class);
                        intent.putExtra("image_urls",
                                selectedImageUrlList.toArray(new String[selectedImageUrlList.size()]));
                        intent.putExtra("image_index", position);
                        intent.putExtra("param.loadtype", 1);
                        startActivity(intent);
                    }
                });

                LocalImageLoaderFace.display80ForDegree(WriteTopicActivity.this, holder.image, image, image);

                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // Removes by the position captured at bind time; notifyDataSetChanged then
                        // rebinds each cell, so later cells capture their new positions.
                        selectedImageUrlList.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }

            return convertView;
        }

        /**
         * Caps the cell count at 9; for example, 0 images gives 1 cell (the add button), 8 gives
         * 9, and 9 gives 9 with no add cell.
         */
        @Override
        public int getCount() {
            int selectedImageUrlCount = selectedImageUrlList.size();
            if (selectedImageUrlCount >= 9) {
                return 9;
            }
            return selectedImageUrlCount + 1;
        }

        /**
         * Caches the three child views of a cell, stored as the view's tag, so reused cells skip
         * findViewById.
         */
        class ViewHolder {
            RelativeLayout albumItemLayout;
            ImageView image;
            ImageButton delete;
        }
    }

}
