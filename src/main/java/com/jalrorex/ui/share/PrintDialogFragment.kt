/*
 * Shows a dialog for picking a printer and printing a receipt for one transaction, driven by
 * PrintDialogViewModel. newInstance stores the receipt, the resolved transaction and the
 * EMV-declined flag as arguments. onViewCreated reads them back, wires the toolbar, printer field
 * and popup menu, and collects UI state while resumed. Each state is rendered by uiStateCollector,
 * which can also close the screen, and the EMV-declined flag blocks the back key and changes how
 * the screen closes.
 */
package com.jalrorex.ui.share

import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentPrintReceiptBinding
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.share.PrintDialogUiState
import com.jalrorex.presentation.viewmodels.share.PrintDialogViewModel
import com.jalrorex.ui.sale.TipActivity
import com.jalrorex.ui.sale.TipsWithSignatureActivity
import com.jalrorex.ui.secondscreen.sale.SecondScreenPaymentActivity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf

class PrintDialogFragment : BaseDialogFragment() {

    private var receipt: Receipt? = null
    private var emvDeclined: Boolean = false
    private lateinit var printerListPopupMenu: PopupMenu

    /**
     * The parameters lambda runs when the view model is first resolved, and it also fills
     * emvDeclined as a side effect.
     */
    private val viewModelLazy = viewModel<PrintDialogViewModel> { createDefinitionParameters() }

    val viewModel: PrintDialogViewModel by viewModelLazy

    private val bindingDelegate = viewBinding(FragmentPrintReceiptBinding::bind)
    val binding: FragmentPrintReceiptBinding by bindingDelegate

    override fun getTheme(): Int {
        return R.style.PayAnywhere_Dialog_MinWidth
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        NABLog.d(TAG, "PrintDialogFragment arguments: $arguments")
        if (deviceUtil.isTablet()) {
            // requestFeature has to run before the dialog's content is set, so it is done here,
            // before the view is returned.
            dialog?.window?.let { window ->
                window.requestFeature(Window.FEATURE_NO_TITLE)
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            }
        }

        return FragmentPrintReceiptBinding.inflate(inflater, container, false).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Lets the root view take focus so that the key listener set in bindListeners can receive
        // the back key.
        binding.root.isFocusableInTouchMode = true

        binding.toolbar.setTitle(R.string.print_receipt)
        binding.toolbar.visibility = View.VISIBLE

        (activity as? AppCompatActivity)?.let {
            it.setSupportActionBar(binding.toolbar)
        }
        binding.toolbar.setNavigationIcon(R.drawable.close_darkblue)
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClicked)

        printerListPopupMenu = PopupMenu(activity, binding.printEditText)

        val args = arguments
        if (args != null) {
            setTransaction(BundleCompat.getParcelable(args, ARG_TRANSACTION, ReceiptTransaction::class.java))
            receipt = BundleCompat.getParcelable(args, ARG_RECEIPT, Receipt::class.java)
        }

        bindListeners(binding)

        lifecycleScope.launch {
            // Collection stops when the fragment leaves RESUMED and starts again on return, so
            // views are only updated while the dialog is in the foreground.
            repeatOnLifecycle(Lifecycle.State.RESUMED) { viewModel.uiState.collect(uiStateCollector) }
        }

        // Registering the view model as an observer also resolves it, so
        // createDefinitionParameters has run and emvDeclined is set by the end of this method.
        lifecycle.addObserver(viewModel)
    }

    private fun bindListeners(binding: FragmentPrintReceiptBinding) {
        binding.printReceiptButton.setOnClickListener(this::onPrintButtonClicked)
        // TYPE_NULL keeps the keyboard away, so the field acts as a picker that opens the printer
        // popup on click.
        binding.printEditText.inputType = InputType.TYPE_NULL
        binding.printEditText.setOnClickListener(this::onPrinterFieldClicked)
        printerListPopupMenu.setOnMenuItemClickListener(this::onPrinterMenuItemSelected)
        binding.root.setOnKeyListener(this::onBackKey)
    }

    private fun onBackKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

        // While the transaction is EMV-declined, back key-up is consumed so back cannot leave the
        // dialog; other keys and key-down pass through.
        if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && emvDeclined) {

            return true
        }
        return false
    }

    private fun onPrintButtonClicked(view: View) {

        // It is null when newInstance had no receipt or found neither a matching transaction nor a
        // sale transaction.
        val trans = transaction ?: run {
            NABLog.e(TAG, "Expected transaction to be non-null, unable to print without a receipt")
            return
        }
        viewModel.print(receipt, trans)
    }

    private fun onPrinterMenuItemSelected(item: MenuItem): Boolean {
        // Menu items are built from printer aliases in uiStateCollector, so the title is the alias
        // to select.
        viewModel.selectPrintByAlias(item.title?.toString())
        return true
    }

    private fun onPrinterFieldClicked(view: View) {
        printerListPopupMenu.show()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    internal val uiStateCollector = FlowCollector<PrintDialogUiState> { uiState ->
        NABLog.d(TAG, uiState.toString())

        binding.printReceiptButton.isEnabled = uiState.allowPrintReceipt

        uiState.printerMenuPrompt.getString(requireContext())
            .takeIf(CharSequence::isNotEmpty)
            ?.let { binding.printEditText.setText(it) }

        printerListPopupMenu.menu?.let { menu ->
            menu.clear()
            for (printer in uiState.printers) {
                menu.add(printer.alias)
            }
        }

        if (uiState.printing) {
            showProcessingDialog(R.string.printing)
        } else {
            closeProgressDialog()
        }

        context?.let { context ->
            uiState.printStatus?.getString(context)?.let {
                showSnackBarMessage(it)
            }
        }

        if (uiState.exit) {
            dismissOrFinish()
        }
    }

    private fun dismissOrFinish() {
                val isTipsActivity = activity is TipActivity ||
                        activity is TipsWithSignatureActivity ||
                        activity is SecondScreenPaymentActivity
                // On a tablet the dialog is dismissed unless the host is a tip or second-screen
                // payment activity and the transaction is EMV-declined. In that case, and on every
                // phone, the host activity is finished; for example, a tablet hosting TipActivity
                // with emvDeclined true finishes TipActivity.
                if (deviceUtil.isTablet() && (!isTipsActivity || !emvDeclined)) {
                    dismissAllowingStateLoss()
                } else {
             activity?.finish()
         }

    }

    private fun onNavigationClicked(view: View) {
        dismissOrFinish()
    }

    private fun createDefinitionParameters(): DefinitionParameters {
        // Missing arguments and a missing flag both give false.
        emvDeclined = arguments?.getBoolean(ARG_IS_EMV_DECLINED_TRANS, false) ?: false
        return parametersOf(emvDeclined)
    }

    companion object {
        private val TAG = PrintDialogFragment::class.java.simpleName
        const val ARG_IS_EMV_DECLINED_TRANS = "arg_is_emv_declined_trans"
        const val ARG_RECEIPT = "arg_receipt"
        const val ARG_TRANSACTION = "arg_transaction"

        @JvmStatic
        fun newInstance(receipt: Receipt?, transactionId: Long, emvDeclined: Boolean): PrintDialogFragment {
            return PrintDialogFragment().apply {
                // If no transaction matches the id, the receipt's first sale transaction is used;
                // with a null receipt the transaction is null as well.
                val transaction = receipt?.getTransactionById(transactionId)
                    ?: receipt?.allSaleTransactions?.firstOrNull()
                arguments = bundleOf(
                    ARG_RECEIPT to receipt,
                    ARG_IS_EMV_DECLINED_TRANS to emvDeclined,
                    ARG_TRANSACTION to transaction
                )
            }
        }
    }
}
