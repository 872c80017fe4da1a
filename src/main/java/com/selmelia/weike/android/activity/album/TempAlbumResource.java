/*
 * Static holding area shared between album picking and the page that sends images. Checked images
 * sit in a map keyed by imageId and confirmed ones sit in a list. getAllImageItemAndSortAndClear
 * hands over the confirmed set once and empties both.
 */
package com.selmelia.weike.android.activity.album;

import com.selmelia.weike.android.helper.ImageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选图的临时存放：AlbumActivity 把勾选的图片按 imageId 放进 mTempAlbumImageMap，
 * 点“完成”后转入 mSelectedAlbumList；发送页取走时按选择时间排序并清空两者。
 */
public class TempAlbumResource {

    /** 当前勾选中的图片，key 为 imageId */
    public static final Map<String, ImageItem> mTempAlbumImageMap = new LinkedHashMap<String, ImageItem>();

    /** 已确认选择的图片 */
    public static final List<ImageItem> mSelectedAlbumList = new ArrayList<ImageItem>();

    /**
     * Private constructor: only the static members are used.
     */
    private TempAlbumResource() {
    }

    /**
     * 取出已选图片（同一 imageId 只保留一张），按选择时间先后排序，然后清空临时数据
     */
    public static synchronized List<ImageItem> getAllImageItemAndSortAndClear() {
        // LinkedHashMap keeps the first item seen for each imageId and skips null entries. For
        // confirmed ids A, B, A, the result holds the first A and B.
        Map<String, ImageItem> unique = new LinkedHashMap<String, ImageItem>();
        for (ImageItem item : mSelectedAlbumList) {
            if (item != null && !unique.containsKey(item.imageId)) {
                unique.put(item.imageId, item);
            }
        }
        List<ImageItem> list = new ArrayList<ImageItem>(unique.values());
        Collections.sort(list, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem lhs, ImageItem rhs) {
                // Sorts ascending by selectedTime; items with equal times keep their order because
                // Collections.sort is stable.
                return lhs.selectedTime < rhs.selectedTime ? -1 : (lhs.selectedTime == rhs.selectedTime ? 0 : 1);
            }
        });
        // Clearing both collections makes a second call return an empty list until new images are
        // chosen.
        mSelectedAlbumList.clear();
        mTempAlbumImageMap.clear();
        return list;
    }
}
