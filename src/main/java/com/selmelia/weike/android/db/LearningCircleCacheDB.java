/*
 * A NoticeDB opened under the given name with learning_ in front; for example, name 42 becomes
 * learning_42.
 */
package com.selmelia.weike.android.db;

import android.content.Context;

/**
 * 学习圈页面缓存(键值)，每个用户一个库
 */
public class LearningCircleCacheDB extends NoticeDB {

    public LearningCircleCacheDB(Context context, String name) {
        super(context, "learning_" + name);
    }
}
