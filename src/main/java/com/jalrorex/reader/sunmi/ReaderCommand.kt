/*
 * Sealed reader commands: Start or Stop, neither carrying any parameters.
 */
package com.jalrorex.reader.sunmi

sealed class ReaderCommand {
    data object Start : ReaderCommand()

    data object Stop : ReaderCommand()
}
