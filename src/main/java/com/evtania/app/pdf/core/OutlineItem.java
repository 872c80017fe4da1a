/*
 * Immutable outline entry; a null title is stored as empty, and toString returns the title.
 */
package com.evtania.app.pdf.core;

/**
 * 文档大纲中的一项: 标题, 层级 (顶层为 0) 和它指向的页 (从 0 开始, 无目标页时为 -1).
 */
public class OutlineItem {

    public final String title;
    public final int level;
    public final int page;

    public OutlineItem(String title, int level, int page) {
        this.title = title == null ? "" : title;
        this.level = level;
        this.page = page;
    }

    @Override
    public String toString() {
        return title;
    }
}
