package com.jalrorex.ui.sale

import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.databinding.ActivityCheckoutBinding
import kotlinx.coroutines.launch

class CheckoutActivity {
    private fun CashTicketCoroutine(binding: ActivityCheckoutBinding) {
        // Runs on lifecycleScope, so the validation and cash processing are cancelled if the
        // activity is destroyed before they finish.
        lifecycleScope.launch {
            validateTicketAndContinue(true) {
                applyCashDiscountState()
                // Cash discount state is applied before the tendered amount is read and processed,
                // so the transaction uses the discounted total.
                validateCashAmountAndProcessTxn(null, getTenderedAmount(binding.cashLayout.editTextTenderAmount, false), false, false)
            }
        }
    }

    private fun CitiPayCoroutine() {
        lifecycleScope.launch {
            // Passes false to validateTicketAndContinue, unlike the cash, debit and reader paths,
            // which pass true.
            validateTicketAndContinue(false) {
                openCitiPay()
            }
        }
    }

    private fun DebitTransactionCoroutine() {
        lifecycleScope.launch {
            validateTicketAndContinue(true) {
                startDebitTransaction()
            }
        }
    }

    private fun EbtSnapCoroutine() {
        lifecycleScope.launch {
            validateTicketAndContinue(false) {
                openEbtSnap()
            }
        }
    }

    private fun ReaderCallbackCoroutine(callback: () -> Unit) {
        lifecycleScope.launch {
            validateTicketAndContinue(true) {
                callback.invoke()
            }
        }
    }

    private fun ReaderFallbackCoroutine(callback: () -> Unit) {
        lifecycleScope.launch {
            validateTicketAndContinue(false) {
                callback.invoke()
            }
        }
    }

    private fun StartReaderCoroutine() {
        lifecycleScope.launch {
            // Starts the reader with no ticket validation first.
            mReaderFactory.startReader()
        }
    }
}
