/*
 * Keeps an ordered, duplicate-free list of barcode scanners and answers queries about it. Each
 * scanner's isConnected state picks which ones to connect, disconnect or report. Order of
 * registration matters, since the default scanner is the first connected one added.
 */
package com.jalrorex.barcodescanner

import com.jalrorex.barcodescanner.interfaces.BarcodeScanner
import com.jalrorex.barcodescanner.interfaces.ScannerApi

import okhttp3.internal.toImmutableList

class ScannerApiImpl: ScannerApi {

    val TAG = ScannerApiImpl::class.java.simpleName
    private val scanners = ArrayList<BarcodeScanner>()

    override fun addScanner(scanner: BarcodeScanner) {
        // contains compares with equals, so a scanner equal to one already held is not added a
        // second time.
        if (!scanners.contains(scanner)) {
            scanners.add(scanner)
        }
    }

    override fun connectScanners() {
        scanners.filter {
            !it.isConnected()
        }.forEach {
            it.connect()
        }
    }

    override fun disconnectScanners() {
        scanners.filter { it.isConnected() }.forEach { it.disconnect() }
    }

    override fun getConnectedScannerList(): List<BarcodeScanner> {
        return scanners.filter {
            it.isConnected()
        }
    }

    override fun getDefaultScanner(): BarcodeScanner? {
        return scanners.firstOrNull { it.isConnected() }
    }

    override fun getScannerList(): List<BarcodeScanner> {
        // Hands out a read-only list instead of the backing ArrayList.
        return scanners.toImmutableList()
    }

    override fun isCameraBarcodeScannerAvailable(): Boolean {
        return scanners.find {
            it.isCameraScanner() && it.isConnected()
        } != null
    }

    override fun removeScanner(scanner: BarcodeScanner) {
        scanners.remove(scanner)
    }

    override fun searchScanners() {

    }
}
