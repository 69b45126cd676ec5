/*
 * Declares a reader for ReaderBrand.PAX_E600 as a PaxESeriesReader subclass with no body, so
 * everything it does is inherited and the single value it supplies is that brand.
 */
package com.jalrorex.reader.pax.e600

import com.jalrorex.api.GeneralApi
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.reader.interfaces.ReaderCommandFactory
import com.jalrorex.reader.pax.eseries.PaxESeriesReader
import com.jalrorex.reader.pax.eseries.service.PaxESeriesRequestResponseService
import com.jalrorex.reader.pax.eseries.service.PaxESeriesSecondScreenService
import com.jalrorex.reader.utils.EmvTLVParser
import com.jalrorex.reader.utils.SoundManager
import com.jalrorex.util.DeviceUtil
import kotlinx.coroutines.CoroutineScope

/**
 * Each of the nine parameters is forwarded unchanged in the base constructor's order, and
 * ReaderBrand.PAX_E600 sits between secondScreenService and dispatchers; because the command
 * factory is typed on PaxESeriesReader, one factory for the base type can serve this reader.
 */
class PaxE600Reader(generalApi: GeneralApi,
                    deviceUtil: DeviceUtil,
                    emvTLVParser: EmvTLVParser,
                    readerCommandFactory: ReaderCommandFactory<PaxESeriesReader>,
                    soundManager: SoundManager,
                    coroutineScope: CoroutineScope,
                    responseService: PaxESeriesRequestResponseService,
                    secondScreenService: PaxESeriesSecondScreenService,
                    dispatchers: CoroutineDispatchers
): PaxESeriesReader(generalApi, deviceUtil, emvTLVParser, readerCommandFactory, soundManager, coroutineScope, responseService, secondScreenService,ReaderBrand.PAX_E600, dispatchers)
