/*
 * Lists reader connection kinds, each printed as its label, and maps a label string back to its
 * kind.
 */
package com.jalrorex.reader.enums

import com.jalrorex.core.log.NABLog

enum class ReaderConnectionType(private val label: String) {
    BLUETOOTH("BLUETOOTH"),
    BUILT_IN("BUILT_IN"),
    NETWORK("NETWORK"),
    NOT_SET("READER CONNECTION NOT SET");

    override fun toString(): String = label

    companion object {
        /**
         * Matching is exact and case-sensitive; null or any unknown name is logged at debug level
         * and gives NOT_SET, and even NOT_SET's own label takes that path.
         */
        fun fromConnectionName(connectionName: String?): ReaderConnectionType = when (connectionName) {
            BLUETOOTH.label -> BLUETOOTH
            BUILT_IN.label -> BUILT_IN
            NETWORK.label -> NETWORK
            else -> {
                NABLog.d(ReaderConnectionType::class.simpleName, "Unexpected reader connection name: $connectionName")
                NOT_SET
            }
        }
    }
}
