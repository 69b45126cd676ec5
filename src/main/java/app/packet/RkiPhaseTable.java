package app.packet;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The operation bytes that RkiClient.sendCommand puts in front of each remote key injection step
 * sent to the key server. Every flow (bind, key download, rebind, unbind) has two phases: phase
 * one carries the terminal's certificate, phase two its signed authentication data. The server
 * echoes the byte in its answer.
 */
public final class RkiPhaseTable {

    public enum RkiPhaseCode {
        CMD_RKI_BIND_PHASE_ONE,
        CMD_RKI_BIND_PHASE_TWO,
        CMD_RKI_KEY_DOWNLOAD_PHASE_ONE,
        CMD_RKI_KEY_DOWNLOAD_PHASE_TWO,
        CMD_RKI_REBIND_PHASE_ONE,
        CMD_RKI_REBIND_PHASE_TWO,
        CMD_RKI_UNBIND_PHASE_ONE,
        CMD_RKI_UNBIND_PHASE_TWO
    }

    private static final Map<RkiPhaseCode, Byte> table;

    static {
        Map<RkiPhaseCode, Byte> phases = new EnumMap<>(RkiPhaseCode.class);
        // 0x01 .. 0x08 in the order of the enum
        for (RkiPhaseCode code : RkiPhaseCode.values()) {
            // Reordering or inserting enum constants changes the bytes sent to the server:
            // CMD_RKI_REBIND_PHASE_ONE has ordinal 4 and so sends 0x05.
            phases.put(code, (byte) (code.ordinal() + 1));
        }
        // Filled once in the static initializer and read-only afterwards, so getTable needs no
        // lock.
        table = Collections.unmodifiableMap(phases);
    }

    private RkiPhaseTable() {
    }

    public static Map<RkiPhaseCode, Byte> getTable() {
        return table;
    }
}
