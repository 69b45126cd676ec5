/*
 * Holds the identity of one USB device (vendor and product IDs, device path, and the index of the
 * interface used to communicate) together with product and model names, and carries it across an
 * Android Parcel. The two-argument constructor builds ID-only objects used as match keys. The
 * four-argument constructor describes a real attached device. The private Parcel constructor
 * rebuilds an object from writeToParcel's output, reading fields in exactly the order they were
 * written.
 */
package com.gardazo.usb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Information about a USB device.
 */
public class UsbDeviceInfo implements Parcelable {
    /**
     * Manufacturer name.
     */
    private String manufacturer = null;

    /**
     * Product name.
     */
    private String product = null;

    /**
     * Model name of the device, set after enumeration.
     */
    private String name = "";

    /**
     * Parcelable Creator instance for creating UsbDeviceInfo objects from a Parcel.
     */
    public static Creator<UsbDeviceInfo> CREATOR = new Creator<UsbDeviceInfo>() {
        // Delegates to the private Parcel constructor, which also accepts a null parcel and then
        // yields zero IDs and an empty path.
        public UsbDeviceInfo createFromParcel(Parcel source) {
            return new UsbDeviceInfo(source);
        }

        public UsbDeviceInfo[] newArray(int size) {
            return new UsbDeviceInfo[size];
        }
    };

    /**
     * Vendor ID of the USB device.
     */
    private final int vendorId;

    /**
     * Product ID of the USB device.
     */
    private final int productId;

    /**
     * Path of the USB device.
     */
    private final String path;

    /**
     * Interface index of the USB device descriptor which handles communication.
     */
    private final int interfaceIndex;

    /**
     * Constructs a new object with the given parameters.
     *
     * @param vendorId  Product's vendor ID.
     * @param productId Product's id.
     */
    protected UsbDeviceInfo(int vendorId, int productId) {

        // Only the two IDs carry meaning in this form, because the manager builds such objects
        // purely to compare vendor and product IDs against its table or against an attached
        // device.
        this.vendorId = vendorId;
        this.productId = productId;

        // Unused
        this.path = null;
        this.interfaceIndex = 0;
    }

    /**
     * The manager calls this with the model name from its ID table once a session opens, so the
     * default empty string stays until enumeration succeeds; null is accepted and stored as is.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the manufacturer name. May be null if manufacturer information is not available.
     *
     * @return The manufacturer name, or null if not available.
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Returns the path.
     *
     * @return The path of the USB device.
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns the product name. May be null if product information is not available.
     *
     * @return The product name, or null if not available.
     */
    public String getProduct() {
        return product;
    }

    /**
     * Returns the product ID.
     *
     * @return The product ID of the USB device.
     */
    public int getProductId() {
        return productId;
    }

    /**
     * Returns the vendor ID.
     *
     * @return The vendor ID of the USB device.
     */
    public int getVendorId() {
        return vendorId;
    }

    /**
     * Returns the interface index.
     *
     * @return The interface index of the USB device descriptor.
     */
    public int getInterfaceIndex() {
        return interfaceIndex;
    }

    /**
     * Returns the name.
     *
     * @return The name of the USB device, as discovered by enumeration.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the product name of the USB device.
     *
     * @param product The product name to set.
     */
    public void setProduct(String product) {
        this.product = product;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is path, vendor ID, product ID, interface index, product, name, and the
        // Parcel constructor must read in that same order. Manufacturer is not written, so a
        // rebuilt copy always has it null. A null destination writes nothing.
        if (dest != null) {
            dest.writeString(getPath());
            dest.writeInt(getVendorId());
            dest.writeInt(getProductId());
            dest.writeInt(getInterfaceIndex());
            dest.writeString(getProduct());
            dest.writeString(getName());
        }
    }

    /**
     * Reads a UsbDeviceInfo object from a Parcel.
     *
     * @param source The parcel to read from, may be null.
     */
    private UsbDeviceInfo(Parcel source) {
        // Final fields must be assigned on every branch, hence the else. On a null parcel the
        // product stays null and the name keeps its empty-string initializer, while a real parcel
        // may set either to null if null was written.
        if (source != null) {
            this.path = source.readString();
            this.vendorId = source.readInt();
            this.productId = source.readInt();
            this.interfaceIndex = source.readInt();
            this.product = source.readString();
            this.name = source.readString();
        } else {
            this.vendorId = 0;
            this.productId = 0;
            this.path = "";
            this.interfaceIndex = 0;
        }
    }

    /**
     * Constructs a UsbDeviceInfo object with the given parameters.
     *
     * @param path           The path of the USB device.
     * @param vendorId       The vendor ID of the USB device.
     * @param productId      The product ID of the USB device.
     * @param interfaceIndex The interface index of the USB device descriptor which handles communication.
     */
    public UsbDeviceInfo(String path, int vendorId, int productId, int interfaceIndex) {
        // Product and manufacturer stay null and name stays empty until setProduct or setName is
        // called.
        this.path = path;
        this.vendorId = vendorId;
        this.productId = productId;
        this.interfaceIndex = interfaceIndex;
    }
}
