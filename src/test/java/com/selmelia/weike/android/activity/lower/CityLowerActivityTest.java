/*
 * Walks a data-view hierarchy of lower units for a user whose record sets dataOption to 1. It
 * starts with a first list of units, then the units under the one clicked, and for a section the
 * schools under it. Each screen is built from the intent the previous screen started, so the tests
 * follow the path a tap would take. names reads what a screen's list currently shows.
 */
package com.selmelia.weike.android.activity.lower;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A bureau user's data view: the cities under the bureau, then the counties of the city picked. */
@RunWith(RobolectricTestRunner.class)
public class CityLowerActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        ClassCircleRoutes routes = new ClassCircleRoutes(server);
        // A unit added under a parent appears as that parent's child. c1 and d1 make the first
        // list, k1 and k2 sit under c1, x1 sits under d1, and h1 and h2 sit under the path d1/x1.
        server.addUser("b1", "13900000009", "abc123", 2, "赵局长").fluentPut("dataOption", 1);
        routes.addUnit("school1", "c1", "成都市");
        routes.addUnit("school1", "d1", "直属学校");
        routes.addUnit("c1", "k1", "武侯区");
        routes.addUnit("c1", "k2", "锦江区");
        routes.addUnit("d1", "x1", "高中");
        routes.addUnit("d1/x1", "h1", "第七中学");
        routes.addUnit("d1/x1", "h2", "树德中学");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The names a screen's list shows, in order. */
    private static String names(Activity activity) {
        ListView list = activity.findViewById(R.id.subscription_list);
        // Measuring and laying out the list makes it create its row views. The result has one
        // comma-terminated name per row and stays empty until data arrives, so a length above 0
        // serves as the loaded check.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.nameTitle)).getText()).append(',');
        }
        return names.toString();
    }

    @Test
    public void theCitiesThenTheCountiesOfThePickedCityAreListed() throws Exception {
        Session.login("13900000009", "abc123");
        CityLowerActivity cities = Robolectric.buildActivity(CityLowerActivity.class,
            new Intent(AppApplication.getApplication(), CityLowerActivity.class)).setup().get();
        Idle.until(() -> names(cities).length() > 0);
        assertEquals("成都市,直属学校,", names(cities));

        ListView list = cities.findViewById(R.id.subscription_list);
        ((ViewGroup) list.getChildAt(0)).findViewById(R.id.itemLayout).performClick();
        // Clicking the first row (成都市, c1) starts the county list. That screen is built from
        // exactly this intent, so k1 and k2 can only show if the intent identifies c1.
        Intent next = shadowOf(cities).getNextStartedActivity();
        assertEquals(CountyLowerListActivity.class.getName(), next.getComponent().getClassName());
        CountyLowerListActivity counties = Robolectric.buildActivity(CountyLowerListActivity.class, next).setup().get();
        Idle.until(() -> names(counties).length() > 0);
        assertEquals("武侯区,锦江区,", names(counties));
    }

    @Test
    public void theDirectSchoolsOfAPickedSectionAreListed() throws Exception {
        Session.login("13900000009", "abc123");
        CityLowerActivity cities = Robolectric.buildActivity(CityLowerActivity.class,
            new Intent(AppApplication.getApplication(), CityLowerActivity.class)).setup().get();
        Idle.until(() -> names(cities).length() > 0);
        ListView list = cities.findViewById(R.id.subscription_list);
        ((ViewGroup) list.getChildAt(1)).findViewById(R.id.itemLayout).performClick();
        // The second row (直属学校, d1) opens the section list rather than the county list.
        SectionsPowerListActivity sections = Robolectric.buildActivity(SectionsPowerListActivity.class,
            shadowOf(cities).getNextStartedActivity()).setup().get();
        ListView sectionList = sections.findViewById(R.id.me_list);
        // The section list is read through its adapter, not through names, and holds only x1.
        // Clicking position 0 needs no row view.
        Idle.until(() -> sectionList.getAdapter().getCount() == 1);
        sectionList.performItemClick(null, 0, 0);

        Intent next = shadowOf(sections).getNextStartedActivity();
        assertEquals(DirectlySchoolPowerListActivity.class.getName(), next.getComponent().getClassName());
        DirectlySchoolPowerListActivity schools = Robolectric.buildActivity(DirectlySchoolPowerListActivity.class,
            next).setup().get();
        Idle.until(() -> names(schools).length() > 0);
        assertEquals("第七中学,树德中学,", names(schools));
        ((ViewGroup) ((ListView) schools.findViewById(R.id.subscription_list)).getChildAt(1))
            .findViewById(R.id.itemLayout).performClick();
        // Clicking the second school row hands its id, h2, to the next screen under schoolItemId.
        assertEquals("h2", shadowOf(schools).getNextStartedActivity().getStringExtra("schoolItemId"));
    }
}
