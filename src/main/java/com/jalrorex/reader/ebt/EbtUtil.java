/*
 * Exposes card results as observable LiveData so that lifecycle-aware observers can react to each
 * new result.
 */
package com.jalrorex.reader.ebt;

import androidx.lifecycle.LiveData;

import org.jetbrains.annotations.NotNull;

public interface EbtUtil {
    @NotNull
    LiveData<CardResults> cardResultLiveData();
}
