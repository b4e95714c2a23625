/*
 * A row view for the settings WearableListView that inflates view_settings_item into itself and
 * keeps its image and text views. When the list centres the row, it enlarges and brightens both
 * views and saves the speed unit named by its text through SpeedUtils. When the row leaves the
 * centre, it shrinks and dims them, so scrolling alone chooses the unit.
 */
package com.miritor.speedwear.views;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritor.common.utils.SpeedUtils;
import com.miritor.speedwear.R;

public class SettingsItemView extends FrameLayout implements WearableListView.OnCenterProximityListener {

    private Context context;

    private ImageView image;
    private TextView text;

    public SettingsItemView(Context context) {
        super(context);

        this.context = context;

        // Passing this as the root attaches the layout's children, so the findViewById calls below
        // can find them.
        View.inflate(context, R.layout.view_settings_item, this);

        image = findViewById(R.id.settings_item_image);
        text = findViewById(R.id.settings_item_text);
    }

    @Override
    public void onCenterPosition(boolean animate) {
        image.animate().scaleX(0.95f).scaleY(0.95f).alpha(0.9f);
        text.animate().scaleX(0.95f).scaleY(0.95f).alpha(0.9f);

        // Store the unit whose name matches the centered item's text
        SpeedUtils.Unit unit = SpeedUtils.Unit.KMH;
        // The last matching unit wins. If no unit name equals the text, the KMH default is what
        // gets saved.
        for(SpeedUtils.Unit units : SpeedUtils.Unit.values()){
            if(units.getUnitName().equals(text.getText().toString())){
                unit = units;
            }
        }
        // This runs on every centring, so the stored unit always tracks the row last brought to
        // the centre.
        SpeedUtils.Companion.setUnit(context, unit);
    }

    @Override
    public void onNonCenterPosition(boolean animate) {
        image.animate().scaleX(0.8f).scaleY(0.8f).alpha(0.6f);
        text.animate().scaleX(0.8f).scaleY(0.8f).alpha(0.6f);
    }
}
