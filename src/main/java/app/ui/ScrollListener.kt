/*
 * Adds more result cards to MainActivity as its ScrollView nears the bottom.
 */
package app.ui

import android.view.View
import android.widget.ScrollView
import com.ixvalia.app.MainActivity

internal class ScrollListener(val activity: MainActivity) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View, x: Int, y: Int, ox: Int, oy: Int) {
        val scroll = v as ScrollView
        // The distance left equals the content height minus the bottom of the visible area (height
        // plus scrollY).
        val toBottom = scroll.getChildAt(0).height - (scroll.height + y)
        // More result cards are added once the bottom is within reach.
        if (toBottom < ViewHelpers.dpToPx(activity, 1200)) activity.addResultCards()
    }
}
