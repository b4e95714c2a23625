/*
 * Checks the 0-60 mph acceleration feature on a simulated watch: the best stored time on the main
 * page, the Pro purchase gate on the start button, the long-press reset, and how the test activity
 * reacts to a sequence of GPS speeds. Times are written straight into the default Realm. Fixes,
 * started activities and confirmations go through Watch, so each assertion reads what the screen
 * shows after the main looper has run.
 */
package com.miritor.speedwear;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.miritor.common.models.AccelerationTime;
import com.miritor.common.utils.SpeedUtils;
import com.miritor.speedwear.activities.AccelerationActivity;
import com.miritor.speedwear.activities.MainActivity;
import com.miritor.speedwear.host.Watch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccelerationTest extends AppTest {

    /**
     * Writes one AccelerationTime per given time in a single transaction, then runs the main
     * looper so work posted by the write is handled before the caller reads the page.
     */
    private static void store(double... times) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            for (double time : times) {
                r.createObject(AccelerationTime.class).setTime(time);
            }
        });
        Watch.idle();
    }

    /**
     * Launches with PaidStore, which owns Pro, so the start button opens the test rather than the
     * purchase. The first activity the click started must be AccelerationActivity.
     */
    private AccelerationActivity startTest() throws Exception {
        MainActivity main = launch(new PaidStore());
        main.findViewById(R.id.accelerationStartButton).performClick();
        List<Activity> opened = Watch.openStarted();
        assertTrue(opened.get(0) instanceof AccelerationActivity);
        return (AccelerationActivity) opened.get(0);
    }

    @Test
    public void pageShowsTheBestStoredTime() throws Exception {
        MainActivity main = launch();
        assertEquals("No time set", text(main, R.id.accelerationBestTimeTextView));
        // With 7.5, 5.5 and 6.1 stored, the page shows the smallest, 5.5.
        store(7.5, 5.5, 6.1);
        assertEquals("5.5s", text(main, R.id.accelerationBestTimeTextView));
    }

    @Test
    public void startWithoutProOffersThePurchase() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.accelerationStartButton).performClick();
        // Without Pro the click goes to the purchase, which the default PlayStore does not
        // complete, so the click ends in a failure confirmation instead of the test.
        assertEquals(List.of("Failed to purchase SpeedWear Pro. Error: 3"), Watch.confirmations());
    }

    @Test
    public void purchaseResultActivatesPro() throws Exception {
        MainActivity main = launch();
        // Delivers a result as if the purchase flow returned under request code 10 with RESULT_OK,
        // which the assertion expects to activate Pro.
        shadowOf(main).callOnActivityResult(10, Activity.RESULT_OK, new Intent());
        assertEquals(List.of("SpeedWear Pro activated!"), Watch.confirmations());
    }

    @Test
    public void longPressResetsTheTime() throws Exception {
        MainActivity main = launch();
        store(5.5);
        // A long press clears the stored times, and the page falls back to "No time set".
        main.findViewById(R.id.accelerationStartButton).performLongClick();
        assertEquals(List.of("0-60mph time reset"), Watch.confirmations());
        assertEquals("No time set", text(main, R.id.accelerationBestTimeTextView));
    }

    @Test
    public void stopThenSixtyMphSavesTheTime() throws Exception {
        AccelerationActivity test = startTest();
        // Speeds are in m/s. 0 is a stop, 5 m/s (about 11 mph) starts the timing, and 27 m/s (27 ×
        // 2.2369 ≈ 60.4 mph) passes 60 mph and ends the run.
        Watch.fix(0f);
        assertEquals("Start driving to begin the acceleration test.", text(test, R.id.accelerationHelperTextView));
        Watch.fix(5f);
        assertEquals("Calculating 0-60mph", text(test, R.id.accelerationHelperTextView));
        Watch.fix(27f);
        assertEquals("Test complete", text(test, R.id.accelerationHelperTextView));
        String result = text(test, R.id.accelerationTimeTextView);
        // The figure depends on the clock time between fixes, so only its shape is checked:
        // digits, one decimal, then s.
        assertTrue(result, result.matches("\\d+\\.\\ds"));

        // The async query fills in only when the main looper runs, so the idle below must come
        // before size is read.
        RealmResults<AccelerationTime> times = Realm.getDefaultInstance().where(AccelerationTime.class).findAllSortedAsync("time");
        Watch.idle();
        assertEquals(1, times.size());
        assertEquals(SpeedUtils.MPH_60, times.get(0).getType());
        // The stored time printed with an s must equal the shown text, so the saved value carries
        // the same single decimal.
        assertEquals(result, times.get(0).getTime() + "s");

        Thread.sleep(250); // the timer's next ticks
        // Two more seconds of looper time let any pending ticks and the finish run; the shown time
        // must not change after completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(result, text(test, R.id.accelerationTimeTextView));
        assertTrue(test.isFinishing());
    }

    @Test
    public void movingBeforeAStopOrStoppingMidRunDoesNotTime() throws Exception {
        AccelerationActivity test = startTest();
        // A first fix that is already moving is refused, because timing only starts from a stop.
        Watch.fix(5f);
        assertEquals("Come to a stop to perform an acceleration test.", text(test, R.id.accelerationHelperTextView));
        Watch.fix(0f);
        Watch.fix(5f);
        // Moving and then stopping again abandons the run, and the shown time goes back to 0s.
        Watch.fix(0f);
        assertEquals("0s", text(test, R.id.accelerationTimeTextView));
        Watch.fix(5f);
        // Moving right after the abandoned run still asks for a stop. After the sleep the time is
        // still 0s, so no timer kept counting.
        assertEquals("Come to a stop to perform an acceleration test.", text(test, R.id.accelerationHelperTextView));
        Thread.sleep(250);
        Watch.idle();
        assertEquals("0s", text(test, R.id.accelerationTimeTextView));
        assertFalse(test.isFinishing());
    }

    @Test
    public void closingTheTestMidRunStopsTheTimer() throws Exception {
        launch();
        // Builds AccelerationActivity directly rather than through the start button, so the Pro
        // gate is not involved.
        ActivityController<AccelerationActivity> test = Robolectric.buildActivity(AccelerationActivity.class).setup();
        // Opens and clears whatever the setup started, so it does not stay queued for the later
        // idle.
        Watch.openStarted();
        Watch.fix(0f);
        Watch.fix(5f);
        // Tearing the activity down mid-run must stop its timer. The sleeps and the idle around
        // this give a timer that is still running the chance to post.
        test.pause().stop().destroy();
        Thread.sleep(250);
        Watch.idle();
        Thread.sleep(250);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle()); // no tick has posted since
    }
}
