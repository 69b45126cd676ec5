/*
 * Maps a name to the ReaderBrand whose readerName matches ignoring case; null or no match gives
 * NOT_SET.
 */
@file:JvmName("ReaderBrandKt")

package com.jalrorex.domain.device

fun String?.toReaderBrand(): ReaderBrand {
    if (this == null) {
        return ReaderBrand.NOT_SET
    }
    for (readerBrand in ReaderBrand.values()) {
        if (readerBrand.readerName.equals(this, true)) {
            return readerBrand
        }
    }
    return ReaderBrand.NOT_SET
}
