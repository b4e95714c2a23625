/*
 * Checks SpeedUtils' conversion and formatting in both units, and that a centred settings row
 * picks the unit from its text. The unit starts unset, so it reads as km/h.
 */
package com.miritor.speedwear;

import com.miritor.common.utils.SpeedUtils;
import com.miritor.speedwear.views.SettingsItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SpeedUtilsTest {

    @Test
    public void unitsConvertAndFormatMetresPerSecond() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        SpeedUtils.Companion utils = SpeedUtils.Companion;
        assertEquals(SpeedUtils.Unit.KMH, utils.getSelectedUnit(app));
        assertEquals(36f, utils.convertSpeed(app, 10f), 0.001f);
        // 10.2 m/s × 3.6 = 36.72, which rounds to 37.
        assertEquals("37 km/h", utils.formatSpeedWithUnits(app, 10.2f));

        utils.setUnit(app, SpeedUtils.Unit.MPH);
        // 26.8224 m/s × 2.2369363 is 60 mph within the tolerance, and it formats as "60 mph".
        assertEquals(60f, utils.convertSpeed(app, 26.8224f), 0.001f);
        assertEquals("60 mph", utils.formatSpeedWithUnits(app, 26.8224f));

        // A centred settings row whose text names no unit selects km/h.
        SettingsItemView row = new SettingsItemView(app);
        row.<android.widget.TextView>findViewById(R.id.settings_item_text).setText("knots");
        row.onCenterPosition(false);
        assertEquals("km/h", utils.getSelectedUnitName(app));
    }
}
