/*
 * Passes card authorization through to POSLink's AuthorizeCard full-integration API without
 * holding any state. authorize starts the flow with the context, request, comm settings and both
 * callbacks. handleInputPinStart hands PIN entry to the AuthorizeCard singleton from getInstance,
 * so it acts on whatever flow that shared instance holds, not on anything this object tracks.
 */
package com.jalrorex.reader.pax.poslinkseries.wrapper

import android.content.Context
import com.jalrorex.reader.pax.poslinkseries.PaxPosLinkSeriesReader
import com.pax.poslink.CommSetting
import com.pax.poslink.aidl.BasePOSLinkCallback
import com.pax.poslink.fullIntegration.AuthorizeCard
import com.pax.poslink.fullIntegration.FullIntegrationBase

class PosLinkAuthorizeCardWrapper {

    fun authorize(
        context: Context,
        request: AuthorizeCard.AuthorizeRequest,
        comSetting: CommSetting,
        posLinkCallback: BasePOSLinkCallback<AuthorizeCard.AuthorizeResponse>,
        authorizeCallback: AuthorizeCard.AuthorizeCallback
    ) {
        AuthorizeCard.authorize(context, request, comSetting, posLinkCallback, authorizeCallback)
    }

    fun handleInputPinStart(
        enterPinCallback: PaxPosLinkSeriesReader.POSLinkEnterPinCallback,
        currentStepCallback: FullIntegrationBase.CurrentStepCallback
    ) {
        AuthorizeCard.getInstance()
            .handleInputPinStart(enterPinCallback, currentStepCallback)
    }
}
