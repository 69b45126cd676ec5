package com.jalrorex.domain.device;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReaderBrandKt {
    @NotNull
    public static final ReaderBrand toReaderBrand(@Nullable String str) {
        if (str == null) {
            return ReaderBrand.NOT_SET;
        }
        // Two entries never share a readerName, so the order of the loop does not change which
        // entry matches.
        for (ReaderBrand readerBrand : ReaderBrand.values()) {
            if (StringsKt.equals(readerBrand.getReaderName(), str, true)) {
                return readerBrand;
            }
        }
        // Unknown names map to NOT_SET and never throw.
        return ReaderBrand.NOT_SET;
    }
}
