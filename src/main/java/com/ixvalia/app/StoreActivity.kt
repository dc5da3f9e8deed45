/*
 * Shows one store's page: a scrolling column under a nav bar, filled from a single binary reply
 * that `Core.store` returns for the store id taken from the launching intent. The reply is read
 * field by field in a fixed order before any view is added. The sections are then drawn top to
 * bottom: name, open state, note, item count, actions, favorite toggle, hours, license, deals,
 * price sources, notices and recent changes. The companion helpers name price sources and build
 * the favorite button text, which is re-read from `favoriteEntries` each time it is needed.
 */
package com.ixvalia.app

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import common.Deal
import app.ui.PriceSource
import app.ui.StoreEntry
import common.createButton
import common.createTextView
import common.darkTheme
import common.dp
import common.favoriteEntries
import common.formColumn
import common.formatDate
import common.label
import common.mutedColor
import common.navBar
import common.roundedBackground
import common.row
import common.setFavorite
import common.unwrapReply
import common.vertical
import common.weighted
import java.io.ByteArrayOutputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * One store up close: the place on top, and underneath it every price source read for it, each
 * labeled with who reported it and when.
 */
class StoreActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no "store" extra the id is -1, and that -1 is still sent as the request.
        val storeId = intent.getIntExtra("store", -1)
        val page = vertical()
        val column = formColumn(navBar())
        val scroll = ScrollView(this)
        scroll.addView(page)
        column.weighted(scroll)
        setContentView(column)

        // The request is the store id as a little-endian int.
        val out = ByteArrayOutputStream()
        // Only the first 4 of the 8 allocated bytes are sent; `clear` puts the position back at 0
        // so `putInt` writes from the start, e.g. id 258 becomes bytes 02 01 00 00.
        val request = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
        (request as Buffer).clear()
        request.putInt(storeId)
        out.write(request.array(), 0, 4)
        // On failure the page keeps only the nav bar and the error text, or "No store page" when
        // the error has no message.
        val opened = unwrapReply(Core.store(out.toByteArray()))
        val failure = opened.exceptionOrNull()
        if (failure != null) {
            page.addView(label(failure.message ?: "No store page", 2))
            return
        }
        val r = opened.getOrThrow()
        // Every read below must follow the reply's layout exactly, and each list is preceded by
        // its int count; skipping or reordering one read shifts all later fields.
        val name = r.readString()
        val note = r.readString()
        val phone = r.readString()
        val site = r.readString()
        val openState = r.readByte()
        val hours = r.readString()
        val hoursRows = r.buffer.getInt()
        val hoursLines = List(hoursRows) { r.readString() }
        val license = r.readString()
        val services = r.readString()
        val noticeRows = r.buffer.getInt()
        val worthKnowing = List(noticeRows) { r.readString() } // things a customer should hear before driving over
        val sourceRows = r.buffer.getInt()
        val sources = List(sourceRows) {
            // Positional arguments are evaluated left to right, so the order of reads is the
            // `PriceSource` parameter order, with the long in fourth place.
            PriceSource(r.readString(), r.readString(), r.readString(), r.buffer.getLong(), r.readString(), r.readString())
        }
        val offerRows = r.buffer.getInt()
        val offers = List(offerRows) {
            Deal(
                dish = r.readString(),
                form = r.readString(),
                price = r.readString(),
                regularPrice = r.readString(),
                availability = r.readString(),
                expires = r.readString(),
                endsAt = r.buffer.getLong(),
            )
        }
        val historyRows = r.buffer.getInt()
        val history = List(historyRows) {
            // Title and detail go into locals first because the reply puts them before the
            // timestamp, while named arguments are evaluated in the order they are written, so
            // `at` would otherwise be read first.
            val title = r.readString()
            val detail = r.readString()
            StoreEntry(r.buffer.getLong(), title, detail)
        }
        // A NaN latitude means there is no location, and the Navigate button is then left out.
        val lat = r.buffer.getDouble()
        val lng = r.buffer.getDouble()
        val itemCount = r.buffer.getInt()

        page.addView(createTextView(name, 20f)) // place first; the prices are about this place

        // Open state and hours; "Hours unknown" is only shown when the open state itself is unknown.
        val openWord = when (openState) { 1 -> "Open now"; 0 -> "Closed now"; else -> "" }
        // Example: state 1 with "Hours unknown" shows just "Open now", while state 2 leaves
        // `openWord` empty and keeps "Hours unknown" as the whole line.
        val hoursWord = hours.takeIf { openState == 2 || it != "Hours unknown" }
        val state = listOf(openWord, hoursWord.orEmpty()).filter { it.isNotEmpty() }.joinToString(" · ")
        val openLabel = label(state, 2)
        // Only the open state gets the green color, in a lighter shade on the dark theme; closed
        // and unknown use the muted color.
        openLabel.setTextColor(
            if (openState == 1) (if (darkTheme) 0xFF8FE0AA.toInt() else 0xFF2F7D4F.toInt())
            else mutedColor()
        )
        openLabel.setTypeface(Typeface.DEFAULT_BOLD)
        page.addView(openLabel)

        if (note.isNotEmpty()) page.addView(label(note, 2))

        // A count of 1 gives "1 item on its menu", and 0 or more than 1 gives "items".
        page.addView(label(
            "$itemCount item${if (itemCount == 1) "" else "s"} on its menu",
            2,
        ).also { it.setTextColor(mutedColor()) })

        // Actions only when the record offers them, drawn as one row.
        val actions = ArrayList<View>()
        if (phone.isNotEmpty()) actions += createButton("Call", false) { openUrl("tel:$phone") }
        if (site.isNotEmpty()) actions += createButton("Website", false) { openUrl(site) }
        // The geo URI carries the coordinates plus the URI-encoded store name as the query.
        if (!lat.isNaN()) actions += createButton("Navigate", true) { openUrl("geo:$lat,$lng?q=${Uri.encode(name)}") }
        if (actions.isNotEmpty()) page.addView(row(*actions.toTypedArray()))

        // The favorite toggle; its label says which way it will go.
        val favButton = createButton(favoriteLabel(this, storeId), false) {}
        favButton.setOnClickListener {
            // The direction is decided from the stored favorites at tap time, not from the label,
            // and the label is rebuilt afterwards.
            val adding = favoriteEntries(this).none { it.id == storeId }
            setFavorite(this, storeId, name, adding)
            favButton.text = favoriteLabel(this, storeId)
        }
        page.addView(favButton)

        if (hoursLines.isNotEmpty()) {
            page.addView(createTextView("Hours", 16f))
            page.addView(label(hoursLines.joinToString("\n"), 2))
        }

        if (license.isNotEmpty() || services.isNotEmpty()) {
            page.addView(createTextView("License and services", 16f))
            page.addView(label(listOfNotNull(
                license.takeIf { it.isNotEmpty() }?.let { "License: $it" },
                services.takeIf { it.isNotEmpty() },
            ).joinToString("\n"), 2))
        }

        page.addView(createTextView("Deals", 16f))
        if (offers.isEmpty()) {
            page.addView(label("No deals listed right now", 2).also { it.setTextColor(mutedColor()) })
        }
        for (o in offers) {
            // Form and dish are joined as "form: dish"; when either is empty only the other is
            // shown.
            val parts = listOf(o.form, o.dish).filter { it.isNotEmpty() }.joinToString(": ")
            // The price line is dropped when it just repeats the dish, the regular price when it
            // equals the price, and the end date when `endsAt` is the `Long.MIN_VALUE` marker.
            page.addView(card(
                listOf(
                    parts,
                    o.price.takeIf { it.isNotEmpty() && it != o.dish },
                    o.regularPrice.takeIf { it.isNotEmpty() && it != o.price },
                    o.availability.takeIf { it.isNotEmpty() }?.let { "For $it" },
                    o.expires.takeIf { it.isNotEmpty() }?.let { "On $it" },
                    // its date only when the record carries one
                    o.endsAt.takeIf { it != Long.MIN_VALUE }?.let { "Ends ${formatDate(it)}" },
                ).filterNotNull().joinToString("\n")
            ))
        }

        // One card per source, with who reported the menu and how old that reading is.
        page.addView(createTextView("Where the prices come from", 16f))
        for (s in sources) {
            val age = if (s.readAt == Long.MIN_VALUE) "menu not read yet" else {
                // Whole minutes since the reading: 90 gives "1 h ago", 2879 gives "47 h ago", and
                // 3000 gives "2 days ago" plus the date.
                val mins = (System.currentTimeMillis() - s.readAt) / 60_000
                val ago = when {
                    mins < 60 -> "$mins min ago"
                    mins < 48 * 60 -> "${mins / 60} h ago"
                    else -> "${mins / 1440} days ago (${formatDate(s.readAt)})"
                }
                "menu read $ago"
            }
            val body = buildString {
                append(sourceName(s.source))
                // The source's own name for the store is shown only when it differs from this
                // page's name.
                if (s.storeLabel.isNotEmpty() && s.storeLabel != name) append(" as \"${s.storeLabel}\"")
            }
            // A drift state that only says the menu is current is not worth a line.
            val drift = s.drift.takeIf {
                it.isNotEmpty() && it !in setOf("ok", "fresh", "same", "unchanged")
            }?.let { "Menu: $it" }
            page.addView(card(
                listOf(body, age, drift, s.caveat.takeIf { it.isNotEmpty() })
                    .filterNotNull().joinToString("\n")
            ))
            // The customer can check the source's copy themselves when the record carries an address.
            if (s.menuUrl.isNotEmpty()) {
                // The button names the source through the same `sourceName` mapping as the card
                // above it.
                page.addView(createButton("Check the ${sourceName(s.source)} menu yourself", false) {
                    openUrl(s.menuUrl)
                })
            }
        }

        if (worthKnowing.isNotEmpty()) {
            page.addView(createTextView("Worth knowing", 16f))
            page.addView(label(
                worthKnowing.joinToString("\n") { "• $it" }, 2
            ).also { it.setTextColor(0xFFC2410C.toInt()) })
        }

        // Changes to the place itself, not to its prices.
        if (history.isNotEmpty()) {
            page.addView(createTextView("Recent changes", 16f))
            page.addView(label(
                history.joinToString("\n") { "• ${it.storeName}: ${it.storeAddress}" }, 2
            ))
        }

        // The blank label only adds space under the last section.
        page.addView(label(" ", 2))
    }

    /** A full-width text block on a rounded background. */
    fun card(text: String): TextView {
        // Light and dark themes each get their own background color.
        val view = label(text, 2)
        view.background = view.context.roundedBackground(
            if (darkTheme) 0xFF222B26.toInt() else 0xFFF1F5F2.toInt(), 0, 10, 2
        )
        view.setPadding(view.context.dp(10), view.context.dp(8), view.context.dp(10), view.context.dp(8))
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        view.layoutParams = LinearLayout.LayoutParams(-1, -2)
        return view
    }

    /** Opens [url] in whatever app handles it; failures are ignored. */
    fun openUrl(url: String) {
        // `runCatching` swallows any exception from `startActivity`, such as having no app for the
        // scheme, so the tap does nothing.
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }

    /**
     * These helpers keep no state of their own; `favoriteLabel` reads the stored favorites through
     * the activity it is passed.
     */
    companion object {
        const val storeFlags = 0

        /** Display name for a price source key; unknown keys get their first letter capitalized. */
        fun sourceName(s: String) = when (s) {
            "leafly" -> "Leafly"
            "weedmaps" -> "Weedmaps"
            "jane" -> "Jane"
            "dutchie" -> "Dutchie"
            "website" -> "the store's website"
            "registry" -> "the state license list"
            else -> s.replaceFirstChar { it.uppercase() }
        }

        /**
         * The star text reflects the favorites list as stored when it is called, so it is
         * recomputed after every toggle.
         */
        fun favoriteLabel(activity: StoreActivity, storeId: Int): String =
            if (favoriteEntries(activity).any { it.id == storeId }) "\u2605 Favorite (tap to remove)"
            else "\u2606 Add to favorites"
    }
}
