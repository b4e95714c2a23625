package com.miritor.speedwear.models

/**
 * One row of the settings list: its text and its icon's drawable resource.
 */
class SettingsItem(val text: String, val iconRes: Int)
