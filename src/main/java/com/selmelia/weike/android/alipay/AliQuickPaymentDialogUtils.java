/*
 * Builds and shows a dialog from a fixed tip layout with a confirm and a cancel button, and sends
 * each button's click to a listener the caller supplies. show fills a Builder with both listeners,
 * calls create, then shows the dialog and adjusts its window. The click handlers read the
 * Builder's listener fields only when a button is pressed. Neither handler dismisses the dialog,
 * so each listener gets the dialog and must close it itself.
 */
package com.selmelia.weike.android.alipay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.util.DisplayUtils;

public class AliQuickPaymentDialogUtils extends AlertDialogUtils{
	public static class Builder{
		private CancelOnclickListner negativeButtonClickListener;
		private OkOnclickListner positiveButtonClickListener;
		private Context context;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		public void setPositiveButtonClickListener(OkOnclickListner positiveButtonClickListener){
			this.positiveButtonClickListener = positiveButtonClickListener;
		}
		
		public void setNegativeButtonClickListener(CancelOnclickListner negativeButtonClickListener){
			this.negativeButtonClickListener = negativeButtonClickListener;
		}
		
		public Dialog create(){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog takes its look from the app's R.style.Dialog theme, and the content view
            // is attached only at the end of create.
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            // The layout is inflated with no parent, so its width comes from the window attributes
            // that show sets afterwards.
            final View layout = inflater.inflate(R.layout.ali_quick_payment_tip, null);
            
            Button okBtn = (Button) layout.findViewById(R.id.modifyBtn);
            Button cancle = (Button) layout.findViewById(R.id.cancleBtn);
            
            okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// -1 and -2 equal DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, so
					// listeners can tell the buttons apart by which.
					positiveButtonClickListener.onClick(layout, dialog, -1);
				}
			});
            cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(layout, dialog, -2);
				}
			});
            
            dialog.setContentView(layout);
            return dialog;
		}
	}
	
	/**
	 * 实例化一个dialog
	 * @param okLister
	 * @param cancelLister
	 */
	public static void show(Activity context, OkOnclickListner okLister, CancelOnclickListner cancelLister){
		Builder builder = new Builder(context);
		builder.setPositiveButtonClickListener(okLister);
		builder.setNegativeButtonClickListener(cancelLister);
        Dialog dialog = builder.create();
        // The window attributes are read and written back after show, so the width of 600
        // (converted by DisplayUtils.getRealPx for this context) applies to the visible window;
        // touching outside it does not dismiss it.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtils.getRealPx(context, 600);
        dialog.getWindow().setAttributes(lp);
	}
	
    /**
     * Both listener interfaces have the same signature and are kept as separate types for the
     * cancel and confirm buttons.
     */
    public interface CancelOnclickListner {
        public void onClick(View contentView, DialogInterface dialog, int which);
    }

    public interface OkOnclickListner {
        public void onClick(View contentView, DialogInterface dialog, int which);
    }
}
