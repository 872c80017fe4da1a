/*
 * Shows one local image full screen on a black background. onCreate builds its views in code and
 * calls decode; a bitmap is shown scaled to fit with the file name as title, while a missing path
 * or a failed decode shows a centred white message instead.
 */
package com.evtania.app.files;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * 本地图片预览，图片路径在 extra "OpenFile" 中
 */
public class ImagePreviewActivity extends Activity {

    private static final int MAX_SIZE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        setContentView(root);

        String path = getIntent().getStringExtra("OpenFile");
        Bitmap bitmap = path != null ? decode(path) : null;
        if (bitmap != null) {
            setTitle(new File(path).getName());
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(bitmap);
            root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            TextView textView = new TextView(this);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setText("无法打开图片");
            root.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes at the
     * power-of-two sample size found from them. Returns null for a path that is not a regular
     * file, or when the decoder cannot read the file.
     */
    private static Bitmap decode(String path) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Example: a 5000 x 3000 image is 2500 wide at sample 2, still too wide, then 1250 x 750
        // at sample 4, so sample is 4. Integer division means 4097 / 2 = 2048 already fits.
        while (bounds.outWidth / sample > MAX_SIZE || bounds.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
