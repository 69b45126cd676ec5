/*
 * Carries push notification data, every field nullable, as a Parcelable data class with a
 * generated Moshi JSON adapter.
 */
package com.jalrorex.data.push

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
public data class PushNotification(
  val pushId: String?,
  val userId: String?,
  val accountId: String?,
  val invoice: String?,
  val amount: String?,
  val type: String?,
  val tokenization: Boolean?,
  val receiptId: Long?
) : Parcelable
