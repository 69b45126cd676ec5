/*
 * Builds, on first use, a fixed table from each CommandCode to its pair of frame bytes, the class
 * byte and the code byte. init fills the table through one group call per class byte, and group
 * numbers the commands of a class by their position in that call. getTable runs init before it
 * returns a read-only view, so callers never see an empty table. Each instance is an immutable
 * pair of bytes that only group creates.
 */
package app.packet;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The terminal commands of the EasyLink link: each {@link CommandCode} stands for one command and
 * maps to the class byte and code byte that open its {@link CommandFrame}. The class byte names the
 * command group (link, transaction, contact card, contactless card, magnetic stripe, keys, stored
 * parameters, screens, system, remote key injection); the code byte numbers the command within
 * its group.
 */
public final class CommandRegistry {

    /**
     * A constant added here also needs a place in one of init's group calls. Without it, getTable
     * has no entry for the constant and a lookup returns null.
     */
    public enum CommandCode {
        // link
        CMD_COMM_CONNECT,
        CMD_COMM_DISCONNECT,
        CMD_COMM_ENC_CONNECT,
        CMD_COMM_EX_READER_CONNECT,
        CMD_COMM_EX_READER_DISCONNECT,
        CMD_SWITCH_COMM_MODE,
        // transaction
        CMD_TRANS_START,
        CMD_TRANS_COMPLETE,
        CMD_TRANS_CLEAR_DATA,
        // contact card
        CMD_ICC_OPEN,
        CMD_ICC_CLOSE,
        CMD_ICC_DETECT,
        CMD_ICC_INIT,
        CMD_ICC_EXCHANGE,
        // contactless card
        CMD_PICC_OPEN,
        CMD_PICC_CLOSE,
        CMD_PICC_DETECT,
        CMD_PICC_CMD_EXCHANGE,
        CMD_PICC_REMOVE,
        CMD_PICC_LIGHT,
        CMD_PICC_M1_AUTHORITY,
        CMD_PICC_M1_READBLOCK,
        CMD_PICC_M1_WRITEBLOCK,
        CMD_PICC_M1_OPERATE,
        // magnetic stripe
        CMD_MAG_OPEN,
        CMD_MAG_CLOSE,
        CMD_MAG_RESET,
        CMD_MAG_SWIPED,
        CMD_MAG_READ,
        // keys
        CMD_WRITE_KEY,
        CMD_WRITE_TIK,
        CMD_WRITE_ENCRYPTED_TIK,
        CMD_GET_PIN_BLOCK,
        CMD_CALCULATE_MAC,
        CMD_ENCRYPT_DATA,
        CMD_GET_KEY_INFO,
        CMD_INCREASE_KSN,
        CMD_GET_RANDOM_SESSION_KEY,
        // stored parameters
        CMD_PARAM_SET_DATA,
        CMD_PARAM_GET_DATA,
        CMD_PARAM_REPLACE_DATA,
        CMD_PARAM_CHECK_CARD_LUHN,
        CMD_PARAM_GET_CARD_BIN_INDEX,
        // screens
        CMD_UI_SHOW_PAGE,
        CMD_UI_SHOW_PAGE_NEW,
        // system
        CMD_RUN_THIRD_PARTY_APP_EVENT,
        CMD_TMS_DOWNLOAD_FILE,
        // remote key injection
        CMD_RKI_GET_BIND_CERT,
        CMD_RKI_GET_BIND_AUTH_DATA,
        CMD_RKI_BIND_DEVICE,
        CMD_RKI_GET_DOWNLOAD_KEY_CERT,
        CMD_RKI_GET_DOWNLOAD_KEY_AUTH_DATA,
        CMD_RKI_INJECT_KEY,
        CMD_RKI_GET_REBIND_CERT,
        CMD_RKI_GET_REBIND_AUTH_DATA,
        CMD_RKI_REBIND_DEVICE,
        CMD_RKI_GET_UNBIND_CERT,
        CMD_RKI_GET_UNBIND_AUTH_DATA,
        CMD_RKI_UNBIND_DEVICE,
        CMD_RKI_GET_RKI_CERT,
        CMD_RKI_INJECT_OFFLINE_KEY,
        CMD_RKI_GET_BIND_STATUS
    }

    /**
     * Written only inside the synchronized init, so a thread that has passed through init sees the
     * filled map.
     */
    private static final Map<CommandCode, CommandRegistry> table = new EnumMap<>(CommandCode.class);

    /**
     * Raw byte as cast from an int in group, so a value above 0x7F would read back negative.
     */
    private final byte cmdClass;
    private final byte cmdCode;

    /**
     * Private, so group is the only source of instances.
     */
    private CommandRegistry(byte cmdClass, byte cmdCode) {
        this.cmdClass = cmdClass;
        this.cmdCode = cmdCode;
    }

    public byte getCmdClass() {
        return cmdClass;
    }

    public byte getCmdCode() {
        return cmdCode;
    }

    /**
     * Fills the table once; later calls keep it as it is.
     */
    public static synchronized void init() {
        // Every group call runs under the same lock, so a non-empty table is already a full one.
        // This check makes repeated init calls, including the one in every getTable call, do
        // nothing.
        if (!table.isEmpty()) {
            return;
        }
        // Codes follow argument order. CMD_COMM_ENC_CONNECT is third here, so it gets class 0x01
        // and code 0x03. Inserting a command mid-list shifts the codes of every command after it.
        group(0x01, CommandCode.CMD_COMM_CONNECT, CommandCode.CMD_COMM_DISCONNECT,
                CommandCode.CMD_COMM_ENC_CONNECT, CommandCode.CMD_COMM_EX_READER_CONNECT,
                CommandCode.CMD_COMM_EX_READER_DISCONNECT, CommandCode.CMD_SWITCH_COMM_MODE);
        group(0x02, CommandCode.CMD_TRANS_START, CommandCode.CMD_TRANS_COMPLETE,
                CommandCode.CMD_TRANS_CLEAR_DATA);
        group(0x03, CommandCode.CMD_ICC_OPEN, CommandCode.CMD_ICC_CLOSE, CommandCode.CMD_ICC_DETECT,
                CommandCode.CMD_ICC_INIT, CommandCode.CMD_ICC_EXCHANGE);
        group(0x04, CommandCode.CMD_PICC_OPEN, CommandCode.CMD_PICC_CLOSE,
                CommandCode.CMD_PICC_DETECT, CommandCode.CMD_PICC_CMD_EXCHANGE,
                CommandCode.CMD_PICC_REMOVE, CommandCode.CMD_PICC_LIGHT,
                CommandCode.CMD_PICC_M1_AUTHORITY, CommandCode.CMD_PICC_M1_READBLOCK,
                CommandCode.CMD_PICC_M1_WRITEBLOCK, CommandCode.CMD_PICC_M1_OPERATE);
        group(0x05, CommandCode.CMD_MAG_OPEN, CommandCode.CMD_MAG_CLOSE, CommandCode.CMD_MAG_RESET,
                CommandCode.CMD_MAG_SWIPED, CommandCode.CMD_MAG_READ);
        group(0x06, CommandCode.CMD_WRITE_KEY, CommandCode.CMD_WRITE_TIK,
                CommandCode.CMD_WRITE_ENCRYPTED_TIK, CommandCode.CMD_GET_PIN_BLOCK,
                CommandCode.CMD_CALCULATE_MAC, CommandCode.CMD_ENCRYPT_DATA,
                CommandCode.CMD_GET_KEY_INFO, CommandCode.CMD_INCREASE_KSN,
                CommandCode.CMD_GET_RANDOM_SESSION_KEY);
        group(0x07, CommandCode.CMD_PARAM_SET_DATA, CommandCode.CMD_PARAM_GET_DATA,
                CommandCode.CMD_PARAM_REPLACE_DATA, CommandCode.CMD_PARAM_CHECK_CARD_LUHN,
                CommandCode.CMD_PARAM_GET_CARD_BIN_INDEX);
        group(0x08, CommandCode.CMD_UI_SHOW_PAGE, CommandCode.CMD_UI_SHOW_PAGE_NEW);
        group(0x09, CommandCode.CMD_RUN_THIRD_PARTY_APP_EVENT, CommandCode.CMD_TMS_DOWNLOAD_FILE);
        // Fifteen commands, so this group uses codes 0x01 to 0x0F.
        group(0x0A, CommandCode.CMD_RKI_GET_BIND_CERT, CommandCode.CMD_RKI_GET_BIND_AUTH_DATA,
                CommandCode.CMD_RKI_BIND_DEVICE, CommandCode.CMD_RKI_GET_DOWNLOAD_KEY_CERT,
                CommandCode.CMD_RKI_GET_DOWNLOAD_KEY_AUTH_DATA, CommandCode.CMD_RKI_INJECT_KEY,
                CommandCode.CMD_RKI_GET_REBIND_CERT, CommandCode.CMD_RKI_GET_REBIND_AUTH_DATA,
                CommandCode.CMD_RKI_REBIND_DEVICE, CommandCode.CMD_RKI_GET_UNBIND_CERT,
                CommandCode.CMD_RKI_GET_UNBIND_AUTH_DATA, CommandCode.CMD_RKI_UNBIND_DEVICE,
                CommandCode.CMD_RKI_GET_RKI_CERT, CommandCode.CMD_RKI_INJECT_OFFLINE_KEY,
                CommandCode.CMD_RKI_GET_BIND_STATUS);
    }

    /**
     * The commands of one group take the codes 0x01, 0x02, ... in the order given.
     */
    private static void group(int cmdClass, CommandCode... codes) {
        // i + 1 makes codes start at 0x01, so no command in any group gets code 0x00.
        for (int i = 0; i < codes.length; i++) {
            table.put(codes[i], new CommandRegistry((byte) cmdClass, (byte) (i + 1)));
        }
    }

    /**
     * Every command with its bytes; the table is filled on first use.
     */
    public static Map<CommandCode, CommandRegistry> getTable() {
        // After the first call this only takes the lock and finds the table non-empty.
        init();
        // The wrapper blocks writes through the returned map, but it is a view over the one shared
        // table, not a copy.
        return Collections.unmodifiableMap(table);
    }
}
