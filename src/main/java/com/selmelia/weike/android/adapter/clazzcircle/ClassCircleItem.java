/*
 * Pairs a class-circle feed entry's type code with its GroupShare and turns the sparse type codes
 * into compact view-type indexes. getCacheType reads the index from a static table, and
 * getCacheTypeCount gives the table size, which is the number of view types a list adapter needs.
 */
package com.selmelia.weike.android.adapter.clazzcircle;

import com.selmelia.weike.android.entity.GroupShare;

import java.util.HashMap;
import java.util.Map;

public class ClassCircleItem
{
    /** 操作 */
    public static final int TYPE_OPERATION   = 0;
    /** 新分享发棵树还是原分享发棵树 */
    public static final int TYPE_SHARE       = 1;
    /** 公告 */
    public static final int TYPE_NOTICE      = 2;

    /** 图片+语音 */
    public static final int TYPE_IMAGE_AND_VOICE       = 5;
    /** 文档 */
    public static final int TYPE_DOCUMENT    = 6;
    /** web */
    public static final int TYPE_WEB         = 7;
    /** 视频 */
    public static final int TYPE_VIDEO       = 8;
    /** 投票 */
    public static final int TYPE_VOTE        = 9;

    /** 其它 */
    public static final int TYPE_ELSE        = 99;
    
    /**
     * Maps type code to view-type index; the nine entries use indexes 0 to 8, each exactly once,
     * so the indexes form a contiguous range starting at 0 and match getCacheTypeCount of 9.
     */
    private static final Map<Integer, Integer> type2CacheMap = new HashMap<Integer, Integer>();
    
    static
    {
        type2CacheMap.put(TYPE_OPERATION, 0);
        type2CacheMap.put(TYPE_SHARE, 1);
        type2CacheMap.put(TYPE_NOTICE, 2);
        type2CacheMap.put(TYPE_IMAGE_AND_VOICE, 3);
        type2CacheMap.put(TYPE_DOCUMENT, 4);
        type2CacheMap.put(TYPE_ELSE, TYPE_IMAGE_AND_VOICE);
        type2CacheMap.put(TYPE_WEB, 6);
        type2CacheMap.put(TYPE_VIDEO, 7);
        type2CacheMap.put(TYPE_VOTE, 8);
    }
    
    public static int getCacheTypeCount(){
        return type2CacheMap.size();
    }

    private int type;

    private GroupShare groupShare;

    /**
     * Unmapped codes share the TYPE_ELSE slot: type 99 maps to 5 through the table, and an unknown
     * code such as 3 finds no entry and also returns 5.
     */
    public int getCacheType(){
        Integer type = type2CacheMap.get(this.type);
        if(type == null){
            return TYPE_IMAGE_AND_VOICE;
        }
        return type;
    }
    
    public ClassCircleItem(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public GroupShare getGroupShare()
    {
        return groupShare;
    }

    public void setGroupShare(GroupShare groupShare)
    {
        this.groupShare = groupShare;
    }
}
