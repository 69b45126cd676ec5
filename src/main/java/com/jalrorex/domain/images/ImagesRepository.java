package com.jalrorex.domain.images;

import com.jalrorex.domain.util.Try;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Repository for images; every method is a Kotlin suspend function, so it returns an Object that
 * is either the result or a suspension marker.
 */
public interface ImagesRepository {

    /**
     * Failures come back inside the Try rather than being thrown.
     */
    @Nullable
    Object getSignature(long transactionId, long signatureId, @NotNull Continuation<? super Try<? extends List<ImageDataResponse>>> $completion);

    @Nullable
    Object fetchLogo(long merchantId, @NotNull Continuation<? super ImageDataResponse> $completion);

    @Nullable
    Object fetchCustomLogo(long merchantId, @NotNull Continuation<? super ImageDataResponse> $completion);
}
