/*
 * Progress dialog that swaps the stock content for the loading_dialog layout and shows one tip
 * message in it. The message comes from the constructor or, later, from setTitle, which stores it
 * and updates the text only once onCreate has built the view.
 */
package com.selmelia.weike.android.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.selmelia.weike.android.R;

public class LoadingProgress extends ProgressDialog
{
    private TextView loadingTip;
    private String message = "正在载入...";

    public LoadingProgress(Context context)
    {
        super(context);
    }

    public LoadingProgress(Context context, String message)
    {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must hold a TextView with id loading_tip, or setting its text fails.
        setContentView(R.layout.loading_dialog);
        loadingTip = (TextView) findViewById(R.id.loading_tip);
        loadingTip.setText(message);
    }

    /**
     * Overloads the inherited title setter for String arguments but only changes the tip text,
     * never the dialog title.
     */
    public void setTitle(String message)
    {
        this.message = message;
        // Before onCreate the view does not exist yet; the stored message is applied there
        if (loadingTip != null)
        {
            loadingTip.setText(this.message);
        }
    }
}
