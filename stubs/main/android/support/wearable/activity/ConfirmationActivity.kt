/*
 * Stand-in for the Wearable support library's ConfirmationActivity: shows EXTRA_MESSAGE and closes
 * itself after a second.
 */
package android.support.wearable.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

class ConfirmationActivity : Activity() {

    companion object {
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_ANIMATION_TYPE = "animation_type"
        const val SUCCESS_ANIMATION = 1
        const val OPEN_ON_PHONE_ANIMATION = 2
        const val FAILURE_ANIMATION = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            // This shows only the message and ignores EXTRA_ANIMATION_TYPE, unlike the library's
            // activity, which plays the chosen animation.
            text = intent.getStringExtra(EXTRA_MESSAGE)
            gravity = Gravity.CENTER
        })
        Handler(Looper.getMainLooper()).postDelayed({ finish() }, 1000)
    }
}
