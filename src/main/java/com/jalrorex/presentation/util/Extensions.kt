/*
 * Android helpers for the presentation layer. They cover resource lookups, Bundle reads that fall
 * back to a default and log both values, and tablet detection that excludes devices whose build
 * strings contain "E600". They also hide the soft keyboard, load images through Glide, and fill a
 * payment result Intent. The helpers are independent of each other; the private build checks are
 * shared by both isTablet variants. In prepareCommonIntent, card extras come from creditCard when
 * one is given and from the bundle otherwise, and payMode comes from the bundle whenever it holds
 * that key.
 */
@file:JvmName("Extensions")

package com.jalrorex.presentation.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.getSystemService
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.panywhere.presentation.R

import java.io.Serializable

fun Context.getCompatColor(
    @ColorRes colorRes: Int,
) = ContextCompat.getColor(this, colorRes)

fun Context.getCompatDrawable(
    @DrawableRes drawableRes: Int,
) = ContextCompat.getDrawable(this, drawableRes)

/**
 * Returns defaultValue when the Bundle is null or when BundleCompat finds no value of type T under
 * the key. Reified T supplies the class that BundleCompat needs. Both values are logged at debug
 * level.
 */
inline fun <reified T : Any> Bundle?.getParcelableOrDefault(key: String, defaultValue: T?): T? {
    val returnValue = this?.let {
        BundleCompat.getParcelable(it, key, T::class.java) ?: defaultValue
    } ?: defaultValue
    NABLog.d(
        "getParcelableOrDefault",
        """
            Default Value: $defaultValue
            Return Value: $returnValue
        """.trimIndent(),
    )
    return returnValue
}

/**
 * Uses the same fallback as getParcelableOrDefault, but the default is non-null, so the result is
 * never null.
 */
inline fun <reified T : Serializable> Bundle?.getSerializableOrDefault(key: String, defaultValue: T): T {
    val returnValue = this?.let {
        BundleCompat.getSerializable(it, key, T::class.java) ?: defaultValue
    } ?: defaultValue
    NABLog.d(
        "getSerializableOrDefault",
        """
            Default Value: $defaultValue
            Return Value: $returnValue
        """.trimIndent(),
    )
    return returnValue
}

/**
 * Any exception from the lookup, such as an unknown resource id, is logged and replaced by
 * defaultSize.
 */
inline fun Context.getSize(
    @DimenRes dimenRes: Int,
    defaultSize: Int,
) = try {
    resources.getDimensionPixelSize(dimenRes)
} catch (e: Exception) {
    NABLog.e(e)
    defaultSize
}

fun Fragment.isTablet(): Boolean {
    // screenLayout is masked to its size bits, and large or xlarge counts as a tablet unless the
    // build marks an E600 or E600M device. Example: SCREENLAYOUT_SIZE_NORMAL gives false, and
    // LARGE on a model containing "E600M" also gives false.
    return (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK).let {
        ((Configuration.SCREENLAYOUT_SIZE_LARGE == it) || (Configuration.SCREENLAYOUT_SIZE_XLARGE == it)) && !isE600Device() && !isE600MDevice()
    }
}

/**
 * Applies the same rule as the Fragment version, reading the Activity's resources.
 */
fun Activity.isTablet(): Boolean {
    return (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK).let {
        ((Configuration.SCREENLAYOUT_SIZE_LARGE == it) || (Configuration.SCREENLAYOUT_SIZE_XLARGE == it)) && !isE600Device() && !isE600MDevice()
    }
}

/**
 * True only when a context with a PackageManager is given and resolveActivity finds a component
 * for this Intent. A null context or no match gives false.
 */
fun Intent.isValid(context: Context?): Boolean {
    return context?.let {
        it.packageManager?.let { packageManager ->
            resolveActivity(packageManager)
        }
    }?.let {
        true
    } ?: false
}

/**
 * A null context or a null PackageManager yields false.
 */
fun isWebViewAvailable(context: Context?): Boolean {
    return context?.let {
        it.packageManager?.let { packageManager ->
            packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)
        }
    } ?: false
}

@JvmOverloads
fun hideSoftKeyboard(view: View?, flags: Int = 0) {
    // A null view is ignored; otherwise the keyboard is hidden for the window that holds the
    // view's token.
    view?.also {
        it.context.getSystemService<InputMethodManager>()?.hideSoftInputFromWindow(it.windowToken, flags)
    }
}

/** Extension form of [hideSoftKeyboard]. */
@JvmName("hideSoftKeyboardOf")
fun View.hideSoftKeyboard(flags: Int = 0) = hideSoftKeyboard(this, flags)

// True for E600 devices other than the E600M
private fun isE600Device(): Boolean {
    // Because "E600M" also contains "E600", the E600M check comes first so the two functions never
    // both return true. Example: model "E600M" makes isE600MDevice true and this false.
    return !isE600MDevice() && (Build.DISPLAY.contains("E600") || Build.MODEL.contains("E600"))
}

private fun isE600MDevice(): Boolean {
    return Build.DISPLAY.contains("E600M") || Build.MODEL.contains("E600M")
}

fun isInteger(input: String?): Boolean {
    // Accepts only non-empty strings made entirely of digit characters, so a sign, space or
    // decimal point gives false. Character.isDigit also accepts non-ASCII digits. Example: "0042"
    // gives true and "-1" gives false.
    if (isNotNullAndNotEmpty(input) && input != null) {
        input.forEach { c ->
            if (!Character.isDigit(c)) {
                return false
            }
        }
        return true
    }

    return false
}

/**
 * bytes is Base64 text decoded with default flags. Exceptions thrown while decoding or starting
 * the load are logged, not rethrown.
 */
internal fun ImageView.loadImageFromBytes(bytes: String) {
    try {
        Glide
            .with(context)
            .asBitmap()
            .load(Base64.decode(bytes, 0))
            .into(this)
    } catch (e: Exception) {
        NABLog.e("GlideExtension", "Unable to load image from bytes")
    }
}

internal fun ImageView.loadReaderGif(brand: ReaderBrand, isLarge: Boolean) {
    // isLarge picks between the large and medium asset folders, and the file name comes from the
    // brand.
    val basePath = if (isLarge) {
        "file:///android_asset/reader_gif_large/"
    } else {
        "file:///android_asset/reader_gif_medium/"
    }
    val gif = brand.getAnimatedImageName()
    try {
        // The asset is resized to GLIDE_OVERRIDE_SIZE pixels in both width and height, and load
        // errors are logged with the full path.
        Glide
            .with(context)
            .load(basePath + gif)
            .override(GLIDE_OVERRIDE_SIZE)
            .into(this)
    } catch (e: Exception) {
        NABLog.e("Extension", "Unable to load glide image of brand $brand via $basePath$gif due to $e", e)
    }
}

/**
 * Writes payment extras into the given intent and returns that same instance.
 */
fun prepareCommonIntent(
    bundle: Bundle?,
    authorizedAmount: Money?,
    creditCard: CreditCard?,
    payMode: PayMode?,
    invoiceNumber: String?,
    isPartialAuthTransaction: Boolean,
    isSplitTenderTransaction: Boolean,
    isTabActive: Boolean,
    receipt: Receipt?,
    receiptTransaction: ReceiptTransaction?,
    transactionId: Long?,
    saleMode: TransactionMode?,
    uniqueId: String?,
    intent: Intent,
): Intent {
    // A non-null card supplies the card extras directly, and network and inputType are added only
    // when present.
    creditCard?.also {
        intent.apply {
            putExtra("creditCard", it)
            putExtra("last4", it.lastFour)
            putExtra("rawName", it.rawName)
            putExtra("isQuickEMV", it.isQuickEmv)
            it.creditCardNetwork?.run {
                putExtra("network", name)
            }
            it.inputType?.run {
                putExtra("inputType", toString())
            }
        }
    }
    // Without a card, the same keys are copied from the bundle; missing strings become null and
    // isQuickEMV defaults to false.
    bundle?.let { bundle ->
        creditCard ?: intent.apply {
            putExtra("last4", bundle.getString("last4"))
            putExtra("rawName", bundle.getString("rawName"))
            putExtra("network", bundle.getString("network"))
            putExtra("inputType", bundle.getString("inputType"))
            putExtra("isQuickEMV", bundle.getBoolean("isQuickEMV", false))
        }
    }
    authorizedAmount?.let {
        intent.putExtra("authorizedAmount", it.toString())
    }
    intent.apply {
        putExtra("isSplitTenderTransaction", isSplitTenderTransaction)
        putExtra("isPartialAuth", isPartialAuthTransaction)
        putExtra("isTabActive", isTabActive)
        putExtra("receipt", receipt)
        // A receiptTransaction's id takes precedence over the transactionId argument, which may
        // itself be null.
        receiptTransaction?.let {
            putExtra("transactionId", it.getId())
        } ?: run {
            putExtra("transactionId", transactionId)
        }
        putExtra("invoiceNumber", invoiceNumber)
        putExtra("transactionUniqueId", uniqueId)
        putExtra("saleMode", saleMode)
    }
    // The bundle wins whenever it contains the payMode key, even if the stored value is null or
    // empty. In that case no payMode extra is written, and the argument is not used as a fallback.
    if (bundle != null && bundle.containsKey("payMode")) {
        bundle.getString("payMode")?.let {
            if (it.isNotEmpty()) {
                intent.putExtra("payMode", it)
            }
        }
    } else {
        payMode?.let {
            intent.putExtra("payMode", it.toString())
        }
    }
    // Assigning flags replaces any flags the intent already had with FLAG_ACTIVITY_FORWARD_RESULT
    // alone.
    intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
    return intent
}

/**
 * This is the square pixel size that loadReaderGif passes to Glide.
 */
private const val GLIDE_OVERRIDE_SIZE = 100

/**
 * -1 marks an unset resource id, and a given title or message string takes priority over its
 * resource id.
 */
fun Context.showAlertDialog(
    @StringRes titleRes: Int = -1,
    title: String? = null,
    @StringRes messageRes: Int = -1,
    message: String? = null,
    cancelable: Boolean = false,
    @StringRes positiveButtonRes: Int = -1,
    onPositiveClick: (() -> Unit)? = null,
    @StringRes negativeButtonRes: Int = -1,
    onNegativeClick: (() -> Unit)? = null,
) {
    AlertDialog.Builder(this).apply {
        setCancelable(cancelable)
        when {
            title != null -> {
                setTitle(title)
            }

            titleRes != -1 -> {
                setTitle(getString(titleRes))
            }
        }
        when {
            message != null -> {
                setMessage(message)
            }

            messageRes != -1 -> {
                setMessage(getString(messageRes))
            }
        }
        // Without a positiveButtonRes the OK string is used, with or without a click handler.
        val positiveButtonText = getString(positiveButtonRes.takeIf { it != -1 } ?: R.string.ok)
        onPositiveClick?.also {
            setPositiveButton(positiveButtonText) { _, _ ->
                it()
            }
        } ?: setPositiveButton(positiveButtonText, null)
        // A negative button is added when a handler is given or when negativeButtonRes is set;
        // without a handler, tapping it only closes the dialog.
        onNegativeClick?.also {
            setNegativeButton(getString(negativeButtonRes)) { _, _ ->
                it()
            }
        } ?: kotlin.run {
            if (negativeButtonRes != -1) {
                setNegativeButton(getString(negativeButtonRes), null)
            }
        }
    }.show()
}

/**
 * Uses the system display density rather than a context's. Example: 16 dp at density 2.0 gives 32
 * px, and fractions are truncated.
 */
fun toPx(dp: Int): Int {
    val displayMetrics = Resources.getSystem().displayMetrics
    return (dp * displayMetrics.density).toInt()
}

/**
 * Unlike getSize, a missing resource throws here instead of returning a default.
 */
fun Context.dimensionPixelSize(@DimenRes dimenRes: Int): Int {
    return resources.getDimensionPixelSize(dimenRes)
}
