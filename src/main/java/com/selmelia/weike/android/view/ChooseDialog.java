/*
 * Builds a title-less dialog listing text rows; tapping a row closes it and reports the row's
 * index to a DialogInterface.OnClickListener. The Builder holds the items and listener, and each
 * createNew call builds a new ChooseDialog from that current state, so setItems must come before
 * createNew.
 */
package com.selmelia.weike.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项对话框：一列文字选项，点击回调选项序号
 */
public class ChooseDialog extends Dialog {

    public ChooseDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * Starts empty so createNew without setItems gives an empty dialog instead of failing.
         */
        private List<String> items = new ArrayList<String>();
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setItems(List<String> items, DialogInterface.OnClickListener listener) {
            // A null list is replaced with an empty one; a non-null list is kept by reference, so
            // later changes to it appear in the next createNew.
            this.items = items == null ? new ArrayList<String>() : items;
            this.listener = listener;
        }

        public Dialog createNew() {
            final ChooseDialog dialog = new ChooseDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 14dp padding around each row's text, converted to pixels.
            int padding = (int) (context.getResources().getDisplayMetrics().density * 14);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            for (int i = 0; i < items.size(); i++) {
                // Copy of the loop index so each handler reports its own row.
                final int which = i;
                TextView item = new TextView(context);
                item.setText(items.get(i));
                item.setTextSize(16);
                item.setTextColor(Color.parseColor("#333333"));
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setPadding(padding, padding, padding, padding);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before calling the listener, which receives the dialog and the
                        // tapped index, for example 2 for the third row.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                });
                layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);
            // An outside tap closes the dialog without calling the listener.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
