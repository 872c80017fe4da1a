/*
 * Simple list choosers for the document module, built on AlertDialog. showWheelChoose turns
 * arbitrary items into labels through textOf and reports the tapped position with wheel 0.
 * showAttrChoose lists every AddStepEnum after a leading "please choose" row and reports the
 * chosen enum value. Both can return the dialog without showing it.
 */
package com.selmelia.weike.android.util.popupwindow;

import java.lang.reflect.Method;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.selmelia.weike.android.enums.AddStepEnum;

/**
 * 公文模块的选择框（单列选择、加签权限选择）
 */
public class OfficePopupWindowUtils {

    /**
     * One callback type serves both choosers; the meaning of wheel differs between them.
     */
    public static abstract class OnPopupItemClick {
        /**
         * @param wheel 单列选择时为0；权限选择时为选中的权限值
         * @param index 选中项在列表中的位置
         */
        public abstract void onClick(int wheel, int index);
    }

    public static Dialog showWheelChoose(Activity activity, String title, OnPopupItemClick listener, List<?> items,
            boolean showNow) {
        // -1 means no item starts checked.
        return showWheelChoose(activity, title, listener, items, -1, showNow);
    }

    /**
     * @param items 选项：字符串，或有 getContent()/getName()/getTaskName() 的对象
     * @param selected 默认选中位置，-1为不选
     * @param showNow 是否立即显示
     */
    public static Dialog showWheelChoose(Activity activity, String title, final OnPopupItemClick listener,
            List<?> items, int selected, boolean showNow) {
        // Null items give an empty list, so the dialog has only the title and the cancel button.
        String[] texts = new String[items == null ? 0 : items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = textOf(items.get(i));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setSingleChoiceItems(texts, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses before calling the listener, so a single tap both chooses and closes.
                dialog.dismiss();
                if (listener != null) {
                    // wheel is always 0 here; the choice is carried in index.
                    listener.onClick(0, which);
                }
            }
        }).setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        if (showNow) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 加签权限选择：第一项"请选择"(权限0)，其后为各权限
     */
    public static Dialog showAttrChoose(Activity activity, String title, final OnPopupItemClick listener,
            boolean showNow) {
        final AddStepEnum[] values = AddStepEnum.values();
        // One extra slot for the leading placeholder row.
        String[] texts = new String[values.length + 1];
        texts[0] = "请选择";
        for (int i = 0; i < values.length; i++) {
            texts[i + 1] = values[i].getNameValue();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        // Unlike setSingleChoiceItems, setItems closes the dialog on a tap by itself.
        builder.setItems(texts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Row 0 maps to value 0, and row n maps to values[n-1].getValue(); for
                    // example, tapping the second row (which 1) reports the first enum's value
                    // with index 1.
                    listener.onClick(which == 0 ? 0 : values[which - 1].getValue(), which);
                }
            }
        }).setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        if (showNow) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * CharSequence items use their text; other objects try the no-argument getters in order, and
     * the first non-null result becomes the label.
     */
    private static String textOf(Object item) {
        if (item == null) {
            return "";
        }
        if (item instanceof CharSequence) {
            return item.toString();
        }
        // Order matters: an object that has both getContent and getName is labeled by getContent.
        for (String name : new String[] {"getContent", "getName", "getTaskName", "getNameValue"}) {
            // A missing getter, an invocation error or a null result all move on to the next name.
            try {
                Method m = item.getClass().getMethod(name);
                Object value = m.invoke(item);
                if (value != null) {
                    return value.toString();
                }
            } catch (Exception e) {
                // 尝试下一个
            }
        }
        // When no getter gives a value, the label falls back to toString().
        return item.toString();
    }
}
