/*
 * Handles each activity recognition result on the IntentService worker thread: it takes the most
 * probable activity, builds a message from it, and then posts an ongoing notification that opens
 * MainActivity or cancels it. The isSpeedWearActivity extension decides which of the two happens.
 * The companion flag keeps, across instances, whether a post has happened. onHandleIntent sets
 * notificationManager before showNotification reads it, so showNotification is only called from
 * there.
 */
package com.miritor.speedwear.services

import android.app.IntentService
import android.app.PendingIntent
import android.content.Intent
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.util.Log

import com.miritor.speedwear.R
import com.miritor.speedwear.activities.MainActivity
import com.miritor.speedwear.extensions.isSpeedWearActivity
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.DetectedActivity

class DetectedActivitiesIntentService : IntentService("DetectedActivitiesIntentService") {
    lateinit var notificationManager: NotificationManagerCompat

    companion object {
        /**
         * Set once the notification has been posted, so the clearing branch cancels only after a
         * post. Kept for the process, as IntentService stops between results and a later one
         * comes to a new instance.
         */
        var notificationShown = false
    }
    /**
     * One fixed id, so notify replaces and cancel removes the same single notification.
     */
    val NOTIFICATION_ID = 10

    val TAG: String = DetectedActivitiesIntentService::class.java.simpleName

    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            notificationManager = NotificationManagerCompat.from(this)

            val result = ActivityRecognitionResult.extractResult(intent)
            val mostProbableActivity = result.mostProbableActivity
            // Example: an IN_VEHICLE result gives "You are currently driving. Open SpeedWear?";
            // types not listed, such as TILTING or UNKNOWN, fall to the else text.
            val notificationText = "You are currently " + when (mostProbableActivity.type) {
                DetectedActivity.IN_VEHICLE -> "driving."
                DetectedActivity.ON_BICYCLE -> "cycling."
                DetectedActivity.ON_FOOT -> "on foot."
                DetectedActivity.STILL -> "still."
                DetectedActivity.WALKING -> "walking."
                DetectedActivity.RUNNING -> "running."
                else -> "not doing anything."
            } + " Open SpeedWear?"


            if (mostProbableActivity.isSpeedWearActivity()) {
                // Cancelling first removes the previous post before the new text is posted under
                // the same id.
                notificationManager.cancel(NOTIFICATION_ID)
                showNotification(notificationText)
                notificationShown = true
            } else {
                // This only cancels once a post has happened in this process; the flag is never
                // reset here, so every later non-matching result cancels again.
                if (notificationShown)
                    notificationManager.cancel(NOTIFICATION_ID)
            }

            Log.d(TAG, notificationText)
        }
    }

    private fun showNotification(content: String) {
        val notificationIntent = Intent(this, MainActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for MainActivity,
        // updating it if it already exists.
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Marked ongoing, so the user cannot swipe it away; it is removed only by the cancel calls
        // in onHandleIntent.
        val notification = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_speedometer_white_48dp)
                .setContentTitle("Speed Wear")
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build()

        notificationManager.notify(NOTIFICATION_ID, notification)
    }
}
