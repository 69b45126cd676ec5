/*
 * Hosts the customer-creation dialog fragment and turns the result that fragment posts into this
 * activity's own result before finishing.
 */
package com.jalrorex.ui.customer

import android.content.Intent
import android.os.Bundle
import ban.card.payanywhere.R
import com.jalrorex.core.BaseActivity

class CreateCustomerActivity : BaseActivity() {
    override fun onCreateActions() {
        setContentView(R.layout.empty_activity)
        val fragment = CreateCustomerDialogFragment.newInstance()
        // A result the fragment sends under this key reaches handleCustomerCreated while this
        // activity is at least started.
        supportFragmentManager.setFragmentResultListener(
            "requestCreateCustomer",
            this,
        ) { _, bundle ->
            handleCustomerCreated(bundle)
        }
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
    }

    private fun handleCustomerCreated(bundle: Bundle) {
        val intent = Intent()
        // Always reports RESULT_OK, so the caller must read "success", which is false when the
        // bundle lacks it.
        intent.putExtra("success", bundle.getBoolean("success"))
        setResult(RESULT_OK, intent)
        finish()
    }
}
