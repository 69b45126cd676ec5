/*
 * Hosts RefundFragment. onCreateActions reads the receipt, transaction id, from-last-transaction
 * flag and refund type from the intent and shows the fragment, or reports an error and finishes
 * when no receipt came. The fragment is kept in a field so getReaderListener can hand over the
 * fragment's listener when it has one, falling back to the base activity's. Resume and pause
 * forward to the app-level tasks.
 */
package com.jalrorex.ui.transaction

import androidx.core.os.BundleCompat
import ban.card.payanywhere.R
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.enums.RefundOrPreauthType
import com.jalrorex.reader.interfaces.IReaderListener

class RefundActivity : BaseReaderActivity() {

	private var refundFragment: RefundFragment? = null
	private val fromLastTransaction: Boolean by lazy { intent.getBooleanExtra("fromLastTransaction", false) }
	/**
	 * Any value but "ITEMIZED", including a missing extra, gives CUSTOM.
	 */
	private val refundType: RefundOrPreauthType by lazy {
		when (intent.getStringExtra("refundType")) {
			"ITEMIZED" -> RefundOrPreauthType.ITEMIZED
			else -> RefundOrPreauthType.CUSTOM
		}
	}

	override fun getReaderListener(): IReaderListener {
		refundFragment?.let { refundFragment ->
			refundFragment.getReaderListener()?.let { readerListener ->
				return readerListener
			}
		}
		return super.getReaderListener()
	}

	/**
	 * Back proceeds only for a RefundFragment on a non-tablet device, and a transaction that was
	 * updated elsewhere first gets dismissOrFinish.
	 */
	override fun onBackPressed() {
		val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
		if (fragment is RefundFragment && !deviceUtil.isTablet()) {
			if (fragment.transactionToRefundWasUpdatedSomewhereElse) {
				fragment.dismissOrFinish()
			}
			super.onBackPressed()
		}
	}

	override fun onCreateActions() {
		super.onCreateActions()

		setContentViewNoMargin(R.layout.empty_activity)

		val receipt = intent.extras?.let { BundleCompat.getParcelable(it, "receipt", Receipt::class.java) }
		receipt?.let {
			val transactionId = intent.extras?.getLong("transactionId") ?: 0L
			val transaction = supportFragmentManager.beginTransaction()
			val refundFragment = RefundFragment.newInstance(receipt, transactionId, fromLastTransaction, refundType).also {
				this.refundFragment = it
			}

			transaction.replace(R.id.fragmentContainer, refundFragment)
			transaction.commit()
		} ?: run {
			showSnackBarMessageLong(R.string.unhandled_error)
			finish()
		}
	}

	override fun onResume() {
		super.onResume()
		performAppResumeTask()
	}

	override fun onPause() {
		super.onPause()
		performAppPauseTask()
	}
}
