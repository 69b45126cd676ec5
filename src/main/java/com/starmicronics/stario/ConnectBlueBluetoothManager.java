/*
 * Reads and changes the settings of a Bluetooth module by sending text commands over a StarIO port
 * opened on a "BT:" port name. open() gets the port and puts the module into command mode, and it
 * must come before loadSetting() and apply(), which both throw while no port is open.
 * loadSetting() reads the module's values into fields, the setters check and store new values in
 * those same fields, and apply() writes them back. Each command is written to the shared port and
 * followed by readResponse(), which waits for an OK or ERROR marker. close() sends a disconnect
 * command and always releases the port and clears the opened flag.
 */
package com.starmicronics.stario;

import android.os.SystemClock;

//! @cond

public class ConnectBlueBluetoothManager implements IStarBluetoothManager {

    /**
     * Markers that readResponse() searches for in the text received so far; an error marker
     * anywhere in that text throws before the OK marker is checked.
     */
    final String okResponse    = "\r\nOK\r\n";
    final String errorResponse = "\r\nERROR\r\n";

    /**
     * Each instance keeps its own port name and settings, which it opens and reports.
     */
    private String portName     = null;
    private String portSettings = null;

    /**
     * Null until open() succeeds and set back to null by close() or a failed open(); every read
     * and write helper uses this one port.
     */
    StarIOPort port        = null;
    /**
     * The default is always replaced by the constructor's value, which is used both to get the
     * port and as the wait limit of each readResponse() call.
     */
    private int  timeoutMillis = 10000;

    // Setting value
    private String  bluetoothDeviceName     = null;
    /**
     * A null device name, iOS port name or pin code makes apply() skip writing that value, so
     * apply() only sends the ones that were loaded or set.
     */
    private String  iOSPortName             = null;
    private String  pinCode                 = null;
    private boolean autoConnect             = false;
    private boolean pairingPermission       = true;
    private boolean discoveryPermission     = true;
    private boolean bluetoothDiagnosticMode = true;
    /**
     * Defaults to SSP, so setPairingPermission() forces pairing permission to true until the
     * security type is changed to DISABLE.
     */
    private StarBluetoothManager.StarBluetoothSecurity securityType = StarBluetoothManager.StarBluetoothSecurity.SSP;

    // Device Information
    private boolean                  opened     = false;
    private StarBluetoothManager.StarDeviceType deviceType = StarBluetoothManager.StarDeviceType.StarDeviceTypeDesktopPrinter;

    // Setting value capability
    private StarBluetoothManager.StarBluetoothSettingCapability pinCodeCapability               = StarBluetoothManager.StarBluetoothSettingCapability.SUPPORT;
    /**
     * Capabilities in this chain of copies end up SUPPORT; discovery permission and diagnostic
     * mode use noSupportCapability.
     */
    private StarBluetoothManager.StarBluetoothSettingCapability bluetoothDeviceNameCapability   = pinCodeCapability;
    private StarBluetoothManager.StarBluetoothSettingCapability iOSPortNameCapability           = bluetoothDeviceNameCapability;
    private StarBluetoothManager.StarBluetoothSettingCapability noSupportCapability             = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT;
    private StarBluetoothManager.StarBluetoothSettingCapability securityTypeCapability          = iOSPortNameCapability;
    private StarBluetoothManager.StarBluetoothSettingCapability autoConnectCapability           = securityTypeCapability;
    private StarBluetoothManager.StarBluetoothSettingCapability pairingPermissionCapability     = autoConnectCapability;
    private StarBluetoothManager.StarBluetoothSettingCapability discoveryPermissionCapability   = noSupportCapability;
    private StarBluetoothManager.StarBluetoothSettingCapability bluetoothDiagnosticModeCapability = noSupportCapability;

    /**
     * Sends the disconnect command and waits for OK; only close() calls it, and its failure is
     * rethrown after close() has released the port.
     */
    private void disconnect() throws StarIOPortException {

        if (port == null) {
            throw new StarIOPortException("The port is null");
        }

        // Execute disconnecting command
        byte[] command = "AT*ADDM\r".getBytes();
        port.writePort(command, 0, command.length);

        // Receive response
        readResponse(null, 0, timeoutMillis);
    }

    /**
     * Gets the port with the stored timeout and then waits 1.5 seconds before any command is sent.
     */
    private void openPort(String portName, String portSettings) throws StarIOPortException {
        port = StarIOPort.getPort(portName, portSettings, this.timeoutMillis);
        SystemClock.sleep(1500);
    }

    /**
     * Waits, sends a fixed three-byte sequence, waits again, then sends a query whose answer shows
     * that the module accepts commands. The query result keeps 12 characters after the prefix, so
     * readResponse() returns 19 characters in all, and a response without OK or with ERROR makes
     * open() fail.
     */
    private void enterCommandMode() throws StarIOPortException {

        if (port == null) {
            throw new StarIOPortException("The port is null");
        }

        // Wait blue tooth module
        SystemClock.sleep(1000);

        // Enter to command mode.
        byte[] command = {0x2f, 0x2f, 0x2f};
        port.writePort(command, 0, command.length);

        // Wait blue tooth module
        SystemClock.sleep(1500);

        // Execute checking command
        command = "AT*AILBA?\r".getBytes();
        port.writePort(command, 0, command.length);

        // Receive response
        readResponse("*AILBA:", 12, timeoutMillis);
    }

    /**
     * Auto-connect counts as on only when both queries agree, the first answering 0 and the second
     * answering 1; these are the same values writeAutoConnect(true) sends. A response matching
     * neither branch leaves that status false.
     */
    private boolean readPermissionStatus() throws StarIOPortException {

        // Execute <CP>
        byte[] command = "AT*ADDCP?\r".getBytes();
        port.writePort(command, 0, command.length);

        // Receive response
        String response = readResponse("*ADDCP:", 0, timeoutMillis);

        boolean cpStatus = false;

        if (response.startsWith("*ADDCP:0")) {
            cpStatus = true;
        } else if (response.startsWith("*ADDCP:255")) {
            cpStatus = false;
        }

        // Execute <NRP>
        command = "AT*ADNRP?\r".getBytes();
        port.writePort(command, 0, command.length);

        // Receive response
        response = readResponse("*ADNRP:", 0, timeoutMillis);

        boolean nrpStatus = false;

        if (response.startsWith("*ADNRP:1")) {
            nrpStatus = true;
        } else if (response.startsWith("*ADNRP:0")) {
            nrpStatus = false;
        }

        return (cpStatus && nrpStatus);
    }

    /**
     * Returns the text between the first two double quotes of the response. For a response
     * starting *AGLN:"ABC" the first substring gives ABC" and so on, and the second cut returns
     * ABC. A response with no closing quote makes substring() throw
     * StringIndexOutOfBoundsException.
     */
    private String readBluetoothDeviceName() throws StarIOPortException {

        // Execute name reading command
        byte[] command = "AT*AGLN?\r".getBytes();
        port.writePort(command, 0, command.length);

        // Receive response
        String response = readResponse("*AGLN:", 0, timeoutMillis);
        response = response.substring(response.indexOf("\"") + 1);

        return response.substring(0, response.indexOf("\""));
    }

    /**
     * Only a value of 1 means pairing is off; every other response reads as on, which matches
     * writePairingPermission() writing 2 for on and 1 for off.
     */
    private boolean readPairingPermission() throws StarIOPortException {

        // Execute pairing reading command
        byte[] command = "AT*AGPM?\r".getBytes();
        port.writePort(command, 0, command.length);

        // Receive response
        String response = readResponse("*AGPM:", 0, timeoutMillis);

        if (response.startsWith("*AGPM:1")) {
            return false;
        }

        return true;
    }

    /**
     * Polls the port every 200 ms, appending into a 512-byte buffer, and rebuilds the whole
     * response string after each read so markers split across reads are still found. With a null
     * prefix it returns the OK marker itself, not the received text.
     */
    private String readResponse(String prefix, int recodSize, int timeout) throws StarIOPortException {

        String response = "";
        String responseType = "";

        byte[] input_buffer = new byte[512];

        int totalReadBytes = 0;
        int readBytes = 0;

        long current_millis = System.currentTimeMillis();

        // The loop runs while elapsed time is at most the timeout, so a missing OK marker costs
        // the full timeout before the timeout exception is thrown.
        while ((System.currentTimeMillis() - current_millis) <= timeout) {

            SystemClock.sleep(200);

            readBytes = port.readPort(input_buffer, totalReadBytes, input_buffer.length - totalReadBytes);

            // A negative count from readPort() is treated as a failed read and ends the wait at
            // once instead of retrying.
            if (readBytes < 0) {
                throw new StarIOPortException("Could not read the response data.");
            }

            totalReadBytes += readBytes;

            byte[] temp = new byte[totalReadBytes];
            System.arraycopy(input_buffer, 0, temp, 0, temp.length);

            response = new String(temp);

            if (response.indexOf(errorResponse) != -1) {
                throw new StarIOPortException("Returned the error response from printer.");
            } else if (response.indexOf(okResponse) != -1) {

                if ((prefix == null) || (prefix == "")) {
                    return okResponse;
                }

                int startIndex = response.indexOf(prefix);

                // OK can arrive before the prefixed line has been found, so the loop keeps reading
                // until the prefix appears or the time runs out.
                if (startIndex == -1) {
                    continue;
                }

                responseType = response.substring(startIndex);

                // A record size of 0 returns everything from the prefix to the end of the received
                // text, including the trailing OK marker, which is why callers match with
                // startsWith().
                if (recodSize == 0) {
                    return responseType;
                }

                return responseType.substring(0, prefix.length() + recodSize);
            }
        }

        throw new StarIOPortException("Occured the timeout during reading the response data.");
    }

    /**
     * Maps the numeric security mode back to the enum; any other value returns null, and
     * loadSetting() stores that null in securityType.
     */
    private StarBluetoothManager.StarBluetoothSecurity readSecurityType() throws StarIOPortException {

        // Execute security reading command
        byte[] command = "AT*AGSM?\r".getBytes();
        port.writePort(command, 0, command.length);

        // Receive response
        String response = readResponse("*AGSM:", 0, timeoutMillis);

        if (response.startsWith("*AGSM:2")) {
            return StarBluetoothManager.StarBluetoothSecurity.PINCODE;
        } else if (response.startsWith("*AGSM:4")) {
            return StarBluetoothManager.StarBluetoothSecurity.SSP;
        } else if (response.startsWith("*AGSM:1")) {
            return StarBluetoothManager.StarBluetoothSecurity.DISABLE;
        }

        return null;
    }

    /**
     * Uses the same first-two-quotes extraction as readBluetoothDeviceName(), so it returns the
     * first quoted field of the response.
     */
    private String readiOSPortName() throws StarIOPortException  {

        // Execute iOS port name reading command
        byte[] command = "AT*ADIPS?\r".getBytes();
        port.writePort(command, 0, command.length);

        // Receive response
        String response = readResponse("*ADIPS:", 0, timeoutMillis);
        response = response.substring(response.indexOf("\"") + 1);

        return response.substring(0, response.indexOf("\""));
    }

    /**
     * Sends three commands, each needing its own OK, whose values are all chosen by the one flag;
     * a failure in the second or third leaves the earlier ones already written to the module.
     */
    private void writeAutoConnect(boolean autoConnect) throws StarIOPortException {

        // Execute <CP>
        byte[] command = String.format("AT*ADDCP=%s,1\r", ((autoConnect) ? "0" : "255")).getBytes();
        port.writePort(command, 0, command.length);

        // Receive response
        readResponse(null, 0, timeoutMillis);

        // Execute <NRP>
        command = String.format("AT*ADNRP=%s,1\r", ((autoConnect) ? "1" : "0")).getBytes();
        port.writePort(command, 0, command.length);

        // Receive response
        readResponse(null, 0, timeoutMillis);

        // Execute <WDRP>
        command = String.format("AT*ADWDRP=%s,1\r", ((autoConnect) ? "0,0012F3112233,2,1,\"\"" : "0,000000000000,0,0,\"\"")).getBytes();
        port.writePort(command, 0, command.length);

        // Receive response
        readResponse(null, 0, timeoutMillis);
    }

    /**
     * The name is put inside double quotes unchanged; the characters allowed by
     * setBluetoothDeviceName() do not include a double quote.
     */
    private void writeBluetoothDeviceName(String bluetoothDeviceName) throws StarIOPortException  {

        // Execute name writing command
        byte[] command = String.format("AT*AGLN=\"%s\",1\r", bluetoothDeviceName).getBytes();
        port.writePort(command, 0, command.length);

        // Receive response
        readResponse(null, 0, timeoutMillis);
    }

    /**
     * Checks a length of 1 to 16 characters before sending, so an empty pin code never reaches the
     * port.
     */
    private void writePinCode(String pinCode) throws StarIOPortException  {

        if ((pinCode.length() < 1) || (pinCode.length() > 16)) {
            throw new StarIOPortException("The length of entered pin code was invalid. Valid length is from 1 to 16.");
        }

        // Execute pin-code writing command
        byte[] command = String.format("AT*AGFP=\"%s\",1\r", pinCode).getBytes();
        port.writePort(command, 0, command.length);

        // Receive response
        readResponse(null, 0, timeoutMillis);
    }

    /**
     * Writes the stored pairingPermission field rather than taking a parameter: true sends mode 2
     * and false sends mode 1.
     */
    private void writePairingPermission() throws StarIOPortException {

        // Execute pairing writing command
        byte[] command = (this.pairingPermission) ? "AT*AGPM=2,1\r".getBytes() : "AT*AGPM=1,1\r".getBytes();
        port.writePort(command, 0, command.length);

        // Receive response
        readResponse(null, 0, timeoutMillis);
    }

    /**
     * The command is chosen from the stored securityType field: SSP sends 4, DISABLE sends 1, and
     * PINCODE or any other value, null included, sends 2.
     */
    private void writeSecurityType(StarBluetoothManager.StarBluetoothSecurity securityType) throws StarIOPortException {

        // Execute security writing command
        byte[] command;
        if (this.securityType == StarBluetoothManager.StarBluetoothSecurity.SSP) {
            command = "AT*AGSM=4,1\r".getBytes();
        } else if (this.securityType == StarBluetoothManager.StarBluetoothSecurity.DISABLE) {
            command = "AT*AGSM=1,1\r".getBytes();
        } else {
            command = "AT*AGSM=2,1\r".getBytes();
        }
        port.writePort(command, 0, command.length);

        // Receive response
        readResponse(null, 0, timeoutMillis);
    }

    /**
     * Reads the current setting first so that everything after the first quoted field is kept. For
     * a response line *ADIPS:"old","ble" cut at the first carriage return, dropping text up to the
     * first quote gives old","ble" and dropping up to the next quote gives ,"ble", so the command
     * becomes AT*ADIPS="new","ble",1.
     */
    private void writeiOSPortName(String iOSPortName) throws StarIOPortException {

        String bleLocalName;

        // Read ble settings.
        byte[] command = "AT*ADIPS?\r".getBytes();
        port.writePort(command, 0, command.length);

        String response = readResponse("*ADIPS:", 0, timeoutMillis);

        // Get BleLocalName
        bleLocalName = response.substring(0, response.indexOf("\r"));
        bleLocalName = bleLocalName.substring(bleLocalName.indexOf("\"") + 1);
        bleLocalName = bleLocalName.substring(bleLocalName.indexOf("\"") + 1);

        // Execute iOS port name writing command
        command = String.format("AT*ADIPS=\"%s\"%s,1\r", iOSPortName, bleLocalName).getBytes();
        port.writePort(command, 0, command.length);

        // Receive response
        readResponse(null, 0, timeoutMillis);
    }

    /**
     * Only checks and stores the values; no port is opened here. A portable printer type or a port
     * name not starting with "BT:" throws, and a null port name throws NullPointerException from
     * startsWith().
     */
    public ConnectBlueBluetoothManager(String portName, String portSettings, int timeoutMillis, StarBluetoothManager.StarDeviceType deviceType) throws StarIOPortException {

        if (deviceType == StarBluetoothManager.StarDeviceType.StarDeviceTypePortablePrinter) {
            throw new StarIOPortException("The portable printer is not supported.");
        }

        if (!portName.startsWith("BT:")) {
            throw new StarIOPortException("This fuction is available form the bluetooth interface.");
        }

        // Set port information
        this.portName = portName;
        this.portSettings = portSettings;
        this.timeoutMillis = timeoutMillis;
        this.deviceType = deviceType;
    }

    /**
     * Writes the device name and iOS port name first, so an auto-connect-with-PINCODE conflict
     * throws only after those two have already been written. With PINCODE the auto-connect
     * commands are sent again as off after the security mode, and the pairing command is always
     * sent last.
     */
    @Override
    public void apply() throws StarIOPortException {

        if (!isOpened()) {
            throw new StarIOPortException("Do not open a port.");
        }

        if (this.bluetoothDeviceName != null) {
            writeBluetoothDeviceName(this.bluetoothDeviceName);
        }

        if (this.iOSPortName != null) {
            writeiOSPortName(this.iOSPortName);
        }

        if( (this.autoConnect == true) && (this.securityType == StarBluetoothManager.StarBluetoothSecurity.PINCODE)) {
            throw new StarIOPortException("When securityType is PINCODE, autoConnect can not set \"true\".");
        }

        writeAutoConnect(this.autoConnect);
        writeSecurityType(this.securityType);
        if(this.securityType == StarBluetoothManager.StarBluetoothSecurity.PINCODE) {
            writeAutoConnect(false);
        }

        if (this.pinCode != null) {
            writePinCode(this.pinCode);
        }

        writePairingPermission();
    }

    /**
     * The finally block releases the port and clears the state even when the disconnect command
     * fails, and the catch passes that failure on to the caller.
     */
    @Override
    public void close() throws StarIOPortException {

        try {
            disconnect();
        } catch (StarIOPortException e) {
            throw e;
        } finally {
            StarIOPort.releasePort(port);
            port   = null;
            opened = false;
        }
    }

    /**
     * Like the other getters, returns the field as last set or loaded; none of them touch the
     * port.
     */
    @Override
    public boolean getAutoConnect() {
        return autoConnect;
    }

    /**
     * Every capability getter returns a fixed value set when the object is built: SUPPORT except
     * for discovery permission and diagnostic mode.
     */
    @Override
    public StarBluetoothManager.StarBluetoothSettingCapability getAutoConnectCapability() {
        return autoConnectCapability;
    }

    @Override
    public String getBluetoothDeviceName() {
        return bluetoothDeviceName;
    }

    @Override
    public StarBluetoothManager.StarBluetoothSettingCapability getBluetoothDeviceNameCapability() {
        return bluetoothDeviceNameCapability;
    }

    /**
     * Diagnostic mode and discovery permission are stored and returned but never written by
     * apply() or read by loadSetting().
     */
    @Override
    public boolean getBluetoothDiagnosticMode() {
        return bluetoothDiagnosticMode;
    }

    @Override
    public StarBluetoothManager.StarBluetoothSettingCapability getBluetoothDiagnosticModeCapability() {
        return bluetoothDiagnosticModeCapability;
    }

    @Override
    public StarBluetoothManager.StarDeviceType getDeviceType() {
        return deviceType;
    }

    @Override
    public boolean getDiscoveryPermission() {
        return discoveryPermission;
    }

    @Override
    public StarBluetoothManager.StarBluetoothSettingCapability getDiscoveryPermissionCapability() {
        return discoveryPermissionCapability;
    }

    @Override
    public boolean getPairingPermission() {
        return pairingPermission;
    }

    @Override
    public StarBluetoothManager.StarBluetoothSettingCapability getPairingPermissionCapability() {
        return pairingPermissionCapability;
    }

    @Override
    public String getPinCode() {
        return pinCode;
    }

    @Override
    public StarBluetoothManager.StarBluetoothSettingCapability getPinCodeCapability() {
        return pinCodeCapability;
    }

    @Override
    public String getPortName() {
        return portName;
    }

    @Override
    public String getPortSettings() {
        return portSettings;
    }

    @Override
    public StarBluetoothManager.StarBluetoothSecurity getSecurityType() {
        return securityType;
    }

    @Override
    public StarBluetoothManager.StarBluetoothSettingCapability getSecurityTypeCapability() {
        return securityTypeCapability;
    }

    @Override
    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    @Override
    public String getiOSPortName() {
        return iOSPortName;
    }

    @Override
    public StarBluetoothManager.StarBluetoothSettingCapability getiOSPortNameCapability() {
        return iOSPortNameCapability;
    }

    @Override
    public boolean isOpened() {
        return opened;
    }

    /**
     * Each read runs one query in turn and overwrites its field, so an exception part way leaves
     * earlier fields changed and later ones as they were. The pin code is not read back and keeps
     * its previous value.
     */
    @Override
    public void loadSetting() throws StarIOPortException {

        if (isOpened() != true) {
            throw new StarIOPortException("Do not open a port.");
        }

        bluetoothDeviceName = readBluetoothDeviceName();
        iOSPortName         = readiOSPortName();

        autoConnect = readPermissionStatus();

        securityType = readSecurityType();

        pairingPermission = readPairingPermission();
    }

    // Enter to command mode
    @Override
    public void open() throws StarIOPortException {

        // Calling open() again while open does nothing, so the port and command mode are set up
        // only once per open and close cycle.
        if (isOpened()) {
            return;
        }

        try {
            openPort(portName, portSettings);
            enterCommandMode();
            opened = true;
        } catch (StarIOPortException e) {
            StarIOPort.releasePort(port);
            port   = null;
            opened = false;
            throw e;
        }
    }

    /**
     * No check against the security type happens here; the conflict with PINCODE is caught only
     * when apply() runs.
     */
    @Override
    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    @Override
    public void setBluetoothDeviceName(String bluetoothDeviceName) throws StarIOPortException {

        // Null clears the name so apply() will not write it; any other value must be 1 to 16
        // characters from the allowed set.
        if (bluetoothDeviceName == null) {
            this.bluetoothDeviceName = bluetoothDeviceName;
            return;
        }

        if ((bluetoothDeviceName.length() < 1) || (bluetoothDeviceName.length() > 16)) {
            throw new StarIOPortException("Invalid bluetooth device name length. length = " + bluetoothDeviceName.length());
        }

        if (!bluetoothDeviceName.toString().matches("^[0-9a-zA-Z;:!?#$%&,.@_\\-= \\\\/\\*\\+~\\^\\[\\{\\(\\]\\}\\)\\|]+$")) {
            throw new StarIOPortException("Invalid bluetooth device name characters.");
        }

        this.bluetoothDeviceName = bluetoothDeviceName;
    }

    @Override
    public void setBluetoothDiagnosticMode(boolean bluetoothDiagnosticMode) {
        this.bluetoothDiagnosticMode = bluetoothDiagnosticMode;
    }

    @Override
    public void setDiscoveryPermission(boolean discoveryPermission) {
        this.discoveryPermission = discoveryPermission;
    }

    /**
     * Under PINCODE or SSP the argument is ignored and permission stays true; only DISABLE or
     * another value stores it. A null securityType, which readSecurityType() can leave after
     * loadSetting(), makes the switch throw NullPointerException.
     */
    @Override
    public void setPairingPermission(boolean pairingPermission) {

        switch (securityType) {
            case DISABLE :
                this.pairingPermission = pairingPermission;
                break;
            case PINCODE :
            case SSP :
                this.pairingPermission = true;
                break;
            default:
                this.pairingPermission = pairingPermission;
        }
    }

    /**
     * Accepts 4 to 16 letters and digits, a narrower rule than the 1 to 16 length checked again in
     * writePinCode(); null clears the pin so apply() skips it.
     */
    @Override
    public void setPinCode(String pinCode) throws StarIOPortException {

        if (pinCode == null) {
            this.pinCode = pinCode;
            return;
        }

        if ((pinCode.length() < 4) || (pinCode.length() > 16)) {
            throw new StarIOPortException("Invalid pincode characters length. length = " + pinCode.length());
        }

        if (!pinCode.toString().matches("^[0-9a-zA-Z]+$")) {
            throw new StarIOPortException("Invalid pincode characters.");
        }

        this.pinCode = pinCode;
    }

    /**
     * Choosing PINCODE or SSP also turns pairing permission on, keeping the same rule as
     * setPairingPermission(); DISABLE leaves the current value. A null argument throws
     * NullPointerException in the switch before the field is set.
     */
    @Override
    public void setSecurityType(StarBluetoothManager.StarBluetoothSecurity securityType) {

        switch (securityType) {
            case DISABLE :
                break;
            case PINCODE :
            case SSP :
                this.pairingPermission = true;
                break;
            default:
                break;
        }

        this.securityType = securityType;
    }

    @Override
    public void setiOSPortName(String iOSPortName) throws StarIOPortException {

        // Uses the same null, length and character rules as setBluetoothDeviceName(), so a valid
        // name can be written inside quotes by writeiOSPortName().
        if (iOSPortName == null) {
            this.iOSPortName = iOSPortName;
            return;
        }

        if ((iOSPortName.length() < 1) || (iOSPortName.length() > 16)) {
            throw new StarIOPortException("Invalid iOS port name length. length = " + iOSPortName.length());
        }

        if (!iOSPortName.toString().matches("^[0-9a-zA-Z;:!?#$%&,.@_\\-= \\\\/\\*\\+~\\^\\[\\{\\(\\]\\}\\)\\|]+$")) {
            throw new StarIOPortException("Invalid iOS port name characters.");
        }

        this.iOSPortName = iOSPortName;
    }
}
//! @endcond
