/*
 * Passes PIN block requests through to POSLink's GetPINBlock full-integration API without holding
 * state of its own. getPinBlock starts the flow with the context, request, comm settings and both
 * callbacks. handleInputPinStart and cancel act on the GetPINBlock singleton from getInstance, so
 * cancel aborts whatever PIN block flow that shared instance is running.
 */
package com.jalrorex.reader.pax.poslinkseries.wrapper

import android.content.Context
import com.jalrorex.reader.pax.poslinkseries.PaxPosLinkSeriesReader
import com.pax.poslink.CommSetting
import com.pax.poslink.aidl.BasePOSLinkCallback
import com.pax.poslink.fullIntegration.FullIntegrationBase
import com.pax.poslink.fullIntegration.GetPINBlock

class PosLinkGetPINBockWrapper {

    fun cancel() {
        GetPINBlock.getInstance().abort()
    }

    fun getPinBlock(
        context: Context,
        request: GetPINBlock.GetPINBlockRequest,
        comSetting: CommSetting,
        posLinkCallback: BasePOSLinkCallback<GetPINBlock.GetPINBlockResponse>,
        getPinBlockCallback: GetPINBlock.GetPINBlockCallback
    ) {
        GetPINBlock.getPinBlock(
            context,
            request,
            comSetting,
            posLinkCallback,
            getPinBlockCallback
        )
    }

    fun handleInputPinStart(
        enterPinCallback: PaxPosLinkSeriesReader.POSLinkEnterPinCallback,
        currentStepCallback: FullIntegrationBase.CurrentStepCallback
    ) {
        GetPINBlock.getInstance().handleInputPinStart(enterPinCallback, currentStepCallback)
    }
}
