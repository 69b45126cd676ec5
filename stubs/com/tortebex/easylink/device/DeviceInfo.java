// Stand-in for the EasyLink SDK (a device SDK not served by any registry): a device to connect to.
package com.tortebex.easylink.device;

/** A device to connect to and how: Bluetooth, USB, TCP, serial port, IPC or a custom link. */
public class DeviceInfo {
    public enum CommType {
        BLUETOOTH, USB, TCP, SERIAL_PORT, IPC, CUSTOM_COMM
    }

    private final CommType commType;
    private String deviceName = "";
    private String identifier = "";
    private String ip = "";
    private int port;
    private String fileDescriptor = "";
    private String attr = "";
    private int productId;
    private int vendorId;

    public DeviceInfo(CommType commType) {
        this.commType = commType;
    }

    public DeviceInfo(CommType commType, String deviceName, String identifier) {
        this.commType = commType;
        this.deviceName = deviceName;
        this.identifier = identifier;
    }

    public CommType getCommType() {
        return commType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /** TCP: the host. */
    public String getIp() {
        return ip;
    }

    /** TCP: the port. */
    public int getPort() {
        return port;
    }

    /** Serial port: the device file. */
    public String getFileDescriptor() {
        return fileDescriptor;
    }

    /** Serial port: its attributes ("115200,8,n,1"). */
    public String getAttr() {
        return attr;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }
}
