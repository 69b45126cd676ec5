/*
 * Hosts CompletePreAuthFragment. getIntent packs a receipt, a transaction id and the pre-auth
 * type's name as extras, and onCreateActions reads them back under the same keys and places the
 * fragment in the empty layout's container.
 */
package com.jalrorex.ui.transaction

import android.app.Activity
import android.content.Intent
import androidx.core.os.BundleCompat
import ban.card.payanywhere.R
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.enums.RefundOrPreauthType

class CompletePreauthActivity : BaseReaderActivity() {

	override fun onCreateActions() {
		super.onCreateActions()
		setContentView(R.layout.empty_activity)
		// With no extras, no fragment is added and the activity stays empty.
		if (intent != null && intent.extras != null) {
			// The type is ITEMIZED when no type extra is present, and any other value, such as
			// "CUSTOM", maps to CUSTOM.
			var refundType: RefundOrPreauthType = RefundOrPreauthType.ITEMIZED
			val receipt = BundleCompat.getParcelable(intent.extras!!, "receipt", Receipt::class.java)
			// The id falls back to 0 when the extra is absent.
			val transactionID = intent.extras!!.getLong("transactionId", 0L)
			if (intent.hasExtra("refundType")) {
				refundType =
					if (intent.extras!!.getString("refundType") == "ITEMIZED") RefundOrPreauthType.ITEMIZED
					else RefundOrPreauthType.CUSTOM
			}
			val transaction = supportFragmentManager.beginTransaction()
			transaction.replace(R.id.fragmentContainer, CompletePreAuthFragment.newInstance(receipt, transactionID, refundType))
			transaction.commit()
		}
	}

	companion object {

		fun getIntent(activity: Activity?, receipt: Receipt?, transactionID: Long?, preAuthType: RefundOrPreauthType): Intent {
			return Intent(activity, CompletePreauthActivity::class.java).apply {
				putExtra("receipt", receipt)
				putExtra("transactionId", transactionID)
				putExtra("refundType", preAuthType.name)
			}
		}
	}
}
