/*
 * Lists the device's photo folders that hold at least one image, hands the chosen folder to the
 * album picker, and turns the picks into compressed copies for the share editor. bucketIds and
 * bucketNames are filled in the same order as the visible labels, so a list position maps straight
 * to a folder. When the picker returns OK, a background thread walks the picked items, compresses
 * each into a new file and appends it to the editor's shared static image list, capped at nine.
 * The UI thread then flags the editor for refresh, opens it and closes this screen.
 */
package com.selmelia.weike.android.activity.learning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.album.AlbumActivity;
import com.selmelia.weike.android.activity.album.TempAlbumResource;
import com.selmelia.weike.android.helper.AlbumHelper;
import com.selmelia.weike.android.helper.ImageBucket;
import com.selmelia.weike.android.helper.ImageItem;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.NewProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 学习圈选图：先列出相册目录，点目录进入 AlbumActivity 选图（extra isMiltiSelectImage 决定单选或多选，
 * 多选最多补足9张），选好的图片压缩后放入写分享的已选图片并打开写分享页。
 */
public class AlbumDirectoryActivity extends BaseActivity {

    private static final int REQUEST_ALBUM = 1;
    /**
     * Upper bound on images in the shared selection list, used both for the picker limit and as a
     * stop during compression.
     */
    private static final int MAX_SELECT = 9;

    private boolean isMultiSelectImage;
    /**
     * Parallel to bucketNames and the labels list; only non-empty folders are added, so the
     * indexes stay aligned.
     */
    private final List<String> bucketIds = new ArrayList<String>();
    private final List<String> bucketNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Multi-select is on unless the caller passes false.
        isMultiSelectImage = getIntent().getBooleanExtra("isMiltiSelectImage", true);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setPadding(20, 20, 20, 20);
        title.setText("相册");
        layout.addView(title);
        ListView listView = new ListView(this);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        List<String> labels = new ArrayList<String>();
        Map<String, ImageBucket> bucketMap = AlbumHelper.getHelper().getImagesBucketMapSortByDatemodify(true);
        if (bucketMap != null) {
            for (Map.Entry<String, ImageBucket> entry : bucketMap.entrySet()) {
                ImageBucket bucket = entry.getValue();
                // Null or empty folders are skipped so none of them get a row.
                if (bucket == null || bucket.imageList == null || bucket.imageList.isEmpty()) {
                    continue;
                }
                // A folder without a name is labeled by its key. Each label shows the image count,
                // e.g. a folder with 12 pictures shows its name followed by (12).
                String name = bucket.bucketName == null ? entry.getKey() : bucket.bucketName;
                bucketIds.add(entry.getKey());
                bucketNames.add(name);
                labels.add(name + "（" + bucket.imageList.size() + "）");
            }
        }
        // With no folders the list stays empty and only a toast explains it; the screen stays
        // open.
        if (labels.isEmpty()) {
            ToastUtils.displayTextShort(this, "相册中没有图片");
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AlbumDirectoryActivity.this, AlbumActivity.class);
                intent.putExtra("param.bucketname", bucketNames.get(position));
                intent.putExtra("param.buckeid", bucketIds.get(position));
                intent.putExtra("param.if.multiple.choice", isMultiSelectImage);
                // In multi-select the picker may return only the free slots left: with 3 images
                // already chosen it allows 6. Single select always allows 1.
                intent.putExtra("param.limitselect", isMultiSelectImage
                        ? MAX_SELECT - LearningWriteShareActivity.allSelectImageList.size() : 1);
                startActivityForResult(intent, REQUEST_ALBUM);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or a cancelled picker leaves the current selection unchanged and keeps
        // this screen open.
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK) {
            return;
        }
        final NewProgressDialog progressDialog = new NewProgressDialog(this);
        progressDialog.show();
        // Compression runs off the main thread behind a progress dialog; UI work from the thread
        // goes through the toast-to-UI helper or the handler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (ImageItem imageItem : TempAlbumResource.getAllImageItemAndSortAndClear()) {
                        // Stops once nine images are held, so extra picks are dropped; e.g. with 7
                        // held and 4 picked, only the first 2 in iteration order are compressed.
                        if (LearningWriteShareActivity.allSelectImageList.size() >= MAX_SELECT) {
                            break;
                        }
                        // Each picked item gets a fresh file name from a new id.
                        String newImagePath = FileUtils.getImageFileName(AlbumDirectoryActivity.this, UUIDUtils.createId());
                        // A null result from compression counts as failure: the path is reported
                        // and skipped, and the loop goes on with the next item.
                        if (ImageUtils.compressImage(AlbumDirectoryActivity.this, imageItem.imagePath, newImagePath) != null) {
                            LearningWriteShareActivity.allSelectImageList.add(newImagePath);
                        } else {
                            ToastUtils.displayTextShort2Ui(AlbumDirectoryActivity.this, "图片地址[" + imageItem.imagePath + "]选择失败");
                        }
                    }
                } catch (Throwable e) {
                    // Any throwable ends the loop, but images already added stay in the list.
                    LogUtils.error("error.out", e.getMessage(), e);
                    ToastUtils.displayTextShort2Ui(AlbumDirectoryActivity.this, "图片处理失败，请重新尝试");
                }
                // Posted after the loop in every case, so the dialog always closes and the editor
                // opens even after an error.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        LearningWriteShareActivity.isNeedRefresh = true;
                        startActivity(new Intent(AlbumDirectoryActivity.this, LearningWriteShareActivity.class));
                        finish();
                    }
                });
            }
        });
        thread.setName("learningAlbumPic");
        thread.start();
    }
}
