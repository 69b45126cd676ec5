/*
 * Listens on a fixed UDP port for 102-byte packets from kitchen display devices and turns each one
 * into a KitchenDisplay. It keeps the latest display per identifier in memory, uploads the full
 * list whenever a display is new or has changed, rewrites the stored table and emits the list on a
 * replaying shared flow. startDiscovery and stopDiscovery share a mutex that guards the single
 * receive job. Stopping cancels that job and closes the socket, so that a blocked receive throws
 * and the loop ends.
 */
package com.jalrorex.kds.discovery

import com.j256.ormlite.dao.Dao
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.log.NABLogger
import com.jalrorex.data.kitchendisplay.Display
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.kds.model.KitchenDisplay
import com.jalrorex.presentation.usecase.UploadKitchenDisplayUseCase
import com.jalrorex.presentation.usecase.UploadKitchenDisplayUseCaseParams
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/*
 * Listens for UDP packets from Kitchen Display devices on port 28000.
 * - deduplicating displays by identifier
 * - saving displays to the db
 * - emitting list of discovered displays with a SharedFlow
 */
class KitchenDisplayDiscovery : KoinComponent {

    companion object {
        private const val DISCOVERY_PORT = 28000

        // field boundaries within a packet
        private const val IDENTIFIER_LENGTH = 12

        /**
         * Only the first 4 bytes of the 10-byte IP field are read.
         */
        private const val IP_ADDRESS_LENGTH = 4

        // kitchen display packet are all 102 bytes, some fields are null padded
        private const val PACKET_LENGTH = 102

        /**
         * Packet layout: identifier is bytes 0–11, name 12–19, IP 20–29, application 30–49 and
         * version 50–101.
         */
        private const val START_OFFSET = 0

        private const val NAME_OFFSET_END = 20
        private const val IP_OFFSET_END = 30
        private const val MODEL_OFFSET_END = 50

        /**
         * Pause after each handled packet, and before retrying after a receive error.
         */
        private const val POLL_DELAY_MILLIS = 500L
    }

    /**
     * Null or inactive means no receive loop is running, which lets startDiscovery launch a new
     * one.
     */
    private var discoveryJob: Job? = null

    /**
     * Written on the IO thread and read and closed from the caller's thread, so the write must be
     * visible across threads.
     */
    @Volatile
    private var discoverySocket: DatagramSocket? = null
    /**
     * Keyed by identifier, so a device that broadcasts again replaces its entry instead of adding
     * a second one. It is never cleared, so displays persist across stop and start.
     */
    private val discoveredDisplays = mutableMapOf<String, KitchenDisplay>()
    /**
     * Replay of 1, seeded with an empty list, gives every new collector the current list at once.
     */
    val displaySharedFlow = MutableSharedFlow<List<KitchenDisplay>>(replay = 1).apply {
        tryEmit(listOf())
    }

    private val logger: NABLogger by inject()
    private val dispatchers: CoroutineDispatchers by inject()
    internal val displayDao: Dao<KitchenDisplay, Long> by inject()
    private val uploadUseCase: UploadKitchenDisplayUseCase by inject()



    private val discoveryMutex = Mutex()


    /**
     * packet.data is the whole 102-byte receive buffer, so the length check holds for every
     * packet. Text fields are decoded as UTF-8 and then stripped of NUL padding.
     */
    private fun parseDisplay(bytes: ByteArray): KitchenDisplay {
        require(bytes.size == PACKET_LENGTH)
        return KitchenDisplay(
            identifier = trimNulPadding(bytes.sliceArray(START_OFFSET until IDENTIFIER_LENGTH).decodeToString()),
            name = trimNulPadding(bytes.sliceArray(IDENTIFIER_LENGTH until NAME_OFFSET_END).decodeToString()),
            ip = bytesToIp(bytes.sliceArray(NAME_OFFSET_END until IP_OFFSET_END)),
            application = trimNulPadding(bytes.sliceArray(IP_OFFSET_END until MODEL_OFFSET_END).decodeToString()),
            version = trimNulPadding(bytes.sliceArray(MODEL_OFFSET_END until PACKET_LENGTH).decodeToString()))
    }

    /*
     * helpers
     */
    private fun bytesToIp(bytes: ByteArray): String {
        return bytes.sliceArray(0..<IP_ADDRESS_LENGTH).joinToString(".") { byte ->
            byte.toUByte().toString()
        }
    }

    /**
     * Strips U+0000 only, from both ends; spaces are kept.
     */
    private fun trimNulPadding(str: String) = str.trim('\u0000')

    /*
     * db save call
     */
    private suspend fun saveSelectedDisplays(displays: List<KitchenDisplay>) {
        // Deletes every row and then inserts the given list, so the table mirrors the list; an
        // empty list clears it.
        withContext(dispatchers.io) {
            NABLog.d("KDSDiscovery","saveSelectedDisplays: $displays")
            displayDao.deleteBuilder().delete()
            for (display in displays) {
                displayDao.createOrUpdate(display)
            }
        }
    }

    /**
     * Does the same as stopDiscovery, but without taking the mutex, so it can be called from code
     * that is not suspending.
     */
    fun cancelAndCleanup() {
        discoveryJob?.cancel()
        discoveryJob = null
        runCatching { discoverySocket?.close() }
        discoverySocket = null
    }

    /**
     * A second call while the job is active does nothing.
     */
    suspend fun startDiscovery() = discoveryMutex.withLock {
        // bail if job is active
        if (discoveryJob?.isActive == true) return@withLock
        discoveryJob = CoroutineScope(dispatchers.io).launch {
            // Created unbound so that reuseAddress can be set before bind.
            val socket = DatagramSocket(null)

            val receiveBuffer = ByteArray(PACKET_LENGTH)
            val packet = DatagramPacket(receiveBuffer, receiveBuffer.size)
            try {
                socket.reuseAddress = true
                socket.broadcast = true
                socket.bind(InetSocketAddress("0.0.0.0", DISCOVERY_PORT))
                // Published only after bind succeeds, so stop closes a socket that is already
                // listening.
                discoverySocket = socket
                while (isActive) {
                    try {
                        logger.d("KDSDiscovery","Waiting on receive")
                        // Blocks; cancelling the job does not interrupt this call, and only
                        // closing the socket does.
                        socket.receive(packet)
                        logger.d("KDSDiscovery","Received packet")
                        val newDisplay = parseDisplay(packet.data)
                        logger.d("KDSDiscovery","Display: ${newDisplay}")

                        val previous = discoveredDisplays[newDisplay.identifier]
                        discoveredDisplays[newDisplay.identifier] = newDisplay

                        val newDisplays = discoveredDisplays.values.toList()
                        // An identical rebroadcast skips the upload, but it is still saved and
                        // emitted below.
                        if (previous != newDisplay) {
                            logger.d(
                                "KDSDiscovery",
                                "new kitchen Display detected: ${newDisplay.name}"
                            )

                            val params =
                                UploadKitchenDisplayUseCaseParams(newDisplays.map {
                                    Display(
                                        kdsId = it.identifier,
                                        name = it.name,
                                        ipAddress = it.ip
                                    )
                                })
                            // Uploads the whole list, not just the changed display.
                            uploadUseCase.run(params)

                        }
                        saveSelectedDisplays(newDisplays)
                        displaySharedFlow.emit(newDisplays)
                        delay(POLL_DELAY_MILLIS)
                    } catch (e: Exception) {
                        // A close from stop shows up here as "Socket closed" and ends the loop. A
                        // cancellation thrown from delay or emit also breaks the loop. Any other
                        // error is logged, then the loop waits and keeps receiving.
                        if (e is SocketException && e.message?.contains(
                                "Socket closed", ignoreCase = true
                            ) == true
                        ) {
                            logger.d("KDSDiscovery", "Socket closed — stopping receive loop")
                        } else if (e !is CancellationException) {
                            logger.e("KDSDiscovery", "Receive Failure", e)
                            delay(POLL_DELAY_MILLIS)
                            continue
                        }
                        break
                    }
                }
            } catch (e: SocketException) {
                // Reached when setup fails, for example when bind fails because the port is taken;
                // the job then ends.
                logger.e("KDSDiscovery", "Discovery socket setup failure", e)
            } finally {
                // Runs on every exit path; if stop has already closed the socket, closing it again
                // has no effect.
                socket.close()
                logger.d("KDSDiscovery", "Socket closed cleanly")
            }
        }
    }


    suspend fun stopDiscovery() = discoveryMutex.withLock {
        discoveryJob?.cancel()
        discoveryJob = null
        runCatching { discoverySocket?.close() }
        discoverySocket = null

    }
}
