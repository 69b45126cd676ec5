/*
 * Turns a PAX reader's ManageResponse into a CreditCard and reports the outcome to an
 * IReaderListener. execute parses first, then chooses what to report; the parse requests a second
 * tap through reader.startSecondScreenEmv and joins the first EMV data with the second tap's EMV
 * data. It then packs encrypted track 2, its KSN and an optional PIN block into extra TLV tags and
 * decodes the combined hex into a tag map. The declined and cancelled flags are written during
 * parsing and read by execute afterwards, so the parse must run before execute picks a result.
 */
package com.jalrorex.reader.pax.eseries.commands

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.bbpos.bbdevice.BBDeviceController
import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.EmvApplication
import com.jalrorex.domain.payments.InputType
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.pax.core.interfaces.IPaxReaderCommand
import com.jalrorex.reader.pax.core.model.POSLinkResponse
import com.jalrorex.reader.pax.core.utils.PaxUtils.bcd2Str
import com.jalrorex.reader.pax.core.utils.PaxUtils.str2Bcd
import com.jalrorex.reader.pax.eseries.PaxESeriesReader
import com.jalrorex.reader.utils.ReaderUtil
import com.pax.gl.pack.ITlv
import com.pax.gl.pack.impl.PaxGLPacker
import com.pax.poslink.ManageResponse

class PaxESeriesEmvCommand(
  private val reader: PaxESeriesReader,
  private val listener: IReaderListener?,
  private val manageResponse: ManageResponse,
  private val readerUtil: ReaderUtil,
  private val context: Context
) : IPaxReaderCommand {

  // quickEmv flag set to true if the offlineDecline occurred.
  private var quickEmv = false
  /**
   * Set only inside parseCreditCardFromReaderResponse and read by execute once the parse has
   * returned null.
   */
  private var declined = false
  private var cancelled = false
  private val logTag = PaxESeriesEmvCommand::class.java.simpleName

  /**
   * Reports exactly one onCardRead result per call. It reports nothing only when the listener is
   * null.
   */
  override suspend fun execute() {

    if (listener == null) {
      NABLog.d(
        logTag, "Unable to execute command. Reader listener is null"
      )
      return
    }

    NABLog.d(logTag, "execute")

    // Parse response
    val creditCard = parseCreditCardFromReaderResponse(manageResponse)

    // A null card can come from a decline, a cancel, missing input, an exception or a missing
    // second-tap response. Declined is checked before cancelled, and only the fallback NOT_ICC
    // case resets the reader's per-transaction flags.
    if (creditCard == null) {
      if (declined) {
        listener.onCardRead(CardReadResult.DECLINED, null)
      } else if (cancelled) {
        listener.onCardRead(CardReadResult.CANCEL, null)
      } else {
        listener.onCardRead(CardReadResult.NOT_ICC, null)
        reader.resetFlagsForEachTransaction()
      }
      return
    }

      // The KSN is checked before the offline-decline step, so a card that fails this check never
      // reaches performOfflineDeclineQuickEmv.
      if (invalidKsn(creditCard.ksn)) {
        listener.onCardRead(CardReadResult.INVALID_ICC_DATA, null)
        return
      }

      // call offline decline to check if the card declined
      NABLog.d(
        logTag, "performOfflineDeclineQuickEmv")
      // Cleared on every run so that a quick EMV result from an earlier run cannot carry over to
      // this card.
      quickEmv = false

      val cardReadResult =  reader.performOfflineDeclineQuickEmv()

      // OFFLINE_DECLINED and DECLINED are handled the same way: the card is still reported as
      // SWIPE_SUCCESS, but it is marked isQuickEmv.
      if (cardReadResult == CardReadResult.OFFLINE_DECLINED || cardReadResult == CardReadResult.DECLINED) {
        quickEmv = true // set quick EMV flag

        // trigger on reader status change which tells terminal
        // to request user to remove card
        listener.onReaderStatusChanged(ReaderStatus.SWIPER_STATUS_EMV_REMOVE_CARD)
      }

      if (quickEmv) {
        NABLog.d(
          logTag, "QuickEmv")
        creditCard.isQuickEmv = true
      }

      listener.onCardRead(CardReadResult.SWIPE_SUCCESS, creditCard)
  }

  /**
   * Runs the full parse again, including the second-tap request to the reader.
   */
  override suspend fun parseCardData(): CreditCard? =
    parseCreditCardFromReaderResponse(manageResponse)

  @VisibleForTesting
  suspend fun parseCreditCardFromReaderResponse(response: ManageResponse): CreditCard? {
    // Any exception returns null without setting declined or cancelled, so execute reports
    // NOT_ICC.
    try {
      val packer = PaxGLPacker.getInstance(context)
      var aid: String? = null
      var pinKey: String? = null
      var encryptedPinBlock: String? = null
      var cardHolderName: String? = null
      var expirationDate: String? = null
      var script8: String? = null
      var cryptogram: String? = null
      val tlv = packer.tlv
      val encTrack2 = response.Track2Data
      val encTrack2Ksn = response.KSN
      val maskedPan = response.MaskedPAN

      // Collects the hex TLV string in this order: first-tap EMV data, then the second tap's EMV
      // data, then the packed extra tags.
      val tlvInputAccountEmv = StringBuilder(response.EMVData)

      // All three inputs must be present. The PIN block is optional.
      if (encTrack2 == null || encTrack2.isEmpty() || encTrack2Ksn == null || encTrack2Ksn.isEmpty() || tlvInputAccountEmv.isEmpty()) {
        NABLog.d(
          logTag, "enc track data and ksn doesn't exist")
        return null
      }

        NABLog.d(
          logTag, "encTrack2 length ${encTrack2.length}")
        NABLog.d(
          logTag, "encTrack2Ksn length ${encTrack2Ksn.length}")
        NABLog.d(
          logTag, "tlvInputAccountEmv length ${tlvInputAccountEmv.length}")

        // SECOND TAP TO READ AUTHORIZED CARD EMV DATA
        val terminalResponse = reader.startSecondScreenEmv()

        // A null terminal response skips this block and ends at the final return null with no flag
        // set.
        terminalResponse?.let {
          if (it.isResponseOk) {

            val manageResponse = it.manageResponse

            val tlvAuthCard = manageResponse?.EMVData
            NABLog.d(
              logTag, "tlvAuthCard length ${tlvAuthCard?.length ?: 0}")

            tlvInputAccountEmv.append(tlvAuthCard)

            // Tlv without C7 and C8
            NABLog.d(
              logTag, "tlv without C7/C8 length ${tlvInputAccountEmv.length}")

            // Type - List
            val tlvList = tlv.createTlvDataObjectList()

            // Type - Enc Track Two
            val dataObjectTrackTwo = tlv.createTlvDataObject()

            // Hex strings are converted with str2Bcd before packing, and the packed bytes are
            // turned back into a hex string with bcd2Str before appending.
            dataObjectTrackTwo.setTag(TAG_ENC_TRACK2)
            dataObjectTrackTwo.setValue(str2Bcd(encTrack2))
            tlvList.addDataObj(dataObjectTrackTwo)

            // Type - Enc Track Two Ksn
            val dataObjectKsn = tlv.createTlvDataObject()

            dataObjectKsn.setTag(TAG_ENC_TRACK2_KSN)
            dataObjectKsn.setValue(str2Bcd(encTrack2Ksn))
            tlvList.addDataObj(dataObjectKsn)

            // Type - Pin Block & Pin KSN
            val pinBlock = manageResponse?.PinBlock
            // PIN tags are added only when the second tap returned both a PIN block and a KSN. If
            // either is null or empty, both tags are left out.
            if (pinBlock.isNullOrEmpty()) {
              // ignore
            } else {
              val pinBlockKsn = manageResponse?.KSN
              if (pinBlockKsn.isNullOrEmpty()) {
                // ignore
              } else {
                NABLog.d(
                  logTag, "PinBlock & PinBlockKsn present")

                // Type - Pin Block Ksn
                val dataObjectPinKsn = tlv.createTlvDataObject()

                dataObjectPinKsn.setTag(TAG_PIN_BLOCK_KSN)
                // This KSN comes from the second-tap response, not the first-tap encTrack2Ksn that
                // was stored under C7.
                dataObjectPinKsn.setValue(str2Bcd(manageResponse?.KSN))
                tlvList.addDataObj(dataObjectPinKsn)

                // Type - Pin Block
                val dataObjectPinBlock = tlv.createTlvDataObject()

                dataObjectPinBlock.setTag(TAG_PIN_BLOCK)
                dataObjectPinBlock.setValue(str2Bcd(manageResponse?.PinBlock))
                tlvList.addDataObj(dataObjectPinBlock)
              }
            }

            // tlv @Pax
            val tlvPayload = tlv.pack(tlvList)

            // Appending above tlv values to contact tlv
            tlvInputAccountEmv.append(bcd2Str(tlvPayload))

            NABLog.d(
              logTag, "onlineProcess tlv length ${tlvInputAccountEmv.length}")

            // Keys are hex tag strings such as "5F20". C7, C8, 99 and C1 are read back from the
            // tags packed just above.
            val tlvMap = BBDeviceController.decodeTlv(tlvInputAccountEmv.toString())

            NABLog.d(
              logTag, "tlv tags ${tlvMap.keys}"
            )

            // get tlv detail information
            cardHolderName = tlvMap["5F20"] //Cardholder Name
            expirationDate = tlvMap["5F24"] // Expiration Date
            script8 = tlvMap["C8"] // Script #8
            val script7 = tlvMap["C7"] // Script #7
            aid = tlvMap["4F"] // AID
            cryptogram = tlvMap["9F26"] // Cryptogram
            encryptedPinBlock = tlvMap["99"] // Encrypted pin block
            pinKey = tlvMap["C1"] // Pin KSN
            val cvmResults = tlvMap["9F34"]

            val creditCard = CreditCard(
              maskedPan,
              cardHolderName,
              script7,
              script8,
              tlvInputAccountEmv.toString(),
              expirationDate,
              aid,
              cryptogram,
              InputType.EMV,
              reader.readerSubBrand
            )

            if (cvmResults != null) {
              creditCard.cvmResults = cvmResults
            }

            // Debit decision: for a debit AID with a PIN block and key, the card is debit and
            // carries both values. For a debit AID without them, it is debit only if the 9F34 CVM
            // results show that offline PIN was performed. For any other AID, it is not debit. A
            // null AID leaves isDebit untouched.
            if (aid != null) {
              if (EmvApplication.isDebitApplication(aid)) {
                if (encryptedPinBlock.isNullOrEmpty() || pinKey.isNullOrEmpty()) {
                  if (!cvmResults.isNullOrEmpty()) {
                    if (readerUtil.isOfflinePINCVMPerformed(cvmResults)) {
                      creditCard.isDebit = true
                    }
                  }
                } else {
                  creditCard.encryptedPinBlock = encryptedPinBlock
                  creditCard.pinKey = pinKey
                  creditCard.isDebit = true
                }
              } else {
                creditCard.isDebit = false
              }
            }
            return creditCard
          }

          // A declined second tap sets the flag that execute reports as DECLINED.
          if (terminalResponse.isResponseDecline) {

            declined = true
            return null
          } else {

            // In this branch isResponseDecline is already false, so declined is cleared here and
            // cancelled follows the response. execute then reports CANCEL or NOT_ICC.
            declined = terminalResponse.isResponseDecline // response error
            cancelled = terminalResponse.isResponseCancel

            if (declined) {
              NABLog.d(
                logTag, "Offline Decline $terminalResponse"
              )
            } else {
              NABLog.d(
                logTag, "POSLink Response not ok $terminalResponse"
              )
            }
          }
        }

      // Reached when the second-tap response is null or is neither ok nor declined.
      return null
    } catch (e: Exception) {
      NABLog.d(logTag, "parse data error $e")
      return null
    }
  }

  companion object {

    /**
     * Single-byte tags for the packed TLV list. The same values are read back as the keys "C1",
     * "99", "C7" and "C8" after decodeTlv.
     */
    private const val TAG_PIN_BLOCK_KSN = 0xC1
    private const val TAG_PIN_BLOCK = 0x99
    private const val TAG_ENC_TRACK2_KSN = 0xC7
    private const val TAG_ENC_TRACK2 = 0xC8

  }
}
