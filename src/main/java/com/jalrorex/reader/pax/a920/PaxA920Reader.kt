/*
 * Builds the A920 model of the PAX PosLink series reader. It passes every injected dependency
 * unchanged to PaxPosLinkSeriesReader and adds only the sub-brand PAX_A920. That sub-brand is the
 * one thing that sets it apart from the other series readers. Any change in behaviour for this
 * model therefore belongs in the parent class, or in a new override written here.
 */
package com.jalrorex.reader.pax.a920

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

class PaxA920Reader(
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
) :
    PaxPosLinkSeriesReader(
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
        readerSubBrand = ReaderBrand.PAX_A920
    )
