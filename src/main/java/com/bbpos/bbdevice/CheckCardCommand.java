/*
 * Builds and sends the device's check-card request: under the shared CommandSender.LOCK it
 * concatenates hex TLV fields taken from the caller's params into one string, appends the
 * controller's terminal suffix, and wraps the result in an ApduCommand that is stored on the queue
 * and passed to the sender. Any invalid field stops the method through controller.notifyError
 * before a command is built. The cardType entry controls both whether tag DF8546 is added and
 * which command code is sent, and it does so through the shared queue.cardTypeIsZero flag.
 */
package com.bbpos.bbdevice;

import java.util.Hashtable;

class CheckCardCommand extends BaseCommand {

	CheckCardCommand(BbDeviceController controller, CommandQueue queue,
					 CommandContext context) {
		super(controller, queue, context);
	}

	/**
	 * Does nothing and reports nothing when the sender is not connected; the whole build-and-send
	 * sequence runs while holding CommandSender.LOCK.
	 */
	void checkCard(Hashtable<String, Object> params) {
		synchronized (CommandSender.LOCK) {
		if (!CommandSender.isConnected()) {
			return;
		}
		// The DF39 field built from the session key's entry in context.dataMap is always first, so
		// the optional fields below are appended after it in the order of the blocks that follow.
		String pinEntryTimeout = "" + ByteUtil.encodeTlv(
				context.dataMap.get(sender.getSessionKey()), "DF39");

		// This is reset on every call so that a zero card type from an earlier request cannot
		// change the command code chosen at the end of this one.
		queue.cardTypeIsZero = false;

		// With null params the payload holds only the DF39 field followed by the terminal suffix.
		if (params != null) {
			try {
				{
					// Each block follows the same rule: an absent key adds nothing, while a null
					// from encodeTlv counts as invalid input, so the method reports INPUT_INVALID
					// naming the key and returns without changing queue state or sending.
					Object value = params.get("checkCardMode");
					if (value != null) {
						String databse = ByteUtil.encodeTlv(value, "DF0E");
						if (databse != null) {
							pinEntryTimeout += databse;
						} else {
							controller
									.notifyError(
											BbDeviceController.ErrorCode.INPUT_INVALID,
											"Invalid checkCardMode");
							return;
						}
					}
				}
				{
					Object value = params.get("checkCardTimeout");
					if (value != null) {
						String timeOut = ByteUtil.encodeTlv(value, "DF60");
						if (timeOut != null) {
							pinEntryTimeout += timeOut;
						} else {
							controller
									.notifyError(
											BbDeviceController.ErrorCode.INPUT_INVALID,
											"Invalid checkCardTimeout");
							return;
						}
					}
				}
				{
					Object value = params.get("orderID");
					if (value != null) {
						String orderId = ByteUtil.encodeTlv(value, "DF21");
						if (orderId != null) {
							pinEntryTimeout += orderId;
						} else {
							controller
									.notifyError(
											BbDeviceController.ErrorCode.INPUT_INVALID,
											"Invalid orderID");
							return;
						}
					}
				}
				{
					Object value = params.get("randomNumber");
					if (value != null) {
						String randomNumber = ByteUtil.encodeTlv(value, "CA");
						if (randomNumber != null) {
							pinEntryTimeout += randomNumber;
						} else {
							controller
									.notifyError(
											BbDeviceController.ErrorCode.INPUT_INVALID,
											"Invalid randomNumber");
							return;
						}
					}
				}
				{
					Object value = params.get("encPinKey");
					if (value != null) {
						String encPinKey = ByteUtil.encodeTlv(value, "DF8254");
						if (encPinKey != null) {
							pinEntryTimeout += encPinKey;
						} else {
							controller
									.notifyError(
											BbDeviceController.ErrorCode.INPUT_INVALID,
											"Invalid encPinKey");
							return;
						}
					}
				}
				{
					Object value = params.get("encDataKey");
					if (value != null) {
						String encDataKey = ByteUtil.encodeTlv(value, "DF8255");
						if (encDataKey != null) {
							pinEntryTimeout += encDataKey;
						} else {
							controller
									.notifyError(
											BbDeviceController.ErrorCode.INPUT_INVALID,
											"Invalid encDataKey");
							return;
						}
					}
				}
				{
					Object value = params.get("encMacKey");
					if (value != null) {
						String encMacKey = ByteUtil.encodeTlv(value, "DF8256");
						if (encMacKey != null) {
							pinEntryTimeout += encMacKey;
						} else {
							controller
									.notifyError(
											BbDeviceController.ErrorCode.INPUT_INVALID,
											"Invalid encMacKey");
							return;
						}
					}
				}
				{
					Object value = params.get("amount");
					if (value != null) {
						String amount = ByteUtil.encodeTlv(value, "9F02");
						if (amount != null) {
							pinEntryTimeout += amount;
						} else {
							controller.notifyError(BbDeviceController.ErrorCode.INPUT_INVALID,
									"Invalid amount");
							return;
						}
					}
				}

				{
					Object value = params.get("data");
					if (value != null) {
						String data = ByteUtil.encodeTlv(value, "DF8314");
						if (data != null) {
							pinEntryTimeout += data;
						} else {
							controller.notifyError(BbDeviceController.ErrorCode.INPUT_INVALID,
									"Invalid data");
							return;
						}
					}
				}

				{
					Object value = params.get("qrCodeData");
					if (value != null) {
						String qrCodeData = ByteUtil.encodeTlv(value, "DF851F");
						if (qrCodeData != null) {
							pinEntryTimeout += qrCodeData;
						} else {
							controller.notifyError(BbDeviceController.ErrorCode.INPUT_INVALID,
									"Invalid qrCodeData");
							return;
						}
					}
				}

				// An unparsable card type is ignored rather than reported
				try {
					// Unlike the other fields, any exception raised here is swallowed. For
					// example, a String such as "x" makes parseInt throw, so no DF8546 is added,
					// cardTypeIsZero stays false and the request still goes out.
					Object value = params.get("cardType");
					if (value != null) {
						if (value instanceof Integer) {
							if ((Integer) value == 0) {
								queue.cardTypeIsZero = true;
							}

							// On a serial WisePOS_SEVEN with card type 0, DF8546 is left out
							// because the separate CHECK_CARD_SERIAL code is used instead.
							if(!(controller.getConnectionType() == BbDeviceController.ConnectionMode.SERIAL
									&& BBDeviceController.getDeviceModel() == BBDeviceController.DeviceModel.WisePOS_SEVEN
									&& queue.cardTypeIsZero)) {
								// The device value is the card type plus 2. For example, cardType
								// 0 is sent as 2 and cardType 1 is sent as 3.
								String cardType = ByteUtil.encodeTlv(2 + ((Integer) value), "DF8546");
								if (cardType != null) {
									pinEntryTimeout += cardType;
								} else {
									controller.notifyError(BbDeviceController.ErrorCode.INPUT_INVALID,
											"Invalid cardType");
									return;
								}
							}
						} else if (value instanceof String) {
							// A String card type is handled like an Integer after parsing, so "1"
							// is encoded as 3 under DF8546, the same as Integer 1.
							if (Integer.parseInt((String) value) == 0) {
								queue.cardTypeIsZero = true;
							}

							if(!(controller.getConnectionType() == BbDeviceController.ConnectionMode.SERIAL
									&& BBDeviceController.getDeviceModel() == BBDeviceController.DeviceModel.WisePOS_SEVEN
									&& queue.cardTypeIsZero)) {
								String cardType = ByteUtil.encodeTlv(
										2 + Integer.parseInt((String) value), "DF8546");
								if (cardType != null) {
									pinEntryTimeout += cardType;
								} else {
									controller.notifyError(BbDeviceController.ErrorCode.INPUT_INVALID,
											"Invalid cardType");
									return;
								}
							}
						}
					}
				} catch (Exception ex) {
				}

				{
					Object value = params.get("trackKeyGroupIndex");
					if (value != null) {
						String databse = ByteUtil.encodeTlv(value, "DF8941");
						if (databse != null) {
							pinEntryTimeout += databse;
						} else {
							controller
									.notifyError(
											BbDeviceController.ErrorCode.INPUT_INVALID,
											"invalid trackKeyGroupIndex");
							return;
						}
					}
				}
				{
					Object value = params.get("emvKeyGroupIndex");
					if (value != null) {
						String databse = ByteUtil.encodeTlv(value, "DF8940");
						if (databse != null) {
							pinEntryTimeout += databse;
						} else {
							controller
									.notifyError(
											BbDeviceController.ErrorCode.INPUT_INVALID,
											"invalid emvKeyGroupIndex");
							return;
						}
					}
				}
				{
					Object value = params.get("macKeyGroupIndex");
					if (value != null) {
						String databse = ByteUtil.encodeTlv(value, "DF8942");
						if (databse != null) {
							pinEntryTimeout += databse;
						} else {
							controller
									.notifyError(
											BbDeviceController.ErrorCode.INPUT_INVALID,
											"invalid macKeyGroupIndex");
							return;
						}
					}
				}

			} catch (Exception e) {
				// Exceptions thrown while encoding any field other than cardType end up here and
				// are reported with a generic message, and nothing is sent.
				controller.notifyError(BbDeviceController.ErrorCode.INPUT_INVALID,
						"Exception");
				return;
			}
		}

		// The suffix is added after every optional field, including when params is null.
		pinEntryTimeout += controller.getTerminalSuffix();

		// Response tracking is cleared before the new command is installed, so replies are counted
		// from the start for this request.
		queue.waitingResponse = false;
		queue.responseIndex = 0;

		// This is the same three-part test used for DF8546. cardTypeIsZero is only true when
		// cardType parsed to 0, so every other request uses CHECK_CARD.
		if(controller.getConnectionType() == BbDeviceController.ConnectionMode.SERIAL
				&& BBDeviceController.getDeviceModel() == BBDeviceController.DeviceModel.WisePOS_SEVEN
				&& queue.cardTypeIsZero) {
			queue.currentCommand = new ApduCommand(CommandCode.CHECK_CARD_SERIAL,
					(byte) 0, (byte) 0, ByteUtil.hexToBytes(pinEntryTimeout));
		} else {
			queue.currentCommand = new ApduCommand(CommandCode.CHECK_CARD,
					(byte) 0, (byte) 0, ByteUtil.hexToBytes(pinEntryTimeout));
		}

		sender.send(queue.currentCommand);
		}
	}
}
