/*
 * Exercises binding a child to a parent account, both through two bind screens and through the
 * child tasks called directly, against a local AppServer with account and class routes. setUp
 * registers one parent, adds one child through ClassRoutes, keeps that child's generated
 * "sequence" as the account number the screens and tasks type in, and then logs the parent in. The
 * screen tests drive the widgets and wait through Idle for toasts, then read ClassRoutes.children
 * to see what the server stored. The task test sends each task through run, which turns the task's
 * callbacks into a returned Results.
 */
package com.selmelia.weike.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.asynctask.ChildAddTask;
import com.selmelia.weike.android.asynctask.ChildDelTask;
import com.selmelia.weike.android.asynctask.ChildrenInfoTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.Student;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.AccountRoutes;
import stubs.server.AppServer;
import stubs.server.ClassRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older child screens (bind by account and password, unbind) and the child tasks. */
@RunWith(RobolectricTestRunner.class)
public class AddChildTest {

    private AppServer server;
    private ClassRoutes classes;
    private LoginedUser parent;
    private String number;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        classes = new ClassRoutes(server);
        new AccountRoutes(server);
        server.addUser("p1", "13900000002", "abc123", 3, "李家长");
        // The child's account number is read from the record ClassRoutes returns rather than
        // fixed, so every later step uses whatever sequence was assigned.
        number = classes.addChild("k1", "小红", "xh1234").getString("sequence");
        // The parent is logged in only after the child exists, and the returned user is the first
        // parameter of every task in the task test.
        parent = Session.login("13900000002", "abc123");
    }

    @After
    public void tearDown() {
        // Removing the property after each test keeps a value from one run from reaching the next
        // test.
        System.clearProperty("weike.etohUrl");
        server.stop();
    }

    @Test
    public void aParentBindsAChildByAccountAndPasswordThenUnbindsIt() throws Exception {
        // An empty CHILD_LIST extra makes the screen open with no bound children, so after
        // binding, position 0 of the list is the child bound here.
        Intent intent = new Intent().putStringArrayListExtra(AddChildActivity2.CHILD_LIST, new ArrayList<String>());
        AddChildActivity2 screen = Robolectric.buildActivity(AddChildActivity2.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.textValue1)).setText(number);
        ((EditText) screen.findViewById(R.id.textValue2)).setText("xh1234");
        // The type spinner opens a popup window, and its list is reached through the application's
        // latest popup rather than through the screen.
        screen.findViewById(R.id.spinnerType).performClick();
        ListView types = shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // Position 1 of the type list is picked, and the next assertion shows the server stores
        // that choice as "52" for the child.
        types.performItemClick(null, 1, 1);
        screen.findViewById(R.id.buttonBind).performClick();
        Idle.until(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
        // ClassRoutes.children maps a parent id to its child ids, and each child id to the chosen
        // type.
        assertEquals("52", classes.children.get("p1").get("k1"));
        ListView children = screen.findViewById(R.id.childListView);
        // The row is built straight from the adapter, so its views can be read without laying out
        // the ListView.
        ViewGroup row = (ViewGroup) children.getAdapter().getView(0, null, children);
        assertEquals("小红", ((TextView) row.getChildAt(0)).getText().toString());

        screen.findViewById(R.id.rightBtn2).performClick();   // 编辑: the rows show their delete buttons
        // The row is rebuilt after the edit toggle because the earlier view was made before the
        // delete buttons were shown; child 2 of the row is that delete button.
        row = (ViewGroup) children.getAdapter().getView(0, null, children);
        row.getChildAt(2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.until(() -> "解除绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(classes.children.get("p1").containsKey("k1"));
        // A count of zero shows that the screen also drops the row locally, not just the server.
        assertEquals(0, children.getAdapter().getCount());
    }

    @Test
    public void theBindScreensRefuseAnEmptyField() throws Exception {
        // The older bind screen gets only the account number, with the password left empty, so it
        // must refuse with the password prompt.
        AddChildActivity add = Robolectric.buildActivity(AddChildActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.childUsername)).setText(number);
        add.findViewById(R.id.btnAdd).performClick();
        assertEquals("请输入孩子密码", ShadowToast.getTextOfLatestToast());

        Intent intent = new Intent().putStringArrayListExtra(AddChildActivity2.CHILD_LIST, new ArrayList<String>());
        AddChildActivity2 screen = Robolectric.buildActivity(AddChildActivity2.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.textValue1)).setText(number);
        ((EditText) screen.findViewById(R.id.textValue2)).setText("xh1234");
        // Both fields are filled here but the type spinner is never picked, so the refusal is
        // about the missing type.
        screen.findViewById(R.id.buttonBind).performClick();
        assertEquals("请选择家长类型！", ShadowToast.getTextOfLatestToast());
        // server.paths() records every requested path, so the absence of the add path proves that
        // neither refusal sent the add request.
        assertFalse(server.paths().contains("/family/homework/addStudent.htm"));
    }

    /**
     * A one-element array holds the outcome because a lambda cannot assign a local variable. Both
     * callbacks write the same slot, so a failure is returned just like a success, and Idle.until
     * blocks until one of them fires. Each raw parameter is wrapped in its own Params, in the
     * order given.
     */
    private static Results run(AbstractTask task, Object... params) throws Exception {
        Results[] done = new Results[1];
        task.setAsyncTaskSuccessCallback(results -> done[0] = results);
        task.setAsyncTaskFailCallback(results -> done[0] = results);
        Params[] wrapped = new Params[params.length];
        for (int i = 0; i < params.length; i++) {
            wrapped[i] = new Params(params[i]);
        }
        task.execute(wrapped);
        Idle.until(() -> done[0] != null);
        return done[0];
    }

    @Test
    public void theChildTasksAddListAndRemoveAChild() throws Exception {
        android.app.Application app = AppApplication.getApplication();
        // The parameters are the parent, the child's account number, the password and the type
        // "51"; a wrong password still comes back through a callback, carrying the server's
        // message.
        Results wrong = run(new ChildAddTask(app, false), parent, number, "wrong1", "51");
        assertEquals("孩子账号或密码错误", wrong.getMessage());
        Results added = run(new ChildAddTask(app, false), parent, number, "xh1234", "51");
        assertEquals("小红", ((Student) added.getObject()).getName());

        @SuppressWarnings("unchecked")
        List<Student> listed = (List<Student>) run(new ChildrenInfoTask(app, false), parent).getObject();
        assertEquals("k1", listed.get(0).getId());
        // Removal is by child id, and the second listing afterwards must be empty.
        assertTrue(run(new ChildDelTask(app, false), parent, "k1").isSuccess());
        assertTrue(((List<?>) run(new ChildrenInfoTask(app, false), parent).getObject()).isEmpty());
    }
}
