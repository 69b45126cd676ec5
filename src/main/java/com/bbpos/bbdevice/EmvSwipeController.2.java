package com.bbpos.bbdevice;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

final class EmvSwipeController {
    private static Context appContext;
    /*default*/ static EmvSwipeController2.EmvListener listener;
    /*default*/ static BbDeviceController deviceController;
    private static boolean initialized;
    private static CommandGate commandQueue;
    private static AudioReceiver audioController;
    private static AudioCommandSender commLink;
    private static DeviceEventReceiver audioReceiver;
    private static Handler handler;

    /*default*/ static byte[] pendingData;
    /*default*/ static final Object lock = new Object();

    private EmvSwipeController2.ConnectionType connectionState = EmvSwipeController2.ConnectionType.NONE;

    private static String[] hexApduList;
    /*default*/ static boolean awaitingReply;

    private static EmvSwipeController2.TransactionType2 transactionType;
    private static String amountText = "0";
    private static String currencyCode = "";
    /*default*/ static byte[] encodedLabel = new byte[]{(byte) 0x43, (byte) 0x42, (byte) 0x2F, (byte) 0x4E, (byte) 0x6F, (byte) 0x50, (byte) 0x61};
    /*default*/ static double amount;
    /*default*/ static boolean isExternalMode;
    /*default*/ static boolean audioRouted;
    /*default*/ static boolean aidLoaded;
    private static boolean amountPending;
    /*default*/ static boolean audioKeepAlive;
    /*default*/ static final byte[] prefixBytes = new byte[]{-30, -104, -30, 49};

    private static byte[] pendingData2;
    private static int blockIndex;
    private static byte[] blockData;
    /*default*/ static List<byte[]> apduQueue;
    /*default*/ static String[] commandList;
    private static int[] commandIndexes;
    private static int apduIndex;
    private static int commandCursor;
    private static Hashtable<Integer, String> batchResults;
    /*default*/ static Hashtable<Integer, String[]> aidTable;
    private CommandProcessor emvConfig;
    private ClassLoader classLoader;
    private static int deviceState;
    private static boolean audioBusy;

    /*default*/ void notifyReferProcess(final String outMsg) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestReferProcess] pan : " + outMsg);
        // Listener callbacks are posted to the handler so they run on its thread, not on the
        // device I/O thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyEmvTagData(outMsg);
            }
        });
    }

    /*default*/ void notifyVerifyId(final String outMsg) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestVerifyID] tlv : " + outMsg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyEmvError(outMsg);
            }
        });
    }

    /*default*/ void notifyBatchData2(final String outMsg) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnBatchData] tlv : " + outMsg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyBatchData(outMsg);
            }
        });
    }

    /*default*/ void notifyCapkLocation2(final String outMsg) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnCAPKLocation] location : " + outMsg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyCapkLocation(outMsg);
            }
        });
    }

    /*default*/ void notifyEmvReport2(final String outMsg) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnEmvReport] tlv : " + outMsg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyEmvReport(outMsg);
            }
        });
    }

    /*default*/ void notifyReversalData2(final String outMsg) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnReversalData] tlv : " + outMsg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyReversalData(outMsg);
            }
        });
    }

    /*default*/ void notifyTransactionLog(final String outMsg) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnTransactionLog] + tlv : " + outMsg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyStringValue(outMsg);
            }
        });
    }

    /*default*/ void notifyViposApduResult(final String outMsg) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnViposExchangeApduResult] apdu : " + outMsg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyEmvInfo(outMsg);
            }
        });
    }

    /*default*/ void sendCommand2(final String tlv) {
        // This guard is shared by the send methods. With no connection it reports
        // COMM_LINK_UNINITIALIZED. Outside external mode it also requires the mic to be plugged
        // and no busy command. The work then runs on a new thread so the caller is not blocked.
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (!isExternalMode) {
                checkNotDeleted();
                if (!audioReceiver.getMicrophonePlugged()) {
                    notifyNoDeviceDetected();
                    return;
                }

                if (DeviceConfig.busy) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }

            // The TLV read runs off the calling thread.
            new Thread(() -> EmvSwipeController.this.readEmvTag(tlv)).start();
        }
    }

    /*default*/ void sendSecondaryCommand(final String hex) {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (!isExternalMode) {
                checkNotDeleted();
                if (!audioReceiver.getMicrophonePlugged()) {
                    notifyNoDeviceDetected();
                    return;
                }

                if (DeviceConfig.busy) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }

            new Thread(() -> EmvSwipeController.this.sendHexData(hex)).start();
        }
    }

    /*default*/ void sendPinEntry(final String pin) {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (!isExternalMode) {
                checkNotDeleted();
                if (!audioReceiver.getMicrophonePlugged()) {
                    notifyNoDeviceDetected();
                    return;
                }

                if (DeviceConfig.busy) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }

            // The PIN must be 4 to 12 digits. A value that fails reports INPUT_INVALID_FORMAT and
            // then restarts card reading instead of sending anything.
            if (!Pattern.matches("\\d{4,12}", pin)) {
                onError(EmvSwipeController2.DeviceErrorCode.INPUT_INVALID_FORMAT, "");
                startReadCard();
            } else {
                new Thread(() -> EmvSwipeController.this.sendDigitsCommand(pin)).start();
            }
        }
    }

    /*default*/ void sendAmount(final String amount) {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (!isExternalMode) {
                checkNotDeleted();
                if (!audioReceiver.getMicrophonePlugged()) {
                    notifyNoDeviceDetected();
                    return;
                }

                if (DeviceConfig.busy) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }

            // The amount must be exactly 12 characters. It is read as six two-digit decimal pairs,
            // one byte per pair.
            if (amount.length() != 12) {
                onError(
                    EmvSwipeController2.DeviceErrorCode.INPUT_INVALID_FORMAT,
                    ""
                );
            } else {
                final byte[] buffer;
                try {
                    buffer = new byte[amount.length() / 2];

                    // Each pair is parsed as a decimal number, not as hex. For "000000001234" the
                    // buffer is {0, 0, 0, 0, 12, 34}. Text that does not parse ends in
                    // INPUT_INVALID_FORMAT, and no thread is started.
                    for (int idx = 0; idx < amount.length() - 1; idx += 2) {
                        buffer[idx / 2] = (byte) (Integer.parseInt(amount.substring(idx, idx + 2)) & 0xff);
                    }
                } catch (Exception e) {
                    onError(
                        EmvSwipeController2.DeviceErrorCode.INPUT_INVALID_FORMAT,
                        ""
                    );
                    return;
                }

                // Both the original text and the packed bytes go to the sender.
                new Thread(() -> EmvSwipeController.this.sendRawCommand(amount, buffer)).start();
            }
        }
    }

    /*default*/ void collectResponse(final String hex) {
        // The reply is stored under the index of the command that produced it, and then the cursor
        // moves to the next APDU in hexApduList.
        batchResults.put(commandIndexes[apduIndex], hex);
        apduIndex++;
        if (apduIndex < hexApduList.length) {
            startNextCommand();
        }

        // When every APDU has answered, the last reply is written again under the final index. A
        // reply not ending in status "9000" stops the sequence and reports what was collected.
        // Otherwise the next command in commandList runs.
        if (apduIndex >= hexApduList.length) {
            batchResults.put(commandIndexes[apduIndex - 1], hex);
            if (!hex.endsWith("9000")) {
                notifyBatchExchangeApduResult(batchResults);
            } else {
                continueCommandSequence();
            }
        }
    }

    /*default*/ void handleResponse(final String hex) {
        if (commandList != null) {
            // This uses apduIndex - 1, so it assumes at least one APDU of the batch was already
            // sent. With no commandList the reply is treated as a single exchange and reported
            // directly.
            batchResults.put(commandIndexes[apduIndex - 1], hex);
            if (!hex.endsWith("9000")) {
                notifyBatchExchangeApduResult(batchResults);
            } else {
                continueCommandSequence();
            }
        } else {
            notifyViposApduResult(hex);
        }
    }

    /*default*/ void notifyBatchDataDetected() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onBatchDataDetected]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDeviceReady();
            }
        });
    }

    /*default*/ void notifyDevicePlugged() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onDevicePlugged]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDeviceClosed();
            }
        });
    }

    /*default*/ void notifyDeviceUnplugged() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onDeviceUnplugged]");
        // Errors from the OTA call are ignored, so the unplug handling still clears pending
        // commands and notifies the app.
        if (EmvSwipeController2.otaSupported) {
            try {
                invokeOtaInternal(true, "");
            } catch (Throwable e) {
            }
        }
        // Commands queued for the unplugged device are dropped before the app hears about it.
        commLink.clearPending();

        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyCancelled();
            }
        });
    }

    /*default*/ void notifyEnterStandbyMode() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onEnterStandbyMode]");
        // While a command is busy, this event only clears the busy flag and is not passed on to
        // the listener.
        if (DeviceConfig.busy) {
            DeviceConfig.setBusy(false);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyEnterStandby();
                }
            });
        }
    }

    /*default*/ void notifyNoDeviceDetected() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onNoDeviceDetected]");
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDeviceError();
            }
        });
    }

    /*default*/ void notifyOnlineProcessData() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onOnlineProcessDataDetected]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDeviceReset();
            }
        });
    }

    /*default*/ void notifyPowerButtonPressed2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onPowerButtonPressed]");
        // Same rule as standby: a busy command absorbs the event by clearing the flag.
        if (DeviceConfig.busy) {
            DeviceConfig.setBusy(false);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyPowerButtonPressed();
                }
            });
        }
    }

    /*default*/ void notifyPowerDown2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onPowerDown]");
        // Same rule as standby: a busy command absorbs the event by clearing the flag.
        if (DeviceConfig.busy) {
            DeviceConfig.setBusy(false);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyPowerDown();
                }
            });
        }
    }

    /*default*/ void notifyCheckServerConnectivity() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestCheckServerConnectivity]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyCardEvent();
            }
        });
    }

    /*default*/ void notifyClearDisplay2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestClearDisplay]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyClearDisplay();
            }
        });
    }

    /*default*/ void notifyFinalConfirm2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestFinalConfirm]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyFinalConfirm();
            }
        });
    }

    /*default*/ void notifyPinEntry() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestPinEntry]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyTransactionDone();
            }
        });
    }

    /*default*/ void notifySelectAccountType2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestSelectAccountType]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifySelectAccountType();
            }
        });
    }

    /*default*/ void notifySetAmount2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestSetAmount]");
        // With a transaction type already set, the amount request is answered by polling again
        // instead of asking the app. Otherwise amountPending is set, outside external mode only,
        // before the app is asked.
        if (transactionType != null) {
            startPolling2();
        } else {
            if (!isExternalMode) {
                amountPending = true;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifySetAmount();
                }
            });
        }
    }

    /*default*/ void notifyStartEmv2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestStartEmv]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyStartEmv();
            }
        });
    }

    /*default*/ void notifyTerminalTime2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onRequestTerminalTime]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyTerminalTime();
            }
        });
    }

    /*default*/ void notifyReversalDataDetected() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReversalDataDetected]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyCardInserted();
            }
        });
    }

    /*default*/ void notifySessionInitialized2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onSessionInitialized]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifySessionInitialized();
            }
        });
    }

    /*default*/ void notifyUsbConnected2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onUsbConnected]");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyUsbConnected();
            }
        });
    }

    /*default*/ void notifyUsbDisconnected2() {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onUsbDisconnected]");
        // OTA failures are ignored, so the disconnect notification is always posted.
        if (EmvSwipeController2.otaSupported) {
            try {
                invokeOtaInternal(true, "USB disconnected");
            } catch (Throwable e) {
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyUsbDisconnected();
            }
        });
    }

    /*default*/ void startCardRead() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (!isExternalMode) {
                checkNotDeleted();
                if (!audioReceiver.getMicrophonePlugged()) {
                    notifyNoDeviceDetected();
                    return;
                }

                if (DeviceConfig.busy) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }

            new Thread(() -> EmvSwipeController.this.readStatus()).start();
        }
    }

    /*default*/ void startCardReadAlt() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            if (!isExternalMode) {
                checkNotDeleted();
                if (!audioReceiver.getMicrophonePlugged()) {
                    notifyNoDeviceDetected();
                    return;
                }

                if (DeviceConfig.busy) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }

            new Thread(() -> EmvSwipeController.this.cancelOperation()).start();
        }
    }

    /*default*/ void cancelTransaction2() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else {
            // In external mode the device controller cancels everything. In both modes the status
            // text is then cleared and the config is applied again.
            if (isExternalMode) {
                deviceController.cancelAll();
            } else {
                checkNotDeleted();
            }

            DeviceConfig.statusText = "";
            applyConfig(true);
        }
    }

    /*default*/ void resetMode() {
        connectionState = EmvSwipeController2.ConnectionType.NONE;
    }

    /*default*/ void closeDevice() {
        if (!isExternalMode) {
            checkNotDeleted();
        }

        // audioBusy is raised before pending commands are cleared.
        audioBusy = true;
        commLink.clearPending();
    }

    public void suspendEmv() {
        if (isExternalMode) {
            deviceController.pauseSession();
        }
    }

    /*default*/ void startPolling2() {
        // Unlike the other senders, this does not check the connection mode or external mode.
        if (!audioReceiver.getMicrophonePlugged()) {
            notifyNoDeviceDetected();
        } else {
            if (DeviceConfig.busy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            } else {
                new Thread(() -> EmvSwipeController.this.resetTransaction2()).start();
            }
        }
    }

    /*default*/ void sendNextDataBlock() {
        // Data goes out in blocks of 0xf0 (240) bytes, and blockIndex picks the block. For 500
        // bytes of blockData, block 0 covers bytes 0..239, block 1 covers 240..479, block 2 holds
        // the last 20 bytes, and block 3 sends nothing.
        final int offset = 0xf0 * blockIndex;
        int count = 0xf0;
        // The last block is cut short so the copy never reads past the end of blockData.
        if (offset + count > blockData.length) {
            count = blockData.length - offset;
        }

        // Once offset is at or past the end, count is zero or negative, so nothing is sent and no
        // thread is started.
        if (count > 0) {
            final byte[] chunk = new byte[count];
            System.arraycopy(blockData, offset, chunk, 0, count);
            // The chunk is a fresh copy, so the sending thread does not depend on later changes to
            // blockData.
            new Thread(() -> EmvSwipeController.this.sendRawData(chunk, chunk.length)).start();
        }
    }

    /*default*/ void continueCommandSequence() {
        // Commands continue only while aidTable and commandList exist and the cursor is inside
        // commandList. Otherwise the results collected so far are reported as final.
        if (aidTable != null && commandList != null && commandCursor < commandList.length) {
            if (!isExternalMode) {
                checkNotDeleted();
                if (!audioReceiver.getMicrophonePlugged()) {
                    notifyNoDeviceDetected();
                    return;
                }

                if (DeviceConfig.busy) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                    return;
                }
            }

            new Thread(() -> EmvSwipeController.this.sendHexCommand()).start();
        } else {
            notifyBatchExchangeApduResult(batchResults);
        }
    }

    /*default*/ void startNextCommand() {
        if (!isExternalMode) {
            checkNotDeleted();
            if (!audioReceiver.getMicrophonePlugged()) {
                notifyNoDeviceDetected();
                return;
            }

            if (DeviceConfig.busy) {
                onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                return;
            }
        }

        new Thread(() -> EmvSwipeController.this.sendHexApduBatch()).start();
    }

    /*default*/ void startAudio() {
        // Audio can be started only from mode NONE. The mode is set to AUDIO first, so a second
        // call in the meantime gets INVALID_FUNCTION_IN_CURRENT_MODE.
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            setConnectionMode(EmvSwipeController2.ConnectionType.AUDIO);
            if (isExternalMode) {
                deviceController.startAudioMode();
            } else {
                checkNotDeleted();
                commLink.start2();

                try {
                    audioController.startRecording();
                } catch (Exception e) {
                    commLink.shutdown();
                    resetMode();

                    onError(
                            EmvSwipeController2.DeviceErrorCode.FAIL_TO_START_AUDIO,
                            ""
                    );
                }

                // The volume is adjusted even after a recording failure.
                adjustVolume();
            }
        } else {
            onError(
                    EmvSwipeController2.DeviceErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE,
                    ""
            );
        }
    }

    /*default*/ void stopAudioPlayback() {
        if (getMode() == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.DeviceErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (getMode() != EmvSwipeController2.ConnectionType.AUDIO) {
            onError(EmvSwipeController2.DeviceErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
        } else {
            // The stored amount is cleared whenever audio mode is released, including when the
            // later mic or busy check fails.
            amount = 0;
            if (isExternalMode) {
                deviceController.releaseAudioMode();
            } else {
                checkNotDeleted();
                if (!audioReceiver.getMicrophonePlugged()) {
                    notifyNoDeviceDetected();
                } else if (DeviceConfig.busy) {
                    onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
                } else {
                    // The link is restarted, shut down and then started again, before the state
                    // reset runs on its own thread.
                    commandQueue.open();
                    commLink.shutdown();
                    commLink.start2();
                    new Thread(() -> EmvSwipeController.this.resetState()).start();
                }
            }
        }
    }

    /*default*/ void finishAudioMode() {
        if (getMode() == EmvSwipeController2.ConnectionType.AUDIO) {
            // With audioKeepAlive set, OTA is not ended and the mode stays AUDIO after the link
            // stops.
            if (!audioKeepAlive && EmvSwipeController2.otaSupported) {
                try {
                    invokeOtaInternal(true, "");
                } catch (Throwable e) {
                }
            }

            if (isExternalMode) {
                deviceController.stopAudioMode();
                resetMode();
            } else {
                checkNotDeleted();

                commLink.shutdown();
                audioController.stopRecording();
                // Busy is cleared here only when audio is not routed.
                if (DeviceConfig.busy && !audioRouted) {
                    DeviceConfig.clearBusy();
                }

                if (!audioKeepAlive) {
                    resetMode();
                }
            }
        } else {
            onError(EmvSwipeController2.DeviceErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
        }
    }

    private void setVolumeToZero(AudioManager audioManager) {
        // The music stream is set to volume 0, and the system volume UI is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
        int v = 5;
        logMessage2("[adjustVolume] setStreamVolume : " + 0 + " (" + v + ")");
    }

    private static void deliverByteArray(byte[] value) {
        listener.onBytesAcknowledged(value);
    }

    private static void deliverTerminalSettingsResult(Hashtable hashtable) {
        listener.onReturnUpdateTerminalSettingsResult(hashtable);
    }

    private static void deliverTerminalData(Hashtable hashtable) {
        listener.onTagsReceived(hashtable);
    }

    /*default*/ void notifyReversalDataByteArray(final byte[] data) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnReversalDataByteArray] tlv : " + TlvHexUtils.bytesToHex(data));
        // The bytes are copied before posting, so later changes to the caller's array cannot reach
        // the listener.
        final byte[] copy = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            copy[i] = data[i];
        }

        handler.post(() -> deliverByteArray(copy));
    }

    /*default*/ void notifyCapkUpdateResult(final boolean isSuccess) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnUpdateCAPKResult] isSuccess : " + isSuccess);

        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyUpdateCapkResult(isSuccess);
            }
        });
    }

    /*default*/ boolean waitForResponseData() {
        // Data already received is reused, and no request is sent.
        if (pendingData != null) {
            return true;
        }

        // A failed send is reported as DEVICE_BUSY, and the method returns at once without
        // waiting.
        DeviceCommand command = new DeviceCommand((byte) 0x50, new byte[]{DeviceConfig.statusByte, 0x00, (byte) 0xfa});
        if (!sendCommand(command)) {
            onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
            return false;
        }

        // This blocks the calling thread until another thread calls notify on lock. An interrupt
        // ends the wait early, and the result then depends only on whether pendingData was filled.
        synchronized (lock) {
            try {
                lock.wait();
            } catch (InterruptedException e) {
            }
        }

        return pendingData != null;
    }

    /*default*/ void notifyTerminalSettingsResult(final Hashtable<String, EmvSwipeController2.TerminalSettingStatus> status) {
        DebugLog.logToEmvSwipe("[EmvSwipe] [onReturnUpdateTerminalSettingsResult] data : " + status);
        handler.post(() -> deliverTerminalSettingsResult(status));
    }

    /*default*/ void sendTextCommand(final String text) {
        // The busy check below also applies in external mode, after the text has already been
        // sent.
        if (isExternalMode) {
            deviceController.dispatchText(text);
        } else {
            checkNotDeleted();
        }

        if (!DeviceConfig.busy) {
            new Thread(() -> EmvSwipeController.this.logMessage(text)).start();
        } else {
            onError(EmvSwipeController2.DeviceErrorCode.DEVICE_BUSY, "");
        }
    }
}
