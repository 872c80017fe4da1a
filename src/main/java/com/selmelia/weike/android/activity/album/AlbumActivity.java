/*
 * Shows one image bucket's photos in a three-column grid and lets the user pick either a single
 * photo or several, with an optional cap. Picks are kept in TempAlbumResource.mTempAlbumImageMap,
 * keyed by image id. This shared static map is read by the grid adapter to draw each check mark
 * and by initCount to label the title bar's right button. Finishing hands the chosen items back
 * through TempAlbumResource.mSelectedAlbumList with RESULT_OK. Single mode adds the tapped item
 * directly; multiple mode copies the map's values when the right button is pressed.
 */
package com.selmelia.weike.android.activity.album;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseTitle2Activity;
import com.selmelia.weike.android.adapter.MBaseAdapter;
import com.selmelia.weike.android.helper.AlbumHelper;
import com.selmelia.weike.android.helper.ImageBucket;
import com.selmelia.weike.android.helper.ImageItem;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.bitmaploader.LocalImageLoaderFace;

import java.util.List;
import java.util.Map;

public class AlbumActivity extends BaseTitle2Activity{
    
    @InjectView(R.id.albumGridView)
    private GridView albumGridView;
    private List<ImageItem> allImageList;
    private int mScreenWidth;
    private int padding;
    /**
     * Read from the intent in onCreate; false hides the right button and makes a tap return that
     * photo at once.
     */
    private boolean ifMultiple = true;
    
    /**
     * -1 means there is no cap on how many photos may be picked; any other value is the largest
     * size the shared selection map may reach through taps.
     */
    private int limitSelect = -1;

    @Override
    protected TitleBarWraper initTitle() {
        String bucketName = getIntent().getStringExtra("param.bucketname");
        return new TitleBarWraper(bucketName, new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                finish();
            }
        }, "完成", new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Copies every entry of the selection map, in the map's iteration order, into the
                // shared result list before returning RESULT_OK with the incoming intent.
                TempAlbumResource.mSelectedAlbumList.addAll(TempAlbumResource.mTempAlbumImageMap.values());
                
                setResult(RESULT_OK, getIntent());
                finish();
                
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_list2);
        
        ifMultiple = getIntent().getBooleanExtra("param.if.multiple.choice", true);
        
        if(!ifMultiple) {
            rightBtn.setVisibility(View.GONE);
        }
        
        limitSelect = getIntent().getIntExtra("param.limitselect", -1);
        
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;
        // 40dp converted to pixels; it is subtracted from the screen width before the width is
        // split into three cells.
        padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        
        Map<String, ImageBucket> dataMap = AlbumHelper.getHelper().getImagesBucketMapSortByDatemodify(false);
        String buckeId = getIntent().getStringExtra("param.buckeid");
        // The bucket id passed in must be a key of the map, since the result of get is
        // dereferenced directly.
        allImageList = dataMap.get(buckeId).imageList;
        
        // Runs before any tap so the button already reflects selections left in the shared map,
        // for example by showing a count on open.
        initCount();
        albumGridView.setAdapter(new AlbumAdapter());
        albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag set in getView holds the item currently bound to this cell, so the tap
                // acts on the recycled view's current image.
                ViewHolder holder = (ViewHolder) view.getTag();
                if(!ifMultiple) {
                    TempAlbumResource.mSelectedAlbumList.add(holder.item);
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    // A visible check mark means the item is already selected, so a second tap
                    // deselects it; this branch ignores the cap.
                    if(holder.select.getVisibility() == View.VISIBLE){
                        holder.select.setVisibility(View.GONE);
                        TempAlbumResource.mTempAlbumImageMap.remove(holder.item.imageId);
                    }else{
                        // 不限张数
                        if(-1 == limitSelect) {
                            holder.select.setVisibility(View.VISIBLE);
                            TempAlbumResource.mTempAlbumImageMap.put(holder.item.imageId, holder.item);
                        } else {
                            // With limitSelect 3 and three entries already in the map, a fourth
                            // tap only shows a toast and changes nothing.
                            if(TempAlbumResource.mTempAlbumImageMap.size() >= limitSelect) {
                                ToastUtils.displayTextShort(AlbumActivity.this, "你最多只能选择" + limitSelect + "张照片");
                            } else {
                                holder.select.setVisibility(View.VISIBLE);
                                // Only selections made under a cap get a timestamp here.
                                holder.item.selectedTime = System.currentTimeMillis();
                                TempAlbumResource.mTempAlbumImageMap.put(holder.item.imageId, holder.item);
                            }
                        }
                    }
                    // Refreshes the button label after every multiple-mode tap, including rejected
                    // ones.
                    initCount();
                }
            }
        });
    }

    /**
     * Labels and enables the right button from the selection map's size. With 2 picked and a cap
     * of 9 it reads 完成 (2/9); uncapped, it reads 完成 (2). With none picked it shows plain 完成 in
     * translucent white and cannot be pressed.
     */
    private void initCount() {
        int currentSelected = TempAlbumResource.mTempAlbumImageMap.size();
        if (currentSelected > 0) {
            if(-1 == limitSelect) {
                rightBtn.setText("完成" + " (" + currentSelected + ")");
            } else {
                rightBtn.setText("完成" + " (" + currentSelected + "/" + limitSelect + ")");
            }
            
            rightBtn.setTextColor(Color.WHITE);
            rightBtn.setEnabled(true);
            rightBtn.setClickable(true);
        }else{
            rightBtn.setText("完成");
            rightBtn.setTextColor(0x59ffffff);
            rightBtn.setEnabled(false);
            rightBtn.setClickable(false);
        }
    }
    
    
    /**
     * Cached child views of one grid cell, plus the item last bound to it, which the click
     * listener reads back.
     */
    class ViewHolder{
        ImageView photo;
        ImageView select;
        ImageItem item;
    }
    
    private class AlbumAdapter extends MBaseAdapter {
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.listview_album_item2, null);
                holder.photo = (ImageView) convertView.findViewById(R.id.album_item_photo);
                holder.select = (ImageView) convertView.findViewById(R.id.album_item_select);
                
                // 三列
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)holder.photo.getLayoutParams();
                // Cells are square: on a 1080px-wide screen at density 3, padding is 120px, so
                // each cell is (1080 - 120) / 3 = 320px wide and high.
                param.width = (mScreenWidth - padding)/3;
                param.height = param.width;
                
                holder.photo.setLayoutParams(param);
                
                // The check-mark overlay gets the same square size so it covers the photo exactly.
                param = (RelativeLayout.LayoutParams)holder.select.getLayoutParams();
                param.width = (mScreenWidth - padding)/3;
                param.height = param.width;
                
                holder.select.setLayoutParams(param);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            
            ImageItem item = allImageList.get(position);
            holder.item = item;
            LocalImageLoaderFace.displayAlbumSmall(AlbumActivity.this, (holder.photo), item.thumbnailPath, item.imagePath);
            // Visibility is reset on every bind because a recycled view keeps the previous item's
            // state.
            if(TempAlbumResource.mTempAlbumImageMap.containsKey(item.imageId)){
                holder.select.setVisibility(View.VISIBLE);
            }else{
                holder.select.setVisibility(View.GONE);
            }
            LogUtils.debug("debug.out", "缩略图路径:"+item.thumbnailPath + "原图路径:" + item.imagePath);
            return convertView;
        }
        
        @Override
        public int getCount() {
            return allImageList.size();
        }
    }
    
}
