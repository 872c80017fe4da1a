/*
 * Tests the parent's child-management screens against a stub whose class routes keep, per parent
 * id, a map from child id to a relation code. Each screen is built from the intent its predecessor
 * started, and results are handed back by hand, so the flows match real navigation. The flows
 * cover creating and binding a child, changing the relation, renaming, resetting the password and
 * unbinding, plus the refusals for a wrong password and an empty name. In the stub's records, 母亲
 * is stored as "52" and 父亲 as "51".
 */
package com.selmelia.weike.android.activity.mychild;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;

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

import stubs.server.AppServer;
import stubs.server.ClassRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My children: create a child account, bind one, change the relation, unbind, and the checks the screens make. */
@RunWith(RobolectricTestRunner.class)
public class MyChildTest {

    private AppServer server;
    /**
     * Holds children per parent and class members, and seeds children, classes and bindings.
     */
    private ClassRoutes classes;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        classes = new ClassRoutes(server);
        // mapType 100: the account may manage its children (the screens show the edit controls only then)
        server.addUser("p1", "13900000002", "abc123", 3, "李家长").fluentPut("nickName", "李家长").put("mapType", 100);
        Session.login("13900000002", "abc123");
    }

    @After
    public void tearDown() {
        // Cleared after each test, so any weike.etohUrl value set during a run does not reach the
        // next test.
        System.clearProperty("weike.etohUrl");
        server.stop();
    }

    /**
     * Creates, starts and resumes the screen with the given intent. An empty Intent serves screens
     * that need no extras.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen started for the given class (other intents started meanwhile are passed over). */
    private static Intent started(Activity from, Class<?> screen) throws Exception {
        // A one-element array carries the match out of the lambda, which can only capture
        // effectively final locals. Each poll drains the started-activity queue, so intents for
        // other screens are consumed and lost to later calls.
        Intent[] found = new Intent[1];
        Idle.until(() -> {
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

    private static List<String> rows(ListView list) {
        // Each row is built through the adapter with no recycled view, so rows can be read even if
        // the list is not laid out. A row is either a TextView itself or holds one with id
        // nameText.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(R.id.nameText);
            rows.add(text.getText().toString());
        }
        return rows;
    }

    /** Picks a relation in the chooser the caller opened; hands its result back when the caller waits for one. */
    private static MyChildRelationshipChoseActivity chooseRelation(Activity caller, String relation) throws Exception {
        // The chooser is built from the intent the caller started, so the result handed back at
        // the end answers that request.
        Intent request = started(caller, MyChildRelationshipChoseActivity.class);
        MyChildRelationshipChoseActivity chooser = open(MyChildRelationshipChoseActivity.class, request);
        ListView list = chooser.findViewById(R.id.listView);
        int position = rows(list).indexOf(relation);
        // Rows only exist as list children after layout. Waiting until the child count passes the
        // position lets the click pass the real row view.
        Idle.until(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, 0);
        chooser.findViewById(R.id.rightBtn2).performClick();
        Idle.until(chooser::isFinishing);
        // The shadow does not forward a finished activity's result, so the chooser's code and
        // intent are delivered to the caller's onActivityResult here.
        shadowOf(caller).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        return chooser;
    }

    @Test
    public void aParentCreatesAChildAccountThatShowsInTheList() throws Exception {
        MyChildListActivity list = open(MyChildListActivity.class, new Intent());
        list.findViewById(R.id.rightBtn).performClick();
        // Item 1 of the dialog that rightBtn opens is the choice that starts the create screen.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);

        MyChildToCreateChildActivity create = open(MyChildToCreateChildActivity.class,
            started(list, MyChildToCreateChildActivity.class));
        ((EditText) create.findViewById(R.id.nameEt)).setText("小明");
        ((EditText) create.findViewById(R.id.passwordEt)).setText("xm1234");
        create.findViewById(R.id.relationArea).performClick();
        chooseRelation(create, "母亲");
        create.findViewById(R.id.rightBtn2).performClick();
        // The create screen returns to the child list once the account exists, so after this wait
        // the stub already holds the new child.
        started(create, MyChildListActivity.class);

        // The parent had no children before, so the first key is the new child's id. Its relation
        // must be code 52, for 母亲, and its password the one typed.
        String childId = classes.children.get("p1").keySet().iterator().next();
        assertEquals("52", classes.children.get("p1").get(childId));
        assertEquals("xm1234", server.users.get(childId).getString("password"));
        ListView children = list.findViewById(R.id.me_list);
        Idle.until(() -> rows(children).contains("小明"));
    }

    @Test
    public void aChildIsBoundByItsAccountAndPassword() throws Exception {
        // addChild returns the child's record; its sequence is the account number typed into the
        // bind form.
        String number = classes.addChild("k1", "小红", "xh1234").getString("sequence");
        MyChildToBindActivity bind = open(MyChildToBindActivity.class, new Intent());
        ((EditText) bind.findViewById(R.id.passwordEt01)).setText(number);
        ((EditText) bind.findViewById(R.id.passwordEt02)).setText("xh1234");
        bind.findViewById(R.id.rightBtn2).performClick();

        MyChildToBindTwoActivity confirm = open(MyChildToBindTwoActivity.class,
            started(bind, MyChildToBindTwoActivity.class));
        assertEquals("孩子姓名：小红", ((TextView) confirm.findViewById(R.id.name)).getText().toString());
        confirm.findViewById(R.id.content).performClick();
        chooseRelation(confirm, "父亲");
        confirm.findViewById(R.id.rightBtn2).performClick();
        started(confirm, MyChildListActivity.class);
        // Binding with 父亲 stores code 51 for k1 under the parent.
        assertEquals("51", classes.children.get("p1").get("k1"));
    }

    @Test
    public void aWrongPasswordFindsNoChildAndAnEmptyNameCreatesNone() throws Exception {
        String number = classes.addChild("k1", "小红", "xh1234").getString("sequence");
        MyChildToBindActivity bind = open(MyChildToBindActivity.class, new Intent());
        ((EditText) bind.findViewById(R.id.passwordEt01)).setText(number);
        ((EditText) bind.findViewById(R.id.passwordEt02)).setText("wrong1");
        bind.findViewById(R.id.rightBtn2).performClick();
        // A wrong password ends with a toast and no next screen.
        Idle.until(() -> "孩子账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(bind).getNextStartedActivity());

        MyChildToCreateChildActivity create = open(MyChildToCreateChildActivity.class, new Intent());
        ((EditText) create.findViewById(R.id.passwordEt)).setText("xm1234");
        create.findViewById(R.id.rightBtn2).performClick();
        assertEquals("孩子姓名不能为空!", ShadowToast.getTextOfLatestToast());
        // An empty name is refused before any request, so the create path never appears among the
        // stub's requested paths.
        assertFalse(server.paths().contains("/group/2/createChildAccount.htm"));
    }

    @Test
    public void theParentSeesTheChildsClassChangesTheRelationThenUnbindsTheChild() throws Exception {
        classes.addChild("k1", "小红", "xh1234");
        // Relation 52 makes the info screen show 母亲. Membership of c1 makes the child's class list
        // visible, with that class in it.
        classes.bind("p1", "k1", "52");
        classes.addClass("c1", "三年级一班", "t1");
        classes.members.get("c1").add("k1");
        Intent intent = new Intent().putExtra(MyChildInfoActivity.CHILDID, "k1")
            .putExtra(MyChildInfoActivity.CHILDNAME, "小红");
        MyChildInfoActivity info = open(MyChildInfoActivity.class, intent);
        TextView relation = info.findViewById(R.id.relationTv);
        Idle.until(() -> "母亲".contentEquals(relation.getText()));
        ListView classList = info.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, classList.getVisibility());
        View row = classList.getAdapter().getView(0, null, classList);
        assertEquals("三年级一班", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());

        info.findViewById(R.id.subjectArea).performClick();
        chooseRelation(info, "父亲");
        assertEquals("51", classes.children.get("p1").get("k1"));
        Idle.until(() -> "父亲".contentEquals(relation.getText()));

        info.findViewById(R.id.rightBtnArea).performClick();
        List<View> found = new ArrayList<View>();
        // The options dialog is searched for the 解绑孩子 text. The double cast lets the List be
        // passed where findViewsWithText wants an ArrayList<View>.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(
            (ArrayList<View>) (ArrayList<?>) found, "解绑孩子", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Unbinding asks again in an AlertDialog. Confirming it makes the stub drop k1 and the
        // screen finish.
        Idle.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.until(info::isFinishing);
        assertFalse(classes.children.get("p1").containsKey("k1"));
    }

    @Test
    public void theParentRenamesTheChildAndResetsItsPassword() throws Exception {
        classes.addChild("k1", "小红", "xh1234").put("mapType", 100);
        classes.bind("p1", "k1", "52");
        Intent intent = new Intent().putExtra(MyChildInfoActivity.CHILDID, "k1")
            .putExtra(MyChildInfoActivity.CHILDNAME, "小红");
        MyChildInfoActivity info = open(MyChildInfoActivity.class, intent);
        TextView name = info.findViewById(R.id.childNameTv);
        Idle.until(() -> "小红".contentEquals(name.getText()));

        info.findViewById(R.id.childNameArea).performClick();
        Intent request = started(info, MyChildModifyChildNameActivity.class);
        MyChildModifyChildNameActivity rename = open(MyChildModifyChildNameActivity.class, request);
        ((EditText) rename.findViewById(R.id.content)).setText("李小红");
        rename.findViewById(R.id.rightBtn2).performClick();
        // The stub holds the new name once the rename screen finishes, but the info screen only
        // shows it after the result is handed back.
        Idle.until(rename::isFinishing);
        assertEquals("李小红", server.users.get("k1").getString("realName"));
        shadowOf(info).receiveResult(request, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("李小红", name.getText().toString());

        info.findViewById(R.id.pwdArea).performClick();
        MyChildModifyChildPasswordActivity reset = open(MyChildModifyChildPasswordActivity.class,
            started(info, MyChildModifyChildPasswordActivity.class));
        ((EditText) reset.findViewById(R.id.passwordEt01)).setText("xh5678");
        ((EditText) reset.findViewById(R.id.passwordEt02)).setText("xh5678");
        // Both entries match, so the reset is accepted: a success toast appears and the new
        // password is stored for k1.
        reset.findViewById(R.id.rightBtn2).performClick();
        Idle.until(reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("xh5678", server.users.get("k1").getString("password"));
    }
}
