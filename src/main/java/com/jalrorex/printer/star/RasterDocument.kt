package com.jalrorex.printer.star

/**
 * Builds the Star raster-mode commands that frame a receipt image: entering raster mode with the
 * print speed, page-end and document-end actions, top margin, page length and side margins, and
 * leaving raster mode again, which ends the document.
 */
class RasterDocument(
    private val speed: RasterSpeed,
    private val pageEndMode: RasterPageEndMode,
    private val documentEndMode: RasterPageEndMode,
    private val topMargin: RasterTopMargin,
    private val pageLength: Int,
    private val leftMargin: Int,
    private val rightMargin: Int,
) {
    enum class RasterSpeed(val value: Int) { FULL(0), MEDIUM(1), LOW(2) }

    enum class RasterTopMargin(val value: Int) { DEFAULT(0), SMALL(1), STANDARD(2) }

    /**
     * Sent in the F and E settings as the decimal value, not the ordinal, so FeedAndFullCut goes
     * out as "9".
     */
    enum class RasterPageEndMode(val value: Int) {
        Default(0),
        NoAction(1),
        FeedToCutter(2),
        FeedToTearbar(3),
        FeedAndFullCut(9),
        FeedAndPartialCut(13),
    }

    /** Enter raster mode, then the page settings, each as ESC * r ... NUL with an ASCII value. */
    fun beginDocumentCommandData(): ByteArray =
        ENTER_RASTER_MODE +
            setting("Q", speed.value) +
            setting("T", topMargin.value) +
            setting("P", pageLength) +
            setting("ml", leftMargin) +
            setting("mr", rightMargin) +
            setting("F", pageEndMode.value) +
            setting("E", documentEndMode.value)

    companion object {
        private const val ESC: Byte = 0x1b
        // Every raster command starts with ESC * r, followed by the command letter or setting
        // name.
        private val RASTER_PREFIX = byteArrayOf(ESC, '*'.code.toByte(), 'r'.code.toByte())
        private val ENTER_RASTER_MODE = RASTER_PREFIX + 'A'.code.toByte()
        private val QUIT_RASTER_MODE = RASTER_PREFIX + 'B'.code.toByte()

        // Value in decimal ASCII digits and a closing NUL, e.g. setting("P", 0) gives 1B 2A 72 50
        // 30 00.
        private fun setting(command: String, value: Int): ByteArray =
            RASTER_PREFIX + command.toByteArray(Charsets.US_ASCII) +
                value.toString().toByteArray(Charsets.US_ASCII) + 0.toByte()

        /** Leaving raster mode ends the document; the printer then runs the document-end action. */
        @JvmStatic
        fun endDocumentCommandData(): ByteArray = QUIT_RASTER_MODE.copyOf()
    }
}
