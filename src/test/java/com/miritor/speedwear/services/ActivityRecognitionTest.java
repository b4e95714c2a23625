/*
 * Checks the activity-recognition chain. A started recognition service registers a callback
 * PendingIntent, and results sent through it start DetectedActivitiesIntentService. That service
 * posts an ongoing driving notification for IN_VEHICLE and clears it for STILL. Destroying the
 * recognition service drops the callback, and a boot broadcast starts recognition.
 */
package com.miritor.speedwear.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.miritor.speedwear.AppTest;
import com.miritor.speedwear.activities.MainActivity;
import com.miritor.speedwear.host.Watch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityRecognitionTest extends AppTest {

    /**
     * Skips started-service intents that have no component and asserts that the first named one is
     * of the given class.
     */
    private Intent nextStartedService(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent.getComponent() == null) { // the billing service's binding
            intent = shadowOf(app).getNextStartedService();
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void detect(DetectedActivitiesIntentService service, int type) throws Exception {
        // Sends one detected activity of the given type through the callback the recognition
        // service registered. The intent that the send started is then handed to the service by
        // hand, because Robolectric does not run started services itself.
        PendingIntent callback = ActivityRecognition.ActivityRecognitionApi.getCallbackIntent();
        callback.send(app, 0, new Intent().putExtra(ActivityRecognitionResult.EXTRA_RESULT,
                new ActivityRecognitionResult(new DetectedActivity(type))));
        service.onHandleIntent(nextStartedService(DetectedActivitiesIntentService.class));
    }

    @Test
    public void drivingPostsTheNotificationAndStillClearsIt() throws Exception {
        launch();
        // The recognition service is built from the intent the launch started, so it receives the
        // same extras.
        ServiceController<ActivityRecognitionService> recognition = Robolectric.buildService(
                ActivityRecognitionService.class, nextStartedService(ActivityRecognitionService.class)).create().startCommand(0, 1);
        Watch.idle();
        DetectedActivitiesIntentService service = Robolectric.buildIntentService(DetectedActivitiesIntentService.class).create().get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        detect(service, DetectedActivity.IN_VEHICLE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("You are currently driving. Open SpeedWear?", shadowOf(posted.get(0)).getContentText());
        // The ongoing flag keeps the notification from being swiped away, and its content intent
        // opens MainActivity.
        assertTrue((posted.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // IntentService stops between results, so the next one comes to a new instance.
        detect(Robolectric.buildIntentService(DetectedActivitiesIntentService.class).create().get(), DetectedActivity.STILL);
        // STILL removes the driving notification.
        assertEquals(0, shadowOf(notifications).size());

        recognition.destroy();
        // Destroying the service must unregister the callback, so none is left.
        assertNull(ActivityRecognition.ActivityRecognitionApi.getCallbackIntent());
    }

    @Test
    public void bootStartsRecognition() {
        // Uses the plain application rather than Watch.device, so no launch, permission or billing
        // bind happens first.
        app = org.robolectric.RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Watch.idle();
        nextStartedService(ActivityRecognitionService.class);
    }
}
