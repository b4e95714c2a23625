package com.miritor.speedwear.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Handles the broadcast with no action; neither context nor intent is read.
 */
class BootUpReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
    }
}
