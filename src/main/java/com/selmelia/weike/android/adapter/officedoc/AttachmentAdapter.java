/*
 * Lists attachments with a type icon, the file name and a formatted size, and opens an attachment
 * when its row is tapped. On a tap, a local copy that exists is opened through an Intent.
 * Otherwise the remote copy is downloaded into the attachment directory behind a progress dialog,
 * and the success callback refreshes the list and opens it. In the content mode set by the first
 * constructor, rows that allow editing and whose extension maps to "word" also get an edit area.
 * That area checks for the WPS professional edition (offering its APK otherwise), fetches the
 * editable copy when missing, and opens it through the documents agent with a save URL built from
 * the logged-in user. The context is cast to Activity for dialogs and dp conversion, so it must be
 * one.
 */
package com.selmelia.weike.android.adapter.officedoc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtania.app.office.support.wps.params.WPSWordParameters;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.Product;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.officedoc.Attachment;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileSize;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ProgressBarDialogUtils2;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.UpgradeProgressBarUtils;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentAdapter extends BaseAdapter {
    
    private Context                context;
    private List<Attachment>       attachments;
    private LayoutInflater         inflater;
    private DocumentsCompatAgent   compatAgent;
    private LoginedUser            loginedUser;
    /**
     * True only when built by the full constructor; it selects separate read and edit copies per
     * attachment and allows the edit area to appear.
     */
    private boolean                isContent;
    /**
     * Where the WPS professional APK is fetched from; when empty, a missing WPS install only
     * produces a toast instead of a download dialog.
     */
    private String                 downloadWpsPath;
    
    public AttachmentAdapter(Context context, List<Attachment> attachments, DocumentsCompatAgent compatAgent, LoginedUser loginedUser,String downloadWpsPath){
        this.context = context;
        this.attachments = attachments;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.compatAgent = compatAgent;
        if(this.compatAgent == null){
            // A null agent is replaced by the shared instance initialized for the enterprise
            // office product, so the edit path always has an agent to call.
            this.compatAgent = DocumentsCompatAgent.getInstance(context).initialize(Product.OFFICE_ENT, "", "YOUR_NTKO_LICENSE_KEY");
        }
        this.loginedUser = loginedUser;
        this.downloadWpsPath = downloadWpsPath;
        isContent = true;
    }
    
    /**
     * List-only constructor: compatAgent, loginedUser and downloadWpsPath stay null, and because
     * isContent is false the edit area is always hidden, so editFile and the WPS check, which use
     * them, are never reached from these rows.
     */
    public AttachmentAdapter(Context context, List<Attachment> attachments){
        this.context = context;
        this.attachments = attachments;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isContent = false;
    }
    
    @Override
    public int getCount() {
        // The list is held by reference, so changes the caller makes to it appear after
        // notifyDataSetChanged.
        return attachments.size();
    }
    
    @Override
    public Attachment getItem(int position) {
        return attachments.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }
    
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        View itemView = contentView;
        // A fresh row is inflated and its child views cached in a tag; recycled rows reuse the
        // cached holder, so every branch below must reset any view state it changes.
        if(itemView == null){
            itemView = inflater.inflate(R.layout.message_attachment_item, parent, false);
            
            holder = new ViewHolder();
            holder.attachmentLayout = (RelativeLayout)itemView.findViewById(R.id.attachmentLayout);
            holder.iconView = (ImageView)itemView.findViewById(R.id.iconView);
            holder.titleLayout = (LinearLayout) itemView.findViewById(R.id.title_layout);
            holder.titleView = (TextView)itemView.findViewById(R.id.titleView);
            holder.sizeView = (TextView)itemView.findViewById(R.id.sizeView);
            holder.editBtn = (ImageButton) itemView.findViewById(R.id.editBtn);
            holder.editArea = (RelativeLayout)itemView.findViewById(R.id.editArea);
            
            itemView.setTag(holder);
        } else{
            holder = (ViewHolder)itemView.getTag();
        }
        
        final Attachment item = getItem(position);
        
        final boolean editEnable = item.isEditEnable();
        
        final String name = item.getFileName();
        // Strips the last extension: "report.final.docx" gives "report.final", a name with no dot
        // is kept whole, and a null name gives "".
        String fileName = "";
        if (name != null) {
            int pIndex = name.lastIndexOf(".");
            if (pIndex != -1) {
                fileName = name.substring(0, pIndex);
            } else {
                fileName = name;
            }
        }
        
        String editPath = ""; //word编辑路径
        String localPath; //内部存储路径
        File localFile;
        File editLocalFile;
        String openPath;
        String openExtName;
        String errorMsg;
        
        // In content mode the read copy uses getReadExtName and the edit copy uses getExtName, so
        // one item can map to two different local files.
        if (isContent) {
            openPath = item.getDownloadPath();
            editPath = item.getEditPath();
            openExtName = item.getReadExtName();
            String editExtName = item.getExtName();
            errorMsg = item.getErrorMsg();
            
            localPath = item.getLocalPath(fileName, openExtName);
            final String editLocalPath = item.getLocalPath(fileName, editExtName);
            
            // An empty path becomes File(""), whose exists() is false, so a tap falls through to
            // the download branch instead of opening.
            if (Validators.isEmpty(localPath)) {
                localFile = new File("");
            } else {
                localFile = new File(localPath);
            }
            if (Validators.isEmpty(editLocalPath)) {
                editLocalFile = new File("");
            } else {
                editLocalFile = new File(editLocalPath);
            }
        } else {
            openPath = item.getDownloadPath();
            openExtName = item.getExtName();
            errorMsg = "";
            
            localPath = item.getLocalPath(fileName, openExtName);
            if (Validators.isEmpty(localPath)) {
                localFile = new File("");
            } else {
                localFile = new File(localPath);
            }
            
            // Outside content mode there is no edit copy; the only reader is the edit listener,
            // which is never attached in this mode.
            editLocalFile = null;
        }
        
        // The mapped suffix serves twice: as part of the drawable name and as the "word" test that
        // enables editing.
        String suffix = FileUtils.getReExtName(item.getExtName());
        
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no drawable named img_fj_<suffix> exists, so unknown types
        // fall back to the generic icon.
        int resourceId = resources.getIdentifier("img_fj_" + suffix, "drawable", context.getPackageName());
        if (resourceId == 0) {
            resourceId = R.drawable.img_fj_other;
        }
        
        holder.iconView.setImageResource(resourceId);
        holder.titleView.setText(item.getFileName());
        holder.sizeView.setText(FileSize.format(item.getFileSize()));
        
        // Without editing, the edit area is hidden and the title gets a 10dp right margin; the
        // params are changed in place, and setting them in every branch stops a recycled row from
        // keeping another row's margins.
        if (!isContent || !editEnable) {
            holder.editArea.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.titleLayout.getLayoutParams();
            params.setMargins((int) DisplayUtils.getPxByDp((Activity) context, 5), 0, (int) DisplayUtils.getPxByDp((Activity) context, 10), 0);
        } else {
            if (suffix.equals("word")) {
                holder.editArea.setVisibility(View.VISIBLE);
                // With the edit area shown, the right margin drops to 0 so the title sits next to
                // the edit button.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.titleLayout.getLayoutParams();
                params.setMargins((int) DisplayUtils.getPxByDp((Activity) context, 5), 0, 0, 0);
                
                // Final copies so the anonymous listener can capture these per-row values.
                final File finalEditLocalFile = editLocalFile;
                final String finalEditPath = editPath;
                final String finalFileName = fileName;
                View.OnClickListener editOnclickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item's own existence flag is checked before any local or remote
                        // lookup.
                        boolean exist = item.isFileExist();
                        if (!exist) {
                            ToastUtils.displayTextLong(context, "文件不存在");
                            return;
                        }
                        
                        if (Build.VERSION.SDK_INT < 14) {
                            ToastUtils.displayTextLong(context, "当前系统版本低于4.0，无法正常使用wps");
                        } else if (!compatAgent.isWPSAppInstalled(context.getPackageManager(), DocumentsCompatAgent.WPSAppEdition.PROFESSIONAL)) {
                            if (!Validators.isEmpty(downloadWpsPath)) {
                                int canaelColor = Color.parseColor("#9b9b9b");
                                CommonDialogUtils.OkOnclickListner ok = new CommonDialogUtils.OkOnclickListner() {
                                    @Override
                                    public void onClick(View view, DialogInterface dialog, int which) {
                                        downLoadApk(downloadWpsPath, "文件下载中,请稍后...");
                                        dialog.dismiss();
                                    }
                                };
                                CommonDialogUtils.CancelOnclickListner cancel = new CommonDialogUtils.CancelOnclickListner() {
                                    @Override
                                    public void onClick(View view, DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                };
                                CommonDialogUtils.show((Activity) context, false, "您还没有安装专业版wps，确定下载专业版wps?", canaelColor, null, "确定", ok, "取消", cancel,
                                        null, null, null);
                            } else {
                                ToastUtils.displayTextLong(context, "您还没有安装专业版wps，请先安装");
                            }
                        } else {
                            // If the edit copy is already on disk it is edited at once; otherwise
                            // it is downloaded first and editing starts from the success callback.
                            if (finalEditLocalFile.exists()) {
                                editFile(item);
                            } else {
                                // No remote edit path means nothing can be fetched, so the user
                                // gets a "file does not exist" toast.
                                if (Validators.isEmpty(finalEditPath)) {
                                    ToastUtils.displayTextLong(context, "文件不存在");
                                    return;
                                }
                                String editSavePath = FileUtils.getDownloadAttachmentDir(context) + item.getLocalFileName(finalFileName, item.getExtName());
                                ProgressBarDialogUtils2.SuccessCallback callback = new ProgressBarDialogUtils2.SuccessCallback() {
                                    @Override
                                    public void successCallback(Results result) {
                                        // Rebinding first makes the rows recompute their local
                                        // File objects, so the next tap sees the downloaded copy.
                                        notifyDataSetChanged();
                                        editFile(item);
                                    }
                                };
                                
                                downloadFile(finalEditPath, editSavePath, callback);
                            }
                        }
                    }
                };
                // The same listener serves the button and the surrounding area, so either one
                // starts editing.
                holder.editBtn.setOnClickListener(editOnclickListener);
                holder.editArea.setOnClickListener(editOnclickListener);
            } else {
                holder.editArea.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.titleLayout.getLayoutParams();
                params.setMargins((int) DisplayUtils.getPxByDp((Activity) context, 5), 0, (int) DisplayUtils.getPxByDp((Activity) context, 10), 0);
            }
        }
        
        // Final copies of the per-row paths captured by the row click listener below.
        final File openLocalFile = localFile;
        final String openLocalPath = localPath;
        final String FinalOpenPath = openPath;
        final String finalErrorMsg = errorMsg;
        final String finalName = fileName;
        final String extName = openExtName;
        
        holder.attachmentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
                boolean exist = item.isFileExist();
                if (!exist) {
                    ToastUtils.displayTextLong(context, "文件不存在");
                    return;
                }
                
                // An existing local read copy opens directly, with no network access.
                if (openLocalFile.exists()) {
                    openFile(openLocalPath);
                } else {
                    if (Validators.isEmpty(FinalOpenPath)) {
                        // In content mode the server's error message, when present, explains why
                        // there is no download path; otherwise a generic "file does not exist"
                        // toast is used.
                        if(isContent){
                            if(!Validators.isEmpty(finalErrorMsg)){
                                ToastUtils.displayTextLong(context, finalErrorMsg);
                            } else {
                                ToastUtils.displayTextLong(context, "文件不存在");
                            }
                        } else {
                            ToastUtils.displayTextLong(context, "文件不存在");
                        }
                        return;
                    } else {
                        // The save path is the attachment directory plus the item's local file
                        // name for the read extension, and openFile is called with this same path
                        // after the download.
                        final String savePath = FileUtils.getDownloadAttachmentDir(context) + item.getLocalFileName(finalName, extName);
                        ProgressBarDialogUtils2.SuccessCallback openCallback = new ProgressBarDialogUtils2.SuccessCallback() {
                            @Override
                            public void successCallback(Results result) {
                                // Rebind before opening so the row's captured File now points at
                                // an existing copy on later taps.
                                notifyDataSetChanged();
                                openFile(savePath);
                            }
                        };
                        
                        downloadFile(FinalOpenPath, savePath, openCallback);
                    }
                }
            }
        });
        
        return itemView;
    }
    
    public Context getContext() {
        return context;
    }
    
    public void setContext(Context context) {
        this.context = context;
    }
    
    /**
     * 打开查看附件
     */
    private void openFile(String localPath) {
        // FileUtils builds the viewing Intent; if no installed app can handle it,
        // ActivityNotFoundException is caught and a short toast replaces the crash.
        LogUtils.debug("docdev", "本地文档地址：" + localPath);
        Intent intent = FileUtils.openFile(localPath);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.displayTextShort(context, "附件不能打开，请下载相关软件！");
        }
    }
    
    /**
     * Does nothing when either path is empty; otherwise it checks for an SD card, then for a
     * network, before handing both paths and the callback to ProgressBarDialogUtils2.show.
     */
    private void downloadFile(String attachmentPath, String savePath, ProgressBarDialogUtils2.SuccessCallback successCallback) {
        if (!Validators.isEmpty(attachmentPath) && !Validators.isEmpty(savePath)) {
            if (!ContextUtils.hasSdCard()) {
                ToastUtils.displayTextShort(context, "SD卡不可用，无法下载更新，请安装SD卡后再试");
                return;
            }
            
            if (!ContextUtils.hasNetwork(context)) {
                ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
                return;
            }
            
            LogUtils.debug("docdev", "保存路径：" + savePath);
            
            ProgressBarDialogUtils2.CancelOnclickListner cancelOnclickListner = new ProgressBarDialogUtils2.CancelOnclickListner() {
                public void onClick(View view, DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            
            // The final false argument and the dialog's handling of the paths belong to
            // ProgressBarDialogUtils2; only the success callback defined by the caller links it
            // back to this adapter.
            ProgressBarDialogUtils2.show((Activity) context, attachmentPath, savePath, cancelOnclickListner, successCallback, false);
        }
    }
    
    /**
     * Opens the local edit copy in WPS, strips the extension the same way getView does, and passes
     * a save URL that carries the attachment's identity so the server can receive the edited file.
     */
    private void editFile(Attachment attachment) {
        String name = attachment.getFileName();
        String fileName = "";
        if (name != null) {
            int pIndex = name.lastIndexOf(".");
            if (pIndex != -1) {
                fileName = name.substring(0, pIndex);
            } else {
                fileName = name;
            }
        }
        String extName = attachment.getExtName();
        Params.OfficeVersion officeVersion = Params.OfficeVersion.LATEST;
        // The comparison ignores case, so "doc" and "DOC" select the compatible format, while
        // "docx" or any other extension keeps the latest format.
        if (!Validators.isEmpty(extName) && extName.equalsIgnoreCase("doc")) {
            officeVersion = Params.OfficeVersion.COMPATIBLE;
        }
        
        Map<String,String> params=new HashMap<String,String>();
        
        params.put("archId", attachment.getObjectId());
        params.put("attachmentId", attachment.getId());
        params.put("fileName", attachment.getFileName());
        // loginedUser must be set, so only the content-mode constructor supports editing.
        params.put("unitId", loginedUser.getSchoolId());
        
        // The parameter map is turned into JSON by getOARequestJson and appended as the
        // remoteParam query value of the save endpoint on the user's OA domain.
        String json = BaseHttpTask.getOARequestJson(params);        
        String saveUrl = loginedUser.getOaApiDomain() + "/remote/openapi/office/remoteSaveAttachment?remoteParam=" + json;
        
        final WPSWordParameters parameters = new WPSWordParameters();
        parameters.setOpenInView("Normal");
        parameters.setInkWidth(5.2f);
        parameters.setUsePenMode(false);
        parameters.setDeleteLocalFile(false);
        
        // The callback returns the one parameter object prepared above each time the agent asks
        // for it.
        DocumentsCompatAgent.WPSWordParametersCallback callback = new DocumentsCompatAgent.WPSWordParametersCallback() {
            @Override
            public WPSWordParameters prepare() {
                return parameters;
            }
        };
        
        // The local path comes from getLocalPath with the edit extension, the same lookup getView
        // uses for the edit copy.
        compatAgent.withParameters(callback).openLocalWordDocument(fileName, attachment.getLocalPath(fileName, attachment.getExtName()), saveUrl, null, officeVersion);
    }
    
    private void downLoadApk(String attachmentpath, String message) {
        // The APK is stored on external storage, so the method stops with a toast unless that
        // storage is mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.displayTextShort(getContext(), "SD卡不可用，无法下载，请安装SD卡后再试。");
            return;
        }
        
        // A fixed file name means an APK already on disk is installed directly with no new
        // download.
        String saveFilePath = Constants.SDCARD + "/wps-professional" + ".apk";
        File file = new File(saveFilePath);
        if (file.exists()) {
            BaseActivityUtils.installApk(getContext(), file);
        } else {
            
            com.selmelia.weike.android.util.UpgradeProgressBarUtils.CancelOnclickListner cancelOnclickListner = new com.selmelia.weike.android.util.UpgradeProgressBarUtils.CancelOnclickListner() {
                
                @Override
                public void onClick(View view, DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            
            // When the APK is not yet on disk, the upgrade progress dialog takes the URL and the
            // fixed save path and shows the given message.
            UpgradeProgressBarUtils.show((Activity) context, attachmentpath, saveFilePath, cancelOnclickListner, false, message);
        }
    }
    
    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        RelativeLayout attachmentLayout;
        ImageView      iconView;
        LinearLayout   titleLayout;
        TextView       titleView;
        TextView       sizeView;
        ImageButton    editBtn;
        RelativeLayout editArea;
    }
    
}
