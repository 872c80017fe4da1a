/*
 * Lists the classes tied to the logged-in user and opens a web page for the tapped class.
 * collectClasses fills the classes field once in onCreate. The row names are built from that field
 * in the same order, so a tapped position is also an index into classes. For a parent the classes
 * come from all children, merged by id; for any other user type they are the user's own class
 * list.
 */
package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Student;
import com.selmelia.weike.android.enums.UserType;

import java.util.ArrayList;
import java.util.List;

/**
 * 毕业纪念册：列出我的班级（家长为孩子所在班级），点击打开该班的纪念册页面
 */
public class ClassGraduatedBookActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.me_list)
    private ListView listView;
    @InjectView(R.id.me_empty)
    private TextView emptyTv;

    private final List<Clazz> classes = new ArrayList<Clazz>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_graduated_book);
        title.setText("毕业纪念册");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        collectClasses(getLoginedUser());
        List<String> names = new ArrayList<String>();
        for (Clazz clazz : classes) {
            // A null class name becomes an empty string so the adapter gets a string for every
            // row.
            names.add(clazz.getName() == null ? "" : clazz.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Clazz clazz = classes.get(position);
                LoginedUser user = getLoginedUser();
                // The address is the user's site base plus the book path, with the class id, user
                // id and map type as query values; e.g. class id 12 gives
                // ".../graduatedBook/book.htm?groupId=12&userId=...&mapType=...".
                String url = user.getWebsiteConfig().getEtohUrl() + "/graduatedBook/book.htm?groupId=" + clazz.getId()
                        + "&userId=" + user.getUserId() + "&mapType=" + user.getMapType();
                CommonWebViewActivity.showWebViewPageByUrl(ClassGraduatedBookActivity.this, url);
            }
        });
        emptyTv.setText("还没有班级");
        // Visibility is decided once here, since classes does not change after onCreate.
        emptyTv.setVisibility(classes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void collectClasses(LoginedUser user) {
        List<String> ids = new ArrayList<String>();
        // A parent's classes are merged from each child, keeping the first class seen per id, so
        // two children both in class c1 give a single c1 row.
        if (user.getUserType() == UserType.PARENT) {
            if (user.getChildList() != null) {
                for (Student child : user.getChildList()) {
                    if (child.getClazzs() != null) {
                        for (Clazz clazz : child.getClazzs()) {
                            if (!ids.contains(clazz.getId())) {
                                ids.add(clazz.getId());
                                classes.add(clazz);
                            }
                        }
                    }
                }
            }
        } else if (user.getClassList() != null) {
            classes.addAll(user.getClassList());
        }
    }
}
