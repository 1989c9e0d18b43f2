/*
 * Robolectric tests for the grid screen that lists role-dependent report items or "more" menu
 * items and opens the screen for a tapped item. setUp writes a logged-in session into the
 * "session" preferences. Each test then adds a role and allow flags and starts the activity with
 * service type "R" for the main grid, "S" for the more menu, or null for none. Item identity is
 * checked through the ServiceItem ids the adapter holds, in order. Logout is tested with and
 * without a SplashActivity having been built first.
 */
package com.elvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elvetor.R;
import com.elvetor.splash.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppConfig;
import unnamed.ServiceItem;

@RunWith(RobolectricTestRunner.class)
public class ReportServicesActivityTest {

    private SharedPreferences session;

    @Before
    public void setUp() {
        // The listener is static and would carry over from a test that built SplashActivity.
        // Clearing it keeps the no-listener logout test independent of test order.
        AppConfig.sessionListener = null;
        session = RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE);
        session.edit().clear().putString("state", "login").putString("mobile", "9000000001")
                .putString("password", "secret").commit();
    }

    private ReportServicesActivity start(String serviceType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportServicesActivity.class)
                .putExtra(AppConfig.EXTRA_TITLE, "Services").putExtra(AppConfig.EXTRA_SERVICE_TYPE, serviceType);
        return Robolectric.buildActivity(ReportServicesActivity.class, intent).setup().get();
    }

    /**
     * Collects ids in adapter order, so the asserted strings check both which items appear and
     * their sequence.
     */
    private static List<Integer> ids(GridView grid) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add(((ServiceItem) grid.getAdapter().getItem(i)).getServiceId());
        }
        return ids;
    }

    /**
     * Precondition: the id must be in the grid, since a missing id gives position -1. Returns null
     * when the tap started no activity.
     */
    private static Intent tap(ReportServicesActivity activity, int serviceId) {
        GridView grid = activity.findViewById(R.id.gridviewtabmore);
        int position = ids(grid).indexOf(serviceId);
        // A real item view is built from the adapter because performItemClick passes it on to the
        // click listener.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, serviceId);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainGridListsRoleItemsAndOpensTheirScreens() {
        session.edit().putString("role", "SDealer").putString("allowaddbalance", "true")
                .putString("allowreversebalance", "true").putString("allowcreatemdealer", "true")
                .putString("allowcreatedealer", "true").putString("allowcreatevendor", "true").commit();
        ReportServicesActivity activity = start("R");
        GridView grid = activity.findViewById(R.id.gridviewtabmore);
        // With every allow flag set for SDealer, all role items come before the common ones.
        assertEquals("[101, 102, 103, 104, 105, 107, 0, 2, 9, 11, 7]", ids(grid).toString());
        assertEquals("Services", ((TextView) activity.findViewById(R.id.more_text)).getText().toString());
        TextView title = grid.getAdapter().getView(1, null, grid).findViewById(R.id.service_title);
        // For this role and these flags the second item is titled CR_DR; in the MDealer case below
        // it is titled CR.
        assertEquals(activity.getString(R.string.CR_DR), title.getText().toString());

        Intent list = tap(activity, 104);
        assertEquals(UserListActivity.class.getName(), list.getComponent().getClassName());
        // The create item for 104 opens the user list with the user type passed as an extra.
        assertEquals("Dealer", list.getStringExtra(AppConfig.EXTRA_USER_TYPE));
        assertEquals(FundTransferActivity.class.getName(), tap(activity, 9).getComponent().getClassName());
    }

    @Test
    public void rolesAndFlagsChooseTheItems() {
        session.edit().putString("role", "MDealer").putString("allowaddbalance", "true")
                .putString("allowcreatemdealer", "true").putString("allowcreatedealer", "true")
                .putString("allowupdatepaymentrequests", "true").commit();
        GridView grid = start("R").findViewById(R.id.gridviewtabmore);
        assertEquals("[101, 102, 104, 106, 107, 0, 2, 9, 11, 7]", ids(grid).toString());
        TextView title = grid.getAdapter().getView(1, null, grid).findViewById(R.id.service_title);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.CR), title.getText().toString());

        // Edits are only added to, never cleared, so this Dealer start still has the flags set for
        // MDealer above.
        session.edit().putString("role", "Dealer").putString("allowcreatevendor", "true").commit();
        assertEquals("[101, 102, 105, 106, 107, 0, 2, 9, 11, 7]", ids((GridView) start("R").findViewById(R.id.gridviewtabmore)).toString());

        session.edit().putString("role", "Retailer").putString("enablekyc", "true").putString("separatedmrbalance", "true")
                .putString("allowrequestpayment", "true").commit();
        assertEquals("[0, 1, 2, 3, 6, 9, 10, 11, 12, 7, 8]", ids((GridView) start("R").findViewById(R.id.gridviewtabmore)).toString());

        // a title without a service type opens the screen without a grid
        assertEquals("Services", ((TextView) start(null).findViewById(R.id.more_text)).getText().toString());
    }

    @Test
    public void moreMenuRoutesProfileByBothFlags() {
        ReportServicesActivity activity = start("S");
        assertEquals(10, ((GridView) activity.findViewById(R.id.gridviewtabmore)).getAdapter().getCount());
        // The profile item opens MainProfileActivity unless both profilecompleted and
        // profileapproved are "true". The flags are read at tap time, so the same activity can be
        // tapped again after each edit.
        assertEquals(MainProfileActivity.class.getName(), tap(activity, 14).getComponent().getClassName());
        session.edit().putString("profilecompleted", "true").commit();
        assertEquals(MainProfileActivity.class.getName(), tap(activity, 14).getComponent().getClassName());
        session.edit().putString("profileapproved", "true").commit();
        assertEquals(ProfileActivity.class.getName(), tap(activity, 14).getComponent().getClassName());
        assertEquals(ContactUsActivity.class.getName(), tap(activity, 19).getComponent().getClassName());
    }

    @Test
    public void logoutNotifiesTheSplashResetsSessionAndCloses() {
        // The only difference from the no-listener test is this SplashActivity, and without it
        // logout does nothing. So building it supplies what logout needs to go ahead.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ReportServicesActivity activity = start("S");
        Intent launcher = tap(activity, 20);
        assertTrue(activity.isFinishing());
        assertEquals("logout", session.getString("state", null));
        // Logout marks the state as "logout" and blanks the saved credentials rather than removing
        // them.
        assertEquals("", session.getString("mobile", null));
        assertEquals("", session.getString("password", null));
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        // CLEAR_TASK makes the gate the only screen left after logout.
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void logoutWithoutListenerKeepsSession() {
        ReportServicesActivity activity = start("S");
        assertEquals(null, tap(activity, 20));
        assertFalse(activity.isFinishing());
        assertEquals("login", session.getString("state", null));
    }
}
