/*
 * Builds and shows a modal dialog that lists users, each row with an avatar and a real name, under
 * an optional title, with an OK button and a Cancel button. show() returns early when the activity
 * is gone, copies its arguments into a Builder, and calls create(), which inflates the layout,
 * appends one row per user and wires both buttons. It then shows the dialog and widens its window
 * afterwards. The Builder keeps plain fields that create() reads only when it runs, so every
 * setter has to come before create().
 */
package com.selmelia.weike.android.util.alterdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.SelectUserDto;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DisplayUtils;

import java.util.List;

/**
 * 列表Dialog工具类
 */
public class ListDialogUtils{
    /**
     * 显示列表dialog
     * 
     * @param actvity
     * @param mainTitle  标题
     * @param userDtos
     * @param positiveButtonText
     * @param positiveButtonClickListener
     * @param negativeButtonText
     * @param negativeButtonClickListener
     * @param itemOnclickListner item点击
     */
    public static void show(Activity actvity, String mainTitle, List<SelectUserDto> userDtos,
            String positiveButtonText, OkOnclickListner positiveButtonClickListener, String negativeButtonText,
            CancelOnclickListner negativeButtonClickListener, ItemOnclickListner itemOnclickListner){

        // Nothing is shown for a null or finishing activity, because adding a dialog window to an
        // activity that is going away fails on Android.
        if (actvity == null || actvity.isFinishing()) {
            return;
        }
        Builder builder = new Builder(actvity);
        builder.setMainTitle(mainTitle);
        builder.setUserDtos(userDtos);
        builder.setPositiveButtonText(positiveButtonText);
        builder.setNegativeButtonText(negativeButtonText);
        builder.setItemOnclickListner(itemOnclickListner);
        builder.setPositiveButtonClickListener(positiveButtonClickListener);
        builder.setNegativeButtonClickListener(negativeButtonClickListener);

        // The Builder and its settings are used only for this one create() call; show() holds no
        // state between calls.
        Dialog dialog = builder.create();
        dialog.show();

        // The window width is changed after show(), and only the width; the height stays whatever
        // the dialog theme and layout give it.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The 640 value goes through DisplayUtils.getRealPx with the activity, and the result is
        // stored as the window width in pixels.
        p.width = DisplayUtils.getRealPx(actvity, 640);
        dialog.getWindow().setAttributes(p);
    }

    /**
     * Collects the title, users, button texts and listeners, then builds the dialog in create();
     * the Builder can be reused, because each create() inflates a new view tree.
     */
    public static class Builder{
        /**
         * In practice this must be an Activity: create() casts it to Activity when there are more
         * than three users.
         */
        private Context context;
        private String mainTitle;

        private List<SelectUserDto> userDtos;
        private String positiveButtonText;
        private OkOnclickListner positiveButtonClickListener;
        private String negativeButtonText;
        private ItemOnclickListner itemOnclickListner;
        private CancelOnclickListner negativeButtonClickListener;

        public Builder(Context context){
            this.context = context;
        }

        public void setPositiveButtonClickListener(OkOnclickListner positiveButtonClickListener) {
            this.positiveButtonClickListener = positiveButtonClickListener;
        }

        public void setNegativeButtonClickListener(CancelOnclickListner negativeButtonClickListener) {
            this.negativeButtonClickListener = negativeButtonClickListener;
        }

        public void setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
        }

        public void setUserDtos(List<SelectUserDto> userDtos) {
            this.userDtos = userDtos;
        }

        public void setItemOnclickListner(ItemOnclickListner itemOnclickListner) {
            this.itemOnclickListner = itemOnclickListner;
        }

        public void setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
        }

        public void setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
        }

        /**
         * Create the custom dialog
         */
        public Dialog create() {

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context,R.style.Dialog);
            // The layout is inflated with no parent, so the root's own layout_* attributes are
            // ignored until setContentView attaches it.
            final View layout = inflater.inflate(R.layout.list_dialog, null);

            TextView dialog_title = (TextView)layout.findViewById(R.id.dialog_title);
            // When Validators.isEmpty reports the title empty, the title view is removed (GONE)
            // rather than left as a blank line.
            if (!Validators.isEmpty(mainTitle)) {
                dialog_title.setText(mainTitle);
            } else {
                dialog_title.setVisibility(View.GONE);
            }

            ScrollView dialogScrollArea = (ScrollView)layout.findViewById(R.id.dialog_scroll_area);
            LinearLayout dialogItemArea = (LinearLayout)layout.findViewById(R.id.dialog_item_area);
            // With more than three users the scroll area's height is fixed at 159dp and the rows
            // scroll; for example, 5 users give a 159dp box. With three or fewer, the height from
            // the layout is kept.
            if(userDtos.size() > 3) {
                dialogScrollArea.getLayoutParams().height = (int)DisplayUtils.getPxByDp((Activity)context, 159);
            }
            // One row layout is inflated per user and appended to the item area in list order, so
            // the rows on screen match the list indices.
            for (int i = 0; i < userDtos.size(); i++) {
                SelectUserDto userDto = userDtos.get(i);

                LinearLayout itemLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.list_dialog_item, null);
                ImageView iconImg = (ImageView)itemLayout.findViewById(R.id.dialog_item_icon);
                TextView nameTV = (TextView)itemLayout.findViewById(R.id.dialog_item_name);
                TextView hebinTV = (TextView)itemLayout.findViewById(R.id.dialog_item_hebin);
                nameTV.setText(userDto.getRealName());
                // An empty icon URL shows the bundled default avatar; any other URL is passed to
                // BitmapUtils with the small-avatar setting.
                if(Validators.isEmpty(userDto.getIconUrl())) {
                    iconImg.setImageResource(R.drawable.avatar_default);
                } else {
                    BitmapUtils.loadImg4Url(context, iconImg, userDto.getIconUrl(), ImageEnums.AVATAR_SMALL);
                }

                // Only the last row hides its divider. With a single user, that row is both first
                // and last, so it shows the tip and has no divider.
                if(i == userDtos.size() - 1) {
                    itemLayout.findViewById(R.id.dialog_item_line).setVisibility(View.GONE);
                }
                // The first row shows the tip view and hides the hebin view, and every later row
                // shows hebin; for three users, row 0 has the tip and rows 1 and 2 show hebin.
                if(i == 0) {
                    ((TextView)itemLayout.findViewById(R.id.dialog_item_tip)).setVisibility(View.VISIBLE);
                    hebinTV.setVisibility(View.GONE);
                } else {
                	hebinTV.setVisibility(View.VISIBLE);
                }
                dialogItemArea.addView(itemLayout);
            }

            Button dialog_ok_btn = (Button)layout.findViewById(R.id.dialog_ok_btn);
            // Empty button text keeps the label defined in the layout.
            if (!Validators.isEmpty(positiveButtonText)) {
                dialog_ok_btn.setText(positiveButtonText);
            }
            // The click passes the inflated layout, the dialog and BUTTON_POSITIVE. The dialog is
            // not dismissed here, so the listener decides whether to close it.
            dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  positiveButtonClickListener.onClick(layout, dialog, Dialog.BUTTON_POSITIVE);
                                              }
                                          });

            Button dialog_cancel_btn = (Button)layout.findViewById(R.id.dialog_cancel_btn);
            if (!Validators.isEmpty(negativeButtonText)) {
                dialog_cancel_btn.setText(negativeButtonText);
            }
            // Without a cancel listener, Cancel just dismisses. With one, the listener receives
            // BUTTON_NEGATIVE and is responsible for dismissing.
            if (negativeButtonClickListener == null) {
                dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             dialog.dismiss();
                                                         }
                                                     });
            } else {
                dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             negativeButtonClickListener.onClick(layout, dialog, Dialog.BUTTON_NEGATIVE);
                                                         }
                                                     });
            }
            // The content view is set only after all rows and buttons are wired, on the same view
            // the click callbacks pass back as layout.
            dialog.setContentView(layout);

            return dialog;
        }
    }

    /**
     * 确认按钮被点击
     */
    public interface OkOnclickListner{
        /**
         * which is Dialog.BUTTON_POSITIVE when called from the OK button.
         */
        void onClick(View layout, DialogInterface dialog, int which);
    }

    /**
     * 取消按钮被点击
     */
    public interface CancelOnclickListner{
        /**
         * which is Dialog.BUTTON_NEGATIVE when called from the Cancel button.
         */
        void onClick(View layout, DialogInterface dialog, int which);
    }

    /**
     * item被点击
     */
    public interface ItemOnclickListner{
        void onClick(String itemId, boolean isChecked);
    }
}
