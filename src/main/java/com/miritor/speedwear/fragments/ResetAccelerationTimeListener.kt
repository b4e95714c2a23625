package com.miritor.speedwear.fragments

import android.content.Intent
import android.support.wearable.activity.ConfirmationActivity
import android.view.View

import com.miritor.common.models.AccelerationTime

internal class ResetAccelerationTimeListener(private val fragment: AccelerationFragment) : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        // Deletes the stored times, which the fragment shows, and stores -1.0f, the same value the
        // fragment uses to mean no time recorded.
        fragment.realm.executeTransaction { it.delete(AccelerationTime::class.java) }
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
