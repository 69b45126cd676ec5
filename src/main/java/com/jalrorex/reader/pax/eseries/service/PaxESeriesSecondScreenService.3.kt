package com.jalrorex.reader.pax.eseries.service

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.VisibleForTesting
import com.jalrorex.api.SettingsApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.Try
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.reader.pax.core.utils.PosLinkUtils
import com.jalrorex.util.DeviceUtil
import com.pax.poslink.ManageRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

@Suppress("ComplexMethod", "TooManyFunctions", "TooGenericExceptionCaught")
class PaxESeriesSecondScreenService(
    val coroutineScope: CoroutineScope,
    val requestResponseService: PaxESeriesRequestResponseService,
    internal val settingsApi: SettingsApi,
    internal val context: Context,
    private val deviceUtil: DeviceUtil,
    override var secondScreenCallback: ISecondScreenCallback? = null,
    override var readerListener: IReaderListener? = null,
) : ISecondScreenService {
    companion object {
        private const val phoneNumberPrompt = "Enter Phone Number"
        private const val MaxAttempts = 10

        private const val CODE_PREFIX_250 = "250"
    }

    /**
     * Used to stop executing identical calls
     */
    private lateinit var action: SecondScreenAction
    private lateinit var lastActionKey: String

    /**
     * execute a form showing a title and a message
     */
    private suspend fun showCommonView(
        title: String,
        message: String?,
        extra: String,
        timeout: Int,
        formName: String?,
        task: SecondScreenTask
    ) {
        // check if same
        if (action === SecondScreenAction.Common && lastActionKey == "$title;$message;$extra") {
            NABLog.d("PaxESeriesSecondScr", "showViewCommon, same as before, ignoring")
            return
        }
        // State is recorded before the form runs, so a failed run still blocks an identical retry
        // until another action changes the key.
        action = SecondScreenAction.Common
        lastActionKey = "$title;$message;$extra"

        NABLog.d("PaxESeriesSecondScr", "showViewCommon $title runForm $formName")
        val parameters = JSONObject()
        // A failure while filling parameters is only logged; the form still runs with whatever was
        // put before the failure.
        Try {
            parameters.put("STR.EXTTITLE", title)
            // An empty or null message is sent as an empty string so the form always gets an
            // STR.EXTMSG0 value.
            if (message != null && message.isNotEmpty()) {
                parameters.put("STR.EXTMSG0", message)
            } else {
                parameters.put("STR.EXTMSG0", "")
            }
        }.onFailure {
            NABLog.e("PaxESeriesSecondScr", "showViewCommon", it)
        }
        setVariablesAndRun(parameters, formName, timeout, task)
    }

    /**
     * request and process a signature file
     */
    private suspend fun getSignatureFileBitmap(): Bitmap? {
        NABLog.d("PaxESeriesSecondScr", "getSignatureFileBitmap")
        NABLog.d("PaxESeriesRequestService", "getBitmapFile")

        val response = requestSignatureFile()
        // A null is returned when the response is not ok or carries no file name, so callers must
        // handle a missing signature.
        if (response.isResponseOk) {
            val sigFileName = response.manageResponse?.SigFileName
            if (!sigFileName.isNullOrEmpty()) {
                return PosLinkUtils.getBitmap(sigFileName)
            }
        }
        return null
    }

    /**
     * request signature file
     */
    private suspend fun requestSignatureFile(): POSLinkResponse {
        NABLog.d("PaxESeriesSecondScr", "getSignatureFileUrl")
        val request = ManageRequest()
        request.TransType = request.ParseTransType("GETSIGNATURE")
        request.SigSavePath = ""

        return requestResponseService.executeRequest(request)
    }

    /**
     * Will calculate the extra amount of spaces to pad for the left and right of the string to make it columned properly in relation to the other column
     */
    @VisibleForTesting
    fun calculateNeededSpaces(
        total: Int,
        firstLeftSpaces: Int,
        firstRightSpaces: Int,
        secondLeftSpaces: Int,
        secondRightSpaces: Int
    ): IntArray {
        val ret = intArrayOf(0, 0)
        // A negative total counts as zero, so both nets can go negative rather than mixing signs
        // from a bad total.
        val localTotal = if (total > 0) total else 0

        val firstLeftToNeed = localTotal - firstLeftSpaces
        val firstNet = firstLeftToNeed - firstRightSpaces
        val secondLeftToNeed = localTotal - secondLeftSpaces
        val secondNet = secondLeftToNeed - secondRightSpaces
        // The column with the larger net keeps its count and the other gets one extra space; e.g.
        // total 20, first 3+5, second 4+6: nets 12 and 10, result [12, 11]. Equal nets are
        // returned unchanged.
        if (firstNet > secondNet) {
            ret[0] = firstNet
            ret[1] = secondNet + 1
        } else if (secondNet > firstNet) {
            ret[0] = firstNet + 1
            ret[1] = secondNet
        } else {
            ret[0] = firstNet
            ret[1] = secondNet
        }
        return ret
    }

    override fun cancel() {
        NABLog.d("PaxESeriesSecondScr", "cancel")
        // Cancel returns at once; the request is cancelled later on the service scope.
        coroutineScope.launch {
            requestResponseService.cancelRequest()
        }
    }

    /**
     * @param title The title of the custom form
     * @param description The message to display on the second screen
     * @param url The url to show the QR code for
     */
    suspend fun displayQrCode(title: String, description: String, url: String) {
        // check if same
        if (action == SecondScreenAction.Processing && lastActionKey == "$title;$description;$url") {
            NABLog.d("PaxESeriesSecondScr", "displayQrCode, same as before, ignoring")
            return
        }
        NABLog.d("PaxESeriesSecondScr", "displayQrCode")
        val task = SecondScreenTask.SHOW_PROCESSING
        // On non-E600M terminals action and key are never updated, so the repeat check only ever
        // skips E600M calls.
        if (!deviceUtil.isPaxE600MTerminal()) {
            // Values are inserted without JSON escaping, so a quote or backslash in title,
            // description or url changes the JSON sent.
            val urlForm = "{\"QRCODETITLE\":\"$title\",\"QRCODEDESC\":\"$description\",\"QRCODEURL\":\"$url\"}"
            coroutineScope.launch {
                setVarListAndRunForm(urlForm, "qrCodeScreen", 0, SecondScreenTask.SHOW_QR_CODE)
            }
            return
        }
        action = SecondScreenAction.Processing
        lastActionKey = "$title;$description;$url"
        // E600M handles qr code differently
        val manageRequest = ManageRequest()
        manageRequest.TransType = manageRequest.ParseTransType("SHOWTEXTBOX")
        manageRequest.Title = title
        manageRequest.Text = description
        manageRequest.BarcodeType = "7"
        manageRequest.BarcodeData = url
        // A zero timeout is sent for the QR text box, the same zero passed to the custom form
        // path.
        manageRequest.TimeOut = "0"
        val response = requestResponseService.executeRequest(manageRequest)
        notifyCallback(response, task)
    }

    fun connect() {
        NABLog.d("PaxESeriesSecondScr", "connect")
    }

    fun disconnect() {
        NABLog.d("PaxESeriesSecondScr", "disconnect")
    }
}
