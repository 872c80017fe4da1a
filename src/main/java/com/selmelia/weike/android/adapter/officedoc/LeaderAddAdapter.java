/*
 * Shows chosen contacts followed by one trailing "add" cell. Tapping the add cell starts
 * OfficeDocContactActivity with the current list. Tapping a contact's icon removes that contact
 * and refreshes the grid. The list arrives through notifyDataSetChanged(ArrayList) and is kept by
 * reference; until it is set, only the add cell is shown.
 */
package com.selmelia.weike.android.adapter.officedoc;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.android.lib.nameicon.NameIconBG;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.officedoc.OfficeDocContactActivity;
import com.selmelia.weike.android.entity.officedoc.OfficeContact;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class LeaderAddAdapter extends BaseAdapter{
    private Context context;
    /**
     * Null until set; the position equal to its size is always the add cell.
     */
    ArrayList<OfficeContact> datas;
    public LeaderAddAdapter(Context context){
        this.context = context;
    }
    
    @Override
    public int getCount() {
        // The count is always one more than the contacts, for the add cell: no list gives 1, and
        // three contacts give 4.
        if(datas == null){
            return 1;
        }
        return datas.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Neither getItem nor getItemId reflects real data, so callers read contacts through
        // getDatas.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.leader_add_item, null);
            holder = new ViewHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.userName);
            holder.headIcon = (ImageView)convertView.findViewById(R.id.iconTou);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        
        // The last position is the add cell; its text and icon are reset because a recycled
        // contact row may be reused here.
        if(position == getCount()-1){
            holder.textView.setText("");
            holder.headIcon.setImageResource(R.drawable.office_plus_bg);
            holder.headIcon.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,OfficeDocContactActivity.class);
                    // The current list is passed as-is and may be null when no contact has been
                    // chosen yet.
                    intent.putExtra("selectedUser", datas);
                    intent.putExtra("isFromSign", true);
                    intent.putExtra("isShowTab", true);
                    context.startActivity(intent);
                }
            });
        }else{
            final OfficeContact contact = datas.get(position);
            holder.textView.setText(contact.getName());
            
            
            String icon= contact.getIcon();
            holder.headIcon.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Removal matches by the contact object, and the rebind shifts the add cell to
                    // the new last position.
                    datas.remove(contact);
                    notifyDataSetChanged();
                }
            });
            
            if (!TextUtils.isEmpty(icon)) {
                BitmapUtils.loadImg4Url(context, holder.headIcon, icon, ImageEnums.AVATAR_SMALL_C);
            } else {
                // With no icon URL, a name-based icon is drawn at twice the dimen11dp size.
                int size = context.getResources().getDimensionPixelSize(R.dimen.dimen11dp) * 2;
                NameIconBG.setNameICON(holder.headIcon, size, contact.getName());
            }
            
        }
        return convertView;
    }
    
    /**
     * Replaces the list by reference and rebinds, so later edits by the caller to that list change
     * what the grid shows.
     */
    public void notifyDataSetChanged(ArrayList<OfficeContact> datas){
        this.datas = datas;
        super.notifyDataSetChanged();
    }
    
    public List<OfficeContact> getDatas(){
        return datas;
    }
    
    private static class ViewHolder{
        ImageView headIcon;
        TextView textView;
    }
}
