/*
 * Loads encrypted keys onto the device in one of two forms chosen by which keys the params
 * contain. Under CommandSender.LOCK it encodes the chosen fields as hex TLV strings, concatenates
 * them, wraps the bytes in an ApduCommand stored on the queue, and sends it. Any field that fails
 * to encode is reported as INPUT_INVALID with an empty message, and nothing is sent.
 */
package com.bbpos.bbdevice;

import java.util.Hashtable;

class LoadKeysCommand extends BaseCommand {

	LoadKeysCommand(BbDeviceController controller, CommandQueue queue,
					CommandContext context) {
		super(controller, queue, context);
	}

	/**
	 * Returns silently when the sender is not connected; otherwise exactly one command is sent
	 * unless a field fails to encode.
	 */
	void loadEncryptedKeys(Hashtable<String, String> params) {
		synchronized (CommandSender.LOCK) {
		if (!CommandSender.isConnected()) {
			return;
		}
		String hex = "";

		// All three of index, encSK and kcv must be present for the indexed form. If any one is
		// missing, the call falls through to the other form even when the other two are given.
		if (params.containsKey("index") && params.containsKey("encSK") && params.containsKey("kcv")) {
			try {
				{
					Object value = params.get("index");
					if (value != null) {
						String index = ByteUtil.encodeTlv(value, "DF47");
						if (index != null) {
							hex += index;
						} else {
							// Every failure in this method reports an empty message and returns
							// before queue.currentCommand is replaced.
							controller.notifyError(BbDeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
					}
				}

				{
					Object value = params.get("encSK");
					if (value != null) {
						String encSK = ByteUtil.encodeTlv(value, "DF4A");
						if (encSK != null) {
							hex += encSK;
						} else {
							controller.notifyError(BbDeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
					}
				}


				{
					Object value = params.get("kcv");
					if (value != null) {
						String kcv = ByteUtil.encodeTlv(value, "DF4B");
						if (kcv != null) {
							hex += kcv;
						} else {
							controller.notifyError(BbDeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
					}
				}

			} catch (Exception e) {
				controller.notifyError(BbDeviceController.ErrorCode.INPUT_INVALID, "");
				return;
			}

			// Only responseIndex is reset here before the new command becomes current.
			queue.responseIndex = 0;
			queue.currentCommand = new ApduCommand(
					CommandCode.LOAD_ENCRYPTED_KEYS_INDEX, (byte) 0, (byte) 0,
					ByteUtil.hexToBytes(hex));
			sender.send(queue.currentCommand);
		} else {
			// Each of the four keys is optional and skipped when absent. With none of them
			// present, hex stays "" and a LOAD_ENCRYPTED_KEYS command is still built from it and
			// sent.
			try {
				{
					Object value = params.get("encDataKey");
					if (value != null) {
						String encDataKey = ByteUtil.encodeTlv(value, "DF8255");
						if (encDataKey != null) {
							hex += encDataKey;
						} else {
							controller.notifyError(BbDeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
					}
				}

				{
					Object value = params.get("encPinKey");
					if (value != null) {
						String encPinKey = ByteUtil.encodeTlv(value, "DF8254");
						if (encPinKey != null) {
							hex += encPinKey;
						} else {
							controller.notifyError(BbDeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
					}
				}
				{
					Object value = params.get("encMacKey");
					if (value != null) {
						String encMacKey = ByteUtil.encodeTlv(value, "DF8256");
						if (encMacKey != null) {
							hex += encMacKey;
						} else {
							controller.notifyError(BbDeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
					}
				}
				{
					Object value = params.get("data");
					if (value != null) {
						// In this command the data entry is encoded under DF827D, whereas
						// CheckCardCommand encodes its data entry under DF8314.
						String data = ByteUtil.encodeTlv(value, "DF827D");
						if (data != null) {
							hex += data;
						} else {
							controller.notifyError(BbDeviceController.ErrorCode.INPUT_INVALID, "");
							return;
						}
					}
				}

			} catch (Exception e) {
				controller.notifyError(BbDeviceController.ErrorCode.INPUT_INVALID, "");
				return;
			}

			queue.responseIndex = 0;
			queue.currentCommand = new ApduCommand(CommandCode.LOAD_ENCRYPTED_KEYS,
					(byte) 0, (byte) 0, ByteUtil.hexToBytes(hex));
			sender.send(queue.currentCommand);
		}
		}
	}
}
