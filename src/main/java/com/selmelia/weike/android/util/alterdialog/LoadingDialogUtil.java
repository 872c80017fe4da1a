/*
 * Shared loading dialog helper built on one LoadingProgress that is tied to the last Activity
 * passed to getInstance. The instance methods delegate to the static show and dismiss overloads.
 * Those overloads also work with any LoadingProgress the caller supplies. The context must be an
 * Activity, because it is cast both for pixel conversion and for the finishing check.
 */
package com.selmelia.weike.android.util.alterdialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;

import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.view.dialog.LoadingProgress;

public class LoadingDialogUtil
{
    private LoadingProgress loadingProgress;

    /**
     * Single shared instance; its context and dialog, and the static px10, are replaced whenever
     * getInstance receives a different context.
     */
    private static final LoadingDialogUtil instance = new LoadingDialogUtil();

    private Context context;

    /**
     * Pixel size of 10 units for the current Activity; the dialog window is sized in multiples of
     * it.
     */
    private static int px10 = 10;

    public static LoadingDialogUtil getInstance(Context context)
    {
        // This is a reference comparison, so passing the same context again keeps the existing
        // dialog.
        if (instance.context != context)
        {
            instance.context = context;
            px10 = DisplayUtils.getRealPx((Activity) context, 10);
            instance.loadingProgress = new LoadingProgress(context);
        }
        return instance;
    }
    
    public static LoadingDialogUtil getInstance(Context context, String content)
    {
        // With an unchanged context the existing dialog is returned, and this content argument has
        // no effect.
        if (instance.context != context)
        {
            instance.context = context;
            px10 = DisplayUtils.getRealPx((Activity) context, 10);
            instance.loadingProgress = new LoadingProgress(context, content);
        }
        return instance;
    }
    
    public void show(String content)
    {
        // Nothing is shown while the Activity is finishing, since its window is going away.
        if(!((Activity)context).isFinishing())
        {
            this.show(content, loadingProgress);
        }
    }
    
    public void dismiss()
    {
        this.dismiss(loadingProgress);
    }
    
    public void dismiss(Handler handler)
    { 
        this.dismiss(handler, loadingProgress);
    }

    public static void show(String content, final LoadingProgress loadingProgress)
    {
        loadingProgress.setCancelable(true);
        loadingProgress.show();
        // The window size is applied after show(); for example, px10 = 20 gives a 600 by 320 pixel
        // dialog.
        WindowManager.LayoutParams lp = loadingProgress.getWindow().getAttributes();
        lp.width = px10 * 30;
        lp.height = px10 * 16;
        loadingProgress.getWindow().setAttributes(lp);
        loadingProgress.setTitle(content);
    }

    public static void dismiss(Handler handler, final LoadingProgress loadingProgress)
    {

        // The dismissal is posted to the handler's thread, so callers off that thread can request
        // it.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                loadingProgress.dismiss();
            }
        });
    }


    public static void dismiss(final LoadingProgress loadingProgress)
    {
        loadingProgress.dismiss();
    }
}
