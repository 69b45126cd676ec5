/*
 * Extension helpers for colour hex strings, inventory lookups, cart quantity totals, foreground
 * checks, ASCII cleanup, date parsing, money conversion and swipe-data mapping. Inventory lookups
 * wrap InventoryApi calls in runBlocking on Dispatchers.Unconfined, so the calling thread blocks
 * until they return. The Extensions object exposes several of these helpers as static methods that
 * delegate to the extensions.
 */
package com.jalrorex.api.util

import android.app.ActivityManager

import com.jalrorex.api.InventoryApi
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.SwipeData
import com.jalrorex.domain.common.toItemQuantity

import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeParseException

import java.math.BigDecimal
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

private const val HEX_RGB_LENGTH = 6
private val DEFAULT_VALUE: ItemQuantity = ItemQuantity.ZERO

@Suppress("unused")
fun Int.colorToHexRGB() =
    Integer.toHexString(this).run {
        // A colour with alpha set gives eight hex digits, and only the last six are kept, so
        // 0xFF336699 gives "336699"; shorter results stay unpadded, so 0x0000FF gives "ff".
        if (this.length > HEX_RGB_LENGTH) {
            this.substring(this.length - HEX_RGB_LENGTH)
        } else {
            this
        }
    }

fun Long.getItemByPK(inventoryApi: InventoryApi): InventoryItem? =
    runBlocking(context = Dispatchers.Unconfined) {
        inventoryApi.getItemByNabPk(this@getItemByPK)
    }

fun InventoryItem?.getPricesList(inventoryApi: InventoryApi): List<DbPrices> =
    runBlocking(context = Dispatchers.Unconfined) { inventoryApi.getItemPrices(this@getPricesList) }

/**
 * Adds the quantities of non-manual lines whose item pk matches; when the target item is a gift
 * card, every gift-card line counts whatever its pk. Lines of 2 and 3 for the item plus a manual
 * line give 5, and a null list gives ZERO.
 */
fun List<SaleTransactionItem>?.getTotalCountOfItemInCart(inventoryItem: InventoryItem): ItemQuantity =
    this?.fold(BigDecimal.valueOf(0L)) { acc: BigDecimal, item: SaleTransactionItem ->
        val itemTotal = if (!item.isManualItem && item.inventoryItem?.pk == inventoryItem.pk)
            item.quantity.toBigDecimal()
        else if (inventoryItem.isGC && item.isGC)
            item.quantity.toBigDecimal()
        else DEFAULT_VALUE.toBigDecimal()
        acc.add(itemTotal)
    }?.toItemQuantity() ?: DEFAULT_VALUE

fun isAppForegrounded(): Boolean {
    // getMyMemoryState fills the given info for this process, and its importance is logged before
    // the check.
    val appProcessInfo = ActivityManager.RunningAppProcessInfo()
    ActivityManager.getMyMemoryState(appProcessInfo)
    NABLog.breadcrumb("App Importance: " + appProcessInfo.importance)

    // Both foreground and visible importance count as foregrounded.
    return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
            appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
}

/**
 * Removes non-ASCII characters
 */
fun String?.removeQ20IllegalChars(): String? = this?.replace(Regex("[^\\p{ASCII}]"), "")

/**
 * Convenience method to convert timestamp of time and formatted date to [java.util.Date]
 *
 * @return proper [java.util.Date] value, in case of error, null value returned
 */
fun String?.toDateInLocalTimeZone(): Date? {
    var date: Date? = null
    // Null or blank input returns null without parsing; text that ZonedDateTime cannot parse, such
    // as one lacking an offset or zone, is logged and also returns null.
    if (!this.isNullOrBlank()) {
        try {
            date = Date.from(
                ZonedDateTime.parse(this)
                    .withZoneSameInstant(ZoneId.systemDefault()).toInstant()
            )
        } catch (e: DateTimeParseException) {
            NABLog.e(e)
        }
    }

    return date
}

fun BigDecimal?.toMoney(): Money {
    // A null BigDecimal is passed straight to the Money constructor.
    return Money(this)
}

fun BigDecimal.toMoneyString(): String {
    return Money(this).toString()
}

/**
 * A blank raw name becomes null; the other card fields are passed through, with the reader brand
 * turned into its string form.
 */
fun CreditCard.toSwipeData(): SwipeData =
    SwipeData(
        this.encryptedTrack,
        this.ksn,
        this.readerSerialNumber,
        this.readerBrand.toString(),
        this.rawName?.takeIf { it.isNotBlank() },
        this.iccData
    )

/**
 * The extensions above in the static form that Java callers, and Kotlin callers written the same
 * way, use: Extensions.toMoney(value).
 */
object Extensions {
    // Each member forwards to the extension of the same name, with the receiver passed as the
    // first argument.
    @JvmStatic
    fun colorToHexRGB(color: Int): String = color.colorToHexRGB()

    @JvmStatic
    fun getItemByPK(nabPk: Long, inventoryApi: InventoryApi): InventoryItem? = nabPk.getItemByPK(inventoryApi)

    @JvmStatic
    fun getPricesList(item: InventoryItem?, inventoryApi: InventoryApi): List<DbPrices> = item.getPricesList(inventoryApi)

    @JvmStatic
    fun toDateInLocalTimeZone(value: String?): Date? = value.toDateInLocalTimeZone()

    @JvmStatic
    fun toMoney(value: BigDecimal?): Money = value.toMoney()

    @JvmStatic
    fun toMoneyString(value: BigDecimal): String = value.toMoneyString()
}
