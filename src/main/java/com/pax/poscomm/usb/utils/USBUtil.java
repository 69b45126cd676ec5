/*
 * Finds the attached device, picks its interface and bulk endpoints, and runs the runtime
 * permission flow through UsbManager and broadcasts. getDevice asks the helper library's USB host
 * for peer devices and is where hasPermission, the detach receiver and requestUSBPermissionIfNeed
 * all start. A permission request takes two calls in order: registerPermissionGrantBroadcast must
 * be in place before requestPermission sends the PendingIntent, because the result arrives only as
 * an ACTION_USB_PERMISSION broadcast. requestUSBPermissionIfNeed performs that sequence and
 * reports the outcome with toasts.
 */
package com.pax.poscomm.usb.utils;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.pax.gl.commhelper.ICommUsbHost;
import com.pax.gl.commhelper.impl.PaxGLComm;
import com.pax.poscomm.utils.CommLog;

import java.util.ArrayList;

/**
 * USB utility class
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
@Keep
public class USBUtil {

    /**
     * Links the PendingIntent built in requestPermission to the receiver in
     * registerPermissionGrantBroadcast; both must use this same string.
     */
    private static final String ACTION_USB_PERMISSION = "com.pax.poslink.USB_PERMISSION";

    /**
     * onGranted receives the device carried by the result broadcast; onFail runs when permission
     * is refused.
     */
    public interface UsbPermissionCallback {
        void onGranted(UsbDevice device);

        void onFail();
    }

    /**
     * Get usb device
     *
     * @param context {@link Context}
     * @return {@link UsbDevice}, null means no usb devices.
     */
    public static UsbDevice getDevice(Context context) {
        // Returns the first listed device whose isPaxDevice is true, ignoring any others; null
        // when the list is null, empty or has no match.
        ICommUsbHost usbHost = PaxGLComm.getInstance(context).createUsbHost();
        ArrayList<ICommUsbHost.IUsbDeviceInfo> deviceList = usbHost.getPeerDevice();
        if (deviceList == null) {
            return null;
        }
        for (ICommUsbHost.IUsbDeviceInfo deviceInfo : deviceList) {
            if (deviceInfo.isPaxDevice()) {
                return deviceInfo.getDevice();
            }
        }
        return null;
    }

    /**
     * Returns the first bulk endpoint with the given direction, such as UsbConstants.USB_DIR_IN,
     * or null if the interface has none; endpoints of other transfer types are skipped.
     */
    public static UsbEndpoint getEndPoint(UsbInterface usbInterface, int direction) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                    && endpoint.getDirection() == direction) {
                return endpoint;
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static UsbInterface getInterface(UsbDevice device) {
        UsbInterface iFace;
        for (int index = 0; index < device.getInterfaceCount(); ++index) {
            iFace = device.getInterface(index);
            // Takes the first interface whose class code is 10 or 2; if none matches, falls back
            // to interface 0.
            if (10 == iFace.getInterfaceClass() || 2 == iFace.getInterfaceClass()) {
                return iFace;
            }
        }
        return device.getInterface(0);
    }

    /**
     * Check USB permission
     *
     * @param context{@link Context}
     * @return true means the user granted permission, otherwise false.
     */
    public static boolean hasPermission(Context context) {
        UsbDevice device = getDevice(context);

        if (device == null) {
            return false;
        }
        // Also false when the USB system service is unavailable.
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        return usbManager != null && usbManager.hasPermission(device);
    }

    /**
     * The callback runs only when the detached device matches the vendor and product IDs of the
     * device getDevice finds at registration. The receiver is never unregistered here.
     */
    public static void registerAttachDeviceBroadcast(Context context, final Runnable onDeviceDetachedCallback) {
        // The device is captured once at registration; if none is attached then, local is null and
        // the callback never runs.
        final UsbDevice local = getDevice(context);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                    UsbDevice onUnplugDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (onUnplugDevice != null && local != null && onUnplugDevice.getProductId() == local.getProductId() && onUnplugDevice.getVendorId() == local.getVendorId()) {
                        onDeviceDetachedCallback.run();
                    }
                }
            }
        }, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
    }

    public static void registerPermissionGrantBroadcast(Context context, final UsbPermissionCallback callback) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            public void onReceive(Context context, Intent intent) {
                if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                    synchronized (this) {
                        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // A granted result whose intent carries no device calls neither callback.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {

                            if (usbDevice != null) {
                                callback.onGranted(usbDevice);
                            }
                        } else {
                            callback.onFail();
                        }
                    }
                }
                // Unregisters after the first broadcast it receives, so each registration serves
                // one permission result and must be repeated before the next request.
                context.unregisterReceiver(this);
            }
        }, new IntentFilter(ACTION_USB_PERMISSION));
    }

    public static void requestPermission(Context context, UsbManager usbManager, UsbDevice usbDevice) {
        // The result is delivered to whichever receiver is registered for ACTION_USB_PERMISSION
        // when the user answers.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
        usbManager.requestPermission(usbDevice, permissionIntent);
    }

    /**
     * request USB permission if need
     *
     * @param context {@link Context}
     */
    public static void requestUSBPermissionIfNeed(Context context) {
        // When permission is already held nothing happens. Otherwise the receiver is registered
        // before the device check, so with no device attached it stays registered and no request
        // is sent.
        if (!USBUtil.hasPermission(context)) {

            UsbDevice device = USBUtil.getDevice(context);
            USBUtil.registerPermissionGrantBroadcast(context, new USBUtil.UsbPermissionCallback() {
                @Override
                public void onGranted(UsbDevice device) {
                    Toast.makeText(context, "Get permission to access the USB device", Toast.LENGTH_SHORT).show();
                    CommLog.v("USB Permission Granted");
                }

                @Override
                public void onFail() {
                    Toast.makeText(context, "No permission to access the USB device", Toast.LENGTH_SHORT)
                            .show();
                    CommLog.v("USB Permission Granted Fail");
                }
            });

            if (device == null) {
                Toast.makeText(context, "Please plug in the POS machine with USB.", Toast.LENGTH_SHORT)
                        .show();
                CommLog.v("Please plug in the POS machine with USB.");
                return;
            }

            // Reached only with a device found and permission missing.
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            requestPermission(context, usbManager, device);

        }
    }

}
