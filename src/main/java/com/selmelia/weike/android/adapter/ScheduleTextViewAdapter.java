/*
 * Timetable grid adapter with a fixed 60 cells: 12 sections in rows by 5 weekdays in columns. Each
 * cell scans the course list for the first course whose section and day map to its position.
 * Teachers see the subject and class name, and any other user type sees only the subject. A course
 * on today's weekday gets a green background and white text. notifyDataSetChanged(ArrayList) swaps
 * in a new course list and redraws.
 */
package com.selmelia.weike.android.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.CourseInfo;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 课表gridview适配器
 */
public class ScheduleTextViewAdapter extends BaseAdapter {

    private final Activity context;
    private ArrayList<CourseInfo> courseList;
    /**
     * Compared only with UserType.TEACHER's value; every other value takes the subject-only
     * branch.
     */
    private int userType;

    public ScheduleTextViewAdapter(Activity context, ArrayList<CourseInfo> courseList, int userType) {
        this.context = context;
        this.courseList = courseList;
        this.userType = userType;
    }

    @Override
    public int getCount() {
        // 一天12节课，一周5天
        return 60;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh cell is inflated on every call, 60dp high after conversion to pixels.
        convertView = LayoutInflater.from(context).inflate(R.layout.grideview_schedule_item, null);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, (int) DisplayUtils.getPxByDp(context, 60));
        convertView.setLayoutParams(param);
        TextView textView1 = (TextView) convertView.findViewById(R.id.gridTextview1);
        TextView textView2 = (TextView) convertView.findViewById(R.id.gridTextview2);

        // 获取今天是星期几
        Calendar calendar = Calendar.getInstance();
        Date datetime = new Date();
        calendar.setTime(datetime);
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 and Monday as 2, so this remaps to Monday 1 through Sunday
        // 7; on Saturday or Sunday today is 6 or 7.
        if (today == 1) {
            today = 7;
        } else {
            today -= 1;
        }

        if (userType == UserType.TEACHER.getValue()) {
            // 找出此position的课程
            for (CourseInfo c : courseList) {
                // Position is (section-1)*5 + (day-1). For example, section 3 on Wednesday gives
                // 2*5+2 = 12. break keeps only the first matching course.
                if (position == (((c.getSection() - 1) * 5) + (c.getDayOfWeek() - 1))) {
                    textView1.setText(c.getSubjectName());
                    textView2.setText(c.getClassName());
                    // 高亮显示今天
                    if (c.getDayOfWeek() == today) {
                        convertView.setBackgroundResource(R.color.color_login_green);
                        textView1.setTextColor(Color.WHITE);
                        textView2.setTextColor(Color.WHITE);
                    }
                    break;
                }
            }
            return convertView;
        } else {

            for (CourseInfo c : courseList) {
                if (position == (((c.getSection() - 1) * 5) + (c.getDayOfWeek() - 1))) {
                    textView1.setText(c.getSubjectName());
                    // 高亮显示今天
                    if (c.getDayOfWeek() == today) {
                        convertView.setBackgroundResource(R.color.color_login_green);
                        textView1.setTextColor(Color.WHITE);
                    }
                    break;
                }
            }
            return convertView;
        }

    }

    /**
     * Replaces the list reference before refreshing; getView loops over courseList, so the list
     * passed here, like the one given to the constructor, must not be null.
     */
    public void notifyDataSetChanged(ArrayList<CourseInfo> csl) {
        courseList = csl;
        super.notifyDataSetChanged();
    }
}
