/*
 * Checks the main screen on a simulated watch. It covers the three pages the pager builds from its
 * adapter, the navigation drawer that follows them, the GPS warning on a device without GPS, and
 * Pro activation when the store reports it owned. Each launch goes through AppTest, which stores
 * in shown the confirmations that launch opened.
 */
package com.miritor.speedwear;

import android.content.pm.PackageManager;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.drawer.WearableNavigationDrawer;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;
import com.miritor.speedwear.activities.MainActivity;
import com.miritor.speedwear.host.Watch;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void launchShowsThePagesAndPeeksTheDrawer() throws Exception {
        MainActivity main = launch();
        GridViewPager pager = main.findViewById(R.id.viewPager);
        // The pager makes one child per column of row 0, so three children means the speed,
        // settings and acceleration pages, in that order.
        assertEquals(3, pager.getChildCount());
        assertEquals(View.VISIBLE, pager.getChildAt(0).getVisibility());
        assertNotNull(pager.getChildAt(0).findViewById(R.id.speedView));
        assertNotNull(pager.getChildAt(1).findViewById(R.id.settingsListView));
        assertNotNull(pager.getChildAt(2).findViewById(R.id.accelerationStartButton));
        WearableNavigationDrawer drawer = main.findViewById(R.id.navigationDrawer);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals("Acceleration", ((TextView) drawer.getChildAt(2)).getText().toString());
        assertTrue(drawer.getChildAt(0).isSelected());
        // A launch with GPS and the permission granted opens no confirmation.
        assertEquals(List.of(), shown);
    }

    @Test
    public void drawerAndPagerMoveEachOther() throws Exception {
        MainActivity main = launch();
        GridViewPager pager = main.findViewById(R.id.viewPager);
        WearableNavigationDrawer drawer = main.findViewById(R.id.navigationDrawer);

        // Clicking the third drawer item shows page 2 and hides page 0.
        drawer.getChildAt(2).performClick();
        assertEquals(View.GONE, pager.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, pager.getChildAt(2).getVisibility());

        // The second argument is the column. Selecting column 1 must move the drawer's selection
        // to item 1 and off item 2.
        pager.setCurrentItem(0, 1);
        assertTrue(drawer.getChildAt(1).isSelected());
        assertFalse(drawer.getChildAt(2).isSelected());
    }

    @Test
    public void withoutPhoneOrGpsTheGpsIsNotEnabled() throws Exception {
        launch();
        assertEquals(List.of(), shown);
        // GPS is switched off only after the first launch, so only the second MainActivity reports
        // it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(List.of("GPS not enabled"), Watch.confirmations());
    }

    @Test
    public void ownedProActivatesPro() throws Exception {
        // PRO_ACTIVATED is static. The unpaid store leaves it false, and the second launch, whose
        // store lists the pro item, sets it. resetStatics clears it after each test.
        launch(new PlayStore());
        assertFalse(SpeedWear.Companion.getPRO_ACTIVATED());
        launch(new PaidStore());
        assertTrue(SpeedWear.Companion.getPRO_ACTIVATED());
    }
}
