/*
 * Keeps a list of HistoryEntry values in a CacheBackedStore; append loads the whole list, adds one
 * entry at the end and saves the new list. Both methods synchronize on the instance, so appends
 * through one HistoryStore run one at a time.
 */
package com.zalmeza.android.fpjs_pro_internal;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

public final class HistoryStore {
    public final CacheBackedStore store;

    public HistoryStore(CacheBackedStore store) {
        this.store = store;
    }

    public final synchronized void append(HistoryEntry entry) {
        Outcome loaded = load();
        Outcome updatedResult;

        if (loaded instanceof Success) {
            List items = (List) ((Success) loaded).value;
            // CollectionsKt.plus builds a new list, leaving the loaded list unchanged.
            List updatedItems = CollectionsKt.plus(items, CollectionsKt.listOf(entry));
            updatedResult = new Success(updatedItems);
        } else if (loaded instanceof Failure) {
            // A failed load skips the save entirely, so append adds nothing whenever load reports
            // EmptyHistory.
            updatedResult = loaded;
        } else {
            throw new NoWhenBranchMatchedException();
        }

        if (updatedResult instanceof Success) {
            List updatedItems = (List) ((Success) updatedResult).value;
            this.store.save(updatedItems);
        } else if (!(updatedResult instanceof Failure)) {
            throw new NoWhenBranchMatchedException();
        }
    }

    public final synchronized Outcome load() {
        Outcome result = this.store.load();

        if (result instanceof Success) {
            return result;
        } else if (result instanceof Failure) {
            // Whatever error the store reports, callers receive Failure(EmptyHistory) instead of
            // the original error.
            CorruptedCacheError error = (CorruptedCacheError) ((Failure) result).error;
            EmptyHistory defaultEntry = EmptyHistory.INSTANCE;
            return new Failure(defaultEntry);
        }
        throw new NoWhenBranchMatchedException();
    }
}
