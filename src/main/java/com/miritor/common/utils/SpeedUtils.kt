package com.miritor.common.utils

import android.content.Context
import android.preference.PreferenceManager

import kotlin.math.roundToInt

/**
 * Speed units and conversions. Speeds come in metres per second, as Location.speed gives them; the
 * selected unit is kept in the default SharedPreferences.
 */
class SpeedUtils {

    /**
     * value is the factor that turns metres per second into this unit.
     */
    enum class Unit(val value: Float, val unitName: String) {
        KMH(3.6f, "km/h"),
        MPH(2.2369363f, "mph")
    }

    companion object {
        /**
         * The type of an AccelerationTime measured from 0 to 60 mph.
         */
        const val MPH_60 = 0

        private const val UNIT_KEY = "unit"

        fun setUnit(context: Context, unit: Unit) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(UNIT_KEY, unit.name).apply()
        }

        fun getSelectedUnit(context: Context): Unit {
            val name = PreferenceManager.getDefaultSharedPreferences(context).getString(UNIT_KEY, null)
            return Unit.values().firstOrNull { it.name == name } ?: Unit.KMH
        }

        fun getSelectedUnitName(context: Context) = getSelectedUnit(context).unitName

        fun convertSpeed(context: Context, speed: Float) = speed * getSelectedUnit(context).value

        fun formatSpeedWithUnits(context: Context, speed: Float) =
                "${convertSpeed(context, speed).roundToInt()} ${getSelectedUnitName(context)}"
    }
}
