/*
 * Defines the PAX A77 reader as a PaxPosLinkSeriesReader with no members of its own. The twelve
 * injected dependencies are forwarded unchanged, and ReaderBrand.PAX_A77 is passed as the brand,
 * which is all this class decides.
 */
package com.jalrorex.reader.pax.a77

import android.content.Context

import com.jalrorex.api.GeneralApi
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.TestUtility
import com.jalrorex.reader.interfaces.ReaderCommandFactory
import com.jalrorex.reader.pax.core.interfaces.PaxProvider
import com.jalrorex.reader.pax.poslinkseries.PaxPosLinkSeriesReader
import com.jalrorex.reader.pax.poslinkseries.interfaces.IPaxPosLinkSeriesRequestResponseService
import com.jalrorex.reader.utils.EmvTLVParser
import com.jalrorex.reader.utils.SoundManager
import com.jalrorex.util.DeviceUtil

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * As in the A60 reader, the super call takes requestResponseService ahead of dispatchers, opposite
 * to this parameter list, so keep the two lists matched by type when editing.
 */
class PaxA77Reader(
    generalApi: GeneralApi,
    deviceUtil: DeviceUtil,
    emvTLVParser: EmvTLVParser,
    readerCommandFactory: ReaderCommandFactory<PaxPosLinkSeriesReader>,
    paxProvider : PaxProvider,
    context: Context,
    coroutineScope: CoroutineScope,
    posDispatcher: CoroutineDispatcher,
    dispatchers: CoroutineDispatchers,
    requestResponseService: IPaxPosLinkSeriesRequestResponseService,
    soundManager: SoundManager,
    testUtility: TestUtility
) : PaxPosLinkSeriesReader(generalApi, deviceUtil, emvTLVParser, readerCommandFactory, paxProvider, context, coroutineScope, posDispatcher, requestResponseService, dispatchers, soundManager, testUtility, ReaderBrand.PAX_A77) {
}
