/*
 * Runs the receipt-choice flow for a sale on a customer-facing second screen, on top of the
 * terminal receipt options screen. On each resume it registers itself as the second-screen
 * listener, may ask the customer about loyalty enrollment, then asks for a receipt choice; onPause
 * clears the listener again. A choice arrives in onButtonClicked, which sends, skips, or asks for
 * an email or phone number. pendingReceiptType records which of these was asked, so
 * onInputComplete can fill the matching field and send. onComplete re-prompts after a cancelled
 * text entry and hands failed dialogs to handleDialogFailure.
 */
package com.jalrorex.ui.secondscreen.sale

import android.content.res.Configuration
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivitySecondScreenReceiptOptionsBinding
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.data.loyalty.LoyaltyProgram
import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.share.ReceiptOptionsViewModel
import com.jalrorex.reader.enums.SecondScreenInputType
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.interfaces.SecondScreenCallbacks
import com.jalrorex.ui.terminal.receipt.TerminalReceiptOptionsActivity
import java.math.BigDecimal
import java.util.Hashtable
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SecondScreenReceiptOptionsActivity : TerminalReceiptOptionsActivity(), ISecondScreenCallback {
	private val binding by viewBinding { ActivitySecondScreenReceiptOptionsBinding.inflate(layoutInflater) }

	private val promptReceiptButton: Button by lazy { binding.promptReceiptOption }

	companion object {
		private val LOG_TAG = SecondScreenReceiptOptionsActivity::class.java.simpleName

		/**
		 * Compared with the element value from onButtonClicked; on Q20-supported terminals the raw
		 * values 1 and 2 are remapped before this comparison.
		 */
		private const val OPTION_EMAIL = 1
		private const val OPTION_PHONE = 2
		private const val OPTION_SEND = 3
		private const val OPTION_NONE = 4
	}

	/**
	 * Set to OPTION_EMAIL or OPTION_PHONE when the customer is asked for an address or number.
	 * While it is still 0, onInputComplete only closes modals and fills nothing.
	 */
	private var pendingReceiptType = 0

	val viewModel: ReceiptOptionsViewModel by viewModel()

	val loyaltyProgram: LoyaltyProgram by inject()

	override val mLayoutId: Int
		get() = R.layout.activity_second_screen_receipt_options

	override fun onCreateActions() {
		super.onCreateActions()
		// Collection runs only while resumed and restarts on each resume, so state is never
		// applied to a paused screen. A linked customer re-renders the form from the customer data
		// alone.
		lifecycleScope.launch {
			repeatOnLifecycle(Lifecycle.State.RESUMED) {
				viewModel.uiState.collect { uiState ->
					binding.loyaltyStatusContainer.visibility = if (uiState.showLoyaltyStatusForCustomer) View.VISIBLE else View.GONE
					binding.loyaltyStatus.text = uiState.loyaltyStatusForCustomer
					uiState.linkedCustomer?.let { customer ->
						renderFormReceiptData(null, null, customer)
					}
				}
			}
		}
		if (loyaltyProgram.enabled) {
			promptEnrollLoyaltyProgramOnSecondScreenButton.visibility = View.VISIBLE
			promptEnrollLoyaltyProgramOnSecondScreenButton.setOnClickListener {
				onLoyaltyEnrollClicked()
			}
		}
		with(binding) {
			// A required custom invoice number starts out invalid, so the prompt button is
			// disabled and the hint is shown in red.
			if (customInvoiceNumberRequired) {
				invoiceNumberValid = false
				invoiceNumberEditText.hint = getString(R.string.invoice_numbering_enter_number)
				invoiceNumberEditText.setHintTextColor(ContextCompat.getColor(context, R.color.red))
				promptReceiptButton.isEnabled = false
			}
		}
	}

	override fun setUpViews() {
		super.setUpViews()
		// Test drive takes the counter value before incrementing it: a counter of 7 gives invoice
		// "7" and leaves 8. Otherwise the receipt's number is used, or an empty string;
		// invoiceNumber stays null only when there is no receipt.
		if (generalApi.isTestDrive) {
			invoiceNumber = (testDriveAutoInvoice++).toString()
		} else {
			receipt?.also {
				invoiceNumber = it.invoiceNumber ?: ""
			}
		}
		if (invoiceNumber == null) {
			toolbar.setTitle(R.string.receipt_options)
		} else {
			toolbar.title = resources.getString(R.string.invoice_num_symbol, invoiceNumber)
		}

		window.decorView.hideSoftKeyboard()
	}

	private fun resetEmailSwitch() {
		// Clears the email switch only on Q20-supported terminals; onButtonClicked calls this
		// before remapping the buttons.
		if (mDeviceUtil.isQ20SupportedTerminal()) {
			mEmailAddressSwitch.isChecked = false
		}
	}

	override fun inflateContentView(): RelativeLayout {
		return binding.root
	}

	override fun onResume() {
		super.onResume()
		// True for E600 or E600M terminals in any orientation other than portrait; in that case
		// this screen sends no second-screen prompts.
		val isE500Portrait = ((mDeviceUtil.isPaxE600Terminal || mDeviceUtil.isPaxE600MTerminal) &&
				resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT)
		readerHelper.setSecondScreenListener(this)
		if (readerHelper.isSecondScreenAvailable() && !isE500Portrait) {
			// If shouldInteractWithSecondScreen is false, this resume only sets it, and prompting
			// starts on a later resume. The loyalty prompt suspends until answered, so the receipt
			// prompt always comes after it and is skipped when invoices are shown.
			if (shouldInteractWithSecondScreen) {
				lifecycleScope.launch {
					if (loyaltyProgram.enabled) {
						mCustomer?.apply {
							if (enrolledInLoyaltyProgram != null && !enrolledInLoyaltyProgram) {
								promptLoyaltyEnrollment()
							}
						}
					}
					if (!settingsApi.showInvoiceEnabled) {
						// prompt for text, phone or email
						promptForReceiptOptionOnSecondScreen()
					}
				}
			} else {
				shouldInteractWithSecondScreen = true
			}
		}
	}

	override fun setUpListeners() {
		super.setUpListeners()
		promptReceiptButton.setOnClickListener {
			onPromptReceiptClicked()
		}
	}

	private fun runPromptReceiptOption() {
		promptForReceiptOptionOnSecondScreen()
	}

	private fun handleDialogFailure(code: ResponseCode) {
		// A customer cancel that did not come from the merchant's awaiting-customer cancel counts
		// as choosing no receipt and uses up the note. Any other failure only closes modals. The
		// flag is reset so it covers one dialog.
		if (code == ResponseCode.CANCEL && !customerAwaitingUICancelClicked) {
			onNoReceiptSelected(transactionNote)
			transactionNote = null
		} else {
			closeAllModalView()
		}
		customerAwaitingUICancelClicked = false
	}

	private fun onLoyaltyEnrollClicked() {
		lifecycleScope.launch {
			promptLoyaltyEnrollment()
		}
	}

	// Asks the customer on the second screen whether to enroll in the loyalty program and reflects the answer in the switch.
	private suspend fun promptLoyaltyEnrollment() {
		// The activity's callback is detached while the dialog runs, so the answer is not also
		// handled as a receipt choice by onButtonClicked or onComplete; it is restored at the end.
		val readerService = AppRunningModeScope.get(ISecondScreenService::class.java)
		val originalCallbackListener: ISecondScreenCallback? = readerService.secondScreenCallback
		readerService.secondScreenCallback = null
		var cancelValue = true

		// A merchant cancel from the overlay clears cancelValue and cancels the reader, so the
		// overlay is not dismissed a second time below.
		promptCancelSecondScreenInput(fun() {
			cancelValue = false
			readerService.resetAndCancel()
		}, OverlayDialogType.AWAITING_CUSTOMER_LOYALTY)

		val option1 = getString(R.string.yes)
		val option2 = getString(R.string.no)
		// The skip option is left out on E600M terminals.
		val option3 = if (!deviceUtil.isPaxE600MTerminal) getString(R.string.skip) else null

		val dialogResult = readerService.showDialog(
			getString(R.string.enroll_loyalty_program),
			option1,
			option2,
			null,
			null,
			option3,
			30
		).getOrNull()

		// Only a result of 1, the "yes" option, checks the switch; a failed call gives null, which
		// unchecks it like any other value.
		customerEnrollLoyaltyProgramSwitch.isChecked = dialogResult == 1
		if (cancelValue) {
			overlayDialogManager.dismissOverlayDialog()
		}
		readerService.secondScreenCallback = originalCallbackListener
	}

	private fun onPromptReceiptClicked() {
		promptForReceiptOptionOnSecondScreen()
	}

	override fun onBarCodeScanned(barCode: String?) {
		handleBarcodeScan(null, barCode, false)
	}

	override fun onButtonClicked(element: Int) {
		NABLog.d(LOG_TAG, "onButtonClicked $element")
		lifecycleScope.launch {
			// For CBD or MJ merchants on non-Q20 terminals, the phone button sends at once without
			// asking for a number.
			if (element == OPTION_PHONE && !mDeviceUtil.isQ20SupportedTerminal() &&
				(settingsApi.isCbdMerchant || settingsApi.isMJMerchant)
			) {
				onReceiptSendSelected(transactionNote)
				transactionNote = null
				return@launch
			}

			closeAllModalView()
			var selected = element
			// On Q20 terminals 1 becomes SEND when printing is disabled, otherwise PHONE, and 2
			// becomes NONE or SEND. Example: printing enabled and element 1 gives OPTION_PHONE,
			// which asks for a phone number.
			if (mDeviceUtil.isQ20SupportedTerminal()) {
				resetEmailSwitch()
				val isPrintingDisabled = settingsApi.isCbdMerchant || settingsApi.isMJMerchant
				if (element == OPTION_EMAIL) {
					selected = if (isPrintingDisabled) OPTION_SEND else OPTION_PHONE
				} else if (element == OPTION_PHONE) {
					selected = if (isPrintingDisabled) OPTION_NONE else OPTION_SEND
				}
			}

			when (selected) {
				OPTION_EMAIL -> {
					pendingReceiptType = OPTION_EMAIL
					promptForEmailOnSecondScreen()
				}

				OPTION_PHONE -> {
					pendingReceiptType = OPTION_PHONE
					promptForPhoneNumberOnSecondScreen()
				}

				OPTION_SEND -> {
					onReceiptSendSelected(transactionNote)
					transactionNote = null
				}

				OPTION_NONE -> {
					onNoReceiptSelected(transactionNote)
					transactionNote = null
				}
			}
		}
	}

	/**
	 * Callbacks that this screen does not act on are passed on unchanged through
	 * SecondScreenCallbacks.
	 */
	override fun onCheckboxSelected(booleans: BooleanArray) {
		SecondScreenCallbacks.notifyCheckboxSelected(this, booleans)
	}

	override fun onComplete(secondScreenTask: SecondScreenTask, responseCode: ResponseCode, responseText: String?) {
		NABLog.d(LOG_TAG, "onComplete - task: $secondScreenTask responseCode: $responseCode responseText: $responseText")
		// A cancelled text entry returns the customer to the receipt choice, and a dialog that
		// ends in anything but OK goes to handleDialogFailure. Both run on the UI thread because
		// they touch views.
		if (secondScreenTask == SecondScreenTask.GET_TEXT && responseCode == ResponseCode.CANCEL) {
			runOnUiThread { runPromptReceiptOption() }
		} else if (secondScreenTask == SecondScreenTask.SHOW_DIALOG && responseCode != ResponseCode.OK) {
			runOnUiThread {
				handleDialogFailure(responseCode)
			}
		}
	}

	override fun onImageSet() {
		SecondScreenCallbacks.notifyImageSet(this)
	}

	override fun onInputComplete(value: String?) {
		NABLog.d(LOG_TAG, "onInputComplete $value")
		lifecycleScope.launch {
			// Null or blank input is ignored completely, and any open modal stays up.
			if (!value.isNullOrBlank()) {
				closeAllModalView()
				when (pendingReceiptType) {
					OPTION_EMAIL -> {
						mEmailAddressET.setText(value)
						isEmailFieldValid()
						mPreventReceiptPrinting = true // Only sends email
						onReceiptSendSelected(transactionNote)
						transactionNote = null
					}

					OPTION_PHONE -> {
						phoneNumberEditText.setText(value)
						mPreventReceiptPrinting = true // Only sends SMS
						onReceiptSendSelected(transactionNote)
						transactionNote = null
					}
				}
			}
		}
	}

	override fun onPause() {
		// The dialog is killed and the listener cleared before super.onPause, so second-screen
		// callbacks do not reach a paused screen.
		killDialog()
		readerHelper.setSecondScreenListener(null)
		super.onPause()
	}

	override fun onPinEntered(pinBlock: Hashtable<String, String>?) {
		SecondScreenCallbacks.notifyPinEntered(this, pinBlock)
	}

	override fun onRadioSelected(selectedIndex: Int) {
		SecondScreenCallbacks.notifyRadioSelected(this, selectedIndex)
	}

	override fun onReceiptTypeSelected(print: Boolean, sms: Boolean, email: Boolean) {
		NABLog.d(LOG_TAG, "Receipt Type Selected print = $print  sms = $sms  email = $email")
		// Applies the customer's choice to every printer switch in the container and to the email
		// and SMS switches. dialogMessage collects each chosen channel that lacks an address or
		// number.
		mPreventReceiptPrinting = !print
		for (child in mPrinterContainerLL.children) {
			val switchLayout = child as? ViewGroup
			val switch = switchLayout?.findViewById<SwitchCompat>(R.id.printerSwitch)
			switch?.apply { isChecked = print }
		}
		mEmailAddressSwitch.isChecked = email
		mSMSSwitch.isChecked = sms
		var dialogMessage = ""
		if (email && mEmailAddressET.text.toString().isEmpty()) {
			dialogMessage += getString(R.string.email) + "\n"
			mEmailAddressET.requestFocus()
		}
		if (sms && phoneNumberEditText.text.toString().isEmpty()) {
			dialogMessage += getString(R.string.sms_title) + "\n"
			phoneNumberEditText.requestFocus()
			// A missing phone number is requested on the second screen through a temporary
			// callback that replaces the current one until input completes.
			readerHelper.performSecondScreenAction { readerService ->
				val originalCallbackListener: ISecondScreenCallback? = readerService.secondScreenCallback
				var cancelValue = false

				// A CANCEL in onComplete only sets entryCancelled; the next onInputComplete
				// restores the callback and re-prompts the receipt choice. A merchant cancel from
				// the overlay sets cancelValue, which drops the input. Otherwise the number is
				// stored and the transaction is saved, with the no-receipt flag false because sms
				// is true here.
				readerService.secondScreenCallback = object : ISecondScreenCallback {
					var entryCancelled = false

					override fun onInputComplete(value: String?) {
						removeAllTransparentView()
						readerService.secondScreenCallback = originalCallbackListener
						if (cancelValue) {
							return
						}
						if (entryCancelled) {
							promptForReceiptOptionOnSecondScreen()
							return
						}
						value?.also {
							phoneNumberEditText.setText(value)
						}
						saveTransaction(!print && !sms && !email, "")
					}

					override fun onComplete(secondScreenTask: SecondScreenTask, responseCode: ResponseCode, responseText: String?) {
						if (responseCode == ResponseCode.CANCEL) {
							entryCancelled = true
						}
					}

					// Events this temporary callback does not handle are forwarded through
					// SecondScreenCallbacks.
					override fun onButtonClicked(element: Int) {
						SecondScreenCallbacks.notifyButtonClicked(this, element)
					}

					override fun onPinEntered(pinBlock: Hashtable<String, String>?) {
						SecondScreenCallbacks.notifyPinEntered(this, pinBlock)
					}

					override fun onBarCodeScanned(barCode: String?) {
						SecondScreenCallbacks.notifyBarCodeScanned(this, barCode)
					}

					override fun onTipSelected(tipRate: Int, tipAmount: BigDecimal) {
						SecondScreenCallbacks.notifyTipSelected(this, tipRate, tipAmount)
					}

					override fun onReceiptTypeSelected(print: Boolean, sms: Boolean, email: Boolean) {
						SecondScreenCallbacks.notifyReceiptTypeSelected(this, print, sms, email)
					}

					override fun onRadioSelected(selectedIndex: Int) {
						SecondScreenCallbacks.notifyRadioSelected(this, selectedIndex)
					}

					override fun onCheckboxSelected(booleans: BooleanArray) {
						SecondScreenCallbacks.notifyCheckboxSelected(this, booleans)
					}

					override fun onSignatureComplete(bitmap: Bitmap) {
						SecondScreenCallbacks.notifySignatureComplete(this, bitmap)
					}

					override fun onImageSet() {
						SecondScreenCallbacks.notifyImageSet(this)
					}
				}
				val overlayDialogConfig = OverlayDialogConfig.Builder(
					OverlayDialogType.AWAITING_CUSTOMER_PHONE
				)
					.build(resources)
				overlayDialogManager.showOverlayDialog(overlayDialogConfig, object : SimpleOverlayDialogActionListener() {
					override fun onAction1Clicked() {
						cancelValue = true
						cancelSecondScreenRequest()
						overlayDialogManager.dismissOverlayDialog()
					}
				})
				readerService.getText(
					getString(R.string.text_receipt),
					SecondScreenInputType.PHONE,
					null,
					25
				)
			}
		}
		// If anything was missing, this path does not save; the SMS case saves later from its
		// callback. With nothing missing, print=true, sms=false, email=false gives
		// saveTransaction(false, ""), and all three false gives saveTransaction(true, "").
		if (dialogMessage.isNotBlank()) {
			closeAllModalView()
		} else {
			saveTransaction(!print && !sms && !email, "")
		}
	}

	override fun onSignatureComplete(signatureBitmap: Bitmap) {
		SecondScreenCallbacks.notifySignatureComplete(this, signatureBitmap)
	}

	override fun onTipSelected(tipRate: Int, tipAmount: BigDecimal) {
		SecondScreenCallbacks.notifyTipSelected(this, tipRate, tipAmount)
	}
}
