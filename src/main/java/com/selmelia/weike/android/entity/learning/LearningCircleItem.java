/*
 * Maps each learning-circle item type code to a cache index, for code that needs a small,
 * contiguous set of type indices. getCacheType() looks up the item's own code and falls back to
 * the index used by TYPE_OTHER. getCacheTypeCount() reports how many indices exist.
 */
package com.selmelia.weike.android.entity.learning;

import java.util.HashMap;
import java.util.Map;

/**
 * 学习圈分条目（条目从底层到顶层）</br>
 * <ol>
 * <li>操作条目，即一楼条目、回复条目、评论条目，比如发云评、回云评已经点赞。值type=0</li>
 * <li>分享条目，即二楼条目，比如教师云评重新加入云圈（转发）。值type=1</li>
 * <li>图片语音添加条目，即三楼条目，比如教师和学生发的图片类型或音频类型云评。值type=5</li>
 * <li>文档条目，即三楼条目，比如教师和学生发的文档类型云评，值type=6</li>
 * <li>网页条目，即四楼条目，比如教师老师转发微课，这时候是发了微课链接，值type=7</li>
 * <li>视频条目，即四楼条目，比如教师老师转发微课视频，值type=8</li>
 * </ol>
 */
public class LearningCircleItem {

    public static final int TYPE_OPERATION = 0;// 操作

    public static final int TYPE_SHARE = 1;// 分享

    public static final int TYPE_IMAGE_VOICE = 5;// 图片语音添加

    public static final int TYPE_DOCUMENT = 6;// 文档

    public static final int TYPE_WEB = 7;// 网页和微课分享

    public static final int TYPE_VIDEO = 8;

    public static final int TYPE_OTHER = 99;// 其他类型

    /**
     * Each known code gets its own index from 0 to 6 with no gaps. TYPE_VIDEO (8) takes 6, after
     * TYPE_OTHER's 5, so any new code must take the next unused index.
     */
    private static final Map<Integer, Integer> type2CacheMap = new HashMap<Integer, Integer>();
    static {
        type2CacheMap.put(0, 0);
        type2CacheMap.put(1, 1);
        type2CacheMap.put(5, 2);
        type2CacheMap.put(6, 3);
        type2CacheMap.put(7, 4);
        type2CacheMap.put(99, 5);
        type2CacheMap.put(8, 6);
    }

    private int type;

    private LearningCircle learningCircle;

    public LearningCircleItem(int type) {
        super();
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public LearningCircle getLearningCircle() {
        return learningCircle;
    }

    public void setLearningCircle(LearningCircle learningCircle) {
        this.learningCircle = learningCircle;
    }

    /**
     * A code with no entry, for example 3, returns 5, the same index as TYPE_OTHER (99).
     */
    public int getCacheType() {
        Integer type = type2CacheMap.get(this.type);
        if (type == null) return 5;

        return type;
    }

    /**
     * Returns 7, the number of entries. This matches the index range 0 to 6 only while the indices
     * stay contiguous.
     */
    public static int getCacheTypeCount() {
        return type2CacheMap.size();
    }

}
