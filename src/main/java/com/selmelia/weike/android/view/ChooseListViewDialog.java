/*
 * Puts a ListView in a title-less dialog. ChooseListViewDialogAdapter supplies the rows and
 * handles a tapped row through performItemClick. The Builder keeps the adapter until createNew
 * builds a new dialog around it.
 */
package com.selmelia.weike.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selmelia.weike.android.adapter.ChooseListViewDialogAdapter;

/**
 * 列表形式的选项对话框，选项和点击回调由ChooseListViewDialogAdapter提供
 */
public class ChooseListViewDialog extends Dialog {

    public ChooseListViewDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private ChooseListViewDialogAdapter adapter;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Only stored here; it is read when createNew runs, so it must be set first.
         */
        public void setItems(ChooseListViewDialogAdapter adapter) {
            this.adapter = adapter;
        }

        public Dialog createNew() {
            final ChooseListViewDialog dialog = new ChooseListViewDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ListView listView = new ListView(context);
            listView.setBackgroundColor(Color.WHITE);
            // Without an adapter the dialog shows an empty white list with no click handling.
            if (adapter != null) {
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The dialog is dismissed first, then the adapter gets the dialog and the
                        // tapped position.
                        dialog.dismiss();
                        adapter.performItemClick(dialog, position);
                    }
                });
            }
            dialog.setContentView(listView);
            // An outside tap closes the dialog without calling the adapter.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
