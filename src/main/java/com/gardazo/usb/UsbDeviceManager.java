/*
 * Finds supported USB devices attached to the Android device, asks for permission to use them, and
 * opens a UsbSession on each permitted one, keeping the sessions in a shared static list. A device
 * is supported only when its vendor and product IDs match an entry in a fixed table that also maps
 * each pair to a model name. init must run first, because it stores the application context and
 * permission action that every later query reads; without a context the queries report nothing.
 * enumerateDevices rebuilds the session list, and refreshSessions, getSessionCount and getSession
 * read it. All state is static, so every instance shares it.
 */
package com.gardazo.usb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * USB device management system. Acts as the JNI bridge for communicating devices over USB.
 */
public class UsbDeviceManager {

    public static final String MODEL_MSO100 = "MSO100";
    public static final String MODEL_MSO300 = "MSO300";
    public static final String MODEL_MSO350 = "MSO350";
    public static final String MODEL_MSOTEST = "MSOTEST";
    public static final String MODEL_CBM = "CBM";
    public static final String MODEL_MSO1350 = "MSO1350";
    public static final String MODEL_MSO_FVP = "MSO FVP";
    public static final String MODEL_MSO_FVP_C = "MSO FVP_C";
    public static final String MODEL_MSO_FVP_CL = "MSO FVP_CL";
    public static final String MODEL_MEPUSB = "MEPUSB";
    public static final String MODEL_CBM_E3 = "CBM-E3";
    public static final String MODEL_CBM_E3L = "CBM-E3L";
    public static final String MODEL_MSO1300_E3 = "MSO1300-E3";
    public static final String MODEL_MSO1300_E3L = "MSO1300-E3L";
    public static final String MODEL_MSO1350_E3 = "MSO1350-E3";
    public static final String MODEL_MSO1350_E3L = "MSO1350-E3L";
    public static final String MODEL_MA_SIGMA = "MA SIGMA";


    /**
     * Overwritten by init. Every permission request broadcasts an Intent with this action, so a
     * receiver must listen for the same string to learn the user's answer.
     */
    public static String usbPermissionAction = "com.morpho.android.usb.USB_PERMISSION";


    /**
     * Application context used to access the USB service.
     */
    public static Context appContext;

    /**
     * The supported list of USB devices with corresponding vendor ID and product ID values.
     */
    private static final Map<UsbDeviceInfo, String> vendorProductModels = new HashMap<>();

    static {
        // Keys use the ID-only constructor. isSupportedDevice and getModelName scan the keys and
        // compare IDs field by field instead of calling get, so supporting a new device needs only
        // one more put here, with a vendor and product pair not already listed.
        vendorProductModels.put(new UsbDeviceInfo(0x079B, 0x0023), MODEL_MSO100);
        vendorProductModels.put(new UsbDeviceInfo(0x079B, 0x0024), MODEL_MSO300);
        vendorProductModels.put(new UsbDeviceInfo(0x079B, 0x0026), MODEL_MSO350);
        vendorProductModels.put(new UsbDeviceInfo(0x079B, 0x0025), MODEL_MSOTEST);
        vendorProductModels.put(new UsbDeviceInfo(0x079B, 0x0047), MODEL_CBM);
        vendorProductModels.put(new UsbDeviceInfo(0x079B, 0x0052), MODEL_MSO1350);
        vendorProductModels.put(new UsbDeviceInfo(0x225D, 0x0001), MODEL_MSO_FVP);
        vendorProductModels.put(new UsbDeviceInfo(0x225D, 0x0002), MODEL_MSO_FVP_C);
        vendorProductModels.put(new UsbDeviceInfo(0x225D, 0x0003), MODEL_MSO_FVP_CL);
        vendorProductModels.put(new UsbDeviceInfo(0x225D, 0x0007), MODEL_MEPUSB);
        vendorProductModels.put(new UsbDeviceInfo(0x225D, 0x0008), MODEL_CBM_E3);
        vendorProductModels.put(new UsbDeviceInfo(0x225D, 0x0009), MODEL_CBM_E3L);
        vendorProductModels.put(new UsbDeviceInfo(0x225D, 0x000A), MODEL_MSO1300_E3);
        vendorProductModels.put(new UsbDeviceInfo(0x225D, 0x000B), MODEL_MSO1300_E3L);
        vendorProductModels.put(new UsbDeviceInfo(0x225D, 0x000C), MODEL_MSO1350_E3);
        vendorProductModels.put(new UsbDeviceInfo(0x225D, 0x000D), MODEL_MSO1350_E3L);
        vendorProductModels.put(new UsbDeviceInfo(0x225D, 0x000E), MODEL_MA_SIGMA);
    }

    /**
     * The list of opened sessions for every connected device.
     */
    static volatile List<UsbSession> sessions;

    /**
     * Manager instance.
     */
    private static UsbDeviceManager instance;

    /**
     * Disposes all sessions.
     */
    private void disposeSessions() {
        // One try surrounds the whole loop, so an exception from any close ends the loop at that
        // point.
        try {
            if (sessions != null) {
                for (int i = 0; i < sessions.size(); i++) {
                    sessions.get(i).close();
                }
            }
        } catch (Exception e) {
            // The exception is absorbed; its message is read and discarded.
            e.getMessage();
        }

        // Clearing sits outside the try, so the list is emptied even when a close threw.
        if (sessions != null) {
            sessions.clear();
        }
    }

    /**
     * Enqueues permissions request for connected eligible devices.
     */
    private int requestUsbPermissions() {
        // Returns 0 in every case. Without a context it does nothing, since both the device list
        // and the permission request need the USB system service.
        if (appContext != null) {
            UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            UsbDevice usbDevice;
            while (deviceIterator.hasNext()) {
                usbDevice = deviceIterator.next();

                // The ID-only form is enough here, because support depends on vendor and product
                // IDs alone.
                if (!isSupportedDevice(new UsbDeviceInfo(usbDevice.getVendorId(), usbDevice.getProductId()))) {
                    continue;
                }

                // The request is answered asynchronously through the broadcast, so
                // hasAllPermissions can still return false right after init.
                if (!usbManager.hasPermission(usbDevice)) {
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(appContext, 0, new Intent(usbPermissionAction), 0);
                    usbManager.requestPermission(usbDevice, mPermissionIntent);
                }
            }

            return 0;
        }

        return 0;
    }

    /**
     * Returns the singleton instance of the UsbDeviceManager class.
     *
     * @return The UsbDeviceManager instance.
     */
    public synchronized static UsbDeviceManager getInstance() {
        // Lazily created under the class lock. All state the methods use is static, so a second
        // instance would still see the same context and sessions.
        if (instance == null) {
            instance = new UsbDeviceManager();
        }

        return instance;
    }

    /**
     * Initializes the USB device manager with the specified activity and USB permission action.
     *
     * @param activity            The activity context.
     * @param usbPermissionAction The USB permission action string.
     * @return The status of the initialization operation.
     */
    public int init(Activity activity, String usbPermissionAction) {
        // Returns -5 on a null activity, and otherwise stores the application context rather than
        // the activity itself.
        if (activity == null) {
            return -5;
        }

        return init(activity.getApplicationContext(), usbPermissionAction);
    }

    /**
     * Initializes the USB device manager.
     *
     * @param activity            The activity that is using the USB device manager.
     * @param usbPermissionAction The USB permission action to request.
     * @return The status code of the initialization process.
     */
    public int init(Context activity, String usbPermissionAction) {

        // The native initialize runs before anything else. When w() then returns 1, init reports
        // success without storing the context or permission action.
        initialize();

        int status = w();
        if (status == 1) {
            return 0;
        }

        // Reached only when w() did not return 1; a null context yields -5 and leaves earlier
        // state untouched.
        if (activity == null) {
            return -5;
        }

        // Both statics must be set before requestUsbPermissions, which reads them.
        appContext = activity;
        UsbDeviceManager.usbPermissionAction = usbPermissionAction;

        // The list is created if absent and then emptied, so calling init again closes every
        // session opened earlier.
        if (sessions == null) {
            sessions = new LinkedList<>();
        }

        disposeSessions();
        requestUsbPermissions();

        return 0;
    }

    /**
     * Checks if all USB devices have permissions.
     *
     * @return True if all USB devices have permissions, false otherwise.
     */
    public boolean hasAllPermissions() {

        // When w() returns 1 this reports true without looking at any device.
        int status = w();
        if (status == 1) {
            return true;
        }

        if (appContext != null) {
            UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

            // An empty device list counts as fully permitted, and so does a list holding only
            // unsupported devices, since those are skipped below.
            if (deviceList.isEmpty()) {
                return true;
            }

            boolean hasAllPermissions = true;

            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext()) {
                UsbDevice usbDevice = deviceIterator.next();

                UsbDeviceInfo info = new UsbDeviceInfo(usbDevice.getDeviceName(), usbDevice.getVendorId(), usbDevice.getProductId(), 1);
                if (!isSupportedDevice(info)) {
                    continue;
                }

                // The AND keeps the result false once any supported device lacks permission; the
                // loop still visits the rest.
                hasAllPermissions &= usbManager.hasPermission(usbDevice);
            }

            return hasAllPermissions;
        }

        // With no stored context the answer is false, the opposite of the empty-list case above.
        return false;
    }

    /**
     * Checks if a USB device is connected to the system.
     *
     * @return 1 if a USB device is connected, 0 otherwise.
     */
    public int isDeviceConnected() {
        // Returns 1 whenever w() returns 1, before any device check.
        int status = w();
        if (status == 1) {
            return 1;
        }

        if (appContext != null) {
            UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            deviceList = usbManager.getDeviceList();

            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext()) {
                UsbDevice usbDevice = deviceIterator.next();

                UsbDeviceInfo info = new UsbDeviceInfo(usbDevice.getDeviceName(), usbDevice.getVendorId(), usbDevice.getProductId(), 1);
                if (!isSupportedDevice(info)) {
                    continue;
                }

                usbDevice.getVendorId();
                usbDevice.getProductId();

                // Returns 1 on the first supported device found, whether or not permission has
                // been granted, so this can be 1 while enumerateDevices opens nothing.
                return 1;
            }

            return 0;
        }

        return 0;
    }

    /**
     * Checks if the specified USB device is supported.
     *
     * @param deviceInfo The information about the USB device to check.
     * @return true if the USB device is supported, false otherwise.
     */
    public synchronized boolean isSupportedDevice(UsbDeviceInfo deviceInfo) {
        // A null argument is simply not supported, which lets callers pass results through without
        // checking.
        if (deviceInfo == null) {
            return false;
        }

        // Linear scan over about seventeen keys comparing both IDs; the first key with equal
        // vendor and product IDs decides.
        Iterator<UsbDeviceInfo> iterator = vendorProductModels.keySet().iterator();

        while (iterator.hasNext()) {
            UsbDeviceInfo usbDeviceInfo = iterator.next();
            if (usbDeviceInfo.getVendorId() == deviceInfo.getVendorId()
                    && usbDeviceInfo.getProductId() == deviceInfo.getProductId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Enumerates all connected USB devices.
     *
     * @return An array of UsbDeviceInfo objects representing the connected USB devices,
     * or null if no context is set or no device is attached.
     */
    public synchronized UsbDeviceInfo[] enumerateDevices() {

        // Null covers both a missing context and no attached device at all, so callers cannot tell
        // these two cases apart.
        if (appContext == null) {
            return null;
        }

        UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList.isEmpty()) {
            return null;
        }

        // Sized to every attached device, but only opened ones are stored, packed from the front.
        // For example, with three devices attached and only one opening, the result is [info,
        // null, null], so callers must stop at the first null.
        UsbDeviceInfo[] deviceInfos = new UsbDeviceInfo[deviceList.size()];

        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        int index = 0;

        // Sessions are disposed before the loop, so afterwards the list holds only sessions opened
        // in this pass, in the same order as the filled array entries.
        disposeSessions();

        while (deviceIterator.hasNext()) {
            UsbDevice usbDevice = deviceIterator.next();

            int interfaceIndex = -1;

            // Looks for a communication (2) or CDC data (10) interface with two endpoints
            int count = usbDevice.getInterfaceCount();
            for (int i = 0; i < count; i++) {
                if ((usbDevice.getInterface(i).getInterfaceClass() == 2 ||
                        usbDevice.getInterface(i).getInterfaceClass() == 10) &&
                        usbDevice.getInterface(i).getEndpointCount() == 2) {
                    interfaceIndex = i;
                    break;
                }
            }

            // A device with no matching interface is skipped before the support check is even
            // made.
            if (interfaceIndex == -1) {
                continue;
            }

            UsbDeviceInfo deviceInfo = new UsbDeviceInfo(usbDevice.getDeviceName(), usbDevice.getVendorId(), usbDevice.getProductId(), interfaceIndex);

            if (!isSupportedDevice(deviceInfo)) {
                continue;
            }

            // A device without permission is skipped silently here; permission is requested only
            // by init.
            if (!usbManager.hasPermission(usbDevice)) {
                usbDevice.getDeviceName();
                continue;
            }

            // The array entry and the session list grow together only on 0, keeping the first
            // getSessionCount() entries of the array non-null and aligned with the sessions.
            int session = openSession(usbDevice, interfaceIndex);
            if (session == 0) {
                deviceInfos[index++] = deviceInfo;
                // The name is set after storing, and the array holds this same object, so callers
                // see the model name.
                deviceInfo.setName(getModelName(deviceInfo));
            }
        }

        return deviceInfos;
    }

    /**
     * Refreshes the list of USB devices by enumerating the available devices and updating the corresponding sessions.
     */
    public synchronized void refreshSessions() throws Exception {
        // Rebuilds all sessions through enumerateDevices and then copies interface indexes into
        // them by position.
        UsbDeviceInfo[] usbDeviceInfos = enumerateDevices();

        if (sessions == null || usbDeviceInfos == null) {
            return;
        }

        // Pairs the i-th session with the i-th array entry. Because enumerateDevices adds both
        // together, every index below sessions.size() holds a non-null info for the same device.
        for (int i = 0; i < sessions.size(); i++) {
            sessions.get(i).setInterfaceIndex(usbDeviceInfos[i].getInterfaceIndex());
        }
    }

    /**
     * Returns the number of sessions currently in use.
     *
     * @return The number of sessions.
     */
    public synchronized int getSessionCount() throws Exception {
        // Zero before init or any enumeration has created the list.
        if (sessions == null) {
            return 0;
        }

        return sessions.size();
    }

    /**
     * Retrieves a session at the specified index.
     *
     * @param index The index of the session to retrieve.
     * @return The session at the specified index, or null if the index is out of range.
     */
    public UsbSession getSession(int index) {
        if (sessions == null) {
            return null;
        }

        // Indexes at or beyond the current size return null rather than throwing.
        if (sessions.size() > index) {
            return sessions.get(index);
        } else {
            return null;
        }
    }

    /**
     * Opens a USB session with the specified USB device.
     *
     * @param usbDevice The USB device to open a session with.
     * @return 0 if the session was successfully opened, -6 if the device is null or opening failed
     * with an exception, otherwise the error code of the session.
     */
    private synchronized int openSession(UsbDevice usbDevice, int interfaceIndex) {

        // -6 stays the result for a null device and for an exception thrown by open. Any other
        // value comes straight from the session's open.
        int result = -6;

        if (usbDevice == null) {
            return -6;
        }

        // Needs a stored context, which enumerateDevices, the only caller, checks before reaching
        // here.
        UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        UsbDeviceInfo deviceInfo = new UsbDeviceInfo(usbDevice.getDeviceName(), usbDevice.getVendorId(), usbDevice.getProductId(), interfaceIndex);

        UsbSession session = new UsbSession(deviceInfo, usbManager, usbDevice);

        try {
            result = session.open();
            // Only a session whose open returned 0 is kept, so every listed session is open until
            // disposeSessions closes it.
            if (result == 0) {
                if (sessions == null) {
                    sessions = new LinkedList<>();
                }
                sessions.add(session);
            }

        } catch (Exception e) {
            // The exception is absorbed and the result stays -6.
            e.getMessage();
        }

        return result;
    }

    /**
     * Returns the model string of the first table key with equal vendor and product IDs, or an
     * empty string for null or unmatched input; each pair appears once in the table.
     */
    public synchronized String getModelName(UsbDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return "";
        }

        Set<Map.Entry<UsbDeviceInfo, String>> entrySet = vendorProductModels.entrySet();
        Iterator<Map.Entry<UsbDeviceInfo, String>> iterator = entrySet.iterator();

        while (iterator.hasNext()) {
            Map.Entry<UsbDeviceInfo, String> element = iterator.next();
            UsbDeviceInfo model = element.getKey();
            if (model.getVendorId() == deviceInfo.getVendorId()
                    && model.getProductId() == deviceInfo.getProductId()) {
                return element.getValue();
            }
        }

        return "";
    }

    public native void initialize();

    /**
     * init, hasAllPermissions and isDeviceConnected each call this first and skip all device work
     * when it returns 1.
     */
    public native int w();

    public native String x();
}
