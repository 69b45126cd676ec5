/*
 * Describes the full-screen overlay dialog shown during payment and card-reader flows, and builds
 * that description with a fluent builder. A Builder starts from presets chosen by the dialog type:
 * title, subtitle and button labels as string resource ids, plus an icon, progress settings and an
 * action color. Caller setters then replace or clear those presets. build(resources) resolves
 * every remaining resource id into final strings and a color int, producing an immutable
 * OverlayDialogConfig that holds only ready-to-show values.
 */
package com.jalrorex.presentation.dialog.overlay

import android.content.res.Resources
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import com.jalrorex.panywhere.presentation.R

// Treats a zero (unset) resource id as absent
fun Int?.validResIdOrNull(): Int? = this?.takeIf { it != 0 }

/**
 * Holds resolved values only: every text is a plain String and the action color is a color int,
 * while imageRes stays a drawable id. The private constructor means instances come from
 * Builder.build, although data-class copy can still derive variants. A null field means the dialog
 * has nothing to show for that slot.
 */
data class OverlayDialogConfig private constructor(
    val type: OverlayDialogType,
    val title: String? = null,
    @DrawableRes val imageRes: Int? = null,
    val subtitle: String? = null,
    val tertiaryTitle: String? = null,
    val progressVisible: Boolean = false,
    val progressMax: Int? = null,
    val action1Text: String? = null,
    val action2Text: String? = null,
    val actionTextColor: Int? = null
) {

    /**
     * The builder is mutable and not synchronized, so build it on one thread. Each setter returns
     * the same instance, so calls can be chained.
     */
    class Builder(
        val type: OverlayDialogType
    ) {
        /**
         * Most displayable slots have two fields, a literal value and a resource id. Each setter
         * for one clears the other, so the last call wins. Only the init presets fill the
         * resource-id side.
         */
        private var title: String? = null
        private var titleRes: Int? = null
        private var imageRes: Int? = null
        private var subtitle: String? = null
        private var subtitleRes: Int? = null
        private var tertiaryTitle: String? = null
        private var tertiaryTitleRes: Int? = null
        private var progressVisible: Boolean = false
        private var progressMax: Int? = null
        private var action1Text: String? = null
        private var action1TextRes: Int? = null
        private var action2Text: String? = null
        private var action2TextRes: Int? = null
        private var actionTextColor: Int? = null
        private var actionTextColorRes: Int? = null

        /**
         * Presets fill only resource ids, so build still resolves them against the Resources it
         * receives. Some types leave the title unset, such as APPROVED_CASH, DECLINED,
         * PARTIAL_APPROVAL and LOADING. For those the caller must supply a title, or the dialog
         * has none.
         */
        init {
            // Pre-filled logic for different types
            when (type) {
                OverlayDialogType.APPROVED -> {
                    titleRes = R.string.approved
                    imageRes = R.drawable.ic_overlay_done_96
                }
                OverlayDialogType.APPROVED_DEMO -> {
                    titleRes = R.string.approved_demo_mode
                    imageRes = R.drawable.ic_overlay_done_96
                }
                OverlayDialogType.APPROVED_CASH -> {
                    imageRes = R.drawable.ic_overlay_done_96
                    action1TextRes = R.string.continue_caps
                }
                OverlayDialogType.AWAITING_CUSTOMER_PAYMENT -> {
                    titleRes = R.string.awaiting_customer_payment
                    imageRes = R.drawable.ic_overlay_insert_emv_96
                    action1TextRes = R.string.cancel_payment
                }
                OverlayDialogType.AWAITING_CUSTOMER_INPUT -> {
                    titleRes = R.string.awaiting_customer_input
                    imageRes = R.drawable.ic_spinner_white
                    action1TextRes = R.string.override_customer_input
                }
                OverlayDialogType.AWAITING_CUSTOMER_PHONE -> {
                    titleRes = R.string.awaiting_customer_phone
                    imageRes = R.drawable.ic_spinner_white
                    action1TextRes = R.string.cancel
                }
                OverlayDialogType.AWAITING_CUSTOMER_LOYALTY -> {
                    titleRes = R.string.awaiting_customer_loyalty
                    imageRes = R.drawable.ic_spinner_white
                    action1TextRes = R.string.cancel
                }
                OverlayDialogType.AWAITING_CUSTOMER_RECEIPT -> {
                    titleRes = R.string.awaiting_receipt_input
                    imageRes = R.drawable.ic_spinner_white
                    action1TextRes = R.string.skip_receipt
                    action2TextRes = R.string.override_customer_input
                }
                OverlayDialogType.AWAITING_CUSTOMER_TIP -> {
                    titleRes = R.string.awaiting_customer_tips_input
                    imageRes = R.drawable.ic_spinner_white
                    action1TextRes = R.string.override_tips_input
                }
                OverlayDialogType.AWAITING_CUSTOMER_SIGNATURE -> {
                    titleRes = R.string.awaiting_customer_signature
                    imageRes = R.drawable.ic_overlay_signature_96
                    action1TextRes = R.string.override_signature_input
                }
                OverlayDialogType.CANCELED -> {
                    titleRes = R.string.transaction_canceled
                    imageRes = R.drawable.ic_overlay_voided_96
                }
                OverlayDialogType.CONTACTLESS -> {
                    titleRes = R.string.contactless_payment
                    imageRes = R.drawable.ic_overlay_tap_card_96
                    subtitleRes = R.string.contactless_instruction
                    action1TextRes = R.string.cancel
                }
                OverlayDialogType.CONTACTLESS_ERROR -> {
                    titleRes = R.string.contactless_payment
                    imageRes = R.drawable.ic_overlay_tap_card_96
                    subtitleRes = R.string.contactless_error
                    action1TextRes = R.string.cancel
                }
                OverlayDialogType.CUSTOMER_RECEIPT_COPY -> {
                    titleRes = R.string.customer_receipt_prompt_title
                    action1TextRes = R.string.customer_receipt_action_1
                    action2TextRes = R.string.customer_receipt_action_2
                }
                OverlayDialogType.DAMAGED_CARD -> {
                    titleRes = R.string.unable_to_process
                    imageRes = R.drawable.ic_overlay_declined_96
                    subtitleRes = R.string.try_again_with_other_payment
                    action1TextRes = R.string.close
                }
                OverlayDialogType.DEBIT_PAY -> {
                    titleRes = R.string.debit_insert_or_swipe
                    imageRes = R.drawable.ic_overlay_debit
                    action1TextRes = R.string.cancel
                }
                OverlayDialogType.DECLINED -> {
                    imageRes = R.drawable.ic_overlay_declined_96
                    action1TextRes = R.string.continue_caps
                }
                OverlayDialogType.EBT_PAY -> {
                    titleRes = R.string.swipe_ebt_card_now
                    imageRes = R.drawable.ic_overlay_debit
                    action1TextRes = R.string.cancel
                }
                OverlayDialogType.EMV_CARD_REMOVED_EARLY -> {
                    titleRes = R.string.unable_to_process
                    imageRes = R.drawable.ic_overlay_declined_96
                    subtitleRes = R.string.emv_card_removed_error
                    action1TextRes = R.string.close
                }
                OverlayDialogType.EMV_ERROR -> {
                    titleRes = R.string.unable_to_process
                    imageRes = R.drawable.ic_overlay_declined_96
                    subtitleRes = R.string.card_error_message
                    action1TextRes = R.string.close
                }
                OverlayDialogType.EMV_EMPTY_APPLICATION -> {
                    titleRes = R.string.emv_remove_card
                    imageRes = R.drawable.ic_overlay_declined_96
                    action1TextRes = R.string.close
                }
                OverlayDialogType.EMV_INSERT_CARD -> {
                    titleRes = R.string.emv_insert_card
                    subtitleRes = R.string.dialog_emv_security
                    imageRes = R.drawable.ic_overlay_insert_emv_96
                    action1TextRes = R.string.cancel
                }
                OverlayDialogType.EMV_REMOVE_CARD -> {
                    titleRes = R.string.emv_remove_card
                    imageRes = R.drawable.ic_overlay_remove_emv_96
                }
                OverlayDialogType.ENTER_PIN -> {
                    titleRes = R.string.enter_pin
                    subtitleRes = R.string.enter_pin_instruction
                    imageRes = R.drawable.ic_overlay_pin_pad_96
                }
                // LOADING sets no text or image, only an indeterminate-looking progress state,
                // because progressMax stays null.
                OverlayDialogType.LOADING -> {
                    progressVisible = true
                }
                // The preset sets only the second action, so action1 stays null unless the caller
                // adds it.
                OverlayDialogType.PARTIAL_APPROVAL -> {
                    action2TextRes = R.string.decline_transaction
                    imageRes = R.drawable.ic_overlay_done_96
                }
                OverlayDialogType.PROCESSING -> {
                    titleRes = R.string.processing_card
                    progressVisible = true
                }
                // Reader setup and update types pair a visible progress bar with a max of 100, so
                // callers can report percentage progress against it.
                OverlayDialogType.READER_AUTO_CONFIGURE -> {
                    titleRes = R.string.auto_configuring
                    progressVisible = true
                    progressMax = 100
                    action1TextRes = R.string.cancel
                }
                OverlayDialogType.READER_FIRMWARE_UPDATE -> {
                    titleRes = R.string.checking_for_update
                    subtitleRes = R.string.update_nfc_warning
                    progressVisible = true
                    progressMax = 100
                }
                OverlayDialogType.READER_FINALIZE_UPDATE -> {
                    titleRes = R.string.finalizing_update
                    subtitleRes = R.string.update_nfc_warning
                    progressVisible = true
                    progressMax = 100
                }
                OverlayDialogType.RECURRING_DEACTIVATED -> {
                    titleRes = R.string.recurring_payment_deactivated
                    imageRes = R.drawable.ic_overlay_voided_96
                }
                OverlayDialogType.RECURRING_UPDATED -> {
                    titleRes = R.string.recurring_payment_updated
                    imageRes = R.drawable.ic_overlay_done_96
                }
                OverlayDialogType.REFUNDED -> {
                    titleRes = R.string.transaction_refunded
                    imageRes = R.drawable.ic_overlay_refund_96
                }
                OverlayDialogType.SCAN_BARCODE -> {
                    titleRes = R.string.scan_barcode
                    imageRes = R.drawable.ic_overlay_qr_code_96
                    action1TextRes = R.string.cancel
                }
                OverlayDialogType.VOIDED -> {
                    titleRes = R.string.transaction_voided
                    imageRes = R.drawable.ic_overlay_voided_96
                }
            }
        }

        /**
         * Clears titleRes so a preset resource title cannot reappear. For example, title(null) on
         * an APPROVED builder removes the approved title, and build returns a null title.
         */
        fun title(text: String?) = apply {
            title = text
            titleRes = null
        }

        /**
         * A zero id becomes null through validResIdOrNull, so titleRes(0) clears both the preset
         * and any literal title. A valid id replaces an earlier literal because the literal is
         * nulled here.
         */
        fun titleRes(@StringRes res: Int?) = apply {
            titleRes = res.validResIdOrNull()
            title = null
        }

        /**
         * An image has only the resource form, so it has no paired field to clear. Passing null or
         * 0 removes the type's preset icon.
         */
        fun imageRes(@DrawableRes res: Int?) = apply {
            imageRes = res.validResIdOrNull()
        }

        /**
         * Same last-call-wins rule as title: setting literal text drops the preset subtitle
         * resource, for example contactless_instruction for CONTACTLESS.
         */
        fun subtitle(text: String?) = apply {
            subtitle = text
            subtitleRes = null
        }

        fun subtitleRes(@StringRes res: Int?) = apply {
            subtitleRes = res.validResIdOrNull()
            subtitle = null
        }

        fun tertiaryTitle(text: String?) = apply {
            tertiaryTitle = text
            tertiaryTitleRes = null
        }

        /**
         * No type preset sets a tertiary title, so this slot stays empty unless one of these two
         * setters is called.
         */
        fun tertiaryTitleRes(@StringRes res: Int?) = apply {
            tertiaryTitleRes = res.validResIdOrNull()
            tertiaryTitle = null
        }

        /**
         * Overrides the preset visibility either way, for example hiding the bar that PROCESSING
         * turns on.
         */
        fun progress(visible: Boolean) = apply { progressVisible = visible }

        /**
         * Null clears the preset max of 100 used by the reader update types. The value is passed
         * through as given, without range checks.
         */
        fun progressMax(max: Int?) = apply { progressMax = max }

        fun action1Text(text: String?) = apply {
            action1Text = text
            action1TextRes = null
        }

        /**
         * Resolved with getString at build time like the other text resources, and a zero id also
         * clears the slot.
         */
        fun action1TextRes(res: Int?) = apply {
            action1TextRes = res.validResIdOrNull()
            action1Text = null
        }

        fun action2Text(text: String?) = apply {
            action2Text = text
            action2TextRes = null
        }

        /**
         * For AWAITING_CUSTOMER_RECEIPT this replaces the preset override label, and for
         * PARTIAL_APPROVAL it replaces the decline label.
         */
        fun action2TextRes(res: Int?) = apply {
            action2TextRes = res.validResIdOrNull()
            action2Text = null
        }

        /**
         * Expects an already resolved color int, not a resource id. It is passed to the config
         * unchanged.
         */
        fun actionTextColor(color: Int?) = apply {
            actionTextColor = color
            actionTextColorRes = null
        }

        /**
         * A color resource id, resolved in build through ResourcesCompat.getColor with a null
         * theme. A zero id clears any color.
         */
        fun actionTextColorRes(@ColorRes res: Int?) = apply {
            actionTextColorRes = res.validResIdOrNull()
            actionTextColor = null
        }

        /**
         * Each text slot takes the literal value when present, otherwise it resolves the resource
         * id through resources.getString. If resources is null, every slot backed only by a
         * resource id, preset or set, comes out null, while literals and imageRes pass through. An
         * id that does not exist makes getString or getColor throw Resources.NotFoundException.
         * Example: Builder(CONTACTLESS).subtitle("Try again").build(res) yields the
         * contactless_payment title, the subtitle "Try again", the tap-card image and a cancel
         * label for action1.
         */
        fun build(resources: Resources?): OverlayDialogConfig =
            OverlayDialogConfig(
                type = type,
                title = title ?: titleRes?.let { resources?.getString(it) },
                imageRes = imageRes,
                subtitle = subtitle ?: subtitleRes?.let { resources?.getString(it) },
                tertiaryTitle = tertiaryTitle ?: tertiaryTitleRes?.let { resources?.getString(it) },
                progressVisible = progressVisible,
                progressMax = progressMax,
                action1Text = action1Text ?: action1TextRes?.let { resources?.getString(it) },
                action2Text = action2Text ?: action2TextRes?.let { resources?.getString(it) },
                actionTextColor = actionTextColor ?: actionTextColorRes?.let { resources?.let { res -> ResourcesCompat.getColor(res, it, null) } }
            )
    }
}
