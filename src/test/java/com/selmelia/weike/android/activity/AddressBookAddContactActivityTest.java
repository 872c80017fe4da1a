/*
 * Checks the screen that matches the phone's contact book against app users. A Contacts provider,
 * registered for the contacts authority, answers queries with the rows the test adds. The screen
 * therefore sees three contacts: one already a friend, one registered but not a friend, and one
 * unregistered, with their phone numbers written in different formats. The test waits for the list
 * order to settle, checks each row's label and number, then taps the non-friend's button and
 * expects the verify screen for that phone.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.QueryProvider;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import stubs.server.AppServer;
import stubs.server.FriendRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressBookAddContactActivityTest {

    private static final String TEACHER = "a0000000000000000000000000000001";
    private static final String PARENT = "b0000000000000000000000000000002";
    private static final String OTHER = "c0000000000000000000000000000003";

    private AppServer server;

    /** The phone's contact book (the contacts provider), holding the rows a test puts in. */
    public static class Contacts extends QueryProvider {
        /**
         * The cursor has only the display-name and number columns, in that order, matching the
         * values each added row supplies.
         */
        final MatrixCursor rows = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER});

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri, projection, selection and sort order are all ignored, so any query the
            // screen makes sees every row added.
            return rows;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        server.addUser(TEACHER, "13900000001", "abc123", 2, "王老师");
        server.addUser(PARENT, "13900000002", "abc123", 3, "李妈妈");
        server.addUser(OTHER, "13900000003", "abc123", 3, "张爸爸");
        // The only friendship is between PARENT and TEACHER, so OTHER is registered but not a
        // friend, and the third contact is unknown to the server.
        new FriendRoutes(server).befriend(PARENT, TEACHER);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void contactsWhoUseTheAppComeFirstAndCanBeAsked() throws Exception {
        Session.login("13900000002", "abc123");
        Contacts contacts = new Contacts();
        contacts.rows.addRow(new Object[] {"王老师", "13900000001"});
        // A number with spaces that belongs to no registered user.
        contacts.rows.addRow(new Object[] {"赵阿姨", "138 0000 0009"});
        // A number with a +86 prefix and dashes; the verify intent later carries 13900000003,
        // showing it was matched to OTHER.
        contacts.rows.addRow(new Object[] {"张爸爸", "+86 139-0000-0003"});
        // The provider is registered before the activity is built, so the screen's query reaches
        // it.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);

        AddressBookAddContactActivity activity = Robolectric.buildActivity(AddressBookAddContactActivity.class,
            new Intent(AppApplication.getApplication(), AddressBookAddContactActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.addressbookContactList);
        // The wait ends only when OTHER sits at position 0, so the row order is final before any
        // row is read.
        Idle.until(() -> "张爸爸".equals(text(list.getAdapter().getView(0, null, list), R.id.contactsNameView)));
        View other = list.getAdapter().getView(0, null, list);
        // The asserted order puts the addable user first, the unregistered contact second and the
        // existing friend third.
        assertEquals("添加", text(other, R.id.rightText));
        // The shown number has its spaces removed: "138 0000 0009" becomes 13800000009.
        assertEquals("13800000009", text(list.getAdapter().getView(1, null, list), R.id.contactsPhoneView));
        assertEquals("邀请", text(list.getAdapter().getView(1, null, list), R.id.rightText));
        assertEquals("王老师", text(list.getAdapter().getView(2, null, list), R.id.contactsNameView));
        assertEquals("已添加", text(list.getAdapter().getView(2, null, list), R.id.rightText));

        // The button of the row already fetched at position 0 is tapped, and the screen it starts
        // carries that row's phone.
        other.findViewById(R.id.btn).performClick();
        Intent verify = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("13900000003", verify.getStringExtra("phone"));
    }
}
