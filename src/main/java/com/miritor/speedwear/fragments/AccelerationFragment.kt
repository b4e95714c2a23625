/*
 * Shows the best stored acceleration time and offers a button that opens the timing screen.
 * onCreate opens a Realm and the default preferences, and the Realm stays open until onDestroy
 * closes it. onViewCreated starts an async Realm query whose listener keeps the best-time label
 * current. It also wires the button: a tap opens AccelerationActivity, or without Pro shows an
 * upgrade path. A long press hands off to ResetAccelerationTimeListener, which uses this
 * fragment's realm and preferences.
 */
package com.miritor.speedwear.fragments

import android.app.Fragment
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.ActivityOptionsCompat
import android.support.wearable.activity.ConfirmationActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.miritor.common.models.AccelerationTime
import com.miritor.speedwear.R
import com.miritor.speedwear.SpeedWear
import com.miritor.speedwear.activities.AccelerationActivity
import com.miritor.speedwear.activities.MainActivity

import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

import org.jetbrains.anko.onClick

class AccelerationFragment : Fragment() {

    /**
     * Internal so ResetAccelerationTimeListener can write to the same preferences and Realm.
     */
    internal lateinit var preferences: SharedPreferences
    internal lateinit var realm: Realm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        realm = Realm.getDefaultInstance()

        preferences = PreferenceManager.getDefaultSharedPreferences(activity)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_acceleration, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getAccelerationTime()

        // The long-click listener returns true, which consumes the press so the tap handler below
        // does not also run.
        getView().findViewById<ImageButton>(R.id.accelerationStartButton)
                .setOnLongClickListener(ResetAccelerationTimeListener(this))
        getView().findViewById<ImageButton>(R.id.accelerationStartButton).onClick {
            if (SpeedWear.PRO_ACTIVATED) {

                val intent = Intent(activity, AccelerationActivity::class.java)

                // The transition name must match the name of the shared view in the started
                // activity, or no shared-element animation plays.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, getView().findViewById<ImageButton>(R.id.accelerationStartButton), "accelerationBackground")
                startActivity(intent, options.toBundle())

            } else {
                // Above API 24 this calls purchasePro on the host, which must be a MainActivity or
                // the cast throws. Older versions instead show an open-on-phone confirmation.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    (activity as MainActivity).purchasePro()
                } else {
                    val intent = Intent(activity, ConfirmationActivity::class.java).apply {
                        putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION)
                        putExtra(ConfirmationActivity.EXTRA_MESSAGE, "Upgrade to Pro using the Speedwear phone app.")
                        addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    }
                    startActivity(intent)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    /**
     * Results are sorted ascending by time, so the first row is the fastest. The listener runs
     * when the async load finishes and again on every change. That includes a reset that deletes
     * all rows, which turns the label back to No time set. A best time of 5.2 shows as 5.2s.
     */
    private fun getAccelerationTime() {
        realm.where(AccelerationTime::class.java)
                .findAllSortedAsync("time").addChangeListener(RealmChangeListener {
            accelerationTimes: RealmResults<AccelerationTime> ->

            val sixtyTime = if (accelerationTimes.isEmpty()) {
                -1.0f
            } else {
                accelerationTimes.first().time.toFloat()
            }

            // view is null after onDestroyView while the Realm listener stays attached until
            // onDestroy, so the label update is skipped then.
            view?.findViewById<TextView>(R.id.accelerationBestTimeTextView)?.text =
                    if (sixtyTime == -1.0f) "No time set" else "${sixtyTime}s"
        })
    }
}
