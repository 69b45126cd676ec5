/*
 * Describes each card reader model by a display name, two vendor flags, whether it is external,
 * whether it has a second screen, and an animated image file. The constructor copies its six
 * arguments into final fields and the getters return them unchanged, so every property is fixed
 * per constant. toString returns the reader name, not the constant name, so PAX_A920 prints as
 * "PAXA920" and NOT_SET as "READER NOT SET". Enum.valueOf still expects the constant name, so
 * valueOf(x.toString()) fails wherever the two differ. No constant sets both vendor flags, and
 * several constants share one image file.
 */
package com.jalrorex.domain.device;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ReaderBrand {
    /**
     * The second-screen flag is true only for PAX_A80_SP30 and the four E-series rows. The
     * external flag is true for every row in this first group and for PAX_D135.
     */
    BBPOS("BBPOS", true, false, true, false, "bbpos_chipper2x.gif"),
    CHIPPER2X("CHIPPER2X", true, false, true, false, "bbpos_chipper2x.gif"),
    CHIPPERBT("CHIPPERBT", true, false, true, false, "bbpos_chipperbt.gif"),
    CHIPPERBT106("ChipperBT_106", true, false, true, false, "bbpos_chipperbt.gif"),
    CHIPPER2XBT29("CHIPPER2XBT_29", true, false, true, false, "bbpos_chipper2xbt.gif"),
    CHIPPER2XBT2F("CHIPPER2XBT_2F", true, false, true, false, "bbpos_chipper2xbt.gif"),
    CHIPPER2XBT2A("CHIPPER2XBT_2A", true, false, true, false, "bbpos_chipper2xbt.gif"),
    CHIPPER2XBT("CHIPPER2XBT", true, false, true, false, "bbpos_chipper2xbt.gif"),
    WISEPAD("WISEPAD", true, false, true, false, "bbpos_wisepad.gif"),
    WISEPAD2PLUS("WISEPAD2PLUS", true, false, true, false, "bbpos_wisepad.gif"),
    PAX("PAX", false, true, false, false, "pax_a920.gif"),
    PAX_A60("PAXA60", false, true, false, false, "pax_a920.gif"),
    PAX_A77("PAXA77", false, true, false, false, "pax_a920.gif"),
    PAX_A80("PAXA80", false, true, false, false, "pax_a920.gif"),
    PAX_A80_SP30("PAXA80_SP30", false, true, false, true, "pax_a920.gif"),
    PAX_A920("PAXA920", false, true, false, false, "pax_a920.gif"),
    PAX_E500("PAXE500", false, true, false, true, "pax_q20.gif"),
    PAX_E600("PAXE600", false, true, false, true, "pax_q20.gif"),
    PAX_E600M("PAXE600M", false, true, false, true, "pax_q20.gif"),
    PAX_E700("PAXE700", false, true, false, true, "pax_q20.gif"),
    /**
     * This is the only row with both the second vendor flag and the external flag set.
     */
    PAX_D135("PAXD135", false, true, true, false, "pax_d135.gif"),
    /**
     * These rows set every flag to false, so isBBPOS, isPax, isExternal and getHasSecondScreen all
     * report false for them.
     */
    SUNMI("SUNMI", false, false, false, false, "pax_a920.gif"),
    SUNMI_P2("SUNMIP2-A11", false, false, false, false, "pax_a920.gif"),
    SUNMI_P2_LITE("P2_LITE_SE", false, false, false, false, "pax_a920.gif"),
    SUNMI_P3("P3H", false, false, false, false, "pax_a920.gif"),
    SUNMI_PAYPAD3("PAYPAD3", false, false, false, false, "pax_a920.gif"),
    /**
     * Every flag is false, and the image is the same file the first row uses.
     */
    NOT_SET("READER NOT SET", false, false, false, false, "bbpos_chipper2x.gif");

    private static final EnumEntries<ReaderBrand> entries = EnumEntriesKt.enumEntries(values());
    private final boolean bbpos;

    @NotNull
    private final String animatedImageName;
    private final boolean external;
    private final boolean hasSecondScreen;

    @NotNull
    private final String readerName;

    /**
     * Arguments bind by position, so swapping two of the four adjacent booleans in a constant
     * silently changes its flags without a compile error.
     */
    ReaderBrand(String readerName, boolean bbpos, boolean pax, boolean external, boolean hasSecondScreen, String animatedImageName) {
        this.readerName = readerName;
        this.bbpos = bbpos;
        this.pax = pax;
        this.external = external;
        this.hasSecondScreen = hasSecondScreen;
        this.animatedImageName = animatedImageName;
    }

    private final boolean pax;

    @NotNull
    public final String getAnimatedImageName() {
        return this.animatedImageName;
    }

    public final boolean getHasSecondScreen() {
        return this.hasSecondScreen;
    }

    @NotNull
    public final String getReaderName() {
        return this.readerName;
    }

    public final boolean isBBPOS() {
        return this.bbpos;
    }

    public final boolean isExternal() {
        return this.external;
    }

    public final boolean isPax() {
        return this.pax;
    }

    @Override
    @NotNull
    public String toString() {
        return this.readerName;
    }

    @NotNull
    public static EnumEntries<ReaderBrand> getEntries() {
        return entries;
    }
}
