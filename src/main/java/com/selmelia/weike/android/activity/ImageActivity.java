/*
 * Full-screen image viewer that picks one of five loading paths from an integer type in the
 * launching Intent, and closes on any tap. Resource ids and local paths are set directly, and
 * profile pictures are switched to their large variant. Chat and shared pictures are loaded
 * through AnBitmapUtilsFace, with an already cached small copy as placeholder and an error icon on
 * failure. Chat pictures alone get a long-press menu that saves the large image to the download
 * folder, copying a local file when one exists or downloading on a worker thread, then registering
 * it with the media scanner.
 */
package com.selmelia.weike.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.chat.MsgDetailDaoAdapter;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.AnBitmapUtilsFace;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.ImageLoaderUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.ChooseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Deprecated
public class ImageActivity extends BaseActivity {

    /**
     * Intent extra keys: PARAM_SHOW_TYPE selects the loader, and each loader reads its own key,
     * e.g. PARAM_PIC_RESID for type 1 or SHARE_PIC_URL for type 4.
     */
    public static final String PARAM_SHOW_TYPE = "param.show.type";
    public static final String PARAM_SHOW_LOCAL_URL = "param.show.local.url";
    public static final String PARAM_SHOW_RESID = "param.show.resid";
    public static final String PARAM_SHOW_URL = "param.show.url";
    public static final String PARAM_PIC_RESID = "param.pic.resid";
    public static final String PARAM_PIC_URL = "param.pic.url";
    public static final String PARAM_ACCOUNTID = "param.accountid";
    public static final String PARAM_MSG_ID = "param.msg.id";
    public static final String PARAM_TO_TYPE = "param.toType";
    public static final String SHARE_PIC_URL = "share.pic.url";

    /**
     * Values for PARAM_SHOW_TYPE matched in the onCreate switch; any other value, including the
     * missing-extra default of -1, loads nothing but still leaves tap-to-close working.
     */
    public static final int PARAM_SHOW_TYPE_BY_RESID = 1;
    public static final int PARAM_SHOW_TYPE_BY_PROFILEPIC = 2;
    public static final int PARAM_SHOW_TYPE_BY_WXMSGPIC = 3;
    public static final int PARAM_SHOW_TYPE_BY_SHAREPIC = 4;
    public static final int PARAM_SHOW_TYPE_BY_ZXZUOYE = 5;

    @InjectView(R.id.image)
    private ImageView image;

    /**
     * Chat message lookup, used both to find the picture to display and to find the picture to
     * save.
     */
    private MsgDetailDaoAdapter msgDetailDaoAdapter = DBManager.getMsgDetailDaoAdapter();
    private Thread imageGetThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // API level 4 and below get image_l4, newer ones image_h4; both layouts must contain the
        // image view, since a click listener is attached to it right after.
        if (Build.VERSION.SDK_INT <= 4) {
            setContentView(R.layout.image_l4);
        } else {
            setContentView(R.layout.image_h4);
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageActivity.this.finish();
            }
        });

        int type = getIntent().getIntExtra(PARAM_SHOW_TYPE, -1);
        switch (type) {
        case PARAM_SHOW_TYPE_BY_RESID:
            loadResidPic();
            break;
        case PARAM_SHOW_TYPE_BY_PROFILEPIC:
            loadProfilePic();
            break;
        case PARAM_SHOW_TYPE_BY_WXMSGPIC:
            // The menu's single item saves the picture; the dialog width is 600 converted through
            // DisplayUtils and is applied after show().
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<String> eventsList = new ArrayList<String>();
                    eventsList.add("保存图片");

                    ChooseDialog.Builder builder = new ChooseDialog.Builder(ImageActivity.this);
                    builder.setItems(eventsList, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            savePicToLocal();
                        }
                    });
                    Dialog dialog = builder.createNew();
                    dialog.show();
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.width = DisplayUtils.getRealPx(ImageActivity.this, 600);
                    dialog.getWindow().setAttributes(lp);

                    // Returning true consumes the long press, so it is not also delivered as a
                    // click that would close the viewer.
                    return true;
                }
            });

            loadWxPic();
            break;
        case PARAM_SHOW_TYPE_BY_SHAREPIC:
            loadSharePic();
            break;
        case PARAM_SHOW_TYPE_BY_ZXZUOYE: 
            loadZxzyPic();
            break;
        default:
            break;
        }
    }

    private void loadResidPic() {
        // -1 stands for a missing extra, in which case the view is left empty.
        int resid = getIntent().getIntExtra(PARAM_PIC_RESID, -1);
        if (-1 != resid) {
            image.setImageResource(resid);
        }
    }

    private void loadProfilePic() {
        String imageUrl = getIntent().getStringExtra(PARAM_PIC_URL);
        if (!Validators.isEmpty(imageUrl)) {
            // The large form is made by swapping the small file name, e.g. .../u/s.jpg becomes
            // .../u/l.jpg; every occurrence of /s.jpg is replaced.
            String bigUrl = imageUrl.replace("/s.jpg", "/l.jpg");
            BitmapUtils.loadImg4Url(this, image, bigUrl, ImageEnums.AVATAR_BIG);
        }
    }

    private void loadWxPic() {
        String msgId = getIntent().getStringExtra(PARAM_MSG_ID);
        // The message is found by its id plus the logged-in user's id; contentExt supplies the
        // URL, except for outgoing messages, whose local drawable file named from content plus /l
        // is used instead.
        MsgDetail msgDetail = msgDetailDaoAdapter.getMsgDetail(msgId, getLoginedUser().getUserId());
        String imageUrl = msgDetail.getContentExt();
        if (msgDetail.isOut()) {
            imageUrl = FileUtils.getDrawableFileName(msgDetail.getContent() + "/l");
        }
        // This l-type URL is both the one displayed and the one evicted from the cache when
        // loading fails.
        final String imageUrlLarge = ImageUtils.getImageForType(imageUrl, "l");

        // On failure the error icon replaces the placeholder and the cache entry for the large URL
        // is cleared; on success the bitmap is set on the image field.
        BitmapDisplayConfig config = new BitmapDisplayConfig() {
            @Override
            public ImageLoadCallBack getImageLoadCallBack() {
                return new ImageLoadCallBack() {
                    @Override
                    public void loadFailed(ImageView view, BitmapDisplayConfig config) {
                        image.setImageResource(R.drawable.icon_error);
                        AnBitmapUtilsFace.getInstance().clearCache(imageUrlLarge);
                    }

                    @Override
                    public void loadCompleted(ImageView view, Bitmap bitmap, BitmapDisplayConfig config) {
                        image.setImageBitmap(bitmap);
                    }
                };
            }
        };

        // A small copy already cached under the unconverted URL serves as placeholder while the
        // large one loads; with none cached the config keeps its default.
        Bitmap smallBitmap = ImageLoaderUtils.getBitmapFromCache(imageUrl);
        if (smallBitmap != null) {
            config.setLoadingBitmap(smallBitmap);
        }

        AnBitmapUtilsFace.getInstance().display(image, imageUrlLarge, config);
    }

    private void loadSharePic() {
        // Same flow as chat pictures, but the URL comes from the SHARE_PIC_URL extra and no save
        // menu is offered.
        String shareImageUrl = getIntent().getStringExtra(SHARE_PIC_URL);
        final String shareImageUrlLarge = ImageUtils.getImageForType(shareImageUrl, "l");

        BitmapDisplayConfig config = new BitmapDisplayConfig() {
            @Override
            public ImageLoadCallBack getImageLoadCallBack() {
                return new ImageLoadCallBack() {
                    @Override
                    public void loadFailed(ImageView view, BitmapDisplayConfig config) {
                        image.setImageResource(R.drawable.icon_error);
                        AnBitmapUtilsFace.getInstance().clearCache(shareImageUrlLarge);
                    }

                    @Override
                    public void loadCompleted(ImageView view, Bitmap bitmap, BitmapDisplayConfig config) { 
                        image.setImageBitmap(bitmap);
                    }
                };
            }
        };

        Bitmap smallBitmap = ImageLoaderUtils.getBitmapFromCache(shareImageUrl);
        if (smallBitmap != null) {
            config.setLoadingBitmap(smallBitmap);
        }

        AnBitmapUtilsFace.getInstance().display(image, shareImageUrlLarge, config);
    }
    
    private void loadZxzyPic(){
        // The local path is passed as is, with the large image type.
        String localImageUrl = getIntent().getStringExtra(PARAM_SHOW_LOCAL_URL);
        BitmapUtils.loadImg4Url(this, image, localImageUrl, ImageEnums.IMAGE_L);
    }


    private void savePicToLocal() {
        // The message is read again here so the save uses its current contentExt and content.
        String msgId = getIntent().getStringExtra(PARAM_MSG_ID);
        MsgDetail msgDetail = msgDetailDaoAdapter.getMsgDetail(msgId, getLoginedUser().getUserId());
        final String urlL = ImageUtils.getImageForType(msgDetail.getContentExt(), "l");

        // The file name is the current time in milliseconds plus .jpg, so each save creates a new
        // file.
        final String savePath = Constants.IMAGE_DOWN_LOAD + (new Date().getTime()) + ".jpg";
        String fileName = FileUtils.getDrawableFileName(msgDetail.getContent() + "/l");
        File file = new File(fileName);
        // When the large picture already exists as a local drawable file it is copied on the
        // calling thread; otherwise it is downloaded from the l-type URL.
        if (file.exists()) {
            FileUtils.copyFile(fileName, savePath);
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // saveImage runs on this worker thread because it fetches over the network;
                    // success is judged only by whether the target file exists afterwards.
                    ImageUtils.saveImage(urlL, savePath);
                    // 下载结束后才登记到相册并提示结果
                    final boolean saved = new File(savePath).exists();
                    // The scanner call and the toast are posted to the UI thread, and only a file
                    // that exists is handed to the scanner.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (saved) {
                                MediaScannerConnection.scanFile(ImageActivity.this, new String[] {savePath}, null, null);
                            }
                            ToastUtils.displayTextShort(ImageActivity.this, saved ? "成功保存到相册" : "图片保存失败");
                        }
                    });
                }
            });
            thread.setName("imageActivity");
            thread.start();
            // Returning here keeps the success toast below from appearing before the download has
            // finished.
            return;
        }

        // Registers the copied file with the media scanner so it shows up in the gallery.
        MediaScannerConnection.scanFile(this, new String[] {savePath}, null, null);

        ToastUtils.displayTextShort(this, "成功保存到相册");
    }

    @Override
    protected void onDestroy() {
        // A stored loader thread, if any, is interrupted before the base class tears the activity
        // down.
        if (imageGetThread != null) {
            imageGetThread.interrupt();
        }

        super.onDestroy();
    }
}
