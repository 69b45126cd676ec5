package com.jalrorex.data.common

import com.jalrorex.api.LoginApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.interfaces.DeviceIdProvider
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType
import org.koin.java.KoinJavaComponent
import java.security.MessageDigest
import java.time.ZonedDateTime

/**
 * Request class for unique requests that ensures no duplicate transactions.
 *
 * This class implements a mechanism to uniquely identify transaction requests
 * based on request type, amount, login credentials and extra values into a time window,
 * preventing duplicate transactions from being processed.
 *
 * Unique requests generate a transaction request ID without user input.
 * These requests prevent duplicate transactions by keeping the same request ID
 * for identical attempts within the same 10-second window.
 *
 * @see [UniqueRequest] for details.
 */

abstract class UniqueTransactionRequest : UniqueRequest {
    @Transient
    private val deviceIdProvider: DeviceIdProvider = KoinJavaComponent.get(DeviceIdProvider::class.java)

    @Transient
    private val loginApi: LoginApi = KoinJavaComponent.get(LoginApi::class.java)

    companion object {
        private const val WINDOW_SIZE = 20L
        private const val MASK = 10L
    }

    /**
     * Generates a unique ID for this transaction request.
     *
     * @param type The type of transaction being performed
     * @param amount The transaction amount
     * @param extras Additional values included in the hash; null values are skipped
     * @return A unique ID string for the request, or an empty string on failure
     */
    @OptIn(ExperimentalStdlibApi::class)
    protected fun generateRequestId(type: TransactionType, amount: Money, vararg extras: String?): String {
        // Any failure while hashing is logged and yields an empty string instead of throwing, so
        // callers must handle "".
        try {
            val md = MessageDigest.getInstance("SHA-256")

            // Inputs are fed in without separators, so only their concatenated bytes in this order
            // decide the ID. Reordering these updates changes every generated ID.
            md.update(deviceIdProvider.getDeviceID().toByteArray())

            // Merchant and user id are hashed only while logged in, so identical attempts before
            // and after login get different IDs.
            if (loginApi.isUserLoggedIn()) {
                loginApi.loggedInMerchant?.mid?.let { md.update(it.toByteArray()) }
                md.update(loginApi.loggedInUserId.toString().toByteArray())
            }

            md.update(type.typeName.toByteArray())
            md.update(amount.toPlainString().toByteArray())
            // The time enters only as a 10-second bucket, so retries within the same bucket repeat
            // the ID.
            val now = ZonedDateTime.now()
            md.update(now.getSecondsTimestamp().toString().toByteArray())


            if (extras.isNotEmpty()) {
                // Null extras are dropped, so ("a", null) and (null, "a") hash the same.
                extras.mapNotNull { it?.toByteArray() }.forEach {
                    md.update(it)
                }
            }

            return md
                .digest()
                .toHexString()
                .also {
                    NABLog.d(this::class.simpleName, "Request Id Hash: $it")
                }

        } catch (e: Exception) {
            NABLog.e(javaClass.simpleName, "generate Request Id failed", e)
            return ""
        }
    }

    /**
     * Example: second 37 gives mod 7 and adds 13, landing on second 50. Seconds 30 through 39 all
     * land on 50, and 40 through 49 on 60. Sub-second precision is dropped by toEpochSecond.
     */
    protected fun ZonedDateTime.getSecondsTimestamp(): Long {
        val currentSeconds = second
        val mod = currentSeconds % MASK
        val timeToAdd = WINDOW_SIZE - mod

        val roundedTime = plusSeconds(timeToAdd)
        return roundedTime.toEpochSecond()
    }
}
