package com.evtania.app.pdf.view;

/**
 * 导航界面的各页 (缩略图, 大纲, 书签) 选中一页时通知它.
 */
public interface NavigationEventListener {

    void navigateToPage(int pageIndex);
}
