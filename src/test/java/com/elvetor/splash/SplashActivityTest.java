/*
 * Robolectric test checking that SplashActivity's load of "/operators" fills the shared AppData
 * lists that the prepaid screen later reads. It waits for the load, checks that the DTH and
 * operator config references point to the same list, then opens PrepaidActivity for operator AT.
 * It confirms the browse-plan and roffer buttons, the number-length check and the field-one picker
 * dialog.
 */
package com.elvetor.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvetor.R;
import com.elvetor.activity.PrepaidActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppConfig;
import unnamed.AppData;
import unnamed.RequestQueueProvider;
import unnamed.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void loadsTheOperatorDataThatTheRechargeScreensRead() throws Exception {
        TestServer.reset(RequestQueueProvider.class);
        AppData.fieldConfigs = null;
        // The reply marks roffer "yes", limits numbers to exactly 10 digits (minlength and
        // maxlength are both 10) and makes field 1 a dropdown with one option, Karnataka/KA.
        TestServer.reply("/operators", 200, "{\"operators\":[{\"operator\":\"AT\",\"code\":\"AIR\",\"simple\":\"yes\","
                + "\"roffer\":\"yes\",\"custinfo\":\"\",\"plan\":\"\"}],\"fieldconfigs\":[{\"operatorcode\":\"AT\","
                + "\"enabled\":\"true\",\"minlength\":10,\"maxlength\":10,\"field1enabled\":\"true\",\"field1type\":\"dropdown\"}],"
                + "\"field1options\":[{\"operatorcode\":\"AT\",\"name\":\"Karnataka\",\"code\":\"KA\"}],\"field2options\":[]}");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // fieldConfigs was set to null just above, so a non-null value shows that the splash load
        // has finished.
        TestServer.await(() -> AppData.fieldConfigs != null);
        // Field configs, DTH fields and operator configs are all the same list object, not copies.
        assertSame(AppData.fieldConfigs, AppData.dthFields);
        assertSame(AppData.fieldConfigs, AppData.operatorConfigs);
        assertEquals("KA", AppData.fieldOneOptions.get(0).getCode());

        // Nothing is seeded into the session here. The screen is opened only after the splash load
        // has finished, and it gets no name or service-type extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrepaidActivity.class)
                .putExtra(AppConfig.EXTRA_OPERATOR_CODE, "AT").putExtra(AppConfig.EXTRA_ICON_URL, "");
        PrepaidActivity screen = Robolectric.buildActivity(PrepaidActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mdi_browseplan).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mdi_roffer).getVisibility());
        ((EditText) screen.findViewById(R.id.input_prepaidnumber)).setText("9000000001");
        // Ten digits fall within the 10-to-10 length limit, so no number error is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.errorprepaidNumber).getVisibility());
        // The search button opens a dialog whose list shows the field-one option names, so item 0
        // is "Karnataka".
        screen.findViewById(R.id.search).performClick();
        ListView picker = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.banklist);
        assertEquals("Karnataka", picker.getAdapter().getItem(0));
    }
}
