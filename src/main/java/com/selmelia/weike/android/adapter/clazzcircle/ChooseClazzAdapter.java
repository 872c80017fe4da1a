/*
 * Shows a list of classes as rows of name text and reports the tapped class to a
 * ChooseClazzListener. The row whose id equals defaultId is drawn in the skin text color, and
 * every other row is drawn in black. A tap goes through NoDoubleClickListener and is reported only
 * for a row that is not the current default. The caller moves the highlight by passing the new
 * default to notifyDataSetChanged(String), which stores it and redraws every row.
 */
package com.selmelia.weike.android.adapter.clazzcircle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.adapter.MBaseAdapter;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.util.TextViewHtmlUtil;

import java.util.ArrayList;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class ChooseClazzAdapter extends MBaseAdapter
{
    private Context context;
    private List<Clazz> itemList = new ArrayList<Clazz>();
    private ChooseClazzListener chooseClazzListener;
    /**
     * Id of the currently chosen class; getView compares it with each row's id both to pick the
     * text color and to ignore taps on the already chosen row.
     */
    private String defaultId;
    /**
     * Pixel size read once in the constructor and passed as both width and height for images that
     * setTextByBqImg draws inside the name text.
     */
    private int dp14;

    public interface ChooseClazzListener
    {
        void onChooseComplete(String id, String name);
    }

    public ChooseClazzAdapter(Context context, List<Clazz> itemList, String defaultId, ChooseClazzListener chooseClazzListener)
    {
        this.context = context;
        this.itemList = itemList;
        this.defaultId = defaultId;
        this.chooseClazzListener = chooseClazzListener;
        dp14 = (int) context.getResources().getDimension(R.dimen.dimen14dp);
    }

    @Override
    public int getCount()
    {
        return Validators.isEmpty(itemList) ? 0 : itemList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_clazz_list_item, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final Clazz entity = itemList.get(position);
        if (entity == null)
            return null;
        
        final String clazzId = entity.getId();
        final String name = entity.getName();
        // Name text is set on every bind, so a recycled row never keeps the previous class's name.
        TextViewHtmlUtil.setTextByBqImg(context, holder.nameTv, name, dp14, dp14);
        
        // Both branches set a color because a recycled row keeps whatever color its last bind gave
        // it; with only the highlight branch, old highlights would stay on reused rows.
        if(!Validators.isEmpty(clazzId) && !Validators.isEmpty(defaultId) && defaultId.equals(clazzId))
        {
            holder.nameTv.setTextColor(SkinResourcesUtils.getColor(R.color.skin_text1));
        }else
        {
            holder.nameTv.setTextColor(context.getResources().getColor(R.color.color_font_black));
        }

        // A new listener is attached on each bind so it captures this row's id and name rather
        // than those of the row the view showed before recycling.
        holder.nameTv.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // A tap on the row already equal to defaultId, or on a row with an empty id,
                // reports nothing.
                if(!Validators.isEmpty(clazzId) && !clazzId.equals(defaultId))
                {
                    if(chooseClazzListener != null)
                    {
                        chooseClazzListener.onChooseComplete(clazzId, name);
                    }
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder
    {
        protected TextView nameTv;
    }
    
    public void notifyDataSetChanged(String defaultId)
    {
        this.defaultId = defaultId;
        super.notifyDataSetChanged();
    }
}
