/*
 * Assigns customers to a receipt's sale transactions and saves each transaction it changes. Swiped
 * card transactions get a customer that is found or created from the name on the card. When a
 * customer is selected, non-swiped card transactions and cash transactions get that customer and
 * its emails. The customer helper looks up and creates customers, the transaction service stores
 * updates, and run drives both in two passes over the same transaction list.
 */
package com.jalrorex.presentation.usecase.transactions

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.Util
import com.jalrorex.api.interfaces.CustomerInterface
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.payments.InputType

class SaveSplitTenderUseCase(
    private val customerHelper: CustomerInterface,
    private val transactionService: ITransactionService,
) :
    SuspendUseCase<SaveSplitTenderParams, Unit> {

    /**
     * With two or more parts the lookup is (last part, first part), and with one part it is (that
     * part, null). The first match wins, and an empty array or no match gives null.
     */
    private fun findCustomerByName(splitName: Array<String>): Customer? {
        val customers: List<Customer>?
        if (splitName.isNotEmpty()) {
            if (splitName.size > 1) {
                customers = customerHelper.getCustomersByFullName(
                    splitName.last(),
                    splitName.first(),
                )
            } else {
                customers = customerHelper.getCustomersByFullName(splitName.last(), null)
            }
            if (customers != null && customers.isNotEmpty()) {
                return customers[0]
            }
        }
        return null
    }

    /**
     * Returns null when the card name yields no parts. Otherwise an existing customer is reused
     * before a new one is created.
     */
    private fun resolveCustomerFromCard(transaction: ReceiptCreditCardTransaction): Customer? {
        val splitName = Util.formatRawCreditCardName(transaction.nameOnCard)
        if (splitName == null || splitName.isEmpty()) {
            return null
        }
        val customer = findCustomerByName(splitName)
        if (customer != null) {
            return customer
        }
        // This uses the same split as the lookup, so for ["A", "B"] the new customer gets
        // customerId "B" and customerIdLast "A", matching the search for (B, A).
        val customerId: String
        val customerIdLast: String?
        if (splitName.size > 1) {
            customerIdLast = splitName.first()
            customerId = splitName.last()
        } else {
            customerId = splitName.first()
            customerIdLast = null
        }
        val newCustomer = customerHelper.newCustomer(
            customerId,
            customerIdLast,
            emptyList(),
            null,
            false,
            false,
            true,
        )
        // Only the first element of the result is used, cast to Customer. If it is absent, the
        // null lookup result is returned.
        if (newCustomer?.get(0) != null) {
            return newCustomer[0] as Customer
        }
        return customer
    }

    private fun saveTransaction(transaction: ReceiptTransaction) {
        transactionService.updateTransaction(transaction)
    }

    /**
     * The first pass runs whatever params.customer is, so swiped cards always keep the customer
     * taken from the card name, and each one is saved even when no customer resolves.
     */
    override suspend fun run(params: SaveSplitTenderParams) {
        val receipt = params.receipt
        val transactions = receipt.allSaleTransactions
        for (transaction in transactions) {

            if (transaction is ReceiptCreditCardTransaction) {
                if (transaction.inputType === InputType.SWIPED) {
                    transaction.customer = resolveCustomerFromCard(transaction)
                    saveTransaction(transaction)
                }
            }
        }
        // The second pass runs only with a selected customer. It skips swiped cards, so it never
        // overwrites the first pass, and it leaves transactions other than card and cash
        // untouched.
        val selectedCustomer = params.customer
        if (selectedCustomer != null) {
            for (transaction in transactions) {
                if (transaction is ReceiptCreditCardTransaction) {
                    if (transaction.inputType !== InputType.SWIPED) {
                        transaction.customer = selectedCustomer
                        // Each transaction gets its own ArrayList copied from the customer's
                        // emails.
                        transaction.setEmailList(ArrayList(selectedCustomer.emails))
                        saveTransaction(transaction)
                    }
                } else if (transaction is ReceiptCashTransaction) {
                    transaction.customer = selectedCustomer
                    transaction.setEmailList(ArrayList(selectedCustomer.emails))
                    saveTransaction(transaction)
                }
            }
        }
    }
}
