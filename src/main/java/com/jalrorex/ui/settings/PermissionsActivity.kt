/*
 * Lets a user turn cashier void and refund permissions on or off, set a money limit for each, and
 * choose whether cashiers may disable tax per transaction. setUpViews copies the stored values
 * from settingsApi into the switches and limit fields, and the switch handlers show, hide and
 * refill each limit as the user toggles it. Void and refund choices are written back only through
 * onNavigationClick and saveSettings, while the tax switch is stored as soon as it changes.
 */
package com.jalrorex.ui.settings

import android.view.View
import android.widget.CompoundButton
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityPermissionsBinding
import com.google.common.annotations.VisibleForTesting
import com.jalrorex.core.BaseActivity
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.util.TransactionConstants
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.view.CustomDiscountEditText
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import java.math.BigDecimal

class PermissionsActivity : BaseActivity() {

    private val binding by viewBinding { ActivityPermissionsBinding.inflate(layoutInflater) }
    private val coroutineDispatchers: CoroutineDispatchers by inject()

    override fun onCreateActions() {
        setContentView(binding.root)
        setUpViews()
        // Listeners are attached after setUpViews has set the switches, so restoring the stored
        // state does not run the handlers or record user actions.
        setUpListeners()
    }

    private fun setUpListeners() {
        binding.allowVoidSwitch.setOnCheckedChangeListener(::onVoidSwitchChanged)
        binding.allowRefundSwitch.setOnCheckedChangeListener(::onRefundSwitchChanged)
        binding.allowDisableTax.setOnCheckedChangeListener(::onDisableTaxSwitchChanged)
    }

    private fun setUpViews() {
        binding.toolbar.apply {
            setSupportActionBar(this)
            setNavigationIcon(R.drawable.back_darkblue)
            setNavigationOnClickListener { onNavigationClick() }
        }
        // Sub-user limits are only shown to owners, admins and managers outside test drive
        if (!generalApi.isTestDrive && loginApi.isMerchantOwnerOrAdminOrManager) {
            binding.subUserRefundVoidLimitLayout.visibility = View.VISIBLE
        }
        binding.voidLimitEditText.apply {
            mode = CustomDiscountEditText.MoneyPickerMode.AMOUNT
            // The field accepts no more characters than the formatted transaction limit has, so a
            // typed amount cannot be longer than that maximum.
            overrideMaxLength = TransactionConstants.TRANSACTION_AMOUNT_LIMIT.toDollarString().length
        }

        binding.refundLimitEditText.apply {
            mode = CustomDiscountEditText.MoneyPickerMode.AMOUNT
            overrideMaxLength = TransactionConstants.TRANSACTION_AMOUNT_LIMIT.toDollarString().length
        }

        binding.apply {
            allowVoidSwitch.isChecked = settingsApi.cashierVoidEnabled
            allowRefundSwitch.isChecked = settingsApi.cashierRefundEnabled
            refundLimitAmountLayout.isVisible = settingsApi.cashierRefundEnabled
            voidLimitAmountLayout.isVisible = settingsApi.cashierVoidEnabled
            voidLimitPermissionNote.isVisible = settingsApi.cashierVoidEnabled
            refundLimitPermissionNote.isVisible = settingsApi.cashierRefundEnabled
        }

        with(binding.voidLimitEditText) {
            if (settingsApi.cashierVoidEnabled) {
                settingsApi.cashierVoidLimit.apply {
                    // compareTo is used rather than equals because BigDecimal.equals also compares
                    // scale, so a stored 0.00 would not equal ZERO; a zero limit shows the none
                    // hint, while a limit such as 25.00 fills the field.
                    if (compareTo(BigDecimal.ZERO) == 0) {
                        setHint(R.string.none)
                    } else {
                        value = settingsApi.cashierVoidLimit
                    }
                }
            }
        }

        with(binding.refundLimitEditText) {
            if (settingsApi.cashierRefundEnabled) {
                settingsApi.cashierRefundLimit.apply {
                    if (compareTo(BigDecimal.ZERO) == 0) {
                        setHint(R.string.none)
                    } else {
                        value = settingsApi.cashierRefundLimit
                    }
                }
            }
        }

        // The cashier tax option only appears while taxPerTransactionEnabled is set.
        binding.allowDisableTaxLayout.isVisible = settingsApi.taxPerTransactionEnabled

        binding.allowDisableTax.apply {
            isChecked = settingsApi.cashierTaxPerTransactionEnabled
        }
    }

    @VisibleForTesting
    fun onNavigationClick() {
        // Saving comes first, while the switches and fields still hold the user's entries and
        // before finish closes the screen.
        saveSettings()
        binding.toolbar.hideSoftKeyboard()
        finish()
    }

    private fun saveSettings() {
        settingsApi.apply {
            setCashierVoidEnabled(binding.allowVoidSwitch.isChecked)
            setCashierRefundEnabled(binding.allowRefundSwitch.isChecked)
            // A limit is written only while its switch is on; when the switch is off, the stored
            // limit is left as it was, so switching it back on later refills the field with that
            // value.
            if (binding.allowVoidSwitch.isChecked) {
                setCashierVoidLimit(binding.voidLimitEditText.value)
            }
            if (binding.allowRefundSwitch.isChecked) {
                setCashierRefundLimit(binding.refundLimitEditText.value)
            }
        }

        // In test drive the changes stay local and the cloud upload is skipped.
        if (!generalApi.isTestDrive) {
            // Runs on the IO dispatcher so the network save does not block the main thread.
            // It runs on the application-wide scope, so it is not cancelled when the activity is
            // destroyed right after finish.
            ApplicationScope.launch(coroutineDispatchers.io) {
                settingsApi.saveToCloud(loginApi)
            }
        }
    }

    private fun onVoidSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The void and refund switches both record the same combined enable and disable action
        // pair.
        setActionIdentifierByState(
            isChecked,
            UserActions.ACTION_ENABLE_CASHIER_REFUND_VOID,
            UserActions.ACTION_DISABLE_CASHIER_REFUND_VOID
        )
        binding.voidLimitAmountLayout.isVisible = isChecked
        binding.voidLimitPermissionNote.isVisible = isChecked
        // Turning the switch on restores the last stored limit with the same zero-means-none rule
        // as setUpViews; turning it off only hides the field without clearing it.
        if (isChecked) {
            settingsApi.apply {
                cashierVoidLimit.apply {
                    if (this.compareTo(BigDecimal.ZERO) == 0) {
                        binding.voidLimitEditText.setHint(R.string.none)
                    } else {
                        binding.voidLimitEditText.value = settingsApi.cashierVoidLimit
                    }
                }
            }
        }
    }

    private fun onRefundSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        setActionIdentifierByState(
            isChecked,
            UserActions.ACTION_ENABLE_CASHIER_REFUND_VOID,
            UserActions.ACTION_DISABLE_CASHIER_REFUND_VOID
        )
        binding.refundLimitAmountLayout.isVisible = isChecked
        binding.refundLimitPermissionNote.isVisible = isChecked
        if (isChecked) {
            settingsApi.apply {
                cashierRefundLimit.apply {
                    if (this.compareTo(BigDecimal.ZERO) == 0) {
                        binding.refundLimitEditText.setHint(R.string.none)
                    } else {
                        binding.refundLimitEditText.value = settingsApi.cashierRefundLimit
                    }
                }
            }
        }
    }

    private fun onDisableTaxSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Unlike the void and refund settings, this one is stored immediately inside
        // updateSettings rather than when leaving the screen, and the launch is tied to this
        // activity's lifecycle.
        lifecycleScope.launch {
            settingsApi.updateSettings {
                settingsApi.setCashierTaxPerTransactionEnabled(isChecked)
            }
        }
    }
}
