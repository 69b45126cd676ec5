/*
 * Shows the signed-in merchant's details and account list, lets the user choose how the next login
 * picks an account, and switches accounts. onViewCreated first seeds a missing login preference,
 * then fills the list and radio buttons from loginApi, and only then attaches the radio listeners,
 * so the initial checks neither save settings nor open dialogs. Tapping a list row runs the
 * sign-in use case off the main thread. Its integer result goes through onSignInResult, which
 * leads to the home screen, the terms screen, a notice, or a dialog that logs out. The
 * default-account chooser survives pause and recreation through isMerchantDialogShowing and the
 * saved bundle.
 */
package com.jalrorex.ui.settings.manageaccount

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ListView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import ban.card.payanywhere.databinding.FragmentManageAccountsBinding

import com.jalrorex.api.model.MerchantAccount
import com.jalrorex.api.notice.interfaces.NoticeApi
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.BaseFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.login.UserRole
import com.jalrorex.domain.settings.SettingKey
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.factory.HomeActivityFactory
import com.jalrorex.presentation.usecase.merchantAccountsSignIn.MerchantAccountsSignInUseCase
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.interfaces.OnMerchantSelectedListener
import com.jalrorex.ui.login.TermsAgreementActivity
import com.jalrorex.util.Extensions
import com.jalrorex.util.showMerchantSelectionDialog

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.inject

class ManageAccountsFragment : BaseFragment() {

    private var merchantDialog: Dialog? = null
    /**
     * Stays true while the default-account chooser should be visible. onPause dismisses the dialog
     * without clearing this flag, so onResume can rebuild it. Only picking a merchant in the
     * chooser clears it.
     */
    private var isMerchantDialogShowing = false
    private lateinit var adapter: AccountsListAdapter
    private val binding by viewBinding(FragmentManageAccountsBinding::bind)

    companion object {
        val TAG: String = ManageAccountsFragment::class.java.name
    }

    internal val signInUseCase: MerchantAccountsSignInUseCase by inject()
    private val noticeApi: NoticeApi by inject()

    internal val dispatchers: CoroutineDispatchers by inject()

    /**
     * Round-trips through the saved bundle next to the chooser flag. It is restored only when the
     * chooser was showing; otherwise it keeps INVALID_POSITION.
     */
    private var selectedDialogIndex = ListView.INVALID_POSITION

    /**
     * Launched on the fragment's lifecycleScope with the io dispatcher, so callers don't wait for
     * the write and it is not tied to the view's lifetime.
     */
    private fun saveLoginSetting(key: SettingKey) {
        lifecycleScope.launch(dispatchers.io) {
            mSettingsApi.setLoginSetting(loginApi, key)
        }
    }

    private fun onDefaultAccountChecked(
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        // Checking this radio while the fragment is not resumed opens no chooser. The default
        // setting is saved only later, when a merchant is picked in the chooser, not here.
        if (isChecked && isResumed) {
            isMerchantDialogShowing = true
            merchantDialog = createMerchantSelectionDialog()
            appendMappedUserAction(UserActions.ACTION_DEFAULT_ACCOUNT)
        }
    }

    private fun onLastUsedAccountChecked(
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        // Unchecked events are ignored, because the radio that became checked saves its own
        // setting.
        if (isChecked) {
            saveLoginSetting(SettingKey.LOGIN_USE_LAST)
            appendMappedUserAction(UserActions.ACTION_OPEN_LAST_USED_ACCOUNT)
        }
    }

    private fun onPromptMeChecked(
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        if (isChecked) {
            saveLoginSetting(SettingKey.LOGIN_ASK_EVERY_TIME)
            appendMappedUserAction(UserActions.ACTION_PROMPT_ME)
        }
    }

    private fun setUpAccountsList(savedInstanceState: Bundle?) {
        adapter =
            AccountsListAdapter(loginApi.merchantAccounts) { merchantAccount -> onAccountSelected(merchantAccount) }
        adapter.loggedInMerchant = loginApi.loggedInMerchant
        binding.merchantAccountsListView.adapter = adapter
        // indexOf gives -1 when loggedInMerchant is null or absent from the list.
        binding.merchantAccountsListView.setSelection(loginApi.merchantAccounts.indexOf(loginApi.loggedInMerchant))
        binding.merchantAccountsListView.overScrollMode = View.OVER_SCROLL_NEVER

        if (loginApi.merchantAccounts.size > 1) {
            // Multi Accounts
            binding.loginSettingsLabel.visibility = View.VISIBLE
            binding.radioGroupLoginSettings.visibility = View.VISIBLE
            binding.accountSettingsDivider.visibility = View.VISIBLE
            binding.openDefaultAccRadio.isEnabled = true
            binding.openLastUsedAccRadio.isEnabled = true
            binding.promptMeRadio.isEnabled = true

            // Restores the chooser state only in the multi-account case, the only case where the
            // radios are shown.
            if (savedInstanceState != null) {
                isMerchantDialogShowing = savedInstanceState.getBoolean("isMerchantSelectionDialogShowing")
                if (isMerchantDialogShowing) {
                    selectedDialogIndex =
                        savedInstanceState.getInt("merchantDialogSelection", ListView.INVALID_POSITION)
                }
            }
        } else {
            // Single Account
            binding.loginSettingsLabel.visibility = View.GONE
            binding.radioGroupLoginSettings.visibility = View.GONE
            binding.accountSettingsDivider.visibility = View.GONE
        }

        // Order of precedence: the default radio wins only if a default account exists. For
        // example, LOGIN_USE_DEFAULT with no default account and 3 accounts falls through to
        // prompt-me. With a single account none of the radios may be checked, but the group is
        // hidden then. No listeners are attached yet, so none of these checks saves anything.
        if (mSettingsApi.getLoginSetting(loginApi.currentUser) == SettingKey.LOGIN_USE_DEFAULT &&
            loginApi.defaultMerchantAccount != null
        ) {
            binding.openDefaultAccRadio.isChecked = true
        } else if (mSettingsApi.getLoginSetting(loginApi.currentUser) == SettingKey.LOGIN_USE_LAST) {
            binding.openLastUsedAccRadio.isChecked = true
        } else if (loginApi.merchantAccounts.size > 1) {
            binding.promptMeRadio.isChecked = true
        }

        // Fills the header from the account whose nabPk matches the logged-in merchant. The loop
        // does not stop at the first match, so if two accounts share a nabPk the last one wins.
        if (loginApi.merchantAccounts.isNotEmpty() && loginApi.loggedInMerchant != null) {
            binding.accountNumberTV.text = loginApi.loggedInMerchant?.mid
            binding.switchAccountLabel.visibility =
                if (loginApi.merchantAccounts.size == 1) View.GONE else View.VISIBLE
            for (merchantAccount in loginApi.merchantAccounts) {
                if (merchantAccount.nabPk == loginApi.loggedInMerchant?.nabPk) {
                    binding.companyName.text = merchantAccount.dba
                    binding.companyAddress1.text = merchantAccount.companyAddress1
                    binding.companyAddress2.text = merchantAccount.companyAddress2
                }
            }
        }
    }

    /**
     * Global-processor accounts skip sign-in here and are handed off by broadcast. Every other
     * account is signed in through the use case, and its result decides the next screen.
     */
    private fun onAccountSelected(merchantAccount: MerchantAccount) {
        (requireActivity() as BaseActivity).appendMappedUserAction(UserActions.ACTION_SWITCH_ACCOUNT)
        if (merchantAccount.isGlobalProcessor) {
            NABLog.d(TAG, "sending LOGOUT_ACTION due to its global user")
            requireContext().sendBroadcast(Intent("com.jalrorex.ui.LOGOUT").putExtra("shouldLogout", false))
            // Called after the broadcast and before returning, so the list's selection mark can be
            // reset for the global-processor account.
            adapter.updateChecker()
            return
        } else {
            // Uses the view lifecycle's scope, so the coroutine is cancelled if the view is
            // destroyed before sign-in returns.
            viewLifecycleOwner.lifecycleScope.launch {
                showProcessingDialog(ban.card.payanywhere.R.string.please_wait)
                val signInResult =
                    withContext(dispatchers.io) {
                        signInUseCase.run(
                            MerchantAccountsSignInUseCase.SignInParams(merchantAccount),
                        )
                    }
                closeProgressDialog()
                onSignInResult(merchantAccount, signInResult)
            }
        }
    }

    /**
     * The positive button goes to onNoticeAccepted. The negative button only dismisses the dialog
     * and leaves the user on this screen.
     */
    private fun showNoticeDialog() {
        showAlertDialog(
            getString(ban.card.payanywhere.R.string.warning),
            noticeApi.getNotices().toAllNoticeAsReadableEnglishString(),
            getString(ban.card.payanywhere.R.string.ok),
            getString(ban.card.payanywhere.R.string.dismiss),
            false,
            { dialog, which -> onNoticeAccepted(dialog, which) },
            { dialog, which -> dismissNoticeDialog(dialog, which) },
        )
    }

    private fun onNoticeAccepted(
        dialog: DialogInterface,
        which: Int,
    ) {
        dialog.dismiss()
        // A locked-account notice ends in logout instead of opening the home screen.
        if (noticeApi.isLockedAccountNotice()) {
            Extensions.logout(requireActivity(), false)
        } else {
            showSnackBar(ban.card.payanywhere.R.string.login_successful)
            // FLAG_ACTIVITY_CLEAR_TOP lets an existing home activity in the task be reused, and
            // the activities above it are cleared.
            startActivity(
                Intent(
                    requireContext(),
                    HomeActivityFactory.getHomeActivityForBusinessTheme(),
                ).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP,
                ),
            )
        }
    }

    private fun dismissNoticeDialog(
        dialog: DialogInterface,
        which: Int,
    ) {
        dialog.dismiss()
    }

    /**
     * Builds a non-cancelable dialog whose single button always logs out.
     */
    private fun showRoleDialog(role: UserRole) {
        val dialog = AlertDialog.Builder(requireContext())

        var buttonText = ban.card.payanywhere.R.string.ok

        // Cases: ROLE_REPORT shows permission-denied with OK. Any other non-owner role shows a
        // terms message naming the app brand, with a Logout button. ROLE_OWNER gets no title or
        // message, only OK.
        if (role === UserRole.ROLE_REPORT) {
            dialog.setTitle(ban.card.payanywhere.R.string.permission_denied)
            dialog.setMessage(ban.card.payanywhere.R.string.reporter_permission_denied_message)
        } else if (role !== UserRole.ROLE_OWNER) {
            buttonText = ban.card.payanywhere.R.string.logout
            dialog.setTitle(ban.card.payanywhere.R.string.action_required)
            dialog.setMessage(
                getString(
                    ban.card.payanywhere.R.string.login_denied_for_terms,
                    mGeneralApi.appBrand,
                ),
            )
        }
        dialog.setCancelable(false)
        dialog.setPositiveButton(buttonText) { dialog, whichButton ->
            onRoleDialogOk(
                dialog,
                whichButton,
            )
        }

        val b = dialog.create()

        b.show()
    }

    private fun onRoleDialogOk(
        d: DialogInterface,
        whichButton: Int,
    ) {
        d.dismiss()
        Extensions.logout(requireActivity(), false)
    }

    private fun setUpListeners() {
        binding.openDefaultAccRadio.setOnCheckedChangeListener { buttonView, isChecked ->
            onDefaultAccountChecked(buttonView, isChecked)
        }
        binding.openLastUsedAccRadio.setOnCheckedChangeListener { buttonView, isChecked ->
            onLastUsedAccountChecked(buttonView, isChecked)
        }
        binding.promptMeRadio.setOnCheckedChangeListener { buttonView, isChecked ->
            onPromptMeChecked(buttonView, isChecked)
        }
    }

    /**
     * Returns null when the fragment is not attached to an activity.
     */
    private fun createMerchantSelectionDialog(): Dialog? {
        if (activity != null) {
            return dialogCreator.showMerchantSelectionDialog(
                requireActivity(),
                loginApi.merchantAccounts,
                object : OnMerchantSelectedListener {
                    override fun onMerchantSelected(selectedAccount: MerchantAccount) {
                        isMerchantDialogShowing = false
                        // Picking a merchant clears the showing flag so the chooser is not rebuilt
                        // on resume. It then saves the default preference and stores the chosen
                        // account.
                        saveLoginSetting(SettingKey.LOGIN_USE_DEFAULT)
                        loginApi.setDefaultMerchantAccount(selectedAccount)
                    }
                },
            )
        }
        return null
    }

    /**
     * Trace for result 0 with no generic notice: an owner account with terms not accepted, not in
     * test drive, and a WebView available opens TermsAgreementActivity. The same account with
     * terms accepted shows a success snackbar and goes home.
     */
    internal fun onSignInResult(
        merchantAccount: MerchantAccount,
        signInResult: Int,
    ) {
        // 2: sign-in failed, 0: signed in, anything else: terms could not be verified
        if (signInResult == 2) {
            val title = getString(ban.card.payanywhere.R.string.login_failed_dialog_title)
            dialogCreator.showBasicDialog(
                requireContext(),
                title,
                false,
            ) { dialog, whichButton -> onLoginFailedOk(dialog, whichButton) }
        } else if (signInResult == 0) {
            // A generic notice takes precedence over the role and terms checks.
            if (noticeApi.isGenericNoticeAvailable()) {
                showNoticeDialog()
            } else if (!loginApi.isMerchantReporter &&
                (
                    merchantAccount.getRole() === UserRole.ROLE_OWNER
                        || loginApi.isTCAccepted
                )
            ) {
                // Test-drive sessions skip the terms flow even when terms are not accepted.
                if ((!loginApi.isTCAccepted)
                    && (!mGeneralApi.isTestDrive)
                ) {
                    // Without a usable WebView the terms page can't be shown, so the user gets an
                    // error dialog that leads to logout.
                    if (!Extensions.isWebViewAvailable(requireActivity())) {
                        val title = getString(ban.card.payanywhere.R.string.terms_js_error)
                        dialogCreator.showBasicDialog(
                            requireContext(),
                            title,
                            true,
                        ) { dialog, whichButton -> onTermsErrorOk(dialog, whichButton) }
                    } else {
                        val terms =
                            Intent(
                                requireContext(),
                                TermsAgreementActivity::class.java,
                            )
                        requireActivity().startActivity(terms)
                    }
                } else {
                    showSnackBar(ban.card.payanywhere.R.string.login_successful)
                    (requireActivity() as BaseActivity).startHomeActivityClearTop()
                }
            } else {
                // Reached when the merchant is a reporter, or when a non-owner's terms are not
                // accepted.
                val role: UserRole = merchantAccount.getRole()
                showRoleDialog(role)
            }
        } else {
            // Any result other than 0 or 2 lands here and ends in logout once the dialog is
            // dismissed.
            val title = getString(ban.card.payanywhere.R.string.verify_terms_error)
            dialogCreator.showBasicDialog(
                requireContext(),
                title,
                false,
            ) { dialog, whichButton -> logoutAfterDismiss(dialog, whichButton) }
        }
    }

    private fun onLoginFailedOk(
        dialogInterface: DialogInterface,
        i: Int,
    ) {
        dialogInterface.dismiss()
        Extensions.logout(requireActivity(), false)
    }

    private fun onTermsErrorOk(
        di: DialogInterface,
        i: Int,
    ) {
        Extensions.logout(requireActivity(), false)
    }

    private fun logoutAfterDismiss(
        dialogInterface: DialogInterface,
        i: Int,
    ) {
        dialogInterface.dismiss()
        Extensions.logout(requireActivity(), false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return FragmentManageAccountsBinding.inflate(inflater, container, false).root
    }

    override fun onPause() {
        // Only the dialog is dismissed; the flag stays set so onResume recreates the chooser.
        if (isMerchantDialogShowing) {
            merchantDialog?.dismiss()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the chooser after a pause, and after recreation once setUpAccountsList has
        // restored the flag from the bundle.
        if (isMerchantDialogShowing) {
            merchantDialog = createMerchantSelectionDialog()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("isMerchantSelectionDialogShowing", isMerchantDialogShowing)
        outState.putInt("merchantDialogSelection", selectedDialogIndex)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // A user with no stored login preference gets ask-every-time saved.
        if (mSettingsApi.getLoginSetting(loginApi.currentUser) == null) {
            saveLoginSetting(SettingKey.LOGIN_ASK_EVERY_TIME)
        }
        setUpAccountsList(savedInstanceState)
        // Listeners are attached after setUpAccountsList sets the initial radio state, so that
        // setup fires no handlers.
        setUpListeners()
    }
}
