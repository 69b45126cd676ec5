/*
 * Declares what a Bluetooth card-reader driver must provide. It decides whether it handles a
 * device, by BluetoothDevice or by name, and converts a matching device to a CardReaderDevice. It
 * connects and disconnects, reporting each outcome as a CardReaderResponse, and fetches device
 * info. It also covers firmware updates, KSN handling and live listening, and keeps two listener
 * registries: reader listeners and connection-status listeners.
 */
package com.jalrorex.reader;

import android.bluetooth.BluetoothDevice;

import com.jalrorex.reader.interfaces.IReaderListener;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CardReaderDriver {
    boolean canHandleDevice(@NotNull BluetoothDevice device);

    /**
     * The name may be null, so implementations must handle a device that reports no name.
     */
    boolean canHandleDevice(@Nullable String name);

    @NotNull
    CardReaderDevice blueToothDeviceToCardReaderDevice(@NotNull BluetoothDevice device);

    boolean isDeviceConnected();

    @Nullable
    CardReaderDevice getConnectedDevice();

    boolean canFixKsn();

    void attemptKsnFix();

    boolean isExternal();

    void startFirmwareUpdate(@NotNull CardReaderDeviceInfo readerInfo, @NotNull CardReaderUpdateFirmwareListener listener);

    void startLiveListening();

    void stopLiveListening();

    @NotNull
    CardReaderResponse connectDevice(@NotNull CardReaderDevice readerDevice);

    /**
     * This is a Kotlin suspend function seen from Java. The Object result is either the finished
     * CardReaderDeviceInfo or the coroutine suspension marker, and the caller's continuation
     * receives the value later.
     */
    @Nullable
    Object deviceInfo(@NotNull CardReaderDevice readerDevice, @NotNull Continuation<? super CardReaderDeviceInfo> cont);

    /**
     * The listener parameter is nullable here, while removeReaderListener requires a non-null
     * listener.
     */
    void addReaderListener(@Nullable IReaderListener listener);

    void removeReaderListener(@NotNull IReaderListener listener);

    @NotNull
    CardReaderResponse disconnectDevice();

    void addDeviceStatusListener(@NotNull CardReaderStatusListener listener);

    void removeDeviceStatusListener(@NotNull CardReaderStatusListener listener);
}
