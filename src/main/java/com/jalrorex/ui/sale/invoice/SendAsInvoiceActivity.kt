/*
 * Hosts SendAsInvoiceFragment in an empty container layout and passes it the current cart total
 * from CartApi, converted to a string.
 */
package com.jalrorex.ui.sale.invoice

import ban.card.payanywhere.R

import com.jalrorex.api.CartApi
import com.jalrorex.core.BaseActivity

open class SendAsInvoiceActivity : BaseActivity() {

    override fun onCreateActions() {
        setContentViewNoMargin(R.layout.empty_activity)
        val total = CartApi.getTotal().toString()
        val fragment = SendAsInvoiceFragment.newInstance(total)
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
    }
}
