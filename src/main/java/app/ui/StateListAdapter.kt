/*
 * Shows a list of strings where items starting with "# " appear as bold headers without that
 * prefix, and other items appear as plain rows in the theme's primary text color. rowColor, called
 * with the position, gives each row's background.
 */
package app.ui

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import common.dpToPx
import common.headerColor

class StateListAdapter(activity: Activity) :
  ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, ArrayList<String>()) {
  val rowColor: (Any?) -> Any? = TextFormatter(11)

  companion object {
    const val TYPE_HEADER = 0
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    // Rows are recycled, so both branches set size, typeface, color and padding every time.
    val view = super.getView(position, convertView, parent)
      as TextView
    val item = getItem(position).orEmpty()
    if (item.startsWith("# ")) {
      view.text = item.removePrefix("# ")
      view.textSize = 16f
      view.setTextColor(headerColor())
      view.typeface = Typeface.DEFAULT_BOLD
      view.setPadding(
        dpToPx(context, 4), dpToPx(context, 18),
        dpToPx(context, 12), dpToPx(context, 4)
      )
    }
    else {
      view.textSize = 14f
      view.typeface = Typeface.DEFAULT
      val attr = context.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
      // Falls back to black when the theme has no textColorPrimary.
      val color = attr.getColor(0, Color.BLACK)
      attr.recycle()
      view.setTextColor(color)
      view.setPadding(
        dpToPx(context, 12), dpToPx(context, 10),
        dpToPx(context, 12), dpToPx(context, 10)
      )
    }
    view.setLineSpacing(0f, 1.1f)
    // rowColor must return a Number, and its int value is used as the ARGB color.
    view.setBackgroundColor((rowColor(position) as Number).toInt())
    return view
  }
}
