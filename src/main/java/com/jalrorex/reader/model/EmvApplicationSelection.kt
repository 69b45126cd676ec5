/*
 * Holds an application selection as either an Int or a String.
 */
package com.jalrorex.reader.model

sealed class EmvApplicationSelection {
    class WithInt(val selection: Int) : EmvApplicationSelection()

    class WithString(val selection: String) : EmvApplicationSelection()
}
