/*
 * Tests the group @-mention picker against a stub server and the local database. setUp logs in a
 * parent and stores a three-member group, with profiles, on the device. The test then opens the
 * picker for that group and checks that the logged-in user is not among the selectable rows. It
 * ticks the teacher's row and confirms through the result intent that the picker returns the
 * teacher's id and a mention string.
 */
package com.selmelia.weike.android.activity.chat;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.EtohUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupAtSelectActivityTest {

    private static final String TEACHER = "a0000000000000000000000000000001";
    private static final String PARENT = "b0000000000000000000000000000002";
    private static final String OTHER = "c0000000000000000000000000000003";
    private static final String GROUP = "e0000000000000000000000000000005";

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // The parent must exist on the stub server before Session.login can succeed with the same
        // credentials.
        server = Session.server();
        server.addUser(PARENT, "13900000002", "abc123", 3, "李妈妈");
        Session.login("13900000002", "abc123");
        // 本机存着的群成员和他们的资料
        DBManager.getMsgGroupMemberDaoAdapter().addGroupMembersIfNotExists(GROUP,
            new HashSet<String>(Arrays.asList(TEACHER, PARENT, OTHER)));
        // The test finds rows by their display names, so each stored member id needs a stored
        // profile carrying that name.
        DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(new EtohUser(TEACHER, "13900000001", "王老师", 2, "", true),
            new EtohUser(PARENT, "13900000002", "李妈妈", 3, "", true), new EtohUser(OTHER, "13900000003", "张爸爸", 3, "", true));
    }

    @After
    public void tearDown() {
        // Shuts the stub server down after each test.
        server.stop();
    }

    @Test
    public void thePickedMemberComesBackAsAnAtMention() {
        Intent open = new Intent(AppApplication.getApplication(), GroupAtSelectActivity.class).putExtra("groupId", GROUP);
        // setup() takes the activity through create, start and resume, so the list is filled
        // before the test reads it.
        GroupAtSelectActivity activity = Robolectric.buildActivity(GroupAtSelectActivity.class, open).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.contactListView);
        int shown = 0;
        // Rows are built straight from the adapter with no recycled view, so every item is
        // inspected even if it would sit off screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.nameText);
            // An item without both a name and a checkbox is not a selectable member and is skipped
            // without being counted.
            if (name == null || row.findViewById(R.id.selectCheckBox) == null) {
                continue;
            }
            shown++;
            // 自己不在可选之列
            assertTrue(!"李妈妈".equals(name.getText().toString()));
            if ("王老师".equals(name.getText().toString())) {
                row.performClick();
            }
        }
        // Three stored members minus the logged-in parent leaves two selectable rows.
        assertEquals(2, shown);

        activity.findViewById(R.id.addGroupBtn).performClick();
        // Tapping the confirm button must close the picker with a result rather than leave it
        // open.
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Collections.singletonList(TEACHER), result.getStringArrayListExtra("newSelectedIds"));
        // The mention text is the chosen name with @ in front and a trailing space after it.
        assertEquals("@王老师 ", result.getStringExtra("selectedNames"));
    }
}
