/*
 * Lists exams for the teacher's score pages, one row per Exam with its name, time and state, and
 * opens ScoreDetailActivity with the exam that is tapped. The list and the class name are replaced
 * together through notifyDataSetChanged(List, String). The class name is written into an exam only
 * when that exam is opened and has no class name of its own.
 */
package com.selmelia.weike.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ScoreDetailActivity;
import com.selmelia.weike.android.entity.Exam;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师端成绩（考试）列表适配器：一行一场考试，点击进入成绩详情
 */
public class ScoreMangerAdapter extends BaseAdapter {

    private Activity context;
    private LoginedUser loginedUser;
    private List<Exam> examList;
    private String className;

    public ScoreMangerAdapter(Activity context, LoginedUser loginedUser, List<Exam> examList, String className) {
        this.context = context;
        this.loginedUser = loginedUser;
        // A null list becomes empty, so getCount and getView can index it without a check.
        this.examList = examList == null ? new ArrayList<Exam>() : examList;
        this.className = className;
    }

    public void notifyDataSetChanged(List<Exam> examList, String className) {
        this.examList = examList == null ? new ArrayList<Exam>() : examList;
        this.className = className;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return examList.size();
    }

    @Override
    public Object getItem(int position) {
        return examList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and then reused, so every piece of view state below is set again
        // on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_score_item_fa, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.testName);
        TextView time = (TextView) convertView.findViewById(R.id.testTime);
        TextView status = (TextView) convertView.findViewById(R.id.testStatus);
        ImageView icon = (ImageView) convertView.findViewById(R.id.testMoney);
        View divider = convertView.findViewById(R.id.scoreDivierLine);
        // The first row hides its divider, so lines appear only between rows.
        divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // The icon is hidden on every row.
        icon.setVisibility(View.GONE);

        final Exam exam = examList.get(position);
        name.setText(exam.getName());
        // Send time comes first; a null send time falls back to creation time, and with neither
        // the time text stays empty.
        Object date = exam.getSendTime() != null ? exam.getSendTime() : exam.getCreationTime();
        time.setText(date == null ? "" : DateUtils.date2String(date, "yyyy-MM-dd HH:mm"));
        // The state is shown through toString(), and a null state shows empty text.
        status.setText(exam.getState() == null ? "" : exam.getState().toString());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class name is filled in only when the exam has none, and it is written onto
                // the Exam object itself, so it travels in the intent.
                if (exam.getClassName() == null) {
                    exam.setClassName(className);
                }
                Intent intent = new Intent(context, ScoreDetailActivity.class);
                intent.putExtra(ScoreDetailActivity.PARAM_EXAM, exam);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
