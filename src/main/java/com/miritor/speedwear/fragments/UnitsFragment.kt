/*
 * Lists every SpeedUtils.Unit as a row in a wearable list, scrolls to the unit currently selected,
 * and tells the host activity each time the centred row changes. onAttach stores the host as the
 * listener, onCreateView inflates the layout, and onViewCreated fills and wires the list, so the
 * listener is already set before any change can be reported.
 */
package com.miritor.speedwear.fragments

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import android.support.wearable.view.WearableListView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.miritor.common.utils.SpeedUtils
import com.miritor.speedwear.R
import com.miritor.speedwear.activities.MainActivity
import com.miritor.speedwear.adapter.SettingsAdapter
import com.miritor.speedwear.models.SettingsItem

class UnitsFragment : Fragment() {
    private lateinit var listener: SettingsInterface

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        listener = activity as MainActivity
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val settings = arrayListOf<SettingsItem>()
        SpeedUtils.Unit.values().forEach {
            settings.add(SettingsItem(it.unitName, R.drawable.circle_settings))
        }


        this.view.findViewById<WearableListView>(R.id.settingsListView).adapter = SettingsAdapter(activity, settings)
        this.view.findViewById<WearableListView>(R.id.settingsListView).isGreedyTouchMode = true
        // The index comes from Unit.values(), the same order used to build the rows above, so row
        // n shows the nth unit and the selected unit's index is also its row.
        val currentlySelectedUnitPosition = SpeedUtils.Unit.values()
                .indexOf(SpeedUtils.getSelectedUnit(activity))
        this.view.findViewById<WearableListView>(R.id.settingsListView).scrollToPosition(currentlySelectedUnitPosition)

        this.view.findViewById<WearableListView>(R.id.settingsListView).addOnCentralPositionChangedListener(object : WearableListView.OnCentralPositionChangedListener {
            override fun onCentralPositionChanged(position: Int) {
                // The new position is not passed on, so the listener only learns that the centred
                // row changed.
                listener.onUnitsChanged()
            }
        })
    }

    interface SettingsInterface {
        fun onUnitsChanged()
    }
}
