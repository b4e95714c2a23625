/*
 * Times a 0-to-60 mph run on a watch from fused location fixes and stores each finished run in
 * Realm. Dexter asks for fine location permission. Once it is granted, the Google API client
 * connects and onConnected requests fixes about every 100 ms, each of which reaches
 * onLocationChanged. That method steps through initialCheckComplete and accelerationTestStarted: a
 * standstill arms the test, the next moving fix starts the timer, reaching speedBounds stops and
 * saves the run, and dropping back to zero mid-run abandons it. After the grant, the client
 * follows resume and pause.
 */
package com.miritor.speedwear.activities

import android.Manifest
import android.content.SharedPreferences
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.wearable.activity.WearableActivity
import android.support.wearable.view.BoxInsetLayout
import android.widget.TextView

import com.miritor.common.models.AccelerationTime
import com.miritor.common.utils.SpeedUtils
import com.miritor.speedwear.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.wearable.Wearable
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import io.realm.Realm

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date
import java.util.concurrent.TimeUnit

class AccelerationActivity : WearableActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * This threshold is compared with Location.speed, which is in metres per second, so it is 60
     * divided by the MPH unit's value rather than a raw 60.
     */
    var speedBounds = 60f / SpeedUtils.Unit.MPH.value

    lateinit var preferences: SharedPreferences
    lateinit var googleApiClient: GoogleApiClient

    /**
     * Set only in onPermissionGranted. Until then onResume and onPause leave the client alone.
     */
    var permissionsGranted = false

    /**
     * True once a zero-speed fix arrives before a run. A run can start only while this is true.
     */
    var initialCheckComplete = false
    /**
     * Epoch milliseconds from Date().time, taken at the start and the stop of a run.
     */
    var startTime: Long = 0
    var endTime: Long = 0
    /**
     * The timer thread also reads this, and cancels itself once it turns false.
     */
    var accelerationTestStarted = false

    lateinit var realm: Realm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_acceleration)

        realm = Realm.getDefaultInstance()

        preferences = PreferenceManager.getDefaultSharedPreferences(this)

        checkForPermissions()

        googleApiClient = GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()
    }

    override fun onResume() {
        super.onResume()

        // Before the grant, the client stays unconnected here, and onPermissionGranted connects it
        // instead.
        if (permissionsGranted) {
            googleApiClient.connect()
        }
    }

    override fun onPause() {
        super.onPause()

        if (permissionsGranted) {
            googleApiClient.disconnect()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Ends a run left going, so the timer cancels itself on its next tick.
        accelerationTestStarted = false
        realm.close()
    }

    private fun checkForPermissions() {
        Dexter.checkPermission(object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse?){
                permissionsGranted = true

                googleApiClient.connect()
            }
            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?){
                // Skips any custom rationale and lets the system prompt go ahead.
                token?.continuePermissionRequest()
            }
            // On denial the flag stays false, so no fixes ever arrive and the screen keeps its
            // layout.
            override fun onPermissionDenied(response: PermissionDeniedResponse?){}

        }, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun startAccelerationTest() {

        // Does nothing unless a standstill fix has armed the test.
        if (initialCheckComplete) {
            accelerationTestStarted = true
            startTime = Date().time

            val layout = findViewById<BoxInsetLayout>(R.id.accelerationLayout)
            layout.setBackgroundResource(R.color.green)

            findViewById<TextView>(R.id.accelerationHelperTextView).text = "Calculating 0-60mph"

            // Ticks every 100 ms off the main thread, so the text is set through runOnUiThread.
            // The timer cancels itself once accelerationTestStarted turns false; neither that tick
            // nor one that lands after the stop writes over the text the test left.
            kotlin.concurrent.fixedRateTimer("Timer", false, 0, 100L, {

                if (!accelerationTestStarted) {
                    this.cancel()
                    return@fixedRateTimer
                }

                // Shown as whole seconds, truncated. For example, 2,950 ms displays as "2s".
                val difference = Date().time - startTime

                runOnUiThread {
                    if (accelerationTestStarted)
                        findViewById<TextView>(R.id.accelerationTimeTextView).text = TimeUnit.MILLISECONDS.toSeconds(difference).toString() + "s"
                }
            })
        }
    }

    private fun stopAccelerationTest() {
        if (accelerationTestStarted) {
            accelerationTestStarted = false
            endTime = Date().time

            // Stops further fixes, so no later fix can change the result screen.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this)

            // Rounds elapsed seconds to one decimal, half up. For example, 6,250 ms becomes 6.25,
            // which rounds to 6.3.
            val accelerationTime = BigDecimal(((endTime - startTime).toDouble() / 1000.0)).setScale(1, RoundingMode.HALF_UP).toDouble()

            // Each finished run adds one AccelerationTime row, tagged with the 0-60 mph type.
            realm.executeTransaction {
                val acceleration = realm.createObject(AccelerationTime::class.java)
                acceleration.time = accelerationTime
                acceleration.createdAt = Date()
                acceleration.type = SpeedUtils.MPH_60
            }

            findViewById<TextView>(R.id.accelerationTimeTextView).text = accelerationTime.toString() + "s"
            findViewById<TextView>(R.id.accelerationHelperTextView).text = "Test complete"

            // Keeps the result on screen for two seconds before closing the activity.
            Handler().postDelayed({
                finish()
            }, 2000)
        }
    }

    override fun onLocationChanged(location: Location) {
        val currentSpeed = location.speed

        // Moving before the test is armed: the user is asked to stop, and the flag stays false.
        if (!initialCheckComplete && currentSpeed > 0) {
            val layout = findViewById<BoxInsetLayout>(R.id.accelerationLayout)
            layout.setBackgroundResource(R.color.red)
            findViewById<TextView>(R.id.accelerationHelperTextView).text = "Come to a stop to perform an acceleration test."

            initialCheckComplete = false
        } else if (!initialCheckComplete && currentSpeed == 0f) {
            // A standstill arms the test. The next moving fix starts it.
            val layout = findViewById<BoxInsetLayout>(R.id.accelerationLayout)
            layout.setBackgroundResource(R.color.red)
            findViewById<TextView>(R.id.accelerationHelperTextView).text = "Start driving to begin the acceleration test."

            initialCheckComplete = true
        } else if (initialCheckComplete && !accelerationTestStarted && currentSpeed > 0f) {
            // This branch comes before the stop check. So if the first moving fix is already at or
            // above speedBounds, it only starts the timer, and the stop waits for a later fix.
            startAccelerationTest()
        } else if (accelerationTestStarted && currentSpeed >= speedBounds) {
            // A fix at or above speedBounds ends a running test and saves it.
            stopAccelerationTest()
        } else if (accelerationTestStarted && currentSpeed == 0f) {
            // Stopping mid-run abandons it without saving. The timer cancels on its next tick, and
            // clearing initialCheckComplete means the next zero fix re-arms the test.
            findViewById<TextView>(R.id.accelerationTimeTextView).text = "0s"

            initialCheckComplete = false
            accelerationTestStarted = false
        }

    }

    override fun onConnected(bundle: Bundle?) {
        // Asks for high-accuracy fixes every 100 ms, accepting them as often as every 50 ms.
        val locationRequest = LocationRequest
                .create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setFastestInterval(50)
                .setInterval(100)

        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this)
    }

    /**
     * Suspension and failure are ignored, so no fixes arrive and the screen stays unchanged.
     */
    override fun onConnectionSuspended(cause: Int) {}
    override fun onConnectionFailed(result: ConnectionResult) {}
}
