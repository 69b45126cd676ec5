/*
 * Drives POSLink's InputAccount full-integration flow for reading a card account.
 * inputAccountWithEMV starts the read and records the request's magnetic swipe flag. The handle
 * methods forward card events, a typed card number, an expiry or an EMV application choice to the
 * InputAccount singleton, each with a step callback, and abort stops that singleton.
 */
package com.jalrorex.reader.pax.poslinkseries.wrapper

import android.content.Context
import com.jalrorex.core.log.NABLog
import com.pax.poslink.CommSetting
import com.pax.poslink.aidl.BasePOSLinkCallback
import com.pax.poslink.fullIntegration.FullIntegrationBase
import com.pax.poslink.fullIntegration.InputAccount

class PosLinkInputAccountWrapper {

    private val tag = PosLinkInputAccountWrapper::class.java.simpleName

    /**
     * Holds the magnetic swipe entry flag of the latest request given to inputAccountWithEMV, and
     * reads "1" until the first such call.
     */
    var lastRequestReadFlag = "1"

    /**
     * Returns the singleton's own abort result, or false after logging if abort throws.
     */
    fun abort(): Boolean {
        var result = false
        try {
            result = InputAccount.getInstance().abort()
        } catch (e: Exception) {
            NABLog.e(e)
        }
        return result
    }

    fun inputAccountWithEMV(
        context: Context,
        request: InputAccount.InputAccountRequest,
        commSetting: CommSetting,
        posLinkCallback: BasePOSLinkCallback<InputAccount.InputAccountResponse>,
        inputAccountCallback: InputAccount.InputAccountCallback
    ) {
        NABLog.d(tag, "inputAccountWithEMV")
        InputAccount.inputAccountWithEMV(
            context,
            request,
            commSetting,
            posLinkCallback,
            inputAccountCallback
        )
        // Recorded only after the POSLink call returns, so if that call throws, the previous flag
        // stays in place.
        lastRequestReadFlag = request.magneticSwipeEntryFlag
    }

    fun handleInputAccount(
        currentStepCallback: FullIntegrationBase.CurrentStepCallback,
        cardEventListener: InputAccount.CardEventListener
    ) {
        NABLog.d(tag, "handleInputAccount")
        InputAccount.getInstance().handleInputAccount(currentStepCallback, cardEventListener)
    }

    /**
     * Get and send card number to POSLink.
     *
     * @param cardNumber The card number string.
     */
    fun handleInputCardNumber(cardNumber: String, currentStepCallback: FullIntegrationBase.CurrentStepCallback) {
        InputAccount.getInstance().handleInputCardNum(cardNumber, currentStepCallback)
    }

    /**
     * Get and send expiration date to POSLink.
     *
     * @param expirationDate The expiration date string.
     */
    fun handleInputExpDate(expirationDate: String, currentStepCallback: FullIntegrationBase.CurrentStepCallback) {
        InputAccount.getInstance().handleInputExpiry(expirationDate, currentStepCallback)
    }

    /**
     * Send EMV application select request to POSLink.
     *
     * @param application: EMV application.
     */
    fun sendEmvApplicationSelectRequest(application: String, currentStepCallback: FullIntegrationBase.CurrentStepCallback) {
        InputAccount.getInstance().handleSelectEMVApp(application, currentStepCallback)
    }
}
