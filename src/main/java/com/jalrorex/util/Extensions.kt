package com.jalrorex.util

import android.app.Dialog
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import ban.card.payanywhere.R
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.core.NabApplication
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.interfaces.ILogoutController
import com.jalrorex.panywhere.presentation.databinding.ActiveTicketCardDetailsBinding
import org.koin.java.KoinJavaComponent.get
import com.jalrorex.presentation.util.isWebViewAvailable as isWebViewInstalled

/**
 * App-wide helpers that screens call as `Extensions.x(...)`, from Kotlin and Java alike.
 */
object Extensions {

    /**
     * The manifest meta-data name under which the key is stored.
     */
    private const val MAPS_API_KEY = "com.google.android.geo.API_KEY"

    /** Logs the user out (see [ILogoutController]); [forced] also drops the user's security data. */
    @JvmStatic
    fun logout(context: Context, forced: Boolean) {
        get<ILogoutController>(ILogoutController::class.java).logout(context, forced)
    }

    /** Restarts the app from its login screen, for example after the server was switched. */
    @JvmStatic
    fun reinitApplication(context: Context, restart: Boolean) {
        NabApplication.reInitApplication(context, restart)
    }

    @JvmStatic
    fun isDebuggable(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    @JvmStatic
    fun isWebViewAvailable(context: Context?): Boolean = isWebViewInstalled(context)

    /** The Google Maps key from the manifest's meta-data, or an empty string. */
    @JvmStatic
    fun retrieveMapsApiKey(context: Context?): String {
        // A null context gives the same empty string as a missing key.
        if (context == null) return ""
        return try {
            // metaData is null when the manifest declares none. That case and a missing key both
            // give "".
            context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(MAPS_API_KEY).orEmpty()
        } catch (e: PackageManager.NameNotFoundException) {
            NABLog.e(e)
            ""
        }
    }

    @JvmStatic
    fun formatCartQuantity(textView: TextView, items: List<SaleTransactionItem>) {
        textView.formatCartQuantity(items)
    }

    /**
     * Shows the card kept on an open tab in the active-ticket section of [view]; a click on its
     * button goes to [onClick], which lets the card be changed. A ticket without a card hides the
     * section.
     */
    @JvmStatic
    fun showTicketInfo(view: View?, receipt: Receipt?, onClick: View.OnClickListener) {
        // Without a view or without the section, nothing changes.
        val section = view?.findViewById<ViewGroup>(R.id.activeTicketDetails) ?: return
        // Only a tab receipt shows a card, so any other ticket hides the section.
        if (receipt == null || !receipt.isTabReceipt) {
            section.visibility = View.GONE
            return
        }
        val details = ActiveTicketCardDetailsBinding.bind(section)
        section.visibility = View.VISIBLE
        details.checkMarkImage.visibility = View.VISIBLE
        // A blank or null network is left out. Last four "1234" with no network shows "•••• 1234",
        // and a null last four leaves just the dots.
        details.ticketCardDetails.text =
            listOfNotNull(receipt.tabNetwork?.takeIf { it.isNotBlank() }, "•••• ${receipt.tabLastFour.orEmpty()}")
                .joinToString(" ")
        details.clearCardBtn.setOnClickListener(onClick)
    }
}

/** Shows the number of items in the cart: the sum of the lines' quantities. */
fun TextView.formatCartQuantity(items: List<SaleTransactionItem>) {
    // An empty cart shows ZERO.
    val total = items.fold(ItemQuantity.ZERO) { sum, item -> sum + item.quantity }
    // If any line uses a fractional quantity, the whole total is shown fractional.
    text = total.toDisplayString(items.any { it.usesFractionalQuantity })
}

/**
 * Keeps a dialog's content below the status bar while the dialog's window reaches under it (a
 * full-height dialog).
 */
fun View.applyTopPaddingForDialog(dialog: Dialog) {
    // Captured once, so repeated inset passes don't keep adding the status bar height.
    val initialTop = paddingTop
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val fullHeight = dialog.window?.attributes?.height == ViewGroup.LayoutParams.MATCH_PARENT
        val statusBar = if (fullHeight) insets.getInsets(WindowInsetsCompat.Type.statusBars()).top else 0
        view.updatePadding(top = initialTop + statusBar)
        // The insets are returned unconsumed, so children still receive them.
        insets
    }
}

/** Replaces the text and puts the cursor after it. */
fun EditText.setTextAndMoveCursorToEnd(text: String) {
    setText(text)
    // This uses the stored text's length, not the argument's, so the cursor stays in range when
    // input filters shorten the text.
    setSelection(this.text?.length ?: 0)
}
