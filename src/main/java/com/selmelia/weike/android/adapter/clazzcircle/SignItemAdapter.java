/*
 * Lists who has signed for a class-circle share, one plain TextView per SignItem showing the name
 * and its sign state. A signed row gets a colored icon and darker text; an unsigned row gets a
 * grey icon and lighter text.
 */
package com.selmelia.weike.android.adapter.clazzcircle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.clazzcircle.ClassShareSignActivity.SignItem;

import java.util.List;

/**
 * 签收名单：每行显示姓名和签收状态，已签收的用彩色图标，未签收的用灰色图标。
 */
public class SignItemAdapter extends BaseAdapter {

    private final List<SignItem> signItemList;
    private final Context context;

    public SignItemAdapter(List<SignItem> signItemList, Context context) {
        this.signItemList = signItemList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
        return signItemList == null ? 0 : signItemList.size();
    }

    @Override
    public SignItem getItem(int position) {
        return signItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Any TextView handed back is reused; its padding and text size were already set when it
        // was created here.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            // 10dp of padding in pixels, also used as the gap between the icon and the text.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setCompoundDrawablePadding(padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        SignItem item = getItem(position);
        // Any isSign above zero counts as signed; zero or a negative value counts as unsigned.
        boolean signed = item.isSign > 0;
        textView.setText(item.name + (signed ? "  已签收" : "  未签收"));
        // Color and icon are both set on every bind, so a reused row never keeps the look of the
        // other state.
        textView.setTextColor(signed ? Color.parseColor("#333333") : Color.parseColor("#999999"));
        Drawable drawable = context.getResources().getDrawable(signed ? R.drawable.my_class_member_student_1 : R.drawable.my_class_member_student_2);
        // The intrinsic-bounds variant sizes the icon from the drawable itself and places it left
        // of the text.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        return textView;
    }
}
