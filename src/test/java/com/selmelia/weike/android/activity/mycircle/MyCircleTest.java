/*
 * Robolectric tests that drive the circle screens against a stub server, reading the stub's
 * CircleRoutes maps (circles, members, shares) to check what each request changed. Each test logs
 * in through Session, opens a screen with open, and follows the app by taking the intent it
 * started (started) and opening that in turn, because screens are not launched on their own here.
 * The helpers rows and row read list rows by building each adapter view fresh, and clickItem,
 * confirm and choose drive lists and dialogs. Idle.until polls between steps so background
 * requests can finish before the next click or assertion.
 */
package com.selmelia.weike.android.activity.mycircle;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.AddressBookActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.ProfileActivityTest;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.helper.YunCloudHelper;
import com.selmelia.weike.android.service.mycircle.TopicService;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.tabfragment.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.AppServer;
import stubs.server.CircleRoutes;
import stubs.server.ClassCircleRoutes;
import stubs.server.HomeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My circles: create, search and join, members, rename and disband, and the checks the screens make. */
@RunWith(RobolectricTestRunner.class)
public class MyCircleTest {

    /**
     * One stub server per test, taken from Session in setUp and stopped in tearDown.
     */
    private AppServer server;
    /**
     * Server-side circle state; assertions read its maps directly instead of the screens.
     */
    private CircleRoutes circles;

    /**
     * Registers the three accounts the tests log in with, so each test starts from the same users
     * and no circles.
     */
    @Before
    public void setUp() throws Exception {
        server = Session.server();
        circles = new CircleRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        // p1 also gets a nickName, the text the member and contact lists are searched for.
        server.addUser("p1", "13900000002", "abc123", 3, "李家长").put("nickName", "李家长");
        server.addUser("t2", "13900000003", "abc123", 2, "赵老师");
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so this one is cleared to keep it from reaching the next
        // test.
        System.clearProperty("weike.etohUrl");
        server.stop();
    }

    /**
     * setup() runs the activity through create, start and resume, so views and first loads exist
     * on return; the given intent becomes the screen's getIntent().
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen started for the given class (other intents started meanwhile are passed over). */
    private static Intent started(Activity from, Class<?> screen) throws Exception {
        // A one-slot array because the lambda below can only capture effectively final locals.
        Intent[] found = new Intent[1];
        Idle.until(() -> {
            // Drains the started-activity queue: intents for other screens are consumed and lost,
            // so a later started call cannot find them.
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                // Implicit intents, such as one opening a web address, have no component and are
                // passed over.
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The texts each row of a list shows, one string a row. */
    private static List<String> rows(ListView list) {
        // getView with a null convertView builds a new row each time, so the text reflects the
        // adapter's data even for rows scrolled off screen.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> found = new ArrayList<String>();
            // A row whose TextViews read "A" then "B" becomes "A B".
            collect(list.getAdapter().getView(i, null, list), found);
            rows.add(String.join(" ", found));
        }
        return rows;
    }

    /**
     * Returns the first row whose joined text contains the given text as a substring, or -1, so
     * callers test ">= 0" inside Idle.until.
     */
    private static int row(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first, so texts appear in layout order; EditText and Button count as TextView and add
     * their text too.
     */
    private static void collect(View view, List<String> found) {
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * getChildAt takes an index among laid-out children, so the position matches the adapter
     * position only while the list sits at its top.
     */
    private static void clickItem(ListView list, int position) throws Exception {
        Idle.until(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Waits for a showing android.app.AlertDialog, then presses its positive button; a non-alert
     * dialog on top keeps the wait going.
     */
    private static void confirm() throws Exception {
        Idle.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
            && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Clicks the first view in the latest dialog whose text contains the item; no match makes
     * get(0) throw IndexOutOfBoundsException.
     */
    private static void choose(String item) throws Exception {
        Idle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> found = new ArrayList<View>();
        // findViewsWithText takes an ArrayList<View>, hence the cast through ArrayList<?>.
        dialog.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (ArrayList<?>) found, item,
            View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void aTeacherCreatesACircleAndFindsItInTheList() throws Exception {
        Session.login("13900000001", "abc123");
        MyCircleListActivity list = open(MyCircleListActivity.class, new Intent());
        // The right button opens a popup window, read from the application shadow rather than from
        // the activity.
        list.findViewById(R.id.rightBtnArea).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
            .findViewById(R.id.create_circle).performClick();

        CreateCircleActivity create = open(CreateCircleActivity.class, started(list, CreateCircleActivity.class));
        ((EditText) create.findViewById(R.id.circle_name)).setText("读书会");
        ((EditText) create.findViewById(R.id.circle_remark)).setText("每周一本书");
        // Saving finishes the screen; the list screen, still alive, is expected to show the new
        // circle without being reopened.
        create.findViewById(R.id.rightBtn2).performClick();
        Idle.until(create::isFinishing);

        // Exactly one circle on the stub, with the remark stored under "brief".
        assertEquals(1, circles.circles.size());
        assertEquals("每周一本书", circles.circles.values().iterator().next().getString("brief"));
        ListView listView = list.findViewById(R.id.circleListView);
        Idle.until(() -> row(listView, "读书会") >= 0);
    }

    @Test
    public void anEmptyNameIsRefusedBeforeAnyRequest() throws Exception {
        Session.login("13900000001", "abc123");
        CreateCircleActivity create = open(CreateCircleActivity.class, new Intent());
        // Checked right after the click with no wait, so the empty-name check must run on the
        // click itself.
        create.findViewById(R.id.rightBtn2).performClick();

        assertEquals("请输入圈子名称", ShadowToast.getTextOfLatestToast());
        // server.paths() lists the paths requested so far; the create path must be absent.
        assertFalse(server.paths().contains("/circle/create.json"));
        assertFalse(create.isFinishing());
    }

    @Test
    public void aParentSearchesJoinsAndShowsAmongTheMembers() throws Exception {
        circles.addCircle("c1", "读书会", "t1");
        String userId = Session.login("13900000002", "abc123").getUserId();
        SearchCircleActivity search = open(SearchCircleActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.content)).setText("读书");
        search.findViewById(R.id.rightBtn2).performClick();
        ListView found = search.findViewById(R.id.listView);
        // One hit for "读书", the only circle added.
        Idle.until(() -> found.getAdapter().getCount() == 1);
        shadowOf(found).performItemClick(0);

        CircleInfoActivity info = open(CircleInfoActivity.class, started(search, CircleInfoActivity.class));
        TextView join = info.findViewById(R.id.rightBtn2);
        // The join button is awaited both visible and reading 加入, since the screen fills it in
        // after loading the circle.
        Idle.until(() -> join.getVisibility() == View.VISIBLE && "加入".contentEquals(join.getText()));
        join.performClick();
        Idle.until(info::isFinishing);
        assertTrue(circles.members.get("c1").containsKey("p1"));
        // Joining finishes the info screen and starts the circle list; this consumes that intent.
        started(info, MyCircleListActivity.class);

        Intent members = new Intent().putExtra("circleId", "c1").putExtra("adminId", "t1");
        ChooseCircleMemberActivity memberList = open(ChooseCircleMemberActivity.class, members);
        ListView listView = memberList.findViewById(R.id.memberListView);
        Idle.until(() -> listView.getAdapter() != null && row(listView, "李家长") >= 0);
        // Two rows: p1 and the circle's owner t1 given to addCircle.
        assertEquals(2, listView.getAdapter().getCount());

        // Leaving again lowers the member count the circle keeps on the phone.
        assertEquals(2, DBManager.getCircleInfoDao().findCircleDetailById("c1", userId).getMemberNum());
        // The same extras reopen the circle as p1 for leaving.
        Intent settings = new Intent().putExtra("circleId", "c1").putExtra("adminId", "t1");
        CircleSettingActivity setting = open(CircleSettingActivity.class, settings);
        setting.findViewById(R.id.out_circle).performClick();
        confirm();
        started(setting, MyCircleListActivity.class);
        assertFalse(circles.members.get("c1").containsKey("p1"));
        // The count stored on the phone drops from 2 to 1 once the leave is confirmed.
        assertEquals(1, DBManager.getCircleInfoDao().findCircleDetailById("c1", userId).getMemberNum());
    }

    @Test
    public void theAdminRemovesAMemberAndHandsOverTheCircle() throws Exception {
        circles.addCircle("c1", "读书会", "t1");
        circles.addMember("c1", "p1");
        circles.addMember("c1", "t2");
        Session.login("13900000001", "abc123");
        Intent intent = new Intent().putExtra("circleId", "c1").putExtra("adminId", "t1");
        ChooseCircleMemberActivity members = open(ChooseCircleMemberActivity.class, intent);
        ListView listView = members.findViewById(R.id.memberListView);
        // Three rows: t1, p1 and t2.
        Idle.until(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 3);

        // The menu offers 移除成员, which turns the list into a selection whose remove button is
        // enabled once a row is picked.
        members.findViewById(R.id.rightBtnArea).performClick();
        choose("移除成员");
        clickItem(listView, row(listView, "李家长"));
        Idle.until(() -> members.findViewById(R.id.removeBtn).isEnabled());
        members.findViewById(R.id.removeBtn).performClick();
        confirm();
        Idle.until(() -> !circles.members.get("c1").containsKey("p1"));
        // The stub drops p1 first; the list then shrinks from 3 to 2 rows.
        Idle.until(() -> listView.getAdapter().getCount() == 2);

        // With isChangeAdmin the same screen lists candidates for handing the circle over.
        intent.putExtra("isChangeAdmin", true);
        ChooseCircleMemberActivity transfer = open(ChooseCircleMemberActivity.class, intent);
        ListView candidates = transfer.findViewById(R.id.memberListView);
        Idle.until(() -> candidates.getAdapter() != null && row(candidates, "赵老师") >= 0);
        clickItem(candidates, row(candidates, "赵老师"));
        confirm();
        // After the handover the app returns to MainActivity, and the stub's adminId moves from t1
        // to t2.
        started(transfer, MainActivity.class);
        assertEquals("t2", circles.circles.get("c1").getString("adminId"));
    }

    @Test
    public void theAdminRenamesThenDisbandsTheCircle() throws Exception {
        circles.addCircle("c1", "读书会", "t1");
        Session.login("13900000001", "abc123");
        // hasJoined true, with t1 as the owner, lets the info screen offer rename and settings.
        Intent intent = new Intent().putExtra("circleId", "c1").putExtra("hasJoined", true);
        CircleInfoActivity info = open(CircleInfoActivity.class, intent);
        TextView name = info.findViewById(R.id.circle_name);
        // Waits for the loaded name before tapping its area.
        Idle.until(() -> "读书会".contentEquals(name.getText()));

        info.findViewById(R.id.circle_name_area).performClick();
        Intent modify = started(info, ModifyCircleInfo.class);
        ModifyCircleInfo rename = open(ModifyCircleInfo.class, modify);
        ((EditText) rename.findViewById(R.id.content)).setText("读书俱乐部");
        rename.findViewById(R.id.rightBtn2).performClick();
        Idle.until(rename::isFinishing);
        // The rename reaches the stub's "name" field.
        assertEquals("读书俱乐部", circles.circles.get("c1").getString("name"));

        // set_notice opens the circle's settings screen, where disbanding is offered.
        info.findViewById(R.id.set_notice).performClick();
        CircleSettingActivity setting = open(CircleSettingActivity.class, started(info, CircleSettingActivity.class));
        setting.findViewById(R.id.dissolution_circle).performClick();
        confirm();
        started(setting, MyCircleListActivity.class);
        // Disbanding with confirmation leaves the stub with no circles.
        assertTrue(circles.circles.isEmpty());
    }

    /**
     * Opens a topic's detail by its id alone and returns once the list is visible and has an
     * adapter.
     */
    private static CircleDetailActivity openDetail(String topId) throws Exception {
        CircleDetailActivity detail = open(CircleDetailActivity.class, new Intent().putExtra("topId", topId));
        ListView list = detail.findViewById(R.id.shareDetailListView);
        Idle.until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        return detail;
    }

    /**
     * The field is looked up inside inputBoxLayout, so only that box's content view is filled
     * before sending.
     */
    private static void send(CircleDetailActivity detail, String words) {
        ((EditText) detail.findViewById(R.id.inputBoxLayout).findViewById(R.id.content)).setText(words);
        detail.findViewById(R.id.sendBtn).performClick();
    }

    @Test
    public void aTopicShowsInItsDetailWithACommentAReplyAndAPraise() throws Exception {
        circles.addCircle("c1", "读书会", "t1");
        circles.addMember("c1", "p1");
        new ClassCircleRoutes(server);
        Session.login("13900000001", "abc123");
        Intent intent = new Intent().putExtra("circleId", "c1").putExtra("circleName", "读书会");
        MyCircleActivity circle = open(MyCircleActivity.class, intent);
        circle.findViewById(R.id.rightBtn2).performClick();
        WriteTopicActivity write = open(WriteTopicActivity.class, started(circle, WriteTopicActivity.class));
        ((EditText) write.findViewById(R.id.content)).setText("本周读《论语》");
        write.findViewById(R.id.rightBtn2).performClick();
        Idle.until(write::isFinishing);
        // Posting hands the upload to TopicService; the test takes the started service intent and
        // runs it here, since the service is not run on its own.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(TopicService.class, service).handleIntent();
        Idle.until(() -> circles.shares.size() == 1);
        // The topic object the stub keeps; later waits read praiseNum and commentNum straight off
        // it.
        JSONObject topic = circles.shares.values().iterator().next();
        assertEquals("本周读《论语》", topic.getString("words"));
        ListView topics = circle.findViewById(R.id.listView);
        Idle.until(() -> row(topics, "本周读《论语》") >= 0);

        // Logs in as p1 and opens the same circle fresh to see the topic from a member's side.
        Session.login("13900000002", "abc123");
        circle = open(MyCircleActivity.class, intent);
        ListView shown = circle.findViewById(R.id.listView);
        Idle.until(() -> row(shown, "本周读《论语》") >= 0);
        clickItem(shown, row(shown, "本周读《论语》"));
        CircleDetailActivity detail = open(CircleDetailActivity.class, started(circle, CircleDetailActivity.class));
        ListView comments = detail.findViewById(R.id.shareDetailListView);
        Idle.until(() -> comments.getVisibility() == View.VISIBLE && comments.getAdapter() != null);
        detail.findViewById(R.id.praise_layout).performClick();
        // Praising sends one request, raising praiseNum from 0 to 1.
        Idle.until(() -> topic.getIntValue("praiseNum") == 1);
        // The comment area opens the input box that send fills.
        detail.findViewById(R.id.comment_layout).performClick();
        send(detail, "好书");
        Idle.until(() -> topic.getIntValue("commentNum") == 1);

        Session.login("13900000001", "abc123");
        // Back as t1, the detail is opened by id to check what the author sees.
        detail = openDetail(topic.getString("id"));
        ListView list = detail.findViewById(R.id.shareDetailListView);
        assertTrue(row(list, "本周读《论语》") >= 0);
        // The praise line is expected to read "赞 1" after p1's single praise.
        assertTrue(row(list, "赞 1") >= 0);
        int comment = row(list, "好书");
        // Scrolls the comment into view; getChildAt then needs its index among visible children,
        // hence the subtraction.
        list.setSelection(comment);
        Idle.until(() -> list.getFirstVisiblePosition() <= comment && list.getLastVisiblePosition() >= comment);
        // Tapping the comment's text makes the next send a reply to its author.
        list.getChildAt(comment - list.getFirstVisiblePosition()).findViewById(R.id.contentText).performClick();
        send(detail, "谢谢");
        Idle.until(() -> topic.getIntValue("commentNum") == 2);
        // The entry at index 0 of commentList is expected to carry p1, the tapped comment's
        // author, as toUserId.
        assertEquals("p1", topic.getJSONArray("commentList").getJSONObject(0).getString("toUserId"));
        Idle.until(() -> row(list, "谢谢") >= 0);

        // A web address in a comment opens when tapped on the words.
        send(detail, "见 http://example.org/lunyu");
        Idle.until(() -> row(list, "http://example.org/lunyu") >= 0);
        // The link comment is scrolled into view the same way before its text is tapped.
        int linked = row(list, "http://example.org/lunyu");
        list.setSelection(linked);
        Idle.until(() -> list.getFirstVisiblePosition() <= linked && list.getLastVisiblePosition() >= linked);
        TextView words = list.getChildAt(linked - list.getFirstVisiblePosition()).findViewById(R.id.contentText);
        // The tap lands on the first character of "example" inside the address.
        tap(words, words.getText().toString().indexOf("example"));
        // detail is reassigned above, so the lambda needs this effectively final copy.
        Activity screen = detail;
        Idle.until(() -> {
            // A web address opens through an implicit intent with no component, so the queue is
            // read here rather than through started.
            Intent next = shadowOf(screen).getNextStartedActivity();
            return next != null && "http://example.org/lunyu".equals(next.getDataString());
        });
    }

    /** A finger tap on one character of a text, passed down from the layout holding it as the screen does. */
    private static void tap(TextView text, int offset) {
        android.text.Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = text.getLeft() + text.getTotalPaddingLeft()
            + (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2;
        // getLineTop and getLineBottom return ints; dividing by 2f keeps the half pixel.
        float y = text.getTop() + text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        ViewGroup holder = (ViewGroup) text.getParent();
        long now = android.os.SystemClock.uptimeMillis();
        holder.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same spot, a short tap rather than a long
        // press.
        holder.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aPhotoTakenForATopicIsUploadedAndPostedWithIt() throws Exception {
        circles.addCircle("c1", "读书会", "t1");
        ClassCircleRoutes cloud = new ClassCircleRoutes(server);
        // The version info served at startup carries the upload options from the cloud routes, so
        // the app can be set up to upload photos.
        new HomeRoutes(server).verInfo = new JSONObject().fluentPut("upYunOption", cloud.upYunOption());
        LoginedUser teacher = Session.login("13900000001", "abc123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers ProfileActivityTest's MediaScanner under the MediaStore authority for the
        // app's calls there.
        Robolectric.setupContentProvider(ProfileActivityTest.MediaScanner.class, MediaStore.AUTHORITY);
        WriteTopicActivity write = open(WriteTopicActivity.class, new Intent().putExtra(WriteTopicActivity.CIRCLE_ID, "c1"));
        // Fetches the upload settings directly, then waits for the flag they set in the "upYun"
        // notice store.
        YunCloudHelper.getUpYunConfig(write, teacher, false, null);
        Idle.until(() -> new NoticeDB(write, "upYun").getBooleanValue("upYunSuccess"));
        GridView album = write.findViewById(R.id.albumDisplayView);
        Idle.until(() -> album.getChildCount() > 0);
        // The first album cell opens the photo source menu, from which 拍照 starts the camera for a
        // result.
        album.getChildAt(0).findViewById(R.id.album_item_photo).performClick();
        choose("拍照");
        // The camera writes the photo where the app asked it to, as a device's camera would.
        Intent camera = shadowOf(write).getNextStartedActivityForResult().intent;
        // The photo is written to the file behind the app's EXTRA_OUTPUT address; here a 40x30
        // JPEG stands in for it.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with an empty intent, as a camera that wrote to EXTRA_OUTPUT returns.
        shadowOf(write).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ((EditText) write.findViewById(R.id.content)).setText("读书笔记");
        write.findViewById(R.id.rightBtn2).performClick();
        Idle.until(write::isFinishing);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs the posting service by hand, as in the topic test.
        Robolectric.buildIntentService(TopicService.class, service).handleIntent();
        Idle.until(() -> circles.shares.size() == 1);
        String pics = circles.shares.values().iterator().next().getString("pics");
        // pics is a path whose first character is dropped to get the key in the stub's uploaded
        // files; the message shows pics if the check fails.
        assertTrue(pics, !pics.isEmpty() && cloud.upload.files.containsKey(pics.substring(1)));
    }

    @Test
    public void theAdminTakesAMembersRightToWriteTopics() throws Exception {
        circles.addCircle("c1", "读书会", "t1");
        circles.addMember("c1", "p1");
        circles.addMember("c1", "t2");
        Session.login("13900000001", "abc123");
        // As owner with hasJoined, the info screen leads on to settings.
        CircleInfoActivity info = open(CircleInfoActivity.class, new Intent().putExtra("circleId", "c1")
            .putExtra("hasJoined", true));
        TextView name = info.findViewById(R.id.circle_name);
        Idle.until(() -> "读书会".contentEquals(name.getText()));
        info.findViewById(R.id.set_notice).performClick();
        CircleSettingActivity setting = open(CircleSettingActivity.class, started(info, CircleSettingActivity.class));
        TextView tip = setting.findViewById(R.id.permission_tip);
        // Before any change the tip counts 2 members allowed to write topics, p1 and t2.
        Idle.until(() -> "允许2人发话题".contentEquals(tip.getText()));

        setting.findViewById(R.id.writeTopicPermission).performClick();
        WritePermissionChooseActivity choose = open(WritePermissionChooseActivity.class,
            started(setting, WritePermissionChooseActivity.class));
        ListView list = choose.findViewById(R.id.listView);
        // Tapping p1's row takes p1 out of the allowed set before saving.
        clickItem(list, row(list, "李家长"));
        choose.findViewById(R.id.rightBtn2).performClick();
        Idle.until(choose::isFinishing);
        // After saving, p1's canWriteTopic is 0 and t2's stays 1, and the tip drops to 1.
        assertEquals(0, circles.members.get("c1").get("p1").getIntValue("canWriteTopic"));
        assertEquals(1, circles.members.get("c1").get("t2").getIntValue("canWriteTopic"));
        Idle.until(() -> "允许1人发话题".contentEquals(tip.getText()));
    }

    @Test
    public void theAdminAddsAFriendToTheCircleFromTheContacts() throws Exception {
        circles.addCircle("c1", "读书会", "t1");
        Session.login("13900000001", "abc123");
        // Puts p1 and t2 in t1's local friend list and stores their user records, which the
        // contact list reads.
        DBManager.getFriendDaoAdapter().updateFriendListByUserId("t1", Arrays.asList("p1", "t2"), "h1");
        DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(new EtohUser("p1", "13900000002", "李家长", 3, "", true),
            new EtohUser("t2", "13900000003", "赵老师", 2, "", true));
        ChooseCircleMemberActivity members = open(ChooseCircleMemberActivity.class,
            new Intent().putExtra("circleId", "c1").putExtra("adminId", "t1"));
        ListView memberList = members.findViewById(R.id.memberListView);
        // Only the owner is a member at first.
        Idle.until(() -> memberList.getAdapter() != null && memberList.getAdapter().getCount() == 1);
        members.findViewById(R.id.rightBtnArea).performClick();
        choose("添加成员");

        AddressBookActivity book = open(AddressBookActivity.class, started(members, AddressBookActivity.class));
        ListView contacts = book.findViewById(R.id.contactListView);
        Idle.until(() -> contacts.getAdapter() != null && row(contacts, "李家长") >= 0);
        // Clicks the row view the adapter builds for p1, not a list item click; only p1 is picked.
        contacts.getAdapter().getView(row(contacts, "李家长"), null, contacts).performClick();
        book.findViewById(R.id.addGroupBtn).performClick();
        Idle.until(book::isFinishing);
        // Sending the invitation finishes the contacts screen with a toast; the stub then holds p1
        // but not t2.
        assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());
        assertTrue(circles.members.get("c1").containsKey("p1"));
        assertFalse(circles.members.get("c1").containsKey("t2"));
        // The member screen is expected to show p1 once the contacts screen has closed.
        Idle.until(() -> row(memberList, "李家长") >= 0);
    }

    @Test
    public void aWebPageIsSharedToACircleAsALink() throws Exception {
        circles.addCircle("c1", "读书会", "t1");
        Session.login("13900000001", "abc123");
        // 圈子列表同步后本机存着的圈子
        MyCircle mine = new MyCircle();
        mine.setId("c1");
        mine.setName("读书会");
        mine.setOwner_id("t1");
        // Stored on the phone because the share screen lists circles from there, not from the
        // server.
        DBManager.getCircleListDao().addCircle(mine);
        // 网页“分享到我的圈”带来的标题、图片、摘要和地址
        Intent intent = new Intent().putExtra("shareTitle", "春季读书节").putExtra("shareUrl", "http://127.0.0.1/p.png")
            .putExtra("shareRemark", "活动安排").putExtra("targetUrl", "http://127.0.0.1/reading");
        // The extras carry the title, picture address, summary and page address of the shared
        // page.
        ShareToChoseCircleActivity share = open(ShareToChoseCircleActivity.class, intent);
        // Row 0 is the only circle stored above.
        clickItem(share.findViewById(R.id.listView), 0);
        // Confirming sends the share; the screen closes with 分享成功.
        confirm();
        Idle.until(share::isFinishing);

        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        JSONObject topic = circles.shares.values().iterator().next();
        // The stub stores the shared page's title under "title" and its address under "linkUrl".
        assertEquals("春季读书节", topic.getString("title"));
        assertEquals("http://127.0.0.1/reading", topic.getString("linkUrl"));
        // 话题详情里点分享的网页，打开它的地址
        CircleDetailActivity detail = openDetail(topic.getString("id"));
        ListView list = detail.findViewById(R.id.shareDetailListView);
        int shared = row(list, "春季读书节");
        // Clicks the share block on a freshly built row of the topic's detail, without scrolling.
        list.getAdapter().getView(shared, null, list).findViewById(R.id.shareLayout).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        // The web screen is started with the page address in its PARAM_URL extra.
        assertEquals("http://127.0.0.1/reading", page.getStringExtra(CommonWebViewActivity.PARAM_URL));
    }
}
