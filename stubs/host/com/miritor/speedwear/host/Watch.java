/*
 * The start: the app's host, here Robolectric in place of a watch. It does the host's part and no
 * more: the application from the manifest, MainActivity started as the launcher does, the location
 * permission granted on a device with GPS, the Play Store's billing service bound (the unpaid
 * stand-in), and each activity the app starts opened in turn. It reads GPS fixes, speeds in m/s,
 * one a line, from the file named on the command or standard input, hands each to the device's
 * LocationManager, and prints after each what the screen shows.
 */
package com.miritor.speedwear.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.activity.ConfirmationActivity;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStore;
import com.miritor.common.views.SpeedView;
import com.miritor.speedwear.R;
import com.miritor.speedwear.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Watch {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("watch.fixes", args[0]);
        }
        Result result = new JUnitCore().run(Watch.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        device(new PlayStore(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(main, confirmations());
        String file = System.getProperty("watch.fixes");
        BufferedReader reader = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (!line.isBlank()) {
                fix(Float.parseFloat(line.trim()));
                show(main, confirmations());
            }
        }
    }

    private static void show(Activity main, List<String> confirmations) {
        System.out.println("speed " + main.<SpeedView>findViewById(R.id.speedView).getText()
                + " | top " + main.<TextView>findViewById(R.id.topSpeedTextView).getText()
                + " | unit " + main.<TextView>findViewById(R.id.speedUnitsTextView).getText()
                + (confirmations.isEmpty() ? "" : " | shows " + String.join(", ", confirmations)));
    }

    /**
     * A watch whose store answers as the given binder, with the location permission granted or not
     * and with GPS.
     */
    public static Application device(IInAppBillingService.Stub store, boolean locationGranted) {
        Application app = RuntimeEnvironment.getApplication();
        if (locationGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        // Background work runs at once, its results come on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return app;
    }

    /**
     * Opens each of its own activities that the app has started, in turn, and returns them.
     */
    @SuppressWarnings("unchecked")
    public static List<Activity> openStarted() throws ClassNotFoundException {
        List<Activity> opened = new ArrayList<>();
        idle();
        for (Intent intent = next(); intent != null; intent = next()) {
            if (intent.getComponent() == null) {
                continue; // the system's own, such as the permission request
            }
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            opened.add(Robolectric.buildActivity(type, intent).setup().get());
            idle();
        }
        return opened;
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Opens each activity the app has started and returns the messages of the confirmations.
     */
    public static List<String> confirmations() throws ClassNotFoundException {
        List<String> messages = new ArrayList<>();
        for (Activity activity : openStarted()) {
            if (activity instanceof ConfirmationActivity) {
                messages.add(activity.getIntent().getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));
            }
        }
        return messages;
    }

    /**
     * A GPS fix at this speed in m/s, and the 600 ms that follow it.
     */
    public static void fix(float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
