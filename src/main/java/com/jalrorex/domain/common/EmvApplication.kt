/*
 * Maps known EMV application identifier prefixes to a display label and debit flag, and sorts card
 * applications into debit or credit, either by AID prefix or by finding debit labels inside
 * application name strings.
 */
package com.jalrorex.domain.common

/**
 * Every debit entry has a non-empty label; label-based filtering relies on this, since an empty
 * debit label would match every name.
 */
enum class EmvApplication(val aid: String, val label: String = "", val debit: Boolean = false) {
    VISA_CREDIT("A0000000031010"),
    VISA_ELECTRON("A0000000032010", "VISA ELECTRON", true),
    VISA_US_COMMON_DEBIT("A0000000980840", "US DEBIT", true),
    MASTERCARD_CREDIT("A0000000041010"),
    MAESTRO("A0000000043060", "MAESTRO", true),
    MAESTRO_US_COMMON_DEBIT("A0000000042203", "US DEBIT", true),
    DISCOVER_CREDIT("A0000001523010"),
    DISCOVER_US_COMMON_DEBIT("A0000001524010", "US DEBIT", true),
    DNA_US_COMMON_DEBIT("A0000006200620", "DNA", true),
    JCB("A0000000651010"),
    AMEX("A00000002501"),
    AMEX_US_COMMON_DEBIT("A00000002504", "US DEBIT", true),
    UNIONPAY_DEBIT("A000000333010101", "UNIONPAY COMMON", true),
    UNIONPAY_CREDIT("A000000333010102"),
    UNIONPAY_QUASI_CREDIT("A000000333010103"),
    UNIONPAY_US_COMMON_DEBIT("A000000333010108", "UNIONPAY DEBIT", true),
    EBT("A0000000044542", "EBT", true);

    companion object {
        // Upper-cased labels of all debit applications
        private fun debitLabels(): List<String> =
            EmvApplication.entries.filter { it.debit }.map { it.label.uppercase() }

        /**
         * Takes the first entry, in declaration order, whose AID is a prefix of the input, so an
         * AID such as A0000000032010 followed by more digits still resolves to VISA_ELECTRON and
         * returns true; unknown AIDs return false.
         */
        @JvmStatic
        fun isDebitApplication(aid: String): Boolean =
            EmvApplication.entries.firstOrNull { aid.startsWith(it.aid) }?.debit ?: false

        /**
         * Keeps, in input order, names containing any debit label regardless of case, e.g.
         * "Maestro Card" matches MAESTRO.
         */
        @JvmStatic
        fun debitApplications(applications: List<String>): List<String> {
            val debitLabels = debitLabels()
            return applications.filter {
                debitLabels.any { label -> it.contains(label, ignoreCase = true) }
            }
        }

        /**
         * Exact complement of debitApplications, so each name lands in exactly one list.
         */
        @JvmStatic
        fun creditApplications(applications: List<String>): List<String> {
            val debitLabels = debitLabels()
            return applications.filter {
                debitLabels.none { label -> it.contains(label, ignoreCase = true) }
            }
        }
    }
}
