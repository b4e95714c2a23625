/*
 * Unbound service that connects a GoogleApiClient for activity recognition and, once connected,
 * asks for activity updates about every 30 seconds, delivered to DetectedActivitiesIntentService
 * through a PendingIntent. onStartCommand builds and connects the client, onConnected registers
 * the updates, and onDestroy removes them if still connected and then disconnects. The client is
 * state shared by these methods and set only in onStartCommand, so the other two rely on it having
 * run first.
 */
package com.miritor.speedwear.services

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.util.Log

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.ActivityRecognition

class ActivityRecognitionService : Service(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    lateinit var googleApiClient: GoogleApiClient
    /**
     * 30000 ms is 30 seconds between requested updates.
     */
    val DETECTION_INTERVAL_IN_MILLISECONDS = 30000L
    val TAG: String = ActivityRecognitionService::class.java.simpleName

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start command builds and connects a new client, replacing the earlier reference.
        googleApiClient = GoogleApiClient.Builder(this)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()
        googleApiClient.connect()

        Log.d(TAG, "Connecting to Google API...")

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onConnected(bundle: Bundle?) {
        Log.d(TAG, "Connected to Google API")

        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                googleApiClient,
                DETECTION_INTERVAL_IN_MILLISECONDS,
                pendingIntent)
    }

    override fun onConnectionSuspended(code: Int) {}

    override fun onConnectionFailed(result: ConnectionResult) {}

    override fun onDestroy() {
        super.onDestroy()
        if (googleApiClient.isConnected)
            // Updates are removed only while connected, using a PendingIntent equal to the one
            // registered in onConnected.
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                    googleApiClient,
                    pendingIntent
            )
        googleApiClient.disconnect()
    }

    /**
     * Rebuilt on every read; because it targets the same service with request code 0, each read
     * matches the PendingIntent already registered, which lets removeActivityUpdates find it.
     */
    private val pendingIntent: PendingIntent
        get() {
            val intent = Intent(this, DetectedActivitiesIntentService::class.java)
            return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

}
