/*
 * Checks the speed page against simulated GPS fixes and the phone's data layer. It covers the live
 * speed, the top speed kept in default SharedPreferences under topSpeed in m/s, its reset, its
 * sync both ways on the /topSpeed path, the location-permission flow, connection failures, and the
 * unit chosen from the settings list. Screen values are converted from m/s by SpeedUtils, in km/h
 * unless a test picks mph.
 */
package com.miritor.speedwear;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WearableListView;

import com.android.vending.billing.PlayStore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.miritor.common.utils.SpeedUtils;
import com.miritor.common.views.SpeedView;
import com.miritor.speedwear.activities.MainActivity;
import com.miritor.speedwear.fragments.SpeedFragment;
import com.miritor.speedwear.host.Watch;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpeedFragmentTest extends AppTest {

    /**
     * Gives -1 when nothing was saved, a value no assertion expects, so a missing save fails
     * visibly.
     */
    private float savedTopSpeed() {
        return PreferenceManager.getDefaultSharedPreferences(app).getFloat("topSpeed", -1f);
    }

    @Test
    public void fixesDriveTheSpeedAndTheTopSpeed() throws Exception {
        MainActivity main = launch();
        Watch.fix(10f);
        // 10 m/s × 3.6 gives 36 km/h for both the view's speed and the top speed, while the stored
        // top stays at 10 m/s.
        assertEquals(36f, main.<SpeedView>findViewById(R.id.speedView).getCurrentSpeed(), 0.01f);
        assertEquals("36 km/h", text(main, R.id.topSpeedTextView));
        assertEquals(10f, savedTopSpeed(), 0f);

        // A slower fix of 5 m/s shows 18 but leaves the top at 10 m/s, because the top only rises.
        Watch.fix(5f);
        assertEquals("18", text(main, R.id.speedView));
        assertEquals("36 km/h", text(main, R.id.topSpeedTextView));
        assertEquals(10f, savedTopSpeed(), 0f);
    }

    @Test
    public void longPressResetsTheTopSpeed() throws Exception {
        MainActivity main = launch();
        Watch.fix(10f);
        // A long press on the speed view resets the top to 0, both on screen and in preferences.
        main.findViewById(R.id.speedView).performLongClick();
        assertEquals(List.of("Top speed reset"), Watch.confirmations());
        assertEquals("0 km/h", text(main, R.id.topSpeedTextView));
        assertEquals(0f, savedTopSpeed(), 0f);
    }

    @Test
    public void topSpeedSyncsWithThePhone() throws Exception {
        MainActivity main = launch();
        // A second client stands for the phone on the same data layer. Its listener records every
        // topSpeedKey put there, its own included, so phoneSaw ends as 20 from this put and then
        // 25 from the watch's fix.
        GoogleApiClient phone = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        phone.connect();
        Watch.idle();
        List<Float> phoneSaw = new ArrayList<>();
        Wearable.DataApi.addListener(phone, events -> events.forEach(event ->
                phoneSaw.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getFloat("topSpeedKey"))));

        PutDataMapRequest request = PutDataMapRequest.create("/topSpeed");
        request.getDataMap().putFloat("topSpeedKey", 20f);
        Wearable.DataApi.putDataItem(phone, request.asPutDataRequest());
        Watch.idle();
        // The phone's 20 m/s becomes the new top: 20 × 3.6 = 72 km/h on screen, and 20 in
        // preferences.
        assertEquals("72 km/h", text(main, R.id.topSpeedTextView));
        assertEquals(20f, savedTopSpeed(), 0f);

        Watch.fix(25f);
        assertEquals(List.of(20f, 25f), phoneSaw);
    }

    @Test
    public void refusedPermissionIsReported() throws Exception {
        // Without the granted permission, the launch starts Dexter's permission activity, which
        // opens first. Answering DENIED to its request must produce the warning.
        Watch.device(new PlayStore(), false);
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity dexter = Watch.openStarted().get(0);
        int requestCode = shadowOf(dexter).getLastRequestedPermission().requestCode;
        dexter.onRequestPermissionsResult(requestCode, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("GPS permission required"), Watch.confirmations());
    }

    @Test
    public void afterTheRationaleThePermissionCanStillBeGranted() throws Exception {
        app = Watch.device(new PlayStore(), false);
        // With the rationale flag set, a confirmation is started after the permission activity, at
        // index 1.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Activity> opened = Watch.openStarted();
        assertTrue(opened.get(1) instanceof ConfirmationActivity);
        Activity dexter = opened.get(0);
        int requestCode = shadowOf(dexter).getLastRequestedPermission().requestCode;
        // The grant is recorded on the application before the result is delivered, so a later
        // permission check passes. The shown top speed then proves that fixes are read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        dexter.onRequestPermissionsResult(requestCode, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Watch.idle();
        Watch.fix(10f);
        assertEquals("36 km/h", text(main, R.id.topSpeedTextView));
    }

    @Test
    public void aConnectionFailureWithoutAMessageIsReported() throws Exception {
        MainActivity main = launch();
        // The speed fragment is the first of the adapter's fragments.
        SpeedFragment speed = (SpeedFragment) ((MainActivity.ViewPagerAdapter) main.<GridViewPager>findViewById(R.id.viewPager).getAdapter()).getFragments()[0];
        // The result built here carries no error message, and the fragment must still confirm a
        // generic failure.
        speed.onConnectionFailed(new ConnectionResult(null));
        assertEquals(List.of("Play services connection failed"), Watch.confirmations());
    }

    @Test
    public void centringAUnitSelectsIt() throws Exception {
        MainActivity main = launch();
        Watch.fix(10f);
        // MPH's ordinal is 1. Centring that row selects mph, and the stored top of 10 m/s redraws
        // as 22 mph (10 × 2.2369 ≈ 22.37, rounded).
        main.<WearableListView>findViewById(R.id.settingsListView).scrollToPosition(SpeedUtils.Unit.MPH.ordinal());
        assertEquals(SpeedUtils.Unit.MPH, SpeedUtils.Companion.getSelectedUnit(app));
        assertEquals("22 mph", text(main, R.id.topSpeedTextView));
        assertEquals("mph", text(main, R.id.speedUnitsTextView));
    }
}
