/*
 * Delivers kitchen orders to kitchen displays as JSON over a plain TCP socket, and exposes the
 * display discovery stream. Order sending reads the target displays from the database. Each
 * command's order is matched to a display, and the command goes through sendCommand, which reports
 * a status. Cancelling orders and the connection check use the displays from the discovery flow
 * instead.
 */
package com.jalrorex.kds.manager

import com.j256.ormlite.dao.Dao
import com.jalrorex.api.GeneralApi
import com.jalrorex.core.log.NABLogger
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.kds.discovery.KitchenDisplayDiscovery
import com.jalrorex.kds.model.CancelOrderCommand
import com.jalrorex.kds.model.CreateOrderCommand
import com.jalrorex.kds.model.KitchenDisplay
import com.jalrorex.kds.model.KitchenDisplayCommand
import com.jalrorex.kds.model.KitchenDisplayOrder
import com.jalrorex.kds.model.UpdateOrderCommand
import com.squareup.moshi.Moshi
import java.io.IOException
import javax.net.SocketFactory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class KitchenDisplayManager : KoinComponent {

    /**
     * Koin resolves each dependency lazily, on first access.
     */
    private val moshi by inject<Moshi>()
    private val logger by inject<NABLogger>()
    private val dispatchers by inject<CoroutineDispatchers>()
    private val discovery by inject<KitchenDisplayDiscovery>()
    private val api by inject<GeneralApi>()

    private suspend fun sendCommand(
        command: KitchenDisplayCommand,
        display: KitchenDisplay
    ): KitchenDisplayStatus =
        withContext(dispatchers.io) {
            // Serialized with the adapter for the base command type, so every subtype goes through
            // one adapter.
            val formattedCommand = moshi.adapter(KitchenDisplayCommand::class.java).toJson(command)
            logger.d("KitchenDisplay", "sending command to ${display.name} - ${display.ip}")
            logger.d("KitchenDisplay", command::class.simpleName + " Json: $formattedCommand")

            try {
                // Opens one connection per command to port 9104 on the display, and closes it when
                // the block ends.
                SocketFactory.getDefault().createSocket(display.ip, 9104).use {
                    it.getOutputStream().writer().use { writer ->
                        writer.write(formattedCommand)
                        writer.flush()
                        // readText reads until the stream ends, so this waits for the display to
                        // close its side before returning.
                        val response = it.getInputStream().reader().use { reader ->
                            val text = reader.readText()
                            logger.d("KitchenDisplay", "Response: $text")
                            text
                        }

                        // The display doesn't know the order yet, so create it instead of updating
                        if (command is UpdateOrderCommand && response == orderNotFoundCode) {
                            // Returns the status of the recursive create, so a failed create still
                            // reports COMMUNICATION_ERROR.
                            sendCommand(CreateOrderCommand(command.order), display)
                        } else {
                            KitchenDisplayStatus.OK
                        }
                    }
                }
            } catch (e: IOException) {
                logger.e("KitchenDisplay", "Failed to send command: $command", e)
                KitchenDisplayStatus.COMMUNICATION_ERROR
            }
        }

    fun cancelDiscoveryNow() {
        discovery.cancelAndCleanup()
    }

    suspend fun cancelOrder(orderId: String) {
        // Takes only the first emitted list; if the flow completes without emitting, nothing is
        // sent.
        val displays = discovery.displaySharedFlow.firstOrNull() ?: return

        // Every display gets the cancel, and the returned statuses are ignored.
        displays.forEach { display ->
            sendCommand(
                CancelOrderCommand(orderId),
                display
            )
        }
    }

    fun discoveredDisplays(): Flow<List<KitchenDisplay>> = discovery.displaySharedFlow

    /**
     * Uses the discovered displays rather than the stored ones; first() suspends until the flow
     * emits.
     */
    suspend fun isKdsConnected(): Boolean {
        val displays = discoveredDisplays().first()
        return displays.isNotEmpty()
    }

    suspend fun sendOrderToDisplay(
        orders: List<KitchenDisplayOrder>,
        update: Boolean = false
    ): KitchenDisplayStatus {
        val daoHelper: Dao<KitchenDisplay, Long> = api.dbHelper.getDao(KitchenDisplay::class.java)
        // The DAO query runs on the IO dispatcher, since it blocks on database access.
        val displays = withContext(dispatchers.io) {
            daoHelper.queryForAll()
        }

        if (displays != null && displays.isEmpty()) {
            logger.e("KitchenDisplay", "No kitchen display to send order to", Exception())
            return KitchenDisplayStatus.NO_KITCHEN_DISPLAYS
        }

        val orderContainer = if (update) {
            OrderContainer.UpdateOrderContainer(orders)
        } else {
            OrderContainer.CreateOrderContainer(orders)
        }

        // Commands are sent in order, and the first non-OK status stops the loop. For example,
        // with three orders where the second fails, the first stays sent and the third is never
        // attempted.
        orderContainer.commands.forEach {
            // Fall back to the first display when no display matches the order's destination
            val display = displays!!.firstOrNull { kd ->
                kd.identifier == it.order.destinationKitchenDisplayId
            } ?: displays.first()

            val status = sendCommand(
                it,
                display
            )
            if (status != KitchenDisplayStatus.OK) {
                return status
            }
        }

        return KitchenDisplayStatus.OK
    }

    suspend fun startDiscovery() {
        discovery.startDiscovery()
    }

    suspend fun stopDiscovery() {
        discovery.stopDiscovery()
    }

    companion object {
        /**
         * Compared with the whole response text exactly, so any extra characters in the reply mean
         * no fallback.
         */
        private const val orderNotFoundCode = "ORDER_DOES_NOT_EXIST"
    }

    /**
     * NO_KITCHEN_DISPLAYS comes only from an empty display table, and COMMUNICATION_ERROR only
     * from a caught IOException.
     */
    enum class KitchenDisplayStatus {
        OK,
        COMMUNICATION_ERROR,
        NO_KITCHEN_DISPLAYS
    }
}

// Each call wraps the same order in a new command object.
internal fun createOrderCommand(order: KitchenDisplayOrder): CreateOrderCommand = CreateOrderCommand(order)

/**
 * sendCommand turns this command into a create when the display replies with the not-found code.
 */
internal fun updateOrderCommand(order: KitchenDisplayOrder): UpdateOrderCommand = UpdateOrderCommand(order)
