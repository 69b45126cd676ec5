package protocol.pj;

import com.pax.posproto.strategy.b_2;

public final class CommandDelimiters {

    /**
     * Both getters return null for every strategy, so callers must null-check.
     */
    public static String getHeaderText(b_2 commStrategy) {
        return null;
    }

    public static String getBodyText(b_2 commStrategy) {
        return null;
    }
}
