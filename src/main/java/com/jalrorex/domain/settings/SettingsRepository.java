package com.jalrorex.domain.settings;

import com.jalrorex.domain.util.Try;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All methods are Kotlin suspend functions, so each returns its result through the continuation or
 * the suspension marker.
 */
public interface SettingsRepository {
    @Nullable
    Object getUserSettings(@NotNull Continuation<? super Try<UserSettings>> continuation);
    @Nullable
    Object paymentProcessingSettings(long merchantAccountId, @NotNull Continuation<? super Settings> continuation);
    /**
     * lastSync tells the delta sync which point to start from, and version and deviceType are
     * passed along with it.
     */
    @Nullable
    Object settingsDeltaSync(long merchantAccountId, @NotNull String lastSync, @NotNull String version, @NotNull String deviceType, @NotNull Continuation<? super DeltaSync> continuation);
}
