package com.miritor.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import kotlin.math.roundToInt

/**
 * Shows the current speed, rounded to a whole number.
 */
class SpeedView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    /**
     * The speed shown, in the selected unit.
     */
    var currentSpeed = 0f

    init {
        text = "0"
    }

    fun setSpeed(speed: Float, topSpeed: Float) {
        currentSpeed = speed
        text = speed.roundToInt().toString()
    }
}
