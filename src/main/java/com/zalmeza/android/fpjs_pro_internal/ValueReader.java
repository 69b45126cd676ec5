/*
 * Reads three stored timestamps for a label from a settings path and bundles them into
 * StoredTimestamps. It first joins a fixed prefix with the label through OutcomeCombiner, then
 * asks TimestampParser for each of three keys in order, stopping at the first Failure, which is
 * returned unchanged.
 */
package com.zalmeza.android.fpjs_pro_internal;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

public final class ValueReader {

    public final TimestampParser reader;

    public ValueReader(TimestampParser reader) {
        this.reader = reader;
    }

    public final Outcome readSettings(String label) {
        Failure failure = null;
        // A Failure from joining the prefix and label is returned as is, and no parsing happens.
        Outcome combined = OutcomeCombiner.combine(CollectionsKt.listOf(new String[]{SettingsPathPrefix.INSTANCE.value(), label}));
        if (combined instanceof Success) {
            String path = (String) ((Success) combined).value;
            TimestampParser parser = this.reader;
            parser.getClass();
            Outcome outcome;
            Object value;
            try {
                outcome = TimestampParser.parseTimestamp(parser, path, FirstTimestampKey.INSTANCE.value());
                if (outcome instanceof Success) {
                    value = ((Success) outcome).value;
                } else {
                    if (!(outcome instanceof Failure)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    failure = (Failure) outcome;
                    // Abort.INSTANCE acts as an early exit: the catch below returns the Failure
                    // saved just before the throw.
                    throw Abort.INSTANCE;
                }
                // Each parsed value is read as a Number and narrowed to long, so a parser
                // returning Integer or Long works the same.
                long first = ((Number) value).longValue();

                outcome = TimestampParser.parseTimestamp(parser, path, SecondTimestampKey.INSTANCE.value());
                if (outcome instanceof Success) {
                    value = ((Success) outcome).value;
                } else {
                    if (!(outcome instanceof Failure)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    failure = (Failure) outcome;
                    throw Abort.INSTANCE;
                }
                long second = ((Number) value).longValue();

                outcome = TimestampParser.parseTimestamp(parser, path, ThirdTimestampKey.INSTANCE.value());
                if (outcome instanceof Success) {
                    value = ((Success) outcome).value;
                } else {
                    if (!(outcome instanceof Failure)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    failure = (Failure) outcome;
                    throw Abort.INSTANCE;
                }
                long third = ((Number) value).longValue();

                // For example, values 10, 20 and 30 from the three keys give StoredTimestamps(10,
                // 20, 30), in key order.
                StoredTimestamps timestamps = new StoredTimestamps(first, second, third);
                return new Success(timestamps);

            } catch (Abort abort) {
                if (failure != null) {
                    return failure;
                }
                return null;
            }
        }
        if (!(combined instanceof Failure)) {
            throw new NoWhenBranchMatchedException();
        }
        return combined;
    }
}
