/*
 * Shows a list of text choices as tappable rows in a dialog and reports which one was picked. The
 * caller passes the texts and a listener through setItems before calling show. Each show rebuilds
 * the rows from the current array and then sets the window width. Tapping a row passes the row's
 * index and text to the listener and then closes the dialog.
 */
package com.selmelia.weike.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils;

public class MultiSelDialog extends Dialog
{
    private OnClickListener onClickListener;
    private String[] messages;
    private Activity activity;
    
    /**
     * The context must be an Activity, because init casts it to one for later width scaling.
     */
    public MultiSelDialog(Context context)
    {
        super(context, R.style.dialog);
        init(context);
    }
    
    private void init(Context context)
    {
        activity = (Activity)context;
        setCanceledOnTouchOutside(true);
    }
    
    /**
     * The array and listener are only read when show is next called, so later changes take effect
     * on the next show.
     */
    public void setItems(String[] messages, OnClickListener onClickListener)
    {
        this.messages = messages;
        this.onClickListener = onClickListener;
    }
    
    @Override
    public void show()
    {
        super.show();
        createView();
        fitDialog();
    }
    
    private void createView()
    {
        LinearLayout layout = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.dialog_conform_del, null);
        // Clears whatever children the inflated layout came with, so the only children left are
        // the item rows and separators.
        layout.removeAllViews();
        // When Validators.isEmpty reports the array empty, the dialog shows the bare container
        // with no rows.
        if(!Validators.isEmpty(messages))
        {
            for (int i = 0; i < messages.length; i++)
            {
                TextView textView = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.dialog_chooese_item, null);
                // A final copy of the index, so each row reports its own position. For example,
                // the third row reports 2.
                final int which = i;
                textView.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View view)
                    {
                        // The listener is called before dismiss, so it still gets the open dialog.
                        onClickListener.onClick(MultiSelDialog.this, which, messages[which]);
                        dismiss();
                    }
                });
                textView.setText(messages[i]);
                layout.addView(textView);
                // separator line between items, none after the last one
                if (i != messages.length - 1)
                {
                    PopupWindowUtils.createLine(layout, getContext(), Color.parseColor("#dedede"), 1);
                }
            }
        }
        setContentView(layout);
    }
    
    private void fitDialog()
    {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // The width is set after the content, as 560 converted by DisplayUtils against the
        // activity.
        params.width = DisplayUtils.getRealPx(activity, 560);
        this.getWindow().setAttributes(params);
    }
    
    public interface OnClickListener
    {
        void onClick(MultiSelDialog dialog, int which, String text);
    }
}
