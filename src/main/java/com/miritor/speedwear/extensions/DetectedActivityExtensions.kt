/*
 * Tells whether a detected activity is driving, running or cycling by matching its type against
 * those three constants.
 */
package com.miritor.speedwear.extensions

import com.google.android.gms.location.DetectedActivity

fun DetectedActivity.isSpeedWearActivity(): Boolean {
    return arrayOf(
            DetectedActivity.IN_VEHICLE,
            DetectedActivity.RUNNING,
            DetectedActivity.ON_BICYCLE
    ).contains(this.type)
}
