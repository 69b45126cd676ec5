package logging.filter;

import com.pax.posproto.filter.pj.IJsonLogFilter;

/**
 * Neither filter nor tag is read, so either may be null without affecting the result.
 */
public final class LogFilterUtils {

    // Returns the message unchanged; no filtering is applied.
    public static String filterMessage(IJsonLogFilter filter, String tag, String msg) {
        return msg;
    }

}
