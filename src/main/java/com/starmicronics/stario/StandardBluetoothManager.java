/*
 * Reads and writes the Bluetooth configuration of a printer reached through a "BT:" port, using
 * short escape-sequence exchanges over a StarIOPort. A caller constructs the manager and calls
 * open. It then either calls loadSetting to pull current values and capabilities from the printer,
 * or goes straight to the setters. apply pushes each supported value back and ends with a save
 * request, and close releases the port. Each query sends a five-byte request and waits in
 * readResponse for an echo plus a terminator. Each write sends a request and checks the status
 * byte returned by readShortResponse. Setters only change local fields, so nothing reaches the
 * printer before apply.
 */
package com.starmicronics.stario;

import android.os.SystemClock;

import com.starmicronics.stario.StarBluetoothManager.StarBluetoothSecurity;
import com.starmicronics.stario.StarBluetoothManager.StarBluetoothSettingCapability;
import com.starmicronics.stario.StarBluetoothManager.StarDeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one port and a local copy of every setting; a capability flag beside each setting records
 * whether the printer reported support for it.
 */
public class StandardBluetoothManager implements IStarBluetoothManager {
	// Connection Information
	StarIOPort port = null;
	/**
	 * Kept from the constructor, so it always begins with "BT:", and passed unchanged to
	 * StarIOPort.getPort by open.
	 */
	private String portName;
	private String portSettings;
	/**
	 * The 10000 ms default is replaced by the constructor argument. It bounds each response wait
	 * and is also handed to getPort.
	 */
	private int timeoutMillis = 10000;

	// Current Setting Values.
	private String bluetoothDeviceName = null;
	/**
	 * Local setting values. For the string settings, null means apply leaves that setting on the
	 * printer untouched.
	 */
	private String iOSPortName = null;
	private String bluetoothDeviceNameSecondary = null;
	private String pinCode = null;
	/**
	 * Set only after getPort returns inside open and cleared by close; apply and refreshSettings
	 * throw while it is false.
	 */
	private boolean opened = false;
	private boolean autoConnect = false;
	private boolean pairingPermission = true;
	private boolean discoveryPermission = true;
	private boolean bluetoothDiagnosticMode = true;
	private StarBluetoothSecurity securityType = StarBluetoothSecurity.DISABLE;
	private StarDeviceType deviceType = StarDeviceType.StarDeviceTypeDesktopPrinter;
	/**
	 * Becomes true after any successful refreshSettings; apply checks it to decide whether
	 * capabilities must be probed first.
	 */
	private boolean settingsLoaded = false;

	// Printer settings capability.
	private StarBluetoothSettingCapability pinCodeCapability = StarBluetoothSettingCapability.NOSUPPORT;
	/**
	 * Each capability starts as NOSUPPORT and only a query can raise it to SUPPORT, so apply
	 * writes nothing the printer has not been asked about.
	 */
	private StarBluetoothSettingCapability bluetoothDeviceNameCapability = StarBluetoothSettingCapability.NOSUPPORT;
	private StarBluetoothSettingCapability iOSPortNameCapability = StarBluetoothSettingCapability.NOSUPPORT;
	private StarBluetoothSettingCapability bluetoothDeviceNameSecondaryCapability = StarBluetoothSettingCapability.NOSUPPORT;
	private StarBluetoothSettingCapability securityTypeCapability = StarBluetoothSettingCapability.NOSUPPORT;
	private StarBluetoothSettingCapability autoConnectCapability = StarBluetoothSettingCapability.NOSUPPORT;
	private StarBluetoothSettingCapability pairingPermissionCapability = StarBluetoothSettingCapability.NOSUPPORT;
	private StarBluetoothSettingCapability discoveryPermissionCapability = StarBluetoothSettingCapability.NOSUPPORT;
	private StarBluetoothSettingCapability bluetoothDiagnosticModeCapability = StarBluetoothSettingCapability.NOSUPPORT;

	/**
	 * Sends the read request whose fifth byte 0x31 matches the selector used by writePinCode. It
	 * keeps only the support flag: a zero at index 5, the first byte after the five-byte echo,
	 * means unsupported.
	 */
	private void queryPinCodeCapability() throws StarIOPortException {
		byte[] commands = new byte[5];
		commands[0] = 0x1b;
		commands[1] = 0x1c;
		commands[2] = 0x26;
		commands[3] = 0x52;
		commands[4] = 0x31;
		port.writePort(commands, 0, commands.length);
		byte[] data = readResponse(commands, (byte) 0x00, timeoutMillis);

		if (data[5] == 0x00)
			pinCodeCapability = StarBluetoothSettingCapability.NOSUPPORT;
		else
			pinCodeCapability = StarBluetoothSettingCapability.SUPPORT;
	}
	
	/**
	 * Stores the result of getPort in the shared port field used by every query and write; if
	 * getPort throws, the assignment never happens.
	 */
	private void openPort(final String portName, final String portSettings) throws StarIOPortException {
		port = StarIOPort.getPort(portName, portSettings, timeoutMillis);
	}

	/**
	 * Two passes: the first sums the lengths, the second copies each array at the running offset.
	 * For example, a 7-byte header and 3 name bytes give a 10-byte array. An empty list gives a
	 * zero-length array.
	 */
	private static byte[] concatBytes(List<byte[]> list) {
		int len = 0;
		for (int i = 0; i < list.size(); i++) {
			len += list.get(i).length;
		}
		byte[] bytes = new byte[len];
		int offset = 0;
		for (int i = 0; i < list.size(); i++) {
			System.arraycopy(list.get(i), 0, bytes, offset, list.get(i).length);
			offset += list.get(i).length;
		}
		return bytes;
	}

	/**
	 * Example: the reply is the echoed 1b 1c 26 52 35, then 30 00, which is 7 bytes. data[5] is
	 * 0x30, so the capability becomes SUPPORT and the method returns true.
	 */
	private boolean queryAutoConnect() throws StarIOPortException {
		boolean retVal = false;
		byte[] commands = new byte[5];
		commands[0] = 0x1b;
		commands[1] = 0x1c;
		commands[2] = 0x26;
		commands[3] = 0x52;
		commands[4] = 0x35;
		port.writePort(commands, 0, commands.length);
		byte[] data = readResponse(commands, (byte) 0x00, timeoutMillis);

		if (data[5] == 0x00)
			autoConnectCapability = StarBluetoothSettingCapability.NOSUPPORT;
		else {
			autoConnectCapability = StarBluetoothSettingCapability.SUPPORT;

			// Only 0x30 means enabled. Any other non-zero byte reports support with the value
			// false, matching writeAutoConnect, which sends 0x30 for true and 0x31 for false.
			if (data[5] == 0x30) {
				retVal = true;
			}
		}

		return retVal;
	}

	/**
	 * Uses the selector 0x36, the same byte writeBluetoothDeviceNameSecondary sends.
	 */
	private String queryBluetoothDeviceNameSecondary() throws StarIOPortException {
		byte[] commands = new byte[5];
		commands[0] = 0x1b;
		commands[1] = 0x1c;
		commands[2] = 0x26;
		commands[3] = 0x52;
		commands[4] = 0x36;
		port.writePort(commands, 0, commands.length);
		byte[] data = readResponse(commands, (byte) 0x00, timeoutMillis);
		String str = null;

		if (data[5] == 0x00)
			bluetoothDeviceNameSecondaryCapability = StarBluetoothSettingCapability.NOSUPPORT;
		else {
			bluetoothDeviceNameSecondaryCapability = StarBluetoothSettingCapability.SUPPORT;
			// The text runs from index 5 up to, but not including, the last byte. Example: the
			// five-byte echo, then "ABCD", then 0x00 makes 10 bytes, and 10 - 6 = 4 gives "ABCD".
			str = new String(data, 5, data.length - 6);
		}

		return str;
	}

	/**
	 * Same boolean pattern as queryAutoConnect, using selector 0x3a.
	 */
	private boolean queryBluetoothDiagnosticMode() throws StarIOPortException {
		boolean retVal = false;

		byte[] commands = new byte[5];
		commands[0] = 0x1b;
		commands[1] = 0x1c;
		commands[2] = 0x26;
		commands[3] = 0x52;
		commands[4] = 0x3a;
        port.writePort(commands, 0, commands.length);
		byte[] data = readResponse(commands, (byte) 0x00, timeoutMillis);

		if (data[5] == 0x00)
			bluetoothDiagnosticModeCapability = StarBluetoothSettingCapability.NOSUPPORT;
		else {
			bluetoothDiagnosticModeCapability = StarBluetoothSettingCapability.SUPPORT;

			if (data[5] == 0x30) {
				retVal = true;
			}
		}

		return retVal;
	}

	/**
	 * Selector 0x32. The string is taken the same way as in queryBluetoothDeviceNameSecondary.
	 */
	private String queryBluetoothDeviceName() throws StarIOPortException {
		byte[] commands = new byte[5];
		commands[0] = 0x1b;
		commands[1] = 0x1c;
		commands[2] = 0x26;
		commands[3] = 0x52;
		commands[4] = 0x32;
		port.writePort(commands, 0, commands.length);
		byte[] data = readResponse(commands, (byte) 0x00, timeoutMillis);
		String str = null;

		if (data[5] == 0x00)
			bluetoothDeviceNameCapability = StarBluetoothSettingCapability.NOSUPPORT;
		else {
			bluetoothDeviceNameCapability = StarBluetoothSettingCapability.SUPPORT;
			str = new String(data, 5, data.length - 6);
		}

		return str;
	}

	/**
	 * Same boolean pattern, using selector 0x39.
	 */
	private boolean queryDiscoveryPermission() throws StarIOPortException {
		boolean retVal = false;
		byte[] commands = new byte[5];
		commands[0] = 0x1b;
		commands[1] = 0x1c;
		commands[2] = 0x26;
		commands[3] = 0x52;
		commands[4] = 0x39;
		port.writePort(commands, 0, commands.length);
		byte[] data = readResponse(commands, (byte) 0x00, timeoutMillis);

		if (data[5] == 0x00)
			discoveryPermissionCapability = StarBluetoothSettingCapability.NOSUPPORT;
		else {
			discoveryPermissionCapability = StarBluetoothSettingCapability.SUPPORT;

			if (data[5] == 0x30) {
				retVal = true;
			}
		}

		return retVal;
	}

	/**
	 * Makes no exchange with the printer. It always reports NOSUPPORT with value true, so apply
	 * never writes pairing permission.
	 */
	private boolean queryPairingPermission() throws StarIOPortException {
		// Pairing permission is not configurable.
		pairingPermissionCapability = StarBluetoothSettingCapability.NOSUPPORT;
		return true;
	}

	/**
	 * Accumulates reads into a 256-byte buffer until the data starts with an exact echo of the
	 * request and ends in the terminator. It then returns everything read, echo included, so
	 * callers index the payload from command.length.
	 */
	private byte[] readResponse(final byte[] command, final byte terminator, final int timeoutMillis) throws StarIOPortException {
		byte[] curData;
		byte[] returnData = null;
		byte[] readBuffer = new byte[256];
		long startTime = System.currentTimeMillis();
		int offset = 0;

		while ((System.currentTimeMillis() - startTime) <= this.timeoutMillis) {
			// The sleep comes before each read, which gives the printer time to answer before the
			// first poll.
			SystemClock.sleep(100);

			// Read the data from port.
			int readlen = port.readPort(readBuffer, offset, 256 - offset);
			// A negative read length ends the wait at once instead of running out the timeout.
			if (readlen < 0){
				throw new StarIOPortException("Could not read the response data." );
			}
			// Reads append at offset, so a reply split across several reads is joined. Once 256
			// bytes are buffered, later reads ask for zero bytes, and only the terminator or the
			// timeout can end the loop.
			offset += readlen;

			// Copy data.
			curData = new byte[offset];
			System.arraycopy(readBuffer, 0, curData, 0, offset);

			int curDataLen = curData.length;
			// Needs the echo plus at least two bytes, which is 7 for a five-byte query. This
			// guarantees data[5] exists for the callers.
			if (curDataLen >= (command.length + 2)) {

				// Does the response data contain command.
				for (int i = 0; i < command.length; i++) {
					// A mismatch anywhere in the echo throws at once rather than waiting for more
					// data.
					if (command[i] != curData[i]) {
						throw new StarIOPortException("Read unexpected response data.");
					}
				}

				// judge terminator.
				for (int i = curDataLen - 1; i >= command.length; i--) {
					// The scan runs backward from the newest byte down to the first byte after the
					// echo.
					byte target = curData[i];

					if (target == terminator) {
						returnData = curData;
						break;
					} else if (target == (byte) 0xFF) {
						// A 0xFF met before any terminator stops the scan without accepting the
						// data, so the loop keeps reading.
						break;
					}
				}
			}

			if (returnData != null)
				break;
		}

		// Reached only when the time elapses without a terminated reply.
		if (returnData == null)
			throw new StarIOPortException("Occured the timeout during reading the response data.");

		return returnData;
	}


	/**
	 * Uses selector 0x33. The result stays DISABLE unless the printer reports support with value
	 * 0x33.
	 */
	private StarBluetoothSecurity querySecurityType() throws StarIOPortException {
		StarBluetoothSecurity retVal = StarBluetoothSecurity.DISABLE;

		byte[] commands = new byte[5];
		commands[0] = 0x1b;
		commands[1] = 0x1c;
		commands[2] = 0x26;
		commands[3] = 0x52;
		commands[4] = 0x33;
        port.writePort(commands, 0, commands.length);
		byte[] data = readResponse(commands, (byte) 0x00, timeoutMillis);

		if (data[5] == 0x00)
			securityTypeCapability = StarBluetoothSettingCapability.NOSUPPORT;
		else {
			securityTypeCapability = StarBluetoothSettingCapability.SUPPORT;

			// 0x33 maps to PINCODE, the same byte writeSecurityType sends for it. Any other
			// non-zero value means support with DISABLE.
			if (data[5] == 0x33) {
				retVal = StarBluetoothSecurity.PINCODE;
			}
		}

		return retVal;
	}

	// returns all of data once the response header has arrived, returns null if the header is unexpected
	private byte[] readShortResponse(final int timeoutMillis) throws StarIOPortException {
		// Unlike readResponse, this reads before sleeping. It sleeps 100 ms only after polls that
		// still leave fewer than four bytes.
		byte[] readBuffer = new byte[128];
		long startTime = System.currentTimeMillis();
		int offset = 0;

		while ((System.currentTimeMillis() - startTime) <= this.timeoutMillis) {

			// Read the data from port.
			int readLen = port.readPort(readBuffer, offset, 128 - offset);
			if (readLen < 0) {
				throw new StarIOPortException("Could not read the response data." );
			}
			offset += readLen;

			// Decides as soon as four bytes are in. The first three must be 1b 1c 26 and the
			// fourth must be 0x30, 0x31 or 0x32, and all bytes read so far are returned. Callers
			// treat a last byte of 0x31 as an error, 0x32 as not supported, and anything else as
			// success.
			if (offset >= 4) {
				if (readBuffer[0] != 0x1b || readBuffer[1] != 0x1c || readBuffer[2] != 0x26)
					return null;

				// Check last character
				switch (readBuffer[3]) {
					case 0x30:
					case 0x31:
					case 0x32:
						byte[] retData = new byte[offset];
						System.arraycopy(readBuffer, 0, retData, 0, offset);
						return retData;
					default:
						return null;
				}			
			}
			
			SystemClock.sleep(100);
		}

		throw new StarIOPortException("Occured the timeout during reading the response data.");
	}

	/**
	 * Selector 0x34; the string is taken as in queryBluetoothDeviceName.
	 */
	private String queryIOSPortName() throws StarIOPortException {
		byte[] commands = new byte[5];
		commands[0] = 0x1b;
		commands[1] = 0x1c;
		commands[2] = 0x26;
		commands[3] = 0x52;
		commands[4] = 0x34;
		port.writePort(commands, 0, commands.length);
		byte[] data = readResponse(commands, (byte) 0x00, timeoutMillis);
		String str = null;

		if (data[5] == 0x00)
			iOSPortNameCapability = StarBluetoothSettingCapability.NOSUPPORT;
		else {
			iOSPortNameCapability = StarBluetoothSettingCapability.SUPPORT;
			str = new String(data, 5, data.length - 6);
		}

		return str;
	}

	/**
	 * With true, only the capabilities are learned. With false, the local values are also
	 * replaced. Queries run one full round trip at a time in fixed order. If one throws, the
	 * earlier fields are already updated and settingsLoaded is unchanged.
	 */
	private void refreshSettings(final boolean bResetAllInformation) throws StarIOPortException {
		if (!isOpened()) {
			throw new StarIOPortException("Do not open a port.");
		}

		// PIN support is probed in both modes, but the PIN itself is never read back, so pinCode
		// keeps whatever setPinCode stored.
		queryPinCodeCapability();

		if (bResetAllInformation) {
			// Refresh only the capabilities and keep the current setting values.
			queryBluetoothDeviceName();
			queryIOSPortName();
			queryBluetoothDeviceNameSecondary();
			queryAutoConnect();
			querySecurityType();
			queryPairingPermission();
			queryDiscoveryPermission();
			queryBluetoothDiagnosticMode();
		}
		else {
			// This is the loadSetting path. Values set through setters but not yet applied are
			// overwritten here.
			bluetoothDeviceName = queryBluetoothDeviceName();
			iOSPortName = queryIOSPortName();
			bluetoothDeviceNameSecondary = queryBluetoothDeviceNameSecondary();
			autoConnect = queryAutoConnect();
			securityType = querySecurityType();
			pairingPermission = queryPairingPermission();
			discoveryPermission = queryDiscoveryPermission();
			bluetoothDiagnosticMode = queryBluetoothDiagnosticMode();
		}

		settingsLoaded = true;
	}

	/**
	 * Builds an 8-byte request: the shared prefix, 0x53 in the fourth byte where queries use 0x52,
	 * selector 0x35, a two-byte length of 1 with the low byte first, and one value byte.
	 */
	private void writeAutoConnect(final boolean autoConnect) throws StarIOPortException {
		byte[] commands = new byte[8];
		commands[0] = 0x1b;
		commands[1] = 0x1c;
		commands[2] = 0x26;
		commands[3] = 0x53;
		commands[4] = 0x35;
		commands[5] = 0x01;
		commands[6] = 0x00;
		commands[7] = 0x31;
		
		if (autoConnect){
			commands[7] = 0x30;
		}
			
		port.writePort(commands, 0, commands.length);

		byte[] data = readShortResponse(timeoutMillis);
		// Checks the status byte from readShortResponse. A 0x31 or 0x32 reply throws, and any
		// other status counts as success.
		if (data[data.length - 1] == 0x32)
		{
			throw new StarIOPortException("Returned the non-supported response from printer.");
		}
		else if (data[data.length - 1] == 0x31)
		{
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	/**
	 * The header carries the character count low byte first, so a 16-character name gives 0x10
	 * 0x00. The setter allows only ASCII characters, so under UTF-8 the character count equals the
	 * byte count that follows.
	 */
	private void writeBluetoothDeviceNameSecondary(final String str) throws StarIOPortException {
		List<byte[]> commands = new ArrayList<byte[]>();
		byte[] commands1 = new byte[7];
		commands1[0] = 0x1b;
		commands1[1] = 0x1c;
		commands1[2] = 0x26;
		commands1[3] = 0x53;
		commands1[4] = 0x36;
		commands1[5] = (byte) (str.length() % 256);
		commands1[6] = (byte) (str.length() / 256);
		commands.add(commands1);
		commands.add(str.getBytes());
		byte[] commands_byte = concatBytes(commands);
		port.writePort(commands_byte, 0, commands_byte.length);

		byte[] data = readShortResponse(timeoutMillis);
		if (data[data.length - 1] == 0x32)
		{
			throw new StarIOPortException("Returned the non-supported response from printer.");
		}
		else if (data[data.length - 1] == 0x31)
		{
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	/**
	 * Same layout as writeAutoConnect with selector 0x3a: 0x30 for true, 0x31 for false.
	 */
	private void writeBluetoothDiagnosticMode(final boolean bluetoothDiagnosticMode) throws StarIOPortException {
		byte[] commands = new byte[8];
		commands[0] = 0x1b;
		commands[1] = 0x1c;
		commands[2] = 0x26;
		commands[3] = 0x53;
		commands[4] = 0x3a;
		commands[5] = 0x01;
		commands[6] = 0x00;
		commands[7] = 0x31;

		if (bluetoothDiagnosticMode){
			commands[7] = 0x30;
		}
			
		port.writePort(commands, 0, commands.length);

		byte[] data = readShortResponse(timeoutMillis);
		if (data[data.length - 1] == 0x32)
		{
			throw new StarIOPortException("Returned the non-supported response from printer.");
		}
		else if (data[data.length - 1] == 0x31)
		{
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	/**
	 * Same layout as writeBluetoothDeviceNameSecondary, with selector 0x32.
	 */
	private void writeBluetoothDeviceName(final String str) throws StarIOPortException {
		List<byte[]> commands = new ArrayList<byte[]>();
		byte[] commands1 = new byte[7];
		commands1[0] = 0x1b;
		commands1[1] = 0x1c;
		commands1[2] = 0x26;
		commands1[3] = 0x53;
		commands1[4] = 0x32;
		commands1[5] = (byte) (str.length() % 256);
		commands1[6] = (byte) (str.length() / 256);
		commands.add(commands1);
		commands.add(str.getBytes());
		byte[] commands_byte = concatBytes(commands);
		port.writePort(commands_byte, 0, commands_byte.length);

		byte[] data = readShortResponse(timeoutMillis);
		if (data[data.length - 1] == 0x32)
		{
			throw new StarIOPortException("Returned the non-supported response from printer.");
		}
		else if (data[data.length - 1] == 0x31)
		{
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	/**
	 * Selector 0x39, with the same 0x30/0x31 value coding that queryDiscoveryPermission reads.
	 */
	private void writeDiscoveryPermission(final boolean discoveryPermission) throws StarIOPortException {
		byte[] commands = new byte[8];
		commands[0] = 0x1b;
		commands[1] = 0x1c;
		commands[2] = 0x26;
		commands[3] = 0x53;
		commands[4] = 0x39;
		commands[5] = 0x01;
		commands[6] = 0x00;
		commands[7] = 0x31;

		if (discoveryPermission)
			commands[7] = 0x30;
		port.writePort(commands, 0, commands.length);

		byte[] data = readShortResponse(timeoutMillis);
		if (data[data.length - 1] == 0x32)
		{
			throw new StarIOPortException("Returned the non-supported response from printer.");
		}
		else if (data[data.length - 1] == 0x31)
		{
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	/**
	 * Selector 0x31. setPinCode has already limited the text to 4 to 16 ASCII letters and digits,
	 * so the length header matches the bytes sent.
	 */
	private void writePinCode(final String str) throws StarIOPortException {
		List<byte[]> commands = new ArrayList<byte[]>();
		byte[] commands1 = new byte[7];
		commands1[0] = 0x1b;
		commands1[1] = 0x1c;
		commands1[2] = 0x26;
		commands1[3] = 0x53;
		commands1[4] = 0x31;
		commands1[5] = (byte) (str.length() % 256);
		commands1[6] = (byte) (str.length() / 256);
		commands.add(commands1);
		commands.add(str.getBytes());
		byte[] commands_byte = concatBytes(commands);
        port.writePort(commands_byte, 0, commands_byte.length);

		byte[] data = readShortResponse(timeoutMillis);
		if (data[data.length - 1] == 0x32)
		{
			throw new StarIOPortException("Returned the non-supported response from printer.");
		}
		else if (data[data.length - 1] == 0x31)
		{
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	private void writePairingPermission() throws StarIOPortException {
	}

	/**
	 * Sends 0x33 for PINCODE and 0x31 for any other value, DISABLE included.
	 */
	private void writeSecurityType(final StarBluetoothSecurity securityType) throws StarIOPortException {
		byte[] commands = new byte[8];
		commands[0] = 0x1b;
		commands[1] = 0x1c;
		commands[2] = 0x26;
		commands[3] = 0x53;
		commands[4] = 0x33;
		commands[5] = 0x01;
		commands[6] = 0x00;
		commands[7] = 0x31;

		if (securityType == StarBluetoothSecurity.PINCODE){
			// PIN Code
			commands[7] = 0x33;
		}
			
		port.writePort(commands, 0, commands.length);
		byte[] data = readShortResponse(timeoutMillis);
		if (data[data.length - 1] == 0x32)
		{
			throw new StarIOPortException("Returned the non-supported response from printer.");
		}
		else if (data[data.length - 1] == 0x31)
		{
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	/**
	 * Same layout as the other string writes, with selector 0x34.
	 */
	private void writeIOSPortName(final String str) throws StarIOPortException {
		List<byte[]> commands = new ArrayList<byte[]>();
		byte[] commands1 = new byte[7];
		commands1[0] = 0x1b;
		commands1[1] = 0x1c;
		commands1[2] = 0x26;
		commands1[3] = 0x53;
		commands1[4] = 0x34;
		commands1[5] = (byte) (str.length() % 256);
		commands1[6] = (byte) (str.length() / 256);
		commands.add(commands1);
		commands.add(str.getBytes());
		byte[] commands_byte = concatBytes(commands);
		port.writePort(commands_byte, 0, commands_byte.length);

		byte[] data = readShortResponse(timeoutMillis);
		if (data[data.length - 1] == 0x32)
		{
			throw new StarIOPortException("Returned the non-supported response from printer.");
		}
		else if (data[data.length - 1] == 0x31)
		{
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	/**
	 * A four-byte request with no selector or payload. apply always sends it last, after the
	 * individual writes.
	 */
	private void saveSettings() throws StarIOPortException {
		byte[] commands = new byte[4];
		commands[0] = 0x1b;
		commands[1] = 0x1c;
		commands[2] = 0x26;
		commands[3] = 0x57;
		port.writePort(commands, 0, commands.length);

		byte[] data = readShortResponse(timeoutMillis);
		if (data[data.length - 1] == 0x32)
		{
			throw new StarIOPortException("Returned write non-supported response from printer.");
		}
		else if (data[data.length - 1] == 0x31)
		{
			throw new StarIOPortException("Returned write error response from printer.");
		}
	}

	/**
	 * Rejects any port name without the "BT:" prefix before storing anything; a null portName
	 * throws NullPointerException from startsWith. The port is not opened here.
	 */
	public StandardBluetoothManager(final String portName,
                             final String portSettings, final int timeoutMillis,
							 final StarDeviceType deviceType) throws StarIOPortException {
		if (!portName.startsWith("BT:")) {
			throw new StarIOPortException("This fuction is available form the bluetooth interface.");
		}

		// portName and portSettings belong to this instance only.
		this.portName = portName;
		this.portSettings = portSettings;
		this.timeoutMillis = timeoutMillis;
		this.deviceType = deviceType;
	}

	/**
	 * Writes the string settings first, then the flags, the security type and the PIN, and finally
	 * sends the save request. The first failing exchange throws and stops the remaining writes.
	 */
	public void apply() throws StarIOPortException {
		if (!isOpened()) {
			throw new StarIOPortException("Do not open a port.");
		}

		// Without a prior load, refreshSettings(true) probes capabilities without overwriting the
		// local values, so values from the setters survive.
		if (!settingsLoaded) {
			refreshSettings(true);
		}

		if (bluetoothDeviceNameCapability == StarBluetoothSettingCapability.SUPPORT && bluetoothDeviceName != null) {
			writeBluetoothDeviceName(bluetoothDeviceName);
		}

		if (iOSPortNameCapability == StarBluetoothSettingCapability.SUPPORT && iOSPortName != null) {
			writeIOSPortName(iOSPortName);
		}

		if (bluetoothDeviceNameSecondaryCapability == StarBluetoothSettingCapability.SUPPORT && bluetoothDeviceNameSecondary != null) {
			writeBluetoothDeviceNameSecondary(bluetoothDeviceNameSecondary);
		}

		// The flags and security type have no null state. They are written whenever supported, so
		// their defaults (autoConnect false, security DISABLE, discovery and diagnostic true) go
		// to the printer even if never set or loaded.
		if (autoConnectCapability == StarBluetoothSettingCapability.SUPPORT) {
			writeAutoConnect(autoConnect);
		}

		if (securityTypeCapability == StarBluetoothSettingCapability.SUPPORT) {
			writeSecurityType(securityType);
		}

		if (pinCodeCapability == StarBluetoothSettingCapability.SUPPORT && pinCode != null) {
			writePinCode(pinCode);
		}

		if (discoveryPermissionCapability == StarBluetoothSettingCapability.SUPPORT) {
			writeDiscoveryPermission(discoveryPermission);
		}

		if (bluetoothDiagnosticModeCapability == StarBluetoothSettingCapability.SUPPORT) {
			writeBluetoothDiagnosticMode(bluetoothDiagnosticMode);
		}

		// Sent even when no setting was written because none is supported.
		saveSettings();
	}

	/**
	 * Runs even when not opened. Afterwards the port field is null and open can reconnect.
	 */
	public void close() throws StarIOPortException {
		 StarIOPort.releasePort(port);
		 port = null;
		 opened = false;
	}

	public boolean getAutoConnect() {
		return autoConnect;
	}

	public StarBluetoothSettingCapability getAutoConnectCapability() {
		return autoConnectCapability;
	}

	public String getBluetoothDeviceName() {
		return bluetoothDeviceName;
	}

	public StarBluetoothSettingCapability getBluetoothDeviceNameCapability() {
		return bluetoothDeviceNameCapability;
	}

	public boolean getBluetoothDiagnosticMode() {
		return bluetoothDiagnosticMode;
	}

	public StarBluetoothSettingCapability getBluetoothDiagnosticModeCapability() {
		return bluetoothDiagnosticModeCapability;
	}

	public StarDeviceType getDeviceType() {
		return deviceType;
	}

	public boolean getDiscoveryPermission() {
		return discoveryPermission;
	}

	public StarBluetoothSettingCapability getDiscoveryPermissionCapability() {
		return discoveryPermissionCapability;
	}

	/**
	 * Returns true regardless of the stored field, matching queryPairingPermission.
	 */
	public boolean getPairingPermission() {
		return true;
	}

	public StarBluetoothSettingCapability getPairingPermissionCapability() {
		return pairingPermissionCapability;
	}

	public String getPinCode() {
		return pinCode;
	}

	public StarBluetoothSettingCapability getPinCodeCapability() {
		return pinCodeCapability;
	}

	public String getPortName() {
		return portName;
	}

	public String getPortSettings() {
		return portSettings;
	}

	public StarBluetoothSecurity getSecurityType() {
		return securityType;
	}

	public StarBluetoothSettingCapability getSecurityTypeCapability() {
		return securityTypeCapability;
	}

	public int getTimeoutMillis() {
		return timeoutMillis;
	}

	public String getiOSPortName() {
		return iOSPortName;
	}

	public StarBluetoothSettingCapability getiOSPortNameCapability() {
		return iOSPortNameCapability;
	}

	public boolean isOpened() {
		return opened;
	}

	/**
	 * Needs an open port, because refreshSettings throws otherwise. Local values are replaced by
	 * those read from the printer.
	 */
	public void loadSetting() throws StarIOPortException {
		refreshSettings(false);
	}

	/**
	 * Does nothing if already open. On failure it releases the port, resets the state, and
	 * rethrows the same exception.
	 */
	public void open() throws StarIOPortException {
		if (isOpened()) {
			return;
		}

		try {
			openPort(portName, portSettings);
			opened = true;
		} catch (StarIOPortException e) {
			StarIOPort.releasePort(port);
			port = null;
			opened = false;
			throw e;
		}
	}

	/**
	 * Takes effect only when apply runs and autoConnect is supported.
	 */
	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	/**
	 * One value feeds both the primary and the secondary name, and null clears both so apply skips
	 * them. The name must be 1 to 16 characters from ASCII letters, digits, space and the listed
	 * punctuation. "Printer 01" passes; a 17-character name or one with an accented letter throws.
	 */
	public void setBluetoothDeviceName(final String bluetoothDeviceName) throws StarIOPortException {
		if (bluetoothDeviceName == null) {
			this.bluetoothDeviceName = bluetoothDeviceName;
			this.bluetoothDeviceNameSecondary = bluetoothDeviceName;
			return;
		}

		if (bluetoothDeviceName.length() < 1 || bluetoothDeviceName.length() > 16) {
			throw new StarIOPortException("Invalid bluetooth device name length. length = " + bluetoothDeviceName.length());
		}

		if (!bluetoothDeviceName.toString().matches("^[0-9a-zA-Z;:!?#$%&,.@_\\-= \\\\/\\*\\+~\\^\\[\\{\\(\\]\\}\\)\\|]+$")) {
			throw new StarIOPortException("Invalid bluetooth device name characters.");
		}

		this.bluetoothDeviceName = bluetoothDeviceName;
		this.bluetoothDeviceNameSecondary = bluetoothDeviceName;
	}

	public void setBluetoothDiagnosticMode(boolean bluetoothDiagnosticMode) {
		this.bluetoothDiagnosticMode = bluetoothDiagnosticMode;
	}

	public void setDiscoveryPermission(boolean discoveryPermission) {
		this.discoveryPermission = discoveryPermission;
	}

	public void setPairingPermission(boolean pairingPermission) {
	}

	/**
	 * Null clears the PIN so apply skips it. Otherwise it needs 4 to 16 ASCII letters or digits:
	 * "12345" passes, "123" fails the length check, and "12-34" fails the character check.
	 */
	public void setPinCode(final String pinCode) throws StarIOPortException {
		if (pinCode == null) {
			this.pinCode = pinCode;
			return;
		}

		if (pinCode.length() < 4 || pinCode.length() > 16) {
			throw new StarIOPortException("Invalid pincode characters length. length = " + pinCode.length());
		}

		if (!pinCode.toString().matches("^[0-9a-zA-Z]+$")) {
			throw new StarIOPortException("Invalid pincode characters.");
		}

		this.pinCode = pinCode;
	}

	/**
	 * Any value other than PINCODE is written as 0x31 by apply.
	 */
	public void setSecurityType(StarBluetoothSecurity securityType) {
		this.securityType = securityType;
	}

	/**
	 * Same length and character rules as setBluetoothDeviceName, but only the iOS port name
	 * changes.
	 */
	public void setiOSPortName(final String iOSPortName) throws StarIOPortException {
		if (iOSPortName == null) {
			this.iOSPortName = iOSPortName;
			return;
		}

		if (iOSPortName.length() < 1 || iOSPortName.length() > 16) {
			throw new StarIOPortException("Invalid iOS port name length. length = " + iOSPortName.length());
		}

		if (!iOSPortName.toString().matches("^[0-9a-zA-Z;:!?#$%&,.@_\\-= \\\\/\\*\\+~\\^\\[\\{\\(\\]\\}\\)\\|]+$")) {
			throw new StarIOPortException("Invalid iOS port name characters.");
		}

		this.iOSPortName = iOSPortName;
	}
}
