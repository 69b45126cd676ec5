/*
 * Labels how card data was captured and maps a reader command object to that type by its concrete
 * class. toString returns the display label instead of the constant name.
 */
package com.jalrorex.reader.enums;

import com.jalrorex.reader.interfaces.IReaderCommand;
import com.jalrorex.reader.pax.eseries.commands.PaxESeriesEmvCommand;
import com.jalrorex.reader.pax.eseries.commands.PaxESeriesMagSwipeCommand;
import com.jalrorex.reader.pax.eseries.commands.PaxESeriesNfcCommand;
import com.jalrorex.reader.pax.poslinkseries.commands.PaxPosLinkSeriesEmvCommand;
import com.jalrorex.reader.pax.poslinkseries.commands.PaxPosLinkSeriesMagSwipeCommand;
import com.jalrorex.reader.pax.poslinkseries.commands.PaxPosLinkSeriesNfcCommand;

public enum CardInputType {
    SWIPED("Swiped"),
    KEYED("Keyed"),
    NFC("Contactless"),
    EMV("Chip Read"),
    NOT_SET(" NOT SET");

    private String label;

    CardInputType(String label) {
        this.label = label;
    }

    /**
     * Each kind matches both its E-series and its PosLink-series command class. Any other command
     * yields NOT_SET, and so does null, because instanceof is false for null. KEYED is never
     * returned here. For example, a PaxPosLinkSeriesNfcCommand gives NFC, which prints as
     * "Contactless".
     */
    public static CardInputType getCardInputTypeFromReaderCommand(IReaderCommand command) {
        if (command instanceof PaxESeriesEmvCommand || command instanceof PaxPosLinkSeriesEmvCommand) {
            return EMV;
        } else if (command instanceof PaxESeriesMagSwipeCommand || command instanceof PaxPosLinkSeriesMagSwipeCommand) {
            return SWIPED;
        } else if (command instanceof PaxESeriesNfcCommand || command instanceof PaxPosLinkSeriesNfcCommand) {
            return NFC;
        } else {
            return NOT_SET;
        }
    }

    /**
     * The label is what string concatenation and logging show, so changing a label changes the
     * visible text.
     */
    @Override
    public String toString() {
        return label;
    }
}
