/*
 * Shows a full-screen overlay dialog that the user cannot cancel, with a title, an optional
 * subtitle and tertiary title, an image, a progress indicator and up to two action buttons. Its
 * content comes from an OverlayDialogArguments parcelable in the fragment arguments, and the Koin
 * view model is built from it. The view model then holds the live values, which every property
 * accessor reads and writes. Each viewState emission runs renderState, which draws the progress
 * and then redraws the other views from the view model's values. Button clicks go to the view
 * model, which holds this fragment as its action listener, and the fragment forwards them to the
 * outside actionListener.
 */
package com.jalrorex.presentation.dialog.overlay

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.DrawableRes
import androidx.annotation.VisibleForTesting
import androidx.core.os.BundleCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.view.textOrGone
import com.jalrorex.core.view.textOrInvisible
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.DialogOverlayBinding
import com.jalrorex.presentation.dialog.overlay.viewmodel.OverlayDialogViewModel
import com.jalrorex.presentation.dialog.overlay.viewmodel.OverlayDialogViewModel.OverlayViewState
import com.jalrorex.presentation.util.viewBinding
import kotlinx.parcelize.Parcelize
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class OverlayDialogFragment : DialogFragment(), OverlayDialogActionListener {

    var actionListener: OverlayDialogActionListener? = null
    var dismissListener: DialogInterface.OnDismissListener? = null

    private val binding by viewBinding(DialogOverlayBinding::bind)
    /**
     * The view model is created lazily on first access from getOverlayArguments, so the arguments
     * bundle must be set before any property below is read or written.
     */
    val viewModel: OverlayDialogViewModel by viewModel { parametersOf(getOverlayArguments()) }

    /**
     * Throws IllegalStateException with this message when the arguments bundle is absent or has no
     * entry under ARG_OVERLAY_ARGUMENTS.
     */
    private fun getOverlayArguments(): OverlayDialogArguments =
        requireNotNull(
            arguments?.let { BundleCompat.getParcelable(it, ARG_OVERLAY_ARGUMENTS, OverlayDialogArguments::class.java) }
        ) { "Overlay dialog arguments required" }

    /**
     * This accessor and the ones below it delegate to the view model, so what they return or set
     * lives in the view model and not in the arguments bundle.
     */
    var imageRes: Int?
        get() = viewModel.imageRes
        set(value) {
            viewModel.setImageRes(value)
        }

    var subtitle: String?
        get() = viewModel.subtitle
        set(value) {
            viewModel.setSubtitle(value)
        }

    var tertiaryTitle: String?
        get() = viewModel.tertiaryTitle
        set(value) {
            viewModel.setTertiaryTitle(value)
        }

    var title: String
        get() = viewModel.title
        set(value) {
            viewModel.setTitle(value)
        }

    var actionTextColor: Int?
        get() = viewModel.actionTextColor
        set(value) {
            viewModel.setActionTextColor(value)
        }

    var action1Text: String?
        get() = viewModel.action1Text
        set(value) {
            viewModel.setAction1Text(value)
        }

    var action2Text: String?
        get() = viewModel.action2Text
        set(value) {
            viewModel.setAction2Text(value)
        }

    var progress: Int?
        get() = viewModel.progress
        set(value) {
            viewModel.setProgress(value)
        }

    var progressMax: Int?
        get() = viewModel.progressMax
        set(max) {
            viewModel.setProgressMax(max)
        }

    var progressVisible: Boolean
        get() = viewModel.progressVisible
        set(visible) {
            viewModel.setProgressVisible(visible)
        }

    /**
     * Read from the arguments on every access, not from the view model, so it follows the latest
     * bundle set by updateConfig.
     */
    val type: OverlayDialogType
        get() = getOverlayArguments().type

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created.
        setStyle(STYLE_NO_FRAME, R.style.OverlayDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = DialogOverlayBinding.inflate(inflater, container, false)
        // Cancelability is set here, before the dialog is shown; with isCancelable
        // false, back press and outside touch never dismiss it, so only code calls dismiss.
        isCancelable = false
        // Registers this fragment with the view model, so the view model can call onAction1Clicked
        // and onAction2Clicked on it.
        viewModel.actionListener = this
        return view.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The external listener runs before the framework's own dismiss handling.
        dismissListener?.onDismiss(dialog)
        super.onDismiss(dialog)
    }

    override fun show(
        fm: FragmentManager,
        tag: String?,
    ) {
        // commitAllowingStateLoss lets show succeed even after the host has saved its state, but
        // the added dialog may then be lost if the activity is recreated.
        fm
            .beginTransaction()
            .add(this, tag)
            .commitAllowingStateLoss()
    }

    fun updateConfig(config: OverlayDialogConfig) {
        // After state is saved, Fragment.setArguments throws, so the update is logged and dropped.
        if (isStateSaved) {
            NABLog.d("Dropped config update: $config")
            return
        }
        // Progress and progressMax are not carried over by toOverlayDialogArguments, so they are
        // null in the new bundle.
        val arguments = config.toOverlayDialogArguments()

        this.arguments = Bundle().apply {
            putParcelable(ARG_OVERLAY_ARGUMENTS, arguments)
        }

        // With no view yet, only the bundle changes, and a view model created later reads it.
        // Progress, progressMax and actionTextColor are not pushed here, so the view model keeps
        // its current values for them.
        if (view != null) {
            title = arguments.title
            subtitle = arguments.subtitle
            tertiaryTitle = arguments.tertiaryTitle
            imageRes = arguments.imageRes
            progressVisible = arguments.progressVisible
            action1Text = arguments.action1Text
            action2Text = arguments.action2Text
        }
    }

    override fun onStart() {
        try {
            // The window must fill the screen with a transparent background before super.onStart
            // shows the dialog.
            dialog?.window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            super.onStart()
        } catch (e: WindowManager.BadTokenException) {
            NABLog.e(e)
            dismissAllowingStateLoss()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        observeViewState()
        setUpListeners()
    }

    private fun setUpListeners() {
        binding.actionsLayout.apply {
            overlayAction1.setOnClickListener(::dispatchAction1Click)
            overlayAction2.setOnClickListener(::dispatchAction2Click)
        }
    }

    /**
     * The unused View parameter lets this function be passed as a click-listener reference.
     */
    private fun dispatchAction1Click(ignore: View) = viewModel.onAction1Clicked()

    private fun dispatchAction2Click(ignore: View) = viewModel.onAction2Clicked()

    private fun observeViewState() {
        viewModel.viewState.observe(viewLifecycleOwner, ::renderState)
    }

    /**
     * A null progress is shown as 0. For example, progress 40 with max 100 puts 40 into the
     * progress_percent string and sets the bar to 40 of 100. The state's own predicates decide
     * whether the spinner or the bar is visible.
     */
    private fun renderState(state: OverlayViewState) {
        binding.apply {
            overlayProgressPercent.text = getString(R.string.progress_percent, state.progress ?: 0)
            overlayProgress.isVisible = state.isIndeterminate()
            overlayProgressPercent.isVisible = state.showProgress()
            overlayUpdateProgress.apply {
                progress = state.progress ?: 0
                max = state.progressMax ?: 0
                isVisible = state.isDeterminate()
            }
        }
        // The text fields are redrawn on every state emission, so a setter that updates the view
        // model's state also refreshes them.
        renderViews()
    }

    private fun renderViews() {

        binding.apply {
            overlayTertiaryTitle.textOrInvisible(tertiaryTitle)
            overlaySubTitle.textOrInvisible(subtitle)
            overlayTitle.textOrInvisible(title)
            // The image view is hidden and left unchanged when imageRes is null.
            overlayImage.isVisible = imageRes != null
            imageRes?.let(overlayImage::setImageResource)

            actionsLayout.apply {
                // With a null color, both buttons keep the text color they already have.
                actionTextColor?.let {
                    overlayAction1.setTextColor(it)
                    overlayAction2.setTextColor(it)
                }
                overlayAction1.textOrGone(action1Text)
                overlayAction2.textOrGone(action2Text)
            }
        }
    }

    override fun onAction1Clicked() {
        // With no listener set, the click goes nowhere past this point.
        actionListener?.onAction1Clicked()
    }

    override fun onAction2Clicked() {
        actionListener?.onAction2Clicked()
    }

    /**
     * A snapshot stored in the arguments bundle. The JvmOverloads constructor lets Java callers
     * omit the defaulted fields, which are all null or false.
     */
    @Parcelize
    data class OverlayDialogArguments @JvmOverloads constructor(
        val type: OverlayDialogType,
        val title: String,
        @param:DrawableRes val imageRes: Int? = null,
        val subtitle: String? = null,
        val tertiaryTitle: String? = null,
        val progressVisible: Boolean = false,
        val progressMax: Int? = null,
        val progress: Int? = null,
        val action1Text: String? = null,
        val action2Text: String? = null,
        val actionTextColor: Int? = null,
    ) : Parcelable

    companion object {
        const val TAG = "tag_overlay_dialog_fragment"

        @VisibleForTesting
        const val ARG_OVERLAY_ARGUMENTS = "overlayArguments"

        /**
         * The action listener is held only in a field, not in the bundle, so it is not restored
         * when the fragment is recreated.
         */
        @JvmStatic
        fun newInstance(
            config: OverlayDialogConfig,
            actionListener: OverlayDialogActionListener? = null,
        ): OverlayDialogFragment = OverlayDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_OVERLAY_ARGUMENTS, config.toOverlayDialogArguments())
            }
            this@apply.actionListener = actionListener
        }

        @VisibleForTesting
        fun OverlayDialogConfig.toOverlayDialogArguments() = OverlayDialogArguments(
            type = type,
            title = title.orEmpty(),
            imageRes = imageRes,
            subtitle = subtitle,
            tertiaryTitle = tertiaryTitle,
            progressVisible = progressVisible,
            action1Text = action1Text,
            action2Text = action2Text,
            actionTextColor = actionTextColor,
        )
    }
}
