package firmware;

import com.jalrorex.firmware.interfaces.ReaderFirmwareApi;
import com.jalrorex.firmware.model.ReaderFirmwareUpgradeRequest;

import java.io.IOException;
import java.util.Map;

/**
 * Default-argument helper to get firmware upgrades for all readers.
 */
public final class ReaderFirmwareUpgrades {

    // Bit 2 of the mask means the boolean argument was omitted and defaults to false.
    public static Map getFirmwareUpgradeInfoForAllReaders(ReaderFirmwareApi api, ReaderFirmwareUpgradeRequest upgradeRequest, boolean onlyAvailableUpgrades, int mask, Object isCallback)
            throws IOException {
        // A non-null isCallback always throws, whatever the other arguments.
        if (isCallback != null)
        {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getFirmwareUpgradeInfoForAllReaders");
        }
        // For example, mask 2 or 3 sends false even when true is passed, while mask 0 forwards
        // onlyAvailableUpgrades unchanged.
        return api.getFirmwareUpgradeInfoForAllReaders(upgradeRequest, (mask & 2) != 0 ? false : onlyAvailableUpgrades);
    }

}
