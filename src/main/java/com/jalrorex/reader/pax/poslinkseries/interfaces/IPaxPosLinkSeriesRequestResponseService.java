/*
 * Maps four POSLink full-integration responses onto one common POSLinkResponse: PIN block, card
 * authorization, online EMV completion and account input. The overloads share one name, so the
 * static type of the argument decides which one is called.
 */
package com.jalrorex.reader.pax.poslinkseries.interfaces;

import com.jalrorex.reader.pax.core.model.POSLinkResponse;
import com.pax.poslink.fullIntegration.AuthorizeCard;
import com.pax.poslink.fullIntegration.CompleteOnlineEMV;
import com.pax.poslink.fullIntegration.GetPINBlock;
import com.pax.poslink.fullIntegration.InputAccount;

import org.jetbrains.annotations.NotNull;

public interface IPaxPosLinkSeriesRequestResponseService {
    
    @NotNull
    POSLinkResponse processResponse(@NotNull GetPINBlock.GetPINBlockResponse response);
    
    @NotNull
    POSLinkResponse processResponse(@NotNull AuthorizeCard.AuthorizeResponse response);
    
    @NotNull
    POSLinkResponse processResponse(@NotNull CompleteOnlineEMV.CompleteOnlineEMVResponse response);
    
    @NotNull
    POSLinkResponse processResponse(@NotNull InputAccount.InputAccountResponse response);
}
