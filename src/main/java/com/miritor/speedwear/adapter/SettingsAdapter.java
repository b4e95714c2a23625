/*
 * Supplies SettingsItem entries to a WearableListView. Each row is a new SettingsItemView built
 * from the stored context. onBindViewHolder fetches the entry at the given position and fills that
 * row's text and icon views, found by id. The list is kept by reference, so the rows and their
 * count follow whatever the caller's list holds.
 */
package com.miritor.speedwear.adapter;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritor.speedwear.R;
import com.miritor.speedwear.models.SettingsItem;
import com.miritor.speedwear.views.SettingsItemView;

import java.util.List;

public class SettingsAdapter extends WearableListView.Adapter {

    private Context context;
    private List<SettingsItem> settingsItems;

    public SettingsAdapter(Context context, List<SettingsItem> settingsItems) {
        this.context = context;
        this.settingsItems = settingsItems;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WearableListView.ViewHolder(new SettingsItemView(this.context));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder wraps every row in a SettingsItemView.
        SettingsItemView itemView = (SettingsItemView) holder.itemView;

        // Position stays within 0 to getItemCount() - 1, so the lookup is in range.
        SettingsItem item = settingsItems.get(position);

        TextView textView = itemView.findViewById(R.id.settings_item_text);
        textView.setText(item.getText());

        ImageView imageView = itemView.findViewById(R.id.settings_item_image);
        imageView.setImageResource(item.getIconRes());
    }


    @Override
    public int getItemCount() {
        return settingsItems.size();
    }

}
