/*
 * Builds an untitled dialog in code, with a centred title above a list whose rows come from the
 * adapter; the adapter receives the list, the click listener and this dialog. The current user's
 * sequence is given to the adapter in the constructor and can be given again through notiftData. A
 * null user list is replaced by an empty one before the adapter sees it.
 */
package com.selmelia.weike.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.weike.android.adapter.LoginDialogListAdapter;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.SelectUserDto;

import java.util.ArrayList;

/**
 * 选择登录身份的对话框（一个账号对应多个身份时）
 */
public class LoginDialog extends Dialog {

    private final ArrayList<SelectUserDto> userList;
    private final LoginDialogListAdapter adapter;

    /**
     * Same as the five-argument form with no current user, so the adapter receives a null current
     * sequence.
     */
    public LoginDialog(Context context, int theme, ArrayList<SelectUserDto> userList,
            LoginDialogListAdapter.MyClickListener clickListener) {
        this(context, theme, userList, clickListener, null);
    }

    public LoginDialog(Context context, int theme, ArrayList<SelectUserDto> userList,
            LoginDialogListAdapter.MyClickListener clickListener, LoginedUser currentUser) {
        super(context, theme);
        this.userList = userList == null ? new ArrayList<SelectUserDto>() : userList;
        // The adapter gets the same list instance that this dialog holds.
        this.adapter = new LoginDialogListAdapter(context, this.userList, clickListener, this);
        // Runs before onCreate, so the adapter already holds the sequence when the list is first
        // attached.
        notiftData(currentUser);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature throws once content has been set; the catch lets the dialog go on
        // with the window features it already has.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (RuntimeException e) {
            // 窗口已创建时忽略
        }
        // 14 dp in pixels; for example, 28 px at density 2.
        int padding = (int) (getContext().getResources().getDisplayMetrics().density * 14);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(getContext());
        title.setText("请选择登录身份");
        title.setTextSize(17);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        title.setPadding(padding, padding, padding, padding);
        layout.addView(title);
        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 当前登录身份变化后刷新列表标记
     */
    public void notiftData(LoginedUser currentUser) {
        // A null user and a null sequence both clear the current sequence; otherwise the sequence
        // is passed as text, so the adapter works with strings.
        adapter.setCurrentSequence(currentUser == null || currentUser.getSequence() == null ? null
                : String.valueOf(currentUser.getSequence()));
        adapter.notifyDataSetChanged();
    }
}
