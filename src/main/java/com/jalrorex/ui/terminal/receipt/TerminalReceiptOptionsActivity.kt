/*
 * Shows the post-payment receipt screen, where the user can send a receipt, close without one or
 * attach a note. Setup runs in a fixed order: the content view is inflated, then views are wired,
 * then listeners, then an optional printer search. Subclasses can swap the layout and override the
 * setup steps. The current note lives in the shared PACoreActivity.transactionNote. It is passed
 * along when a receipt is sent or skipped and then cleared. A required custom invoice number can
 * block closing.
 */
package com.jalrorex.ui.terminal.receipt

import android.content.Intent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import ban.card.payanywhere.R
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.api.Vault
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.domain.common.UserActions
import com.jalrorex.paengine.core.PACoreActivity
import com.jalrorex.presentation.views.webview.WebActivity
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.ui.receipts.BaseReceiptOptionsActivity
import org.koin.android.ext.android.getDefaultScope

open class TerminalReceiptOptionsActivity : BaseReceiptOptionsActivity() {

    /**
     * Subclasses override this, or inflateContentView, to show a different layout while reusing
     * the setup below.
     */
    protected open val mLayoutId = R.layout.activity_receipt_options_terminal

    protected open fun inflateContentView(): View {
        return layoutInflater.inflate(mLayoutId, null)
    }

    override fun onCreateActions() {
        super.onCreateActions()

        setContentView(inflateContentView())

        setUpViews()

        setUpListeners()

        // Both the selected-printer list and the printer views are emptied before searching, so a
        // second setup does not keep stale printers or duplicate rows.
        if (settingsApi.isPrinterSupportEnabled) {
            mSelectedPrintersList.clear()
            mPrinterContainerLL.removeAllViews()
            startPrinterSearch(
                getDefaultScope().get<IPrinterApi>(IPrinterApi::class, null, null),
                printerChangeListener
            )
        }
    }

    protected open fun setUpListeners() {
        setUpCommonListeners()

        mSendReceipt.setOnClickListener { onSendClick(it) }
        findViewById<TextView>(R.id.privacyPolicy)?.setOnClickListener { onPrivacyPolicyClick(it) }
        findViewById<TextView>(R.id.smsTerms)?.setOnClickListener { onSmsTermsClick(it) }
    }

    protected open fun setUpViews() {
        toolbar = findViewById<MaterialToolbar>(R.id.toolbar)

        val title = findViewById<TextView>(R.id.titleTV)
        val dueAmount = findViewById<TextView>(R.id.dueAmount)
        val titleRL = findViewById<RelativeLayout>(R.id.titleRL)

        if (generalApi.isTestDrive) {
            // The post-increment uses the current counter and then advances it. A counter of 5
            // gives invoice "5" and leaves the counter at 6.
            invoiceNumber = (testDriveAutoInvoice++).toString()
        } else {
            // Without a receipt the invoice number is left as it was
            if (receipt != null) {
                invoiceNumber = receipt?.invoiceNumber ?: ""
            }
        }
        // Null is possible only outside test drive with no receipt and no earlier value. A receipt
        // without an invoice number gives "", so the invoice title format is still used.
        if (invoiceNumber == null) {
            toolbar.setTitle(R.string.receipt_options)
        } else {
            toolbar.title = resources.getString(R.string.invoice_num_symbol, invoiceNumber)
        }
        // Only cash transactions show the change-due row. For every other transaction type, the
        // whole title row is hidden.
        if (transaction is ReceiptCashTransaction) {
            title.text = getString(R.string.change_due)
            dueAmount!!.visibility = View.VISIBLE
            dueAmount.text = (transaction as ReceiptCashTransaction).changeAmount.toString()
        } else {
            titleRL!!.visibility = View.GONE
        }

        setUpCommonViews()

        toolbar.setNavigationIcon(R.drawable.close_darkblue)
        toolbar.setNavigationContentDescription(R.string.close)
        toolbar.setNavigationOnClickListener { onCloseClick(it) }

        // When a custom invoice number is required, the number starts out invalid and the hint is
        // shown in red. onCloseClick then refuses to close until the number becomes valid.
        if (customInvoiceNumberRequired) {
            invoiceNumberValid = false
            invoiceNumberEditText.hint = getString(R.string.invoice_numbering_enter_number)
            invoiceNumberEditText.setHintTextColor(ContextCompat.getColor(context, R.color.red))
        }

        handleCustomerSetupByTransaction()

        // The note menu is active only while the activity is resumed.
        addMenuProvider(menuProvider, this, Lifecycle.State.RESUMED)
    }

    /**
     * Choosing the add-note item records the user action and opens the notes screen prefilled with
     * the current shared note. The edited text comes back through onActivityResult.
     */
    private val menuProvider = object : MenuProvider {
        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            if (menuItem.itemId == R.id.action_add_note) {
                appendMappedUserAction(UserActions.ACTION_NOTES)
                openAddNotesActivity(
                    null,
                    null,
                    PACoreActivity.transactionNote
                )
                return true
            }
            return false
        }

        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.menu_note_options, menu)
        }
    }

    private fun onSendClick(view: View) {
        onReceiptSendSelected(PACoreActivity.transactionNote)
        // The shared note is cleared after it is handed off, so the next transaction does not
        // inherit it.
        PACoreActivity.transactionNote = null
    }

    private fun onPrivacyPolicyClick(view: View) {
        val url = Vault.getPaymentsHubPrivacyPolicyUrl()
        openUrl(url)
    }

    private fun onSmsTermsClick(view: View) {
        val url = Vault.getSmsTermsAndConditionUrl()
        openUrl(url)
    }

    private fun openUrl(url: String) {
        val intent = Intent(this, WebActivity::class.java)
            .putExtra("url", url)
        startActivity(intent)
    }

    private fun onCloseClick(view: View) {
        // Closing is blocked with a snackbar while a required invoice number is missing or
        // invalid. Otherwise the flow continues without a receipt, using the current note.
        if (customInvoiceNumberRequired) {
            if (!invoiceNumberValid) {
                showSnackBar(R.string.invoice_numbering_required_error)
                return
            }
        }

        onNoReceiptSelected(PACoreActivity.transactionNote)
        PACoreActivity.transactionNote = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from the notes screen are checked here after the base class has handled its own
        // request codes.
        checkAddNoteResultIntent(requestCode, resultCode, data)
    }
}
