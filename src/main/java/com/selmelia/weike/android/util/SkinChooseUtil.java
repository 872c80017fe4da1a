/*
 * Applies skin-dependent styling to Android views. Static helpers set backgrounds, touch
 * listeners, typefaces and compound drawables, and map an integer skin type to header drawables
 * and colour constants. Instance methods use the Context given to the constructor to load images
 * from classpath resources and decode them into drawables, nine-patch drawables, or bitmaps tiled
 * across a given width. The user-based setHeadBackground goes through getHeadDrawable, so a null
 * user gets the default header, the same as any skin other than blue.
 */
package com.selmelia.weike.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.LoginedUser;

import java.io.InputStream;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class SkinChooseUtil {

	/**
	 * Every instance-level decode takes its Resources from this context.
	 */
	private Context context;

	public SkinChooseUtil(Context context) {
		this.context = context;
	}

	/**
	 * A null or empty views array does nothing; each element in the array must be non-null.
	 */
	public static void setViewBackgroundColor(final int color,
			final View... views) {
		if (views != null && views.length != 0) {
			for (int i = 0; i < views.length; i++) {
				views[i].setBackgroundColor(color);
			}
		}
	}

	public static void setViewBackgroundDrawable(final Drawable drawable,
			final View... views) {
		if (views != null && views.length != 0) {
			for (int i = 0; i < views.length; i++) {
				views[i].setBackgroundDrawable(drawable);
			}
		}
	}

	public static void setViewTouchListener(
			final View.OnTouchListener onTouchListener, final View... views) {
		if (views != null && views.length != 0) {
			for (int i = 0; i < views.length; i++) {
				views[i].setOnTouchListener(onTouchListener);
			}
		}
	}

	// 按下时切换为按下背景，抬起时恢复普通背景
	@SuppressWarnings("deprecation")
	public void setQuickMenuItem(
			View view,
			final int skinType,
			final String bgPath,
			final String pressBgPath) {
		// The path is built as "skin/type" + skinType + suffix; for example, skinType 2 with
		// bgPath "/a.png" gives "skin/type2/a.png".
		view.setBackgroundDrawable(getDrawable("skin/type" + skinType + bgPath));
		// Only ACTION_DOWN and ACTION_UP swap the background; move and cancel events leave
		// whichever background is showing.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(getDrawable("skin/type" + skinType
							+ pressBgPath));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(getDrawable("skin/type" + skinType
							+ bgPath));
				}
				// Returning false leaves the event unconsumed, so the view's own handling, such as
				// clicks, still runs.
				return false;
			}
		});
	}

	public static Drawable getHeadDrawable(Context context, LoginedUser loginedUser) {
		// Starts from the default skin and switches only for a non-null user whose skin type is
		// SKIN_BLUE.
		int type = LoginedUser.SKIN_DEFAULT;
		if (loginedUser != null && loginedUser.getSkinType() == LoginedUser.SKIN_BLUE) {
			type = LoginedUser.SKIN_BLUE;
		}
		Drawable drawable;
		if (type == LoginedUser.SKIN_DEFAULT) {
			drawable = context.getResources().getDrawable(R.drawable.head_bg_shape);
		} else {
			drawable = context.getResources().getDrawable(R.drawable.head_bg_shape_blue);
		}
		return drawable;
	}

	public static void setHeadBackground(Context context, LoginedUser loginedUser, View header) {
		Drawable headDrawable = getHeadDrawable(context, loginedUser);
		if (headDrawable != null) {
			setViewBackgroundDrawable(headDrawable, header);
		}
	}

	/**
	 * Unlike the user-based overload, this one also recolours header children for the blue skin.
	 * Each findViewById result is cast without a check, so a blue header must contain those five
	 * ids with the matching view types.
	 */
	public static void setHeadBackground(Context context, int type, View header) {
		if (header == null) {
			return;
		}
		Drawable drawable;
		if (type == LoginedUser.SKIN_BLUE) {
			drawable = context.getResources().getDrawable(R.drawable.head_bg_shape_blue);
			((ImageView) header.findViewById(R.id.returnBtn1)).setBackgroundResource(R.drawable.btn_office_back);
			((TextView) header.findViewById(R.id.leftBtn)).setTextColor(Color.parseColor("#FFFFFF"));
			((Button) header.findViewById(R.id.returnBtn2)).setTextColor(Color.parseColor("#FFFFFF"));
			((TextView) header.findViewById(R.id.title)).setTextColor(Color.parseColor("#FFFFFF"));
			((Button) header.findViewById(R.id.rightBtn2)).setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			drawable = context.getResources().getDrawable(R.drawable.head_bg_shape);
		}
		if (drawable != null) {
			setViewBackgroundDrawable(drawable, header);
		}
	}

	private Drawable getDrawable(String relativePath) {
		// The path is resolved by the class loader, so it is relative to the classpath root rather
		// than to Android assets.
		InputStream etIns = this.getClass().getClassLoader().getResourceAsStream(relativePath);
		TypedValue tv = new TypedValue();
		// This sets the input density of the stream, which Android uses to scale the decoded image
		// against the screen density.
		tv.density = 320;
		Drawable drawable;
		try {
			drawable = Drawable.createFromResourceStream(context.getResources(), tv, etIns, "", null);
		} finally {
			// Closing in finally releases the stream even when decoding throws.
			FileUtils.closeQuietly(etIns);
		}
		return drawable;
	}

	private Bitmap getBitmap(String relativePath) {
		InputStream etIns = this.getClass().getClassLoader().getResourceAsStream(relativePath);
		// A missing resource yields null, which getNinePatchDrawable and both repeater methods
		// return unchanged.
		if (etIns == null) {
			return null;
		}
		TypedValue tv = new TypedValue();
		tv.density = 320;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeResourceStream(context.getResources(), tv, etIns, null, null);
		} finally {
			FileUtils.closeQuietly(etIns);
		}
		return bitmap;
	}

	public NinePatchDrawable getNinePatchDrawable(String relativePath) {
		Bitmap bitmap = getBitmap(relativePath);
		if (bitmap == null) {
			return null;
		}
		// If deserializing the chunk throws, padding falls back to an empty Rect, so a drawable is
		// still built from the bitmap.
		byte[] chunk = bitmap.getNinePatchChunk();

		Rect mPaddings;
		try {
			NinePatchChunk mChunk = NinePatchChunk.deserialize(chunk);
			mPaddings = mChunk.mPaddings;
		} catch (Exception e) {
			e.printStackTrace();
			mPaddings = new Rect();
		}
		String name = "";
		NinePatchDrawable d = new NinePatchDrawable(context.getResources(), bitmap, chunk, mPaddings, name);
		return d;
	}

	// 将图片横向平铺到给定宽度，返回Bitmap
	public Bitmap createRepeaterReturnBitmap(int divWidth, String relativePath) {
		Bitmap bitmap = getBitmap(relativePath);
		if (bitmap == null) {
			return null;
		}
		// This is ceiling division, so the tiles cover the full width. For example, divWidth 100
		// with a 30-pixel tile gives (100+29)/30 = 4 tiles, drawn at x = 0, 30, 60 and 90; the
		// last tile is clipped at 100.
		int widthRepeater = (divWidth + bitmap.getWidth() - 1) / bitmap.getWidth();

		// The output is exactly divWidth wide and as tall as the tile.
		Bitmap desTitleBit = Bitmap.createBitmap(divWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas titleBitCanvas = new Canvas(desTitleBit);

		int left = 0;
		int top = 0;

		for (int i = 0; i < widthRepeater; i++) {
			titleBitCanvas.drawBitmap(bitmap, left + i * bitmap.getWidth(), top, null);
		}
		return desTitleBit;
	}

	// 用于绘制，参数说明：画布宽度 图片相对地址
	public Drawable createRepeater(int divWidth, String relativePath) {
		Bitmap bitmap = getBitmap(relativePath);
		// Rejecting zero width keeps the ceiling division below from dividing by zero.
		if (bitmap == null || bitmap.getWidth() == 0) {
			return null;
		}
		int widthRepeater = (divWidth + bitmap.getWidth() - 1) / bitmap.getWidth();

		Bitmap desTitleBit = Bitmap.createBitmap(divWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas titleBitCanvas = new Canvas(desTitleBit);

		int left = 0;
		int top = 0;

		for (int i = 0; i < widthRepeater; i++) {
			titleBitCanvas.drawBitmap(bitmap, left + i * bitmap.getWidth(), top, null);
		}

		// Passing Resources lets the BitmapDrawable take its density from the device display.
		Drawable bd = new BitmapDrawable(context.getResources(), desTitleBit);
		return bd;
	}

	/**
	 * The array itself and each element must be non-null; no check is made here.
	 */
	public static void setTypeFace(Typeface typeface, TextView... textViews) {
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setTypeface(typeface);
		}
	}

	public static <T extends TextView> void setDrawableLeft(T textView, int res) {
		Drawable tipTitleDrawable = getDrawable(res);
		// The drawable is looked up even when textView is null, and a null view is then skipped.
		if (textView != null) {
			textView.setCompoundDrawables(tipTitleDrawable, null, null, null);
		}
	}

	public static <T extends TextView> void setDrawableTop(T textView, int res) {
		Drawable tipTitleDrawable = getDrawable(res);
		if (textView != null) {
			textView.setCompoundDrawables(null, tipTitleDrawable, null, null);
		}
	}

	public static <T extends TextView> void setDrawableRight(T textView, int res) {
		Drawable tipTitleDrawable = getDrawable(res);
		if (textView != null) {
			textView.setCompoundDrawables(null, null, tipTitleDrawable, null);
		}
	}

	private static Drawable getDrawable(int res) {
		// setCompoundDrawables draws using the drawable's existing bounds, so they are set here to
		// the intrinsic size; without bounds the icon would not appear at its natural size.
		Drawable drawable = SkinResourcesUtils.getDrawable(res);
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		return drawable;
	}

	/**
	 * Any unlisted skin type, including 0 and negative values, falls through to the final return.
	 * Types 1 and 7 share a value.
	 */
	public static int getFooterTextColor(int skinType) {
		switch (skinType) {
		case 1:
			return 0xff818181;
		case 2:
			return 0xff606060;
		case 3:
			return 0xff999999;
		case 4:
			return 0xff7D1A46;
		case 5:
		// Types 5 and 6 fall through to the same colour.
		case 6:
			return 0xffffffff;
		case 7:
			return 0xff818181;
		}
		return 0xffACACAC;
	}

	public static int getFooterTextSelColor(int skinType) {
		switch (skinType) {
		case 1:
			return 0xff3596DD;
		case 2:
			return 0xff1687F0;
		case 3:
			return 0xff37B097;
		case 4:
			return 0xffffffff;
		case 5:
		case 6:
			return 0xffffffff;
		case 7:
			return 0xff1687F0;
		}
		return 0xff0EC587;
	}

	/**
	 * Type 7 has no case here, so unlike in the footer methods it gets the fallback colour.
	 */
	public static int getTopPopupBgColor(int skinType) {
		switch (skinType) {
		case 1:
			return 0xff49A0E0;
		case 2:
			return 0xff10B054;
		case 3:
			return 0xff1BB493;
		case 4:
			return 0xffFF8AA1;
		case 5:
			return 0xff016EBF;
		case 6:
			return 0xffFF85B9;
		}
		return 0xff0EC587;
	}

	public static int getTopPopupBgLineColor(int skinType) {
		switch (skinType) {
		case 1:
			return 0xff53ADEF;
		case 2:
			return 0xff04A749;
		case 3:
			return 0xff16AA8B;
		case 4:
			return 0xffFF7B96;
		case 5:
			return 0xff0066B2;
		case 6:
			return 0xffFF90BF;
		}
		return 0xff626262;
	}

	public static int getTopPopupBgPressColor(int skinType) {
		switch (skinType) {
		case 1:
			return 0xff2E8BDD;
		case 2:
			return 0xff1CBF61;
		case 3:
			return 0xff0AA988;
		case 4:
			return 0xffFF9CAF;
		case 5:
			return 0xff0166B1;
		case 6:
			return 0xffFF9EC8;
		}
		return 0xff10AC77;
	}

}
