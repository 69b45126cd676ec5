/*
 * Orders printers by ascending priority value, in the same way as the load-available comparator.
 */
package com.jalrorex.ui.sale.tickets

import com.jalrorex.api.model.Printer

class SpecialPriorityComparator<T> : Comparator<Printer> {
    override fun compare(o1: Printer, o2: Printer): Int {
        return compareValues(o1.priority, o2.priority)
    }
}
