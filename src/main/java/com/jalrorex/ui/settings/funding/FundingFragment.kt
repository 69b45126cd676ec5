/*
 * Shows and edits payout speed settings: which of the next-day, same-day and instant funding
 * sections appear, and which are turned on. When the view is created, setUpViews first copies the
 * stored settings into the widgets, and only then does setUpListeners attach handlers. Because of
 * that order, restoring the initial checks does not write back. Next-day and same-day act as a
 * pair where only one can be on. Instant funding is a separate switch that also shows the stored
 * card details.
 */
package com.jalrorex.ui.settings.funding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentFundingBinding
import com.jalrorex.core.BaseDialogFragment
import com.jalrorex.presentation.util.viewBinding

class FundingFragment: BaseDialogFragment() {

    private val binding by viewBinding(FragmentFundingBinding::bind)

    /**
     * Set up the views once this fragment's view is created.
     */
    private fun setUpViews() = with(binding) {
        (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
        with(toolbar) {
            setTitle(R.string.funding)
            setNavigationIcon(R.drawable.close_darkblue)
            setNavigationOnClickListener { onNavigationClick(it) }
        }
        // The qualification flags only ever make a section visible here; a section that is not
        // qualified keeps whatever visibility the layout gives it.
        if (mSettingsApi.isSameDayFundingQualified) sameDayFundingLayout.visibility = View.VISIBLE
        if (mSettingsApi.isNextDayFundingQualified) nextDayFundingLayout.visibility = View.VISIBLE
        if (mSettingsApi.isInstantFundingQualified) instantFundingLayout.visibility = View.VISIBLE

        // These are set before any listener exists, so restoring the values causes no setting
        // writes.
        nextDayFundingRB.isChecked = mSettingsApi.isNextDayFundingEnabled
        sameDayFundingRB.isChecked = mSettingsApi.isSameDayFundingEnabled
        enableInstantFundingSwitch.isChecked = mSettingsApi.isInstantFundingEnabled
        if (mSettingsApi.isInstantFundingEnabled) updateCardViews(true)
        if (mGeneralApi.isTestDrive) testDriveBanner.root.visibility = View.VISIBLE
    }

    /**
     * When the user navigates away from this screen, cancel any work running in the
     * second screen service.
     */
    private fun cancelSecondScreenService() {
        mSecondScreenService?.cancel()
    }

    /**
     * Set up click listeners for the views on this screen.
     */
    private fun setUpListeners() = with(binding) {
        // Only a true check does any work. Clearing the other button fires that button's listener
        // with false, which is ignored, so the pair cannot loop. For example, tapping next-day
        // saves same-day as off, then next-day as on.
        nextDayFundingRB.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                sameDayFundingRB.isChecked = false
                mSettingsApi.setSameDayFundingEnabled(false)
                mSettingsApi.setNextDayFundingEnabled(isChecked)
            }
        }
        // Tapping anywhere in the row selects its button, which then runs the listener above.
        nextDayFundingLayout.setOnClickListener { nextDayFundingRB.isChecked = true }
        sameDayFundingRB.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                nextDayFundingRB.isChecked = false
                mSettingsApi.setNextDayFundingEnabled(false)
                mSettingsApi.setSameDayFundingEnabled(isChecked)
            }
        }
        sameDayFundingLayout.setOnClickListener { sameDayFundingRB.isChecked = true }
        // Unlike the radio pair, both on and off are saved, and the card section follows the
        // switch.
        enableInstantFundingSwitch.setOnCheckedChangeListener { _, isChecked ->
            mSettingsApi.setInstantFundingEnabled(isChecked)
            updateCardViews(isChecked)
        }
        saveCardButton.setOnClickListener { finishOrDismiss() }
    }

    /**
     * Closing through the toolbar cancels second screen work before finishing, while the save
     * button only calls finishOrDismiss.
     */
    private fun onNavigationClick(view: View) {
        cancelSecondScreenService()
        finish()
    }

    /**
     * The three card fields are refilled from settings whether show is true or false, so hiding
     * the section still reloads their text.
     */
    private fun updateCardViews(show: Boolean) = with(binding) {
        cardLayout.visibility = if (show) View.VISIBLE else View.GONE
        cardNameEditText.setText(mSettingsApi.fundingCardName)
        cardNumberEditText.setText(mSettingsApi.fundingCardNo)
        cardExpirationDateEditText.setText(mSettingsApi.fundingCardExpiryDate)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = FragmentFundingBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up the views.
        setUpViews()

        // Add listeners to the UI.
        setUpListeners()
    }

    companion object {

        const val FRAGMENT_TAG = "fundingFragment"

        /**
         * Get a new instance of this fragment.
         */
        fun getInstance(): FundingFragment {
            return FundingFragment()
        }
    }
}
