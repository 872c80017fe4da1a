/*
 * Contract for page-based navigation tabs: the host hands in drawer and listener, calls
 * updateView, and adds getFragment's result.
 */
package com.evtania.app.pdf.view;

import android.support.v4.app.Fragment;

import com.evtania.app.pdf.core.MuPDFPageDrawer;

/**
 * 导航界面里按页显示文档的分页 (缩略图, 书签).
 */
public interface PDFNavigationFragment {

    void setNavigationEventListener(NavigationEventListener listener);

    void setPageDrawer(MuPDFPageDrawer pageDrawer);

    void updateView();

    Fragment getFragment();
}
