/*
 * Receives a broadcast and starts ActivityRecognitionService from the given context. The intent is
 * never read, so every broadcast delivered here starts the service the same way.
 */
package com.miritor.speedwear.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.miritor.speedwear.services.ActivityRecognitionService

/**
 * Starts activity recognition once the watch has booted.
 */
class BootUpReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        context.startService(Intent(context, ActivityRecognitionService::class.java))
    }
}
