/*
 * Robolectric tests for the start-up gate that waits for a network connection before opening
 * SplashActivity. Connectivity is switched off and on through the shadow ConnectivityManager. The
 * tests check that the gate shows its offline panel, keeps checking until a network comes back,
 * and stops checking once it has been closed. Waits use TestServer.await because the gate acts
 * asynchronously after setup.
 */
package com.elvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.elvetor.R;
import com.elvetor.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Shared by the tests so that they can take out the active network and later put the same
     * NetworkInfo back.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void withNetworkStartsSplashAndFinishes() throws Exception {
        final SplashScreenActivity gate = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestServer.await(() -> gate.isFinishing());
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineShowsPanelAndPollsUntilNetworkComes() throws Exception {
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the gate shows its offline panel instead of moving on.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final SplashScreenActivity gate = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        final View panel = gate.findViewById(R.id.no_net_connection_view);
        TestServer.await(() -> panel.getVisibility() == View.VISIBLE);

        // Refreshing while still offline shows the no_network toast and starts nothing.
        gate.findViewById(R.id.refersh).performClick();
        assertEquals(gate.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(gate).getNextStartedActivity());

        gate.findViewById(R.id.setting_internet).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog button before the started
        // intent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(gate).getNextStartedActivity().getAction());

        // Restoring the network with no further tap shows that the gate keeps polling on its own
        // and then moves on to SplashActivity.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        TestServer.await(() -> gate.isFinishing());
        assertTrue(shadowOf(gate).getNextStartedActivity().getComponent().getClassName().endsWith("SplashActivity"));
    }

    @Test
    public void aGateClosedWhileOfflineStopsPolling() throws Exception {
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<SplashScreenActivity> gate = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final View panel = gate.get().findViewById(R.id.no_net_connection_view);
        TestServer.await(() -> panel.getVisibility() == View.VISIBLE);
        gate.get().onBackPressed();
        // The full teardown after back press simulates the user leaving while offline.
        gate.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Waits a fixed 2.5 seconds after the network returns. If polling were still running, it
        // would have started SplashActivity within that time.
        long end = System.currentTimeMillis() + 2500;
        TestServer.await(() -> System.currentTimeMillis() > end);
        assertEquals(null, shadowOf(gate.get()).getNextStartedActivity());
    }
}
