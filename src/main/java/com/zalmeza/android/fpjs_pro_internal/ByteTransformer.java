/*
 * Decodes a byte array through a DecodeBuffer and, when the decoded chunk asks for it, runs a
 * further processing step, returning the resulting bytes. The decode runs inside
 * ResultFactory.attempt and passes through ApiResultFactory.handleOutcome before the Success or
 * Failure branch is chosen. One buffer, created in the constructor, is reused by every transform
 * call on the instance.
 */
package com.zalmeza.android.fpjs_pro_internal;

import kotlin.NoWhenBranchMatchedException;
import kotlin.NotImplementedError;

public final class ByteTransformer implements Decryptor {

    public final ByteLogger logger;

    public final DecodeBuffer buffer;

    public ByteTransformer(ByteLogger logger) {
        this.logger = logger;
        this.buffer = new DecodeBuffer();
    }

    @Override
    public final byte[] transform(byte[] data) {
        DecodeBuffer buffer = this.buffer;
        Outcome reader = ResultFactory.attempt(new DecodeTask(data, buffer));
        Outcome result = ApiResultFactory.handleOutcome(reader);
        Outcome finalResult;
        if (result instanceof Success) {
            DecodeResult chunk = (DecodeResult) ((Success) result).value;
            // When needsProcessing is false the decoded data is returned as is; otherwise
            // ProcessBytesTask runs inside another attempt, so its failure also becomes a Failure.
            if (!chunk.needsProcessing) {
                finalResult = new Success(chunk.data);
            } else {
                ByteLogger logger = this.logger;
                byte[] bytes = chunk.data;
                logger.getClass();
                finalResult = ResultFactory.attempt(new ProcessBytesTask(bytes));
            }
        } else {
            if (!(result instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            }
            finalResult = result;
        }

        Throwable error = null;
        Object matchResult;
        if (finalResult instanceof Success) {
            matchResult = ((Success) finalResult).value;
            return (byte[]) matchResult;
        } else {
            if (!(finalResult instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            } else {
                error = (Throwable) ((Failure) finalResult).error;

                // Any Failure, from decoding or from processing, ends as an empty array instead of
                // a thrown error.
                matchResult = new byte[0];
                return (byte[]) matchResult;
            }
        }
    }

    @Override
    public final byte[] reverse(byte[] data) {
        throw new NotImplementedError(null, 1, null);
    }

}
