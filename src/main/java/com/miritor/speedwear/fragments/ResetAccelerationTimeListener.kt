package com.miritor.speedwear.fragments

import android.content.Intent
import android.support.wearable.activity.ConfirmationActivity
import android.view.View

internal class ResetAccelerationTimeListener(private val fragment: AccelerationFragment) : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        // Stores -1.0f, the same value the fragment uses to mean no time recorded.
        fragment.preferences.edit().putFloat("0-60mph", -1.0f).apply()

        val intent = Intent(fragment.activity, ConfirmationActivity::class.java).apply {
            putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION)
            putExtra(ConfirmationActivity.EXTRA_MESSAGE, "0-60mph time reset")
        }

        fragment.startActivity(intent)

        // Returning true consumes the long press, so no click is delivered after it.
        return true
    }
}
