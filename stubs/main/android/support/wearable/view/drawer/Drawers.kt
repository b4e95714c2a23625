/*
 * Stand-ins for the Wearable support library's drawers (not served anywhere usable):
 * WearableDrawerLayout peeks its navigation drawer; WearableNavigationDrawer shows a row of its
 * adapter's items, marks the current one and tells the adapter which item was tapped.
 */
package android.support.wearable.view.drawer

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class WearableDrawerLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * The navigation drawer is the only drawer, at the top.
     */
    fun peekDrawer(gravity: Int) {
        for (i in 0 until childCount) {
            (getChildAt(i) as? WearableNavigationDrawer)?.visibility = View.VISIBLE
        }
    }
}

class WearableNavigationDrawer(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    abstract class WearableNavigationDrawerAdapter {
        abstract fun getItemText(pos: Int): String
        abstract fun getItemDrawable(pos: Int): Drawable
        abstract fun getCount(): Int
        abstract fun onItemSelected(pos: Int)
    }

    private val itemColors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(Color.WHITE, Color.GRAY))

    fun setAdapter(adapter: WearableNavigationDrawerAdapter) {
        removeAllViews()
        for (pos in 0 until adapter.getCount()) {
            val item = TextView(context)
            item.text = adapter.getItemText(pos)
            item.setTextColor(itemColors)
            item.setCompoundDrawablesWithIntrinsicBounds(null, adapter.getItemDrawable(pos), null, null)
            item.setOnClickListener {
                setCurrentItem(pos, true)
                adapter.onItemSelected(pos)
            }
            addView(item, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        setCurrentItem(0, false)
    }

    fun setCurrentItem(index: Int, smoothScrollTo: Boolean) {
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == index
        }
    }
}
