/*
 * Runs a card payment on a plan from the Citi service, reached either by swiping or keying a card
 * or by looking up an account from its last four digits and a phone number. onCreateActions loads
 * the plans off the main thread, then setUpViews builds one row per plan and bindButtons wires the
 * entry panels. Choosing a row in selectPlan starts the card reader, whose events come back
 * through cardReaderListener on the UI thread. A card then goes through retrieveBalance, and a
 * looked-up account through fetchAccount; both end in processPayment, which checks the open-to-buy
 * amount before running ProcessPaymentTask.
 */
package com.jalrorex.ui.sale.citi

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityCitiBinding
import ban.card.payanywhere.databinding.CitiPlansRowBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.NabException
import com.jalrorex.api.Util
import com.jalrorex.api.citi.CitiAccount
import com.jalrorex.api.citi.CitiAccountRequest
import com.jalrorex.api.citi.CitiApi
import com.jalrorex.api.citi.CitiBalanceRequest
import com.jalrorex.api.citi.CitiPlan
import com.jalrorex.api.model.CreditCard
import com.jalrorex.cardreader.CardReaderActivity
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.handleKsnReaderStatus
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.ext.toMoney
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.tasks.payment.ProcessPaymentTask
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

class CitiPayActivity : BaseReaderActivity() {

    companion object {
        /**
         * Log tag shared by the listener and the handlers, taken from the class's simple name.
         */
        private val TAG = CitiPayActivity::class.java.simpleName
    }

    // plan selected by the user. if a plan selected then user can do citi pay
    private var selectedPlan: CitiPlan? = null

    // citi account info retrieved
    private var citiAccount: CitiAccount? = null

    // all the plans that can be paid via citi
    private var plans: List<CitiPlan> = emptyList()

    /**
     * Built from the layout inflater on first use; onCreateActions sets its root as the content
     * view before any other view is touched.
     */
    val viewBinding: ActivityCitiBinding by viewBinding { ActivityCitiBinding.inflate(layoutInflater) }

    /**
     * Only card reads and status changes are acted on; both are sent to the UI thread because the
     * reader may call from another thread. PIN, app selection and reversal callbacks are left
     * empty, as this screen sets isEmv to false.
     */
    private val cardReaderListener: IReaderListener = object : IReaderListener {
        override fun onCardRead(resultCode: CardReadResult, card: CreditCard?) {
            // Handing off to the UI thread is needed because handleCardRead changes views and
            // dialogs.
            runOnUiThread { handleCardRead(resultCode, card) }
        }

        // Gives the reader the cart total as text. For a long-format reader the decimal point is
        // removed, so a total of 12.50 is sent as "1250"; other readers get "12.50".
        override fun getTransactionAmountForReader(): String? {
            return if (isLongFormatAmountSupportedReader) {
                CartApi.getTotal().toPlainString().replace(".", "")
            } else CartApi.getTotal().toPlainString()
        }

        override fun onPinKeyEntered(pinAsterisk: String) {}
        override fun onReaderInfoReturned(first: String?, second: String?, data: Map<String, String>?) {}
        override fun onRequestPinEntry() {}
        override fun onReturnPinEntryResult(pinEntryResult: PinEntryResult?, pin: Map<String, String>?) {}
        override fun onRequestSelectApplication(applistId: MutableList<String>?) {}
        override fun onReversalData() {}
        override fun onNoDeviceDetected() {}
        override fun onReaderStatusChanged(readerStatus: ReaderStatus?) {
            NABLog.d(TAG,"onReaderStatusChanged $readerStatus")
            runOnUiThread { handleReaderStatus(readerStatus) }
        }
    }


    /**
     * Handler for credit card read by reader.
     * @param cardReadResult - result of reading the card
     * @param card card read if successful
     */
    private fun handleCardRead(cardReadResult: CardReadResult, card: CreditCard?) {
        // Any open dialog is closed first, so a reconnect or battery alert does not stay over the
        // result.
        dialogCreator.dismissCurrentDialog()
        // An account that cannot take payments stops here, before mCard is set, so nothing can be
        // paid with the swiped card.
        if (!generalApi.isSupportedAccount) {
            showAccountSetupErrorDialog(this)
            return
        }
        NABLog.d(TAG, "onCardRead $cardReadResult")
        if (cardReadResult == CardReadResult.SWIPE_SUCCESS) {
            // Stores the swiped card in place of any earlier one; processPayment and
            // retrieveBalance read it from mCard.
            mCard = card
            mCard?.let { creditCard ->
                val info = ((if (creditCard.creditCardNetwork != null)
                    "   " + creditCard.creditCardNetwork + " "
                else
                    "")
                        + (if (creditCard.lastFour.isNotEmpty()) creditCard.lastFour else ""))
                viewBinding.cardInfoTV.setCompoundDrawablesWithIntrinsicBounds(
                        AppCompatResources.getDrawable(this,R.drawable.ic_check_mark_green),
                        null, null, null)
                viewBinding.cardInfoTV.setTextColor(ContextCompat.getColor(this,R.color.green))
                viewBinding.cardInfoTV.text = info
                // The accept button only appears when a plan is already chosen, since
                // canContinueCitiPay needs one.
                viewBinding.acceptCitiPayButton.visibility =
                    if (selectedPlan != null) View.VISIBLE
                    else View.GONE
                if (creditCard.isCardHolderNameExist) {
                    val strings = Util.formatRawCreditCardName(creditCard.rawName)
                    // With two or more parts the second part is placed before the first with no
                    // separator added here; one part is used as it is, and a null or empty result
                    // leaves the field blank.
                    val name = if (strings != null && strings.isNotEmpty()) {
                        if (strings.size > 1) {
                            strings[1] + strings[0]
                        } else strings[0]
                    } else ""
                    viewBinding.cardHolderName.setText(name)
                }
            }
        }
    }

    /**
     * Handles reader status changes.
     * @param status reader status
     */
    private fun handleReaderStatus(status: ReaderStatus?) {
        // Clears the check mark from a previous swipe on every status change, so a green tick
        // never stays next to a reader message.
        viewBinding.cardInfoTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        when (status) {
            ReaderStatus.SWIPER_CONNECTED -> {
                onReaderConnected()
            }
            ReaderStatus.SWIPER_DISCONNECTED -> {
                // Stops before touching the views when the activity is no longer valid.
                if (!isActivityValid()) return
                viewBinding.run {
                    cardInfoTV.setText(R.string.connect_card_reader)
                    cardIV.visibility = View.GONE
                    readerConnectButton.visibility = View.VISIBLE
                    cardInfoTV.setTextColor(ContextCompat.getColor(this@CitiPayActivity, R.color.dark_gray))
                }
            }
            ReaderStatus.SWIPER_READY -> {
                if (!isActivityValid()) return
                viewBinding.run {
                    cardInfoTV.setText(R.string.swipe_for_citi)
                    cardInfoTV.setTextColor(ContextCompat.getColor(this@CitiPayActivity, R.color.green))
                    readerConnectButton.visibility = View.GONE
                    cardIV.visibility = View.VISIBLE
                }
            }
            ReaderStatus.SWIPER_NOT_RESPONSIVE -> showAlertDialog(R.string.reconnect_card_reader)
            ReaderStatus.SWIPER_BATTERY_LOW -> showAlertDialog(R.string.battery_low_reader_sub_text)
            ReaderStatus.READER_SESSION_ESTABLISH_ERROR -> showAlertDialog(R.string.reader_session_established_error)
            // A reader that stops listening is handed to onReaderIdle.
            ReaderStatus.SWIPER_NOT_LISTENING -> onReaderIdle()

            ReaderStatus.READER_BAD_KSN,
            ReaderStatus.READER_KSN_FIXED,
            ReaderStatus.READER_KSN_FIX_FAILED -> {
                // The three KSN statuses go to the shared handler, and the progress dialog is then
                // dismissed.
                handleKsnReaderStatus(status)
                dialogCreator.dismissCurrentDialog()
            }
            else -> dialogCreator.dismissCurrentDialog()
        }
    }

    /**
     * checkZeroDollarAmount is true on the account-lookup path, where the account's bric is
     * attached to the task and the user action is logged; the balance path passes false and pays
     * with the card alone.
     */
    private fun processPayment(checkZeroDollarAmount: Boolean) {
        // mCallBack is set in setUpViews, so this must not run before the plans have loaded.
        val pt = ProcessPaymentTask(this, mCallBack, PayMode.CREDIT, mTransactionMode, saleService)
        selectedPlan?.let {
            pt.planId = it.planId
        }
        mCard?.let {
            // The card's network is forced to CITI before it is attached, whatever network the
            // reader or keyed number reported.
            it.creditCardNetwork = CreditCardNetwork.CITI
            pt.creditCard = mCard
        }

        // With no account the limit is an empty Money, so the check below shows the
        // not-enough-balance alert.
        val zeroDollarMoney = citiAccount?.openToBuyAmount?.toMoney() ?: Money()

        citiAccount?.let { account ->
            if (!account.name.isNullOrBlank()) {
                // An account name from the service replaces whatever was typed or read into the
                // name field.
                viewBinding.cardHolderName.setText(account.name)
            }
            if (checkZeroDollarAmount && !account.bric.isNullOrBlank()) {
                appendMappedUserAction(UserActions.ACTION_PAY_BY_BRIC)
                pt.bricForCiti = account.bric
            }
        }
        // The comparison is strict: an open-to-buy of 100.00 against a total of 100.00 shows the
        // not-enough-balance alert, while 100.01 charges the full cart total.
        if (zeroDollarMoney.isGreaterThan(CartApi.getTotal())) {
            pt.chargeAmount = CartApi.getTotal()
            pt.execute()
        } else {
            // Clears the account so a later attempt starts from a new lookup or balance request.
            citiAccount = null
            showAlertDialog(
                getString(R.string.error),
                getString(R.string.not_enough_balance, zeroDollarMoney.toString())
            ) { i: DialogInterface, _: Int -> i.dismiss() }
        }
    }

    /**
     * Requests the citi account by last 4 and phone in the background.
     */
    private suspend fun fetchAccount(last4: String, phone: String) {
        // The progress dialog stays up until the final dismiss, which runs after every branch
        // below.
        dialogCreator.showProgressDialog(context, getString(R.string.fetching_account))

        // The network call runs on the io dispatcher; the code after it resumes on the lifecycle
        // scope's thread to show dialogs.
        val output = withContext(coroutineDispatchers.io) {
            KoinJavaComponent
                .get<CitiApi>(CitiApi::class.java)
                .getCitiAccountInfo(CitiAccountRequest(
                        last4,
                        phone,
                        CartApi.getTotal())
                )
        }
        if (output != null) {
            try {
                if (output[0] != null) {
                    citiAccount = output[0] as CitiAccount
                    val zeroDollarAccount: CitiAccount? = citiAccount
                    val bric = zeroDollarAccount?.bric
                    // Only an account with a non-blank bric counts as found, and only then is the
                    // pay dialog shown; confirming calls processPayment(true) so the bric is used.
                    if (zeroDollarAccount != null && !bric.isNullOrBlank()) { // account found
                        viewBinding.cardHolderName.setText(zeroDollarAccount.name)
                        showAlertDialog(
                            getString(R.string.account_found_title),
                            getString(R.string.account_found_msg_template,
                                zeroDollarAccount.name,
                                zeroDollarAccount.accountNumber,
                                Money(zeroDollarAccount.openToBuyAmount)),
                            getString(R.string.pay_s, CartApi.getTotal().toString()),
                            getString(R.string.cancel), false,
                            { _: DialogInterface?, _: Int -> processPayment(true) }
                        ) { i: DialogInterface, _: Int -> i.dismiss() }
                    } else { // no account found
                        // A returned account without a bric is treated as not found and offers a
                        // retry.
                        showAlertDialog(R.string.error_loading,
                            R.string.try_again_lower_case,
                            R.string.cancel,
                            false,
                            { _: DialogInterface?, _: Int -> launchFetchAccount() }
                        ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                    }

                } else if (output[1] != null) {
                    val error = output[1] as String
                    // An empty error string shows no dialog at all; the progress dialog is still
                    // dismissed below.
                    if (error.isNotEmpty()) {
                        showAlertDialog(
                            error,
                            getString(R.string.try_again_lower_case),
                            getString(R.string.cancel),
                            false,
                            { _: DialogInterface?, _: Int -> launchFetchAccount() }
                        ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                    }
                }
            } catch (e: Exception) { // something else failed
                NABLog.e(TAG, e)
                showAlertDialog(
                    R.string.error_loading,
                    R.string.try_again_lower_case,
                    R.string.cancel,
                    false,
                    { _: DialogInterface?, _: Int -> launchFetchAccount() }
                ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
            }
        } else {
            showAlertDialog( // request didn't generate any success or error
                R.string.error_loading,
                R.string.try_again_lower_case,
                R.string.cancel,
                false,
                { _: DialogInterface?, _: Int -> launchFetchAccount() }
            ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        }
        // The progress dialog is dismissed last, after any result dialog has been shown.
        dialogCreator.dismissCurrentDialog()
    }

    private fun launchFetchAccount() {
        // Reads the fields when the retry is clicked, so values edited after the first lookup are
        // the ones sent.
        lifecycleScope.launch {
            fetchAccount(viewBinding.last4ET.text.toString(), viewBinding.phoneET.text.toString())
        }
    }

    /** The keyed card, checked by the sale service; null once the reason it can't be used is shown. */
    private fun createNewCard(cardNumber: String, expDate: String, zip: String, street: String, cvv: String): CreditCard? =
        try {
            // The checked card is what the accept button stores in mCard, replacing any swiped
            // card.
            saleService.newCreditCard(cardNumber, expDate, zip, street, cvv, true)
        } catch (e: NabException) {
            showAlertDialog(getString(R.string.unable_to_process), e.message, null)
            null
        }

    /**
     * Each panel opener disables and greys itself while its panel is open, and its hide link turns
     * it back on with the primary colour.
     */
    private fun bindButtons(binding: ActivityCitiBinding) {
        binding.readerConnectButton.setOnClickListener {
            // Opens a separate screen for connecting a reader; reader statuses reach this screen
            // through cardReaderListener.
            startActivity(Intent(this, CardReaderActivity::class.java)) }

        binding.manualTV.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_SELECT_MANUAL)
            binding.keyedCCContainer.visibility = View.VISIBLE
            // Opening manual entry also hides the account lookup details so only one way of
            // entering data shows.
            binding.accountLUDetailsLL.visibility = View.GONE
            binding.hideManualTV.visibility = View.VISIBLE
            binding.manualTV.setTextColor(ContextCompat.getColor(this, R.color.gray_text))
            binding.manualTV.isEnabled = false
        }

        binding.hideManualTV.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_HIDE_MANUAL)
            binding.keyedCCContainer.visibility = View.GONE
            binding.hideManualTV.visibility = View.GONE
            binding.manualTV.isEnabled = true
            binding.manualTV.setTextColor(ContextCompat.getColor(this, R.color.primaryColor))
        }

        binding.accountLookupTV.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_SELECT_ACCOUNT_LOOKUP)
            binding.accountLUDetailsLL.visibility = View.VISIBLE
            binding.hideALTV.visibility = View.VISIBLE
            binding.findAccountTV.visibility = View.VISIBLE
            binding.accountLookupTV.isEnabled = false
            binding.accountLookupTV.setTextColor(ContextCompat.getColor(this, R.color.gray_text))
        }

        binding.hideALTV.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_HIDE_ACCOUNT_LOOKUP)
            binding.accountLUDetailsLL.visibility = View.GONE
            binding.hideALTV.visibility = View.GONE
            binding.findAccountTV.visibility = View.GONE
            binding.accountLookupTV.isEnabled = true
            binding.accountLookupTV.setTextColor(ContextCompat.getColor(this, R.color.primaryColor))
        }

        binding.findAccountTV.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_FIND_ACCOUNT)
            // Both the last four and the phone must be filled in before a lookup starts; otherwise
            // a short snackbar asks for the required fields.
            if (binding.last4ET.text.toString().isNotEmpty()
                && binding.phoneET.text.toString().isNotEmpty()
            ) {
                lifecycleScope.launch {
                    fetchAccount(viewBinding.last4ET.text.toString(), viewBinding.phoneET.text.toString())
                }
            } else {
                showSnackBarMessageShort(R.string.required_fields_note)
            }
        }

        // The watchers link the keyed fields so each can move focus or enable the accept button as
        // its input is completed.
        with(binding.editTextCardNumber) {
            addTextChangedListener(
                getCardNumberTextWatcher(
                    binding.acceptCitiPayButton,
                    null,
                    this,
                    binding.editTextExpirationDate,
                    binding.editTextCVV,
                    binding.editTextZipCode)
            )
        }
       with(binding.editTextExpirationDate) {
           addTextChangedListener(
            getExpDateTextWatcher(
                    binding.acceptCitiPayButton,
                    binding.editTextCardNumber,
                    this,
                    binding.editTextCVV)
           )
        }
        with(binding.editTextCVV) {
            addTextChangedListener(
                getCVVTextWatcher(
                    this,
                    binding.editTextBillingStreet,
                    binding.editTextCardNumber)
            )
        }
        with(binding.editTextZipCode) {
            addTextChangedListener(getZipTextWatcher(this))
        }
        binding.acceptCitiPayButton.setOnClickListener {
            appendMappedUserAction(UserActions.ACTION_ACCEPT_CITI_PAY)
            // Replaces mCard with the keyed card, or with null when the sale service rejects the
            // fields, even if a card was swiped before.
            mCard = createNewCard(
                getCardNumber(binding.editTextCardNumber),
                getExpDate(binding.editTextExpirationDate),
                getZip(binding.editTextZipCode),
                getBilling(binding.editTextBillingStreet),
                getCVVorCID(binding.editTextCVV))
            // The typed holder name is copied only when the card has none of its own, so a name
            // read from the stripe is kept.
            if (mCard != null && !mCard!!.isCardHolderNameExist
                && binding.cardHolderName.text.toString().isNotEmpty()
            ) {
                mCard!!.rawName = binding.cardHolderName.text.toString()
            }
            // Needs a plan, a card or account without a bric, and a holder name; only then is the
            // balance checked and the payment run.
            if (canProceedWithCitiPay) {
                lifecycleScope.launch { retrieveBalance() }
            } else {
                showSnackBarMessageLong(R.string.required_fields_note)
            }
        }
    }

    /**
     * Selects a plan row. A click on the radio button arrives with it already checked,
     * a click on the row arrives with it still unchecked.
     */
    private fun selectPlan(plan: CitiPlan, button: RadioButton, v: View, requireChecked: Boolean) {
        // The action is logged on every click, even one that changes nothing.
        appendMappedUserAction(UserActions.ACTION_SELECT_CITI_PLAN)
        // A click whose checked state does not match requireChecked is ignored.
        if (v.findViewById<RadioButton>(R.id.planRB).isChecked == requireChecked) {
            // reset all previously checked radio buttons
            for (k in 0 until viewBinding.plansLV.childCount) {
                val planItemLayout = viewBinding.plansLV.getChildAt(k)
                val rb = planItemLayout.findViewById<RadioButton>(R.id.planRB)
                if (rb.isChecked) {
                    rb.isChecked = false
                    rb.isSelected = false
                }
            }
            selectedPlan = plan
            // The payment panel appears, and the reader starts, only for the first selected plan;
            // later selections find the panel visible and skip this step.
            if (viewBinding.paymentRL.visibility != View.VISIBLE) {
                viewBinding.paymentRL.visibility = View.VISIBLE
                // active the reader
                mReaderFactory.setReaderListener(cardReaderListener)
                mReaderFactory.startReader()
            }
            button.isChecked = true
            button.isSelected = true
            viewBinding.acceptCitiPayButton.visibility = View.VISIBLE
        }
    }

    /**
     * @return true if a plan is selected, a card or citi account is present and the account has no bric
     */
    private val canContinueCitiPay: Boolean
        get() = selectedPlan != null && (mCard != null || citiAccount != null)
                && citiAccount?.bric.isNullOrEmpty()

    /**
     * Adds the need for a non-empty holder name to canContinueCitiPay; the accept button checks
     * this before retrieveBalance.
     */
    private val canProceedWithCitiPay
        get() = canContinueCitiPay && viewBinding.cardHolderName.text.toString().isNotEmpty()

    /**
     * Adds plans to the list.
     */
    private fun addPlanRows() {
        // Plans with empty details get no row and so cannot be chosen.
        for (plan in plans) {
            if (plan.planDetails.isNotEmpty()) {
                val rootView = findViewById<View>(android.R.id.content) as ViewGroup
                val v = rootView.getChildAt(0) as ViewGroup
                // The row is inflated against the content view's first child for layout params but
                // not attached there; it is added to plansLV below.
                val binding = CitiPlansRowBinding.inflate(layoutInflater, v, false)
                val rb: RadioButton = binding.planRB
                val title: TextView = binding.planTitleTV
                val description: TextView = binding.planDetailsTV

                // Details are split at each opening parenthesis, so "Plan A (12 months)" gives
                // ["Plan A ", "12 months)"].
                val content = plan.planDetails.split(Regex("\\(")).dropLastWhile { it.isEmpty() }.toTypedArray()

                // The title is the text before the first parenthesis with spaces and control
                // characters trimmed, here "Plan A".
                title.text = content[0].trim { it <= ' ' }
                // The last character of the second part is dropped, so "12 months)" shows as "12
                // months".
                description.text = content[1].substring(0, content[1].length - 1)

                // The button and the whole row share selectPlan; the flag tells it which checked
                // state the click is expected to arrive with.
                rb.setOnClickListener { v: View -> selectPlan(plan, rb, v, true) }
                binding.root.setOnClickListener { v: View -> selectPlan(plan, rb, v, false) }

                viewBinding.plansLV.addView(binding.root)
            }
        }
    }

    /**
     * Runs only after plans have loaded without an error message, since addPlanRows builds rows
     * from the plans field.
     */
    private fun setUpViews() {
        viewBinding.run {
            // set up toolbar
            toolbar.title = ""
            setSupportActionBar(toolbar)
            toolbar.setNavigationIcon(R.drawable.close_darkblue)
            toolbar.setNavigationOnClickListener { finish() }

            // The payment panel stays hidden until a plan is chosen in selectPlan.
            paymentRL.visibility = View.GONE
            dueAmount.text = CartApi.getTotal().toString()
        }

        addPlanRows()
        // processPayment passes this callback to ProcessPaymentTask, so it must be set before any
        // payment.
        mCallBack = this
    }

    /**
     * Retrieves the balance in the background.
     */
    private suspend fun retrieveBalance() {
        // Without a card it returns before any progress dialog is shown.
        mCard?: return
        dialogCreator.showProgressDialog(context, getString(R.string.retrieve_balance))

        val output = withContext(coroutineDispatchers.io) {
            KoinJavaComponent.get<CitiApi>(CitiApi::class.java)
                .getCitiAccountBalance(
                    CitiBalanceRequest(mCard, CartApi.getTotal()))
        }
        if (output != null) {
            if (output[0] != null ) { // success
                // A null in this slot leaves citiAccount null and ends without paying or showing
                // an alert.
                citiAccount = output[0] as CitiAccount?
                citiAccount?.let {
                    processPayment(false)
                }
            } else if (output[1] != null) { // error
                val error = output[1] as String
                // An empty error message shows no dialog; a non-empty one is shown under the
                // declined title.
                if (error.isNotEmpty()) {
                    showAlertDialog(
                        getString(R.string.declined),
                        error,
                        getString(R.string.try_again_lower_case),
                        getString(R.string.cancel), false,
                        { _: DialogInterface?, _: Int -> lifecycleScope.launch { retrieveBalance() } }
                    ) { i: DialogInterface, _: Int -> i.dismiss() }
                }
            }
        } else {
            showAlertDialog(
                R.string.error_loading,
                R.string.try_again_lower_case,
                R.string.cancel, false,
                { _: DialogInterface?, _: Int -> lifecycleScope.launch { retrieveBalance() } }
            ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        }
        // Dismissal comes after the result has been handled, so it follows processPayment or any
        // error dialog.
        dialogCreator.dismissCurrentDialog()
    }

    /**
     * Gives the base activity the same listener this screen attaches in selectPlan and onResume.
     */
    override fun getReaderListener(): IReaderListener {
        return cardReaderListener
    }

    override fun onBackPressed() {
        // Back does nothing while an overlay is visible.
        if (!areOverlaysVisible()) {
            super.onBackPressed()
        }
    }

    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(viewBinding.root)

        // CITI mode and non-EMV are set before the plan request starts, so later payment tasks use
        // them.
        mTransactionMode = TransactionMode.CITI
        isEmv = false
        // Plans are fetched once per creation; the screen's buttons are not wired until this
        // completes without an error message.
        lifecycleScope.launch {
            dialogCreator.showProgressDialog(
                context,
                getString(R.string.retrieving_plans)
            )

            val output = withContext(coroutineDispatchers.io) {
                KoinJavaComponent.get<CitiApi>(CitiApi::class.java)
                    .getCitiPlans()
            }
            if (output != null) {
                try {
                    if (output[0] != null) {
                        plans = output[0] as List<CitiPlan>
                    }
                    // A non-empty message closes the screen when its dialog is dismissed, even if
                    // plans were returned alongside it.
                    val message = if (output[1] != null) output[1] as String else ""
                    if (message.isNotEmpty()) {
                        showAlertDialog(getString(R.string.error),
                            message) { _: DialogInterface?, _: Int -> finish() }
                    } else {
                        setUpViews()
                        bindButtons(viewBinding)
                    }
                } catch (e: IndexOutOfBoundsException) {
                    NABLog.e(TAG, e)
                }
            } else {
                // No response at all shows an error whose button finishes the activity.
                showAlertDialog(R.string.error, R.string.error_loading) { _: DialogInterface?, _: Int -> finish() }
            }

            dialogCreator.dismissCurrentDialog()
        }
    }

    override fun onPause() {
        // The reader is stopped while the screen is paused; onResume starts it again only if a
        // plan was chosen.
        mReaderFactory.removeReaderListener(readerListener)
        mReaderFactory.stopReader()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Matches selectPlan: the reader only runs once a plan has been chosen and the payment
        // panel is shown.
        if (selectedPlan != null) {
            mReaderFactory.setReaderListener(cardReaderListener)
            mReaderFactory.startReader()
        }
    }


}
