/*
 * Runs just before the barcode camera starts; on smart terminals it calls preventLockNextTime on
 * the lock handler fetched from Koin and sets the CoreActivity flag that skips the next sync.
 */
package com.jalrorex.ui.sale

import com.jalrorex.barcodescanner.OnBeforeCameraStartListener
import com.jalrorex.core.CoreActivity
import com.jalrorex.interfaces.ILockHandler
import org.koin.java.KoinJavaComponent

class BarcodeScanBeforeCameraStartListener(private val fragment: SellFragment) :
    OnBeforeCameraStartListener {
    override fun onBeforeStartCamera() {

        if (fragment.deviceUtil.isSmartTerminal()) {
            KoinJavaComponent.get<ILockHandler>(ILockHandler::class.java).preventLockNextTime()
            CoreActivity.mPreventSyncNextTime = true
        }
    }
}
