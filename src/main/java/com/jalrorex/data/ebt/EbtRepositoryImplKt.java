package com.jalrorex.data.ebt;

import org.jetbrains.annotations.NotNull;

public final class EbtRepositoryImplKt {
    /** Default timestamp value. */
    @NotNull
    private static final String DEFAULT_TIMESTAMP = "2017-01-01T00:00:00UTC";
}
