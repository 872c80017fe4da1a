/*
 * Fills attendance screens with views. addAbnormalView adds one header row for a Leave (icon plus
 * name) and then one text row per non-empty remark. setBukaButton styles an apply-status button
 * container by status code, choosing the background, text color and right-hand arrow icon
 * together.
 */
package com.selmelia.weike.android.model.attendance;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.attendance.Leave;
import com.selmelia.weike.android.util.SkinChooseUtil;

import java.util.List;

public class AttendanceModel
{
    /**
     * A null leave adds nothing. A null containerView still inflates and fills the views but never
     * attaches them.
     */
    public static void addAbnormalView(LayoutInflater inflater, ViewGroup containerView, Leave leave)
    {
        if (leave == null)
        {
            return;
        }

        View container1 = inflater.inflate(R.layout.att_abnormal_item1, null);

        ImageView image = (ImageView)container1.findViewById(R.id.image);
        TextView title = (TextView)container1.findViewById(R.id.title);

        List<String> remarks = leave.getRemark();

        String type = leave.getType();
        int id = R.drawable.icon_leave;
        // Null becomes "" because a switch on a null String throws NullPointerException.
        if (type == null)
        {
            type = "";
        }
        // Only "W00" changes the icon. Every other type, including the listed codes, keeps
        // icon_leave.
        switch (type)
        {
            case "W00":
                id = R.drawable.icon_rest;
                break;
            case "W06":
            case "W07":
            case "W08":
            case "W16":
            default:
                break;
        }

        image.setImageResource(id);

        title.setText(!Validators.isEmpty(leave.getName()) ? leave.getName() : "");
        if (containerView != null)
        {
            containerView.addView(container1);
        }

        // Remarks are only checked after the header row is added, so a leave with no remarks still
        // shows its icon and name.
        if (Validators.isEmpty(remarks))
        {
            return;
        }

        for (String remark : remarks)
        {
            if (Validators.isEmpty(remark))
            {
                continue;
            }
            
            // The root of att_abnormal_item2 is cast directly to TextView, so that layout's root
            // element must be a TextView.
            View container2 = inflater.inflate(R.layout.att_abnormal_item2, null);
            ((TextView)container2).setText(remark);

            if (containerView != null)
            {
                containerView.addView(container2);
            }
        }

    }
    
    /**
     * Status 3 selects the red set. Statuses 2 and 4 select the same green set. Any other value
     * keeps the orange set, which is also the initial value.
     */
    public static void setBukaButton(View bukaBtnConatiner, int status, String message)
    {
        if(bukaBtnConatiner== null){
            return;
        }
        int bgId = R.drawable.attendance_apply_status_ing_btn;
        int color = Color.parseColor("#ffa762");
        int drawableRightId = R.drawable.icon_sp_arrow_oragen;
        
        switch (status)
        {
            case 3:
                bgId = R.drawable.attendance_apply_status_no_btn;
                color = Color.parseColor("#ff574f");
                drawableRightId = R.drawable.icon_sp_arrow_red;
                break;
            case 2:
                bgId = R.drawable.attendance_apply_status_ok_btn;
                color = Color.parseColor("#02c258");
                drawableRightId = R.drawable.icon_sp_arrow_green;
                break;
            case 4:
                bgId = R.drawable.attendance_apply_status_ok_btn;
                color = Color.parseColor("#02c258");
                drawableRightId = R.drawable.icon_sp_arrow_green;
                break;
            default:
                bgId = R.drawable.attendance_apply_status_ing_btn;
                color = Color.parseColor("#ffa762");
                drawableRightId = R.drawable.icon_sp_arrow_oragen;
                break;
        }
        
        bukaBtnConatiner.setBackgroundResource(bgId);
        TextView applyStatusText = (TextView)bukaBtnConatiner.findViewById(R.id.applyStatusText);
        // The background is applied even when the container has no applyStatusText child. Color,
        // message and arrow are applied only when it has one.
        if(applyStatusText != null){
            applyStatusText.setTextColor(color);
            applyStatusText.setText(message);
            SkinChooseUtil.setDrawableRight(applyStatusText, drawableRightId);
        }
    }
}
