/*
 * Draws the tips-and-signature screen from the ViewState of TipsSignVM and turns taps and touches
 * into TipsSignEvent calls. Once the view exists, it starts observing state, sends ViewInitialized
 * with the host activity's intent extras, then attaches listeners. Every emitted ViewState is
 * applied whole, one sub-state at a time, so the views follow the latest state. The signature
 * image is read from the drawing view only when Continue is pressed, and it travels with that
 * event.
 */
package com.jalrorex.presentation.views.tipssign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import com.jalrorex.core.UICoreFragment
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.FragmentTipsSignBinding
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.tipssign.AmountViewState
import com.jalrorex.presentation.viewmodels.tipssign.ContinueViewState
import com.jalrorex.presentation.viewmodels.tipssign.DialogViewState
import com.jalrorex.presentation.viewmodels.tipssign.ProcessingViewState
import com.jalrorex.presentation.viewmodels.tipssign.SignState
import com.jalrorex.presentation.viewmodels.tipssign.SignViewState
import com.jalrorex.presentation.viewmodels.tipssign.TipsSelectionState
import com.jalrorex.presentation.viewmodels.tipssign.TipsSignEvent
import com.jalrorex.presentation.viewmodels.tipssign.TipsSignVM
import com.jalrorex.presentation.viewmodels.tipssign.TipsViewState
import com.jalrorex.presentation.viewmodels.tipssign.ViewState
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TipsSignFragment : UICoreFragment() {

    private val binding by viewBinding(FragmentTipsSignBinding::bind)

    /**
     * Activity-scoped through sharedViewModel, so this is the same TipsSignVM that
     * TipsSignActivity watches for navigation events.
     */
    private val viewModel: TipsSignVM by sharedViewModel()

    /**
     * The three preset handlers ignore the clicked view and only report which preset slot was
     * tapped.
     */
    private fun onPreset1Clicked(view: View) {
        viewModel.handleEvent(TipsSignEvent.TipsSelectedPreset1)
    }

    private fun onPreset2Clicked(view: View) {
        viewModel.handleEvent(TipsSignEvent.TipsSelectedPreset2)
    }

    private fun onPreset3Clicked(view: View) {
        viewModel.handleEvent(TipsSignEvent.TipsSelectedPreset3)
    }

    private fun onContinueClicked(view: View) {
        // If loadBitmapFromView yields null, no event is sent and the tap does nothing; otherwise
        // the captured bitmap goes to the view model with the click.
        binding.signaturePaint.loadBitmapFromView()?.let { signature ->
            viewModel.handleEvent(TipsSignEvent.ContinueClicked(signature))
        }
    }

    private fun renderAmount(state: AmountViewState) {
        // A plain total fills one format string; with tips, the charge and tips texts fill the
        // amountBreakdown string instead, both shown in totalAmountDue.
        binding.totalAmountDue.text = when (state) {
            is AmountViewState.TotalAmountView -> getString(R.string.total_s, state.totalAmountText)
            is AmountViewState.TotalAndTipsAmountView -> getString(
                R.string.amountBreakdown,
                state.chargeAmountText,
                state.tipsAmountText
            )
        }
    }

    private fun renderContinue(state: ContinueViewState) {
        // Each branch sets both the enabled flag and the background drawable, so the look matches
        // whether clicks are accepted.
        when (state) {
            is ContinueViewState.Disabled -> {
                binding.continueButton.isEnabled = false
                binding.continueButton.setBackgroundResource(R.drawable.selectable_secondary_round_button)
            }
            is ContinueViewState.Enabled -> {
                binding.continueButton.isEnabled = true
                binding.continueButton.setBackgroundResource(R.drawable.primary_color_round_button)
            }
        }
    }

    private fun renderDialog(state: DialogViewState) {
        // Hide does nothing here, so an alert already on screen is not dismissed by state; only
        // Show opens one, with the given string resource.
        when (state) {
            is DialogViewState.Hide -> Unit
            is DialogViewState.Show -> showAlertDialog(state.stringResource)
        }
    }

    private fun renderProcessing(state: ProcessingViewState) {
        // Unlike the alert dialog, the progress dialog is closed when the state says Hide.
        when (state) {
            is ProcessingViewState.Hide -> closeProgressDialog()
            is ProcessingViewState.Show -> showProcessingDialog(state.stringResource)
        }
    }

    private fun renderSignState(state: SignState) {
        // NoSign wipes the strokes on the drawing view; Signed leaves them, since they are the
        // signature that Continue will capture.
        when (state) {
            is SignState.NoSign -> binding.signaturePaint.clear()
            is SignState.Signed -> Unit
        }
    }

    private fun renderSignView(state: SignViewState) {
        when (state) {
            is SignViewState.Hidden -> {
                binding.signatureContainer.visibility = GONE
            }
            is SignViewState.Show -> {
                binding.signatureContainer.visibility = VISIBLE
                binding.signatureClear.visibility = if (state.signClearVisible) VISIBLE else GONE
                binding.signHereImage.visibility = if (state.signHereHintVisible) VISIBLE else GONE
            }
        }
    }

    private fun renderTipsSelection(state: TipsSelectionState) {
        // Every branch first resets all four options, so at most one stays highlighted. For
        // example, TipsSelected with tipsPresetIndex 2 paints every option secondary, then
        // tipTwoLayout primary, and shows the remove-tip link; custom tips highlight slot 4, the
        // tipOther view.
        when (state) {
            is TipsSelectionState.NoTips -> {
                resetTipOptions()
                binding.removeTipTV.visibility = GONE
            }
            is TipsSelectionState.TipsSelected -> {
                resetTipOptions()
                highlightTipOption(state.tipsPresetIndex)
                binding.removeTipTV.visibility = VISIBLE
            }
            is TipsSelectionState.CustomTipsSelected -> {
                resetTipOptions()
                highlightTipOption(4)
                binding.removeTipTV.visibility = VISIBLE
            }
        }
    }

    private fun renderTips(state: TipsViewState) {
        when (state) {
            is TipsViewState.Hidden -> binding.tipsContainer.visibility = GONE
            is TipsViewState.ShowTips -> {
                binding.tipsContainer.visibility = VISIBLE
                binding.tipOne.text = state.tipsPreset1
                binding.totalWithTipOne.text = state.totalWithTipsPreset1
                binding.tipTwo.text = state.tipsPreset2
                binding.totalWithTipTwo.text = state.totalWithTipsPreset2
                binding.tipThree.text = state.tipsPreset3
                binding.totalWithTipThree.text = state.totalWithTipsPreset3
            }
        }
    }

    private fun highlightTipOption(amount: Int) {
        // Slots 1 to 3 map to the preset layouts and 4 maps to tipOther; any other value
        // highlights nothing.
        when (amount) {
            1 -> binding.tipOneLayout.setBackgroundResource(R.drawable.primary_color_round_button)
            2 -> binding.tipTwoLayout.setBackgroundResource(R.drawable.primary_color_round_button)
            3 -> binding.tipThreeLayout.setBackgroundResource(R.drawable.primary_color_round_button)
            4 -> binding.tipOther.setBackgroundResource(R.drawable.primary_color_round_button)
        }
    }

    private fun resetTipOptions() {
        binding.tipOther.setBackgroundResource(R.drawable.selectable_secondary_round_button)
        binding.tipOneLayout.setBackgroundResource(R.drawable.selectable_secondary_round_button)
        binding.tipTwoLayout.setBackgroundResource(R.drawable.selectable_secondary_round_button)
        binding.tipThreeLayout.setBackgroundResource(R.drawable.selectable_secondary_round_button)
    }

    private fun renderViewState(state: ViewState) {
        // All eight sub-states are applied on every emission; the tip options are filled before
        // the selection is highlighted over them, and both dialogs are handled after the content.
        renderTips(state.tipsViewState)
        renderTipsSelection(state.tipsSelectionState)
        renderSignView(state.signViewState)
        renderSignState(state.signState)
        renderAmount(state.amountViewState)
        renderProcessing(state.processingViewState)
        renderDialog(state.dialogViewState)
        renderContinue(state.continueViewState)
    }

    private fun onSignTouch(v: View, event: MotionEvent): Boolean {
        // isSigned is checked on every touch event, so once something is drawn, Signed can be sent
        // many times per stroke. Returning false leaves the event unconsumed, so the drawing view
        // still receives it and can draw.
        if (binding.signaturePaint.isSigned) viewModel.handleEvent(TipsSignEvent.Signed)
        return false
    }

    private fun onClearSignClicked(view: View) {
        viewModel.handleEvent(TipsSignEvent.ClearSignClicked)
    }

    private fun onRemoveTipsClicked(view: View) {
        viewModel.handleEvent(TipsSignEvent.RemoveTipsClicked)
    }

    private fun onCustomTipsClicked(view: View) {
        viewModel.handleEvent(TipsSignEvent.CustomTipsSelected)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to container, since the fragment manager adds the returned
        // root to the container itself.
        val binding = FragmentTipsSignBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so rendering stops when the view is destroyed, even though
        // the fragment itself may live on.
        viewModel.viewState.observe(viewLifecycleOwner, ::renderViewState)
        // With no activity, intent or extras, an empty Bundle is sent, so ViewInitialized always
        // carries a non-null bundle.
        val args = activity?.intent?.extras ?: Bundle()
        viewModel.handleEvent(TipsSignEvent.ViewInitialized(args))

        with(binding) {
            signaturePaint.setOnTouchListener(::onSignTouch)
            signatureClear.setOnClickListener(::onClearSignClicked)
            removeTipTV.setOnClickListener(::onRemoveTipsClicked)
            tipOther.setOnClickListener(::onCustomTipsClicked)
            tipOneLayout.setOnClickListener(::onPreset1Clicked)
            tipTwoLayout.setOnClickListener(::onPreset2Clicked)
            tipThreeLayout.setOnClickListener(::onPreset3Clicked)
            continueButton.setOnClickListener(::onContinueClicked)
        }
    }

}
