/*
 * Robolectric tests for the class screens against a stub server whose ClassRoutes keeps classes,
 * members and teachers' subjects for assertions. A teacher and a parent are registered, and the
 * parent's child is bound to the parent, before each test. Tests move between screens by taking
 * the intent a screen started and opening it; edit also hands an edit screen's result back to its
 * caller, which the shadows do not do by themselves. rows reads one text per row, so lists are
 * matched by exact text.
 */
package com.selmelia.weike.android.activity.myclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.ProfileActivityTest;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.helper.YunCloudHelper;
import com.selmelia.weike.android.activity.mychild.MyChildInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;
import stubs.server.ClassRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My classes: a teacher creates and edits a class, a parent's child joins and leaves it, and the checks made. */
@RunWith(RobolectricTestRunner.class)
public class MyClassTest {

    /**
     * The stub server for one test; stopped in tearDown.
     */
    private AppServer server;
    /**
     * Class state on the stub: classes, members per class and subjects per class and teacher.
     */
    private ClassRoutes classes;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        classes = new ClassRoutes(server);
        // mapType 100: the accounts may manage classes and children (the screens show those controls only then)
        server.addUser("t1", "13900000001", "abc123", 2, "王老师").put("mapType", 100);
        server.addUser("p1", "13900000002", "abc123", 3, "李家长").put("mapType", 100);
        // Child k1, also with mapType 100, which the join test opens from p1's side.
        classes.addChild("k1", "小红", "xh1234").put("mapType", 100);
        // Binds k1 to p1 so p1 can open k1's info and add k1 to a class.
        classes.bind("p1", "k1", "52");
    }

    @After
    public void tearDown() {
        // Cleared so the JVM-wide property does not reach the next test.
        System.clearProperty("weike.etohUrl");
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Returns the activity after create, start and resume, with the intent as its getIntent().
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen started for the given class (other intents started meanwhile are passed over). */
    private static Intent started(Activity from, Class<?> screen) throws Exception {
        // One slot for the match, since the lambda captures only effectively final locals.
        Intent[] found = new Intent[1];
        Idle.until(() -> {
            // Non-matching intents are consumed while searching and cannot be found later.
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Types into an edit screen the caller opened and confirms it; hands its result back to the caller. */
    private static void edit(Activity caller, Class<? extends Activity> screen, String value) throws Exception {
        // The request must be the caller's own started intent so receiveResult matches it to the
        // waiting call.
        Intent request = started(caller, screen);
        Activity editor = open(screen, request);
        ((EditText) editor.findViewById(R.id.content)).setText(value);
        editor.findViewById(R.id.rightBtn2).performClick();
        Idle.until(editor::isFinishing);
        // Without this the caller's onActivityResult never runs, and labels such as the class name
        // would keep their old text.
        shadowOf(caller).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * Each row is the TextView itself or its R.id.name child; a row without that id makes getText
     * throw NullPointerException.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            // Only this one text is kept, so callers compare whole strings, including padding such
            // as leading spaces.
            TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(R.id.name);
            rows.add(text.getText().toString());
        }
        return rows;
    }

    @Test
    public void aTeacherCreatesAClassThenRenamesItAndSetsItsBrief() throws Exception {
        Session.login("13900000001", "abc123");
        MyClassActivity mine = open(MyClassActivity.class, new Intent());
        mine.findViewById(R.id.createClassBtn).performClick();
        // The create button starts the create screen; saving it starts MyClassActivity again,
        // consumed below.
        MyClassCreateActivity create = open(MyClassCreateActivity.class, started(mine, MyClassCreateActivity.class));
        ((EditText) create.findViewById(R.id.nameEt)).setText("三年级一班");
        create.findViewById(R.id.rightBtn2).performClick();
        started(create, MyClassActivity.class);
        assertEquals(1, classes.classes.size());
        // The stub's own object for the class, read again at the end to see the edits.
        JSONObject clazz = classes.classes.values().iterator().next();
        assertEquals("三年级一班", clazz.getString("name"));
        ListView list = mine.findViewById(R.id.classListView);
        // The class list is expected to show the new name.
        Idle.until(() -> list.getAdapter() != null && rows(list).contains("三年级一班"));

        Intent intent = new Intent().putExtra(MyClassInfoActivity.CLASSID, clazz.getString("id"));
        MyClassInfoActivity info = open(MyClassInfoActivity.class, intent);
        TextView name = info.findViewById(R.id.classNameTv);
        Idle.until(() -> "三年级一班".contentEquals(name.getText()));
        info.findViewById(R.id.classNameArea).performClick();
        // Renames through the name editor; the result is passed back to info by edit.
        edit(info, MyClassModifyClassNameActivity.class, "三年级二班");
        info.findViewById(R.id.textInfoArea).performClick();
        edit(info, MyClassModifyClassBriefActivity.class, "爱读书的班级");

        // Both edits reach the stub's object, and the name label shows the new text from the
        // returned result.
        assertEquals("三年级二班", clazz.getString("name"));
        assertEquals("爱读书的班级", clazz.getString("brief"));
        assertEquals("三年级二班", name.getText().toString());
    }

    @Test
    public void aClassHeadFromTheCameraIsUploadedInItsSmallAndBigSizes() throws Exception {
        // Returns the cloud routes whose uploaded files are checked below; the upload options are
        // served to the app.
        ClassCircleRoutes cloud = ProfileActivityTest.cloudAndCamera(server);
        LoginedUser teacher = Session.login("13900000001", "abc123");
        MyClassCreateActivity create = open(MyClassCreateActivity.class, new Intent());
        YunCloudHelper.getUpYunConfig(create, teacher, false, null);
        // Waits for the upload settings to be stored before picking a head.
        Idle.until(() -> new NoticeDB(create, "upYun").getBooleanValue("upYunSuccess"));
        create.findViewById(R.id.classHeadArea).performClick();
        List<View> found = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(
            (ArrayList<View>) (ArrayList<?>) found, "拍照", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The camera is answered RESULT_OK with no data; the app then starts a crop, read next.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, null);
        Intent crop = shadowOf(create).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 300x300 JPEG is written where the crop was asked to put its output.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(create).receiveResult(crop, Activity.RESULT_OK, null);
        // The progress dialog closes once both uploads are done.
        Idle.until(() -> !ShadowDialog.getLatestDialog().isShowing());

        ((EditText) create.findViewById(R.id.nameEt)).setText("三年级一班");
        create.findViewById(R.id.rightBtn2).performClick();
        Idle.until(() -> classes.classes.size() == 1);
        // The class shows the small head; the big one is kept beside it.
        String logo = classes.classes.values().iterator().next().getString("logoPath");
        // The message shows the logo path if the check fails.
        assertTrue(logo, logo.endsWith("/s.jpg"));
        // Drops the first character and the trailing "s.jpg", then adds "l.jpg": "/x/s.jpg" gives
        // "x/l.jpg".
        String big = logo.substring(1, logo.length() - "s.jpg".length()) + "l.jpg";
        // From the 300-pixel source the small upload is 160 wide and the big one 640.
        assertEquals(160, BitmapFactory.decodeStream(new ByteArrayInputStream(cloud.upload.files.get(logo.substring(1)))).getWidth());
        assertEquals(640, BitmapFactory.decodeStream(new ByteArrayInputStream(cloud.upload.files.get(big))).getWidth());
    }

    @Test
    public void aParentsChildJoinsByTheClassNumberShowsAmongTheMembersThenLeaves() throws Exception {
        // The class number the stub gave, typed into the search below.
        String number = classes.addClass("g1", "三年级一班", "t1").getString("sequence");
        Session.login("13900000002", "abc123");
        Intent child = new Intent().putExtra(MyChildInfoActivity.CHILDID, "k1")
            .putExtra(MyChildInfoActivity.CHILDNAME, "小红");
        MyChildInfoActivity info = open(MyChildInfoActivity.class, child);
        View addToClass = info.findViewById(R.id.addToClassArea);
        // The add-to-class area is awaited visible, since it is shown only after the child's info
        // loads.
        Idle.until(() -> addToClass.getVisibility() == View.VISIBLE);
        addToClass.performClick();

        MyClassSearchAddActivity search = open(MyClassSearchAddActivity.class,
            started(info, MyClassSearchAddActivity.class));
        ((EditText) search.findViewById(R.id.content)).setText(number);
        search.findViewById(R.id.rightBtn2).performClick();
        MyClassSearchAddTwoActivity join = open(MyClassSearchAddTwoActivity.class,
            started(search, MyClassSearchAddTwoActivity.class));
        // Joining finishes the screen; the stub then lists k1 among g1's members.
        join.findViewById(R.id.rightBtn2).performClick();
        Idle.until(join::isFinishing);
        assertTrue(classes.members.get("g1").contains("k1"));

        Intent members = new Intent().putExtra("groupId", "g1").putExtra("groupName", "三年级一班")
            .putExtra("headTeacherId", "t1");
        ListView list = open(MyClassMemberActivity.class, members).findViewById(R.id.listView);
        // The member row for the child reads "    小红", four leading spaces included.
        Idle.until(() -> rows(list).contains("    小红"));

        Intent classInfo = new Intent().putExtra(MyClassInfoActivity.CLASSID, "g1")
            .putExtra(MyClassInfoActivity.ISPARENT, true).putExtra(MyClassInfoActivity.CHILDID, "k1");
        MyClassInfoActivity leave = open(MyClassInfoActivity.class, classInfo);
        View more = leave.findViewById(R.id.rightBtnArea);
        Idle.until(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        List<View> found = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(
            (ArrayList<View>) (ArrayList<?>) found, "退出班级", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The leave needs confirmation; the stub then drops k1 from g1.
        Idle.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.until(() -> !classes.members.get("g1").contains("k1"));
    }

    @Test
    public void anEmptyClassNameOrNumberIsRefusedBeforeAnyRequest() throws Exception {
        Session.login("13900000001", "abc123");
        MyClassCreateActivity create = open(MyClassCreateActivity.class, new Intent());
        // Both toasts are read right after each click, so the checks run on the click.
        create.findViewById(R.id.rightBtn2).performClick();
        assertEquals("班级名称不能为空!", ShadowToast.getTextOfLatestToast());

        MyClassSearchAddActivity search = open(MyClassSearchAddActivity.class, new Intent());
        search.findViewById(R.id.rightBtn2).performClick();
        assertEquals("班级号不能为空", ShadowToast.getTextOfLatestToast());
        // No class was created on the stub.
        assertFalse(server.paths().contains("/group/2/createGroup.htm"));
    }

    @Test
    public void aTeacherSetsTheSubjectsHeTeachesInTheClass() throws Exception {
        classes.addClass("g1", "三年级一班", "t1");
        Session.login("13900000001", "abc123");
        Intent intent = new Intent().putExtra(MyClassInfoActivity.CLASSID, "g1");
        MyClassInfoActivity info = open(MyClassInfoActivity.class, intent);
        TextView name = info.findViewById(R.id.classNameTv);
        Idle.until(() -> "三年级一班".contentEquals(name.getText()));
        info.findViewById(R.id.subjectArea).performClick();

        // Kept so the subject screen's result can be handed back to info below.
        Intent request = started(info, MyClassSubjectChoseActivity.class);
        MyClassSubjectChoseActivity chose = open(MyClassSubjectChoseActivity.class, request);
        ListView list = chose.findViewById(R.id.listView);
        for (String subject : new String[] {"语文", "数学"}) {
            // Each subject's position is found by exact row text.
            int position = rows(list).indexOf(subject);
            // position is declared in each pass, so the lambda can capture it.
            Idle.until(() -> list.getChildCount() > position);
            list.performItemClick(list.getChildAt(position), position, 0);
        }
        chose.findViewById(R.id.rightBtn2).performClick();
        Idle.until(chose::isFinishing);
        // Stored under "g1/t1", class id then teacher id.
        assertEquals("1,2", classes.subjects.get("g1/t1"));
        shadowOf(info).receiveResult(request, shadowOf(chose).getResultCode(), shadowOf(chose).getResultIntent());
        // Once the result is passed back, the chosen subjects show joined by a slash.
        assertEquals("语文/数学", ((TextView) info.findViewById(R.id.subjectTv)).getText().toString());

        // 再次打开班级资料，任教学科从服务器读回
        TextView subjects = open(MyClassInfoActivity.class, intent).findViewById(R.id.subjectTv);
        Idle.until(() -> "语文/数学".contentEquals(subjects.getText()));
    }
}
