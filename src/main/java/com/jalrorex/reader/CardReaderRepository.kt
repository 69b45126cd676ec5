/*
 * Routes card-reader calls to one of two drivers, d135Driver and bbposDriver, which are kept in a
 * list with d135Driver first. Listener registration fans out to both drivers. KSN repair, device
 * info, disconnect and firmware update go only to externalDriver, the driver treated as holding
 * the connected reader. externalDriver is chosen at construction from whichever driver reports a
 * connection. It is replaced on a successful connect, on a d135Driver connection event, or by
 * scanConnectedDevices. Device info and disconnect fall back to fallbackDriver when externalDriver
 * yields nothing.
 */
package com.jalrorex.reader

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.reader.bbpos.BBPOSDriver
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.ReaderConnectionType
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.paxexternal.D135Driver
import com.jalrorex.reader.utils.ReaderUtil
import java.util.concurrent.atomic.AtomicBoolean
import org.koin.java.KoinJavaComponent
import kotlin.Lazy

class CardReaderRepository(context: Context) {

    companion object {
        private val TAG: String = CardReaderRepository::class.java.simpleName
    }

    private val readerUtil: ReaderUtil = KoinJavaComponent.get<ReaderUtil>(ReaderUtil::class.java)
    private val d135DriverLazy: Lazy<D135Driver> = KoinJavaComponent.inject(D135Driver::class.java)
    /**
     * Reading this property resolves the lazy Koin injection, and init reads it, so the D135Driver
     * is resolved while the repository is being constructed.
     */
    private val d135Driver: D135Driver get() = d135DriverLazy.value
    private val bbposDriver: BBPOSDriver = BBPOSDriver(context)

    private val drivers: MutableList<CardReaderDriver> = ArrayList()
    val context: Context = context
    var isStartupConfigLocked: AtomicBoolean = AtomicBoolean(false)
    private var fallbackDriver: CardReaderDriver? = null
    var externalDriver: CardReaderDriver? = null
        private set

    init {
        // bbposDriver initialized before use
        drivers.add(d135Driver)
        // List order matters: connect and blueToothDeviceToCardReaderDevice try d135Driver before
        // bbposDriver.
        drivers.add(bbposDriver)
        // If both drivers report a connection here, d135Driver wins. scanConnectedDevices checks
        // them in the opposite order.
        if (d135Driver.isDeviceConnected) {
            NABLog.d(TAG, "(D135) During init D135 had a connected device")
            externalDriver = d135Driver
        } else if (bbposDriver.isDeviceConnected) {
            NABLog.d(TAG, "During init BBPOS had a connected device")
            externalDriver = bbposDriver
        }
        // Only d135Driver gets this listener, so only a D135 connection event switches
        // externalDriver outside connect. Disconnect events leave externalDriver unchanged.
        d135Driver.addDeviceStatusListener(object : CardReaderStatusListener {
            override fun onReaderConnected(cardReaderDeviceInfo: CardReaderDeviceInfo) {
                // A D135 connection makes the D135 driver the external driver
                if (externalDriver != d135Driver) {
                    NABLog.d(TAG, "(D135) Got a reader connection, setting external driver")
                    externalDriver = d135Driver
                }
            }

            override fun onReaderDisconnected(device: CardReaderDevice) {
                // No-op
            }

            override fun onReaderConnectionFailed(response: CardReaderResponse) {
                // No-op
            }
        })
    }

    /**
     * Registers the listener on every driver, whether or not it holds a connection.
     */
    fun addDeviceStatusListener(listener: CardReaderStatusListener) {
        for (driver in drivers) {
            driver.addDeviceStatusListener(listener)
        }
    }

    fun addReaderListener(listener: IReaderListener?) {
        for (driver in drivers) {
            driver.addReaderListener(listener)
        }
    }

    /**
     * Returns null when no externalDriver exists and Unit after delegating, so callers can tell
     * whether an attempt was made.
     */
    fun attemptKsnFix(): Unit? {
        val driver = externalDriver ?: return null
        driver.attemptKsnFix()
        return Unit
    }

    /**
     * The first driver in list order whose canHandleDevice accepts the device does the conversion.
     * If no driver accepts it, the result is null.
     */
    fun blueToothDeviceToCardReaderDevice(device: BluetoothDevice): CardReaderDevice? {
        for (driver in drivers) {
            if (driver.canHandleDevice(device)) {
                return driver.blueToothDeviceToCardReaderDevice(device)
            }
        }
        return null
    }

    fun canFixKsn(): Boolean {
        val driver = externalDriver
        return driver != null && driver.canFixKsn()
    }

    /**
     * Each driver whose canHandleDevice accepts device.name is tried in list order until one
     * succeeds. If no driver matches, UnknownDevice is returned. If d135Driver matches and fails,
     * bbposDriver is tried next when it matches, and the last response is returned.
     */
    fun connect(device: CardReaderDevice): CardReaderResponse {
        var response = CardReaderResponse(CardReaderCode.UnknownDevice)
        for (driver in drivers) {
            if (driver.canHandleDevice(device.name)) {
                // The reader brand given to UniversalReaderFactory is chosen by driver identity,
                // so any driver other than d135Driver is set up as BBPOS.
                if (driver == d135Driver) {
                    UniversalReaderFactory.setupReaderController(
                        ReaderBrand.PAX_D135,
                        ReaderConnectionType.BLUETOOTH
                    )
                } else {
                    UniversalReaderFactory.setupReaderController(
                        ReaderBrand.BBPOS,
                        ReaderConnectionType.BLUETOOTH
                    )
                }
                // The MAC address is stored before the attempt, so it stays set even when the
                // connection fails.
                readerUtil.setBluetoothReaderMacAddress(device.address)
                response = driver.connectDevice(device)
                // Если подключение успешно, устанавливаем драйвер
                if (response.cardReaderCode == CardReaderCode.Success) {
                    NABLog.d(TAG, "Successful connection, setting external driver")
                    externalDriver = driver
                    // externalDriver changes only on success; a failed connect keeps the previous
                    // driver.
                    break
                }
            }
        }
        return response
    }

    /**
     * Falls back when externalDriver is null or returns null info.
     */
    suspend fun deviceInfo(device: CardReaderDevice): CardReaderDeviceInfo? {
        val info = externalDriver?.deviceInfo(device)
        return info ?: fallbackDriver?.deviceInfo(device)
    }

    /**
     * A missing externalDriver and an UnknownDevice reply both lead to the fallbackDriver attempt.
     * Other failure codes are returned as they are, and externalDriver is not cleared.
     */
    fun disconnect(): CardReaderResponse {
        val response = externalDriver?.disconnectDevice()
            ?: CardReaderResponse(CardReaderCode.UnknownDevice)
        if (response.cardReaderCode == CardReaderCode.UnknownDevice) {
            return fallbackDriver?.disconnectDevice()
                ?: CardReaderResponse(CardReaderCode.UnknownDevice)
        }
        return response
    }

    fun isExternalDeviceConnected(): Boolean {
        val driver = externalDriver
        return driver != null && driver.isDeviceConnected
    }

    fun removeDeviceStatusListener(listener: CardReaderStatusListener) {
        for (driver in drivers) {
            driver.removeDeviceStatusListener(listener)
        }
    }

    fun removeReaderListener(listener: IReaderListener) {
        for (driver in drivers) {
            driver.removeReaderListener(listener)
        }
    }

    fun scanConnectedDevices() {
        NABLog.d(TAG, "Scan for connected devices")
        // Cleared first so that it stays null when neither driver reports a connection.
        externalDriver = null
        if (bbposDriver.isDeviceConnected) {
            externalDriver = bbposDriver
        } else if (d135Driver.isDeviceConnected) {
            externalDriver = d135Driver
        }
    }

    /**
     * Does nothing, and never calls the listener, when there is no externalDriver.
     */
    fun startFirmwareUpdate(
        cardReaderDeviceInfo: CardReaderDeviceInfo,
        listener: CardReaderUpdateFirmwareListener,
    ) {
        val driver = externalDriver
        if (driver != null) {
            driver.startFirmwareUpdate(cardReaderDeviceInfo, listener)
        }
    }
}
