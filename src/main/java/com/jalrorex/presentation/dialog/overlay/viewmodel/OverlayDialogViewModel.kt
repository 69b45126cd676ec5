/*
 * Keeps the state of an overlay dialog as one immutable snapshot in a state flow, starting from
 * the dialog's arguments. The UI can read it through plain properties or observe it as LiveData.
 * Each setter replaces the whole snapshot with a copy that changes one field, and observers then
 * receive that new snapshot. Clicks on the two actions are passed to an optional listener and are
 * ignored while no listener is set.
 */
package com.jalrorex.presentation.dialog.overlay.viewmodel

import androidx.annotation.DrawableRes
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.dialog.overlay.OverlayDialogActionListener
import com.jalrorex.presentation.dialog.overlay.OverlayDialogFragment.OverlayDialogArguments
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.distinctUntilChanged

class OverlayDialogViewModel(
    args: OverlayDialogArguments,
    val dispatchers: CoroutineDispatchers
) : ViewModel() {

    var actionListener: OverlayDialogActionListener? = null

    /**
     * Every getter reads the current snapshot, so it shows a setter's change at once, before
     * LiveData delivers it.
     */
    val action1Text: String?
        get() = viewStateFlow.value.action1Text

    val action2Text: String?
        get() = viewStateFlow.value.action2Text

    val actionTextColor: Int?
        get() = viewStateFlow.value.actionTextColor

    val imageRes: Int?
        get() = viewStateFlow.value.imageRes

    val progress: Int?
        get() = viewStateFlow.value.progress

    val progressMax: Int?
        get() = viewStateFlow.value.progressMax

    val progressVisible: Boolean
        get() = viewStateFlow.value.progressVisible

    val subtitle: String?
        get() = viewStateFlow.value.subtitle

    val tertiaryTitle: String?
        get() = viewStateFlow.value.tertiaryTitle

    val title: String
        get() = viewStateFlow.value.title

    /**
     * Must stay above viewState, because properties initialise in order and viewState reads this
     * flow while it is built.
     */
    @VisibleForTesting
    val viewStateFlow = MutableStateFlow(createViewState(args))
    /**
     * Up to five snapshots can queue while the collector is slow. Equal consecutive snapshots are
     * dropped, using data-class equality. Collection runs on the main dispatcher while the
     * LiveData is active.
     */
    val viewState: LiveData<OverlayViewState> = viewStateFlow
        .buffer(5)
        .distinctUntilChanged()
        .asLiveData(dispatchers.main)

    /**
     * Does nothing while actionListener is null.
     */
    fun onAction1Clicked() {
        actionListener?.onAction1Clicked()
    }

    fun onAction2Clicked() {
        actionListener?.onAction2Clicked()
    }

    /**
     * Setting the value it already holds makes an equal copy, which the state flow does not emit
     * again.
     */
    fun setAction1Text(value: String?) {
        viewStateFlow.value = viewStateFlow.value.copy(action1Text = value)

    }

    fun setAction2Text(value: String?) {
        viewStateFlow.value = viewStateFlow.value.copy(action2Text = value)

    }

    fun setActionTextColor(value: Int?) {
        viewStateFlow.value = viewStateFlow.value.copy(actionTextColor = value)

    }

    fun setImageRes(value: Int?) {
        viewStateFlow.value = viewStateFlow.value.copy(imageRes = value)

    }

    fun setProgress(value: Int?) {
        viewStateFlow.value = viewStateFlow.value.copy(progress = value)
    }

    fun setProgressMax(value: Int?) {
        viewStateFlow.value = viewStateFlow.value.copy(progressMax = value)
    }

    fun setProgressVisible(value: Boolean) {
        viewStateFlow.value = viewStateFlow.value.copy(progressVisible = value)
    }

    fun setSubtitle(value: String?) {
        viewStateFlow.value = viewStateFlow.value.copy(subtitle = value)
    }

    fun setTertiaryTitle(value: String?) {
        viewStateFlow.value = viewStateFlow.value.copy(tertiaryTitle = value)
    }

    fun setTitle(value: String) {
        viewStateFlow.value = viewStateFlow.value.copy(title = value)
    }

    /**
     * Copies each argument field one-to-one, so the dialog opens in exactly the state it was
     * given.
     */
    private fun createViewState(arguments: OverlayDialogArguments): OverlayViewState {
        return OverlayViewState(
            title = arguments.title,
            imageRes = arguments.imageRes,
            subtitle = arguments.subtitle,
            tertiaryTitle = arguments.tertiaryTitle,
            progressVisible = arguments.progressVisible,
            progressMax = arguments.progressMax,
            progress = arguments.progress,
            action1Text = arguments.action1Text,
            action2Text = arguments.action2Text,
            actionTextColor = arguments.actionTextColor
        )
    }

    data class OverlayViewState(
        val title: String,
        @DrawableRes val imageRes: Int? = null,
        val subtitle: String? = null,
        val tertiaryTitle: String? = null,
        val progressVisible: Boolean = false,
        val progressMax: Int? = null,
        val progress: Int? = null,
        val action1Text: String? = null,
        val action2Text: String? = null,
        val actionTextColor: Int? = null
    ) {

        /**
         * A null progressMax counts as 0. With progressVisible true and progressMax null or 0, the
         * bar is indeterminate. With 100, it is determinate. For a visible bar, exactly one of
         * these two checks holds.
         */
        fun isDeterminate(): Boolean = progressVisible && (progressMax ?: 0) > 0

        fun isIndeterminate(): Boolean = progressVisible && (progressMax ?: 0) <= 0

        /**
         * Also needs a non-null, non-negative progress. For example, with max 100, a null progress
         * becomes -1 and gives false, while 0 gives true.
         */
        fun showProgress(): Boolean =
            progressVisible && (progressMax ?: 0) > 0 && (progress ?: -1) >= 0
    }
}
