/*
 * Hosts the print-receipt dialog as the whole content of an activity. getPrinterIntent packs a
 * receipt and a transaction id into extras, and onCreateActions reads them back and places a
 * PrintDialogFragment in the empty layout's container.
 */
package com.jalrorex.ui.share

import android.content.Context
import android.content.Intent
import androidx.core.content.IntentCompat
import ban.card.payanywhere.databinding.EmptyActivityBinding
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.Receipt
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.transaction.BaseTransactionsActivity
import kotlin.jvm.JvmStatic

class PrintActivity : BaseTransactionsActivity() {

    private var emvDeclined: Boolean = false
    private val bindingDelegate = viewBinding { EmptyActivityBinding.inflate(layoutInflater) }
    private val binding by bindingDelegate

    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(binding.root)
        val receipt: Receipt? = IntentCompat.getParcelableExtra(intent, "receipt", Receipt::class.java)

        // A missing extra yields -1, which newInstance passes to the receipt lookup; if that
        // lookup gives null, the fragment falls back to the receipt's first sale transaction.
        transactionId = intent.getLongExtra("transactionId", -1L)
        // getPrinterIntent does not set this extra, so intents built there start with the false
        // default.
        emvDeclined = intent.getBooleanExtra("isTransactionEMVDeclined", false)

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
                binding.fragmentContainer.id,
                PrintDialogFragment.newInstance(receipt, transactionId, emvDeclined)
        )
        transaction.commit()

    }

    companion object {

        @JvmStatic
        fun getPrinterIntent(context: Context, receipt: Receipt?, transaction: ReceiptTransaction?): Intent {
            val rv = Intent(context, PrintActivity::class.java)
            if (receipt != null) {
                rv.putExtra("receipt", receipt)
                rv.putExtra("receiptId", receipt.id)
            }

            if (transaction != null) {
                // Widened to Long because onCreateActions reads it with getLongExtra; an Int extra
                // would not match and would fall back to -1.
                rv.putExtra("transactionId", transaction.id.toLong())
            }

            return rv
        }
    }
}
