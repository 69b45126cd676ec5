/*
 * Both delimiter lookups ignore the given strategy and return null, so callers must handle a null
 * string.
 */
package delimiters;

import com.pax.posproto.strategy.ICommStrategy;

public final class CommandDelimiters {

    public static String getCommandStartStr(ICommStrategy commStrategy) {
        return null;
    }

    public static String getCommandEndStrBeforeLrc(ICommStrategy commStrategy) {
        return null;
    }
}
