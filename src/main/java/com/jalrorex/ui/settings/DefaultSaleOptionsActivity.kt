/*
 * Shows and edits the default sale options: item library or express item as the default, plus an
 * express category switch. The controls are filled from settingsApi before the change listener is
 * attached. Each later change writes the new value on the IO dispatcher in lifecycleScope and logs
 * a mapped user action.
 */
package com.jalrorex.ui.settings

import android.view.View
import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityDefaultSaleViewBinding
import com.jalrorex.core.BaseActivity
import com.jalrorex.domain.common.UserActions
import com.jalrorex.presentation.util.viewBinding
import kotlinx.coroutines.launch

class DefaultSaleOptionsActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {
    val binding by viewBinding { ActivityDefaultSaleViewBinding.inflate(layoutInflater) }

    override fun onCreateActions() {
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationIcon(R.drawable.back_darkblue)
        binding.toolbar.setNavigationOnClickListener(::onNavigationClicked)
        // Filling the controls before attaching listeners keeps the initial isChecked assignments
        // from calling onCheckedChanged and writing the values back.
        updateSaleOptionsUi()
        setUpListeners()
    }

    private fun setUpListeners() {
        binding.itemLibraryRadioButton.setOnCheckedChangeListener(this)
        binding.expressItemRadioButton.setOnCheckedChangeListener(this)
        binding.expressCategorySwitch.setOnCheckedChangeListener(this)
    }

    private fun onNavigationClicked(view: View) {
        finish()
    }

    private fun updateSaleOptionsUi() {
        binding.expressCategorySwitch.isChecked = settingsApi.isExpressCategoryEnabled

        if (settingsApi.isExpressItemDefault) {
            binding.expressItemRadioButton.isChecked = true
            binding.itemLibraryRadioButton.isChecked = false
        } else {
            binding.expressItemRadioButton.isChecked = false
            binding.itemLibraryRadioButton.isChecked = true
        }
    }

    /**
     * Both radio buttons report both checking and unchecking. Only the checked call writes a
     * setting, while the unchecked call still sets and logs an action.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView === binding.itemLibraryRadioButton) {
            mUserAction = UserActions.ACTION_SELECT_ITEM_LIBRARY
            if (isChecked) {
                lifecycleScope.launch(dispatchers.io) { settingsApi.setExpressItemDefault(java.lang.Boolean.FALSE) }
            }
        } else if (buttonView === binding.expressItemRadioButton) {
            mUserAction = UserActions.ACTION_SELECT_EXPRESS_SALE_DEFAULT
            if (isChecked) {
                lifecycleScope.launch(dispatchers.io) { settingsApi.setExpressItemDefault(true) }
            }
        } else if (buttonView === binding.expressCategorySwitch) {
            // Cleared first so the action chosen for the switch comes only from
            // setActionIdentifierByState, which picks the enable or disable action from isChecked.
            mUserAction = null
            setActionIdentifierByState(
                isChecked,
                UserActions.ACTION_ENABLE_EXPRESS_CATEGORY,
                UserActions.ACTION_DISABLE_EXPRESS_CATEGORY
            )
            // Unlike the radio buttons, the switch writes its value on both on and off.
            lifecycleScope.launch(dispatchers.io) { settingsApi.setExpressCategoryEnabled(isChecked) }
        }

        // Runs for every callback, including unchecks.
        appendMappedUserAction(mUserAction)
    }
}
