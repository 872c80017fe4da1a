/*
 * Shows this week's timetable as a grid under a header of five weekday cells. `loadSchedule` picks
 * the request by user type. Teachers send only the user. Students and parents also send a group id
 * from `getGroupId`. A parent whose children carry no class triggers `loadChildren` once; it sets
 * `childrenLoaded` on success or failure and calls `loadSchedule` again, so the second pass either
 * finds a class or shows the "no class" message. Every outcome ends in `showSchedule`, which swaps
 * in a new adapter, so failure and empty cases also clear the grid.
 */
package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.adapter.ScheduleTextViewAdapter;
import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.asynctask.ChildrenInfoTask;
import com.selmelia.weike.android.asynctask.user.GetParCourseScheduleTask;
import com.selmelia.weike.android.asynctask.user.GetTeaCourseScheduleTask;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.CourseInfo;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.Student;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程表：本周（周一至周五，每天12节）课程。老师看自己所教的课，学生看所在班级的课，家长看孩子班级的课
 */
public class ScheduleActivity extends BaseActivity {

    /**
     * Five entries give five header cells; the grid adapter is expected to lay out the same five
     * columns.
     */
    private static final String[] WEEK_DAYS = {"周一", "周二", "周三", "周四", "周五"};

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.me_week_row)
    private LinearLayout weekRow;
    @InjectView(R.id.me_grid)
    private GridView gridView;
    @InjectView(R.id.me_empty)
    private TextView emptyTv;

    // 家长的孩子班级已从服务器取过
    private boolean childrenLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        title.setText("课程表");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        for (String day : WEEK_DAYS) {
            TextView tv = new TextView(this);
            tv.setText(day);
            tv.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 splits the row equally, so five days take one fifth each
            // whatever their text length.
            weekRow.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // Runs after the header is built; the schedule arrives later through the task callbacks.
        loadSchedule();
    }

    private void loadSchedule() {
        final LoginedUser user = getLoginedUser();
        // Kept as a final int so the anonymous callbacks below can hand it to the adapter.
        final int userType = user.getUserType().getValue();
        AbstractTask task;
        Params[] params;
        if (user.getUserType() == UserType.TEACHER) {
            task = new GetTeaCourseScheduleTask(this, true);
            params = new Params[] {new Params(user)};
        } else {
            String groupId = getGroupId(user);
            // The `!childrenLoaded` guard lets a parent fetch children at most once per screen;
            // without it a child list with no classes would call `loadChildren` and `loadSchedule`
            // in an endless loop.
            if (groupId == null && user.getUserType() == UserType.PARENT && !childrenLoaded) {
                loadChildren(user);
                return;
            }
            if (groupId == null) {
                // Sets an empty adapter first so an older grid does not stay under the message.
                showSchedule(new ArrayList<CourseInfo>(), userType);
                emptyTv.setText("还没有加入班级，暂无课程表");
                emptyTv.setVisibility(View.VISIBLE);
                return;
            }
            task = new GetParCourseScheduleTask(this, true);
            // Order matters to the task: user first, then group id.
            params = new Params[] {new Params(user), new Params(groupId)};
        }
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                // A null object is treated as an empty week rather than a failure, so the grid is
                // still reset.
                ArrayList<CourseInfo> list = (ArrayList<CourseInfo>) results.getObject();
                showSchedule(list == null ? new ArrayList<CourseInfo>() : list, userType);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                showSchedule(new ArrayList<CourseInfo>(), userType);
                // Falls back to a fixed text when the server sends no message.
                emptyTv.setText(results.getMessage() == null ? "获取课程表失败" : results.getMessage());
                emptyTv.setVisibility(View.VISIBLE);
            }
        });
        task.execute(params);
    }

    /**
     * 取家长的孩子及其班级（登录只带孩子的姓名和id），取到后再加载课程表
     */
    private void loadChildren(final LoginedUser user) {
        ChildrenInfoTask task = new ChildrenInfoTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                // Set before `loadSchedule` runs again so the retry goes to the no-class branch
                // instead of fetching again.
                childrenLoaded = true;
                // Stores the children on the shared logged-in user object, so later `getGroupId`
                // calls, here and elsewhere, see them.
                user.setChildList(new ArrayList<Student>((List<Student>) results.getObject()));
                loadSchedule();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // A failed fetch still marks children as loaded. The retry then shows the no-class
                // message, because the child list is unchanged.
                childrenLoaded = true;
                loadSchedule();
            }
        });
        task.execute(new Params(user));
    }

    /**
     * 学生取所在的第一个班级，家长取第一个孩子所在的第一个班级
     */
    private String getGroupId(LoginedUser user) {
        if (user.getUserType() == UserType.PARENT) {
            if (user.getChildList() != null) {
                // Picks the first child that has a non-empty class list. For example, children [A:
                // no classes, B: classes c1, c2] give c1's id.
                for (Student child : user.getChildList()) {
                    if (child.getClazzs() != null && !child.getClazzs().isEmpty()) {
                        return child.getClazzs().get(0).getId();
                    }
                }
            }
            return null;
        }
        // Non-parents use their own first class; a null or empty list yields null.
        ArrayList<Clazz> classList = user.getClassList();
        if (classList != null && !classList.isEmpty()) {
            return classList.get(0).getId();
        }
        return null;
    }

    private void showSchedule(ArrayList<CourseInfo> list, int userType) {
        // A fresh adapter per call replaces the whole grid content rather than updating it.
        gridView.setAdapter(new ScheduleTextViewAdapter(this, list, userType));
    }
}
