/*
 * Kotlin forms of the ViewHelpers builders for Kotlin screens (StoreActivity, StateListAdapter):
 * each one hands on to the Java helper of the same job, so both kinds of screens look alike. The
 * favourites are the "stores" set of "id|name" entries that StoreFavoriteToggle keeps.
 */
package common

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.ui.ViewHelpers

val darkTheme: Boolean get() = ViewHelpers.darkTheme

fun mutedColor(): Int = ViewHelpers.getMutedColor()

fun headerColor(): Int = ViewHelpers.getTextColor()

fun formatDate(timestamp: Long): String = ViewHelpers.formatDate(timestamp)

fun dpToPx(context: Context, dp: Int): Int = ViewHelpers.dpToPx(context, dp)

fun Context.dp(dp: Int): Int = ViewHelpers.dpToPx(this, dp)

fun Context.label(text: String, flags: Int) = ViewHelpers.createLabel(this, text, flags)

fun Context.createTextView(text: String, size: Float) = ViewHelpers.createTextView(this, text, size)

fun Context.createButton(text: String, primary: Boolean, onClick: () -> Unit) =
    ViewHelpers.createButton(this, text, primary, onClick)

fun Context.row(vararg views: View) = ViewHelpers.createRow(this, *views)

fun Context.formColumn(vararg views: View) = ViewHelpers.createFormColumn(this, *views)

fun Context.roundedBackground(color: Int, strokeColor: Int, radius: Int, mask: Int) =
    ViewHelpers.buildDefaultDrawable(this, color, strokeColor, radius, mask)

fun Activity.vertical(vararg views: View) = ViewHelpers.createVerticalGroup(this, *views)

fun Activity.navBar() = ViewHelpers.createNavBar(this)

fun LinearLayout.weighted(view: ViewGroup) = ViewHelpers.addWeightedView(this, view)

/** A favourite store as kept in the "favorites" preferences. */
class Favorite(val id: Int, val name: String)

fun favoriteEntries(context: Context): List<Favorite> =
    context.getSharedPreferences("favorites", Context.MODE_PRIVATE).getStringSet("stores", emptySet()).orEmpty().map {
        Favorite(it.substringBefore('|').toInt(), it.substringAfter('|'))
    }

fun setFavorite(context: Context, id: Int, name: String, adding: Boolean) {
    val preferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE)
    val stores = preferences.getStringSet("stores", emptySet()).orEmpty().filterNot { it.substringBefore('|') == "$id" }.toMutableSet()
    if (adding) stores += "$id|$name"
    preferences.edit().putStringSet("stores", stores).apply()
}

/** One deal a store lists; endsAt is Long.MIN_VALUE when it has no end date. */
class Deal(
    val dish: String,
    val form: String,
    val price: String,
    val regularPrice: String,
    val availability: String,
    val expires: String,
    val endsAt: Long,
)
