package app.transport;

import app.ecr.protocol.EcrProtocolHost;
import app.packet.CommandFrame;
import app.protocol.error.ProtocolException;

import com.pax.gl.commhelper.IComm;
import com.pax.gl.utils.impl.Convert;
import com.tortebex.easylink.util.LogUtils;

/**
 * Sends one frame through an EcrProtocolHost and waits for its reply within one shared deadline.
 * The state is static, so only one send may run at a time; abort and extendTimeout act on
 * whichever call is running.
 */
public class TimeoutSender

{

    /**
     * Absolute end time in ms. Both the send retries and the receive wait check it, so time spent
     * retrying the send is lost to the receive.
     */
    private static volatile long deadlineMs;

    private static volatile boolean aborted;

    /**
     * Starts at -1 and is never reset between calls, so a call that gets no exception may report
     * the code left by an earlier call.
     */
    private static volatile int lastErrorCode = -1;

    /**

     * send message and wait for its response

     *

     * @param iComm           communication channel

     * @param ecrProtocolHost protocol host used to send and receive

     * @param commandFrame    send frame

     * @param timeout         timeout in ms

     * @return the response frame, or null if a parameter or the frame data is missing

     */
    public static CommandFrame sendCommand(IComm iComm, EcrProtocolHost ecrProtocolHost, CommandFrame commandFrame, int timeout)
    {
        if (ecrProtocolHost == null || commandFrame == null || iComm == null) {
            return null;
        }

        boolean isSendSuccess = false;
        byte[] value = commandFrame.toBytes();
        if (value != null) {
            String bcdStr = Convert.bcdToStr(value);

            LogUtils.i("BFTManager,sendValue:" + bcdStr);
            LogUtils.i("BFTManager,send cmd timeoutMs:" + timeout);
            // For example, timeout 3000 started at t=10000 gives a deadline of 13000;
            // extendTimeout(2) moves it to 15000.
            deadlineMs = System.currentTimeMillis() + timeout;
            aborted = false;
            iComm.setSendTimeout(timeout);
            // A short receive timeout makes each receive return often, so the loop can check the
            // deadline and the abort flag.
            iComm.setRecvTimeout(500);
            // Retries the send until it succeeds, the deadline passes or abort is called. Code -100
            // stops at once and does not record itself as lastErrorCode.
            while (System.currentTimeMillis() <= deadlineMs && !aborted) {
                try {
                    ecrProtocolHost.send(value);
                    isSendSuccess = true;
                    break; // send success
                } catch (ProtocolException e) {
                    LogUtils.e(" send cmd failed: error code:" + e.getExceptionCode() + "\n message:"
                            + e.getMessage() + "\n cause:" + e.getCause());

                    if (e.getExceptionCode() == -100) {
                        break;

                    }
                    lastErrorCode = e.getExceptionCode();
                }
            }
            // Created even when the send failed, so the caller gets a frame carrying lastErrorCode
            // instead of null.
            CommandFrame responseFrame = new CommandFrame();
            if (isSendSuccess) {
                /* send success: wait for response */
                iComm.setRecvTimeout(200);
                // Each failed receive other than -100 loops again. An abort seen in the catch
                // records -110, and the loop condition then exits.
                while (System.currentTimeMillis() <= deadlineMs && !aborted) {
                    boolean isReturn = false;
                    try {
                        byte[] recvValue = ecrProtocolHost.receive();

                        if (recvValue != null) {
                            String bcdRecv = Convert.bcdToStr(recvValue);
                            LogUtils.i("BFTManager,recvValue:" + bcdRecv);
                        }
                        // Returns after the first receive that throws nothing, even if recvValue
                        // is null; parseResponse then leaves the result code unchanged.
                        responseFrame.parseResponse(recvValue);
                        isReturn = true;
                    } catch (ProtocolException e) {
                        lastErrorCode = e.getExceptionCode();

                        if (e.getExceptionCode() == -100) {
                            break;
                        } else if (aborted) {
                            lastErrorCode = -110;
                        }
                    }
                    if (isReturn) {
                        return responseFrame;

                    }
                }
            }
            if (aborted) {
                lastErrorCode = -110;
            }
            responseFrame.setResultCode(lastErrorCode);
            return responseFrame;

        } else {
            return null;
        }
    }

    /**
     * update timeoutMs
     *
     * @param timeoutMs timeoutMs(second)
     */
    public static void extendTimeout(int timeoutMs) {
        long temp = deadlineMs;
        deadlineMs += timeoutMs * 1000;
        LogUtils.d("update timeout...final timeout :" + temp + ",extraTime:" + timeoutMs * 1000);
    }

    /**
     * abort
     */
    public static void abort() {
        aborted = true;
    }

}
