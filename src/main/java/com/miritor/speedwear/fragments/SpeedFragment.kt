/*
 * Shows live GPS speed on a SpeedView and keeps a top speed that persists in preferences and is
 * shared with other devices through a Wearable data item. onCreate loads the stored top speed,
 * builds a client for the location and Wearable APIs, and asks for fine location. The client
 * connects only after permission is granted, both here and in each onResume. Once connected,
 * high-accuracy fixes arrive in onLocationChanged, which raises the top speed and animates the
 * dial, while the top speed is published and data changes are listened for. onPause stops updates
 * and disconnects.
 */
package com.miritor.speedwear.fragments

import android.Manifest
import android.animation.ValueAnimator
import android.app.Fragment
import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.wearable.activity.ConfirmationActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView

import com.miritor.common.utils.SpeedUtils
import com.miritor.common.views.SpeedView
import com.miritor.speedwear.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.wearable.DataApi
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

class SpeedFragment() : Fragment(), GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        DataApi.DataListener, LocationListener {

    lateinit var googleApiClient: GoogleApiClient
    lateinit var preferences: SharedPreferences

    /**
     * Set only by the permission callback, and it gates connecting and disconnecting in onResume
     * and onPause.
     */
    var permissionsGranted = false

    /**
     * Kept in the units Location.speed reports, metres per second, and converted only for display.
     */
    var topSpeed = 0.0f

    /**
     * DataMap key inside the /topSpeed item, distinct from the topSpeed preference key.
     */
    val TOP_SPEED_KEY = "topSpeedKey"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        preferences = PreferenceManager.getDefaultSharedPreferences(activity)

        topSpeed = preferences.getFloat("topSpeed", 0.0f)

        // googleApiClient is not yet assigned here, so the lateinit read inside syncTopSpeed
        // throws and is caught and logged. The first real publish happens in onConnected.
        syncTopSpeed()

        googleApiClient = GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()

        checkForPermissions()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_speed, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateTopSpeedView()

        // A long press zeroes the top speed, saves and publishes it, and returns true to consume
        // the press.
        getView().findViewById<SpeedView>(R.id.speedView).setOnLongClickListener {
            updateTopSpeed(0.0f)

            val intent = Intent(activity, ConfirmationActivity::class.java).apply {
                putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION)
                putExtra(ConfirmationActivity.EXTRA_MESSAGE, "Top speed reset")
            }

            startActivity(intent)

            return@setOnLongClickListener true
        }
    }

    override fun onResume() {
        super.onResume()

        if (permissionsGranted) {
            googleApiClient.connect()
        }
    }

    override fun onPause() {
        super.onPause()

        if (permissionsGranted) {
            // Checked because the client may never have finished connecting, for instance after a
            // failed connection.
            if (googleApiClient.isConnected) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this)
                googleApiClient.disconnect()
            }
        }
    }

    private fun checkForPermissions() {
        Dexter.checkPermission(object : PermissionListener {

            override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                showError("GPS permission required")
            }

            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                permissionsGranted = true
                googleApiClient.connect()
            }

            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                showError("GPS permission required")
                // Continuing lets the system permission dialog appear after the error screen.
                token?.continuePermissionRequest()
            }

        }, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun showError(text: String) {
        val intent = Intent(activity, ConfirmationActivity::class.java).apply {
            putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.FAILURE_ANIMATION)
            putExtra(ConfirmationActivity.EXTRA_MESSAGE, text)
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        }

        startActivity(intent)
    }

    override fun onLocationChanged(location: Location) {
        val currentSpeed = location.speed

        // Example: with a stored top of 12.0, a fix of 13.5 makes 13.5 the new top, which is saved
        // and published. A fix of 10.0 leaves the top unchanged.
        if (currentSpeed > topSpeed) {
            updateTopSpeed(currentSpeed)
        }

        // Each fix starts a new 500 ms animation from the value the dial shows now to the
        // converted current speed. Every frame redraws the dial with the converted top speed.
        ValueAnimator.ofFloat(view.findViewById<SpeedView>(R.id.speedView).currentSpeed, SpeedUtils.convertSpeed(activity, currentSpeed)).apply {

            addUpdateListener {
                view.findViewById<SpeedView>(R.id.speedView).setSpeed(it.animatedValue as Float, SpeedUtils.convertSpeed(activity, topSpeed))
            }

            interpolator = AccelerateDecelerateInterpolator()
            duration = 500
        }.start()

    }

    override fun onConnected(bundle: Bundle?) {
        // Fixes are asked for every 100 ms and accepted as often as every 50 ms when other
        // requests produce them sooner.
        val locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setFastestInterval(50)
                .setInterval(100)

        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this)

        // The client is connected now, so this publish goes through where the one in onCreate
        // could not.
        syncTopSpeed()
        Wearable.DataApi.addListener(googleApiClient, this)
    }

    override fun onConnectionSuspended(cause: Int) {
        showError("Play services suspended")
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        showError(result.errorMessage ?: "Play services connection failed")
    }

    fun updateTopSpeedView() {
        // Needs the fragment's view to exist, and both labels use the unit SpeedUtils reports as
        // selected.
        view.findViewById<TextView>(R.id.topSpeedTextView).setText(SpeedUtils.formatSpeedWithUnits(activity, topSpeed))
        view.findViewById<TextView>(R.id.speedUnitsTextView).setText(SpeedUtils.getSelectedUnitName(activity))
    }

    /**
     * Passing syncTopSpeed false would store and show the value without publishing it, but every
     * caller here uses the default true.
     */
    private fun updateTopSpeed(newTopSpeed: Float, syncTopSpeed: Boolean = true) {
        topSpeed = newTopSpeed

        preferences.edit().putFloat("topSpeed", topSpeed).apply()

        updateTopSpeedView()

        if (syncTopSpeed) {
            syncTopSpeed()
        }
    }

    override fun onDataChanged(dataEvents: DataEventBuffer) {
        // Only changed items on the /topSpeed path are taken. The received value replaces the
        // local top speed even when lower, then is saved and published again.
        dataEvents.filter { it.type == DataEvent.TYPE_CHANGED }
                .map {
                    val item = it.dataItem
                    if (item.uri.path == "/topSpeed") {
                        val dataMap = DataMapItem.fromDataItem(item).dataMap
                        val newTopSpeed = dataMap.getFloat(TOP_SPEED_KEY)
                        updateTopSpeed(newTopSpeed)
                        Log.d(SpeedFragment::class.java.simpleName, "Top speed data changed.")
                    }
                }
    }

    private fun syncTopSpeed() {
        try {
            // When the client is not connected, nothing is published and nothing is logged.
            if (googleApiClient.isConnected) {

                val putDataMapRequest = PutDataMapRequest.create("/topSpeed")

                putDataMapRequest.dataMap.apply {
                    putFloat(TOP_SPEED_KEY, topSpeed)

                }
                val putDataRequest = putDataMapRequest.asPutDataRequest()
                Wearable.DataApi.putDataItem(googleApiClient, putDataRequest)
                Log.d(SpeedFragment::class.java.simpleName, "Synced top speed from Wear app")
            }
        } catch (e: UninitializedPropertyAccessException) {
            Log.e(SpeedFragment::class.java.simpleName, "Failed to sync top speed: Google API Client not initialized")
        }
    }
}
