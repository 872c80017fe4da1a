/*
 * Shows one image full screen with zoom handling from PhotoViewAttacher. newInstance stores the
 * URL and type as arguments, and onCreate reads them back. onCreateView builds the views and
 * listeners: a tap finishes the activity, and a long press offers to save the image.
 * onActivityCreated then starts the load. The load uses any cached small bitmap as a placeholder
 * while the "l" variant is fetched at no more than 600x600. The loaded bitmap is kept in a field
 * for the save action. On failure an error icon is shown and that URL's cache entry is cleared.
 */
package com.selmelia.weike.android.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.learning.LargeImageActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.photoview.PhotoViewAttacher;
import com.selmelia.weike.android.util.AnBitmapUtilsFace;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.ImageLoaderUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LargeImageFragment extends Fragment {
	/**
	 * Log lines from this fragment appear under LargeImageActivity's simple name.
	 */
	private String TAG = LargeImageActivity.class.getSimpleName();

	private String imageUrl;
	private int imageType;
	private ImageView imageView;
	private ProgressBar progressBar;

	private PhotoViewAttacher attacher;
	
	/**
	 * Assigned only in loadCompleted; this is the bitmap the long-press save writes to a file.
	 */
	private Bitmap bitmap;

	public static LargeImageFragment newInstance(String imageUrl, int imageType) {
		final LargeImageFragment f = new LargeImageFragment();

		final Bundle args = new Bundle();
		// These keys must match the ones read back in onCreate.
		args.putString("image_urls", imageUrl);
		args.putInt("image_type", imageType);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the URL falls back to "" and the type to 0.
		imageUrl = getArguments() != null ? getArguments().getString("image_urls") : "";
		imageType = getArguments() != null ? getArguments().getInt("image_type") : 0;
		LogUtils.debug(TAG, "onCreate." + imageUrl + ",imageType:" + imageType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_fragment, container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		// The attacher wraps imageView; each change of its image is followed by attacher.update()
		// so the view's zoom state is rebuilt.
		attacher = new PhotoViewAttacher(imageView);

		attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// A single tap on the photo closes the host activity.
				getActivity().finish();
			}
		});
		
		// 添加长按图片监听
		attacher.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				List<String> eventsList = new ArrayList<String>();
				eventsList.add("保存图片");
				// 创建对话框
				ChooseDialog.Builder builder = new ChooseDialog.Builder(getActivity());
				builder.setItems(eventsList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 保存图片
						String saveUrl = Constants.IMAGE_DOWN_LOAD + new Date().getTime() + ".jpg";
						boolean isSuccess = BitmapUtils.saveBitmap2FileName(bitmap, saveUrl);
						if (isSuccess) {
							// 刷新相册
							MediaScannerConnection.scanFile(getActivity(), new String[] { saveUrl }, null, null);
							ToastUtils.displayTextShort(getActivity(), "成功保存到相册");
						} else {
							ToastUtils.displayTextShort(getActivity(), "图片保存失败");
						}
					}
				});
				Dialog dialog = builder.createNew();
				dialog.show();
				// The width is changed after show(), using 600 converted by
				// DisplayUtils.getRealPx.
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.width = DisplayUtils.getRealPx(getActivity(), 600);
				dialog.getWindow().setAttributes(lp);
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});

		LogUtils.debug(TAG, "onCreateView." + imageUrl + ",imageType:" + imageType);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.debug(TAG, "onActivityCreated." + imageUrl + ",imageType:" + imageType);

		// Loading starts here, after onCreateView has created imageView, progressBar and attacher,
		// all of which the load uses.
		loadLargeImage();

	}

	/**
	 * 读取大图
	 */
	private void loadLargeImage() {
		LogUtils.debug(TAG, "loadSourceImage." + imageUrl);
		
		progressBar.setVisibility(View.VISIBLE);

		// The fetched URL is the "l" variant of imageUrl, and this same derived URL is used for
		// the cache clearing on failure.
		final String largeImageUrl = ImageUtils.getImageForType(imageUrl, "l");

		// 显示大图
		BitmapDisplayConfig config = new BitmapDisplayConfig() {
			@Override
			public ImageLoadCallBack getImageLoadCallBack() {
				return new ImageLoadCallBack() {
					@Override
					public void loadFailed(ImageView view, BitmapDisplayConfig config) {
						progressBar.setVisibility(View.GONE);
						imageView.setImageResource(R.drawable.icon_error);
						attacher.update();

						// 清空图片加载缓存
						AnBitmapUtilsFace.getInstance().clearCache(largeImageUrl);
					}

					@Override
					public void loadCompleted(ImageView view, Bitmap bitmap, BitmapDisplayConfig config) {
						progressBar.setVisibility(View.GONE);
						LargeImageFragment.this.bitmap = bitmap;
						imageView.setImageBitmap(bitmap);
						attacher.update();
					}
				};
			}
		};
		// 先显示小图
		Bitmap smallBitmap = ImageLoaderUtils.getBitmapFromCache(imageUrl);
		if (smallBitmap != null) {
			config.setLoadingBitmap(smallBitmap);
		}
		// 最大宽、高（压缩尺寸）
		config.setShowOriginal(false);
		config.setBitmapMaxHeight(600);
		config.setBitmapMaxWidth(600);

		AnBitmapUtilsFace.getInstance().display(imageView, largeImageUrl, config);
	}
}
