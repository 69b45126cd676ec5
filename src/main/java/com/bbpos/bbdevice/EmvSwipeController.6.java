package com.bbpos.bbdevice;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

final class EmvSwipeController {
    private static final byte COMMAND_GET_SYSTEM_INFO = 0x0A;
	private static final byte COMMAND_SET_BEEP_MODE = 0x0C;
	private static final byte COMMAND_CHECK_CARD = 0x2A;
	private static final byte COMMAND_SET_PIN_MODE = 0x24;

	private static Context appContext;
	private static Handler handler;
	private static AudioCommandSender commLink;
	private static AudioReceiver audioController;
	private static CommandQueue commandQueue;
	private static DeviceEventReceiver audioReceiver;
	static EmvSwipeController2.EmvListener listener;
	static BbDeviceController deviceController;
	private static boolean initialized;
	static byte[] pendingData;
	static boolean isExternalMode;
    static boolean audioRouted;
	static boolean audioKeepAlive;
	static double amount;
	private static int deviceState;
	private static int apduCount = -1;
	private static boolean amountPending;
    private static String amountText = "0";
	private static String cashbackAmount = "0";
	private static String currencyCode = "";
	private static int blockIndex;
    private static byte[] blockData;
	static boolean awaitingReply;
	static boolean aidLoaded;
	private static int apduIndex;
	private static int commandCursor;
	private static boolean cardPending;
    static final Object lock = new Object();
	static byte[] encodedLabel = {0x43, 0x42, 0x2f, 0x4e, 0x6f, 0x50, 0x61 };
    static final byte[] prefixBytes = new byte[] {-30, -104, -30, 49 };
    private EmvSwipeController2.ConnectionType connectionState = EmvSwipeController2.ConnectionType.NONE;
	private CommandProcessor emvConfig;
	private ClassLoader classLoader;

    private void abortEmvTransaction() {
        if (!waitForResponseData()) {
            return;
        }

        if (isExternalMode) {
            deviceController.abortTransaction();
        } else {
            onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
        }

    }

    private void cancelTransaction() {
        if (waitForResponseData()) {
			// cardPending is cleared before the mode branch, so it is reset in both external and
			// audio modes.
			cardPending = false;
            if (isExternalMode) {
                deviceController.cancel();
                return;
            }
            commandQueue.acquire();
            // The cancel command carries only the command prefix byte as its payload.
            if (!sendCommand(new DeviceCommand((byte) 44,
                    new byte[]{DeviceConfig.commandPrefix}))) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    void notifyKeyExchangeResult(boolean success, Hashtable<String, String> decodeData) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnKeyExchangeResult] " +
                "isSuccess : " + success + ", data : " + decodeData);
        handler.post(() -> notifyPinKeyResult(success, decodeData));
    }

	/**
	 * Unlike the other async entry points, this one does not check for a NONE connection type. It
	 * goes straight to the audio checks, or to the thread in external mode.
	 */
	void abortEmvTransactionAsync() {
		if (!isExternalMode) {
			checkNotDeleted();
			if (!audioReceiver.getMicrophonePlugged()) {
				notifyNoDeviceDetected();
				return;
			} else if (DeviceConfig.busy) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}

		new Thread(this::abortEmvTransaction).start();
	}

	void cancelTransactionAsync() {
		// The entry points share an order: link type first, then, in audio mode only, deletion,
		// microphone and busy checks, and finally the work on a new thread so the caller is not
		// blocked.
		if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
			onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!isExternalMode) {
			checkNotDeleted();
			if (!audioReceiver.getMicrophonePlugged()) {
				notifyNoDeviceDetected();
				return;
			} else if (DeviceConfig.busy) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}

		new Thread(this::cancelTransaction).start();
	}

    void notifyEmvTransactionLog(String[] transactionLogs) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnEmvTransactionLog] " +
                "transactionLogs : " + transactionLogs);
        handler.post(() -> notifyStringArray(transactionLogs));
    }

    void notifyDeviceHere2(boolean isHere) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onDeviceHere] isHere : " + isHere);
        handler.post(() -> notifyDeviceHere(isHere));
    }

    /*
     * Sets the music stream volume, retrying up to 10 times until the reported volume matches
     */
    private void adjustVolume(AudioManager audioManager, final int volume) {
		int attempts = 0;
		do {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
					AudioManager.FLAG_SHOW_UI);
            logMessage2("[adjustVolume] setStreamVolume : " + volume + " (" + AudioManager.STREAM_MUSIC + ")");
            DebugLog.logToBbdevice("[BBDeviceController] [Audio] setStreamVolume: " + volume + " (" + AudioManager.STREAM_MUSIC + ")");

			// The volume is set at least once and at most 10 times. The tenth attempt returns
			// without sleeping or re-reading the volume, so this method gives up after about nine
			// seconds even when the volume never matches.
			if (++attempts >= 10) {
				return;
			}

            // The one-second pause gives the audio system time to apply the change before the loop
            // compares getStreamVolume with the requested value. An interrupt only cuts the pause
            // short.
            try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		} while (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != volume);
	}

	private static void notifyOnlineProcess(String data) {
        DebugLog.trace("onRequestOnlineProcess: " + data);
        listener.onRequestOnlineProcess(data);
    }

	static String getSdkVersion() {
		return "2.13.1-beta3 Build : 1140 (BBDevice " + BbDeviceController.getVersion() + ")";
	}

	/*
	 * Sends the hex data to the device behind two zero bytes
	 */
	private void sendHexData(String data) {
		if (waitForResponseData()) {
			if (isExternalMode) {
				onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
				return;
			}

            // awaitingReply is set before input validation, so it stays true even when the hex
            // check below fails.
            awaitingReply = true;

			commandQueue.acquire();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write((byte) 0);
            stream.write((byte) 0);
			// The queue is already acquired and two zero bytes are already written when invalid
			// hex is rejected here.
			if (!TlvHexUtils.isHexString(data)) {
                onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
				return;
            }
			byte[] dataBytes = TlvHexUtils.hexToBytes(data);
            stream.write(dataBytes, 0, dataBytes.length);
            if (!sendCommand(new DeviceCommand((byte) 120, stream.toByteArray()))) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

	private static void logMessage(String content) {
        DeviceConfig.log(content);
    }

	/*
	 * Sends the hex data to the device behind the command prefix byte
	 */
	private void sendHexDataWithPrefix(String data) {
		if (waitForResponseData()) {
			if (isExternalMode) {
				deviceController.sendHexDataWithPrefix(data);
				return;
			}
			if (!TlvHexUtils.isHexString(data)) {
				onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid HEX string");
				return;
			}
			byte[] dataBytes = TlvHexUtils.hexToBytes(data);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
			stream.write(DeviceConfig.commandPrefix);
            stream.write(dataBytes, 0, dataBytes.length);
			// The queue is acquired only after the hex input has been checked. Invalid input
			// returns without touching the queue.
			commandQueue.acquire();
			if (!sendCommand(new DeviceCommand((byte) 70, stream.toByteArray()))) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
			}
		}
	}

    void sendCommandCode(byte commandCode) {
        commLink.send(new CommandByte(commandCode, (byte) -14));
    }

    void requestPinEntryAsync(boolean isOnline, String pinEntryTimeout) {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

		if (!isExternalMode) {
			checkNotDeleted();
			if (!audioReceiver.getMicrophonePlugged()) {
				notifyNoDeviceDetected();
				return;
			} else if (DeviceConfig.busy) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}

        new Thread(() -> setPinMode(isOnline, pinEntryTimeout)).start();
    }

    boolean isLinkReady() {
        checkNotDeleted();
        return initialized;
    }

    private void sendRawData(byte[] data) {
		if (waitForResponseData()) {
			// When audio is routed and the device is busy, the pending sends and shared state are
			// dropped instead of sending. When routed but not busy, nothing is sent at all.
			if (audioRouted) {
				if (DeviceConfig.busy) {
					commLink.clearPending();
					DeviceConfig.clearState();
					return;
				}
            } else {
                commandQueue.acquire();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(DeviceConfig.commandPrefix);
                stream.write(data, 0, data.length);

                if (!sendCommand(new DeviceCommand((byte) 74, stream.toByteArray()))) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                }
            }
        }
    }

	private static void notifyPinKeyResult(boolean isSuccess, Hashtable decodeData) {
		if (listener instanceof DeviceCallbacks.DeviceListener) {
			((DeviceCallbacks.DeviceListener) listener).onPinKeyResult(isSuccess, decodeData);
		}
	}

    private void requestCardStatus() {
        if (waitForResponseData()) {
            if (isExternalMode) {
                deviceController.requestStatus();
                return;
            }
            commandQueue.acquire();
            if (!sendCommand(new DeviceCommand(COMMAND_CHECK_CARD,
                    new byte[]{DeviceConfig.commandPrefix}))) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    void startEmvTransactionAsync() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

		if (!isExternalMode) {
			checkNotDeleted();
			if (!audioReceiver.getMicrophonePlugged()) {
				notifyNoDeviceDetected();
				return;
            } else if (DeviceConfig.busy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        new Thread(this::stopCurrentCommand).start();
    }

    private void sendEmvData(Hashtable data) {
        if (!waitForResponseData()) {
            return;
        }

		if (isExternalMode) {
			deviceController.sendData(data);
			return;
		}
		onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
    }

    void startCardReadAsync() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
		if (!isExternalMode) {
			checkNotDeleted();
			if (!audioReceiver.getMicrophonePlugged()) {
				notifyNoDeviceDetected();
				return;
			} else if (DeviceConfig.busy) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}

        new Thread(this::sendEndCommand).start();
    }

    void notifyAppSelection(ArrayList<String> appList) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestSelectApplication] " +
                "appList : " + appList);
        // The application count is recorded before the list reaches the listener on the handler
        // thread.
        apduCount = appList.size();
        handler.post(() -> notifySelectApplication(appList));
    }

	/*
     * Sends the command, then blocks until lock is notified and reports whether data arrived
     */
    private void waitForCardData() {
		commandQueue.acquire();
		if (!sendCommand(new DeviceCommand((byte) 80, new byte[]{DeviceConfig.commandPrefix, 0x00, (byte) 0xFA}))) {
			onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
			return;
		}
		// The ack is marked pending only after the command is sent. If sending fails, the method
		// returns without waiting on lock.
		commLink.markAckPending();
		// This blocks the calling thread until another thread calls notify on lock. There is no
		// timeout, so the thread waits for that notify. pendingData is read only after the wait
		// ends.
		synchronized (lock) {
            try {
				lock.wait();
			} catch (InterruptedException e) {
            }
        }
		// A null pendingData after the wake-up is reported as the device being absent. Any
		// non-null value counts as present.
		if (pendingData == null) {
			notifyDeviceHere2(false);
		} else {
			notifyDeviceHere2(true);
        }
    }

	private void startEmvController(ControllerEventRelay listener, Hashtable parameters) {
		if (DeviceConfig.busy) {
			audioRouted = true;
		}
		// audioKeepAlive is true only while finishAudioMode runs and is cleared straight
		// afterwards. audioRouted is set first, when DeviceConfig.busy, so the audio teardown can
		// see it.
		audioKeepAlive = true;
        finishAudioMode();
        audioKeepAlive = false;

        // From here on, the public operations in this class forward to deviceController and skip
        // the audio checks. isExternalMode is set before the controller is built and started.
        isExternalMode = true;
        deviceController = new BbDeviceController(appContext, listener, emvConfig);
        deviceController.setEnabled(true);
        deviceController.start(parameters);
        // pendingAddress is applied only when it is non-empty, and only after start, so the
        // controller is running before it gets an address.
        if (!DeviceConfig.pendingAddress.equals("")) {
            deviceController.setAddress(DeviceConfig.pendingAddress);
        }
    }

	void notifyCapkDetail(AdviceResult capk) {
		DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnCAPKDetail] capk : " + capk);
        handler.post(() -> notifyCapkLoad(capk));
    }

	private void setBeepMode(boolean enabled) {
		if (waitForResponseData()) {
			if (isExternalMode) {
				onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
				return;
			}
			byte[] data = new byte[1];
			// The flag is inverted on the wire: enabled sends 0x00 and disabled sends 0x01.
			if (enabled == true) {
				data[0] = 0x00;
			} else {
				data[0] = 0x01;
			}
			if (!sendCommand(new DeviceCommand(COMMAND_SET_BEEP_MODE, data))) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
			}
		}
	}

	private void resetReader() {
		if (waitForResponseData()) {
			if (isExternalMode) {
				deviceController.reset();
				return;
			}

			if (!sendCommand(new DeviceCommand(COMMAND_GET_SYSTEM_INFO, new byte[] { (byte) 0xFF }))) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
			}
		}
	}

    void notifyDeviceResetAlert2(int timeBeforeReset) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onDeviceResetAlert] " +
                "timeBeforeReset : " + timeBeforeReset);
        // While busy, the alert only deactivates DeviceConfig and the listener is not told.
        if (DeviceConfig.busy) {
			DeviceConfig.setActive(false);
        } else {
            handler.post(() -> notifyDeviceResetAlert(timeBeforeReset));
        }
    }

	private static void notifyListenerState(boolean deviceLinked, String trackMethod) {
		listener.onFlagReceived(deviceLinked, trackMethod);
	}

	/*
	 * Calls internalFunction1 on the OTA controller through reflection
	 */
	void invokeOtaInternal(boolean waitResponse, String length) throws ClassNotFoundException, InvocationTargetException,
            IllegalAccessException, NoSuchMethodException {

		Class<?> otaController = classLoader.loadClass("com.bbpos.bbdevice.ota.BBDeviceOTAController");
		Method[] methodList = otaController.getDeclaredMethods();
		Object controller;
		for (Method method : methodList) {
			// Matches the first declared method named getInstance in any letter case and invokes
			// it statically with two null arguments. If no such method exists, nothing is called
			// and no error is raised.
			if (method.getName().equalsIgnoreCase("getInstance")) {
				method.setAccessible(true);
				controller = method.invoke(null, null, null);
				otaController.getDeclaredMethod("internalFunction1", boolean.class, String.class).invoke(
						controller, waitResponse, length);
				return;
			}
		}
	}

	void notifyEmvLoadLog(String[] loadLogs) {
		DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnEmvLoadLog] loadLogs : " + loadLogs);
		handler.post(() -> notifyStrings(loadLogs));
	}

	void notifyNfcPowerOnResult(boolean success, String atrData, int atrLength) {
		DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnPowerOnNfcResult] isSuccess : " + success +
				", response : " + atrData + ", responseLength : " + atrLength);
	}

    void sendCapk(AdviceResult capk) {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

		if (!isExternalMode) {
			checkNotDeleted();
			if (!audioReceiver.getMicrophonePlugged()) {
				notifyNoDeviceDetected();
				return;
			} else if (DeviceConfig.busy) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}

		new Thread(() -> loadCapk(capk)).start();
	}

    void startCardDetectAsync() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }

		if (!isExternalMode) {
			checkNotDeleted();
			if (!audioReceiver.getMicrophonePlugged()) {
				notifyNoDeviceDetected();
				return;
			} else if (DeviceConfig.busy) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
				return;
			}
		}

        new Thread(this::sendStartCommand).start();
    }

	void releaseResources() {
		// In external mode, a failure while destroying the controller is rethrown as
		// IllegalStateException. In that case isExternalMode stays true and the audio shutdown
		// below does not run.
		if (isExternalMode) {
			try {
				deviceController.destroy();
				deviceController = null;
			} catch (Exception e) {
				throw new IllegalStateException("EmvSwipeController has been deleted already");
			}
			isExternalMode = false;
		} else {
			checkNotDeleted();
		}

		commLink.shutdown();
        audioController.stopRecording();
		unregisterHeadsetReceiver();

		// Shared state is cleared only when busy and audio was not routed to the external
		// controller. A routed session keeps its state.
		if (DeviceConfig.busy && !audioRouted) {
			DeviceConfig.clearState();
		}
	}

	private static void notifyEncryptResult2(boolean success, Hashtable decodeData) {
		if (listener instanceof DeviceCallbacks.DeviceListener) {
			((DeviceCallbacks.DeviceListener) listener).onEncryptResult(success, decodeData);
		}
	}

	private void setPinMode(boolean isOnline, String pinLimit) {
		if (!waitForResponseData()) {
			return;
		}
		if (isExternalMode) {
			deviceController.setPinMode(isOnline, pinLimit);
            return;
        }
		// The PIN mode byte is 0x00 for online and 0x01 for offline. The pinLimit value is passed
		// on only in external mode.
		if (isOnline) {
			byte[] pinData = { (byte) 0x00 };
			if (!sendCommand(new DeviceCommand(COMMAND_SET_PIN_MODE, pinData))) {
				onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
			}
		} else {
			byte[] pinData = { (byte) 0x01 };
			if (!sendCommand(new DeviceCommand(COMMAND_SET_PIN_MODE, pinData))) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    void notifyWaitingForCard(EmvSwipeController2.CardInputMode checkCardMode) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onWaitingForCard] checkCardMode : " + checkCardMode);
        handler.post(() -> notifyCardMode(checkCardMode));
    }

	private static void notifyCardReadStatus(boolean success) {
		if (listener instanceof DeviceCallbacks.DeviceListener) {
			((DeviceCallbacks.DeviceListener) listener).onCardReadStatus(success);
		}
	}

	private static void notifyEncryptPinResult(boolean success, Hashtable decodeData){
		listener.onReturnEncryptPinResult(success, decodeData);
	}

	private static void notifySelectApplication(ArrayList appList) {
		listener.onRequestSelectApplication(appList);
	}

	void notifyCheckCardResult(EmvSwipeController2.SwipeResult checkCardResult, Hashtable<String, String> decodeData) {
		DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnCheckCardResult] " +
				"cardStatus : " + checkCardResult + ", decodeData : " + decodeData);
		handler.post(() -> notifyCheckCardData(checkCardResult, decodeData));
	}

    private static void notifyRawResponse(byte[] data) {
        listener.onDataSent(data);
    }

	/*
     * Sends the key index (tag 9F22) and RID (tag DF824B) as TLV data
     */
	private void sendEmvPublicKey(Hashtable data) {
		if (waitForResponseData()) {
			if (isExternalMode) {
				deviceController.sendPublicKey(data);
				return;
			}
			String rid = (String) data.get("rid");
			String index = (String) data.get("index");
			if (rid == null || index == null) {
				onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "");
				return;
			}
			// This runs only after the null checks, so the validator always receives a table with
			// both "rid" and "index" present.
			if (!CurrencyTable.isValid(data)) {
				onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID, "Invalid input");
				return;
			}
			// TLV values must be whole bytes, so an odd-length index gets a leading zero. For
			// example, "5" becomes "05", giving "9F22" + length("01") + "05" when encodeLength(1)
			// returns "01".
			if (index.length() % 2 != 0) {
				index = "0" + index;
			}
			// The length field counts bytes, not hex characters, hence the division by two after
			// padding.
			index = "9F22" + TlvParser.encodeLength(index.length() / 2) + index;
			if (rid.length() % 2 != 0) {
				rid = "0" + rid;
			}
			rid = "DF824B" + TlvParser.encodeLength(rid.length() / 2) + rid;
			String emvData = index + rid;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			stream.write(DeviceConfig.commandPrefix);
			// Writes emvData.length() / 2 bytes, the count hexToBytes yields for this even-length
			// hex string. Both parts were padded to an even length above, so no nibble is lost.
			stream.write(TlvHexUtils.hexToBytes(emvData), 0, emvData.length() / 2);
			commandQueue.acquire();
			if (!sendCommand(new DeviceCommand((byte) 102, stream.toByteArray()))) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            }
        }
    }

    void sendCommandByte(byte commandCode) {
        commLink.send(new CommandByte(commandCode, (byte) 0));
    }

	private static void notifyCancelCheckCardResult(boolean isNonEmvCard) {
		listener.onReturnCancelCheckCardResult(isNonEmvCard);
	}

	private void sendEmvString(String data) {
		if (!waitForResponseData()) {
			return;
        }

		if (isExternalMode) {
			deviceController.sendString(data);
			return;
		}
		onError(EmvSwipeController2.DeviceErrorCode.CMD_NOT_AVAILABLE, "");
	}

}
