/*
 * Decodes shared placeholder and error bitmaps from drawables and builds static
 * BitmapDisplayConfig presets used when loading images into views. init must run before any field
 * is read, because every field is null until then. Each preset caps the decoded size and picks the
 * loading and failure images. The two rounded presets also round the corners of each loaded bitmap
 * and save the result to a file named by the view's tag. The class is abstract and holds only
 * static members, so callers use the fields directly.
 */
package com.selmelia.weike.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.view.RoundImageView;

public abstract class BitmapDisplayConfigManager {
    /**
     * The eight bitmaps are decoded once in init and shared by the configs below.
     */
    public static Bitmap loadingPic;
    public static Bitmap errorPic;
    public static Bitmap bigAvatarPic;
    public static Bitmap defaultAvatar;
    public static Bitmap defaultAvatarRound;
    public static Bitmap errorSharePic;
    public static Bitmap loadingCircle;
    public static Bitmap loadingSquare;

    // 头像
    public static BitmapDisplayConfig limit80pxConfig;

    /**
     * Capped at 100 by 100, with 10-pixel rounded corners and a rounded default avatar on failure.
     */
    public static BitmapDisplayConfig limit100pxRoundedConfig;

    // 头像圆角
    public static BitmapDisplayConfig limit80pxRoundedConfig;

    // 分享图标
    public static BitmapDisplayConfig limit100pxConfig;

    /**
     * Capped at 200 by 200, showing loadingPic while loading and errorPic on failure.
     */
    public static BitmapDisplayConfig limit200pxConfig;

    /**
     * Capped at 600 by 600, with the same loading and failure images as the 200 preset.
     */
    public static BitmapDisplayConfig limit600pxConfig;

    /**
     * Reassigns every field on each call, so a later call replaces the presets with new objects.
     */
    public static void init(Context context) {
        loadingPic = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_medal_placeholder);
        errorPic = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_error);
        bigAvatarPic = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.photo_default_imassgelist);
        defaultAvatar = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.avatar_default_80);
        defaultAvatarRound = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.avatar_default_round);
        errorSharePic = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
        loadingCircle = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.loading_circle);
        loadingSquare = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.loading_square);

        limit80pxConfig = new BitmapDisplayConfig();
        limit80pxConfig.setLoadingBitmap(defaultAvatar);
        limit80pxConfig.setLoadFailedBitmap(errorPic);
        limit80pxConfig.setShowOriginal(false);
        limit80pxConfig.setBitmapMaxHeight(80);
        limit80pxConfig.setBitmapMaxWidth(80);
        limit80pxConfig.setImageLoadCallBack(new ImageLoadCallBack() {

            @Override
            public void loadCompleted(ImageView imageView, Bitmap bitmap,
                    BitmapDisplayConfig config) {
                // Center-crop makes the loaded avatar fill the view. On failure the view shows the
                // config's failed bitmap, which is errorPic.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void loadFailed(ImageView imageView, BitmapDisplayConfig config) {
                imageView.setImageBitmap(config.getLoadFailedBitmap());
            }
        });

        // No failure bitmap is set for this preset. Its callback shows the avatar_default_round
        // resource instead, and its size bounds are set to 100.
        limit80pxRoundedConfig = new BitmapDisplayConfig();
        limit80pxRoundedConfig.setLoadingBitmap(defaultAvatarRound);
        limit80pxRoundedConfig.setShowOriginal(false);
        limit80pxRoundedConfig.setBitmapMaxHeight(100);
        limit80pxRoundedConfig.setBitmapMaxWidth(100);
        limit80pxRoundedConfig.setImageLoadCallBack(new ImageLoadCallBack() {

            @Override
            public void loadFailed(ImageView imageView, BitmapDisplayConfig config) {
                imageView.setImageResource(R.drawable.avatar_default_round);
            }

            @Override
            public void loadCompleted(ImageView imageView, Bitmap bitmap,
                    BitmapDisplayConfig config) {
                // Corners are rounded with a 5-pixel radius before display.
                Bitmap bitmap2round = RoundImageView.getRoundedCornerBitmapByCornerPx(bitmap, 5);
                // The rounded bitmap is then saved under the view's tag, cast to String, so the
                // view needs a String tag before loading.
                imageView.setImageBitmap(bitmap2round);

                // 保存到本地
                BitmapUtils.saveBitmap2FileName(bitmap2round, (String) imageView.getTag());
            }
        });

        limit100pxRoundedConfig = new BitmapDisplayConfig();
        limit100pxRoundedConfig.setLoadingBitmap(defaultAvatarRound);
        limit100pxRoundedConfig.setShowOriginal(false);
        limit100pxRoundedConfig.setBitmapMaxHeight(100);
        limit100pxRoundedConfig.setBitmapMaxWidth(100);
        limit100pxRoundedConfig.setImageLoadCallBack(new ImageLoadCallBack() {

            @Override
            public void loadFailed(ImageView imageView, BitmapDisplayConfig config) {
                imageView.setImageResource(R.drawable.avatar_default_round);
            }

            @Override
            public void loadCompleted(ImageView imageView, Bitmap bitmap,
                    BitmapDisplayConfig config) {
                // The same steps as the rounded 80 preset, but with a 10-pixel corner radius.
                Bitmap bitmap2round = RoundImageView.getRoundedCornerBitmapByCornerPx(bitmap, 10);
                imageView.setImageBitmap(bitmap2round);

                // 保存到本地
                BitmapUtils.saveBitmap2FileName(bitmap2round, (String) imageView.getTag());
            }
        });

        // The share icon serves as both the loading and the failure image, and this preset sets no
        // load callback.
        limit100pxConfig = new BitmapDisplayConfig();
        limit100pxConfig.setShowOriginal(false);
        limit100pxConfig.setBitmapMaxHeight(100);
        limit100pxConfig.setBitmapMaxWidth(100);
        limit100pxConfig.setLoadingBitmap(errorSharePic);
        limit100pxConfig.setLoadFailedBitmap(errorSharePic);

        limit200pxConfig = new BitmapDisplayConfig();
        limit200pxConfig.setShowOriginal(false);
        limit200pxConfig.setBitmapMaxHeight(200);
        limit200pxConfig.setBitmapMaxWidth(200);
        // The medal placeholder shows while loading and the error icon on failure; the 600 preset
        // uses the same pair.
        limit200pxConfig.setLoadingBitmap(loadingPic);
        limit200pxConfig.setLoadFailedBitmap(errorPic);

        limit600pxConfig = new BitmapDisplayConfig();
        limit600pxConfig.setShowOriginal(false);
        limit600pxConfig.setBitmapMaxHeight(600);
        limit600pxConfig.setBitmapMaxWidth(600);
        limit600pxConfig.setLoadingBitmap(loadingPic);
        limit600pxConfig.setLoadFailedBitmap(errorPic);

    }
}
