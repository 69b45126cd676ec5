/*
 * Orders merchant accounts by company name, ignoring case, with null names sorting before any
 * name.
 */
package com.jalrorex.api

import com.jalrorex.api.model.MerchantAccount

class CompanyNameComparator<T> : Comparator<MerchantAccount> {
    override fun compare(o1: MerchantAccount, o2: MerchantAccount): Int {
        return compareValues(o1.companyName?.lowercase(), o2.companyName?.lowercase())
    }
}
