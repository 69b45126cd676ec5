/*
 * Finds Star printers on the local Wi-Fi subnet by sending a fixed discovery datagram to the
 * subnet broadcast address and collecting the replies. The constructor works out the local and
 * broadcast addresses from the Wi-Fi DHCP info and binds a shared socket to port 22222. request()
 * sends the probe from that socket, and run() loops on the same socket, passing each reply to the
 * listener. cancel() closes the socket, which ends the receive loop.
 */
package com.jalrorex.printer.star

import android.content.Context
import android.net.wifi.WifiManager
import androidx.core.content.ContextCompat
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.interfaces.ConnectivityVerifier
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Discovers Star printers on the local network by sending a UDP broadcast
 * and reporting the responses to the [StarPrinterBroadcastListener].
 */
class StarPrinterUdpBroadcastThread
    constructor(private val listener: StarPrinterBroadcastListener) : Thread(), KoinComponent {

    companion object {
        private const val BROADCAST_PORT = 22222
        private const val IPV4_BYTE_COUNT = 4
        private const val BITS_PER_BYTE = 8
        private const val BYTE_MASK = 0xFF
        private val TAG = StarPrinterUdpBroadcastThread::class.java.simpleName
        private val DISCOVERY_PACKET = byteArrayOf(
            83, 84, 82, 95, 66, 67, 65, 83, 84, 0, 0, 0, 0, 0, 0, 0,
            82, 81, 49, 46, 48, 46, 48, 0, 0, 28, 100, 49
        )
        /**
         * The socket is created unbound so that reuseAddress can be set before bind() in init.
         */
        private fun createSocket() = DatagramSocket(null)
    }

    // Created on first access, normally in init; if init fails before that point, cancel() creates
    // it.
    private val socket: DatagramSocket by lazy { createSocket() }
    private val connectivityVerifier: ConnectivityVerifier by inject()
    private val context: Context by inject()
    private var broadcastAddress: InetAddress? = null
    private var localAddress: InetAddress? = null

    init {
        try {
            val wifiManager = ContextCompat.getSystemService(context, WifiManager::class.java)
            wifiManager?.run {
                dhcpInfo?.run {
                    val localIPInt: Int = ipAddress
                    val netmaskInt: Int = netmask
                    val broadcastInt: Int = localIPInt and netmaskInt or netmaskInt.inv()
                    val broadcastIP = ByteArray(IPV4_BYTE_COUNT)
                    val localIP = ByteArray(IPV4_BYTE_COUNT)
                    // Byte i is taken from bits i*8 upward, so the lowest byte of the int becomes
                    // the first octet.
                    for (i in 0 until IPV4_BYTE_COUNT) {
                        val shift = i * BITS_PER_BYTE
                        broadcastIP[i] = (broadcastInt shr shift and BYTE_MASK).toByte()
                        localIP[i] = (localIPInt shr shift and BYTE_MASK).toByte()
                    }
                    this@StarPrinterUdpBroadcastThread.broadcastAddress = InetAddress.getByAddress(broadcastIP)
                    NABLog.d(TAG, "Broadcast IP:  $broadcastAddress")

                    this@StarPrinterUdpBroadcastThread.localAddress = InetAddress.getByAddress(localIP)
                    NABLog.d(TAG, "Local IP: $localAddress")
                    val address =
                        InetSocketAddress(BROADCAST_PORT)

                    socket.reuseAddress = true
                    socket.broadcast = true
                    // Binding to the same port the probe is sent to means this socket also
                    // receives its own broadcast, which run() filters out.
                    socket.bind(address)
                }
            }
        } catch (throwable: Exception) {
            // On failure the addresses may stay null, so request() later reports no response.
            NABLog.e(TAG, "", throwable)
        }

    }

    fun cancel() {
        if (!socket.isClosed) { socket.close() }
    }

    fun request() {
        NABLog.d(TAG, "broadcast request")
        if (broadcastAddress == null) {
            NABLog.breadcrumb("Star Printer Broadcast IP is null")
            listener.handleNoResponse()
            return
        }
        val discoveryPacket = DatagramPacket(
            DISCOVERY_PACKET,
            DISCOVERY_PACKET.size,
            broadcastAddress!!,
            BROADCAST_PORT)
        try {
            // When the verifier reports no connection, nothing is sent and the listener gets no
            // callback from this call.
            if (connectivityVerifier.isConnectedToInternet()) {
                socket.send(discoveryPacket)
            }
        } catch (io: IOException) {
            NABLog.e(TAG, "", io)
        }
    }

    override fun run() {
        try {
            val buff = ByteArray(1024)
            val receivePacket = DatagramPacket(buff, buff.size)
            // The loop ends only when receive() throws, for example after cancel() closes the
            // socket.
            while (true) {
                // receive data from the socket
                socket.receive(receivePacket)
                // this is the IP of the "client"
                val clientIP = receivePacket.address
                // Drops the copy of our own broadcast that comes back from the local address.
                if (clientIP != localAddress) {
                    // accept only packets of the fixed response length
                    if (302 == receivePacket.length) {
                        NABLog.d(TAG, "Remote IP:  ${clientIP.canonicalHostName}")
                        val receivedResponse = String(receivePacket.data, 0, receivePacket.length)
                        NABLog.d(TAG, "Received response: $receivedResponse")
                        val starDatagramPacket = StarDatagramPacket(localAddress?.canonicalHostName,
                            broadcastAddress?.canonicalHostName,
                            clientIP.canonicalHostName,
                            receivePacket.data)
                        listener.handleBroadcastResponse(starDatagramPacket)
                    }
                }
            }
        } catch (io: IOException) {
            // A closed socket means cancel() was called, so the error is not logged, but the
            // listener is still told there was no response.
            if (!socket.isClosed) {
                NABLog.e(TAG, "", io)
            }
            listener.handleNoResponse()
        }
    }
}
