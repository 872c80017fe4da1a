/*
 * Grid adapter for followed subscriptions. It either copies one page-sized slice of a list or uses
 * the caller's list directly. Each cell shows the icon from its URL, or a default image, and a
 * name one third of the screen wide. A tap opens SubscriptionMsgListActivity for that
 * subscription. A long press asks for confirmation, and on OK the subscription goes to
 * DelSubListener. mContext must be an Activity, since getView casts it for display metrics and the
 * dialog.
 */
package com.selmelia.weike.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.subscription.SubscriptionMsgListActivity;
import com.selmelia.weike.android.entity.subscription.Subscription;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.alterdialog.AlterDialogUtils2;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MyGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context mContext;
    private List<Subscription> mList;// 订阅号
    private final DelSubListener delSubListener;

    /**
     * Set by the paging constructor or setPage; changing it does not re-slice mList.
     */
    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public MyGridAdapter(Context mContext, List<Subscription> mList, int page, int size, DelSubListener delSubListener) {
        this.mContext = mContext;
        this.page = page;
        this.mList = new ArrayList<Subscription>();
        this.delSubListener = delSubListener;
        // 取不同页的subscription
        for (int i = page * size, iEnd = i + size; i < mList.size() && i < iEnd; i++) {
            this.mList.add(mList.get(i));
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so changes to it show after
     * notifyDataSetChanged; page stays 0.
     */
    public MyGridAdapter(Context mContext, List<Subscription> mList, DelSubListener delSubListener) {
        super();
        this.mContext = mContext;
        this.mList = mList;
        this.delSubListener = delSubListener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycles convertView; the listeners are set again on every call, so a reused cell never
        // acts on an earlier subscription.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.subscription_item, parent, false);
        }
        DisplayMetrics dm = DisplayUtils.getDisplayMetrics((Activity) mContext);

        // The name width is one third of the screen width in pixels; for example, 1080 gives 360.
        int x = dm.widthPixels / 3;
        final Subscription subInfo = mList.get(position);
        ImageButton button = (ImageButton) convertView.findViewById(R.id.delSub);
        ImageView subIcon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
        RelativeLayout subscriptionItem = (RelativeLayout) convertView.findViewById(R.id.subscription_item);
        TextView subName = (TextView) convertView.findViewById(R.id.tvAppName);
        if (!StringUtils.isEmpty(subInfo.getIconUrl())) {
            BitmapUtils.loadImg4Url(mContext, subIcon, subInfo.getIconUrl(), ImageEnums.AVATAR_SMALL);
        } else {
            subIcon.setImageResource(R.drawable.avatar_default);
        }

        subName.setText(subInfo.getName());
        subName.setWidth(x);
        subscriptionItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SubscriptionMsgListActivity.class);
                intent.setFlags(262144);
                // The subscription id is passed under the publicId extra.
                intent.putExtra("publicId", subInfo.getId());
                mContext.startActivity(intent);
            }
        });

        subscriptionItem.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                // Deletion happens only through the OK listener, which hands the captured subInfo
                // to delSubListener. The adapter itself never removes it from mList.
                AlterDialogUtils2.show((Activity)mContext, new AlterDialogUtils2.OkOnclickListner() {
                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {
                                delSubListener.deleteSub(subInfo);
                                dialog.dismiss();// 取消弹出框
                            }
                        }, new AlterDialogUtils2.CancelOnclickListner() {
                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {
                                dialog.dismiss();// 取消弹出框
                            }
                        }, "取消关注" + subInfo.getName() + "后将不再收到其下发的消息", "取消关注", "取消");

                // Returning true consumes the long press, so the click listener does not
                // run when the finger lifts.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Left empty; taps are handled by the listeners set on each cell in getView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Callback through which the owner of the adapter carries out an unfollow.
     */
    public interface DelSubListener {
        void deleteSub(Subscription subscription);
    }
}
