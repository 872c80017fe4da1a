/*
 * Builds a bottom-anchored option sheet as a Dialog and returns it without showing it. Each string
 * in items becomes a full-width row in a white column, with 1px grey lines between rows and an
 * optional cancel row 8dp below. The three public show overloads differ only in whether colors, a
 * cancel label and the cancel row are passed, and all of them delegate to build. Tapping an item
 * dismisses the dialog and then runs the listener at the same index. The cancel row, the back key
 * and, when allowed, a tap outside all cancel the dialog, and cancelling is what runs
 * cancelListener.
 */
package com.selmelia.weike.android.util.popupwindow;

import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.weike.android.util.DisplayUtils;

/**
 * 底部弹出的选项菜单（返回的对话框由调用方显示）
 */
public class PopupWindowUtils {

    /**
     * Callback with no arguments; the row it serves is fixed only by its position in the listeners
     * list.
     */
    public static abstract class OnPopupItemClick {
        public abstract void onClick();
    }

    /**
     * @param cancelText 取消按钮文字，为空时为"取消"
     * @param cancelable 点外部是否可关闭
     */
    public static Dialog show(Activity activity, String[] items, List<OnPopupItemClick> listeners, String cancelText,
            OnPopupItemClick cancelListener, boolean cancelable) {
        // Always shows the cancel row; a null or empty cancelText is replaced with the default
        // label inside build.
        return build(activity, items, null, listeners, true, cancelText, cancelListener, cancelable);
    }

    /**
     * @param showCancel 是否显示取消按钮
     */
    public static Dialog show(Activity activity, String[] items, List<OnPopupItemClick> listeners, boolean showCancel,
            OnPopupItemClick cancelListener, boolean cancelable) {
        // Passes a null cancelText, so a cancel row, when shown, always gets the default label.
        return build(activity, items, null, listeners, showCancel, null, cancelListener, cancelable);
    }

    /**
     * @param colors 各选项文字颜色(如 #ff0000)
     */
    public static Dialog show(Activity activity, String[] items, String[] colors, List<OnPopupItemClick> listeners,
            String cancelText, OnPopupItemClick cancelListener, boolean cancelable) {
        // Colors are matched to items by index, so a shorter colors array colors only the first
        // rows.
        return build(activity, items, colors, listeners, true, cancelText, cancelListener, cancelable);
    }

    /**
     * Assembles the outer vertical layout: the item column first, then the optional cancel row. It
     * wires item taps to dismiss and cancel paths to cancelListener, and shapes the window as a
     * full-width bottom sheet.
     */
    private static Dialog build(Activity activity, String[] items, String[] colors,
            final List<OnPopupItemClick> listeners, boolean showCancel, String cancelText,
            final OnPopupItemClick cancelListener, boolean cancelable) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout itemLayout = new LinearLayout(activity);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundColor(Color.WHITE);
        // Computed once and reused for every item row and the cancel row, so all rows share one
        // 50dp height.
        int height = (int) DisplayUtils.getPxByDp(activity, 50);
        // The null check in the loop condition turns a null items array into an empty item column
        // instead of an exception.
        for (int i = 0; items != null && i < items.length; i++) {
            TextView item = createItem(activity, items[i], height);
            // Example: three items with colors {"#ff0000"} make only row 0 red; rows 1 and 2 keep
            // the black that createItem sets.
            if (colors != null && i < colors.length && colors[i] != null && colors[i].length() > 0) {
                try {
                    // Color.parseColor throws IllegalArgumentException on an unknown format;
                    // catching it leaves that row black.
                    item.setTextColor(Color.parseColor(colors[i]));
                } catch (IllegalArgumentException e) {
                    // 颜色格式不对时用默认颜色
                }
            }
            // Copy of the loop index so each click handler keeps its own row number.
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses dismiss rather than cancel, so an item tap never triggers
                    // cancelListener.
                    dialog.dismiss();
                    // A null list, a list shorter than items or a null entry makes that row only
                    // close the dialog.
                    if (listeners != null && index < listeners.size() && listeners.get(index) != null) {
                        listeners.get(index).onClick();
                    }
                }
            });
            itemLayout.addView(item);
            // Separators go only between rows, so N items get N-1 lines.
            if (i != items.length - 1) {
                createLine(itemLayout, activity, Color.parseColor("#dedede"), 1);
            }
        }
        layout.addView(itemLayout);
        if (showCancel) {
            // A null or empty cancelText falls back to the default label.
            TextView cancel = createItem(activity, cancelText == null || cancelText.length() == 0 ? "取消" : cancelText,
                    height);
            cancel.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            // This margin shows as a gap between the item column and the cancel row because the
            // window background below is made transparent.
            lp.topMargin = (int) DisplayUtils.getPxByDp(activity, 8);
            layout.addView(cancel, lp);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel rather than dismiss, so the OnCancelListener below fires and
                    // cancelListener runs.
                    dialog.cancel();
                }
            });
        }
        // Runs for the cancel row, the back key and outside taps, but not for item taps, which use
        // dismiss.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (cancelListener != null) {
                    cancelListener.onClick();
                }
            }
        });
        dialog.setContentView(layout);
        // The back key always closes the sheet; the cancelable parameter only controls closing by
        // a tap outside.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            // Bottom gravity plus a MATCH_PARENT width make the dialog span the screen bottom.
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        return dialog;
    }

    /**
     * Every row starts as 17sp black centered text, full width, at the given height; build
     * overrides the color or background afterwards where needed.
     */
    private static TextView createItem(Context context, String text, int height) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(17);
        item.setTextColor(Color.BLACK);
        item.setGravity(Gravity.CENTER);
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return item;
    }

    /**
     * 在布局中添加一条分隔线
     *
     * @param height 线高(像素)
     */
    public static void createLine(LinearLayout layout, Context context, int color, int height) {
        View line = new View(context);
        line.setBackgroundColor(color);
        // The height is clamped to at least 1 px, so passing 0 or a negative value still draws a
        // visible hairline.
        layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, height)));
    }
}
