/*
 * Shows a dialog for creating a sale ticket, or for updating one from a receipt or a card passed
 * in its arguments, with every form widget tied to a CreateTicketTabViewModel. Edits and clicks go
 * one way: listeners, some through static handlers in the companion object that receive the
 * fragment, forward each change to the view model. State comes back the other way:
 * uiStateCollector redraws the whole form from each CreateTicketTabUiState and reports each
 * one-shot item (error dialogs, snackbars, EMV application choice) back as shown. A separate
 * view-effect stream opens and closes the printer picker and triggers submission. onViewCreated
 * builds the identifier buttons and listeners and starts both collectors before it reads the
 * arguments and initializes the view model.
 */
package com.jalrorex.ui.sale.tickets

import androidx.core.widget.doAfterTextChanged
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentCreateTicketBinding
import ban.card.payanywhere.databinding.TicketIdentifierSelectorButtonBinding
import ban.card.payanywhere.databinding.TicketIdentifierSetRowBinding
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayout
import com.jalrorex.api.IdentifierSetsApi
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.DbIdentifiers
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.BaseSaleDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.CommonDialogCreator
import com.jalrorex.domain.user.model.Employee
import com.jalrorex.presentation.dialog.showTransactionLimitFragment
import com.jalrorex.presentation.model.OverlayDialogContent
import com.jalrorex.presentation.util.CardTextWatcher
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.SimpleTextWatcher
import com.jalrorex.presentation.util.UiStateFlowCollector
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.presentation.viewmodels.ViewEffect
import com.jalrorex.presentation.views.interfaces.ManualCardChangedListener
import com.jalrorex.ui.sale.printers.PrinterListFragment
import com.jalrorex.util.DeviceUtil
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.android.compat.SharedViewModelCompat
import org.koin.android.ext.android.inject
import org.koin.java.KoinJavaComponent

/**
 * Several members used here, such as mCard, mCRUTicketButton, overlayDialogManager, mSettingsApi,
 * setTabletWindowSpecs and finishOrDismiss, come from BaseSaleDialogFragment.
 */
class CreateTicketDialogFragment : BaseSaleDialogFragment() {

    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so any fragment of the same
     * activity that asks for it gets this same view model and its state.
     */
    private val viewModel: CreateTicketTabViewModel by SharedViewModelCompat.sharedViewModel(
        this,
        CreateTicketTabViewModel::class.java
    )
    /**
     * Binds lazily to the fragment's current view, so it may only be read between view creation
     * and view destruction.
     */
    val viewBinding: FragmentCreateTicketBinding by viewBinding(FragmentCreateTicketBinding::bind)
    val commonDialogCreator: CommonDialogCreator by inject()

    /**
     * Built on the first non-null employee list and never rebuilt, so later states with a
     * different list do not change the spinner's items.
     */
    private var employeeAdapter: ArrayAdapter<String>? = null
    /**
     * Index into identifierLayouts of the highlighted identifier button; -1 until the first
     * selection, and deselecting does not reset it.
     */
    private var selectedIdentifierIndex = -1
    /**
     * Every identifier button from every set, in creation order, so one selection can reset the
     * background of all the others.
     */
    private val identifierLayouts = mutableListOf<FlexboxLayout>()

    // region Initialization
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentCreateTicketBinding.inflate(inflater, container, false)
        // Tablet window sizing from the base class is applied while the view is being created,
        // before it is returned.
        setTabletWindowSpecs()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Overlay dialogs are shown through the parent fragment manager, and the manager follows
        // this fragment's lifecycle.
        overlayDialogManager.dialogFragmentManager = parentFragmentManager
        lifecycle.addObserver(overlayDialogManager)

        val binding = viewBinding
        // The toolbar, identifier rows and create-button reference are set up before listeners and
        // collectors start, so the first rendered state finds them in place.
        populateIdentifierSets(binding.root, LayoutInflater.from(context))
        setUpListeners()
        setupViewEffects()
        setupUIState()
        // The view model also observes the fragment lifecycle, in addition to feeding the
        // collectors.
        lifecycle.addObserver(viewModel)
        var receipt: Receipt? = null
        var card: CreditCard? = null
        // Each newInstance variant stores only one key, so here either the receipt or the card
        // stays null, and both stay null when there are no arguments.
        arguments?.let {
            receipt = BundleCompat.getParcelable(it, ARG_CARD_UPDATE_RECEIPT, Receipt::class.java)
            card = BundleCompat.getParcelable(it, ARG_CARD, CreditCard::class.java)
            mCard = card
        }
        viewModel.loadAvailablePrinters()
        // Printers are requested first; initialization then sees the existing receipt, the card,
        // or neither.
        viewModel.initialize(existingTicketReceipt = receipt, card = card)
    }
    // endregion Initialization

    private fun populateEmployeeSpinner(employeesList: List<Employee>) {
        if (employeeAdapter == null) {
            employeeAdapter = ArrayAdapter(
                requireContext(), android.R.layout.simple_spinner_item,
                employeesList.map(Employee::fullName)
            ).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            viewBinding.employeeSpinner.adapter = employeeAdapter
            viewBinding.employeeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    viewModel.updateSoldBy(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    viewModel.clearSoldBy()
                }
            }
        }
    }

    /**
     * Sets up the toolbar and builds one row per identifier set, holding one button per
     * identifier. A set whose identifiers are null or empty gets no row, but the container stays
     * visible whenever at least one set exists. Example: set X with three identifiers and an empty
     * set Y give a visible container, one row with three buttons, and three entries in
     * identifierLayouts.
     */
    private fun populateIdentifierSets(view: View, inflater: LayoutInflater) {
        val binding = viewBinding
        /** Remove the margins of the toolbar on tablets */
        if (KoinJavaComponent.get<DeviceUtil>(DeviceUtil::class.java).isTablet()) {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, 0, 0, 0)
            binding.toolbar.layoutParams = params
            binding.toolbar.setNavigationIcon(R.drawable.close_darkblue)
        } else {
            binding.toolbar.setNavigationIcon(R.drawable.back_darkblue)
        }
        (activity as? AppCompatActivity)?.apply {
            setSupportActionBar(binding.toolbar)
        }
        binding.toolbar.setNavigationOnClickListener { finishOrDismiss() }
        binding.toolbar.visibility = View.VISIBLE

        // The base class keeps its own reference to the create button.
        mCRUTicketButton = binding.createTicketButton
        val apiIdentifiers = KoinJavaComponent.get<IdentifierSetsApi>(IdentifierSetsApi::class.java)
        val dbIdentifierSets = apiIdentifiers.getIdentifierSets()
        binding.identifierSetsLL.visibility =
            (if (dbIdentifierSets.isNotEmpty()) View.VISIBLE else View.GONE)
        for (identifier in dbIdentifierSets) {
            // Rows are inflated without attaching; a row is added to the container only after its
            // buttons, and only if it has any.
            val rowBinding = TicketIdentifierSetRowBinding.inflate(inflater, view as ViewGroup, false)
            val row = rowBinding.root
            val indentTV = rowBinding.setNameTV
            val identifierView = rowBinding.identifierStackLL.apply {
                flexDirection = FlexDirection.ROW
            }
            indentTV.text = identifier.name
            val dbIdentifiers = apiIdentifiers.getIdentifiersBySet(identifier.pk)
            if (dbIdentifiers != null && dbIdentifiers.isNotEmpty()) {
                for (dbIdentifier in dbIdentifiers) {
                    val buttonBinding = TicketIdentifierSelectorButtonBinding.inflate(inflater, view, false)
                    val button: FlexboxLayout = buttonBinding.root
                    buttonBinding.identifierNameTV.text = dbIdentifier.name
                    // Each listener captures its own identifier and button, so the handler knows
                    // which one was tapped without a lookup.
                    button.setOnClickListener { clickedView -> handleIdentifierSelected(dbIdentifier, button, clickedView) }
                    identifierLayouts.add(button)
                    identifierView.addView(button)
                }
                binding.identifierSetsLL.addView(row)
            }
        }
    }

    // region Helpers
    private fun setUpListeners() {
        val binding = viewBinding
        binding.printTicketSwitch.setOnCheckedChangeListener { button, isChecked -> handlePrintTicketToggled(this, button, isChecked) }

        binding.manualButton.setOnClickListener { view -> handleManualEntryClicked(this, view) }
        binding.creditButton.setOnClickListener { view -> handleCreditButtonClicked(this, view) }
        binding.btnToggleCDAmountSwitch.setOnCheckedChangeListener { button, isChecked -> handleServiceFeeToggled(this, button, isChecked) }
        binding.ticketNameET.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: String) {
                viewModel.onTicketNameChanged(text)
            }
        })
        binding.optionalNoteET.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: String) {
                viewModel.onNoteChanged(text)
            }
        })
        binding.createTicketButton.setOnClickListener { view -> handleCreateTicketClicked(this, view) }
        // Card-field watchers are wired only when the host is a BaseReaderActivity; with any other
        // host, card number, expiry, CVV and zip edits never reach the view model.
        if (activity is BaseReaderActivity) {
            val callback = activity as BaseReaderActivity
            // Formats the card-number field and reports each new number to the view model; the
            // validity callback is ignored.
            val cardTextWatcher = CardTextWatcher(
                binding.editTextCardNumber,
                false,
                null,
                binding.editTextCVV,
                binding.editTextExpirationDate,
                binding.editTextZipCode,
                null,
                object : ManualCardChangedListener {
                    override fun onCardNumberChanged(number: String) {
                        viewModel.onCardNumberChanged(number)
                    }

                    override fun onCardValid(valid: Boolean) {
                        //no-op
                    }
                },
            )
            binding.editTextCardNumber.addTextChangedListener(cardTextWatcher)
            // The activity supplies the expiration watcher, which is given the card number,
            // expiration and CVV fields.
            val expDateWatcher = callback.getExpDateTextWatcher(
                null,
                binding.editTextCardNumber,
                binding.editTextExpirationDate,
                binding.editTextCVV
            )
            binding.editTextExpirationDate.addTextChangedListener(expDateWatcher)
            // The change callbacks are added after the watcher is attached. Each routes through a
            // static handler holding this fragment.
            binding.editTextExpirationDate.doAfterTextChanged { handleExpirationDateChanged(this, it.toString()) }
            // The CVV watcher comes from the activity and is linked to the billing street and card
            // number fields.
            val cvvTextWatcher = callback.getCVVTextWatcher(
                binding.editTextCVV,
                binding.editTextBillingStreet,
                binding.editTextCardNumber
            )
            binding.editTextCVV.addTextChangedListener(cvvTextWatcher)
            binding.editTextCVV.doAfterTextChanged { handleSecurityCodeChanged(this, it.toString()) }
            // The zip watcher is attached before the callback that reports zip changes to the view
            // model.
            val zipCodeTextWatcher = callback.getZipTextWatcher(binding.editTextZipCode)
            binding.editTextZipCode.addTextChangedListener(zipCodeTextWatcher)
            binding.editTextZipCode.doAfterTextChanged { handleZipCodeChanged(this, it.toString()) }
        }
    }

    /**
     * Toggles an identifier. If it is not the object the view model holds as selected (compared by
     * reference, not equals), it becomes selected, gets the primary background, and every other
     * button is reset; otherwise the selection is cleared. Example: with buttons A, B and C,
     * tapping B sets the index to 1, highlights B and resets A and C; tapping B again sends null
     * and resets B, while the index stays 1.
     */
    private fun handleIdentifierSelected(dbIdentifier: DbIdentifiers, button: FlexboxLayout, v: View) {
        val previouslySelectedIdentifier = viewModel.selectedIdentifier
        if (previouslySelectedIdentifier !== dbIdentifier) {
            selectedIdentifierIndex = identifierLayouts.indexOf(button)
            viewModel.onTicketIdentifierSelected(dbIdentifier)
            button.isPressed = true
            button.background = ContextCompat.getDrawable(requireContext(), R.drawable.primary_color_round_button)
            val selectableRoundButtonDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.selectable_secondary_round_button)
            // Only the button at the new index keeps the highlight; every other button in every
            // set gets the secondary background.
            for (i in identifierLayouts.indices) {
                if (i != selectedIdentifierIndex) {
                    identifierLayouts[i].background = selectableRoundButtonDrawable
                }
            }
        } else {
            viewModel.onTicketIdentifierSelected(null)
            button.isPressed = false
            button.background = ContextCompat.getDrawable(requireContext(), R.drawable.selectable_secondary_round_button)
        }
    }

    // region UI setup
    private fun setupUIState() {
        // Collected for as long as the view exists; unlike the view effects, this stream is not
        // limited to the STARTED state.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.uiState.collect(uiStateCollector) }
    }

    private fun setupViewEffects() {
        // flowWithLifecycle collects effects only while the view lifecycle is at least STARTED,
        // and stops when it drops below.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.viewEffects
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collect(viewEffectCollector)
        }
    }

    /**
     * Redraws every field from each state. Each one-shot field is shown and then acknowledged to
     * the view model, so the next emission does not show it again.
     */
    private val uiStateCollector = object : UiStateFlowCollector<CreateTicketTabUiState> {
        override suspend fun emit(value: CreateTicketTabUiState) {
            NABLog.d(TAG, "UiState: $value")
            val binding = viewBinding
            // The EMV flags are pushed to the reader activity; with any other host they are
            // dropped.
            val readerActivity = activity as? BaseReaderActivity
            readerActivity?.isEmv = value.isEmv
            readerActivity?.mAllowEmvProcessing = value.emvProcessingAllowed

            binding.cardInstructionLL.isVisible = value.showCardInstruction
            binding.toolbar.title = value.title.getString(requireContext())
            // Text is replaced only when it differs. The text watcher fires on setText and reports
            // the value just set, so this check stops a feedback loop and keeps the cursor still
            // while the user types.
            if (binding.ticketNameET.text.toString() != value.ticketName) {
                binding.ticketNameET.setText(value.ticketName)
            }
            binding.ticketNameET.isEnabled = value.allowEditTicketName
            if (binding.optionalNoteET.text.toString() != value.note) {
                binding.optionalNoteET.setText(value.note)
            }
            binding.optionalNoteET.isEnabled = value.allowEditNote
            binding.btnToggleCDAmountSwitch.isChecked = value.serviceFeeApplied
            binding.btnToggleCDAmountSwitch.isEnabled = value.serviceFeeModifiable
            binding.ticketAmountAndCDOptionsLayout.isVisible =
                value.serviceFeeOptionsAvailable
            binding.createTicketButton.text = value.submitButtonText.getString(requireContext())
            binding.printTicketSwitch.isChecked = value.printTicket
            binding.printTicketSwitch.isVisible = value.allowPrinting
            // A null message leaves the previous card text in place rather than clearing it.
            value.cardFieldMessage?.let {
                binding.cardInfoTV.text = it.getString(requireContext())
            }
            binding.emvNoteTV.isVisible = value.showEmvNote
            binding.creditButton.isVisible = value.showCreditButton
            // A green check mark sits to the left of the card text only while a card is present;
            // otherwise all compound drawables are removed.
            if (value.creditCardPresent) {
                val drawable = AppCompatResources.getDrawable(
                    requireContext(),
                    R.drawable.ic_check_mark_green
                )
                binding.cardInfoTV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            } else {
                binding.cardInfoTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
            // A null list hides the spinner. A non-null list shows it, but only the first list
            // builds the adapter.
            value.employeesList?.let {
                binding.employeeSpinner.isVisible = true
                populateEmployeeSpinner(it)
            } ?: binding.employeeSpinner.run {
                isVisible = false
            }
            // The manual card entry container and the optional-fields note share one visibility
            // flag.
            binding.keyedCCContainer.isVisible = value.allowManualCreditCardEntry
            binding.optionalFieldsNote.isVisible = value.allowManualCreditCardEntry

            binding.ticketAmount.text = value.ticketTotal.toDollarString()
            // One-shot items are handled in a fixed order: account setup error, transaction limit,
            // EMV application choice, dialog, snackbar, overlay. The overlay is handed to
            // OverlayDialogContent.display and not acknowledged here.
            value.apply {
                if (showAccountSetupError) {
                    showAccountSetupErrorDialog(activity)
                    viewModel.accountSetupErrorShown()
                }
                if (showTransactionLimitFragment) {
                    requireActivity().showTransactionLimitFragment { }
                    viewModel.transactionLimitFragmentShown()
                }
                emvApplications?.let {
                    showOrSelectEMVApplication(activity, it)
                    viewModel.emvApplicationSelectionShown()
                }
                dialogContent?.let {
                    it.display(requireContext(), commonDialogCreator)
                    viewModel.dialogContentProcessed()
                }
                snackbarContent?.let {
                    it.display(binding)
                    viewModel.snackbarContentProcessed()
                }
                OverlayDialogContent.display(overlayDialogContent, overlayDialogManager)
            }
            // Exit is checked last, after the rest of the state has been applied.
            if (value.exit) {
                startHomeActivityClearTop()
            }
        }
    }

    /**
     * Routes printer effects. A picker is shown only if no child fragment already has its tag, so
     * repeated launch effects do not stack pickers. Dismiss-and-print closes the picker and
     * submits; printing with the default printer and creating without printing submit directly;
     * going back only closes the picker. Dialog effects are dropped unless the fragment is visible
     * and its activity is not finishing. Any other ViewEffect matches no branch and is ignored.
     */
    private val viewEffectCollector: FlowCollector<ViewEffect> = object : FlowCollector<ViewEffect> {
        override suspend fun emit(value: ViewEffect) {
            when (value) {
                is TicketPrinterListViewEffect.LaunchTicketDialogAndPrint -> {
                    val printerListFragment =
                        childFragmentManager.findFragmentByTag(PrinterListFragment.TAG) as PrinterListFragment?
                    printerListFragment?.dismiss()
                    viewModel.onSubmitButtonClicked()
                }

                is TicketPrinterListViewEffect.PrintUsingDefaultTicketPrinter ->
                    viewModel.onSubmitButtonClicked()


                is TicketPrinterListViewEffect.LaunchSelectTicketPrinter -> {
                    if (childFragmentManager.findFragmentByTag(PrinterListFragment.TAG) == null) {
                        val printerListFragment = PrinterListFragment()
                        printerListFragment.show(childFragmentManager, PrinterListFragment.TAG)
                    }
                }

                is TicketPrinterListViewEffect.BackToCreateTicket -> {
                    val printerListFragment =
                        childFragmentManager.findFragmentByTag(PrinterListFragment.TAG) as PrinterListFragment?
                    printerListFragment?.dismiss()
                }

                is TicketPrinterListViewEffect.CreateTicketWithoutPrinting ->
                    viewModel.onSubmitButtonClicked()


                is DialogViewEffect -> {
                    if (isVisible && activity != null && activity?.isFinishing == false) {
                        value.dialogContent.display(requireContext(), commonDialogCreator)
                    }
                }
            }
        }
    }
    // endregion UI setup

    companion object {
        /**
         * Log tag for the state dump in uiStateCollector.
         */
        private val TAG = CreateTicketDialogFragment::class.java.simpleName
        /**
         * Argument keys written by newInstance and read back in onViewCreated.
         */
        const val ARG_CARD_UPDATE_RECEIPT = "arg_card_update_receipt"
        const val ARG_CARD = "arg_card"

        /**
         * Only the receipt key is stored; onViewCreated passes the receipt to initialize as
         * existingTicketReceipt, with a null card.
         */
        @JvmStatic
        fun newInstance(receipt: Receipt?) = CreateTicketDialogFragment().apply {
            arguments = bundleOf(ARG_CARD_UPDATE_RECEIPT to receipt)
        }

        /**
         * Only the card key is stored; it becomes mCard and is passed to initialize, with a null
         * receipt.
         */
        @JvmStatic
        fun newInstance(card: CreditCard?) = CreateTicketDialogFragment().apply {
            arguments = bundleOf(ARG_CARD to card)
        }

        // region Click handlers
        private fun handlePrintTicketToggled(ticketFragment: CreateTicketDialogFragment, button: CompoundButton?, isChecked: Boolean) {
            ticketFragment.viewModel.onPrintTicketChanged(ticketPrinted = isChecked)
        }

        /**
         * The soft keyboard is hidden before the view model is told that manual entry was chosen.
         */
        private fun handleManualEntryClicked(ticketFragment: CreateTicketDialogFragment, v: View) {
            hideSoftKeyboard(v, 2)
            ticketFragment.viewModel.onManualEntryButtonClicked()
        }

        private fun handleCreditButtonClicked(ticketFragment: CreateTicketDialogFragment, v: View) {
            hideSoftKeyboard(v, 2)
            ticketFragment.viewModel.onCreditButtonClicked()
        }

        private fun handleServiceFeeToggled(ticketFragment: CreateTicketDialogFragment, buttonView: CompoundButton?, isChecked: Boolean) {
            ticketFragment.viewModel.onApplyServiceFeeChanged(isChecked)
        }

        private fun handleZipCodeChanged(ticketFragment: CreateTicketDialogFragment, zipCodeText: String) {
            ticketFragment.viewModel.onCardZipCodeChanged(zipCodeText)
        }

        private fun handleExpirationDateChanged(
            ticketFragment: CreateTicketDialogFragment,
            expiration: String
        ) {
            ticketFragment.viewModel.onCardExpirationDateChanged(value = expiration)
        }

        private fun handleSecurityCodeChanged(
            ticketFragment: CreateTicketDialogFragment,
            securityCode: String
        ) {
            ticketFragment.viewModel.onCardSecurityCodeChanged(value = securityCode)
        }

        /**
         * The base class's settings decide the path: in QSR mode the view model prints directly;
         * otherwise it is asked to launch printer selection.
         */
        private fun handleCreateTicketClicked(ticketFragment: CreateTicketDialogFragment, v: View) {
            if (ticketFragment.mSettingsApi.qsrMode) {
                ticketFragment.viewModel.print()
            } else {
                ticketFragment.viewModel.launchSelectPrinters()
            }
        }

        // endregion Click handlers
    }
}
