/*
 * Implements the host side of a framed serial protocol over a Transport. Outgoing packs are split
 * into frames, and each frame is resent until the peer answers with an ACK confirm frame. Incoming
 * packs are rebuilt from data frames, each answered with ACK or NAK. Every frame holds STX, a
 * header type, a two-byte pack number, a two-byte frame number, a two-byte length, the payload, an
 * XOR LRC over all bytes before it, and an ETX byte that marks the frame as last or not. Pack
 * number 0 marks confirms, 1 sync, 2 out-of-step, 3 reports, 4 cancel, and 1000 or more data
 * packs; the shared packNo, frameNo, packSize and frameSize counters are set by a sync exchange.
 */
package app.ecr.protocol;

import android.os.SystemClock;

import app.protocol.error.ProtocolException;
import app.protocol.transport.Transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EcrProtocolHost {

    private byte MSG_HEADER_TYPE = 0x01;
    private byte MSG_STX = 0x02;
    /**
     * ETX_NEXT ends a frame that has more frames after it in the same pack; ETX_END ends the last
     * frame.
     */
    private byte MSG_ETX_NEXT = 0x17;
    private byte MSG_ETX_END = 0x03;
    private byte MSG_ACK = 0x06;
    private byte MSG_NAK = 0x15;
    /**
     * packSize and frameSize stay -1 until a sync response fills them, and sendPack syncs first
     * while either is not positive.
     */
    int packSize = -1;
    int frameSize = -1;
    /**
     * packNo starts at 1000, the first data pack number, and receivePack advances it after each
     * complete pack; frameNo is the 1-based frame being sent or expected.
     */
    int packNo = 1000;
    int frameNo = 0;
    private Transport connection;
    private ReportHandler reportHandler;


    /**
     * Carries one accepted data frame out of receiveDataFrame, with hasMore set from that frame's
     * ETX byte.
     */
    private class RecvResult {
        private byte[] payload;
        private boolean hasMore;
    }

    /**
     * Raw parts filled in place by receiveFrame: the 8-byte header, the payload whose length is
     * given in the header, and a 2-byte tail of LRC then ETX.
     */
    private class Frame {
        private byte[] head;
        private byte[] data;
        private byte[] tail;
    }

    public EcrProtocolHost(Transport dev, ReportHandler handler) {
        connection = dev;
        reportHandler = handler;
        // Starts with unknown sizes, so the first send always runs a sync before any data frame.
        resetState();
    }

    private void resetState() {
        packSize = -1;
        frameSize = -1;
        packNo = 1000;
        frameNo = 0;
    }

    /**
     * XORs length bytes starting at offset. Because a block XORed with its own LRC gives 0,
     * receiveFrame checks a frame by XORing header, data and LRC byte and expecting 0. Example:
     * bytes 0x02, 0x01 give 0x03.
     */
    private byte computeLrc(byte[] data, int offset, int length) {
        byte lrc = 0;
        for (int i = 0; i < length; i += 1) {
            lrc = (byte) (lrc ^ data[i + offset]);
        }
        return lrc;
    }

    private boolean isConnected() {
        if (connection == null)
            return false;
        return connection.isReady();
    }

    /**
     * Called just before receiveFrame throws -106 or -105; waits 500 ms and then calls cancel on
     * the transport, so the next read starts after that pause.
     */
    private void flushGarbage() {
        if (isConnected()) {
            EcrLog.debug("EcrProtocolHost", "clearFlush clearing incoming garbage bytes");
            SystemClock.sleep(500);
            connection.cancel();
        }
    }

    /**
     * Returns 0 when the peer ACKs, or 1 after a resync forced by a mismatched confirm; sendPack
     * restarts the whole pack on 1. Throws -101 if the confirm read failed with -110 or -108, and
     * -102 after three attempts ended in NAK or other read errors.
     */
    private int sendFrame(byte[] sendData, boolean isLastData) throws ProtocolException {
        if (!isConnected()) {
            EcrLog.warn("EcrProtocolHost", "sendFrame isConnect false");
            throw new ProtocolException(-100);
        }

        EcrLog.debug("EcrProtocolHost", "sendFrame try to send package " + packNo + " frame " + frameNo);
        // A frame is 10 bytes longer than its payload: 8 header bytes, the LRC and the ETX.
        // Example: a 3-byte payload gives 13 bytes, with the LRC at index 11 covering indexes 0 to
        // 10 and the ETX at 12.
        byte[] frameData = new byte[sendData.length + 10];

        frameData[0] = MSG_STX; //STX
        frameData[1] = MSG_HEADER_TYPE; //headerType
        // Numbers are written big-endian; packNo 1000 becomes 0x03, 0xE8.
        frameData[2] = (byte) (packNo >> 8); //packetNO
        frameData[3] = (byte) (packNo); //packetNO
        frameData[4] = (byte) (frameNo >> 8); //serialNO
        frameData[5] = (byte) (frameNo); //serialNO
        frameData[6] = (byte) (sendData.length >> 8); // mLen
        frameData[7] = (byte) (sendData.length); // mLen
        System.arraycopy(sendData, 0, frameData, 8, sendData.length); //data
        // The LRC covers STX through the payload; the ETX byte is outside it.
        frameData[sendData.length + 8] = computeLrc(frameData, 0, sendData.length + 8); //LRC

        if (isLastData) {
            frameData[sendData.length + 9] = MSG_ETX_END; // ETX_END
        } else {
            frameData[sendData.length + 9] = MSG_ETX_NEXT; // ETX_NEXT
        }
        EcrLog.debug("EcrProtocolHost", "sendFrame current frame data: " + HexUtil.toHex(frameData));

        byte ecrCode;
        int tryNum = 0;
        // A NAK, or a caught exception other than -110 and -108, falls through to the next of at
        // most three sends.
        while (tryNum < 3) {
            tryNum++;
            try {
                // The transport is cancelled before every send, including the first.
                connection.cancel();
                if (tryNum > 1) {
                    EcrLog.debug("EcrProtocolHost", "sendFrame re-sending data... countdown:" + (tryNum + 1));
                } else {
                    EcrLog.debug("EcrProtocolHost", "sendFrame sending data...");
                }
                connection.send(frameData);
                EcrLog.debug("EcrProtocolHost", "sendFrame waiting for resp ACK/NAK...");
                // receiveConfirm yields ACK, NAK, or 0 when the peer's confirm names another frame
                // or the peer reports being out of step.
                ecrCode = receiveConfirm(frameNo);
                if (ecrCode == MSG_ACK) {
                    EcrLog.debug("EcrProtocolHost", "sendFrame has recved ACK, send package: " + packNo + " frame: " + frameNo + " sucess");
                    return 0;
                }
                if (ecrCode == MSG_NAK) {
                    EcrLog.debug("EcrProtocolHost", "sendFrame recved NAK, resend frame:" + frameNo + ", continue...");
                } else if (ecrCode == 0) {
                    EcrLog.warn("EcrProtocolHost", "sendFrame recved NAK, need sync:" + frameNo + ", continue...");
                    syncWithSlave();
                    return 1;
                }
            } catch (ProtocolException e) {
                // These two codes end the retry loop at once as -101; codes such as -104, -105 and
                // -106 only use up one attempt.
                if (e.getExceptionCode() == -110) {
                    throw new ProtocolException(-101);
                } else if (e.getExceptionCode() == -108) {
                    throw new ProtocolException(-101);
                }
                EcrLog.error("EcrProtocolHost", "sendFrame EcrProtocolException: " + e.getLocalizedMessage());
                EcrLog.error("EcrProtocolHost", "sendFrame recvMsg error (timeout(recv nothing,not enough data), data format error, lrc check error), try resend fram");
            }
        }
        // try 3 times, there is a protocol error
        EcrLog.error("EcrProtocolHost", "sendFrame retry recv frame fail");
        throw new ProtocolException(-102);
    }

    /**
     * Reads frames until a usable confirm arrives, with no attempt limit; it ends only by
     * returning or when receiveFrame throws. Frames with pack number 1000 or more, or any
     * unhandled pack number, are skipped, and a confirm whose data is not a single ACK or NAK byte
     * is also skipped.
     */
    private byte receiveConfirm(int currentFrameNo) throws ProtocolException {
        EcrLog.warn("EcrProtocolHost", "recvConfirm confirm frame:" + currentFrameNo);
        Frame recvData = new Frame();

        while (true) {
            receiveFrame(recvData);
            short peerPackNo = HexUtil.readShort(recvData.head, 2);
            short peerFrameNo = HexUtil.readShort(recvData.head, 4);

            EcrLog.debug("EcrProtocolHost", "recvConfirm peerPackNo = " + peerPackNo + ",peerFrameNo:" + peerFrameNo);

            if (peerPackNo >= 1000) {
                EcrLog.warn("EcrProtocolHost", "recvConfirm  frame is not confirm frame, retry to recv confirm  frame ");
                continue;
            } else if (peerPackNo == 0) {
                // A confirm for a different frame number returns 0 so the caller resyncs rather
                // than guessing which frame was confirmed.
                if (currentFrameNo != peerFrameNo) {
                    EcrLog.warn("EcrProtocolHost", "recvConfirm frame number dose not match, do sync");
                    return 0;

                }

                if ((recvData.data.length != 1) ||
                        (recvData.data[0] != MSG_ACK && recvData.data[0] != MSG_NAK)) {
                    EcrLog.warn("EcrProtocolHost", "recvConfirm frame data invalid, data is not 0x06 or 0x15");
                    continue;

                }
                return recvData.data[0];
            } else if (peerPackNo == 2) {
                EcrLog.warn("EcrProtocolHost", "recvConfirm recv out step frame, do sync");
                return 0;
            } else {
                EcrLog.warn("EcrProtocolHost", "recvConfirm frame number dose not match, peerPackNo:" + peerPackNo + ", continue..");
            }
        }

    }

    /**
     * Reads the 8-byte header, then as many data bytes as bytes 6-7 of the header state, then the
     * 2-byte tail. Throws -104 on any short or null read, -106 on a bad STX, header type or ETX,
     * and -105 on an LRC mismatch, flushing first for the last two.
     */
    private void receiveFrame(Frame recvData) throws ProtocolException {
        if (!isConnected()) {
            EcrLog.warn("EcrProtocolHost", "recvFrame isConnect false");
            throw new ProtocolException(-100);
        }

        EcrLog.warn("EcrProtocolHost", "recvFrame");
        recvData.head = connection.receive(8);
        if (recvData.head == null || recvData.head.length != 8) {
            EcrLog.error("EcrProtocolHost", "recvFrame  receive head fail");
            throw new ProtocolException(-104);
        }

        EcrLog.debug("EcrProtocolHost", "recvFrame head = " + HexUtil.toHex(recvData.head));

        if (recvData.head[0] != MSG_STX || recvData.head[1] != MSG_HEADER_TYPE) {
            EcrLog.error("EcrProtocolHost", "recvFrame receive head fail, first byte is not stx");
            flushGarbage();
            throw new ProtocolException(-106);
        }
        // The running LRC starts over the header, then takes in the data and the received LRC
        // byte; a result of 0 means the frame is intact.
        byte recvMsgLrc = computeLrc(recvData.head, 0, 8);
        short recvLen = HexUtil.readShort(recvData.head, 6);
        EcrLog.debug("EcrProtocolHost", "recvFrame head dataLen = " + recvLen);

        recvData.data = connection.receive(recvLen);
        if (recvData.data == null || recvData.data.length != recvLen) {
            EcrLog.error("EcrProtocolHost", "recvFrame receive data fail");
            throw new ProtocolException(-104);
        }
        EcrLog.debug("EcrProtocolHost", "recvFrame recv data = " + HexUtil.toHex(recvData.data));
        recvMsgLrc = (byte) (recvMsgLrc ^ computeLrc(recvData.data, 0, recvLen));

        recvData.tail = connection.receive(2);
        if (recvData.tail == null || recvData.tail.length != 2) {
            EcrLog.error("EcrProtocolHost", "recvFrame receive tail fail");
            throw new ProtocolException(-104);
        }

        EcrLog.debug("EcrProtocolHost", "recvFrame recv tail = " + HexUtil.toHex(recvData.tail));

        // tail[1] must be one of the two ETX values; tail[0] is the LRC byte.
        if (recvData.tail[1] != MSG_ETX_END && recvData.tail[1] != MSG_ETX_NEXT) {
            EcrLog.error("EcrProtocolHost", "recv tail[1] not MSG_ETX_END or MSG_ETX_NEXT");
            flushGarbage();
            throw new ProtocolException(-106);
        }
        recvMsgLrc = (byte) (recvMsgLrc ^ recvData.tail[0]);

        if (recvMsgLrc != 0) {
            EcrLog.error("EcrProtocolHost", "recvFrame check lrc failed lrc = " + recvMsgLrc);
            flushGarbage();
            throw new ProtocolException(-105);
        }

        EcrLog.debug("EcrProtocolHost", "recvFrame end ");
    }

    /**
     * Builds an 11-byte confirm with pack number 0, the given frame number and one data byte, ACK
     * or NAK, plus an LRC over the first nine bytes. It is sent once, and no reply is awaited.
     */
    private void sendConfirm(int peerFrameNo, byte confirmCode) throws ProtocolException {
        if (!isConnected()) {
            EcrLog.warn("EcrProtocolHost", "sendConfirmFrame isConnect false");
            throw new ProtocolException(-100);
        }

        EcrLog.info("EcrProtocolHost", "sendConfirmFrame frameNo = " + peerFrameNo + ", confirmCode = " + confirmCode);
        byte[] frameData = new byte[11];
        frameData[0] = MSG_STX; //stx
        frameData[1] = MSG_HEADER_TYPE; //headerType
        frameData[2] = 0x00; //packNo
        frameData[3] = 0x00; //packNo
        frameData[4] = (byte) (peerFrameNo >> 8); //frameNo
        frameData[5] = (byte) (peerFrameNo); //frameNo
        frameData[6] = 0x00; //datalen
        frameData[7] = 1; //datalen
        frameData[8] = confirmCode;
        frameData[9] = computeLrc(frameData, 0, 9); //lrc
        frameData[10] = MSG_ETX_END;
        EcrLog.debug("EcrProtocolHost", "sendConfirmFrame sendData = " + HexUtil.toHex(frameData));
        connection.send(frameData);
        EcrLog.warn("EcrProtocolHost", "sendConfirmFrame finished");
    }

    /**
     * Waits for frame frameNo of pack packNo. On success it ACKs the frame, stores the payload and
     * sets hasMore from the ETX. A repeat of the previous frame is ACKed again and skipped.
     * Header, ETX and LRC errors send a NAK, and other exceptions are rethrown. Each pass uses up
     * one of three retries, except report frames.
     */
    private void receiveDataFrame(RecvResult result) throws ProtocolException {
        if (!isConnected()) {
            EcrLog.warn("EcrProtocolHost", "recvDataFram isConnect false");
            throw new ProtocolException(-100);
        }

        EcrLog.info("EcrProtocolHost", "recvDataFrame try to recv package: " + packNo + " frame: " + frameNo);
        Frame recvData = new Frame();

        // a reported frame does not use up a retry
        int retryTimes = 3;
        while (retryTimes > 0) {
            try {
                receiveFrame(recvData);
                short peerPackNo = HexUtil.readShort(recvData.head, 2);
                short peerFrameNo = HexUtil.readShort(recvData.head, 4);

                EcrLog.debug("EcrProtocolHost", "recvDataFrame peerPackNo = " + peerPackNo);
                EcrLog.debug("EcrProtocolHost", "recvDataFrame peerFrameNo = " + peerFrameNo);
                EcrLog.debug("EcrProtocolHost", "recvDataFrame this.packNo = " + packNo);
                EcrLog.debug("EcrProtocolHost", "recvDataFrame this.frameNo = " + frameNo);

                // Report frames are handled only when a handler is set: ACK with frame 1, pass the
                // data to the handler, send its reply back, then continue without reaching the
                // retry decrement.
                if (reportHandler != null && peerPackNo == 3) {
                    EcrLog.debug("EcrProtocolHost", "recvDataFrame has received reported frame");
                    sendConfirm(1, MSG_ACK);
                    byte[] repData = reportHandler.process(recvData.data);
                    sendReportResponse(repData);
                    continue;
                }

                // After this sync the frame also goes through the control-frame branch below, so
                // it is discarded and uses up a retry.
                if (peerPackNo == 2) {
                    EcrLog.debug("EcrProtocolHost", "recvDataFrame, received out step frame, request to sync...");
                    syncWithSlave();
                }

                if (peerPackNo < 1000) {
                    EcrLog.debug("EcrProtocolHost", "recvDataFrame, received control frame, discard, continue recv data frame");
                } else {
                    // Only the current frame or the one before it is accepted. Example: with
                    // packNo 1000 and frameNo 3, frame 3 is taken and frame 2 is ACKed again,
                    // while frame 4, frame 1 or pack 1001 causes a resync and -102.
                    if ((peerPackNo != packNo || (peerFrameNo != frameNo && peerFrameNo != frameNo - 1))) {
                        EcrLog.debug("EcrProtocolHost", "recvDataFrame outof step, request do sync, then terminate recv");
                        syncWithSlave();
                        throw new ProtocolException(-102);
                    }

                    if (peerFrameNo != (frameNo - 1)) {
                        EcrLog.debug("EcrProtocolHost", "recvDataFrame recv package: " + packNo + " frame: " + frameNo + " success");
                        // 接收处理完成之后回复ACK
                        sendConfirm(frameNo, MSG_ACK);

                        result.payload = recvData.data;
                        // 接收下一帧
                        if (recvData.tail[1] == MSG_ETX_NEXT) {
                            EcrLog.warn("EcrProtocolHost", "recvDataFrame has next frame, continue to recv next frame");
                            result.hasMore = true;
                        } else if (recvData.tail[1] == MSG_ETX_END) {
                            EcrLog.warn("EcrProtocolHost", "recvDataFrame last frame");
                            result.hasMore = false;
                        }
                        return;
                    } else {
                        EcrLog.debug("EcrProtocolHost", "recvDataFrame it is previous frame, discard, send ACK and continue to recv...");
                        // The repeat is ACKed with the current frameNo, not the repeated frame's
                        // number.
                        sendConfirm(frameNo, MSG_ACK);
                    }
                }
            } catch (ProtocolException e) {
                EcrLog.error("EcrProtocolHost", "recvDataFrame, e:" + e);
                // -105 is an LRC failure and -106 a bad STX, header type or ETX; both are answered
                // with a NAK and retried. A short read (-104) is rethrown.
                if (e.getExceptionCode() == -105 ||
                        e.getExceptionCode() == -106) {
                    EcrLog.error("EcrProtocolHost", "recvDataFrame LRC error, send NAK, continue recv...");
                    sendConfirm(frameNo, MSG_NAK);
                } else {
                    EcrLog.error("EcrProtocolHost", "recvDataFrame EcrProtocolException: " + e.getMessage());
                    throw e;
                }
            }
            retryTimes--;
        }
        // try 3 times, there is a protocol error
        EcrLog.error("EcrProtocolHost", "recvDataFrame retry recv frame fail");
        throw new ProtocolException(-102);
    }

    /**
     * Sends a 10-byte sync request with pack number 1, frame number 1 and no data, then sets
     * packNo to 1000 and frameNo to 1 before any reply is read.
     */
    private void sendSync() throws ProtocolException {
        if (!isConnected()) {
            EcrLog.warn("EcrProtocolHost", "sendSynFrame isConnect false");
            throw new ProtocolException(-100);
        }

        EcrLog.info("EcrProtocolHost", "sendSynFrame req");
        byte[] synData = new byte[10];
        synData[0] = MSG_STX; //stx
        synData[1] = MSG_HEADER_TYPE; //headerType
        synData[2] = 0; //packNo
        synData[3] = 1; //packNo
        synData[4] = 0; //frameNo
        synData[5] = 1; //frameNo
        synData[6] = 0; //datalen
        synData[7] = 0; //datalen
        synData[8] = computeLrc(synData, 0, 8); //lrc
        synData[9] = MSG_ETX_END; //etx
        EcrLog.debug("EcrProtocolHost", "sendSynFrame synData = " + HexUtil.toHex(synData));

        //要求同步之前先清空数据 有利于同步数据
        connection.cancel();
        connection.send(synData);
        packNo = 1000;
        frameNo = 1;
    }

    /**
     * Accepts only a frame with pack number 1 and exactly 8 data bytes: two big-endian ints giving
     * the maximum pack size and the frame size. Any other frame throws -108. The 500 ms deadline
     * (0x1f4) is checked only before each receiveFrame call, which can itself block longer.
     */
    private void receiveSyncResponse() throws ProtocolException {
        EcrLog.info("EcrProtocolHost", "recvSynResp try to recv sync response");
        Frame recvData = new Frame();

        long recvSynRspTimeout = System.currentTimeMillis() + 0x1f4;
        EcrLog.warn("EcrProtocolHost", "recvSynResp recvSynRspTimeout:" + recvSynRspTimeout);
        while (System.currentTimeMillis() <= recvSynRspTimeout) {
            receiveFrame(recvData);
            if (recvData.data.length != 8) {
                EcrLog.error("EcrProtocolHost", "recvSynResp sync resp's data must be 8 bytes");
                throw new ProtocolException(-108);
            }

            short peerPackNo = HexUtil.readShort(recvData.head, 2);
            short peerFrameNo = HexUtil.readShort(recvData.head, 4);

            EcrLog.debug("EcrProtocolHost", "recvSynResp peerPackNo = " + peerPackNo);
            EcrLog.debug("EcrProtocolHost", "recvSynResp peerFrameNo = " + peerFrameNo);

            if (peerPackNo != 1) {
                EcrLog.error("EcrProtocolHost", "recvSynResp frame is not sync Frame");
                throw new ProtocolException(-108);
            }

            EcrLog.debug("EcrProtocolHost", "recvSynResp recv sync resp success ");
            // Example: data 00 00 10 00 00 00 02 00 gives packSize 4096 and frameSize 512.
            packSize = HexUtil.readInt(recvData.data, 0);
            frameSize = HexUtil.readInt(recvData.data, 4);
            packNo = 1000;

            EcrLog.debug("EcrProtocolHost", "recvSynResp packSize = " + packSize);
            EcrLog.debug("EcrProtocolHost", "recvSynResp frameSize = " + frameSize);
            return;
        }
    }

    /* download parameters */
    private void syncWithSlave() throws ProtocolException {
        // Makes up to three request/response rounds, retrying on any ProtocolException. After
        // three failures it resets both sizes to -1 and throws -108, which sendFrame and
        // sendReportResponse turn into -101.
        if (!isConnected()) {
            EcrLog.warn("EcrProtocolHost", "synWithSlave isConnect false");
            throw new ProtocolException(-100);
        }

        EcrLog.info("EcrProtocolHost", "synWithSlave try to do sync");
        for (int tryTimes = 0; tryTimes < 3; tryTimes++) {
            try {
                sendSync();
                receiveSyncResponse();
                return;
            } catch (ProtocolException e) {
                EcrLog.error("EcrProtocolHost", "EcrProtocolException: " + e.getMessage() + "continue do sync...");
                EcrLog.error("EcrProtocolHost", "the " + (tryTimes + 1) + " time to sync");
            }
        }

        EcrLog.warn("EcrProtocolHost", "synWithSlave try to do sync");
        // Unknown sizes make the next sendPack run a sync again before sending.
        packSize = -1;
        frameSize = -1;
        throw new ProtocolException(-108);
    }

    /**
     * Sends the handler's reply as a single frame with pack number 3, frame number 1 and ETX_END,
     * then waits for a confirm of frame 1. It makes three rounds, and each round keeps resending
     * for up to 500 ms. An ACK returns, a mismatch resyncs and returns, and -110 or -108 becomes
     * -101.
     */
    private void sendReportResponse(byte[] sendData) throws ProtocolException {
        if (!isConnected()) {
            EcrLog.warn("EcrProtocolHost", "sendReportRespFrame isConnect false");
            throw new ProtocolException(-100);
        }
        EcrLog.info("EcrProtocolHost", "sendReportRespFrame try to send package " + packNo + " frame " + frameNo);
        byte[] frameData = new byte[sendData.length + 10];

        // These literal bytes equal MSG_STX and MSG_HEADER_TYPE; the pack number is 3, the report
        // pack.
        frameData[0] = 0x02; //STX
        frameData[1] = 0x01; //headerType
        frameData[2] = 0x00; //packetNO
        frameData[3] = 0x03; //packetNO
        frameData[4] = 0x00; //serialNO
        frameData[5] = 0x01; //serialNO
        frameData[6] = (byte) (sendData.length >> 8); // mLen
        frameData[7] = (byte) (sendData.length); // mLen
        System.arraycopy(sendData, 0, frameData, 8, sendData.length); //data
        frameData[sendData.length + 8] = computeLrc(frameData, 0, sendData.length + 8); //LRC

        frameData[sendData.length + 9] = 0x03; // ETX

        for (int loopTime = 3; loopTime > 0; loopTime--) {
            // Despite its name, this holds the end of the 500 ms resend window, not its start.
            long waitingBeginTime = System.currentTimeMillis() + 500;
            while (System.currentTimeMillis() <= waitingBeginTime) {
                try {
                    connection.send(frameData);
                    EcrLog.debug("EcrProtocolHost", "sendReportRespFrame waiting for resp ACK/NAK...");
                    byte ecrCode = receiveConfirm(1);

                    if (ecrCode == MSG_ACK) {
                        EcrLog.debug("EcrProtocolHost", "sendReportRespFrame has received ACK, send package: " + packNo + " frame: " + frameNo + " sucess");
                        return;
                    } else if (ecrCode == MSG_NAK) {
                        EcrLog.debug("EcrProtocolHost", "sendReportRespFrame received NAK, resend frame:" + frameNo + ", continue...");
                    } else if (ecrCode == 0) {
                        syncWithSlave();
                        return;
                    }

                } catch (ProtocolException e) {
                    if (e.getExceptionCode() == -110) {
                        throw new ProtocolException(-101);
                    } else if (e.getExceptionCode() == -108) {
                        throw new ProtocolException(-101);
                    }

                    EcrLog.error("EcrProtocolHost", "sendReportRespFrame EcrProtocolException: " + e.getLocalizedMessage());
                    EcrLog.error("EcrProtocolHost", "sendReportRespFrame recvMsg error (timeout(recv nothing,not enough data), data format error, lrc check error), try resend fram");
                }
                EcrLog.info("EcrProtocolHost", "loop recv ack after send report rsp");
            }
        }

        // still no ACK or NAK respond, exit.
        EcrLog.error("EcrProtocolHost", "sendReportRespFrame retry recv frame fail");
        throw new ProtocolException(-102);
    }

    /**
     * Sets frameNo to 0 and increments it before each receiveDataFrame, so the first expected
     * frame is 1. It appends payloads until a frame ends with ETX_END, then advances packNo.
     * Example: pack 1000 sent as frames 1 to 3 returns the three payloads joined and leaves packNo
     * at 1001.
     */
    private byte[] receivePack() throws ProtocolException {
        if (!isConnected()) {
            EcrLog.warn("EcrProtocolHost", "recvPack isConnect false");
            throw new ProtocolException(-100);
        }

        final int firstFrameNo = 1;
        EcrLog.info("EcrProtocolHost", "recvPack begin to recv data");
        RecvResult recvResult = new RecvResult();
        recvResult.hasMore = true;
        frameNo = firstFrameNo - 1;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while (recvResult.hasMore) {
            frameNo++;
            receiveDataFrame(recvResult);
            try {
                outputStream.write(recvResult.payload);
            } catch (IOException e) {
                EcrLog.error("EcrProtocolHost", "recvPack IOException\uff1a" + e);
            }
        }

        packNo++;
        if (packNo == 0) {
            EcrLog.error("EcrProtocolHost", "recvPack reset currentPageNum");
            packNo = 1000;
        }

        byte[] data = outputStream.toByteArray();
        EcrLog.debug("EcrProtocolHost", "recvPack ++++++++++++++++++Received Package++++++++++++++++++++");
        EcrLog.debug("EcrProtocolHost", "recvPack total len: " + data.length);
        EcrLog.debug("EcrProtocolHost", "recvPack received data : " + HexUtil.toHex(data));
        EcrLog.debug("EcrProtocolHost", "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        return data;
    }

    /**
     * Sends a 10-byte cancel frame with pack number 4, frame number 1 and no data; no confirm is
     * awaited.
     */
    private void sendCancelFrame() throws ProtocolException {
        if (!isConnected()) {
            EcrLog.warn("EcrProtocolHost", "sendCancelFrame isConnect false");
            throw new ProtocolException(-100);
        }

        EcrLog.debug("EcrProtocolHost", "sendCancelFrame req");
        byte[] cancelData = new byte[10];
        cancelData[0] = MSG_STX; //stx
        cancelData[1] = MSG_HEADER_TYPE; //headerType
        cancelData[2] = 0; //packNo
        cancelData[3] = 4; //packNo
        cancelData[4] = 0; //frameNo
        cancelData[5] = 1; //frameNo
        cancelData[6] = 0; //datalen
        cancelData[7] = 0; //datalen
        cancelData[8] = computeLrc(cancelData, 0, 8); //lrc
        cancelData[9] = MSG_ETX_END; //etx
        EcrLog.debug("EcrProtocolHost", "sendCancelFrame cancelData = " + HexUtil.toHex(cancelData));
        connection.send(cancelData);
    }

    /**
     * Retries only when sendCancelFrame throws, for example -100 when not connected. After three
     * failed tries it throws -108.
     */
    private void sendCancelPack() throws ProtocolException {
        if (!isConnected()) {
            EcrLog.warn("EcrProtocolHost", "sendCancelPack isConnect false");
            throw new ProtocolException(-100);
        }

        EcrLog.info("EcrProtocolHost", "start sendCancelPack");
        for (int tryTimes = 0; tryTimes < 3; tryTimes++) {
            try {
                sendCancelFrame();
                EcrLog.warn("EcrProtocolHost", "sendCancelPack send cancel frame,success");
                return;
            } catch (ProtocolException e) {
                EcrLog.error("EcrProtocolHost", "sendCancelPack EcrProtocolException: " + e.getMessage() + "continue do cancel...");
                EcrLog.error("EcrProtocolHost", "the " + (tryTimes + 1) + " times to cancel");
            }
        }
        EcrLog.warn("EcrProtocolHost", "sendCancelPack try to do  cancel,failed");
        throw new ProtocolException(-108);
    }

    /**
     * Syncs if the sizes are unknown, rejects data larger than packSize with -103, and sends the
     * data as frameSize chunks numbered from 1, marking only the last chunk with ETX_END. packNo
     * is not changed here; it stays as sync or receivePack left it.
     */
    private void sendPack(byte[] sendData) throws ProtocolException {
        if (!isConnected()) {
            EcrLog.warn("EcrProtocolHost", "sendPack isConnect false");
            throw new ProtocolException(-100);
        }

        EcrLog.info("EcrProtocolHost", "begin sendPack  this.packSize=" + packSize + ", this.packNo=" + packNo + ", this.frameSize=" + frameSize);

        if (packSize <= 0 || frameSize <= 0) {
            syncWithSlave();
        }

        EcrLog.info("EcrProtocolHost", "begin sendPack  sendData.length=" + sendData.length);
        if (sendData.length > packSize) {
            throw new ProtocolException(-103);
        }

        frameNo = 0;
        EcrLog.debug("EcrProtocolHost", "sendPack begin send data");
        // This ceiling division is used only for the log. Example: 1100 bytes with frameSize 512
        // gives 3 frames.
        final int frameTotalNum = (sendData.length + frameSize - 1) / frameSize;
        EcrLog.debug("EcrProtocolHost", "sendPack this package include : " + frameTotalNum + " frame");

        boolean retryAll = false;
        int sendIndex = 0;

        while (true) {
            // For empty data this loop never runs, retryAll stays false, and sendPack returns
            // without sending a frame.
            while (sendIndex < sendData.length) {
                boolean isLastFrame = false;
                byte[] frameData;

                frameNo++;
                // The strict less-than makes a chunk that exactly reaches the end the last frame.
                // Example: 1024 bytes with frameSize 512 sends a full frame, then a 512-byte last
                // frame.
                if ((sendIndex + frameSize) < sendData.length) {
                    frameData = new byte[frameSize];
                    System.arraycopy(sendData, sendIndex, frameData, 0, frameSize);
                    sendIndex += frameSize;
                } else {
                    EcrLog.debug("EcrProtocolHost", "sendPack last remain bytes = " + (sendData.length - sendIndex));
                    frameData = new byte[(sendData.length - sendIndex)];
                    System.arraycopy(sendData, sendIndex, frameData, 0, (sendData.length - sendIndex));
                    sendIndex += (sendData.length - sendIndex);
                    isLastFrame = true;
                }

                // Failures inside sendFrame are thrown and end the whole send; only a return of 1
                // leads to a restart.
                int ret = sendFrame(frameData, isLastFrame);
                if (ret == 0) {
                    if (isLastFrame) {
                        EcrLog.debug("EcrProtocolHost", "sendPack send package: " + packNo + " success");
                        return;
                    }
                } else if (ret == 1) {
                    retryAll = true;
                    break;
                }

            }
            if (!retryAll) {
                return;
            }
            EcrLog.info("EcrProtocolHost", "sendPack try resend whole package");
            // After a resync the whole pack is sent again from frame 1, from the first byte.
            frameNo = 0;
            sendIndex = 0;
            retryAll = false;
        }
    }

    /**
     * send and receive are synchronized on the instance, so they cannot interleave on the shared
     * counters; cancel does not take that lock.
     */
    public synchronized void send(byte[] data) throws ProtocolException {
        sendPack(data);
    }

    public void cancel() throws ProtocolException {
        sendCancelPack();
    }

    /**
     * Returns -1 until a sync response has been read, and again after a sync fails.
     */
    public int getPackSize() {
        return packSize;
    }

    /**
     * Blocks until one complete pack has been received and ACKed frame by frame.
     */
    public synchronized byte[] receive() throws ProtocolException {
        return receivePack();
    }
}
