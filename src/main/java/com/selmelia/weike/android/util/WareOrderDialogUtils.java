/*
 * Builds a full-width purchase dialog pinned to the bottom of the screen for one ware, showing its
 * name, a validity line and one button per price-list entry. The first four buttons go in the
 * first row and every later one goes in the second. Tapping a duration button writes its months
 * and price into the summary labels and toggles the selection. The selection is kept in the static
 * buttonStatus and mark fields, which are shared with the buy handler and with every other dialog.
 * The buy handler reads the price back out of its label and passes it to the OK listener, and the
 * close button forwards to the cancel listener. show() runs the Builder and then adjusts the
 * window once the dialog is showing.
 */
package com.selmelia.weike.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.WareInfo;
import com.selmelia.weike.android.entity.WarePrice;

import java.util.Date;

/**
 * 创建dialog.
 */
public class WareOrderDialogUtils extends AlertDialogUtils {

    /**
     * These fields are static, so every dialog shares them. The selection in buttonStatus is
     * cleared when a dialog is created or dismissed; mark carries over from the last dialog created.
     */
    private static int                   buttonWidth;
    private static String                months;
    private static String                price;
    private static int                   dp15;
    private static int                   dp30;
    private static int                   dp10;
    /**
     * Index threshold for the first row: entries 0 to 3 go there and all later entries share the
     * second row. The divisor in buttonWidth is a separate literal 4.
     */
    private static final int             ROW_NUM      = 4;
    private static Button                buttonStatus = null;
    private static boolean               mark         = true;

    // 专属接口，为了区分不同的监听
    public interface OkOnclickListner {

        /**
         * By the time this is called, buyButton has already been disabled, and the dialog does not
         * re-enable it on this path.
         */
        void onClick(View view, DialogInterface dialog, int which, double priceNum, String monthsNum, Button buyButton);
    }

    public interface CancelOnclickListner {

        void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * All setters must run before create(). info must be non-null because create() dereferences
     * it, and context must be an Activity because create() casts it.
     */
    public static class Builder {

        private Context               context;
        private WareInfo              info;
        private int                   status;
        private int                   buyAgin;
        private OkOnclickListner      positiveButtonClickListener;
        private CancelOnclickListner  negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setInfo(WareInfo info) {
            this.info = info;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setBuyAgin(int buyAgin) {
            this.buyAgin = buyAgin;
        }

        /**
         * Set the positive button listener
         */
        public void setPositiveButtonClickListener(OkOnclickListner listener) {
            this.positiveButtonClickListener = listener;
        }

        public void setNegativeButtonClickListener(CancelOnclickListner listener) {
            this.negativeButtonClickListener = listener;
        }

        public Dialog create() {
            // Clears any selection left by an earlier dialog, so the buy check cannot see a button
            // from another layout.
            buttonStatus = null;
            dp30 = (int) DisplayUtils.getPxByDp((Activity) context, 30);
            dp15 = (int) DisplayUtils.getPxByDp((Activity) context, 15);
            dp10 = (int) DisplayUtils.getPxByDp((Activity) context, 10);
            // Example: a screen 1080 px wide at density 3 gives dp30 = 90 and dp10 = 30, so (1080
            // - (90 + 90)) / 4 = 225 px per button.
            buttonWidth = (DisplayUtils.getDisplayMetrics((Activity) context).widthPixels - (dp30 + dp10 * 3)) / 4;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            final View layout = inflater.inflate(R.layout.app_order_tip, null);
            final TextView orderName = (TextView) layout.findViewById(R.id.orderName);
            final TextView orderValidity = (TextView) layout.findViewById(R.id.orderValidity);
            final TextView warePriceText = (TextView) layout.findViewById(R.id.warePriceText);
            final TextView warePriceNum = (TextView) layout.findViewById(R.id.warePriceNum);
            final TextView wareMonthsNum = (TextView) layout.findViewById(R.id.wareMonthsNum);
            final LinearLayout fristRowLayout = (LinearLayout) layout.findViewById(R.id.fristRowLayout);
            final LinearLayout secondRowLayout = (LinearLayout) layout.findViewById(R.id.secondRowLayout);
            final Button buyButton = (Button) layout.findViewById(R.id.buyButton);
            final Button closeTip = (Button) layout.findViewById(R.id.closeTip);

            orderName.setText(info.getWareName());
            // 判断是否为永久有效
            if (info.getIsPermanent() == 1) {
                orderValidity.setText("永久有效");
            } else {
                // 无购买记录
                if (info.getEndTime() == 0) {
                    orderValidity.setText("无购买记录");
                } else {
                    // endTime is passed to new Date(long), so it is treated as epoch milliseconds.
                    // A value of 0 was already handled above as meaning no purchase.
                    orderValidity.setText("有效期至" + DateUtils.date2ShortStringByYear(new Date(info.getEndTime())));
                }
            }

            // 不可多次购买,判断
            if (status == 1 && buyAgin == 0) {
                warePriceNum.setVisibility(View.GONE);
                wareMonthsNum.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                warePriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                warePriceText.setText("您已订购过该商品,不可重复购买");
            }

            // 价格信息
            if (info.getPriceList() != null && (buyAgin != 0 || status == 0)) {
                for (int i = 0; i < info.getPriceList().size(); i++) {
                    // months and price are static and are overwritten on every pass. Each button
                    // still keeps its own pair, because addClickEvent captures the current values
                    // into final parameters.
                    months = ((WarePrice) info.getPriceList().get(i)).getMonths() + "";
                    price = ((WarePrice) info.getPriceList().get(i)).getPrice() + "";
                    String monthName = ((WarePrice) info.getPriceList().get(i)).getMonthName();
                    Button button = new Button(context);
                    button.setText(monthName);
                    button.setPadding(0, 0, 0, 0);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(buttonWidth, dp30);

                    // 设置第一个按钮状态
                    if (i == 0) {
                        mark = false;
                        buttonStatus = button;
                        wareMonthsNum.setText(months);
                        warePriceNum.setText(price + "元");
                        button.setTextColor(context.getResources().getColor(R.color.color_login_green));
                        button.setBackgroundResource(R.drawable.rounded_white_dadada_button_on);
                    } else {
                        button.setBackgroundResource(R.drawable.rounded_white_dadada_button_off);
                    }

                    // 设置按钮间隔
                    if (i < ROW_NUM) {
                        buttonParam.setMargins(0, dp15, dp10, dp15);
                        // 17 is the value of Gravity.CENTER.
                        buttonParam.gravity = 17;
                        button.setLayoutParams(buttonParam);
                        fristRowLayout.addView(button);
                    } else {
                        // Second-row buttons get no top margin, while first-row buttons have dp15
                        // above and below.
                        buttonParam.setMargins(0, 0, dp10, dp15);
                        button.setLayoutParams(buttonParam);
                        secondRowLayout.addView(button);
                    }
                    addClickEvent(context, button, wareMonthsNum, warePriceNum, months, price);
                }
            } else {
                TextView text = new TextView(context);
                text.setText("无");
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(buttonWidth, dp30);
                text.setLayoutParams(buttonParam);
                fristRowLayout.addView(text);
            }

            // 确定
            buyButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Disabled at once so that repeated taps do nothing. It is re-enabled only on
                    // the no-selection path below.
                    buyButton.setEnabled(false);

                    // 在确定对话框回调方法添加判断，设置了一个专属按钮的对象，然后判断其值是否被改变，并做相应处理
                    if (buttonStatus == null
                            || buttonStatus.getCurrentTextColor() == context.getResources().getColor(R.color.color_list_text)) {
                        buyButton.setEnabled(true);
                        ToastUtils.displayTextShort(context, "请选择商品类型");
                    } else {
                        // The price text must end in exactly one trailing character ("元") after a
                        // number.
                        double priceNum = Double.parseDouble(warePriceNum.getText().toString().substring(0,
                                warePriceNum.getText().length() - 1));
                        String monthsNum = wareMonthsNum.getText().toString();
                        // A listener that was never set is null here, and calling it throws
                        // NullPointerException.
                        positiveButtonClickListener.onClick(layout, dialog, DialogInterface.BUTTON_POSITIVE, priceNum,
                                monthsNum, buyButton);
                    }
                }
            });

            // 取消
            closeTip.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // As with the buy button, a missing cancel listener throws
                    // NullPointerException here.
                    negativeButtonClickListener.onClick(layout, dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface d) {
                    // Only buttonStatus is cleared. mark keeps the value left by the last tap
                    // until the next create() preselects a button.
                    buttonStatus = null;
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }
    }

    /**
     * Trace with A preselected and mark false. Tapping B resets A, sets mark to true and then
     * selects B, leaving mark false. Tapping B again skips the reset, finds mark false, greys B
     * out, shows "0元" and sets mark to true. A third tap on B selects it again.
     */
    private static void addClickEvent(final Context context, final Button button, final TextView wareMonthsNum,
            final TextView warePriceNum, final String months, final String price) {
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View clickView) {
                // 显示按钮选中的时长信息
                wareMonthsNum.setText(months);
                // 如果之前选中按钮存在，且没有刚刚点击的按钮相同，则将之前选中的按钮设为默认状态
                if (buttonStatus != null && buttonStatus != button) {
                    mark = true;
                    // 显示按钮选中的价格信息
                    warePriceNum.setText(price + "元");
                    buttonStatus.setTextColor(context.getResources().getColor(R.color.color_list_text));
                    buttonStatus.setBackgroundResource(R.drawable.rounded_white_dadada_button_off);
                }
                // 在这个 if-else 中做了取消相同按钮被重复点击后，css 回到初始状态的处理
                if (mark) {
                    mark = false;
                    buttonStatus = button;
                    // 显示按钮选中的价格信息
                    warePriceNum.setText(price + "元");
                    button.setTextColor(context.getResources().getColor(R.color.color_login_green));
                    button.setBackgroundResource(R.drawable.rounded_white_dadada_button_on);
                } else {
                    mark = true;
                    // buttonStatus still points to the greyed-out button, which is why the buy
                    // check tests its text color rather than checking for null.
                    buttonStatus = button;
                    warePriceNum.setText("0元");
                    button.setTextColor(context.getResources().getColor(R.color.color_list_text));
                    button.setBackgroundResource(R.drawable.rounded_white_dadada_button_off);
                }
            }
        });
    }

    /**
     * Runs the Builder with every argument and shows the dialog. Touching outside the dialog does
     * not close it.
     */
    public static void show(Activity context, WareInfo info, int status, int buyAgin, OkOnclickListner okLister,
            CancelOnclickListner cancelLister) {
        Builder builder = new Builder(context);
        builder.setInfo(info);
        builder.setStatus(status);
        builder.setBuyAgin(buyAgin);
        builder.setPositiveButtonClickListener(okLister);
        builder.setNegativeButtonClickListener(cancelLister);
        Dialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        // 宽度铺满，底部显示
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
    }
}
