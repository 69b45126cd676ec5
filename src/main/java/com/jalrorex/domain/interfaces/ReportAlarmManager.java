/*
 * Declares how a report alarm is scheduled, started and cancelled, and holds the two preference
 * key strings, "reportError" and "reportGenerated", that go with it.
 */
package com.jalrorex.domain.interfaces;

import org.jetbrains.annotations.NotNull;

public interface ReportAlarmManager {

    @NotNull
    public static final Companion COMPANION = Companion.INSTANCE;
    @NotNull
    public static final String PREFERENCE_KEY_REPORT_ERROR = "reportError";
    @NotNull
    public static final String PREFERENCE_KEY_REPORT_GENERATED_TIME = "reportGenerated";

    void cancelAlarm();

    /**
     * The alarm id is non-null, and a long comes back to the caller.
     */
    long setAlarm(@NotNull String alarmId);

    void startAlarm();

    /**
     * Repeats both key strings so they can also be read through COMPANION, the single instance
     * built by the private constructor.
     */
    public static final class Companion {
        static final Companion INSTANCE = new Companion();
        @NotNull
        public static final String PREFERENCE_KEY_REPORT_ERROR = "reportError";
        @NotNull
        public static final String PREFERENCE_KEY_REPORT_GENERATED_TIME = "reportGenerated";

        private Companion() {
        }
    }
}
