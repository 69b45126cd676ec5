/*
 * Base for the main POSLink entry point that keeps the log settings and gives removeTerminal an
 * empty default.
 */
package com.pax.poscore.internal;

import com.pax.poscore.LogSetting;
import com.pax.poscore.core.BasePosLink;

public abstract class MainPOSLinkImpl<T> extends BasePosLink<T> implements IMainPOSLink<T> {
    private LogSetting logSetting = new LogSetting();

    @Override
    public void removeTerminal(T t) {
    }

    @Override
    public LogSetting getLogSetting() {
        return this.logSetting;
    }

    @Override
    public void setLogSetting(LogSetting logSetting) {
        // A null argument is ignored, so getLogSetting never returns null.
        if (logSetting != null) {
            this.logSetting = logSetting;
        }
    }
}
