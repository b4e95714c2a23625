/*
 * Stand-in for Play services' fused location and activity recognition (see GoogleApiClient).
 * Location updates are handed on to Android's LocationManager GPS provider. Activity recognition
 * keeps the PendingIntent it is given: the device fires it with an ActivityRecognitionResult.
 */
package com.google.android.gms.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper

import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient

import java.io.Serializable

interface LocationListener {
    fun onLocationChanged(location: Location)
}

class LocationRequest private constructor() {

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100

        @JvmStatic
        fun create() = LocationRequest()
    }

    internal var interval = 0L

    /**
     * The priority is ignored in this stub, unlike Play services, whose LocationRequest keeps it;
     * updates here always come from the GPS provider.
     */
    fun setPriority(priority: Int) = this

    fun setInterval(millis: Long) = apply { interval = millis }

    /**
     * The fastest interval is ignored in this stub, unlike Play services, whose LocationRequest
     * keeps it.
     */
    fun setFastestInterval(millis: Long) = this
}

class FusedLocationProviderApi internal constructor() {

    private val forwarded = HashMap<LocationListener, android.location.LocationListener>()

    fun requestLocationUpdates(client: GoogleApiClient, request: LocationRequest, listener: LocationListener) {
        removeLocationUpdates(client, listener)
        val forward = android.location.LocationListener { listener.onLocationChanged(it) }
        forwarded[listener] = forward
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f,
                forward, Looper.getMainLooper())
    }

    fun removeLocationUpdates(client: GoogleApiClient, listener: LocationListener) {
        forwarded.remove(listener)?.let { locationManager(client).removeUpdates(it) }
    }

    private fun locationManager(client: GoogleApiClient) =
            client.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
}

object LocationServices {
    @JvmField
    val API = Api("LocationServices.API")

    @JvmField
    val FusedLocationApi = FusedLocationProviderApi()
}

class DetectedActivity(val type: Int) : Serializable {
    companion object {
        const val IN_VEHICLE = 0
        const val ON_BICYCLE = 1
        const val ON_FOOT = 2
        const val STILL = 3
        const val WALKING = 7
        const val RUNNING = 8
    }
}

class ActivityRecognitionResult(val mostProbableActivity: DetectedActivity) : Serializable {
    companion object {
        const val EXTRA_RESULT = "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT"

        @JvmStatic
        fun extractResult(intent: Intent) = intent.getSerializableExtra(EXTRA_RESULT) as ActivityRecognitionResult
    }
}

class ActivityRecognitionApi internal constructor() {

    /**
     * The PendingIntent the device fires with each detection, or null when none is requested.
     */
    var callbackIntent: PendingIntent? = null
        private set

    fun requestActivityUpdates(client: GoogleApiClient, detectionIntervalMillis: Long, callbackIntent: PendingIntent) {
        this.callbackIntent = callbackIntent
    }

    fun removeActivityUpdates(client: GoogleApiClient, callbackIntent: PendingIntent) {
        if (callbackIntent == this.callbackIntent) this.callbackIntent = null
    }
}

object ActivityRecognition {
    @JvmField
    val API = Api("ActivityRecognition.API")

    @JvmField
    val ActivityRecognitionApi = ActivityRecognitionApi()
}
