/*
 * Shows instant-funding transactions as a selectable list and deposits the ones the user picks.
 * newInstance injects the transaction service, and onViewCreated then builds the adapter from it,
 * refreshes the list and wires the deposit button. onItemSelected shows the button with the
 * selected total, or hides it when nothing is selected. Pressing the button asks for confirmation,
 * then runs the deposit off the main thread inside lifecycleScope and ends with a result dialog
 * whose button calls finish.
 */
package com.jalrorex.ui.transaction.listSummary.funding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.jalrorex.api.Response
import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.core.log.NABLog
import com.jalrorex.ui.transaction.listSummary.core.PATransactionListFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TransactionListInstantFundingFragment : PATransactionListFragment() {

    /**
     * The shared helper inflates the list layout and clears isViewDestroyed, so the view counts as
     * live again after a recreate.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return commonOnCreateView(inflater, container)
    }

    /**
     * super must run first because it attaches the vertical LinearLayoutManager to transactionList
     * before the adapter is set below.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //update the header text in the list
        binding.txnListMessageTV!!.apply {
            visibility = View.VISIBLE
            setText(R.string.instant_funding_deposit_desc)
        }

        //setup the list of instant funding transactions
        transactionsAdapter = TransactionsListAdapterInstantFunding(this, mTransactionService, false, true)
        binding.transactionList.also {
            it.adapter = transactionsAdapter
        }
        //grab the adapter
        transactionsAdapter?.refresh()

        setupDepositButton()
    }

    private fun setupDepositButton() {
        binding.depositTxnButton.setOnClickListener { onDepositButtonClicked() }
    }

    /**
     * The selection and total are read when the button is pressed, and that same list reference is
     * what the confirm callback passes to launchDeposit.
     */
    private fun onDepositButtonClicked() {
        //set up and display the deposit alert
        val selectedTransactions = transactionsAdapter?.selectedTransactionList
        val totalAmount = transactionsAdapter?.selectedTransactionTotal

        showAlertDialog(getString(R.string.instant_funding_deposit_confirmation),
            getString(R.string.instant_funding_deposit_prompt, totalAmount?.toDollarString(), selectedTransactions?.size.toString()),
            getString(R.string.deposit_funds), getString(R.string.cancel), false,
            { _, _ -> launchDeposit(selectedTransactions) },
            { _, _ -> })
    }

    override fun onItemSelected(view: View?, position: Int, selected: Boolean) {
        //if something has been selected display the amount on the button
        if (transactionsAdapter != null && transactionsAdapter!!.isAnyItemSelected) {
            binding.depositTxnButton.apply {
                visibility = View.VISIBLE
                text = getString(R.string.deposit_s,
                    transactionsAdapter?.selectedTransactionTotal)
            }
        } else {
            //nothing selected -- no deposit button
            binding.depositTxnButton.visibility = View.GONE
        }
    }

    /**
     * The coroutine starts on Main so the dialogs can be shown, and depositInstantFunding moves
     * the service call to IO. Any exception closes the progress dialog and is reported like a
     * failed response.
     */
    private fun launchDeposit(transactionList: List<TransactionInfo>?) {
        lifecycleScope.launch(Dispatchers.Main) {
            showProcessingDialog(R.string.processing)
            try {
                //deposit instant funding
                val response = depositInstantFunding(transactionList)
                //close the progress dialog
                closeProgressDialog()
                //and display results
                showDepositResult(response)
            } catch (e: Exception) {
                NABLog.e(TAG, e)
                closeProgressDialog()
                //show failed result
                showDepositResult(null)
            }
        }
    }

    //helper function to do deposit of instant funding for given set of transactions
    private suspend fun depositInstantFunding(transactionList: List<TransactionInfo>?): Response? = withContext(Dispatchers.IO) {
        // Whatever the service returns, including null, goes straight to showDepositResult.
        mTransactionService.depositInstantFundingTransactions(transactionList)
    }

    private fun showDepositResult(result: Response?) {
        // Success needs a non-null response with isSuccess true. A null response or isSuccess
        // false both lead to the failure message.
        val msg = if (result?.isSuccess == true) {
            R.string.deposit_funds_successful
        } else {
            R.string.deposit_funds_failed
        }

        // Both outcomes show the same dialog, and dismissing it calls finish.
        showAlertDialog(R.string.instant_funding, msg, { _, _ -> finish() })
    }

    companion object {
        /**
         * The hosting activity uses this tag when it replaces fragmentContainer with this
         * fragment.
         */
        const val FRAGMENT_TAG = "instantFundingListFragment"

        var TAG: String = TransactionListInstantFundingFragment::class.java.simpleName

        //new instance creator for the instant funding fragment
        fun newInstance(transactionService: ITransactionServiceCore): TransactionListInstantFundingFragment {
            // The service must be set before the view is created, because onViewCreated passes
            // mTransactionService to the adapter.
            val instantFundingFragment = TransactionListInstantFundingFragment()
            instantFundingFragment.setTransactionService(transactionService)
            return instantFundingFragment
        }
    }
}
