/*
 * Stand-in for Anko's onClick (Anko is not served): sets the view's click listener.
 */
package org.jetbrains.anko

import android.view.View

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener(l)
