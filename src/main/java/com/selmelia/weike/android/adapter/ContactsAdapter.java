/*
 * Builds one list row per AddrEntity, showing a default avatar, the name and the phone number,
 * with an action label chosen by the entity's type. Type 1 shows the add icon and a blue "添加";
 * tapping the row button opens ContactsVerifyActivity with the phone number. Type 2 shows a blue
 * "邀请", and type 3 a gray "已添加". The backing list is swapped out as a whole through the
 * notifyDataSetChanged(List) overload.
 */
package com.selmelia.weike.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ContactsVerifyActivity;
import com.selmelia.weike.android.content.address.helper.AddrEntity;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {
    private final Context context;
    private List<AddrEntity> aeList;
    
    public ContactsAdapter(Context context, List<AddrEntity> aeList) {
        this.context = context;
        // The caller's list is stored, not copied, so later changes to it show up on the next
        // refresh.
        this.aeList = aeList;
    }

    @Override
    public int getCount() {
        return aeList.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view is ignored. Each row therefore
        // starts from the layout's defaults, and no label or listener carries over from an earlier
        // position.
        View view_ = LayoutInflater.from(context).inflate(R.layout.listview_addr_item, null);
        
        Button btn = (Button)view_.findViewById(R.id.btn);
        ImageView contactsImageView = (ImageView)view_.findViewById(R.id.contactsImageView);
        TextView contactsNameView = (TextView)view_.findViewById(R.id.contactsNameView);
        TextView contactsPhoneView = (TextView)view_.findViewById(R.id.contactsPhoneView);
        ImageView addImage = (ImageView)view_.findViewById(R.id.addImage);
        TextView rightText = (TextView)view_.findViewById(R.id.rightText);
        
        // The field is final so the click listener can capture it and read the phone number when
        // tapped.
        final AddrEntity ae = aeList.get(position);
    

        contactsImageView.setImageResource(R.drawable.avatar_default);
        contactsNameView.setText(ae.getName());
        contactsPhoneView.setText(ae.getPhone());
        
        // Types other than 1, 2 and 3 get no label, listener or color change and show the layout's
        // defaults.
        if (1 == ae.getType()) {
            addImage.setVisibility(View.VISIBLE);
            rightText.setText("添加");
            rightText.setTextColor(context.getResources().getColor(R.color.color_blue));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("phone", ae.getPhone());
                    intent.setClass(context, ContactsVerifyActivity.class);
                    context.startActivity(intent);
                }
            });
        } else if (2 == ae.getType()) {
            rightText.setText("邀请");
            rightText.setTextColor(context.getResources().getColor(R.color.color_blue));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else if (3 == ae.getType()) {
            // No listener is set for type 3, and addImage keeps its layout visibility.
            rightText.setText("已添加");
            rightText.setTextColor(context.getResources().getColor(R.color.color_gray_bg));
        }
        return view_;
    }
    
    public void notifyDataSetChanged(List<AddrEntity> aeList) {
        // The reference is replaced before the refresh is signalled, so the following getCount and
        // getView calls read the new list.
        this.aeList=aeList;
        this.notifyDataSetChanged();
    }

}
