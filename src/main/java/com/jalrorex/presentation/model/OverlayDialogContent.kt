/*
 * Holds the texts and click actions of an overlay dialog and turns them into an
 * OverlayDialogConfig for an OverlayDialogManager. The companion display takes nullable content:
 * null dismisses the overlay, otherwise a Context is fetched from Koin, the config is built, and
 * the manager's two click callbacks are wired to action1 and action2. Each text field has three
 * states: null leaves the builder untouched, a value equal to CLEAR_DEFAULT passes null, and
 * anything else passes the resolved string.
 */
package com.jalrorex.presentation.model

import android.content.Context
import com.jalrorex.presentation.dialog.overlay.OverlayDialogActionListener
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogManager
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.textOnly
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

data class OverlayDialogContent(
    val config: OverlayDialogType,
    val title: ContextString? = null,
    val subtitle: ContextString? = null,
    val tertiaryTitle: ContextString? = null,
    val action1Text: ContextString? = null,
    val action2Text: ContextString? = null,
    val action1: (() -> Unit)? = null,
    val action2: (() -> Unit)? = null): KoinComponent {

    /**
     * The builder starts from the dialog type, each text is applied in field order, and build then
     * reads the context's resources.
     */
    fun asOverlayDialogConfig(context: Context): OverlayDialogConfig {
        val builder = OverlayDialogConfig.Builder(config)
        applyText(title, context) { builder.title(it) }
        applyText(subtitle, context) { builder.subtitle(it) }
        applyText(tertiaryTitle, context) { builder.tertiaryTitle(it) }
        applyText(action1Text, context) { builder.action1Text(it) }
        applyText(action2Text, context) { builder.action2Text(it) }
        return builder.build(context.resources)
    }

    companion object {

        /**
         * Sentinel matched by equality in applyText, so a caller can make the builder receive null
         * for a text field.
         */
        val CLEAR_DEFAULT = textOnly("")

        /**
         * For example, title = null never calls builder.title, title = CLEAR_DEFAULT calls
         * builder.title(null), and any other title calls it with the string resolved against
         * context.
         */
        private fun applyText(text: ContextString?, context: Context, updater: (String?) -> Unit) {
            text ?: run { return }
            if (text == CLEAR_DEFAULT) {
                updater(null)
            } else {
                updater(text.getString(context))
            }
        }

        /**
         * Displays the [OverlayDialogContent], or dismisses the current overlay dialog if it is null.
         * This method handles getting the current context and forwarding the actions through an
         * [OverlayDialogActionListener].
         */
        /** Extension form of [display]: `state.overlayDialogContent.display(overlayDialogManager)`. */
        @JvmName("displayContent")
        fun OverlayDialogContent?.display(overlayDialogManager: OverlayDialogManager) = display(this, overlayDialogManager)

        /**
         * A null content dismisses the overlay and returns before any Context lookup or config
         * building happens.
         */
        fun display(content: OverlayDialogContent?, overlayDialogManager: OverlayDialogManager) {
            content ?: run {
                overlayDialogManager.dismissOverlayDialog()
                return
            }

            // The Context comes from Koin through this KoinComponent, so a Context definition must
            // be registered there before display is called.
            val context = content.get<Context>()
            overlayDialogManager.showOverlayDialog(content.asOverlayDialogConfig(context),
                object : OverlayDialogActionListener {
                    // Both callbacks close over content. A null action makes that click do nothing
                    // here.
                    override fun onAction1Clicked() {
                        content.action1?.invoke()
                    }

                    override fun onAction2Clicked() {
                        content.action2?.invoke()
                    }
                })
        }
    }
}
