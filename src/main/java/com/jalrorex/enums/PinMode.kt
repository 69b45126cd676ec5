/*
 * PIN entry modes, each with a distinct index from 1000 to 1007.
 */
package com.jalrorex.enums

enum class PinMode(val index: Int = 1000) {
    UNLOCK(1000),
    NEW(1001),
    CONFIRM(1002),
    RESET(1003),
    USE_DRAWER(1004),
    PRINTER_SETTINGS(1005),
    NEW_PRINTER_SETTINGS(1006),
    LOGIN(1007);
}
