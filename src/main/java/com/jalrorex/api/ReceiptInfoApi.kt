/*
 * Reads and writes a single stored receipt-settings row through generalApi.dbHelper, creating an
 * empty row the first time it is missing. Every getter starts with getReceiptInfo, then turns a
 * missing row or null column into "" (a few getters return null instead). The *Safely functions
 * run that same lookup on dispatcher.io, while the deprecated properties do database work on the
 * calling thread. Most setters go through setBoolean or setString. Those apply the value to the
 * entity, persist the row when the entity reports a change, and record the key in changedList. The
 * two logo setters also create, update or delete the linked multimedia item.
 */
package com.jalrorex.api

import androidx.annotation.VisibleForTesting
import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.api.model.DbReceiptInfo
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.interfaces.MultimediaFetcher
import com.jalrorex.domain.settings.ReceiptInfoKey
import com.jalrorex.domain.util.CoroutineDispatchers
import java.sql.SQLException
import kotlinx.coroutines.withContext
import kotlin.jvm.JvmField
import org.koin.java.KoinJavaComponent

@Suppress("unused", "UNUSED_PARAMETER")
class ReceiptInfoApi(
    val generalApi: GeneralApi,
    private val dispatcher: CoroutineDispatchers
) {

    companion object {
        /**
         * Shared log tag for every NABLog call in this class; setReceiptMerchantLogo appends a
         * suffix to it.
         */
        val TAG = ReceiptInfo::class.java.simpleName
    }

    /**
     * Keys of settings changed locally, exposed as a plain Java field. Entries are only appended
     * here, never removed. A key set twice with different values appears twice. Updates made while
     * generalApi.isSyncing is true are saved but not listed.
     */
    @JvmField
    val changedList: MutableList<ReceiptInfoKey> = mutableListOf()
    /**
     * Resolved lazily from Koin on first access. It is only touched when a logo setter must create
     * a new multimedia item, so plain getters never trigger the lookup.
     */
    private val multimediaFetcher: MultimediaFetcher by KoinJavaComponent.inject(MultimediaFetcher::class.java)

    /**
     * Logs every call, then records the key only when no sync is running. Callers invoke it only
     * after the row update has not thrown.
     */
    private fun addChangedInfo(key: ReceiptInfoKey) {
        NABLog.d(TAG, "addChangedInfo($key)")
        val isNotSyncing = !generalApi.isSyncing
        if (isNotSyncing) {
            changedList.add(key)
        }
    }

    /**
     * Loads the stored row. When it is absent, builds a fresh DbReceiptInfo and persists it via
     * receiptInfoDao.create if that DAO exists; the new object is returned even when the DAO is
     * null and nothing was saved. Returns null only when a SQLException is thrown, including one
     * from create. All getters and setters depend on this, so each call costs at least one query.
     */
    private fun getReceiptInfo(): DbReceiptInfo? {
        val dbHelper: CoreDbHelper = generalApi.dbHelper

        val receiptInfo: DbReceiptInfo?
        try {
            receiptInfo = dbHelper.receiptInfo
            if (receiptInfo == null) {
                val newReceiptInfo = DbReceiptInfo()
                if (dbHelper.receiptInfoDao != null) {
                    dbHelper.receiptInfoDao.create(newReceiptInfo)
                }
                // A newly created row has no linked logo item, so the refresh step is skipped for
                // it.
                return newReceiptInfo
            } else {
                // Reloads the linked merchant-logo item before the row is handed out. Only this
                // logo is refreshed; secondScreenCustomLogo is returned as loaded.
                dbHelper.multimediaItemDao?.refresh(receiptInfo.receiptMerchantLogo)
                return receiptInfo
            }

        } catch (e: SQLException) {
            NABLog.e(e)
            return null
        }

    }

    /**
     * Deprecated getters run getReceiptInfo on whatever thread reads them, so reading one on the
     * main thread performs a database query there.
     */
    @Deprecated("use getCustomerRatingEnabledSafely() instead")
    val customerRatingEnabled: Boolean
        get() {
            val receiptInfo = getReceiptInfo()
            // An unreadable row reads as false, so a database error looks the same as a disabled
            // setting.
            return receiptInfo != null && receiptInfo.customerRatingEnabled
        }

    /**
     * Same result as customerRatingEnabled, but the query runs on dispatcher.io and the caller
     * suspends until it completes.
     */
    suspend fun getCustomerRatingEnabledSafely(): Boolean = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        receiptInfo != null && receiptInfo.customerRatingEnabled
    }

    @Deprecated("use getDisclaimerSafely() instead")
    val disclaimer: String
        get() {
            val receiptInfo = getReceiptInfo()
            var disclaimer = ""

            // Either a missing row or a null disclaimer column yields "".
            if (receiptInfo != null && receiptInfo.disclaimer != null) {
                disclaimer = receiptInfo.disclaimer
            }

            return disclaimer
        }

    suspend fun getDisclaimerSafely(): String = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        var disclaimer = ""

        if (receiptInfo != null && receiptInfo.disclaimer != null) {
            disclaimer = receiptInfo.disclaimer
        }

        disclaimer
    }

    @Deprecated("use getDisplayCompanyLogoSafely() instead")
    val displayCompanyLogo: Boolean
        get() {
            val receiptInfo = getReceiptInfo()
            return receiptInfo != null && receiptInfo.displayCompanyLogo
        }

    suspend fun getDisplayCompanyLogoSafely(): Boolean = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        receiptInfo != null && receiptInfo.displayCompanyLogo
    }

    @Deprecated("use getDisplaySocialMediaSafely() instead")
    val displaySocialMedia: Boolean
        get() {
            val receiptInfo = getReceiptInfo()
            return receiptInfo != null && receiptInfo.displaySocialMedia
        }

    suspend fun getDisplaySocialMediaSafely(): Boolean = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        receiptInfo != null && receiptInfo.displaySocialMedia
    }

    @Deprecated("use getDisplaySoldBySafely() instead")
    val displaySoldBy: Boolean
        get() {
            val receiptInfo = getReceiptInfo()
            return receiptInfo != null && receiptInfo.displaySoldBy
        }

    suspend fun getDisplaySoldBySafely(): Boolean = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        receiptInfo != null && receiptInfo.displaySoldBy
    }

    @Deprecated("use main safe function")
    val fbUserName: String
        get() {
            val receiptInfo = getReceiptInfo()
            // The initial "" is overwritten with the raw column, which may be null. The elvis on
            // the return line is what maps a null column to "".
            var fbUser: String? = ""

            if (receiptInfo != null) {
                fbUser = receiptInfo.fbUserName
            }

            return fbUser ?: ""
        }

    /**
     * Suspending variant of fbUserName; a missing row or null column yields "", never null.
     */
    suspend fun getFBUserNameSafely(): String = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        var fbUser: String? = ""

        if (receiptInfo != null) {
            fbUser = receiptInfo.fbUserName
        }

        fbUser ?: ""
    }

    @Deprecated("use main safe function")
    val instaUserName: String
        get() {
            val receiptInfo = getReceiptInfo()
            var instaUser: String? = ""

            if (receiptInfo != null) {
                instaUser = receiptInfo.instaUserName
            }

            return instaUser ?: ""

        }

    /**
     * Suspending variant of instaUserName; a missing row or null column yields "".
     */
    suspend fun getInstaUserNameSafely(): String = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        var instaUser: String? = ""

        if (receiptInfo != null) {
            instaUser = receiptInfo.instaUserName
        }

        instaUser ?: ""
    }

    @Deprecated("use getReceiptAddress1Safely() instead")
    val receiptAddress1: String
        get() {
            val receiptInfo = getReceiptInfo()
            var address1: String? = ""

            if (receiptInfo != null) {
                address1 = receiptInfo.receiptAddress1
            }

            return address1 ?: ""
        }

    /**
     * Suspending variant of receiptAddress1; a missing row or null column yields "".
     */
    suspend fun getReceiptAddress1Safely(): String = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        var address1: String? = ""

        if (receiptInfo != null) {
            address1 = receiptInfo.receiptAddress1
        }

        address1 ?: ""
    }

    @Deprecated("use getReceiptCitySafely()")
    val receiptCity: String
        get() {
            val receiptInfo = getReceiptInfo()
            var city: String? = ""

            if (receiptInfo != null) {
                city = receiptInfo.receiptCity
            }

            return city ?: ""
        }

    /**
     * Suspending variant of receiptCity; a missing row or null column yields "".
     */
    suspend fun getReceiptCitySafely(): String = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        var city: String? = ""

        if (receiptInfo != null) {
            city = receiptInfo.receiptCity
        }

        city ?: ""
    }

    /**
     * Reads the receiptMessage column, the same column setReceiptCustomMessage writes through the
     * MESSAGE key. It has no suspending counterpart, so it always queries on the calling thread.
     */
    val receiptCustomMessage: String
        get() {
            val receiptInfo = getReceiptInfo()
            var customMessage: String? = ""

            if (receiptInfo != null) {
                customMessage = receiptInfo.receiptMessage
            }

            return customMessage ?: ""
        }

    @Deprecated("use getReceiptEmailSafely() instead")
    val receiptEmail: String
        get() {
            val receiptInfo = getReceiptInfo()
            var email: String? = ""

            if (receiptInfo != null) {
                email = receiptInfo.receiptEmail
            }

            return email ?: ""
        }

    /**
     * Suspending variant of receiptEmail; a missing row or null column yields "".
     */
    suspend fun getReceiptEmailSafely(): String = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        var email: String? = ""

        if (receiptInfo != null) {
            email = receiptInfo.receiptEmail
        }

        email ?: ""
    }

    /**
     * Reads the column written through the FAX key. Like receiptCustomMessage, it has no
     * suspending counterpart.
     */
    val receiptFax: String

        get() {
        val receiptInfo = getReceiptInfo()
        var fax: String? = ""

        if (receiptInfo != null) {
            fax = receiptInfo.receiptFax
        }

        return fax ?: ""
    }

    /**
     * Returns the linked item's filePath, or null when there is no row, no linked item, or no
     * path. Unlike most getters here it never substitutes "".
     */
    @Deprecated("use getReceiptMerchantLogo(receiptInfo) instead")
    val receiptMerchantLogo: String?
        get() {
            val receiptInfo = getReceiptInfo()
            var merchantLogo: String? = null

            if (receiptInfo != null) {
                merchantLogo = receiptInfo.receiptMerchantLogo?.filePath
            }

            return merchantLogo
        }

    /**
     * Suspending variant of receiptMerchantLogo with the same null cases.
     */
    suspend fun getReceiptMerchantLogoSafely(): String? = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        var merchantLogo: String? = null

        if (receiptInfo != null) {
            merchantLogo = receiptInfo.receiptMerchantLogo?.filePath
        }

        merchantLogo
    }

    @Deprecated("use getReceiptMerchantNameSafely() instead")
    val receiptMerchantName: String
        get() {
            val receiptInfo = getReceiptInfo()
            var name: String? = ""

            if (receiptInfo != null) {
                name = receiptInfo.receiptMerchantName
            }

            return name ?: ""
        }

    /**
     * Suspending variant of receiptMerchantName; a missing row or null column yields "".
     */
    suspend fun getReceiptMerchantNameSafely(): String = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        var name: String? = ""

        if (receiptInfo != null) {
            name = receiptInfo.receiptMerchantName
        }

        name ?: ""
    }

    @Deprecated("use getReceiptPhoneSafely()")
    val receiptPhone: String
        get() {
            val receiptInfo = getReceiptInfo()
            var phone: String? = ""

            if (receiptInfo != null) {
                phone = receiptInfo.receiptPhone
            }

            return phone ?: ""
        }

    /**
     * Suspending variant of receiptPhone; a missing row or null column yields "".
     */
    suspend fun getReceiptPhoneSafely(): String = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        var phone: String? = ""

        if (receiptInfo != null) {
            phone = receiptInfo.receiptPhone
        }

        phone ?: ""
    }

    @Deprecated("use getReceiptStateSafely()")
    val receiptState: String
        get() {
            val receiptInfo = getReceiptInfo()
            var state: String? = ""

            if (receiptInfo != null) {
                state = receiptInfo.receiptState
            }

            return state ?: ""
        }

    /**
     * Suspending variant of receiptState; a missing row or null column yields "".
     */
    suspend fun getReceiptStateSafely(): String = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        var state: String? = ""

        if (receiptInfo != null) {
            state = receiptInfo.receiptState
        }

        state ?: ""
    }

    @Deprecated("use getReceiptWebsiteSafely()")
    val receiptWebsite: String
        get() {
            val receiptInfo = getReceiptInfo()
            var website: String? = ""

            if (receiptInfo != null) {
                website = receiptInfo.receiptWebsite
            }

            return website ?: ""
        }

    /**
     * Suspending variant of receiptWebsite; a missing row or null column yields "".
     */
    suspend fun getReceiptWebsiteSafely(): String = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        var website: String? = ""

        if (receiptInfo != null) {
            website = receiptInfo.receiptWebsite
        }

        website ?: ""
    }

    @Deprecated("use getReceiptZipSafely()")
    val receiptZip: String
        get() {
            val receiptInfo = getReceiptInfo()
            var zip: String? = ""

            if (receiptInfo != null) {
                zip = receiptInfo.receiptZip
            }

            return zip ?: ""
        }

    /**
     * Suspending variant of receiptZip; a missing row or null column yields "".
     */
    suspend fun getReceiptZipSafely(): String = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        var zip: String? = ""

        if (receiptInfo != null) {
            zip = receiptInfo.receiptZip
        }

        zip ?: ""
    }

    /**
     * Returns null unless both the row and its second-screen logo item exist. It runs on the
     * calling thread.
     */
    val secondScreenCustomLogo: String?
        get() {
            val receiptInfo = getReceiptInfo()
            var customLogo: String? = null

            if (receiptInfo != null) {
                if (receiptInfo.secondScreenCustomLogo != null) {
                    customLogo = receiptInfo.secondScreenCustomLogo.filePath
                }
            }

            return customLogo
        }

    /**
     * Unlike the other text getters, this one passes a null column through as null rather than "".
     */
    val soldByName: String?
        get() {
            val receiptInfo = getReceiptInfo()
            var name: String? = null

            if (receiptInfo != null) {
                name = receiptInfo.soldByName
            }

            return name
        }

    @Deprecated("use main safe function")
    val twitterUserName: String
        get() {
            val receiptInfo = getReceiptInfo()
            var twitterUser: String? = ""

            if (receiptInfo != null) {
                twitterUser = receiptInfo.twitterUserName
            }

            return twitterUser ?: ""
        }

    /**
     * Suspending variant of twitterUserName; a missing row or null column yields "".
     */
    suspend fun getTwitterUserNameSafely(): String = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        var twitterUser: String? = ""

        if (receiptInfo != null) {
            twitterUser = receiptInfo.twitterUserName
        }

        twitterUser ?: ""
    }

    @Deprecated("use main safe function")
    val yelpUserName: String
        get() {
            val receiptInfo = getReceiptInfo()
            var yelpUser: String? = ""

            if (receiptInfo != null) {
                yelpUser = receiptInfo.yelpUserName
            }

            return yelpUser ?: ""
        }

    /**
     * Suspending variant of yelpUserName; a missing row or null column yields "".
     */
    suspend fun getYelpUserNameSafely(): String = withContext(dispatcher.io) {
        val receiptInfo = getReceiptInfo()
        var yelpUser: String? = ""

        if (receiptInfo != null) {
            yelpUser = receiptInfo.yelpUserName
        }

        yelpUser ?: ""
    }

    /**
     * Builds the printer-facing ReceiptInfo on the calling thread. When the row is unreadable it
     * falls back to ReceiptInfo(). Otherwise each text field gets "" for null, while the logo path
     * and logo bytes may stay null.
     */
    fun printerReceiptInfo(): ReceiptInfo {
        val receiptInfo: ReceiptInfo
        val dbReceiptInfo = getReceiptInfo()
        if (dbReceiptInfo == null) {
            receiptInfo = ReceiptInfo()
        } else {
            receiptInfo = ReceiptInfo(
                dbReceiptInfo.receiptMerchantLogo?.filePath,
                dbReceiptInfo.receiptMerchantName ?: "",
                dbReceiptInfo.receiptAddress1 ?: "",
                dbReceiptInfo.receiptCity ?: "",
                dbReceiptInfo.receiptState ?: "",
                dbReceiptInfo.receiptZip ?: "",
                dbReceiptInfo.receiptPhone ?: "",
                dbReceiptInfo.receiptWebsite ?: "",
                dbReceiptInfo.receiptEmail ?: "",
                dbReceiptInfo.receiptMerchantLogo?._byte_array
            )
        }

        return receiptInfo
    }

    /**
     * Handles only the four boolean keys. Returns true only when the entity reported a change and
     * no SQLException followed. With no readable row it returns false for any key without reaching
     * the key check.
     */
    @VisibleForTesting
    fun setBoolean(key: ReceiptInfoKey, boolValue: Boolean): Boolean {
        val receiptInfo = getReceiptInfo()
        var result = false

        if (receiptInfo != null) {
            // The entity setter's Boolean result decides whether anything is written. For example,
            // setting CUSTOMER_RATINGS to true when it is already true returns false, skips the
            // update and records nothing.
            val changed = when(key) {
                ReceiptInfoKey.CUSTOMER_RATINGS -> receiptInfo.setCustomerRatingEnabled(boolValue)
                ReceiptInfoKey.SOCIAL_MEDIA -> receiptInfo.setDisplaySocialMedia(boolValue)
                ReceiptInfoKey.SOLD_BY -> receiptInfo.setDisplaySoldBy(boolValue)
                ReceiptInfoKey.DISPLAY_COMPANY_LOGO -> receiptInfo.setDisplayCompanyLogo(boolValue)
                else -> throw IllegalArgumentException("key is not a boolean setting")
            }

            if (changed) {
                val dbHelper = generalApi.dbHelper
                try {
                    // If receiptInfoDao is null, the update is skipped, yet the key is still
                    // recorded and true is returned.
                    dbHelper.receiptInfoDao
                        ?.update(receiptInfo)
                    addChangedInfo(key)
                    result = true
                } catch (e: SQLException) {
                    NABLog.e(e)
                }
            }
        }

        return result
    }

    /**
     * This and the other plain set* wrappers run on the calling thread and return the Boolean from
     * setBoolean or setString.
     */
    fun setCustomerRatingEnabled(enabled: Boolean) = setBoolean(
        ReceiptInfoKey.CUSTOMER_RATINGS,
        enabled
    )

    fun setDisclaimer(value: String?) = setString(
        ReceiptInfoKey.DISCLAIMER,
        value
    )

    fun setDisplayCompanyLogo(enabled: Boolean) = setBoolean(
        ReceiptInfoKey.DISPLAY_COMPANY_LOGO,
        enabled
    )

    fun setDisplaySocialMedia(enabled: Boolean) = setBoolean(
        ReceiptInfoKey.SOCIAL_MEDIA,
        enabled
    )

    fun setDisplaySoldBy(enabled: Boolean) = setBoolean(
        ReceiptInfoKey.SOLD_BY,
        enabled
    )

    @Deprecated("use main safe function")
    fun setFBUserName(value: String?) = setString(
        ReceiptInfoKey.FACEBOOK,
        value
    )

    /**
     * Runs setString on dispatcher.io and returns its Boolean, so the caller suspends for the
     * database write.
     */
    suspend fun setFBUserNameSafely(value: String?) = withContext(dispatcher.io) {
        setString(
            ReceiptInfoKey.FACEBOOK,
            value
        )
    }

    @Deprecated("use main safe function")
    fun setInstaUserName(value: String?) = setString(
        ReceiptInfoKey.INSTAGRAM,
        value
    )

    suspend fun setInstaUserNameSafely(value: String?) = withContext(dispatcher.io) {
        setString(
            ReceiptInfoKey.INSTAGRAM,
            value
        )
    }

    fun setReceiptAddress1(value: String?) = setString(
        ReceiptInfoKey.ADDRESS1,
        value
    )

    fun setReceiptCity(value: String?) = setString(
        ReceiptInfoKey.CITY,
        value
    )

    fun setReceiptCustomMessage(value: String?) = setString(
        ReceiptInfoKey.MESSAGE,
        value
    )

    fun setReceiptEmail(value: String?) = setString(
        ReceiptInfoKey.EMAIL,
        value
    )

    fun setReceiptFax(value: String?) = setString(
        ReceiptInfoKey.FAX,
        value
    )

    /**
     * Chooses among three cases. A null path removes the existing logo item. A new path with no
     * item links a freshly fetched item. A new path with an existing item updates that item in
     * place. The row is saved afterwards in every case. The function returns false only on
     * SQLException or when the row is unreadable.
     */
    fun setReceiptMerchantLogo(filePath: String?, bytes: ByteArray?): Boolean  {
        NABLog.d(TAG + " - MERCHANT LOGO",
            """setReceiptMerchantLogo updating merchant logo with the following param
                    file path: $filePath,
                    bytes: $bytes
            """.trimMargin()
        )

        // Starts as true; only a SQLException inside the try turns it false.
        var result = true
        val receiptInfo = getReceiptInfo()
        if (receiptInfo != null) {
            val dbHelper = generalApi.dbHelper

            try {
                val dbMultimediaItem = receiptInfo.receiptMerchantLogo
                val changed: Boolean

                if (filePath == null) {
                    // When there was no logo or no path, nothing is touched, but changed is still
                    // true, so LOGO gets recorded anyway.
                    if (dbMultimediaItem?.filePath == null) {
                        changed = true
                    } else {
                        val dao = dbHelper.multimediaItemDao
                        if (dao != null) {
                            // The item is deleted before the link is cleared. If the delete
                            // throws, the row keeps its link and the function returns false.
                            dao.delete(dbMultimediaItem)
                        }
                        changed = receiptInfo.setReceiptMerchantLogo(null)
                    }
                } else if (dbMultimediaItem == null) {
                    // multimediaFetcher supplies the new item from the path and bytes, and the row
                    // setter's result becomes changed.
                    changed = receiptInfo.setReceiptMerchantLogo(
                        multimediaFetcher
                            .getMultimediaItem(filePath, bytes)
                    )
                } else {
                    // Bytes are overwritten before the path, but changed reflects only the path.
                    // Replacing the bytes under the same path is saved yet does not record LOGO.
                    dbMultimediaItem.set_byte_array(bytes)
                    changed = dbMultimediaItem.setFilePath(filePath)

                    val dao = dbHelper.multimediaItemDao
                    if (dao != null) {
                        dao.update(dbMultimediaItem)
                    }
                }

                // The row is written in every branch, even when nothing changed, unlike setString
                // and setBoolean.
                val dao = dbHelper.receiptInfoDao
                if (dao != null) {
                    dao.update(receiptInfo)
                }

                if (changed) {
                    addChangedInfo(ReceiptInfoKey.LOGO)
                }

            } catch (e: SQLException) {
                NABLog.e(e)
                result = false
            }

            return result
        }

        // Reached only when getReceiptInfo returned null.
        return false
    }

    fun setReceiptMerchantName(value: String?) = setString(
        ReceiptInfoKey.NAME,
        value
    )

    fun setReceiptPhone(value: String?) = setString(
        ReceiptInfoKey.PHONE,
        value
    )

    fun setReceiptState(value: String?) = setString(
        ReceiptInfoKey.STATE,
        value
    )

    fun setReceiptWebsite(value: String?) = setString(
        ReceiptInfoKey.WEBSITE,
        value
    )

    fun setReceiptZip(value: String?) = setString(
        ReceiptInfoKey.ZIP,
        value
    )

    /**
     * Follows the same three-case logic as setReceiptMerchantLogo, but without bytes. Here result
     * starts false and becomes true once all writes finish without a SQLException.
     */
    fun setSecondScreenCustomLogo(value: String?): Boolean {
        val receiptInfo = getReceiptInfo()
        var result = false

        if (receiptInfo != null) {
            try {
                val dbHelper = generalApi.dbHelper

                val dbMultimediaItem = receiptInfo.secondScreenCustomLogo
                val changed: Boolean


                if (value == null) {
                    // No stored path counts as a change, so SECOND_SCREEN_CUSTOM_LOGO is recorded
                    // even though nothing was modified.
                    if (dbMultimediaItem?.filePath == null) {
                        changed = true
                    } else {
                        val dao = dbHelper.multimediaItemDao
                        if (dao != null) {
                            dao.delete(dbMultimediaItem)
                        }
                        changed = receiptInfo.setSecondScreenCustomLogo(null)
                    }
                } else if (dbMultimediaItem == null) {
                    // Uses the single-argument getMultimediaItem, so no image bytes are attached.
                    changed = receiptInfo.setSecondScreenCustomLogo(
                        multimediaFetcher
                            .getMultimediaItem(value)
                    )
                } else {
                    changed = dbMultimediaItem.setFilePath(value)

                    val dao = dbHelper.multimediaItemDao
                    if (dao != null) {
                        dao.update(dbMultimediaItem)
                    }
                }

                val dao = dbHelper.receiptInfoDao
                if (dao != null) {
                    dao.update(receiptInfo)
                }
                if (changed) {
                    addChangedInfo(ReceiptInfoKey.SECOND_SCREEN_CUSTOM_LOGO)
                }


                // Set to true even when changed is false, so this return value does not tell
                // whether the setting actually changed.
                result = true
            } catch (e: SQLException) {
                NABLog.e(e)
            }

        }

        return result
    }

    fun setSoldByName(value: String?) = setString(
        ReceiptInfoKey.SOLD_BY_NAME,
        value
    )

    /**
     * Maps each of the 17 string keys to its column. For example, MESSAGE maps to receiptMessage
     * and NAME maps to receiptMerchantName. A null value is passed straight to the entity, and the
     * getters later report it as "". Returns true only when a change was written.
     */
    @VisibleForTesting
    fun setString(key: ReceiptInfoKey, value: String?): Boolean {
        val receiptInfo = getReceiptInfo()
        var result = false

        if (receiptInfo != null) {
            val changed = when(key) {
                ReceiptInfoKey.ADDRESS1 -> receiptInfo.setReceiptAddress1(value)
                ReceiptInfoKey.CITY -> receiptInfo.setReceiptCity(value)
                // COUNTRY is writable, although no getter in this class reads it back.
                ReceiptInfoKey.COUNTRY -> receiptInfo.setReceiptCountry(value)
                ReceiptInfoKey.DISCLAIMER -> receiptInfo.setDisclaimer(value)
                ReceiptInfoKey.EMAIL -> receiptInfo.setReceiptEmail(value)
                ReceiptInfoKey.FAX -> receiptInfo.setReceiptFax(value)
                ReceiptInfoKey.MESSAGE -> receiptInfo.setReceiptMessage(value)
                ReceiptInfoKey.NAME -> receiptInfo.setReceiptMerchantName(value)
                ReceiptInfoKey.PHONE -> receiptInfo.setReceiptPhone(value)
                ReceiptInfoKey.STATE -> receiptInfo.setReceiptState(value)
                ReceiptInfoKey.WEBSITE -> receiptInfo.setReceiptWebsite(value)
                ReceiptInfoKey.ZIP -> receiptInfo.setReceiptZip(value)
                ReceiptInfoKey.FACEBOOK -> receiptInfo.setFBUserName(value)
                ReceiptInfoKey.INSTAGRAM -> receiptInfo.setInstaUserName(value)
                ReceiptInfoKey.TWITTER -> receiptInfo.setTwitterUserName(value)
                ReceiptInfoKey.YELP -> receiptInfo.setYelpUserName(value)
                ReceiptInfoKey.SOLD_BY_NAME -> receiptInfo.setSoldByName(value)
                else -> throw IllegalArgumentException("key is not a string setting")
            }

            // An unchanged value skips both the database write and the changedList entry.
            if (changed) {
                val dbHelper = generalApi.dbHelper
                try {
                    dbHelper.receiptInfoDao
                        ?.update(receiptInfo)
                    // Runs only after update returned without throwing, so a failed write is never
                    // listed as changed.
                    addChangedInfo(key)
                    result = true
                } catch (e: SQLException) {
                    NABLog.e(e)
                }
            }
        }


        return result
    }

    @Deprecated("use main safe function")
    fun setTwitterUserName(value: String?) = setString(
        ReceiptInfoKey.TWITTER,
        value
    )

    /**
     * Runs setString for TWITTER on dispatcher.io and returns its Boolean.
     */
    suspend fun setTwitterUserNameSafely(value: String?) = withContext(dispatcher.io) {
        setString(
            ReceiptInfoKey.TWITTER,
            value
        )
    }

    @Deprecated("use main safe function")
    fun setYelpUserName(value: String?) = setString(
        ReceiptInfoKey.YELP,
        value
    )

    /**
     * Runs setString for YELP on dispatcher.io and returns its Boolean.
     */
    suspend fun setYelpUserNameSafely(value: String?) = withContext(dispatcher.io) {
        setString(
            ReceiptInfoKey.YELP,
            value
        )
    }
}
