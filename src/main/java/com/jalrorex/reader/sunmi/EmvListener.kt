package com.jalrorex.reader.sunmi

import android.os.Bundle
import androidx.core.os.bundleOf
import com.jalrorex.core.log.NABLog
import com.jalrorex.reader.enums.CardInputType
import com.jalrorex.reader.enums.ReaderStatus
import com.sunmi.pay.hardware.aidlv2.bean.EMVCandidateV2
import com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * EMV listener that handles the EMV transaction callbacks from the Sunmi
 * PayLib for [SunmiP2Reader].
 *
 * The primary output is the [onOnlineProc] callback, which fires when
 * the kernel needs the host to complete the transaction. It extracts the
 * encrypted card data and sends an [EmvCardEvent.ICCReadEvent] to the
 * [ProducerScope] passed in. [onTransResult] sends the final
 * [EmvCardEvent.TransactionComplete] and closes that scope.
 */
class EmvListener(
    private val reader: SunmiP2Reader,
    private val producerScope: ProducerScope<EmvCardEvent>
) : EMVListenerV2.Stub() {
    
    /**
     * Kernel EMV handle; the pin-pad collector also writes PIN status back through it.
     */
    val emvOpt = reader.payKernel.mEMVOptV2
    /**
     * Stays 0 until onAppFinalSelect resolves a network for a non-null AID with a known input
     * type; onOnlineProc reads data with whatever value it holds then.
     */
    private var optCode = 0
    var cardNumber: String? = null
    /**
     * Cleared at the start of each PIN prompt and on every PIN failure, so onOnlineProc only
     * forwards a PIN from a prompt that succeeded.
     */
    var pendingPin: PinData? = null

    private fun selectApplication(candidates: List<EMVCandidateV2>?, appNames: MutableList<String>) {
        // With PIN CVM support, the first candidate whose AID starts with any supported prefix
        // wins; a null candidate list counts as no match.
        if (reader.isPinCVMSupported) {
            // Try auto selection by supported AID prefix
            val supportedAidIndex = candidates?.indexOfFirst { 
                reader.supportedAids.any { id -> it.aid.startsWith(id) }
            } ?: -1
            
            if (supportedAidIndex >= 0) {
                emvOpt.importAppSelect(supportedAidIndex)
                return
            }

            // If couldn't auto-select, ask user
            reader.readerListener?.onRequestSelectApplication(appNames)
        } else {

            // Auto select when exactly one candidate is not in the supported AID list
            val nonPaypassAids = (candidates?.filter { !reader.supportedAids.contains(it.aid) } ?: listOf())
            // Without PIN CVM support, the pick is automatic only when exactly one candidate's AID
            // is an exact non-member of the supported list; zero or several fall back to index 0.
            if (nonPaypassAids.size == 1) {
                // Uses the position of the first candidate with that AID, since importAppSelect
                // takes an index, not an AID.
                val selectedIndex = candidates?.indexOfFirst { it.aid == nonPaypassAids.first().aid } ?: 0
                emvOpt.importAppSelect(selectedIndex)
            } else {
                // Default to first application
                emvOpt.importAppSelect(0)
            }
        }
    }

    /**
     * Answers the kernel's online request with a local decline, so the card ends the transaction
     * without a host round trip.
     */
    private fun performOfflineDecline() {
        NABLog.d(SunmiP2Reader.TAG, "performOfflineDeclineQuickEmv")
        val by1 = ByteArray(512)
        val tags = arrayOf("71", "72", "91", "8A", "89")
        val values = arrayOf("", "", "", "Z3", "")
        // Each tag lines up with the value at the same index; only 8A gets a non-empty value.
        reader.payKernel.mEMVOptV2.importOnlineProcStatus(2, tags, values, by1)
    }

    override fun onAppFinalSelect(aid: String?) {
        NABLog.d(SunmiP2Reader.TAG, "onAppFinalSelect: $aid")

        aid?.let { 
            // With no input type, optCode keeps its previous value, but final select is still
            // confirmed below.
            var cardInUseType = reader.cardInputType ?: return@let
            
            // Resolve specific card network based on input type and AID
            optCode = reader.resolveCardNetworkCode(cardInUseType, it)
        }
        NABLog.d(SunmiP2Reader.TAG, "optCode: $optCode")
        // Always confirmed, even for a null AID, so the kernel never stalls here.
        emvOpt.importAppFinalSelectStatus(0)
    }

    override fun onCardDataExchangeComplete() {
        NABLog.d(SunmiP2Reader.TAG, "onCardDataExchangeComplete")
    }

    override fun onCertVerify(certType: Int, p1: String?) {
        emvOpt.importCertStatus(0)
    }

    override fun onConfirmCardNo(cardNo: String?) {
        NABLog.d(SunmiP2Reader.TAG, "onConfirmCardNo: ${cardNo?.takeLast(4)}")
        cardNumber = cardNo
        emvOpt.importCardNoStatus(0)
    }

    override fun onConfirmationCodeVerified() {
        reader.readerListener?.onReaderStatusChanged(ReaderStatus.READER_TAP_PLEASE_SEE_PHONE)
    }

    override fun onOnlineProc() {
        NABLog.d(SunmiP2Reader.TAG, "onOnlineProc")
        val accountSecData = Bundle()

        // Set account data security parameters
        val secParams = bundleOf(
            "encKeySystem" to 1,
            "encKeyIndex" to reader.dataKeySlot,
            "encMode" to 1,
            "encIv" to ByteArray(8)
        )

        // Encryption parameters must be set before getAccountSecData so the account data comes
        // back encrypted under the data key slot.
        val secParamResult = emvOpt.setAccountDataSecParam(secParams)
        NABLog.d(SunmiP2Reader.TAG, "setAccountDataSecParam: $secParamResult")

        val secDataResult = emvOpt.getAccountSecData(optCode, SunmiP2Reader.ACCOUNT_SEC_DATA_PARAM, accountSecData)
        NABLog.d(SunmiP2Reader.TAG, "getAccountDataSecParam: $secDataResult")

        // Get KSN
        val dataKsnBytes:ByteArray? = reader.readDataKsn()
        val bArray = ByteArray(2048)
        // getTlvList returns the byte count written; only that prefix of the 2048-byte buffer is
        // kept.
        var tlvList = emvOpt.getTlvList(optCode, SunmiP2Reader.EMV_TAG_LIST.toTypedArray(), bArray).let{
            bArray.take(it.coerceAtLeast(0)).toByteArray()
        }


        // Use reader's parseTLV function to parse TLV data
        val tlvMap = reader.parseTlv(tlvList)

        // Handle EMV transaction termination
        if (reader.cardInputType == CardInputType.EMV) {
            // Perform offline decline to instruct the card to end the transaction without going online
            performOfflineDecline()
        }

        // trySend does not suspend; the event is dropped if the channel is full or already closed.
        producerScope.trySend(
            EmvCardEvent.ICCReadEvent(
                track2Data = accountSecData.getString("57Enc"),
                pan = accountSecData.getString("panMask"),
                name = tlvMap["5F20"] ,
                iccData = reader.bytesToHex(tlvList),
                ksn = reader.bytesToHex(dataKsnBytes),
                expirationDate = tlvMap["5F24"],
                applicationId = tlvMap["4F"]?: tlvMap["84"],
                cryptogram = tlvMap["9F26"],
                pinData = pendingPin,
                inputType = reader.cardInputType
            )
        )
    }
    override fun onPreFirstGenAC() {
        emvOpt.importPreFirstGenACStatus(0)
    }

    override fun onRequestDataExchange(data: String?) {
        NABLog.d(SunmiP2Reader.TAG, "onRequestDataExchange: $data")
    }

    override fun onRequestShowPinPad(pinType: Int, remainingTimes: Int) {
        NABLog.d(SunmiP2Reader.TAG, "onRequestShowPinPad: pinType=$pinType remainingTimes=$remainingTimes")

        // Runs in the producer scope, so PIN collection is cancelled when that scope closes.
        producerScope.launch {
            pendingPin = null

            // Create the PIN flow with the last four digits of the card number if available
            val pinFlow = reader.createPinFlow(pinType, cardNumber?.takeLast(4))

            // collectLatest drops the handling of an older pin-pad event when a newer one arrives.
            pinFlow.collectLatest { PinEventHandler(this@EmvListener, pinType).handle(it) }
        }
    }

    override fun onRequestSignature() {
        emvOpt.importSignatureStatus(0)
    }

    override fun onTermRiskManagement() {
        NABLog.d(SunmiP2Reader.TAG, "onTermRiskManagement")
    }

    override fun onTransResult(resultCode: Int, description: String?) {
        NABLog.d(SunmiP2Reader.TAG, "Transaction Result: resultCode=$resultCode description=$description")

        // For EMV cards, onOnlineProc already sent the ICCReadEvent with encrypted data,
        // so TransactionComplete is not sent on offline decline (resultCode 5).
        val isOfflineDecline = (resultCode == 5)
        // Every other result, including the PIN error results raised by the collector, is sent
        // before the scope closes.
        val shouldSendResult = !(isOfflineDecline && reader.cardInputType == CardInputType.EMV)
        if (shouldSendResult) {
            producerScope.trySend(
                EmvCardEvent.TransactionComplete(resultCode)
            )
        }
        // Closing ends the producer, so later callbacks or trySend calls deliver nothing.
        producerScope.close()
    }

    override fun onWaitAppSelect(appNameList: List<EMVCandidateV2>?, p1: Boolean) {
        val candidates: MutableList<String> = mutableListOf()

        appNameList?.forEach {
            // Shown names fall back to the app label when the app name is empty, keeping the list
            // the same length and order as the candidates.
            if (it.appName.isNotEmpty()) {
                candidates.add(it.appName)
            } else {
                candidates.add(it.appLabel)
            }
        }

        // Only contactless reads try automatic selection; other input types always ask the user.
        if (reader.cardInputType == CardInputType.NFC) {
            selectApplication(appNameList, candidates)
        } else {
            reader.readerListener?.onRequestSelectApplication(candidates)
        }

        NABLog.d(SunmiP2Reader.TAG, "onWaitAppSelect:\n${appNameList?.map { "${it.appName} - ${it.aid}\n" }}")
    }

    override fun onDataStorageProc(p0: Array<out String>?, p1: Array<out String>?) {
        // Not implemented
    }

}
