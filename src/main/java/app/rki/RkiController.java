/*
 * Drives remote key exchanges by relaying data between the terminal and a key server. Each flow
 * asks the terminal for a request through sendChunked, forwards it to the server through the
 * RkiClient that connect builds, and feeds the server's reply back to the terminal as the next
 * step's input. init must run before any terminal call, because dispatch reads deviceInfo. connect
 * must run before bind, rebind, unbind or downloadKey, because they use transmitter. A failing
 * step goes through handleError, which drops the server connection and shows a status message;
 * findTlv and extractTlv read fields out of terminal replies.
 */
package app.rki;

import android.content.Context;
import android.text.TextUtils;

import com.pax.gl.commhelper.IComm;
import com.pax.gl.utils.impl.Convert;
import com.tortebex.easylink.Transmit.CommResult;
import com.tortebex.easylink.Transmit.RkiClient;
import com.tortebex.easylink.api.EasyLinkSdkManager;
import com.tortebex.easylink.api.ResponseCode;
import com.tortebex.easylink.device.DeviceInfo;
import com.tortebex.easylink.listener.IRKIStatusListener;
import com.tortebex.easylink.util.ByteUtils;
import com.tortebex.easylink.util.HexUtils;
import com.tortebex.easylink.util.LogUtils;
import com.tortebex.easylink.util.PacketUtils;

import app.ecr.protocol.EcrProtocolHost;
import app.packet.CommandFrame;
import app.packet.CommandRegistry;
import app.packet.RkiPhaseTable;
import app.transport.EasyLinkClient;
import app.transport.TimeoutSender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RKI flows between the key server and the terminal: connect, getCertList,
 * bind, rebind, unbind, downloadKey, getBindStatus and offline key injection.
 *
 * Terminal comm plumbing (IComm + EcrProtocolHost) is injected via
 * {@link #init(DeviceInfo, IComm, EcrProtocolHost)}.
 */
public class RkiController {


    /**
     * Server connection. It is created by connect and set to null by disconnect, which handleError
     * also calls, so after any reported error the server flows need a new connect.
     */
    private RkiClient transmitter;
    private final Context context;
    private final IRKIStatusListener listener;

    /**
     * The three fields below are set by init. dispatch reads deviceInfo to choose the transport;
     * comm and channel are used only on the non-IPC path.
     */
    private DeviceInfo deviceInfo;
    private IComm comm;
    private EcrProtocolHost channel;

    public RkiController(Context ctx, IRKIStatusListener listener) {
        this.listener = listener;
        this.context = ctx;
    }

    /**
     * Returns this so that init can be chained onto the constructor.
     */
    public RkiController init(DeviceInfo deviceInfo, IComm comm, EcrProtocolHost channel) {
        this.deviceInfo = deviceInfo;
        this.comm = comm;
        this.channel = channel;
        return this;
    }

    // Certificate labels by cert type, used by getCertList().
    private static final Map<Integer, String> certNames = new HashMap<Integer, String>();

    static {
        // The keys 4 to 6 match the loop range in getCertList and the tag switch in parseCert, so
        // a new cert type needs changes in all three places.
        certNames.put(4, "DA Cert");
        certNames.put(5, "DE Cert");
        certNames.put(6, "RKIAK Cert");
    }

    /**
     * Three terminal round trips alternate with two server commands: terminal cert, server phase
     * one, terminal auth data, server phase two, terminal bind. Failures in the first pair report
     * 1401 and later failures report 1402; success returns 0.
     */
    public int bind() {
        listener.onDisplayStatus(PacketUtils.buildStatusJson("Bind Phase 1\n Please Wait..."));
        byte reqPayload[] = new byte[]{(byte) 0x00};
        ByteArrayOutputStream resp = new ByteArrayOutputStream();

        // Terminal failures pass their response stream to handleError, so any text the terminal
        // sent is shown. Server failures below pass null and get the generic messages instead.
        int ret = sendChunked(CommandRegistry.CommandCode.CMD_RKI_GET_BIND_CERT, reqPayload, resp);
        if (ret != 0) {
            return handleError(1401, ret, resp);
        }

        // The phase byte comes from RkiPhaseTable. The server's reply data is not inspected here;
        // it becomes the payload of the next terminal command unchanged.
        CommResult commResult = transmitter.sendCommand(RkiPhaseTable.getTable().get(RkiPhaseTable.RkiPhaseCode.CMD_RKI_BIND_PHASE_ONE).byteValue(), resp.toByteArray());
        if (commResult.getCode() != 0) {
            return handleError(1401, commResult.getCode(), null);
        }

        //Phase 2 Get auth data
        listener.onDisplayStatus(PacketUtils.buildStatusJson("Bind Phase 2\n Please Wait..."));
        ByteArrayOutputStream bindAuthReq = new ByteArrayOutputStream();
        ret = sendChunked(CommandRegistry.CommandCode.CMD_RKI_GET_BIND_AUTH_DATA, commResult.getData(), bindAuthReq);
        if (ret != 0) {
            return handleError(1402, ret, bindAuthReq);
        }

        commResult = transmitter.sendCommand(RkiPhaseTable.getTable().get(RkiPhaseTable.RkiPhaseCode.CMD_RKI_BIND_PHASE_TWO).byteValue(), bindAuthReq.toByteArray());
        if (commResult.getCode() != 0) {
            return handleError(1402, commResult.getCode(), null);
        }

        //Phase 3 Send let device bind
        ByteArrayOutputStream bindResp = new ByteArrayOutputStream();
        // The last terminal step is still reported under 1402, the phase-two function code.
        ret = sendChunked(CommandRegistry.CommandCode.CMD_RKI_BIND_DEVICE, commResult.getData(), bindResp);
        if (ret != 0) {
            return handleError(1402, ret, bindResp);
        } else {
            return ret;
        }
    }

    /**
     * Same cert, server phase, auth data, server phase, terminal chain as bind, reported under
     * 1405 and 1406. The final step injects the key into the terminal.
     */
    public int downloadKey() {
        listener.onDisplayStatus(PacketUtils.buildStatusJson("Download Key 1\n Please Wait..."));
        byte reqPayload[] = new byte[]{(byte) 0x00};
        ByteArrayOutputStream resp = new ByteArrayOutputStream();
        resp.reset();
        int ret = sendChunked(CommandRegistry.CommandCode.CMD_RKI_GET_DOWNLOAD_KEY_CERT, reqPayload, resp);
        if (ret != 0) {
            return handleError(1405, ret, resp);
        }
        //Send key download device Phase 1
        CommResult commResult = transmitter.sendCommand(RkiPhaseTable.getTable().get(RkiPhaseTable.RkiPhaseCode.CMD_RKI_KEY_DOWNLOAD_PHASE_ONE).byteValue(), resp.toByteArray());
        if (commResult.getCode() != 0) {
            return handleError(1405, commResult.getCode(), null);
        }

        listener.onDisplayStatus(PacketUtils.buildStatusJson("Download Key 2\n Please Wait..."));
        //Get key download Phase 2 Request data
        ByteArrayOutputStream keyDownloadAuthReq = new ByteArrayOutputStream();
        ret = sendChunked(CommandRegistry.CommandCode.CMD_RKI_GET_DOWNLOAD_KEY_AUTH_DATA, commResult.getData(), keyDownloadAuthReq);
        if (ret != 0) {
            return handleError(1406, ret, keyDownloadAuthReq);
        }

        //Send key download Phase 2
        commResult = transmitter.sendCommand(RkiPhaseTable.getTable().get(RkiPhaseTable.RkiPhaseCode.CMD_RKI_KEY_DOWNLOAD_PHASE_TWO).byteValue(), keyDownloadAuthReq.toByteArray());
        if (commResult.getCode() != 0) {
            return handleError(1406, commResult.getCode(), null);
        }

        //Inject key
        ByteArrayOutputStream keyResp = new ByteArrayOutputStream();
        ret = sendChunked(CommandRegistry.CommandCode.CMD_RKI_INJECT_KEY, commResult.getData(), keyResp);

        // A 1417 result from the inject step is returned as is, without handleError. The server
        // connection therefore stays open and no error status is shown for it.
        if (ret == 1417) {
            return ret;
        } else {
            if (ret != 0) {
                return handleError(1406, ret, keyResp);
            } else {
                // The success message is shown only when the inject step returns 0.
                listener.onDisplayStatus(PacketUtils.buildStatusJson("Load Key Success"));
                return ret;
            }
        }
    }

    /**
     * Mirrors bind with the rebind commands and phase codes, reporting 1403 for the first pair and
     * 1404 for the rest.
     */
    public int rebind() {
        //REBIND Phase1
        listener.onDisplayStatus(PacketUtils.buildStatusJson("ReBind Phase 1\n Please Wait..."));
        byte reqPayload[] = new byte[]{(byte) 0x00};
        ByteArrayOutputStream resp = new ByteArrayOutputStream();
        int ret = sendChunked(CommandRegistry.CommandCode.CMD_RKI_GET_REBIND_CERT, reqPayload, resp);
        if (ret != 0) {
            return handleError(1403, ret, resp);
        }

        CommResult commResult = transmitter.sendCommand(RkiPhaseTable.getTable().get(RkiPhaseTable.RkiPhaseCode.CMD_RKI_REBIND_PHASE_ONE).byteValue(), resp.toByteArray());
        if (commResult.getCode() != 0) {
            return handleError(1403, commResult.getCode(), null);
        }

        //REBIND Phase2
        listener.onDisplayStatus(PacketUtils.buildStatusJson("ReBind Phase 2\n Please Wait..."));
        ByteArrayOutputStream bindAuthReq = new ByteArrayOutputStream();
        ret = sendChunked(CommandRegistry.CommandCode.CMD_RKI_GET_REBIND_AUTH_DATA, commResult.getData(), bindAuthReq);
        if (ret != 0) {
            return handleError(1404, ret, bindAuthReq);
        }

        commResult = transmitter.sendCommand(RkiPhaseTable.getTable().get(RkiPhaseTable.RkiPhaseCode.CMD_RKI_REBIND_PHASE_TWO).byteValue(), bindAuthReq.toByteArray());
        if (commResult.getCode() != 0) {
            return handleError(1404, commResult.getCode(), null);
        }

        //REBIND Terminal
        ByteArrayOutputStream bindResp = new ByteArrayOutputStream();
        ret = sendChunked(CommandRegistry.CommandCode.CMD_RKI_REBIND_DEVICE, commResult.getData(), bindResp);
        if (ret != 0) {
            return handleError(1404, ret, bindResp);
        } else {
            return ret;
        }
    }


    /**
     * Mirrors bind with the unbind commands and phase codes, reporting 1430 for the first pair and
     * 1431 for the rest.
     */
    public int unbind() {
        //Phase1 get request from terminal
        listener.onDisplayStatus(PacketUtils.buildStatusJson("UnBind Phase 1\n Please Wait..."));
        byte reqPayload[] = new byte[]{(byte) 0x00};
        ByteArrayOutputStream resp = new ByteArrayOutputStream();
        int ret = sendChunked(CommandRegistry.CommandCode.CMD_RKI_GET_UNBIND_CERT, reqPayload, resp);
        if (ret != 0) {
            return handleError(1430, ret, resp);
        }

        //phase 1 send to server
        CommResult commResult = transmitter.sendCommand(RkiPhaseTable.getTable().get(RkiPhaseTable.RkiPhaseCode.CMD_RKI_UNBIND_PHASE_ONE).byteValue(), resp.toByteArray());
        if (commResult.getCode() != 0) {
            return handleError(1430, commResult.getCode(), null);
        }

        //Phase2 get auth data request
        listener.onDisplayStatus(PacketUtils.buildStatusJson("UnBind Phase 2\n Please Wait..."));
        ByteArrayOutputStream unBindAuthReq = new ByteArrayOutputStream();
        ret = sendChunked(CommandRegistry.CommandCode.CMD_RKI_GET_UNBIND_AUTH_DATA, commResult.getData(), unBindAuthReq);
        if (ret != 0) {
            return handleError(1431, ret, unBindAuthReq);
        }

        //Phase2 send to server
        commResult = transmitter.sendCommand(RkiPhaseTable.getTable().get(RkiPhaseTable.RkiPhaseCode.CMD_RKI_UNBIND_PHASE_TWO).byteValue(), unBindAuthReq.toByteArray());
        if (commResult.getCode() != 0) {
            return handleError(1431, commResult.getCode(), null);
        }

        ByteArrayOutputStream unbindResp = new ByteArrayOutputStream();
        ret = sendChunked(CommandRegistry.CommandCode.CMD_RKI_UNBIND_DEVICE, commResult.getData(), unbindResp);
        if (ret != 0) {
            return handleError(1431, ret, unbindResp);
        } else {
            return ret;
        }
    }

    /**
     * An IP literal is used as is. A host name is resolved only when the listener reports the
     * network enabled. A disabled network and a resolution exception both end in handleError(1409,
     * 602).
     */
    public int connect(String hostURL, String iPort, String[] certPath) {
        String hostIP;

        if (ByteUtils.isIpAddress(hostURL)) {
            hostIP = hostURL;
            LogUtils.i("hostURL :" + hostURL);
        } else {
            if (!listener.isNetworkEnable()) {
                LogUtils.e("Network Isn't Enable ");
                return handleError(1409, 602, null);
            }

            try {
                hostIP = ByteUtils.resolveHostAddress(hostURL);
                LogUtils.i("hostIP :" + (!TextUtils.isEmpty(hostIP) ? hostIP : "null"));
            } catch (Exception e) {
                LogUtils.e("getIPAddress error");
                return handleError(1409, 602, null);
            }
        }
        // The client is built from the resolved address, the port string and the cert paths. The
        // method returns 0 once connect(true) returns and does not inspect the connection state
        // itself.
        transmitter = new RkiClient(this.context, hostIP, iPort, certPath, listener);
        transmitter.connect(true);
        return 0;

    }

    /**
     * Queries the terminal for cert types 4, 5 and 6 and builds one JSON object per type.
     * statusMessage is "Error" when the terminal call or parsing fails, "Null" when the reply is
     * empty, and empty on success, with parseCert's fields added. Failures here never call
     * handleError, so nothing is disconnected and the result is always 0. A null buffer is
     * replaced by a local one, so the caller then gets only the return value.
     */
    public int getCertList(StringBuffer certList) {
        if (certList == null) {
            certList = new StringBuffer();
        }

        JSONObject certListRoot = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int code = 4; code < 7; code++) {
            JSONObject object = new JSONObject();
            PacketUtils.putIfPresent(object, "certType", certNames.get(code));
            ByteArrayOutputStream resp = new ByteArrayOutputStream();

            int ret = 0;
            byte iCertType = (byte) code;
            byte[] Data = new byte[]{};
            StringBuilder OutData = new StringBuilder();
            byte[] bReqData = new byte[5];

            System.arraycopy(Data, 0, bReqData, 0, 3);
            // Byte 4 carries the cert type; for example, loop code 6 is sent as 0x06.
            bReqData[3] = 0x01;
            bReqData[4] = (byte) (iCertType & 0xFF);
            resp.reset();

            ret = sendChunked(CommandRegistry.CommandCode.CMD_RKI_GET_RKI_CERT, bReqData, resp);
            if (ret != 0) {
                PacketUtils.putIfPresent(object, "statusMessage", "Error");
                jsonArray.put(object);
            } else {
                // sendChunked can return 0 with an empty stream when the terminal sends no data,
                // which is the case reported as "Null".
                if (resp.size() == 0) {
                    PacketUtils.putIfPresent(object, "statusMessage", "Null");
                    jsonArray.put(object);
                } else {
                    ret = parseCert(object, code, resp, OutData);
                    if (ret == 0) {
                        PacketUtils.putIfPresent(object, "statusMessage", "");
                        jsonArray.put(object);
                    } else {
                        PacketUtils.putIfPresent(object, "statusMessage", "Error");
                        jsonArray.put(object);
                    }
                }
            }
        }
        PacketUtils.putIfPresent(certListRoot, "certList", jsonArray);
        certList.append(certListRoot.toString());
        return 0;
    }

    /**
     * Send one frame to the terminal, prefixed with its length as a
     * big-endian short.
     */
    private synchronized int sendCommand(CommandRegistry.CommandCode command, byte[] inData, ByteArrayOutputStream resp) {
        // Returns 9004 when the SDK manager reports no connection and 9001 on null arguments,
        // before any frame is built. Because the method is synchronized, only one frame per
        // controller is in flight at a time.
        if (!EasyLinkSdkManager.getInstance(this.context).isConnected()) {
            return 9004;
        }
        if (inData == null || resp == null) {
            return 9001;
        }

        // A two-byte big-endian length is prepended. For example, a 300-byte inData becomes a
        // 302-byte stream starting 0x01 0x2C.
        byte bSendStream[] = new byte[inData.length + 2];
        byte bypackLength[] = new byte[2];
        Convert.shortToByteArray((short) inData.length, bypackLength, 0, Convert.EEndian.BIG_ENDIAN);
        System.arraycopy(bypackLength, 0, bSendStream, 0, bypackLength.length);
        System.arraycopy(inData, 0, bSendStream, 2, inData.length);
        // The command enum is mapped through CommandRegistry's table to the class and code bytes
        // that the frame carries.
        CommandRegistry cmd = CommandRegistry.getTable().get(command);
        CommandFrame request = new CommandFrame(cmd.getCmdClass(), cmd.getCmdCode(), bSendStream);
        CommandFrame respFrame = dispatch(request, 10000);
        byte[] getData = respFrame.getResponseData();
        // Terminal data, when present, is appended to resp whatever the result code. With no data
        // and a nonzero code, the terminal's response text is written instead, so callers can show
        // it. resp is appended to, never reset, here.
        if (getData == null || getData.length == 0) {
            if (respFrame.getResultCode() != 0) {
                LogUtils.i("error msg:" + respFrame.getResponseText());
                try {
                    if (!TextUtils.isEmpty(respFrame.getResponseText())) {
                        resp.write(respFrame.getResponseText().getBytes());
                    }
                } catch (IOException e) {
                    LogUtils.e("", e);
                }
            }
        } else {
            if (getData.length > 0) {
                try {
                    LogUtils.i("getData rsp:" + Convert.bcdToStr(getData));
                    resp.write(getData);
                } catch (IOException e) {
                    LogUtils.e("", e);
                }
            }
        }
        return respFrame.getResultCode();
    }

    // Route a single outbound command through the active transport: IPC
    // devices go through EasyLinkClient, all others through TimeoutSender.
    private CommandFrame dispatch(CommandFrame frame, int timeoutMs) {
        // deviceInfo must have been set by init before the first terminal command.
        if (deviceInfo.getCommType() == DeviceInfo.CommType.IPC) {
            return EasyLinkClient.getInstance(context).sendFrame(frame, timeoutMs);
        }
        return TimeoutSender.sendCommand(comm, channel, frame, timeoutMs);
    }

    /**
     * Send a request to the terminal, split into frames below 5000 bytes when
     * it is larger, and collect the chained response frames until the
     * terminal marks one as the last.
     */
    private int sendChunked(CommandRegistry.CommandCode command, byte[] inData, ByteArrayOutputStream resp) {
        // Null arguments return 310, the same code used for framing and TLV errors below.
        if (inData == null || resp == null) {
            return 310;
        }
        LogUtils.i("send To Terminal all datas : " + HexUtils.toHexString(inData));
        int iTotalLen = 0;
        int reqLast = 0x00;
        byte reqSeq = 0x01;
        int respLast = 0x00;
        byte respSeq = 0x00;
        int respRetCode = 0;
        byte[] cmdPacket = null;
        ByteArrayOutputStream temp = null;
        byte[] temp1 = null;

        // Each pass either builds a request frame (last flag, sequence, two-byte length, data) or,
        // once the whole request is sent and the terminal's last response frame had flag 0, a
        // one-byte follow-up holding that frame's sequence. A response flag of 1 ends the loop;
        // any other flag value makes the loop build a request frame again.
        while (true) {
            if (reqLast != 0x01 || respLast != 0x00) {
                // Requests over 5000 bytes are split on TLV item boundaries. splitFrames starts at
                // iTotalLen, the count of bytes already sent, and iTotalLen grows by each chunk's
                // size. When it reaches inData.length, the chunk is marked last.
                if (inData.length > 5000) {
                    ByteArrayOutputStream frames = new ByteArrayOutputStream();
                    try {
                        splitFrames(inData, iTotalLen, frames);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return 310;
                    }
                    temp1 = frames.toByteArray();
                    iTotalLen += temp1.length;
                    if (iTotalLen < inData.length) {
                        reqLast = 0x00;
                    } else {
                        reqLast = 0x01;
                    }
                } else {
                    temp1 = new byte[inData.length];
                    System.arraycopy(inData, 0, temp1, 0, inData.length);
                    reqLast = 0x01;
                }
                // For example, a 300-byte single chunk with sequence 1 gets the header 01 01 01
                // 2C.
                cmdPacket = new byte[4 + temp1.length];
                cmdPacket[0] = (byte) ((reqLast) & 0x00FF);
                cmdPacket[1] = reqSeq;
                cmdPacket[2] = (byte) ((temp1.length / 256) & 0x00FF);
                cmdPacket[3] = (byte) ((temp1.length % 256) & 0x00FF);
                System.arraycopy(temp1, 0, cmdPacket, 4, temp1.length);
            } else {
                // whole request sent: ask for the next response frame
                cmdPacket = new byte[1];
                cmdPacket[0] = respSeq;
            }

            // reset resp
            temp = new ByteArrayOutputStream();
            temp.reset();

            LogUtils.i(command.toString() + " : len=" + cmdPacket.length + " data: " + HexUtils.toHexString(cmdPacket));
            // temp is a fresh stream each pass, so each response frame is parsed on its own before
            // its payload is added to resp.
            respRetCode = sendCommand(command, cmdPacket, temp);

            if (respRetCode == 0 && temp != null && temp.size() > 0) {
                byte[] outByte = temp.toByteArray();
                if (reqLast == 0x00) {
                    // While request chunks remain, the terminal's reply is used only for its first
                    // byte. That byte plus one is the next chunk's sequence; for example, a reply
                    // byte of 0x01 gives sequence 0x02.
                    reqSeq = (byte) (outByte[0] + 0x01);
                    continue;
                }

                LogUtils.i("outByte : " + HexUtils.toHexString(outByte));
                if (outByte.length < 4) {
                    LogUtils.e("response frame too short : " + outByte.length);
                    resp.reset();
                    respRetCode = 310;
                    break;
                }
                respLast = outByte[0];
                respSeq = outByte[1];
                int packLength = 0;
                // Response frames have the same four-byte header as requests. For example, 01 02
                // 01 2C means last frame, sequence 2, and 300 payload bytes, so at least 304 bytes
                // are required. Bytes past the stated length are ignored.
                int bySHighLenght = (outByte[2] << 8) & 0xFF00;
                packLength = bySHighLenght | (outByte[3] & 0x00FF);
                LogUtils.i("packLength : " + packLength);
                if (packLength > outByte.length - 4) {
                    LogUtils.e("response frame length mismatch : " + packLength + " > " + (outByte.length - 4));
                    resp.reset();
                    respRetCode = 310;
                    break;
                }
                byte[] byteResp = new byte[packLength];
                System.arraycopy(outByte, 4, byteResp, 0, packLength);

                try {
                    resp.write(byteResp);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (respLast == 0x01) {
                    break;
                }

                // The next request, whether the one-byte follow-up or a rebuilt frame, carries the
                // sequence the terminal just sent.
                reqSeq = respSeq;
                continue;

            } else {
                // On a nonzero code, or on an empty reply, resp is cleared and holds only the
                // terminal's error text, if any. An empty reply with code 0 therefore ends the
                // loop and returns 0 with resp empty.
                try {
                    resp.reset();
                    resp.write(temp.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            }

        }

        return respRetCode;
    }

    /**
     * Walks TLV items starting at offset. Each item has three header bytes, a length form at byte
     * 3, and then the value. Items are copied into outStream while the total stays under 5000
     * bytes; the walk stops before an item that would reach 5000. Any item running past the end of
     * data raises IOException, which sendChunked turns into 310.
     */
    private void splitFrames(byte[] data, int offset, ByteArrayOutputStream outStream) throws IOException {
        byte bSendData[] = null;
        int iLen = 0;
        int iLengthOffSet = 0;

        int iTotalLen = data.length;
        int iOffset = offset;
        while (iOffset < iTotalLen) {
            iLengthOffSet = 0;
            if (iOffset + 3 >= iTotalLen) {
                throw new IOException("Malformed TLV data at offset " + iOffset);
            }
            byte byData = data[iOffset + 3];
            int iData = byData & 0x00FF;
            // The length byte gives the value size: up to 128 it is the length itself (one length
            // byte), 0x81 means the next byte holds it, and 0x82 means the next two bytes hold it
            // big-endian. Any other value is taken as the length with the length field counted as
            // zero bytes.
            if (iData <= 128) {
                iLengthOffSet = 1;
                iLen = iData;
                LogUtils.i("0x80 iLen :" + iLen);
            } else if (iData == 129) {
                iLengthOffSet = 2;
                if (iOffset + 4 >= iTotalLen) {
                    throw new IOException("Malformed TLV data at offset " + iOffset);
                }
                // Going through the hex string gives the unsigned byte value; for example, 0xC8
                // yields 200.
                String temp = ByteUtils.toHex(data[iOffset + 4]);
                iLen = Integer.parseInt(temp, 16);
                LogUtils.i("0x81 iLen :" + iLen);
            } else if (iData == 130) {
                iLengthOffSet = 3;
                if (iOffset + 5 >= iTotalLen) {
                    throw new IOException("Malformed TLV data at offset " + iOffset);
                }
                int troLength = (data[iOffset + 4] << 8) & 0xFF00;
                troLength = troLength | (data[iOffset + 5] & 0x00FF);
                iLen = troLength;
                LogUtils.i("0x82 iLen  :" + iLen);

                // An 0x82 item whose value exceeds 5000 bytes is sent as a chunk of its own. If
                // earlier items are already collected, the walk returns so that this item starts
                // the next chunk. Otherwise the whole item (value plus 6 header bytes, for example
                // 6006 bytes for a length of 6000) becomes this chunk, above the usual limit.
                if (iLen > 5000) {
                    if (outStream.size() > 0) {
                        LogUtils.i("sendStream = " + outStream.size() + " : " + HexUtils.toHexString(outStream.toByteArray()));
                        return;
                    } else {
                        bSendData = new byte[iLen + 6];
                        if (bSendData.length > iTotalLen - iOffset) {
                            throw new IOException("Malformed TLV data at offset " + iOffset);
                        }
                        System.arraycopy(data, iOffset, bSendData, 0, bSendData.length);
                        LogUtils.i("bSendData = " + bSendData.length + " : " + HexUtils.toHexString(bSendData));
                        outStream.write(bSendData);
                        LogUtils.i("sendStream = " + outStream.size() + " : " + HexUtils.toHexString(outStream.toByteArray()));
                        return;
                    }

                }

            } else {
                iLen = iData;
            }

            // For example, with 4900 bytes collected, a one-byte-length item of 96 value bytes
            // (100 bytes in all) would make 5000 and is left for the next call.
            if (outStream.size() + iLen + 3 + iLengthOffSet >= 5000) {
                break;
            }

            bSendData = new byte[iLen + 3 + iLengthOffSet];
            if (bSendData.length > iTotalLen - iOffset) {
                throw new IOException("Malformed TLV data at offset " + iOffset);
            }
            System.arraycopy(data, iOffset, bSendData, 0, bSendData.length);
            LogUtils.i("bSendData = " + bSendData.length + " : " + HexUtils.toHexString(bSendData));
            outStream.write(bSendData);
            // The next item starts just past this one's header, length field and value.
            iOffset = iOffset + iLen + 3 + iLengthOffSet;
            LogUtils.i("iOffset = " + iOffset);
        }

        LogUtils.i("sendStream = " + outStream.size() + " : " + HexUtils.toHexString(outStream.toByteArray()));
        return;
    }

    /**
     * Parse the X.509 cert of the given type out of a getCertList response
     * and add its version, serial number, validity dates, issuer and subject
     * to the JSON object.
     */
    private int parseCert(JSONObject object, int certCode, ByteArrayOutputStream bSendStream, StringBuilder OutData) {
        // Returns -1 when the stream is empty or OutData is null, before any parsing.
        if (bSendStream == null || bSendStream.size() == 0) {
            return -1;
        }
        if (OutData == null) {
            return -1;
        }
        String tempOutData = new String();

        // A null result from extractTlv, meaning no field found or a truncated one, gives 1421.
        byte[] data = extractTlv(tempOutData, bSendStream);
        if (data == null) {
            return 1421;
        }
        byte[] value;
        final int[] offset = new int[]{0};
        byte tag = -1;
        // Each cert type maps to the tag of its item inside the extracted value. Any other type
        // leaves tag at -1, and findTlv then compares against 0xFF.
        switch (certCode) {
            case 0x04:
                tag = 0x01;
                break;
            case 0x05:
                tag = 0x1C;
                break;
            case 0x06:
                tag = 0x1F;
                break;
            default:
                break;
        }

        // findTlv returns the value length and stores the matching item's start in offset[0]. Both
        // of its negative results, for not found and for too long, map to 1421.
        int certLen = findTlv(data.length, data, tag, 0, null, offset);
        System.out.println(certLen + " " + offset[0]);
        if (certLen < 0) {
            return 1421;
        }
        // The value begins 3 bytes past the item start, after the one-byte tag and the two-byte
        // length. For example, an item at offset 10 with length 500 yields bytes 13 to 512.
        value = Arrays.copyOfRange(data, offset[0] + 3, offset[0] + 3 + certLen);
        try {
            CertificateFactory cf;
            cf = CertificateFactory.getInstance("");

            LogUtils.i("data : " + HexUtils.toHexString(value));
            InputStream in = new ByteArrayInputStream(value);

            X509Certificate cert = null;
            cert = (X509Certificate) cf.generateCertificate(in);

            PacketUtils.putIfPresent(object, "Version", cert.getVersion());
            PacketUtils.putIfPresent(object, "", cert.getSerialNumber());

            Date nb = cert.getNotBefore();
            Date na = cert.getNotAfter();
            // Dates are formatted with the default time zone, so the start and expiry days can
            // shift by one depending on the device's zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            PacketUtils.putIfPresent(object, "startDate", format.format(nb));
            PacketUtils.putIfPresent(object, "expiry", format.format(na));
            PacketUtils.putIfPresent(object, "issueName", cert.getIssuerDN());
            PacketUtils.putIfPresent(object, "SubjectName", cert.getSubjectDN());

            in.close();
        } catch (Exception e) {
            LogUtils.e(e);
            return 1421;
        }
        return 0;
    }

    /**
     * Inject an offline key blob, sent as a TLV with a 0x82 two-byte length.
     */
    public int injectOfflineKey(byte[] blob) {
        ByteArrayOutputStream resp = new ByteArrayOutputStream();
        byte pkt[] = new byte[blob.length + 6];
        System.arraycopy(new byte[]{}, 0, pkt, 0, 3);
        // Bytes 3 to 5 carry 0x82 and the blob length big-endian; for example, a 600-byte blob
        // gives 82 02 58, and the blob starts at byte 6. With the 0x82 form, a blob over 5000
        // bytes goes out as a single oversized chunk in splitFrames.
        pkt[3] = (byte) 0x82;
        pkt[4] = (byte) ((blob.length / 256) & 0x00FF);
        pkt[5] = (byte) ((blob.length % 256) & 0x00FF);
        System.arraycopy(blob, 0, pkt, 6, blob.length);

        int ret = sendChunked(CommandRegistry.CommandCode.CMD_RKI_INJECT_OFFLINE_KEY, pkt, resp);
        if (ret != 0) {
            // Failures report 1432 and disconnect through handleError, even though this flow does
            // not use the server.
            return handleError(1432, ret, resp);
        }
        return 0;
    }

    /**
     * Sends a one-byte request. On success, resp holds the reassembled payload appended to
     * whatever the caller's stream already held; on failure, it holds only the terminal's error
     * text, and the error is reported under 1408.
     */
    public int getBindStatus(ByteArrayOutputStream resp) {
        byte reqPayload[] = new byte[]{(byte) 0x00};
        int ret = sendChunked(CommandRegistry.CommandCode.CMD_RKI_GET_BIND_STATUS, reqPayload, resp);
        if (ret != 0) {
            return handleError(1408, ret, resp);
        }
        return 0;
    }

    /**
     * Checks that the terminal is fully bound to the key server, so the keys it holds are the
     * ones the server injected: asks the terminal for its bind status and accepts only status 3
     * (bound, as initRki reads it). Any other status is reported as 1414.
     */
    public int verifyKeys() {
        listener.onDisplayStatus(PacketUtils.buildStatusJson("Verify Keys\n Please Wait..."));
        ByteArrayOutputStream bindStatus = new ByteArrayOutputStream();
        // getBindStatus already reports its own failure through handleError, so its code is
        // returned here without a second report.
        int ret = getBindStatus(bindStatus);
        if (ret != 0) {
            return ret;
        }
        // Only the first byte of the field's value is checked. A missing field, an empty value and
        // any status other than 3 all produce the same 1414 result.
        byte[] status = extractTlv("EF0001", bindStatus);
        if (status == null || status.length == 0 || status[0] != 3) {
            return handleError(1414, 1414, null);
        }
        return 0;
    }

    public void disconnect() {
        // Can be called when no client exists; transmitter always ends up null, so every later
        // server step needs a new connect.
        if (transmitter != null) {
            transmitter.disconnect();
        }
        transmitter = null;
    }

    /**
     * Disconnect and report the error: the terminal's own message if it sent
     * one, otherwise the messages of the result code and the function code.
     */
    private int handleError(int funcCode, int serviceResultCode, ByteArrayOutputStream outStream) {
        // Disconnecting first means every failed flow also drops the server connection. The
        // returned value is always serviceResultCode; funcCode only selects the second message
        // line.
        disconnect();
        if (outStream == null || outStream.size() == 0) {
            String msg = ResponseCode.getRespCodeMsg(serviceResultCode) + "\n" + ResponseCode.getRespCodeMsg(funcCode) + " : " + serviceResultCode;
            listener.onDisplayStatus(PacketUtils.buildStatusJson(msg));
            return serviceResultCode;
        } else {
            // The terminal's bytes are decoded as text with the platform default charset.
            listener.onDisplayStatus(PacketUtils.buildStatusJson(outStream.toString()));
            return serviceResultCode;
        }
    }

    /**
     * Parse a TLV field and copy its value bytes.
     *
     * @param cTLVLen:   TLV field length
     * @param cTLVValue: TLV field content
     * @param tag:       TLV field tag
     * @param inMaxLen:  len of buffer
     * @param outData:   value out
     * @param offset:    the number of bytes ahead
     * @return TLV value length
     */
    public static int findTlv(int cTLVLen, byte[] cTLVValue, byte tag, int inMaxLen,
                              byte[] outData, int[] offset) {
        // Items are a one-byte tag and a two-byte little-endian length, with byte 1 low and byte 2
        // high. For example, 1F 34 02 means tag 0x1F and length 0x0234 = 564, so the item spans
        // 567 bytes. The search walks by copying the remainder of the array past each item, while
        // tlvOffset keeps the absolute start.
        int iTlvLen = 0;
        int tlvOffset = 0;
        int iOffset = 0;

        for (int i = 0; i < cTLVLen; i++) {
            if (cTLVValue.length < 3) {
                break;
            }
            // The high byte is shifted as a signed value, so a high byte of 0x80 or more gives a
            // negative length. That case, and an item running past the data, stops the search with
            // -2.
            iTlvLen = (cTLVValue[1] & 0xff) + (cTLVValue[2] << 8);
            iOffset = iTlvLen + 3;
            if (iTlvLen < 0 || iOffset > cTLVLen || iOffset > cTLVValue.length) {
                break;
            }
            if (cTLVValue[0] == tag) {
                if (outData != null) {
                    // A value longer than inMaxLen returns -1 without copying. When outData is
                    // null, only the length and the offset are reported.
                    if (iTlvLen > inMaxLen) {
                        return -1;
                    }
                    System.arraycopy(cTLVValue, 3, outData, 0, iTlvLen);
                }
                if (offset != null) {
                    offset[0] = tlvOffset;
                }
                return iTlvLen;
            }
            tlvOffset = tlvOffset + iOffset;
            cTLVValue = Arrays.copyOfRange(cTLVValue, iOffset, cTLVValue.length);
        }
        return -2;
    }


    /**
     * Pull out a TLV field.
     *
     * @param key hex string to search for
     * @param baos data to search
     * @return TLV field value
     */
    public static byte[] extractTlv(String key, ByteArrayOutputStream baos) {
        // The search is done on the hex text, so the key is matched as a hex substring and only
        // its first occurrence is used.
        String hex = HexUtils.toHexString(baos.toByteArray());
        if (hex.contains(key)) {
            int keyIndex = hex.indexOf(key);
            byte[] newData = HexUtils.hexToBytes(hex.substring(keyIndex));
            if (newData == null || newData.length < 4) {
                return null;
            }
            // The byte after the three-byte key picks the length form, as in splitFrames: up to
            // 128, 0x81 plus one byte, or 0x82 plus two big-endian bytes. The value then starts at
            // byte 4, 5 or 6; for example, 82 01 F4 means 500 bytes from byte 6. Other forms
            // return null.
            int length = newData[3] & 0xff;
            byte[] cert = null;
            int startFrom = 3;
            int pos;
            int len;
            if (length <= 128) {
                pos = 3;
                len = length;
                startFrom++;
            } else if (length == 129) {
                pos = 4;
                if (newData.length < pos + 1) {
                    return null;
                }
                len = newData[pos] & 0xff;
                startFrom += 2;
            } else if (length == 130) {
                pos = 4;
                if (newData.length < pos + 2) {
                    return null;
                }
                int tempLength = (newData[pos] << 8) & 0xFF00;
                len = tempLength | (newData[pos + 1] & 0x00FF);
                startFrom += 3;
            } else {
                return null;
            }
            LogUtils.i("iLen : " + len);
            // A stated length longer than the bytes left returns null instead of a partial value.
            if (len > newData.length - startFrom) {
                return null;
            }
            cert = new byte[len];
            System.arraycopy(newData, startFrom, cert, 0, cert.length);
            return cert;
        }
        return null;
    }
}
