/*
 * Defines the PAX A80 reader on PaxPosLinkSeriesReader with brand ReaderBrand.PAX_A80, adding
 * second-screen support and a change to the card-detect request. getCardDetectRequest starts from
 * the base request and rewrites one EMV flag value. As a side effect it records the sub-brand
 * PAX_A80_SP30, so readerSubBrand changes only once a card-detect request has been built.
 */
package com.jalrorex.reader.pax.a80

import android.content.Context

import com.jalrorex.api.GeneralApi
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.TestUtility
import com.jalrorex.reader.interfaces.ReaderCommandFactory
import com.jalrorex.reader.model.CardDetectRequest
import com.jalrorex.reader.pax.core.interfaces.PaxProvider
import com.jalrorex.reader.pax.poslinkseries.PaxPosLinkSeriesReader
import com.jalrorex.reader.pax.poslinkseries.interfaces.IPaxPosLinkSeriesRequestResponseService
import com.jalrorex.reader.utils.EmvTLVParser
import com.jalrorex.reader.utils.SoundManager
import com.jalrorex.util.DeviceUtil

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

class PaxA80Reader(
    generalApi: GeneralApi,
    deviceUtil: DeviceUtil,
    emvTLVParser: EmvTLVParser,
    readerCommandFactory: ReaderCommandFactory<PaxPosLinkSeriesReader>,
    paxProvider: PaxProvider,
    context: Context,
    coroutineScope: CoroutineScope,
    posDispatcher: CoroutineDispatcher,
    dispatchers: CoroutineDispatchers,
    requestResponseService: IPaxPosLinkSeriesRequestResponseService,
    soundManager: SoundManager,
    testUtility: TestUtility
) : PaxPosLinkSeriesReader(
    generalApi,
    deviceUtil,
    emvTLVParser,
    readerCommandFactory,
    paxProvider,
    context,
    coroutineScope,
    posDispatcher,
    requestResponseService,
    dispatchers,
    soundManager,
    testUtility,
    ReaderBrand.PAX_A80
) {

    override val isSecondScreenSupported = true

    override fun getCardDetectRequest(): CardDetectRequest =
        super.getCardDetectRequest().let {
            // Copies rather than mutates the base request, and only contactEMVFlag changes. For
            // example, "1" becomes "2", while "0" or any other value passes through as is.
            it.copy(
                contactEMVFlag = if (it.contactEMVFlag == "1") "2" else it.contactEMVFlag,
            )
        }.also {
            // Runs on every call, after the copy, whatever the flag value was.
            readerSubBrand = ReaderBrand.PAX_A80_SP30
        }
}
