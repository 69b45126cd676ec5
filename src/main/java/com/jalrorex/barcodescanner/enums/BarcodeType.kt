package com.jalrorex.barcodescanner.enums

import com.jalrorex.core.log.NABLog

enum class BarcodeType {
    REGULAR,
    LAVA;

    companion object {
        /**
         * Determines the type of barcode based on its content.
         *
         * @param content The barcode content.
         * @return The BarcodeType according to the content.
         */
        fun getBarcodeType(content: String?): BarcodeType {
            return when {
                // Match is a case-sensitive substring test, so "LAVA" yields REGULAR and any
                // content containing "lava" anywhere counts; null content gives REGULAR.
                content.containsLava() -> LAVA
                else -> REGULAR
            }
        }

        /**
         * Checks if the barcode content contains information about a LAVA barcode.
         *
         * @return True if the content contains "lava", otherwise false.
         */
        private fun String?.containsLava() = this?.contains("lava") ?: false

        /**
         * Parses a LAVA barcode content and returns its third ':'-separated segment.
         *
         * @param content The barcode content.
         * @return The parsed segment, or null if the content is not a LAVA barcode or parsing fails.
         */
        fun parseLavaBarcode(content: String?): String? {
            if (content == null) return null
            return try {
                when {
                    content.containsLava() -> {
                        // Takes the third ':' segment, e.g. "x:lava:123:y" gives "123"; fewer than
                        // three separators throws, and the catch below turns that into null.
                        content.split(":")[2]
                    }
                    else -> null
                }
            } catch (e: Exception) {
                // Logs the whole raw content along with the failure.
                NABLog.e("Unable to parse barcode - $content", e)
                null
            }
        }
    }
}
