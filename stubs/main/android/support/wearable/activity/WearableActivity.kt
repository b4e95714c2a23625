/*
 * Stand-in for the Wearable support library's WearableActivity (not served anywhere usable): a
 * plain Activity.
 */
package android.support.wearable.activity

import android.app.Activity

open class WearableActivity : Activity()
