/*
 * Stand-ins for the Wearable support library's views (not served anywhere usable), each inflated
 * from XML: BoxInsetLayout is a FrameLayout; GridViewPager shows one page a column, each the view
 * of its adapter's fragment; WearableListView lists its adapter's rows and tells them, then its
 * listeners, which row is central.
 */
package android.support.wearable.view

import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

class BoxInsetLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

abstract class FragmentGridPagerAdapter(internal val fragmentManager: FragmentManager) {
    abstract fun getFragment(row: Int, column: Int): Fragment
    abstract fun getColumnCount(row: Int): Int
    abstract fun getRowCount(): Int
}

class GridViewPager(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface OnPageChangeListener {
        fun onPageScrolled(row: Int, column: Int, rowOffset: Float, columnOffset: Float,
                           rowOffsetPixels: Int, columnOffsetPixels: Int)
        fun onPageSelected(row: Int, column: Int)
        fun onPageScrollStateChanged(state: Int)
    }

    private var listener: OnPageChangeListener? = null

    /**
     * Each fragment of the first row becomes a page; the first page shows.
     */
    var adapter: FragmentGridPagerAdapter? = null
        set(value) {
            field = value
            removeAllViews()
            val transaction = value!!.fragmentManager.beginTransaction()
            for (column in 0 until value.getColumnCount(0)) {
                val page = FrameLayout(context)
                page.id = View.generateViewId()
                page.visibility = if (column == 0) View.VISIBLE else View.GONE
                addView(page)
                transaction.add(page.id, value.getFragment(0, column))
            }
            transaction.commit()
        }

    /**
     * Every page is kept, so there is nothing to limit.
     */
    fun setOffscreenPageCount(count: Int) {}

    fun setOnPageChangeListener(listener: OnPageChangeListener) {
        this.listener = listener
    }

    fun setCurrentItem(row: Int, column: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).visibility = if (i == column) View.VISIBLE else View.GONE
        }
        listener?.onPageSelected(row, column)
    }
}

class WearableListView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    abstract class Adapter {
        abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
        abstract fun onBindViewHolder(holder: ViewHolder, position: Int)
        abstract fun getItemCount(): Int
    }

    open class ViewHolder(@JvmField val itemView: View)

    interface OnCenterProximityListener {
        fun onCenterPosition(animate: Boolean)
        fun onNonCenterPosition(animate: Boolean)
    }

    interface OnCentralPositionChangedListener {
        fun onCentralPositionChanged(position: Int)
    }

    private val centralPositionListeners = ArrayList<OnCentralPositionChangedListener>()

    var isGreedyTouchMode = false

    var adapter: Adapter? = null
        set(value) {
            field = value
            removeAllViews()
            for (position in 0 until value!!.getItemCount()) {
                val holder = value.onCreateViewHolder(this, 0)
                value.onBindViewHolder(holder, position)
                addView(holder.itemView)
            }
        }

    init {
        orientation = VERTICAL
    }

    fun addOnCentralPositionChangedListener(listener: OnCentralPositionChangedListener) {
        centralPositionListeners.add(listener)
    }

    /**
     * Brings the row at position to the centre.
     */
    fun scrollToPosition(position: Int) {
        for (i in 0 until childCount) {
            val row = getChildAt(i) as? OnCenterProximityListener ?: continue
            if (i == position) row.onCenterPosition(false) else row.onNonCenterPosition(false)
        }
        centralPositionListeners.forEach { it.onCentralPositionChanged(position) }
    }
}
