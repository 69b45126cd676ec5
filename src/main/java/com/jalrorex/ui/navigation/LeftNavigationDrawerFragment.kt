/*
 * Builds the home screens' menu drawer. Each row is wired to a screen, and rows are shown or
 * hidden according to the signed-in user's role, merchant settings and test-drive mode. Click
 * handlers are set once when the view is created, while visibility, user info and device counts
 * are refreshed on every resume. The host must call setUp with its DrawerLayout and toolbar; until
 * then closeDrawer does nothing. Each row records its user action with the host, when the host is
 * a BaseActivity, closes the drawer and then opens its screen.
 */
package com.jalrorex.ui.navigation

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentLeftNavigationDrawerBinding
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.core.AbstractHomeActivity
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.BaseFragment
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.util.VersionUtil
import com.jalrorex.presentation.views.nativereports.NativeReportsActivity
import com.jalrorex.ui.customer.CustomerListActivity
import com.jalrorex.ui.inventory.EditInventoryActivity
import com.jalrorex.ui.login.LoginActivity
import com.jalrorex.ui.settings.SettingsActivity
import com.jalrorex.ui.settings.help.HelpActivity
import com.jalrorex.ui.settings.manageaccount.ManageAccountsActivity
import com.jalrorex.ui.transaction.listSummary.TransactionListActivity
import com.jalrorex.util.showConfirmLogoutDialog

/**
 * The home screens' left menu: new sale or pre-auth, the transaction lists, customers, inventory,
 * reports, settings, accounts, help, switching user and logout, with the signed-in user and the
 * app's version.
 */
class LeftNavigationDrawerFragment : BaseFragment() {

    private var _binding: FragmentLeftNavigationDrawerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Set by setUp and null until then, so closeDrawer does nothing before setUp.
     */
    private var drawerLayout: DrawerLayout? = null

    /** Opens and closes the drawer from the toolbar's navigation button. */
    var toggle: ActionBarDrawerToggle? = null
        /**
         * Only setUp assigns it.
         */
        private set

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached to the parent here; the returned view is added for the fragment.
        _binding = FragmentLeftNavigationDrawerBinding.inflate(inflater, parent, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Click handlers are set once per view; row visibility waits for onResume.
        setUpRows()
    }

    override fun onResume() {
        super.onResume()
        // Rows are refreshed on every resume, so changes to settings, role or printers show when
        // the user comes back.
        updateRows()
    }

    override fun onDestroyView() {
        // Cleared before super, so the destroyed view's binding is not kept. This is why the
        // offline count callback checks _binding.
        _binding = null
        super.onDestroyView()
    }

    /** Hooks the drawer to the home screen's [toolbar]. */
    fun setUp(drawerLayout: DrawerLayout, toolbar: MaterialToolbar) {
        this.drawerLayout = drawerLayout
        // R.string.open and R.string.close are the toggle's accessibility descriptions for opening
        // and closing.
        val drawerToggle = ActionBarDrawerToggle(requireActivity(), drawerLayout, toolbar, R.string.open, R.string.close)
        drawerLayout.addDrawerListener(drawerToggle)
        // Sets the toolbar's indicator to match whether the drawer is open right now.
        drawerToggle.syncState()
        toggle = drawerToggle
    }

    private fun closeDrawer() {
        drawerLayout?.closeDrawer(GravityCompat.START)
    }

    private fun updateRows() = with(binding) {
        val isTestDrive = mGeneralApi.isTestDrive
        employeeInfoRow.text = loginApi.currentUser?.userName.orEmpty()
        // The prefix is removed, the text is lower-cased and its first letter capitalised:
        // "ROLE_CASHIER" shows as "Cashier". Underscores are kept, and a missing role gives "".
        employeeRoleTextView.text = loginApi.currentMerchantUserRelation?.userRole?.name
            ?.removePrefix("ROLE_")?.lowercase()?.replaceFirstChar { it.uppercase() }.orEmpty()
        versionTextView.text = VersionUtil.getAppVersion()
        val isCashier = loginApi.isMerchantCashier
        // Cashiers see neither inventory editing nor reports.
        editInventoryRow.isVisible = !isCashier
        reportsRow.isVisible = !isCashier
        // Manage accounts shows only for a user with more than one merchant account, and never in
        // test drive.
        manageAccountsRow.isVisible = !isTestDrive && loginApi.getMerchantAccounts().size > 1
        // Switch user needs PIN login to be enabled.
        switchUserRow.isVisible = !isTestDrive && mSettingsApi.pinEnabled
        adjustTipsRow.isVisible = mSettingsApi.isAdjustTipsEnabled
        preAuthTransactionRow.isVisible = !isTestDrive
        // There is no time clock screen in the app, so its row stays hidden.
        timeClockRow.isVisible = false
        // The offline row follows store-and-forward; its count arrives later through a callback.
        offlineTransactionsRow.isVisible = mSettingsApi.storeForwardEnabled
        (activity as? BaseActivity)?.retrieveTotalPendingOfflineTxn { count ->
            _binding?.offlineTransactionsCount?.apply {
                text = count.toString()
                // A count of 0 hides the badge.
                isVisible = count > 0
            }
        }
        // Only printers whose online flag is true are counted; null entries count as offline.
        val onlinePrinterCount = mPrinterApi.getPrinters().count { it?.isOnline == true }
        printerConnectedCount.text = onlinePrinterCount.toString()
        printerConnectedCount.isVisible = onlinePrinterCount > 0
        cashDrawerConnectedCount.isVisible = false
        barcodeScannerCount.isVisible = false
        // Cash drawer and scanner counts are always hidden, so the section shows only when a
        // printer is online.
        deviceIndicatorSection.isVisible = onlinePrinterCount > 0
    }

    private fun setUpRows() = with(binding) {
        newSaleRow.setOnClickListener { openHome(UserActions.ACTION_NEW_SALE, TransactionMode.SALE) }
        preAuthTransactionRow.setOnClickListener { openHome(UserActions.ACTION_NEW_PREAUTH, TransactionMode.PREAUTH) }
        transactionsRow.setOnClickListener {
            openTransactions(UserActions.ACTION_TRANSACTIONS, TransactionListActivity.ALL_TRANSACTIONS_INDEX)
        }
        offlineTransactionsRow.setOnClickListener {
            openTransactions(UserActions.ACTION_OFFLINE_TRANSACTIONS, TransactionListActivity.OFFLINE_TRANSACTIONS_INDEX)
        }
        openTransactionsRow.setOnClickListener {
            // Open transactions and adjust tips open the same page index but record different
            // actions.
            openTransactions(UserActions.ACTION_OPEN_TRANSACTIONS, TransactionListActivity.OPEN_ADJUST_TIPS_INDEX)
        }
        adjustTipsRow.setOnClickListener {
            openTransactions(UserActions.ACTION_ADJUST_TIPS, TransactionListActivity.OPEN_ADJUST_TIPS_INDEX)
        }
        printClosingReportRow.setOnClickListener {
            openTransactions(UserActions.ACTION_TRANSACTIONS, TransactionListActivity.SUMMARIES_INDEX)
        }
        // Both report rows open the same summaries page with the same action.
        printSummaryReportRow.setOnClickListener {
            openTransactions(UserActions.ACTION_TRANSACTIONS, TransactionListActivity.SUMMARIES_INDEX)
        }
        customersRow.setOnClickListener { open(UserActions.ACTION_CUSTOMERS, CustomerListActivity::class.java) }
        editInventoryRow.setOnClickListener { open(UserActions.ACTION_EDIT_MODE, EditInventoryActivity::class.java) }
        reportsRow.setOnClickListener { open(UserActions.ACTION_REPORTS, NativeReportsActivity::class.java) }
        settingsRow.setOnClickListener { open(UserActions.ACTION_SETTINGS, SettingsActivity::class.java) }
        manageAccountsRow.setOnClickListener { open(UserActions.ACTION_MANAGE_ACCOUNTS, ManageAccountsActivity::class.java) }
        // Help records no user action.
        customerHelpRow.setOnClickListener { open(null, HelpActivity::class.java) }
        switchUserRow.setOnClickListener {
            appendUserAction(UserActions.ACTION_SWITCH_USER_ACCOUNTS)
            closeDrawer()
            // Opens login in employee passcode mode as a user switch. With CLEAR_TOP, if
            // LoginActivity is already in the task, the screens above it are closed.
            startActivity(
                Intent(requireContext(), LoginActivity::class.java)
                    .putExtra(LoginActivity.LOGIN_WITH_EMPLOYEE_PASSCODE, true)
                    .putExtra(LoginActivity.SWITCH_USER, true)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
        logoutRow.setOnClickListener {
            appendUserAction(UserActions.ACTION_LOGOUT)
            closeDrawer()
            // Logout asks for confirmation first; the dialog also gets the test-drive flag.
            dialogCreator.showConfirmLogoutDialog(requireActivity(), mGeneralApi.isTestDrive)
        }
    }

    /**
     * Does nothing when the host is not a BaseActivity.
     */
    private fun appendUserAction(action: UserActions) {
        (activity as? BaseActivity)?.appendMappedUserAction(action)
    }

    private fun open(action: UserActions?, screen: Class<*>) {
        // A null action opens the screen without recording anything.
        action?.let(::appendUserAction)
        closeDrawer()
        startActivity(Intent(requireContext(), screen))
    }

    private fun openTransactions(action: UserActions, page: Int) {
        appendUserAction(action)
        closeDrawer()
        (activity as? BaseActivity)?.startTransactionListActivity(page)
    }

    /** A new sale (or pre-auth) on the home screen: the cart is emptied first. */
    private fun openHome(action: UserActions, mode: TransactionMode) {
        appendUserAction(action)
        closeDrawer()
        val home = activity as? AbstractHomeActivity
        // The cart is cleared and home restarted unless the host is home, its cart is empty and
        // the mode is a sale. So a new sale from an empty home screen only closes the drawer,
        // while a pre-auth always restarts.
        if (home == null || !home.isNoAmountOrItemInCart() || mode == TransactionMode.PREAUTH) {
            clearCart()
            // saleMode carries the chosen TransactionMode to the home screen.
            startHomeActivity(Intent().putExtra("saleMode", mode))
        }
    }
}
