package com.jalrorex.reader.pax.eseries.interfaces;

import com.jalrorex.reader.pax.core.model.POSLinkResponse;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.customFormManage.RunFormRequest;
import com.pax.poslink.customFormManage.SetVarListRequest;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * PaxESeries Request/Response Service, should be used to execute and parse POS Link requests/responses
 */
public interface IPaxESeriesRequestResponseService {

    /**
     * Sends some request to POSLink API
     * @param request request object
     * @return response object
     */
    @Nullable
    Object executeRequest(@NotNull ManageRequest request, @NotNull Continuation<? super POSLinkResponse> $completion);

    /**
     * Sends run form request to POSLink API
     * @param request request object
     * @return response object
     */
    @Nullable
    Object executeRunFormRequest(@NotNull RunFormRequest request, @NotNull Continuation<? super POSLinkResponse> $completion);

    /**
     * Sends set var list request to POSLink API (string as json with screen data)
     * @param screenData screen data json string
     * @return response object
     */
    @Nullable
    Object sendSetVarListRequest(@NotNull String screenData, @NotNull Continuation<? super POSLinkResponse> $completion);

    /**
     * Sends set var list request to POSLink API (json object as json with screen data)
     * @param screenData screen data json object
     * @return response object
     */
    @Nullable
    Object sendSetVarListRequest(@NotNull JSONObject screenData, @NotNull Continuation<? super POSLinkResponse> $completion);

    /**
     * Sends set var list request to POSLink API
     * @param request request object
     * @return response object
     */
    @Nullable
    Object sendSetVarListRequest(@NotNull SetVarListRequest request, @NotNull Continuation<? super POSLinkResponse> $completion);

    /**
     * Cancels current request
     */
    @Nullable
    Object cancelRequest(@NotNull Continuation<? super Unit> $completion);

    /**
     * Is request is processing
     * @return true if processing
     */
    boolean isProcessing();
}
