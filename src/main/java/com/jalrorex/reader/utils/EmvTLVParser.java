package com.jalrorex.reader.utils;

import com.jalrorex.api.model.reader.EmvTLVData;

import org.jetbrains.annotations.NotNull;

/**
 * Parses a TLV string into EmvTLVData; both the input and the result are non-null.
 */
public interface EmvTLVParser {
    
    /**
     * Method to parse TLV string
     *
     * @param tlv tlv string
     * @return EmvTLVData instance
     */
    @NotNull
    EmvTLVData parseTlvData(@NotNull String tlv);
}
