/*
 * Lets the user edit up to four gift card preset amounts and stores them through settingsApi. On
 * creation the stored list is read, sorted from smallest to largest and written into the four
 * fields as cents. Leaving by the toolbar's navigation button or by a back press converts every
 * field above zero back to whole units and saves the list. Fields are kept in cents, so each
 * direction scales by 100.
 */
package com.jalrorex.ui.settings

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityGiftCardSettingsBinding
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.data.giftcard.toMoneyList
import com.jalrorex.data.giftcard.toMoneyListString
import com.jalrorex.domain.common.Money
import com.jalrorex.presentation.util.viewBinding
import java.math.BigDecimal
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

class GiftCardSettingsActivity : BaseReaderActivity() {

    companion object {
        private const val ZERO_INDEX = 0
        private const val ONE_INDEX = 1
        private const val TWO_INDEX = 2
        private const val THREE_INDEX = 3

        private const val CENTS_SCALE = 100
        private const val CENTS_DIVISOR = 100
        private const val NO_AMOUNT = 0
    }

    private val binding by viewBinding { ActivityGiftCardSettingsBinding.inflate(layoutInflater) }

    /**
     * Zero or negative fields are skipped rather than saved as zero, so the saved list holds only
     * filled presets, in field order; fields 500, 0, 1250, 0 save as 5 and 12.5.
     */
    private fun savePresetAmounts() {
        val amounts = mutableListOf<Money>()
        binding.apply {
            // Dividing a whole number of cents by 100 always gives a terminating decimal, so
            // BigDecimal.divide needs no rounding mode here.
            if (preset1Value.amount > NO_AMOUNT) {
                Money(
                    BigDecimal.valueOf(preset1Value.amount.toLong())
                        .divide(BigDecimal(CENTS_DIVISOR))
                ).also { amounts.add(it) }
            }
            if (preset2Value.amount > NO_AMOUNT) {
                Money(
                    BigDecimal.valueOf(preset2Value.amount.toLong())
                        .divide(BigDecimal(CENTS_DIVISOR))
                ).also { amounts.add(it) }
            }
            if (preset3Value.amount > NO_AMOUNT) {
                Money(
                    BigDecimal.valueOf(preset3Value.amount.toLong())
                        .divide(BigDecimal(CENTS_DIVISOR))
                ).also { amounts.add(it) }
            }
            if (preset4Value.amount > NO_AMOUNT) {
                Money(
                    BigDecimal.valueOf(preset4Value.amount.toLong())
                        .divide(BigDecimal(CENTS_DIVISOR))
                ).also { amounts.add(it) }
            }
        }
        settingsApi.setGiftCardPresetAmounts(amounts.toMoneyListString())
    }

    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(binding.root)
        // setupToolbar runs again on every resume, re-applying icon, colour and listener; it first
        // runs after loadPresetAmounts has already made the toolbar the action bar.
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { setupToolbar() }
        }
        loadPresetAmounts()
    }

    internal fun setupToolbar() {
        binding.apply {
            toolbar.setNavigationIcon(R.drawable.back_darkblue)
            toolbar.setTitleTextColor(
                ResourcesCompat.getColor(
                    resources, R.color.navigation_drawer_gray, null
                )
            )
            toolbar.setNavigationOnClickListener {
                savePresetAmounts()
                finish()
            }
        }
    }

    private fun loadPresetAmounts() {
        binding.apply {
            setSupportActionBar(toolbar)
            // Sorting ascending puts the smallest preset in the first field; entries past the
            // fourth fall to the else branch, are never shown and are dropped by the next save.
            settingsApi.giftCardPresetAmounts.toMoneyList().sortedBy { it.toDouble() }
                .forEachIndexed { index, money ->
                    when (index) {
                        ZERO_INDEX -> {
                            // 12.5 becomes 1250; rounding rather than truncating keeps double
                            // error such as 0.29 * 100 = 28.999… from losing a cent.
                            preset1Value.amount = (money.toDouble() * CENTS_SCALE).roundToInt()
                        }
                        ONE_INDEX -> {
                            preset2Value.amount = (money.toDouble() * CENTS_SCALE).roundToInt()
                        }
                        TWO_INDEX -> {
                            preset3Value.amount = (money.toDouble() * CENTS_SCALE).roundToInt()
                        }
                        THREE_INDEX -> {
                            preset4Value.amount = (money.toDouble() * CENTS_SCALE).roundToInt()
                        }
                        else -> Unit
                    }
                }
        }
    }

    /**
     * A back press saves the same way as the toolbar's navigation button before the activity
     * closes.
     */
    override fun onBackPressed() {
        savePresetAmounts()
        super.onBackPressed()
    }
}
