/*
 * Hosts SplitTenderPaymentDetailsFragment for a receipt and transaction id read from the intent,
 * and finishes at once when no receipt is present. The back callback is registered before the
 * fragment is added. On phones, back asks a changed fragment to save the customer and then
 * finishes. Because the callback is enabled and takes every back press, back does nothing on
 * tablets or when the container holds another fragment.
 */
package com.jalrorex.ui.transaction.details

import androidx.activity.addCallback
import androidx.core.content.IntentCompat
import androidx.fragment.app.FragmentTransaction
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.EmptyActivityBinding
import com.jalrorex.api.model.Receipt
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.transaction.BaseTransactionsActivity

class SplitTenderPaymentDetailsActivity : BaseTransactionsActivity() {
   private val binding: EmptyActivityBinding by viewBinding { EmptyActivityBinding.inflate(layoutInflater) }

  override fun onCreateActions() {
    super.onCreateActions()
    setContentView(binding.root)
    receipt = IntentCompat.getParcelableExtra(
      intent, EXTRA_RECEIPT, Receipt::class.java
    )
    // A missing id comes through as -1 and is passed to the fragment unchanged.
    transactionId = intent.getLongExtra(EXTRA_TRANSACTION_ID, -1)
    registerBackCallback()
    receipt?.let {
      val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
      fragmentTransaction.add(
        binding.fragmentContainer.id,
        SplitTenderPaymentDetailsFragment.newInstance(it, transactionId),
        "refundFragment"
      )
      fragmentTransaction.commit()
      // Returning here skips the finish below, so finish runs only when no receipt was supplied.
      return
    }
    finish()
  }

  private fun registerBackCallback() {
    onBackPressedDispatcher.addCallback {
      val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
      (fragment as? SplitTenderPaymentDetailsFragment)?.let { splitTenderDetailsFragment ->
        // Back only closes the screen on phones
        if (!mDeviceUtil.isTablet()) {
          if (splitTenderDetailsFragment.isChanged) {
            splitTenderDetailsFragment.apply {
              // The flag is set before saveCustomerOnBack is called, so it is already set while
              // the save runs.
              isBackPressed = true
              saveCustomerOnBack()
            }
          }
          finish()
        }
      }
    }
  }

companion object {
  private const val EXTRA_RECEIPT = "receipt"
  private const val EXTRA_TRANSACTION_ID = "transactionId"
  }
}
