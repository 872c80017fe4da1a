/*
 * Shows the login identities in a dialog list, one row per SelectUserDto with its real name, and
 * marks as 当前 the identity whose sequence matches currentSequence. Rows are built in code the
 * first time and reused afterwards. A tap on a row passes that identity and the owning dialog to
 * MyClickListener. setCurrentSequence does not redraw, so the mark shows only on rows bound after
 * it is called.
 */
package com.selmelia.weike.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.weike.android.entity.SelectUserDto;
import com.selmelia.weike.android.view.LoginDialog;

import java.util.List;

/**
 * 选择登录身份对话框的列表：每行一个身份（姓名），当前身份标"当前"
 */
public class LoginDialogListAdapter extends BaseAdapter {

    /**
     * 选中身份的回调
     */
    public interface MyClickListener {
        /**
         * Gets the tapped identity along with the dialog that was passed to the adapter's
         * constructor.
         */
        void click(SelectUserDto selectUserDto, LoginDialog dialog);
    }

    private final Context context;
    private final List<SelectUserDto> userList;
    private final MyClickListener clickListener;
    private final LoginDialog dialog;
    private String currentSequence;

    public LoginDialogListAdapter(Context context, List<SelectUserDto> userList, MyClickListener clickListener,
            LoginDialog dialog) {
        this.context = context;
        this.userList = userList;
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    /**
     * 设置当前登录身份的序号
     */
    public void setCurrentSequence(String currentSequence) {
        // No redraw happens here; the mark changes on the next getView call.
        this.currentSequence = currentSequence;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
        return userList == null ? 0 : userList.size();
    }

    @Override
    public SelectUserDto getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView name;
        TextView mark;
        // A reused row holds the name TextView at child 0 and the mark at child 1, the order in
        // which they are added below.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            name = (TextView) row.getChildAt(0);
            mark = (TextView) row.getChildAt(1);
        } else {
            // 14dp of padding computed from screen density; a density of 2.0 gives 28 pixels.
            int padding = (int) (context.getResources().getDisplayMetrics().density * 14);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            name = new TextView(context);
            name.setTextColor(Color.parseColor("#333333"));
            name.setTextSize(16);
            // Width 0 with weight 1 lets the name take all the space the mark does not use, which
            // pushes the mark to the right edge.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            mark = new TextView(context);
            mark.setTextColor(Color.parseColor("#27a4ff"));
            row.addView(mark);
        }
        final SelectUserDto user = getItem(position);
        name.setText(user.getRealName());
        // The sequence is compared as text: a sequence of 3 matches only the string "3", and a
        // null currentSequence marks no row.
        boolean current = currentSequence != null && currentSequence.equals(Integer.toString(user.getSequence()));
        // The empty text clears a mark left over on a reused row.
        mark.setText(current ? "当前" : "");
        // The listener is set again on every bind, so a reused row reports the identity it now
        // shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.click(user, dialog);
                }
            }
        });
        return row;
    }
}
