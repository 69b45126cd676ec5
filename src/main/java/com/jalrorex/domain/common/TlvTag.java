package com.jalrorex.domain.common;

import org.jetbrains.annotations.NotNull;

/**
 * A tag exposed both as raw bytes and as a string form; implementors supply both views of the same
 * tag.
 */
public interface TlvTag {
    @NotNull
    byte[] getTag();

    @NotNull
    String getTagString();
}
