/*
 * Shows the create-or-edit discount dialog inside an otherwise empty activity layout. In update
 * mode it loads the discount by the KEY extra and derives the picker mode from the discount's
 * type. The discount, mode and picker mode are then passed to
 * AddDiscountDialogFragment.newInstance, and the fragment is added under a fixed tag.
 */
package com.jalrorex.ui.inventory

import android.annotation.SuppressLint
import ban.card.payanywhere.databinding.EmptyActivityBinding
import com.jalrorex.api.model.Discount
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.enums.EditInventoryMode
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.view.CustomDiscountEditText

class AddDiscountActivity : BaseActivity() {

    private val bindingDelegate = viewBinding { EmptyActivityBinding.inflate(layoutInflater) }
    private val binding by bindingDelegate

    companion object {
        private val discountLogTag = AddDiscountActivity::class.java.simpleName
    }

    private var discount: Discount? = null

    private var mode: EditInventoryMode? = null

    /**
     * This is the default picker mode, and it is replaced only when an update lookup finds a
     * discount.
     */
    private var pickerModeEnum = CustomDiscountEditText.MoneyPickerMode.PERCENT

    @SuppressLint("CommitTransaction")
    override fun onCreateActions() {
        setContentView(binding.root)

        if (intent.getStringExtra("MODE") == EditInventoryMode.UPDATE.toString()) {
            mode = EditInventoryMode.UPDATE
            discount = mInventoryApi.getDiscount(intent.getLongExtra("KEY", 0))

            // also returns the discount itself, so the run block executes only when getDiscount
            // returned null.
            discount?.also { d ->
                pickerModeEnum = when (d.type) {
                    Discount.DiscountType.FLAT -> CustomDiscountEditText.MoneyPickerMode.AMOUNT
                    else -> CustomDiscountEditText.MoneyPickerMode.PERCENT
                }
            } ?: run {
                NABLog.e(discountLogTag, "Discount lookup failed for update mode")
                // finish() does not return from this method.
                finish()
            }
        } else {
            mode = EditInventoryMode.CREATE
        }

        // pickerModeEnum stays PERCENT in create mode and when the lookup failed. A fragment
        // restored with the activity is kept.
        if (supportFragmentManager.findFragmentByTag("AddDiscountDialogFragment") != null) return
        // The literal tag must match the findFragmentByTag string just above, or a restored
        // fragment would not be detected.
        AddDiscountDialogFragment.newInstance(discount, mode, pickerModeEnum, null).also { fragment ->
            supportFragmentManager.beginTransaction().add(
                binding.fragmentContainer.id,
                fragment,
                "AddDiscountDialogFragment"
            ).commit()
        }
    }
}
