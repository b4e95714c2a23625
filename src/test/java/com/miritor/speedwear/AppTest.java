package com.miritor.speedwear;

import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStore;
import com.miritor.speedwear.activities.MainActivity;
import com.miritor.speedwear.host.Watch;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Launches the app as Watch, the start, does; each test has an application of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    /**
     * The messages of the confirmations opened during the last launch.
     */
    protected List<String> shown;

    /**
     * A store that the tests alone hold, where Pro is owned.
     */
    protected static class PaidStore extends PlayStore {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = super.getPurchases(apiVersion, packageName, type, continuationToken);
            bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("pro");
            return bundle;
        }
    }

    protected MainActivity launch() throws Exception {
        return launch(new PlayStore());
    }

    protected MainActivity launch(IInAppBillingService.Stub store) throws Exception {
        app = Watch.device(store, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown = Watch.confirmations();
        return main;
    }

    protected static String text(android.app.Activity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    /**
     * Dexter and the Pro flag are statics, which outlive a test's application.
     */
    @After
    public void resetStatics() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("com.karumi.dexter.Dexter"), "instance", null);
        SpeedWear.Companion.setPRO_ACTIVATED(false);
    }
}
