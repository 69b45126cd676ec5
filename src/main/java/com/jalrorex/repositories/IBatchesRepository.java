package com.jalrorex.repositories;

import com.jalrorex.api.TransactionInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Each inner list of the result holds the transactions of one batch id.
 */
public interface IBatchesRepository {
    
    /**
     * Gets closed batches with details
     *
     * @param batchIds batch ids
     * @return transactions of each batch
     */
    @NotNull
    List<List<TransactionInfo>> getClosedBatchesWithDetails(@NotNull Long[] batchIds);
    
    /**
     * Gets batch close info
     * @param batchIds batch ids
     * @return batch close details
     */
    @NotNull
    String getBatchClose(@NotNull Long[] batchIds);
}
