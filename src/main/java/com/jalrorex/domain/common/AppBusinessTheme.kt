package com.jalrorex.domain.common

/**
 * How the sale screens are laid out for the merchant's business. [serverThemeId] is the id the
 * settings API stores; [toString] is the name kept in the local settings row.
 */
enum class AppBusinessTheme(val serverThemeId: Int, private val label: String) {
    /**
     * serverThemeId is the value the settings API stores, so renumbering a theme changes what
     * saved settings mean.
     */
    RETAIL(1, "Retail"),
    TERMINAL(2, "Terminal"),
    QSR(3, "QSR");

    /**
     * The label, not the constant name: RETAIL prints "Retail". The String parser matches this
     * label.
     */
    override fun toString(): String = label
}

/** The theme with this server id; an unknown id gives [AppBusinessTheme.TERMINAL]. */
fun Int.toAppBusinessTheme(): AppBusinessTheme =
    AppBusinessTheme.entries.firstOrNull { it.serverThemeId == this } ?: AppBusinessTheme.TERMINAL

/** The theme with this name, ignoring case; null or an unknown name gives [AppBusinessTheme.TERMINAL]. */
fun String?.toAppBusinessTheme(): AppBusinessTheme =
    AppBusinessTheme.entries.firstOrNull { it.toString().equals(this, ignoreCase = true) }
        ?: AppBusinessTheme.TERMINAL
