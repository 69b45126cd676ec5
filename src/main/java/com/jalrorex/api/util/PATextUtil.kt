package com.jalrorex.api.util

import java.text.Normalizer

/**
 * Text clean-up for the customer-facing screen of PAX terminals, whose form fields show only
 * printable ASCII.
 */
object PATextUtil {
    /**
     * NFD splits "é" into "e" plus a combining mark. This pattern then strips the marks.
     */
    private val COMBINING_MARKS = Regex("\\p{InCombiningDiacriticalMarks}+")
    /**
     * Printable ASCII runs from space (0x20) through tilde (0x7E). Every other character goes.
     */
    private val UNSUPPORTED = Regex("[^\\x20-\\x7E]")

    /**
     * Accented letters lose their marks ("é" becomes "e"); any other character outside printable
     * ASCII is dropped.
     */
    @JvmStatic
    fun filterNonSecondScreenSupportedCharacters(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD)
            .replace(COMBINING_MARKS, "")
            .replace(UNSUPPORTED, "")
}
