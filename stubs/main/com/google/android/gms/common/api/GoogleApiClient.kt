/*
 * Stand-in for Play services' client API. The served client binds only to the Play services app,
 * which no machine here has, so this client connects at once: connect() tells onConnected on the
 * main looper. The APIs it serves (LocationServices, Wearable, ActivityRecognition) do their work on
 * this device.
 */
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.google.android.gms.common.ConnectionResult

class Api(val name: String)

fun interface ResultCallback<R> {
    fun onResult(result: R)
}

/**
 * A result that is ready, handed to its callback on the main looper.
 */
class PendingResult<R>(private val result: R) {
    fun setResultCallback(callback: ResultCallback<R>) {
        Handler(Looper.getMainLooper()).post { callback.onResult(result) }
    }
}

class GoogleApiClient private constructor(val context: Context, private val callbacks: List<ConnectionCallbacks>) {

    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(cause: Int)
    }

    interface OnConnectionFailedListener {
        fun onConnectionFailed(result: ConnectionResult)
    }

    class Builder(private val context: Context) {
        private val callbacks = ArrayList<ConnectionCallbacks>()

        fun addApi(api: Api) = this

        fun addConnectionCallbacks(callbacks: ConnectionCallbacks) = apply { this.callbacks.add(callbacks) }

        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener) = this

        fun build() = GoogleApiClient(context, callbacks)
    }

    var isConnected = false
        private set

    private var connecting = false

    fun connect() {
        if (isConnected || connecting) return
        connecting = true
        Handler(Looper.getMainLooper()).post {
            if (connecting) {
                connecting = false
                isConnected = true
                callbacks.forEach { it.onConnected(null) }
            }
        }
    }

    fun disconnect() {
        connecting = false
        isConnected = false
    }
}
