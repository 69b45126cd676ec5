/*
 * Links a loyalty program to checkout. Access is gated on connectivity, settings and transaction
 * mode. Reward codes are verified through the loyalty API, and the last result is cached for one
 * code. A verified reward becomes a single discount on whichever cart the business theme selects,
 * and it is published through a StateFlow. Three pieces of state are shared: the applied wrapper,
 * the published discount and the cached lookup. The two listen functions must be collected for
 * that state to follow later cart changes, whether recalculated totals or a discount removed from
 * the cart.
 */
package com.jalrorex.data.loyalty

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.annotation.VisibleForTesting
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.model.Cart
import com.jalrorex.api.model.Discount
import com.jalrorex.api.model.LoyaltyDiscountWrapper
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.TerminalCart
import com.jalrorex.core.log.NABLogger
import com.jalrorex.data.CustomerTransactionState
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.di.CommonTransactionState
import com.jalrorex.domain.ext.toMoney
import com.jalrorex.domain.payments.TransactionMode
import java.math.BigDecimal
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LoyaltyProgramImpl(
  private val loyaltyProgramApi: LoyaltyProgramApi,
  private val loginApi: LoginApi,
  private val settingsApi: SettingsApi,
  private val NABLog: NABLogger,
  private val commonTransactionState: CommonTransactionState,
  private val retailCart: Cart,
  private val terminalCart: TerminalCart,
  private val transactionApi: ITransactionService,
  private val connectivityVerifier: ConnectivityVerifier,
  private val generalApi: GeneralApi,
) : LoyaltyProgram {
  companion object {
    val TAG = LoyaltyProgramImpl::class.simpleName
  }

  /**
   * Holds the most recent successful verification so a repeated code skips the network; it is
   * cleared by an explicit reset or by the verification error response code.
   */
  @VisibleForTesting
  var lastFetchedLoyaltyDiscount: LoyaltyProgramDiscount? = null
  private val discountFlow: MutableStateFlow<LoyaltyProgramDiscount?> = MutableStateFlow(null)
  override val loyaltyProgramDiscount: StateFlow<LoyaltyProgramDiscount?> = discountFlow.asStateFlow()
  /**
   * Retail and QSR share one cart instance, and terminal mode uses the other, so every add or
   * remove goes to the cart of the current theme.
   */
  private val activeCart
    get() = when (settingsApi.appBusinessTheme) {
      AppBusinessTheme.RETAIL,
      AppBusinessTheme.QSR,
      -> retailCart
      AppBusinessTheme.TERMINAL -> terminalCart
    }

  /**
   * Each check returns early, so an offline device reports disabled before settings are read, and
   * nothing is logged in that case.
   */
  override val enabled: Boolean
    get() {
      val isConnected = connectivityVerifier.isConnectedToInternet()

      if (!isConnected) {
        return false
      }
      if (!settingsApi.isDbSettingsInitialized) {
        NABLog.e(TAG, "Settings API not initialized", null)
        return false
      }
      if (!settingsApi.loyaltyEnabled) {
        NABLog.d(TAG, "Loyalty not enabled for account")
        return false
      }
      if (commonTransactionState.transactionMode == TransactionMode.PREAUTH ||
        commonTransactionState.transactionMode == TransactionMode.REFUND ||
        commonTransactionState.transactionMode == TransactionMode.VOID
      ) {
        NABLog.d(TAG, "Loyalty disabled because TransactionMode=${commonTransactionState.transactionMode}")
        return false
      }
      return true
    }
  override val loyaltyPointsAlias: String get() = settingsApi.loyaltyPointsName
  override val loyaltyProgramAlias: String get() = settingsApi.loyaltyProgramName
  override val minimumToSpend: Money get() = settingsApi.loyaltyMinimumToSpend.toMoney()
  override val loyaltyStatusUpdatesEnabledForMerchant: Boolean get() = settingsApi.loyaltySmsEnabled
  /**
   * Lets rewards be redeemed after the merchant turns loyalty off; allowRedeemRewards ORs this
   * with enabled, so every guarded method below still runs when enabled is false.
   */
  override val wasPreviouslyEnabled: Boolean
    get() {
      val settingInitialized = settingsApi.isDbSettingsInitialized
      if (!settingInitialized) {
        NABLog.e(TAG, "Settings API not initialized", null)
        return false
      }
      return settingsApi.wasLoyaltyEnabled
    }

  /**
   * Non-null only while this class's discount sits on a cart; it blocks a second apply and is the
   * object later removed or looked up in the cart's discount list.
   */
  private var appliedDiscountWrapper: LoyaltyDiscountWrapper? = null
  override val allowRedeemRewards: Boolean
    get() = wasPreviouslyEnabled || enabled

  /**
   * The published discount is always cleared once the guard passes, while the cart entry and the
   * cached lookup are cleared only when their flags ask for it, so a caller can hide the reward
   * but keep it verified.
   */
  override fun resetDiscountState(updateCart: Boolean,
    removeAppliedDiscount: Boolean,
    clearFetchedDiscount: Boolean,
  ) {
    if (!allowRedeemRewards) {
      NABLog.d(TAG,
        "removeDiscount($updateCart, $removeAppliedDiscount) ignored, disabled")
      return
    }
    NABLog.d(TAG, "Removing loyalty discount")
    logUserAction(UserActions.ACTION_LOYALTY_API_REMOVE_DISCOUNT)
    discountFlow.value = null
    if (removeAppliedDiscount) {
      appliedDiscountWrapper?.let {
        activeCart.removeDiscount(it, updateCart)
        appliedDiscountWrapper = null
      }
    }
    if (clearFetchedDiscount) {
      lastFetchedLoyaltyDiscount = null
    }
  }

  /**
   * PREAUTH is checked again here because allowRedeemRewards can be true through
   * wasPreviouslyEnabled even when enabled rejected the mode.
   */
  override suspend fun applyDiscount(
    code: String,
    allowComplimentsSale: Boolean,
    applyToCart: Boolean,
  ): ApplyDiscountResult {
    if (!allowRedeemRewards) {
      NABLog.d(TAG,
        "applyDiscount($code, $allowComplimentsSale, $applyToCart) ignored, disabled")
      return ApplyDiscountResult.Disabled
    }
    if (commonTransactionState.transactionMode == TransactionMode.PREAUTH) {
      NABLog.d(TAG, "Cannot apply loyalty program discount to pre-auth transactions")
      logUserAction(UserActions.ACTION_LOYALTY_API_APPLY_DISCOUNT_FAILED_PREAUTH)
      return ApplyDiscountResult.PreauthNotAllowed
    } else if (appliedDiscountWrapper != null) {
      NABLog.d(TAG, "Loyalty program discount already applied")
      logUserAction(UserActions.ACTION_LOYALTY_API_APPLY_DISCOUNT_FAILED_APPLIED)
      return ApplyDiscountResult.Fail
    } else if (code.isEmpty() ||
      code.isBlank()
    ) {
      NABLog.d(TAG, "Cannot apply an empty discount code")
      logUserAction(UserActions.ACTION_LOYALTY_API_APPLY_DISCOUNT_FAILED_BLANK)
      return ApplyDiscountResult.Fail
    }
    NABLog.d(TAG, "Processing discount code: $code")
    // A cached lookup for the same code is returned without a network call, and any failure inside
    // getDiscount appears here as a plain Fail.
    val verifiedDiscount = getDiscount(code) ?: return ApplyDiscountResult.Fail

    val amount = BigDecimal(verifiedDiscount.amount)
    val type = if (verifiedDiscount.type == LoyaltyProgramDiscountType.Dollar) {
      Discount.DiscountType.FLAT
    } else {
      Discount.DiscountType.PERCENT
    }
    // Example: a 20 dollar reward on a cart whose total without service fee is 15 counts as
    // complimentary; a reward of exactly 15 also counts, because the test is greater-or-equal.
    val isDollarsOffAndGrandTotal = verifiedDiscount.type == LoyaltyProgramDiscountType.Dollar &&
      amount >= activeCart.calculatedAmounts.value.totalWoServiceFee.toBigDecimal()
    // compareTo ignores scale, so an amount of 100.00 still matches 100 where equals would not.
    val isHundredPctPercentOff = verifiedDiscount.type == LoyaltyProgramDiscountType.Percent &&
      amount.compareTo(BigDecimal.valueOf(100)) == 0
    val isComplimentarySale = isDollarsOffAndGrandTotal || isHundredPctPercentOff

    if (!allowComplimentsSale && isComplimentarySale) {
      logUserAction(UserActions.ACTION_LOYALTY_API_APPLY_DISCOUNT_COMPLIMENTS_SALE)
      return ApplyDiscountResult.DiscountComplimentsSale
    }
    // If the sale is complimentary and the caller allows it, the discount is still applied; the
    // distinct result only lets the caller react to the zero total.
    val discount = Discount(amount, type).apply {
      name = "Reward"
    }
    val wrapper = LoyaltyDiscountWrapper(discount, code)
    // The cart is changed before the shared state is set, so a cart listener that fires during
    // this call finds no wrapper yet and does not clear anything.
    activeCart.addDiscount(wrapper, applyToCart)
    appliedDiscountWrapper = wrapper
    discountFlow.value = verifiedDiscount
    NABLog.d(TAG, "Loyalty discount applied: $verifiedDiscount")
    return if (isComplimentarySale) {
      logUserAction(UserActions.ACTION_LOYALTY_API_APPLY_DISCOUNT_COMPLIMENTARY_SALE)
      ApplyDiscountResult.ComplimentarySale
    } else {
      logUserAction(UserActions.ACTION_LOYALTY_API_APPLY_DISCOUNT_SUCCESS)
      ApplyDiscountResult.Success
    }
  }

  /**
   * Returns null whenever access is off, the device is offline, the request throws, the server
   * answers the error or 500 code, or the body is empty.
   */
  override suspend fun getDiscount(code: String): LoyaltyProgramDiscount? {
    if (!allowRedeemRewards) {
      NABLog.d(TAG, "getDiscount($code) ignored, disabled")
      return null
    }
    // The cache hit counts only when the code matches exactly, so a different code always goes to
    // the server.
    lastFetchedLoyaltyDiscount.let {
      if (it != null && it.code == code) {
        logUserAction(UserActions.ACTION_LOYALTY_API_VERIFY_DISCOUNT_CACHED)
        return it
      }
    }

    if (!connectivityVerifier.isConnectedToInternet()) {
      logUserAction(UserActions.ACTION_LOYALTY_API_VERIFY_DISCOUNT_FAILED_CONN)
      NABLog.d(TAG, "Not connected to internet, unable to fetch reward code")
      return null
    }
    val response = try {
      loyaltyProgramApi.postDiscountCodeVerification(loginApi.currentMerchantNabPk,
        LoyaltyDiscountCodeVerificationRequest(code = code))
    } catch (e: Exception) {
      logUserAction(UserActions.ACTION_LOYALTY_API_VERIFY_DISCOUNT_FAILED_NETWORK)
      NABLog.e(TAG, "Network failure while verifying loyalty code.", e)
      return null
    }
    if (response.code() != LOYALTY_DISCOUNT_VERIFICATION_SUCCESS) {
      NABLog.e(TAG, "Reward code validation failed. responseCode=${response.code()}", null)
      when (response.code()) {
        // Only this rejection clears the cached lookup; a thrown request or a 500 leaves it in
        // place.
        LOYALTY_DISCOUNT_VERIFICATION_ERROR -> {
          lastFetchedLoyaltyDiscount = null
          return null
        }
        500 -> {
          return null
        }
      }
    }
    val discountResponse = response.body()
    if (discountResponse == null) {
      NABLog.e(TAG, "Discount response is null", null)
      return null
    }
    // The percent label truncates: an amount of 15.5 shows as "(15% off)".
    val asString = if (discountResponse.type == LoyaltyProgramDiscountType.Dollar) {
      "-${discountResponse.amount.toMoney()}"
    } else {
      "(${discountResponse.amount.toDouble().toInt()}% off)"
    }

    // The fifth argument, the dollar amount, starts null; updateAppliedDollarAmount fills it in
    // from the wrapper once the cart recalculates.
    return LoyaltyProgramDiscount(discountResponse.type,
      discountResponse.amount,
      code,
      asString,
      null).also { lastFetchedLoyaltyDiscount = it }
  }

  /**
   * A linked customer's status is used when no reward is pending or a QR code is already present;
   * otherwise the receipt is used, either the one passed in or one fetched by transaction id.
   */
  override fun loyaltyStatusForTransaction(
    transactionId: Long,
    transactionState: CustomerTransactionState,
    transactionDetailsReceipt: Receipt?,
  ): LoyaltyStatusDisplayInfo? {
    NABLog.d(TAG, "loyaltyStatusForTransaction. transactionDetailsReceipt: $transactionDetailsReceipt")
    if (!allowRedeemRewards) {
      NABLog.d(TAG,
        "loyaltyStatusForTransaction($transactionId, $transactionState) ignored, disabled")
      return null
    }
    val customerStatus =
      transactionState.linkedCustomer?.loyaltyStatus?.takeIf {
        !it.rewardAvailable || it.qrCode != null
      }
    if (customerStatus != null) {
      return customerStatus
    }

    // A fetch failure is logged and becomes a null receipt, which then ends in the no-status
    // branch and returns null.
    val receipt = if (transactionDetailsReceipt == null) {
      val receiptForLoyaltyStatus = try {
        transactionApi.getTransactionDetails(transactionId)
      } catch (e: Exception) {
        logUserAction(UserActions.ACTION_LOYALTY_API_FETCH_RECEIPT_STATUS_FAILED_NETWORK)
        NABLog.e(TAG, "Error fetching loyalty status for receipt", e)
        null
      }
      receiptForLoyaltyStatus
    } else {
      transactionDetailsReceipt
    }
    val loyaltyStatus = receipt?.loyaltyStatus ?: run {
      logUserAction(UserActions.ACTION_LOYALTY_API_FETCH_RECEIPT_NO_STATUS)
      NABLog.d(TAG, "Loyalty Status not set for receipt!")
      return null
    }

    // The QR data holds a prefix, a comma and then Base64 text; only the text after the first
    // comma is decoded into a bitmap.
    val bitmapData = loyaltyStatus.qrCodeData
    val qrBmp = if (bitmapData.isNullOrEmpty()) {
      null
    } else {
      val encodeToString = bitmapData.split(",")[1]
      val imageBytes: ByteArray = Base64.decode(encodeToString, Base64.DEFAULT)

      BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }
    return LoyaltyStatusDisplayInfo(loyaltyStatus.type,
      loyaltyStatus.amount,
      loyaltyStatus.pointsEarned,
      loyaltyStatus.pointToEarn,
      loyaltyStatus.rewardCode,
      qrBmp)
  }

  /**
   * Records only the latest action identifier on the general API, so each call replaces the one
   * before.
   */
  private fun logUserAction(actions: UserActions) {
    generalApi.mappedUserActions = actions.actionIdentifier
  }

  /**
   * Watches both carts, not only the active one, and suspends until both collectors end or the
   * calling scope is cancelled.
   */
  suspend fun listenForAppliedDollarAmountForLoyaltyProgramDiscount() {
    coroutineScope {
      launch {
        retailCart.calculatedAmounts.collect {
          updateAppliedDollarAmount()
        }
      }
      launch {
        terminalCart.calculatedAmounts.collect {
          updateAppliedDollarAmount()
        }
      }
    }
  }

  /**
   * Refreshes the published dollar amount from the wrapper's own figure; nothing is published when
   * no discount is applied or the flow is already null.
   */
  private fun updateAppliedDollarAmount() {
    if (allowRedeemRewards) {
      appliedDiscountWrapper?.let { wrapper ->
        discountFlow.value = discountFlow.value?.copy(dollarAmount = wrapper.getAppliedDollarAmount())
      }
    }
  }

  /**
   * Keeps the shared state in line with changes made on the cart itself, such as a user removing
   * the reward line; like the amount listener, it must be collected by the caller.
   */
  suspend fun listenForLoyaltyProgramDiscountRemovedFromCart() {
    coroutineScope {
      launch {
        retailCart.discounts.collect {
          onCartDiscountsChanged(it)
        }
      }
      launch {
        terminalCart.discounts.collect {
          onCartDiscountsChanged(it)
        }
      }
    }
  }

  private fun onCartDiscountsChanged(cartDiscounts: List<Discount>) {
    if (allowRedeemRewards) {
      appliedDiscountWrapper?.let {
        // Only the applied wrapper and the published discount are cleared, and the cached lookup
        // is kept, so applying the same code again skips verification.
        if (!cartDiscounts.contains(it)) {
          NABLog.d(TAG, "Loyalty discount removed from cart, resetting loyalty discount state")
          discountFlow.value = null
          appliedDiscountWrapper = null
        }
      }
    }
  }
}
