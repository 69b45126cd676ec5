/*
 * Keeps one process-wide client that binds to a remote service found through
 * ByteUtils.findServiceIntent and exchanges CommandFrames with it over binder calls. connect must
 * run first: it binds, waits for BindingConnection to store the service proxy, then sends a
 * CONNECT command. Until a live binder is held, sendFrame and the methods built on it answer 9004.
 * Each exchange runs transceive on one shared single-thread executor while the caller waits with a
 * bounded get. Reports from the service reach reportCallback, which forwards them to whichever
 * listener setter ran last.
 */
package app.transport;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.packet.CommandFrame;
import app.packet.CommandRegistry;

import com.pax.gl.utils.impl.Convert;
import com.tortebex.easylink.aidl.ClientInfo;
import com.tortebex.easylink.aidl.a_2;
import com.tortebex.easylink.aidl.b_2;
import com.tortebex.easylink.listener.IReportListener;
import com.tortebex.easylink.listener.IReportStatusListener;
import com.tortebex.easylink.util.ByteUtils;
import com.tortebex.easylink.util.LogUtils;
import com.tortebex.easylink.util.ReportMessageHandler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class EasyLinkClient {
    /**
     * Filled by BindingConnection and cleared by it or by unbindService. Every remote call first
     * checks that it is non-null and its binder alive.
     */
    private a_2 service;
    private ServiceConnection connection;
    private static EasyLinkClient instance;
    private final Context context;
    private final ClientInfo clientInfo;
    private IReportListener reportListener;
    private IReportStatusListener reportStatusListener;
    /**
     * Static and single-threaded, so sendFrame calls queue and run one at a time in submission
     * order.
     */
    private final static ExecutorService executor = Executors.newSingleThreadExecutor();

    private EasyLinkClient(Context context) {
        this.context = context;
        clientInfo = new ClientInfo();

        clientInfo.a(context.getPackageName());

        clientInfo.b(context.getPackageName());
    }

    /**
     * get instance
     */
    public static EasyLinkClient getInstance(Context context) {
        // The first caller's context is kept for the life of the process; later arguments are
        // ignored once instance exists.
        if (instance == null) {
            initInstance(context);
        }
        return instance;
    }

    /**
     * unbind service
     */
    private void unbindService() {
        if (connection != null) {
            try {
                // Failures are only logged, and connection and service are still cleared, so
                // isConnected reports false afterwards.
                context.unbindService(connection);
            } catch (Exception e) {
                LogUtils.e(e);
            }
            connection = null;
        }
        service = null;
    }

    /**
     * init
     */
    private static synchronized void initInstance(Context context) {
        // Rechecked under the class lock so two threads racing through getInstance create a single
        // instance.
        if (instance == null) {
            instance = new EasyLinkClient(context);
        }
    }

    /**
     * un register callback
     */
    private void unregisterCallback() {
        if (service != null && service.asBinder().isBinderAlive()) {
            try {
                service.b(reportCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * disconnect
     *
     * @return result code of the disconnect command, or 9004 if not connected
     */
    public int disconnect() {
        int result = 9004;
        if (isConnected()) {
            CommandRegistry cmd = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_COMM_DISCONNECT);
            // sendFrame always returns a frame, so resp is never null here. The 5000 ms becomes a
            // 155000 ms wait inside sendFrame.
            CommandFrame resp = sendFrame(new CommandFrame(cmd.getCmdClass(), cmd.getCmdCode()), 5000L);
            result = resp.getResultCode();
        }

        // Runs even when not connected, dropping any leftover binding.
        unbindService();

        return result;
    }

    public boolean isConnected() {
        boolean isConnected = false;
        if (service != null && service.asBinder().isBinderAlive()) {
            try {
                // Any exception from the remote call is logged and read as not connected.
                isConnected = service.a(clientInfo);
            } catch (Exception e) {
                LogUtils.e("", e);
            }
        }

        return isConnected;
    }

    /**
     * register report callback
     */
    public void registerCallback() {
        if (service != null && service.asBinder().isBinderAlive()) {
            try {
                service.a(this.reportCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * connect device
     *
     * @param timeout timeout in ms
     * @return result code of the connect command, or an error code
     */
    public int connect(int timeout) {
        Intent intent = ByteUtils.findServiceIntent(context,
                "com.pax.easylinkserver.EasyService");
        // A missing service intent fails at once with 9002, before any activity is started.
        if (intent == null)
            return 9002;

        Intent intentActivity = new Intent();
        intentActivity.setClassName("com.pax.easylinkserver", "com.pax.easylinkserver.service.ServiceActivity");
        // Android requires NEW_TASK when an activity is started from a non-Activity context.
        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentActivity);

        unbindService();
        connection = new BindingConnection();

        long t1 = System.currentTimeMillis();
        boolean isBind;
        // bindService is retried every second until it returns true or the timeout passes; flag 1
        // is Context.BIND_AUTO_CREATE. isBind keeps the last result.
        for (long t2 = t1; !(isBind = context.bindService(intent, connection, 1)) && t2 - t1 <= (long) timeout; t2 = System.currentTimeMillis()) {
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
                LogUtils.e("", e);
            }
        }

        int result = 9002;
        long t3 = System.currentTimeMillis();
        // This is the remaining budget; for example, a timeout of 10000 with binding done after
        // 2000 ms leaves 8000.
        long timeLeft = timeout - (t3 - t1);

        long t4;
        // Polls every 500 ms for onServiceConnected to fill service. Android delivers that
        // callback on the main thread, so this wait depends on connect running on another thread.
        while ((t4 = System.currentTimeMillis()) - t3 <= timeLeft) {
            if (service == null) {
                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
                continue;
            }

            // Continuing the example, if service appears 1500 ms later, 6500 ms is left for the
            // CONNECT command.
            timeLeft -= t4 - t3;
            if (timeLeft < 0) {
                return 9002;
            }

            // If binding never succeeded, the initial 9002 is returned.
            if (isBind) {
                CommandRegistry cmd = CommandRegistry.getTable().get(CommandRegistry.CommandCode.CMD_COMM_CONNECT);
                CommandFrame resp = sendFrame(new CommandFrame(cmd.getCmdClass(), cmd.getCmdCode()), timeLeft);
                if (resp == null) {
                    return 9006;
                }

                result = resp.getResultCode();
                // A result of 1005 triggers disconnect, which also unbinds, but 1005 is still
                // returned to the caller.
                if (result == 1005) {
                    disconnect();
                }
            }
            return result;

        }

        return 9002;
    }

    /**
     * send and receive frame
     *
     * @param frame the frame to be sent
     */
    private CommandFrame transceive(CommandFrame frame) {
        // Returned as is, with resultCode -1, when the remote call fails or the reply fails the
        // checks below.
        CommandFrame recvFrame = new CommandFrame();
        byte[] sendPayload = frame.toBytes();
        if (sendPayload != null && sendPayload.length > 0) {
            byte[] recvData = null;
            LogUtils.i(Convert.bcdToStr(sendPayload));
            byte[] sendFrame = ByteUtils.buildFrame(sendPayload);
            try {
                recvData = service.a(clientInfo, sendFrame);
            } catch (RemoteException e) {
                // On RemoteException, recvData stays null and the empty frame is returned.
                e.printStackTrace();
            }

            // response layout: 2-byte big-endian length, payload, 1-byte XOR checksum
            if (recvData != null && recvData.length > 3) {
                byte[] lengthBuf = new byte[2];
                System.arraycopy(recvData, 0, lengthBuf, 0, lengthBuf.length);
                short length = Convert.shortFromByteArray(lengthBuf, 0, Convert.EEndian.BIG_ENDIAN);
                // The payload is everything between the 2-byte length and the last byte.
                byte[] respPayload = new byte[recvData.length - 3];
                System.arraycopy(recvData, lengthBuf.length, respPayload, 0, recvData.length - 3);
                // The XOR of both length bytes and the payload must equal the last byte. For
                // example, 00 02 AA BB 13 passes, since 00^02^AA^BB is 13 and the length field 2
                // matches the 2 payload bytes.
                byte verify = (byte) (lengthBuf[0] ^ lengthBuf[1]);
                for (byte b : respPayload) {
                    verify = (byte) (verify ^ b);
                }
                byte checkSum = recvData[recvData.length - 1];
                if (length == respPayload.length && verify == checkSum) {
                    String bcdStr = Convert.bcdToStr(respPayload);
                    LogUtils.i(bcdStr);
                    recvFrame.parseResponse(respPayload);
                }
            }
        }

        return recvFrame;
    }

    /**
     * abort an operation
     *
     * @return always 0
     */
    public int abortOperation() {
        if (service != null && service.asBinder().isBinderAlive()) {
            try {
                service.a();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Returns 0 whether or not a live binder existed or the call threw.
        return 0;
    }

    /**
     * set report status listener
     *
     * @param listener
     */
    public void setReportStatusListener(IReportStatusListener listener) {
        // Clears the other listener, so reportCallback forwards reports to this one alone.
        reportListener = null;
        this.reportStatusListener = listener;
        unregisterCallback();
    }


    /**
     * set report listener
     *
     * @param listener
     */
    public void setReportListener(IReportListener listener) {
        reportListener = listener;
        reportStatusListener = null;
        unregisterCallback();
    }

    /**
     * send a frame to pos and wait its response(with a timeout)
     *
     * @param frame   frame to be sent
     * @param timeout timeout in ms
     * @return the response frame, carrying an error code on failure
     */
    public CommandFrame sendFrame(CommandFrame frame, long timeout) {
        CommandFrame recvFrame = new CommandFrame();

        if (service != null && service.asBinder().isBinderAlive()) {
            if (frame == null) {
                // The null-frame check comes after the binder check, so without a connection a
                // null frame yields 9004.
                recvFrame.setResultCode(9001);
                return recvFrame;
            }

            FutureTask<CommandFrame> task = new FutureTask<>(new Callable<CommandFrame>() {
                @Override
                public CommandFrame call() {
                    return transceive(frame);
                }
            });
            executor.execute(task);

            try {
                // 150000 ms is added to every caller timeout; for example, 5000 waits up to 155000
                // ms. The timeout bounds only this wait and is not passed to transceive.
                timeout = timeout + 150000L;
                return task.get(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                LogUtils.e(e.toString());
                // cancel(true) interrupts the executor thread if transceive is still running, and
                // the caller gets 3007.
                task.cancel(true);
                recvFrame.setResultCode(3007);
            }

        } else {
            recvFrame.setResultCode(9004);
        }

        return recvFrame;
    }

    /**
     * define a report callback
     */
    b_2 reportCallback = new b_2.a_2() {
        // Handed to service.a by registerCallback. The result is the listener's answer, or an
        // empty array when neither listener is set; the listener receives the raw bytes, possibly
        // null.
        @Override
        public byte[] a(byte[] data) {
            if (data != null) {
                LogUtils.i("onReportData pos reported:" + new String(data));
            }
            byte[] st = new byte[0];
            if (reportListener != null) {
                st = reportListener.onReport(data);
            } else if (reportStatusListener != null) {
                st = ReportMessageHandler.handleReport(reportStatusListener, data);
            }
            return st;
        }
    };

    private class BindingConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The parameter named service shadows the field, hence the qualified assignment.
            EasyLinkClient.this.service = a_2.a_3.a(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // No parameter shadows the field here, so this clears the outer service; polling in
            // connect then sees null again.
            service = null;
        }
    }
}
