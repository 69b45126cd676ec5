/*
 * Bluetooth link base that reads a BLUETOOTHCfg from the shared CommCfg, keeps its MAC address and
 * a timeout, and turns CommRequest and CommResponse calls into byte-buffer reads and writes. read
 * and write hand off to readBuffer and writeBuffer, which subclasses override to do the I/O.
 */
package com.pax.poscomm.bluetooth;

import com.pax.poscomm.base.connection.ConnectionBase;
import com.pax.poscomm.bluetooth.config.BLUETOOTHCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.constant.CommConst;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.poscomm.utils.CommLog;

public abstract class BluetoothConnection extends ConnectionBase implements IBluetoothConnection {
    public final String macAddr;
    public int timeout;

    public BluetoothConnection(CommCfg cfg) {
        super(cfg);
        BLUETOOTHCfg BTConnectCfg = (BLUETOOTHCfg) cfg.getConnectCfg();
        macAddr = BTConnectCfg.getMacAddr();
        // A timeout of zero or less falls back to 15000, so a config with no timeout set gives
        // 15000.
        timeout = BTConnectCfg.getTimeOut() > 0 ? BTConnectCfg.getTimeOut() : 15000;
        CommLog.d(getCommCfgStr(cfg));
    }

    public String getCommCfgStr(CommCfg cfg) {
        return "CommSetting{" +
                "type:" + cfg.getType() +
                ", macAddress:" + macAddr +
                ", timeout:" + timeout +
                '}';
    }

    @Override
    public int read(CommResponse response) {
        return readBuffer(response.getRecvBuffer(), response.getRecvLength(), response.getTimeout());
    }

    @Override
    public void updateConfig(CommCfg cfg) {
        super.updateConfig(cfg);
        BLUETOOTHCfg BTConnectCfg = (BLUETOOTHCfg) cfg.getConnectCfg();
        // The timeout is recomputed from the given cfg after super.updateConfig, with the same
        // 15000 fallback.
        timeout = BTConnectCfg.getTimeOut() > 0 ? BTConnectCfg.getTimeOut() : 15000;
    }

    @Override
    public int write(CommRequest request) {
        // Request text is encoded with CommConst.BYTE_TO_STRING_CHARSET before it reaches
        // writeBuffer.
        return writeBuffer(request.getData().getBytes(CommConst.BYTE_TO_STRING_CHARSET), request.getTimeout());
    }

    /**
     * Default implementations report failure; subclasses do the actual I/O.
     */

    public int readBuffer(byte[] buffer, int length, int timeout) {
        return -200;
    }

    public int writeBuffer(byte[] buffer, int timeout) {
        return -150;
    }

}
