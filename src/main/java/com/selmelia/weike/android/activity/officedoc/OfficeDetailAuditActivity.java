/*
 * Lets a user write a comment on an office document and submit it as a pass (audit type 0), an
 * add-step (1) or a send-back (2), based on the audit type and OfficedocSubmitDto passed in the
 * launching Intent. The comment is either typed text or handwriting: HandTouchView posts each
 * finished glyph bitmap to mbitmaphHandler, and addWordPic files it under wordPics or namePics and
 * shows a thumbnail. The confirm button may first open a contact picker for next handlers, whose
 * result then submits. commit either sends the text, or composes the glyphs into one image,
 * uploads it and then calls commitToServer. commitToServer posts the form, with or without an
 * attachment file, and dealWithSubmitOption then leaves the screen; all of these steps fill in and
 * read the same officedocSubmitDto.
 */
package com.selmelia.weike.android.activity.officedoc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.activity.OfficeBaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.officedoc.OfficeAddStep;
import com.selmelia.weike.android.entity.officedoc.OfficeBack;
import com.selmelia.weike.android.entity.officedoc.OfficeContact;
import com.selmelia.weike.android.entity.officedoc.OfficedocSubmitDto;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileSize;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ProgressDialogUtils;
import com.selmelia.weike.android.util.RemoteCallUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.CommentPreviewDialogUtils;
import com.selmelia.weike.android.util.okHttp.OkHttpClientManager;
import com.selmelia.weike.android.view.handwrite.HandTouchView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * oa详情批注界面
 *
 */
public class OfficeDetailAuditActivity extends OfficeBaseActivity {

    /**
     * Log tag passed to every LogUtils call in this activity.
     */
    private static final String TAG = "OfficeDetailAuditActivity";

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;
    @InjectView(R.id.rightBtn)
    private ImageView rightBtn;
    @InjectView(R.id.audit_ok_btn)
    private Button auditOkBtn;
    @InjectView(R.id.preview)
    private Button preview;
    @InjectView(R.id.write_pic_area)
    private LinearLayout writePicArea;
    @InjectView(R.id.audit_edit)
    private EditText editText;
    @InjectView(R.id.office_audit_scroll)
    private HorizontalScrollView auditScroll;
    @InjectView(R.id.deleteBtn)
    private ImageButton deleteBtn;
    @InjectView(R.id.titleView)
    private TextView titleView;
    @InjectView(R.id.sizeView)
    private TextView sizeView;
    /**
     * Drawing surface for handwriting; it delivers each finished glyph as a message with what 1
     * and a "bitmap" parcelable to the handler set on it in initView.
     */
    @InjectView(R.id.handtouch)
    private HandTouchView handTouchView;
    /**
     * When checked, new strokes are drawn in black and their bitmaps go to namePics; when
     * unchecked, they are drawn in red and go to wordPics. addWordPic reads this checkbox at the
     * moment each bitmap arrives.
     */
    @InjectView(R.id.signChange)
    private CheckBox singChange;
    @InjectView(R.id.activity_office_detail_audit)
    private LinearLayout rootView;
    @InjectView(R.id.scrollView)
    private ScrollView scrollView;
    @InjectView(R.id.sendMsgCheckbox)
    private CheckBox sendMsgCheckbox;
    /**
     * Only made visible and wired up when the "hand.write.save" flag is true; it then makes the
     * handwriting view produce its bitmap on demand.
     */
    @InjectView(R.id.handwtire_sure)
    private Button handwtireSureBtn;
    @InjectView(R.id.handwrite_area)
    private RelativeLayout handwriteArea;
    @InjectView(R.id.attachmentIcon)
    private ImageView attachmentIcon;
    @InjectView(R.id.attachment_layout)
    private RelativeLayout attachmentLayout;
    @InjectView(R.id.attachment_select)
    private RelativeLayout attachmentSelect;
    @InjectView(R.id.deleteArea)
    private RelativeLayout deleteArea;
    @InjectView(R.id.attachmentView)
    private LinearLayout attachmentView;
    /**
     * Shown only when the submit object carries a sign picture path; otherwise hidden and its
     * listeners are never set.
     */
    @InjectView(R.id.picSignLayout)
    private RelativeLayout picSignLayout;
    @InjectView(R.id.picSign)
    private ImageView picSign;
    @InjectView(R.id.picSignSelect)
    private CheckBox picSignSelect;

    /**
     * 是否处于手写模式 默认为带键盘模式
     */
    private boolean isInWriteMode = false;

    /**
     * 发送短信提醒勾选
     */
    private boolean isSendMsgSelect;

    /**
     * 选中签名
     */
    private boolean isPicSignSelect;
    /**
     * 批注类型 通过：0 加签：1 退回：2
     */
    private int auditType = 0;

    /**
     * 手写汉字缩放宽度
     */
    public static final int wordWidth = 110;
    /**
     * Width in pixels of the handwriting image that is uploaded: 110 * 2 + 80 = 300, which gives
     * word cells of 300 / 6 = 50 px.
     */
    public static final int resultWidth = wordWidth * 2 + 80;
    /**
     * Side in pixels of one name cell when names are drawn below words in the composed image.
     */
    public static final int nameWidth = 44;

    /**
     * 一排6个
     */
    public static final int oneLineNum = 6;

    /**
     * Glyph bitmaps in the order they were written, which is also the order they are laid out in
     * the composed image; the delete icon removes an entry by identity.
     */
    private List<Bitmap> wordPics = new ArrayList<Bitmap>();
    private List<Bitmap> namePics = new ArrayList<Bitmap>();

    /**
     * Receives glyph bitmaps from the handwriting view on the main thread. It is created in
     * initData because initView hands it to handTouchView.
     */
    private Handler mbitmaphHandler;

    /**
     * 要提交的公文对象
     */
    private OfficedocSubmitDto officedocSubmitDto;

    /**
     * 是否需要弹出人员选择 以及当前可选数据
     */
    private boolean needCheckNextUserIds;
    /**
     * Candidate next handlers; each entry is read as a JSON object with "name" and "id" keys when
     * the picker is opened.
     */
    private JSONArray nextUsers;

    /**
     * 上传文件
     */
    private File file = null;
    /**
     * Empty string and 0 mean no attachment; set by initAttachment and reset by the delete
     * listener.
     */
    private String fileName = "";
    private long fileSize = 0L;

    /**
     * Intent extra key for the audit type; absent means 0, a normal pass.
     */
    public static final String PARAM_AUDIT_TYPE = "audit_type";
    /**
     * Intent extra key for the serialized OfficedocSubmitDto; without it the activity finishes.
     */
    public static final String PARAM_SUBMIT = "submit_obj";

    /**
     * Request code for the system file chooser; the next-handler picker uses the literal 17
     * instead.
     */
    private static final int FILE_SELECT_CODE = 1111;

    /**
     * Cancelled or failed results return before any branch, so the attachment and next handler ids
     * stay as they were.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == FILE_SELECT_CODE) {
            // The chooser returns a content Uri, which FileUtils resolves to a file path; a null
            // path means the choice cannot be used as an attachment.
            final Uri uri = data.getData();
            String path = FileUtils.getPath(this, uri);

            if (path == null) {
                ToastUtils.displayTextShort(this, "文件不存在");
                return;
            }
            LogUtils.debug(TAG, "--------->" + path);
            File srcFile = new File(path);
            LogUtils.debug(TAG, "fileName------->" + srcFile.getName() + " fileSize--------->" + FileSize.format(FileUtils.getFileSize(srcFile)));
            initAttachment(srcFile);

        } else if (requestCode == 17) {// 下一步处理人
            // Storing the ids and calling commit straight away means confirming the picker also
            // submits; because the ids are now non-empty, a later tap on the confirm button skips
            // the picker.
            String nextUserIds = data.getStringExtra("nextUserIds");
            LogUtils.debug(TAG, "下一步处理人id：" + nextUserIds);
            officedocSubmitDto.setNextUserIds(nextUserIds);
            //提交
            commit();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_detail_audit);
        // initData runs before initView because initView reads officedocSubmitDto and passes
        // mbitmaphHandler on to the handwriting view.
        init();
    }

    /**
     * 初始化报送对象以及是否是编辑状态
     */
    private void init() {
        setNeedFinish(true);
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        final Intent intent = getIntent();
        // A missing extra falls back to 0, the normal pass.
        auditType = intent.getIntExtra(PARAM_AUDIT_TYPE, 0);

        officedocSubmitDto = (OfficedocSubmitDto) intent.getSerializableExtra(PARAM_SUBMIT);
        if (officedocSubmitDto == null) {
            finish();
            return;
        }

        //参数判断
        if (auditType == 1 && officedocSubmitDto.getAddStep() == null) {
            finish();
            return;
        } else if (auditType == 2 && officedocSubmitDto.getOfficeBack() == null) {
            finish();
            return;
        }

        // Copied into a field so the confirm button can turn the entries into contacts later.
        nextUsers = officedocSubmitDto.getNextUsers();
        LogUtils.debug(TAG, "下一步处理人可选范围：" + JSON.toJSONString(nextUsers));

        // The picker is required only for a pass with a non-empty candidate list; add-step and
        // send-back never ask for next handlers.
        needCheckNextUserIds = auditType == 0 && !Validators.isEmpty(nextUsers);

        // Created on the main thread, so addWordPic can change views directly; message codes other
        // than 1 are ignored.
        mbitmaphHandler = new Handler() {
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case 1:
                        Bundle b = msg.getData();
                        Bitmap bitmap = b.getParcelable("bitmap");
                        addWordPic(bitmap);
                        break;
                }
            }
        };
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Wires every control; all listeners share this activity's fields, so their order of use
        // is what drives the submit flow.
        title.setText("批注");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        rightBtn.setBackgroundResource(R.drawable.office_write_btn_bg);
        rightBtnArea.setVisibility(View.VISIBLE);
        // The icon always shows the mode the next tap switches to: after entering write mode it
        // shows the keyboard icon, and after leaving it the pen icon.
        rightBtnArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isInWriteMode) {
                    rightBtn.setBackgroundResource(R.drawable.office_write_btn_bg);
                } else {
                    rightBtn.setBackgroundResource(R.drawable.office_keyboard_bg);
                }
                isInWriteMode = !isInWriteMode;
                viewShowControl();
            }
        });

        // 附件显示
        if (Validators.isEmpty(officedocSubmitDto.getRemindId())) {
            attachmentView.setVisibility(View.GONE);
        } else {
            attachmentView.setVisibility(View.VISIBLE);
        }

        final String signPicPath = officedocSubmitDto.getSignPicturePath();
        if (!Validators.isEmpty(signPicPath)) {
            picSignLayout.setVisibility(View.VISIBLE);
            // Kept in a final local so the click listener below can open the same path.
            final String finalSignPicPath = signPicPath;
            Glide.with(this).load(signPicPath).placeholder(R.color.color_white).dontAnimate().error(R.color.color_white).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(final GlideDrawable resource, final GlideAnimation<? super GlideDrawable> glideAnimation) {
                    if (resource != null) {
                        LogUtils.debug(TAG, "glideDrawable:" + resource.getIntrinsicWidth() + ":" + resource.getIntrinsicHeight());
                        int imageWidth = resource.getIntrinsicWidth();
                        int imageHeight = resource.getIntrinsicHeight();
                        // The sign image is drawn 45 dp high and its width follows the image's
                        // aspect ratio; for a 300 x 100 image and 45 dp = 90 px, the view becomes
                        // 270 x 90 px.
                        float signHeight = DisplayUtils.getPxByDp(OfficeDetailAuditActivity.this, 45);

                        // 重新设置显示图片
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) picSign.getLayoutParams();
                        params.width = (int) (signHeight * imageWidth / imageHeight);
                        params.height = (int) signHeight;
                        picSign.setLayoutParams(params);
                        picSign.setImageDrawable(resource);
                    }
                }
            });

            // Tapping the sign opens it full size in the image viewer.
            picSign.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityHelper.gotoViewImageActivity(OfficeDetailAuditActivity.this, 0,
                            0, finalSignPicPath);
                }
            });

            // The checkbox state is copied into isPicSignSelect, which preview uses and which
            // commitToServer sends as showSignPicture 1 or 0.
            picSignSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isPicSignSelect = isChecked;
                }
            });
        } else {
            picSignLayout.setVisibility(View.GONE);
        }

        //初始化手写区域宽高
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppConstants.screenWidth);
        handwriteArea.setLayoutParams(layoutParams);
        editText.setLayoutParams(layoutParams);
        // While a finger is down on the drawing view, the outer ScrollView is told not to
        // intercept, so a stroke is not taken as a scroll; on ACTION_UP scrolling is allowed
        // again.
        handTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //手指松开
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //允许所有父节点拦截点击事件
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    //请求所有的父节点不拦截非UP事件
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                //传递监听事件
                return false;
            }
        });
        // Must be set before any stroke completes, or glyph bitmaps would have no receiver.
        handTouchView.setMbitmaphHandler(mbitmaphHandler);
        // When the flag is off, the confirm-writing button keeps its layout visibility and has no
        // listener.
        if (getNoticeDB().getBooleanValue("hand.write.save")) {
            handTouchView.setStartTask(true);

            handwtireSureBtn.setVisibility(View.VISIBLE);
            handwtireSureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    handTouchView.startTask();
                }
            });
        }

        // Only changes the ink colour; which list a glyph joins is decided in addWordPic from this
        // same checkbox.
        singChange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    handTouchView.changeStyle(Color.BLACK);
                } else {
                    handTouchView.changeStyle(Color.RED);
                }
            }
        });

        sendMsgCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                isSendMsgSelect = isChecked;
            }
        });

        // Opens a chooser for any openable file type; with no app to handle it, a toast asks the
        // user to install a file manager.
        attachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"), FILE_SELECT_CODE);
                } catch (ActivityNotFoundException ex) {
                    ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "请安装文件管理器");
                }
            }
        });

        // Shared by the delete button and its surrounding area. Hiding attachmentSelect matters
        // because commitToServer treats its visibility as whether an attachment is chosen, and
        // nulling file drops the attachment keys from getParamsMap.
        View.OnClickListener clearAttachmentListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentSelect.setVisibility(View.GONE);
                attachmentIcon.setImageResource(0);
                titleView.setText("");
                sizeView.setText("");
                file = null;
                fileName = "";
                fileSize = 0L;
            }
        };
        deleteBtn.setOnClickListener(clearAttachmentListener);
        deleteArea.setOnClickListener(clearAttachmentListener);

        // Opens the chosen file in an outside viewer; a missing file or no app that can open it
        // only shows a toast.
        attachmentSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (file == null || Validators.isEmpty(file.getPath())) {
                    ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "文件不存在");
                    return;
                }
                Intent intent = FileUtils.openFile(file.getPath());
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "无法打开附件");
                }
            }
        });

        // Example: a pass with three candidates and no ids yet opens the picker with three
        // selectable contacts of type 1; once ids come back in onActivityResult, submission
        // continues there. Null entries in nextUsers are skipped.
        auditOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //正常提交且有可选范围时需要先选择下一步处理人
                if (needCheckNextUserIds && Validators.isEmpty(officedocSubmitDto.getNextUserIds())) {//需要选择人员
                    Intent intent = new Intent(OfficeDetailAuditActivity.this, OfficeDocContactActivity.class);
                    intent.putExtra("isAddNextUser", true);
                    //传入可选人员范围
                    if (!Validators.isEmpty(nextUsers)) {
                        List<OfficeContact> nextUsersList = new ArrayList<OfficeContact>();
                        for (int i = 0; i < nextUsers.size(); i++) {
                            JSONObject user = nextUsers.getJSONObject(i);
                            if (user != null) {
                                String userName = JsonEntityUtils.getNotNullString(user, "name");
                                String userId = JsonEntityUtils.getNotNullString(user, "id");
                                OfficeContact contact = new OfficeContact();
                                contact.setId(userId);
                                contact.setName(userName);
                                contact.setType(1);
                                contact.setSelectEnable(true);
                                nextUsersList.add(contact);
                            }
                        }
                        // The list is an ArrayList, so it can be passed as a Serializable extra.
                        intent.putExtra("nextRangeUserList", (Serializable) nextUsersList);
                        intent.putExtra("title", "下一步处理人");
                    }
                    startActivityForResult(intent, 17);
                } else {
                    //提交
                    commit();
                }
            }
        });

        // Content counts as empty by the current mode only: in text mode, trimmed text; in write
        // mode, both glyph lists. Empty content may still be previewed when a sign picture exists
        // and is selected.
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                boolean textContentEmpty = !isInWriteMode && Validators.isEmpty(editText.getEditableText().toString().trim());
                boolean handWriteContentEmpty = isInWriteMode && Validators.isEmpty(namePics) && Validators.isEmpty(wordPics);
                if (textContentEmpty || handWriteContentEmpty) {
                    if (Validators.isEmpty(signPicPath) || !isPicSignSelect) {
                        ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "暂无内容预览");
                        return;
                    }
                }

                Bitmap handWriteBitmap = null;
                String signPath = isPicSignSelect ? signPicPath : "";
                String textContent = "";
                //如果是手写模式
                if (isInWriteMode) {
                    int wordPicCount = wordPics.size();
                    int namePicCount = namePics.size();
                    if (wordPicCount > 0 || namePicCount > 0) {
                        //截取预览手写图片改变手写图片宽度
                        handTouchView.setScaleWidth(220);
                        handWriteBitmap = combineHandCommentPic(600, 88);
                        handTouchView.setScaleWidth(wordWidth);
                    }
                } else {
                    textContent = editText.getEditableText().toString().trim();
                }
                // Text and handwriting are never both passed: the mode decides which one is filled
                // and the other stays empty or null.
                CommentPreviewDialogUtils.show(OfficeDetailAuditActivity.this, true, textContent, handWriteBitmap, signPath, true);
            }
        });
    }

    /**
     * 根据模式控制视图显示
     */
    private void viewShowControl() {
        // Entering write mode hides the keyboard; leaving it only shows the text box and does not
        // open the keyboard.
        if (isInWriteMode) {
            editText.setVisibility(View.GONE);
            writePicArea.setVisibility(View.VISIBLE);
            handwriteArea.setVisibility(View.VISIBLE);
            setSoftInputStatus(editText, false);
        } else {
            editText.setVisibility(View.VISIBLE);
            writePicArea.setVisibility(View.GONE);
            handwriteArea.setVisibility(View.GONE);
        }
    }

    /**
     * 提交批注
     */
    private void commit() {
        // Write mode sets commentType 2 and clears the text and hand path first, so nothing from
        // an earlier attempt is sent; with no glyphs the empty path makes getParamsMap send
        // commentType "1" with empty text.
        if (isInWriteMode) {
            officedocSubmitDto.setCommentType(2);
            officedocSubmitDto.setHandCommentPath("");
            officedocSubmitDto.setTextComment("");

            wordPicMix();
        } else {
            // Text mode sends the untrimmed text, unlike preview, which trims it.
            officedocSubmitDto.setCommentType(1);
            officedocSubmitDto.setTextComment(editText.getEditableText().toString());
            commitToServer();
        }
    }

    /**
     * 将手写图片和文字图片合并成一张
     */
    private void wordPicMix() {
        // With no glyphs, the form is submitted at once. Otherwise the glyphs are drawn into a 300
        // px wide image (50 px word cells, 44 px name cells), saved under the fixed name
        // handWrite.jpg in the temp folder, so each attempt overwrites the last one, and uploaded
        // before submitting.
        int wordPicCount = wordPics.size();
        int namePicCount = namePics.size();
        if (wordPicCount == 0 && namePicCount == 0) {
            commitToServer();
        } else {
            String fileName = FileUtils.getTempImageDir(this) + "handWrite.jpg";
            boolean isSuccess = BitmapUtils.saveBitmap2FileName(combineHandCommentPic(resultWidth, nameWidth), fileName);
            if (isSuccess) {
                uploadPic(fileName);
            } else {
                ToastUtils.displayTextShort(this, "保存图片失败");
            }
        }
    }

    private void uploadPic(final String fileName) {
        // The remote path is a date-based upload folder for the school plus the task id with
        // ".jpg". It is stored in the DTO before the upload starts, so the later form carries it.
        final String uploadPath = DateUtils.getOAUploadPath(getLoginedUser().getSchoolId());
        final String remoteFileName = officedocSubmitDto.getTaskId() + ".jpg";

        officedocSubmitDto.setHandCommentPath(uploadPath + remoteFileName);
        Map<String, String> params = new HashMap<String, String>();
        params.put("dirPath", uploadPath);
        params.put("fileName", remoteFileName);
        // The folder and file name travel as a JSON string in the "remoteParam" form field next to
        // the file part "fileUpload".
        String jsonStringParam = BaseHttpTask.getOARequestJson(params);

        OkHttpClientManager.Param param = new OkHttpClientManager.Param("remoteParam", jsonStringParam);
        // This local File shadows the attachment field of the same name, so the handwriting upload
        // never touches the chosen attachment.
        File file = new File(fileName);
        if (file.exists()) {
            String url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteFileUpload";
            try {
                OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(final Request request, final Exception e) {
                        ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "图片上传失败");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(final String encryptResult) {
                        LogUtils.debug(TAG, encryptResult);
                        // The response body is decoded by RemoteCallUtils before parsing.
                        // result_status 1 continues to commitToServer; any other value shows
                        // result_str and stops the flow.
                        JSONObject resultJson = JSON.parseObject(RemoteCallUtils.decode(encryptResult));
                        if (resultJson == null) {
                            ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "上传结果错误");
                            return;
                        }
                        int resultStatus = resultJson.getIntValue("result_status");
                        if (resultStatus == 1) {
                            commitToServer();
                        } else {
                            ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, resultJson.getString("result_str"));
                        }

                    }
                }, file, "fileUpload", param);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "上传图片失败");
            }
        } else {
            ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "本地图片不存在");
        }
    }

    /**
     * 添加汉字图片
     *
     * @param bitmap
     */
    private void addWordPic(final Bitmap bitmap) {
        // A null bitmap is logged and dropped, so it never reaches either list.
        if (bitmap == null) {
            LogUtils.error(TAG, "addWordPic:bitmap is null");
            return;
        }
        LogUtils.debug(TAG, "w:" + bitmap.getWidth() + ";h:" + bitmap.getHeight());
        // All thumbnail sizes derive from 11 dp: a 66 dp square holder, a 55 dp image pinned to
        // its bottom and a 22 dp delete icon in the top right corner that overlaps the image.
        int picWidth = getResources().getDimensionPixelOffset(R.dimen.dimen11dp);
        if (singChange.isChecked()) {
            namePics.add(bitmap);
        } else {
            wordPics.add(bitmap);
        }
        final RelativeLayout layout = new RelativeLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picWidth * 6, picWidth * 6);
        params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dimen5dp);
        layout.setLayoutParams(params);

        ImageView imageView = new ImageView(this);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(picWidth * 5, picWidth * 5);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageView.setLayoutParams(params1);
        imageView.setBackgroundResource(R.color.color_white);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        layout.addView(imageView);

        ImageView deleteIcon = new ImageView(this);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(picWidth * 2, picWidth * 2);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteIcon.setLayoutParams(params2);
        deleteIcon.setImageResource(R.drawable.office_close_bg);
        layout.addView(deleteIcon);

        // The bitmap is removed from both lists because it was added to only one of them; remove
        // on the other list does nothing.
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                writePicArea.removeView(layout);
                wordPics.remove(bitmap);
                namePics.remove(bitmap);
            }
        });

        writePicArea.addView(layout);

        // Posted so the scroll runs after the new thumbnail has been laid out and the content has
        // grown, keeping the newest glyph in view.
        auditScroll.post(new Runnable() {
            @Override
            public void run() {
                auditScroll.fullScroll(ScrollView.FOCUS_RIGHT);
            }
        });
    }

    /**
     * 提交到服务端
     */
    private void commitToServer() {
        // Checkbox states and the attachment name are copied into the DTO here, just before
        // getParamsMap reads them.
        officedocSubmitDto.setShowSignPicture(isPicSignSelect ? 1 : 0);
        officedocSubmitDto.setFileName(Validators.isEmpty(fileName) ? "" : fileName);
        officedocSubmitDto.setIsSendMsg(isSendMsgSelect ? 1 : 0);
        // Three routes: no remind id, or a remind id with no chosen attachment, submit the form
        // through BaseHttpTask; a remind id with a chosen attachment posts it as multipart with
        // the file. Every route calls dealWithSubmitOption with the DTO's user type on success.
        if (Validators.isEmpty(officedocSubmitDto.getRemindId())) {//没有附件的情况
            BaseHttpTask officeSubmitTask = new BaseHttpTask(this, true, true);
            officeSubmitTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @Override
                public void successCallback(final Results results) {
                    dealWithSubmitOption(officedocSubmitDto.getUserType());
                }

            });
            Params params = new Params(getLoginedUser().getTicket());
            String url = getLoginedUser().getOaApiDomain() + getRequestUrl();
            // The task receives three Params: the login ticket, the full URL and the form map.
            officeSubmitTask.execute(params, new Params(url), new Params(getParamsMap()));
        } else {//需要上传附件的情况
            // Visibility of the attachment row stands for whether a file was chosen:
            // initAttachment shows it and the delete listener hides it.
            if (attachmentSelect.getVisibility() == View.VISIBLE) {//附件已经选择了
                if (!ContextUtils.hasNetwork(this)) {
                    ToastUtils.displayTextShort(this, "网络不可用，请检查网络设置");
                    return;
                }
                // The same form map is sent as JSON inside "remoteParam", with the file as the
                // "fileUpload" part.
                String jsonStringParam = BaseHttpTask.getOARequestJson(getParamsMap());
                OkHttpClientManager.Param param = new OkHttpClientManager.Param("remoteParam", jsonStringParam);
                if (file == null || !file.exists()) {
                    ToastUtils.displayTextShort(this, "文件不存在");
                    return;
                }
                String url = getLoginedUser().getOaApiDomain() + getRequestUrl();
                // The progress dialog is dismissed in both callbacks and in the IOException
                // branch, so each outcome closes it.
                ProgressDialogUtils.instance(OfficeDetailAuditActivity.this).show("请稍候...", true);
                try {
                    OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(final Request request, final Exception e) {
                            ProgressDialogUtils.instance(OfficeDetailAuditActivity.this).dismiss(handler, OfficeDetailAuditActivity.this);
                            ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "上传附件失败");
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(final String encryptResult) {
                            LogUtils.debug(TAG, encryptResult);
                            ProgressDialogUtils.instance(OfficeDetailAuditActivity.this).dismiss(handler, OfficeDetailAuditActivity.this);
                            // Same response handling as the handwriting upload: decoded, then
                            // result_status 1 means success and any other value shows result_str.
                            JSONObject resultJson = JSON.parseObject(RemoteCallUtils.decode(encryptResult));
                            if (resultJson == null) {
                                ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "上传结果错误");
                                return;
                            }
                            int resultStatus = resultJson.getIntValue("result_status");
                            if (resultStatus == 1) {
                                dealWithSubmitOption(officedocSubmitDto.getUserType());
                            } else {
                                ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, resultJson.getString("result_str"));
                            }
                        }
                    }, file, "fileUpload", param);
                } catch (IOException e) {
                    e.printStackTrace();
                    ProgressDialogUtils.instance(OfficeDetailAuditActivity.this).dismiss(handler, this);
                    ToastUtils.displayTextShort(OfficeDetailAuditActivity.this, "上传附件失败");
                }
            } else {//没有选择附件
                BaseHttpTask officeSubmitTask = new BaseHttpTask(this, true, true);
                officeSubmitTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                    @Override
                    public void successCallback(final Results results) {
                        dealWithSubmitOption(officedocSubmitDto.getUserType());
                    }

                });
                Params params = new Params(getLoginedUser().getTicket());
                String url = getLoginedUser().getOaApiDomain() + getRequestUrl();
                officeSubmitTask.execute(params, new Params(url), new Params(getParamsMap()));
            }
        }
    }

    /**
     * 获取处理接口和类型
     */
    private String getRequestUrl() {
        // Any audit type other than 1 or 2 uses the pass endpoint.
        if (auditType == 1) {//加签提交
            return "/remote/openapi/office/remotePassWithAddStepOfficedoc";
        } else if (auditType == 2) {//公文退回重做
            return "/remote/openapi/office/remoteBackOfficedoc";
        }
        return "/remote/openapi/office/remotePassOfficedoc";
    }

    /**
     * 根据不同的提交类型获取请求参数
     *
     * @return
     */
    private Map<String, String> getParamsMap() {
        // Builds the form from the login user and the DTO. Keys common to all types come first,
        // then type-specific keys are added in the switch.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", getLoginedUser().getSyncUserId());
        params.put("unitId", getLoginedUser().getSchoolId());

        params.put("archId", officedocSubmitDto.getArchId());
        params.put("taskId", officedocSubmitDto.getTaskId());
        params.put("officedocType", officedocSubmitDto.getOfficedocType());
        params.put("commentType", officedocSubmitDto.getCommentType() + "");
        params.put("textComment", officedocSubmitDto.getTextComment());
        params.put("handCommentPath", officedocSubmitDto.getHandCommentPath());
        // An empty hand comment path overrides commentType with "1", so a write-mode comment with
        // no glyphs goes as a text comment.
        if (TextUtils.isEmpty(officedocSubmitDto.getHandCommentPath())) {
            params.put("commentType", "1");//当为手写批注但手写图片为空时，当普通批注提交
        }
        // 附件参数
        if (!Validators.isEmpty(officedocSubmitDto.getRemindId()) && file != null) {
            params.put("fileName", officedocSubmitDto.getFileName());
            params.put("remindId", officedocSubmitDto.getRemindId());
        }
        params.put("isSendMsg", String.valueOf(officedocSubmitDto.getIsSendMsg()));
        params.put("showSignPicture", String.valueOf(officedocSubmitDto.getShowSignPicture()));

        // Type 1 adds the add-step fields, with remindTime only when set. Type 0 adds userType "2"
        // only for related-person submits, nextUserIds only when chosen, and always nextStepId and
        // nextKey. Type 2 adds the send-back target.
        switch (auditType) {
            case 1:
                OfficeAddStep step = officedocSubmitDto.getAddStep();
                params.put("addStepId", step.getAddStepId());
                params.put("addStepName", step.getAddStepName());
                params.put("addStepUser", step.getAddStepUserIds());
                params.put("permission", step.getPermission() + "");
                params.put("flowStepType", step.getFlowStepType() + "");
                if (!Validators.isEmpty(step.getRemindTime())) {
                    params.put("remindTime", step.getRemindTime());
                }
                break;
            case 0:
                //正常提交
                if (officedocSubmitDto.getUserType() == 2) {//提交关联人
                    params.put("userType", "2");
                }
                String nextUserIds = officedocSubmitDto.getNextUserIds();
                if (!Validators.isEmpty(nextUserIds)) {
                    params.put("nextUserIds", nextUserIds);
                }
                params.put("nextStepId", officedocSubmitDto.getNextStepId());
                params.put("nextKey", officedocSubmitDto.getNextKey());
                break;
            case 2:
                OfficeBack back = officedocSubmitDto.getOfficeBack();
                params.put("assigneeId", back.getAssigneeId());
                params.put("taskDefinitionKey", back.getTaskDefinitionKey());
                params.put("taskName", back.getTaskName());
                params.put("backTaskId", back.getBackTaskId());
                break;
            default:
                break;
        }
        return params;
    }

    /**
     * 提交审批后统一处理事件
     */
    private void dealWithSubmitOption(int userType) {
        // User type 1 reports success and passes true to goWorkList; 2 reports handing over to the
        // related person and passes false. Both broadcast ACTION_OFFICE_FINISH. Any other user
        // type shows nothing and stays on this screen.
        switch (userType) {
            case 1:
                ToastUtils.displayTextShort(this, "操作成功");
                goWorkList(this, officedocSubmitDto.getOfficedocType(), true);
                sendBroadcast(new Intent(Constants.ACTION_OFFICE_FINISH));
                break;
            case 2:
                ToastUtils.displayTextShort(this, "您已提交关联人继续处理");
                goWorkList(this, officedocSubmitDto.getOfficedocType(), false);
                sendBroadcast(new Intent(Constants.ACTION_OFFICE_FINISH));
                break;
        }
    }

    /**
     * 初始化附件信息
     *
     * @param srcFile
     */
    private void initAttachment(File srcFile) {
        // Stores the file and its name and size in the fields commitToServer and getParamsMap
        // read, then shows the row.
        file = srcFile;
        fileName = file.getName();
        fileSize = FileUtils.getFileSize(file);

        attachmentSelect.setVisibility(View.VISIBLE);
        //使控件获取焦点
        rootView.requestFocus();
        rootView.requestFocusFromTouch();
        //滚动至最底部
        scrollView.fullScroll(View.FOCUS_DOWN);
        String type = FileUtils.getExtension(fileName);

        String ext = FileUtils.getReExtName(type);
        // The icon is looked up by name "img_fj_" plus the mapped extension; getIdentifier returns
        // 0 when no such drawable exists, and the generic icon is used then.
        int resourceId = getResources().getIdentifier("img_fj_" + ext, "drawable", getPackageName());
        if (resourceId == 0) {
            resourceId = R.drawable.img_fj_other;
        }
        attachmentIcon.setImageResource(resourceId);
        titleView.setText(fileName);
        sizeView.setText(FileSize.format(fileSize));
    }

    /**
     * 合并汉字和名字
     *
     * @return
     */
    private Bitmap combineHandCommentPic(int maxWidth, int nameMaxWidth) {
        // Lays word glyphs in rows of six square cells of maxWidth / 6, then name glyphs below
        // them. Rows are ceil(count / 6), for example 8 glyphs give 2 rows.
        int wordPicCount = wordPics.size();
        int namePicCount = namePics.size();

        //汉字的行数
        int wordNum = (int) Math.ceil(wordPicCount / (double) oneLineNum);
        //名字的行数
        int nameNum = (int) Math.ceil(namePicCount / (double) oneLineNum);
        // Height is word rows times one cell (maxWidth / 6) plus name rows times nameMaxWidth,
        // or name rows times one cell when there are no words.
        // Example with 300/44, 8 words and 3 names: 2 * 50 + 1 * 44 = 144 px. Callers only call
        // this when at least one list is non-empty, because Bitmap.createBitmap rejects a zero
        // height.
        Bitmap result = Bitmap.createBitmap(maxWidth, wordNum * (maxWidth / oneLineNum) + nameNum * (wordNum == 0 ? maxWidth / oneLineNum : nameMaxWidth), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        canvas.drawColor(getResources().getColor(R.color.color_white));
        // With 300 px width a cell is 50 px; with the 600 px preview width it is 100 px.
        int cellWidth = maxWidth / oneLineNum;
        //汉字区域总高度
        wordNum = cellWidth * (wordNum == 0 ? 1 : wordNum);

        //写字----------------------------------------------------------------------
        for (int i = 0; i < wordPics.size(); i++) {
            Bitmap bitmap = wordPics.get(i);
            //源区域
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            Rect dst;
            //列数
            int numx = i % oneLineNum;
            //行数
            int numy = i / oneLineNum;
            int x = numx * cellWidth;
            int y = numy * cellWidth;
            //不够一行时左右居中
            if (wordPicCount < oneLineNum) {
                int left = (wordPicCount * cellWidth);
                int margin = (maxWidth - left) / 2;
                dst = new Rect(x + margin, y, x + cellWidth + margin, y + cellWidth);
            } else {
                dst = new Rect(x, y, x + cellWidth, y + cellWidth);
            }
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
        //写名字-----------------------------------------------------------------------
        for (int i = 0; i < namePics.size(); i++) {
            Bitmap bitmap = namePics.get(i);
            //源区域
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst;
            //列数
            int numx;
            //行数
            int numy;
            int x;
            int y;
            //如果没有汉字起初位置就是0
            if (wordPics.size() == 0) {
                //列数
                numx = i % oneLineNum;
                //行数
                numy = i / oneLineNum;
                x = numx * cellWidth;
                y = numy * cellWidth;
                //不够一行时左右居中
                if (namePicCount < oneLineNum) {
                    int left = (namePicCount * cellWidth);
                    int margin = (maxWidth - left) / 2;
                    dst = new Rect(x + margin, y, x + cellWidth + margin, y + cellWidth);
                } else {
                    dst = new Rect(x, y, x + cellWidth, y + cellWidth);
                }
            } else {
                //列数
                numx = i % oneLineNum;
                //行数
                numy = i / oneLineNum;
                // Name rows are right-aligned in nameMaxWidth cells. A full row starts at maxWidth
                // - 6 * nameMaxWidth, for example 300 - 264 = 36; the last partial row starts at
                // maxWidth - (count % 6) * nameMaxWidth. For 8 names, row 1 holds 2 names at x 212
                // and 256.
                x = ((numy == nameNum - 1 && (i + 1) > (nameNum - 1) * oneLineNum && namePicCount % oneLineNum != 0) ? maxWidth - (namePicCount % oneLineNum) * nameMaxWidth : maxWidth - nameMaxWidth * oneLineNum) + numx * nameMaxWidth;
                // Name rows are stacked nameMaxWidth apart below the word area, so the second name
                // row starts at 44 + 100 = 144 px when there are two word rows.
                y = numy * nameMaxWidth + wordNum;
                dst = new Rect(x, y, x + nameMaxWidth, y + nameMaxWidth);
            }
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
        return result;
    }
}
