/*
 * Drives the announcement list screen against the stub server. setUp seeds thirteen announcements
 * and logs a user in. The test opens the screen, waits for a first page of ten rows and checks
 * that the pull header is collapsed. It then scrolls to the end and settles the scroll so the
 * remaining three rows load. Finally it counts the list requests the server recorded, which must
 * be two.
 */
package com.selmelia.weike.android.activity.notice;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.view.AutoListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.AppServer;
import stubs.server.NoticeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Official announcements, ten a page, the next page fetched when the list is scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        NoticeRoutes notices = new NoticeRoutes(server);
        // Each announcement starts i minutes (i * 60000 ms) before now and ends a day (86400000
        // ms) after it, so all thirteen end after now and a0 starts latest.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 13; i++) {
            notices.announcements.add(new JSONObject(true).fluentPut("id", "a" + i).fluentPut("name", "公告" + i)
                .fluentPut("beginTime", now - i * 60000L).fluentPut("endTime", now + 86400000L)
                .fluentPut("deviceType", "1").fluentPut("noticeUrl", server.url() + "/a" + i + ".html"));
        }
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts only the data rows: the list's adapter is a HeaderViewListAdapter whose own count
     * includes the refresh header and footer, while the wrapped adapter holds just the
     * announcements.
     */
    private static int rows(AutoListView list) {
        ListAdapter adapter = list.getAdapter();
        return ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
    }

    @Test
    public void announcementsPageDownToTheOldest() throws Exception {
        // 关于页的“官方公告”
        Intent intent = new Intent(AppApplication.getApplication(), NoticeActivity.class);
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        AutoListView list = (AutoListView) activity.findViewById(R.id.noticeListView);
        Idle.until(() -> rows(list) == 10);
        // the pull-to-refresh header is hidden above the rows until pulled
        View header = list.getAdapter().getView(0, null, list);
        assertTrue(header.getPaddingTop() < 0);
        assertEquals(0, header.getHeight());

        // 滑到底部后停下
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(list.getHeight() / 2);
        }
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

        Idle.until(() -> rows(list) == 13);
        // Copies the recorded request paths and keeps only the list endpoint, so a size of 2 means
        // one request per page: 10 rows, then 3.
        List<String> pages = new ArrayList<String>(server.paths());
        pages.retainAll(java.util.Collections.singleton("/notice/noticeList.htm"));
        assertEquals(2, pages.size());
    }
}
