/*
 * Opens a screen when an item in a student-side app grid is tapped: position 0 starts the schedule
 * activity, position 1 the address book, and any other position does nothing.
 */
package com.selmelia.weike.android.listener.impl;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selmelia.weike.android.activity.AddressBookActivity;
import com.selmelia.weike.android.activity.ScheduleActivity;
import com.selmelia.weike.android.entity.Params;

/**
 * <b>功能描述：学生端点击app应用时转到对应的界面</b> 
 *
 */
public class StuAppGridviewItemClickListener implements AdapterView.OnItemClickListener {

    private Context context;
    private Params params;

    public StuAppGridviewItemClickListener(Params params, Context context) {
        this.context = context;
        this.params = params;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NO_USER_ACTION stops the activity being left from getting its
        // onUserLeaveHint callback when the new one starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        // Positions follow the grid's item order, so reordering the grid's items means changing
        // these cases.
        switch (position) {
            case 0:
                intent.setClass(context, ScheduleActivity.class);
                this.context.startActivity(intent);   
                break;
            case 1:
                intent.setClass(context, AddressBookActivity.class);
                this.context.startActivity(intent);     
                break;
            default:
                break;
        }
    }

}
