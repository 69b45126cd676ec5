package com.jalrorex.reader.pax.eseries.interfaces

import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.pax.poslink.ManageRequest
import com.pax.poslink.customFormManage.RunFormRequest
import com.pax.poslink.customFormManage.SetVarListRequest

import org.json.JSONObject

/**
 * PaxESeries Request/Response Service, should be used to execute and parse POS Link requests/responses
 */
interface IPaxESeriesRequestResponseService {

    /**
     * Sends some request to POSLink API
     * @param request request object
     * @return response object
     */
    suspend fun executeRequest(request: ManageRequest): POSLinkResponse

    /**
     * Sends run form request to POSLink API
     * @param request request object
     * @return response object
     */
    suspend fun executeRunFormRequest(request: RunFormRequest): POSLinkResponse

    /**
     * Sends set var list request to POSLink API (string as json with screen data)
     * @param screenData screen data json string
     * @return response object
     */
    suspend fun sendSetVarListRequest(screenData: String): POSLinkResponse

    /**
     * Sends set var list request to POSLink API (json object as json with screen data)
     * @param screenData screen data json object
     * @return response object
     */
    suspend fun sendSetVarListRequest(screenData: JSONObject): POSLinkResponse

    /**
     * Sends set var list request to POSLink API
     * @param request request object
     * @return response object
     */
    suspend fun sendSetVarListRequest(request: SetVarListRequest): POSLinkResponse

    /**
     * Cancels current request
     */
    suspend fun cancelRequest()

    /**
     * Is request is processing
     * @return true if processing
     */
    val isProcessing: Boolean
}
