/*
 * Parses a raw printer broadcast response into named text fields, and keeps the addresses it
 * arrived with and the raw bytes. The constructor does all the work once. It slices fixed byte
 * ranges, formats six bytes as a colon-separated hexadecimal MAC address, and decodes the other
 * ranges as US-ASCII with surrounding whitespace and NUL bytes trimmed. The getters only return
 * the stored results. Bytes 24–35, 84–91 and 108–139 are never read.
 */
package com.jalrorex.printer.star;

import com.jalrorex.core.log.NABLog;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class StarDatagramPacket {
    private static final String charsetName = "US-ASCII";
    private String localIp;
    private String broadcastIp;
    private String remoteIp;
    private String protocolName;
    private String responseVersion;
    private String nicProductName;
    private String nicFirmwareVersion;
    private String nicBootloaderFirmwareVersion;
    private String nicPldVersion;
    private String ipVersion;
    private String macAddress;
    private String ipProtocol;
    private String manufacturer;
    private String commandType;
    private String model;
    private String printerClass;

    private byte[] data;

    /**
     * The data array is stored by reference, not copied. Arrays.copyOfRange throws if a start
     * offset exceeds data.length, so data must hold at least 268 bytes. A range that runs past the
     * end is padded with zero bytes, which trim removes later.
     */
    StarDatagramPacket(String localIp, String broadcastIp, String remoteIp, byte[] data) {
        this.localIp = localIp;
        this.broadcastIp = broadcastIp;
        this.remoteIp = remoteIp;

        this.data = data;

        // Fixed-width fields at known offsets of the broadcast response
        byte[] protocolName = Arrays.copyOfRange(data, 0, 16);
        byte[] responseVersion = Arrays.copyOfRange(data, 16, 24);
        byte[] nicProductName = Arrays.copyOfRange(data, 36, 52);
        byte[] nicFirmwareVersion = Arrays.copyOfRange(data, 52, 60);
        byte[] nicBootloaderFirmwareVersion = Arrays.copyOfRange(data, 60, 68);
        byte[] nicPldVersion = Arrays.copyOfRange(data, 68, 76);

        byte[] ipVersion = Arrays.copyOfRange(data, 76, 78);
        byte[] macAddress = Arrays.copyOfRange(data, 78, 84);
        byte[] ipProtocol = Arrays.copyOfRange(data, 92, 108);
        byte[] manufacturer = Arrays.copyOfRange(data, 140, 172);
        byte[] commandType = Arrays.copyOfRange(data, 172, 204);
        // This is the widest field. A short name padded with zeros decodes cleanly: "ABC" followed
        // by 61 zero bytes trims to "ABC".
        byte[] model = Arrays.copyOfRange(data, 204, 268);
        byte[] printerClass = Arrays.copyOfRange(data, 268, 300);

        {
            // A capacity of 17 fits six two-digit hex pairs plus five colons.
            StringBuilder buf = new StringBuilder(17);
            for (byte b : macAddress) {
                if (buf.length() > 0) {
                    buf.append(':');
                }
                // %02X formats a Byte as unsigned, so byte -1 prints as FF, giving for example
                // 00:11:FF:0A:BC:DE.
                buf.append(String.format("%02X", b));
            }
            this.macAddress = buf.toString();
        }

        // The MAC address is already set before this block. If decoding fails, this field and
        // every later string field stay null.
        try {
            this.protocolName = new String(protocolName, charsetName).trim();
            this.responseVersion = new String(responseVersion, charsetName).trim();
            this.nicProductName = new String(nicProductName, charsetName).trim();
            this.nicFirmwareVersion = new String(nicFirmwareVersion, charsetName).trim();
            this.nicBootloaderFirmwareVersion = new String(nicBootloaderFirmwareVersion, charsetName).trim();
            this.nicPldVersion = new String(nicPldVersion, charsetName).trim();
            this.ipVersion = new String(ipVersion, charsetName).trim();
            this.ipProtocol = new String(ipProtocol, charsetName).trim();
            this.manufacturer = new String(manufacturer, charsetName).trim();
            this.commandType = new String(commandType, charsetName).trim();
            this.model = new String(model, charsetName).trim();
            this.printerClass = new String(printerClass, charsetName).trim();
        } catch (UnsupportedEncodingException exception) {
            // Every Java platform must support US-ASCII, so this branch is not expected to run.
            NABLog.e(exception);
        }
    }

    public String getBroadcastIp() {
        return broadcastIp;
    }

    public String getCommandType() {
        return commandType;
    }

    public byte[] getData() {
        return data;
    }

    public String getIpProtocol() {
        return ipProtocol;
    }

    public String getIpVersion() {
        return ipVersion;
    }

    public String getLocalIp() {
        return localIp;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getNicBootloaderFirmwareVersion() {
        return nicBootloaderFirmwareVersion;
    }

    public String getNicFirmwareVersion() {
        return nicFirmwareVersion;
    }

    public String getNicPldVersion() {
        return nicPldVersion;
    }

    public String getNicProductName() {
        return nicProductName;
    }

    public String getPrinterClass() {
        return printerClass;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public String getResponseVersion() {
        return responseVersion;
    }
}
