/*
 * Gathers device signals behind one class: most getters run a query through a wrapper (SafeRunner,
 * ResultFactory or ApiResultFactory) so that a thrown exception becomes a failure outcome, then
 * turn success into a result holding a value with OkStatus and failure into a null value with an
 * error or other status. The constructor supplies every reader the getters use, and apart from two
 * lazy properties the class keeps no state between calls. Location and Wi-Fi scanning are the most
 * involved paths: both check permissions first, then split one timeout between a primary query and
 * a follow-up, measuring elapsed time with the wall clock.
 */
package com.zalmeza.android.fpjs_pro_internal

import android.location.Location
import java.io.File

class DeviceSignals(
    val appInfo: AppInfo,
    val locationProvider: SensorReader,
    val platformInfo: PlatformInfo,
    val platformName: String,
    val settings: Settings,
    val buildInfo: SourceBundle,
    val fetchConfig: FetchConfig,
    val cpuReader: ValueReader,
    val networkReader: NetworkReader,
    val batteryReader: BatteryReader,
    val cpuInfo: CpuInfo,
    val storageReader: NetworkContext,
    val propertyReader: PropertyReader,
    val fileReader: FileReader,
    val sensorReader: SensorDataReader,
    val displayReader: WifiReader,
    val wifiScanner: WifiScanner,
    val screenReader: ScreenReader,
    val mediaReader: HistoryStore,
    val pathsProvider: PathsProvider,
    val mountReader: MountReader,
    val buildReader: BuildReader,
    val audioReader: HardwareInfo,
    val systemPropertiesReader: SystemPropertiesReader,
    val locationSettings: LocationSettingsReader
) {

    /**
     * Computed on first access only; the loader receives this instance so it can reach the
     * constructor's readers, and Kotlin's lazy synchronizes that first computation by default.
     */
    val locationLazy: Lazy<Any?> = lazy(LocationLazyLoader(this))
    val wifiLazy: Lazy<Any?> = lazy(WifiLazyLoader(this))

    /**
     * Any failure of the query yields an empty string; otherwise the success value is returned as
     * a String.
     */
    fun getAppId(): String {
        val result = buildInfo.mediaSource
        val outcome = SafeRunner.run(DeviceSessionQuery(result))

        return if (outcome.isFailure) {
            ""
        } else {
            outcome.getOrNull() as String
        }
    }

    /**
     * The success value may be any Number and is converted with toInt(), so 8L or 8.0 both become
     * 8.
     */
    fun getCores(): CoresResult {
        val result = ResultFactory.execute(CoresQuery(cpuInfo))

        return when (result) {
            is Success -> CoresResult(
                value = (result.value as Number).toInt(),
                status = OkStatus
            )
            is Failure -> CoresResult(
                value = null,
                status = ErrorStatus
            )
        }
    }

    /**
     * Builds a LocationReading inside runCatching so that any exception ends as Failure, then
     * chooses the status from three facts: whether the reader is enabled, whether any permission
     * was granted, and whether a location came back.
     */
    fun getLocationSignals(): LocationSignals {
        val reader = locationSettings
        val outcome = ApiResultFactory.flatten(
            ApiResultFactory.fromResult(
                runCatching {
                    // An error or timeout in the permission query counts as no permissions
                    // granted, because the default is an empty list.
                    val permissions = OutcomeValues.getOrDefault(
                        ResultFactory.executeWithTimeout(block = PermissionListQuery(reader.accessReader)),
                        emptyList()
                    )
                    // The lookup runs only when at least one permission is held and the reader is
                    // enabled; otherwise no query is made.
                    val reading = if (!permissions.isEmpty() && reader.enabled) {
                        // startTime anchors both the time span stored in the reading and the
                        // budget left for the fallback lookup.
                        val startTime = System.currentTimeMillis()
                        val timeoutMs = reader.timeoutMs
                        val location: Location? = OutcomeValues.getOrDefault(
                            ResultFactory.executeWithTimeout(
                                timeoutMs = timeoutMs,
                                block = LocationFetchQuery(reader, timeoutMs)
                            ),
                            null
                        )
                        if (location != null) {
                            LocationReading(
                                location,
                                reader.enabled,
                                permissions,
                                reader.timeoutMs,
                                TimeSpan(startTime, System.currentTimeMillis())
                            )
                        } else {
                            // Fall back to a second lookup within whatever is left of the timeout
                            val remaining = reader.timeoutMs + startTime - System.currentTimeMillis()
                            // Example: with timeoutMs 5000 and 3200 ms already spent, the fallback
                            // gets 1800 ms; at or past the limit it is skipped and the location
                            // stays null.
                            val fallback: Location? = if (remaining > 0L) {
                                OutcomeValues.getOrDefault(
                                    ResultFactory.executeWithTimeout(
                                        timeoutMs = remaining,
                                        block = LastLocationQuery(reader)
                                    ),
                                    null
                                )
                            } else {
                                null
                            }
                            LocationReading(
                                fallback,
                                reader.enabled,
                                permissions,
                                reader.timeoutMs,
                                TimeSpan(startTime, System.currentTimeMillis())
                            )
                        }
                    } else {
                        // Without permissions or with the reader disabled, the reading gets a zero
                        // span (0, 0) and no location.
                        LocationReading(
                            null,
                            reader.enabled,
                            permissions,
                            reader.timeoutMs,
                            TimeSpan(0L, 0L)
                        )
                    }
                    // fromResult wraps this outcome a second time, and flatten removes that
                    // nesting so the Success branch below sees the reading itself.
                    Success(reading)
                }
            )
        )

        return when (outcome) {
            is Success -> {
                val reading = outcome.value as LocationReading
                val location = reading.location
                val enabled = reading.enabled
                val permissions = reading.permissions
                val timeoutMs = reading.timeoutMs
                val timing = reading.timing
                val empty = permissions.isEmpty()
                // Only an enabled reader with permissions and a location yields a value map with
                // OkStatus; latitude and longitude are joined into one string, for example
                // "52.5,13.4".
                if (enabled && !empty && location != null) {
                    val snapshot = LocationSnapshotFactory.create(location, permissions, timeoutMs, timing)
                    LocationSignals(
                        value = mapOf(
                            PrimaryKey.key() to "${snapshot.latitude},${snapshot.longitude}",
                            ProviderKey.key() to snapshot.provider,
                            AccuracyKey.key() to snapshot.accuracy,
                            SpeedKey.key() to snapshot.speed,
                            MockedKey.key() to snapshot.mocked,
                            FixTimeKey.key() to snapshot.fixTime,
                            StatusKey.key() to snapshot.status,
                            TimestampKey.key() to snapshot.timeoutMs,
                            StartTimeKey.key() to snapshot.timing.start,
                            EndTimeKey.key() to snapshot.timing.end
                        ),
                        status = OkStatus
                    )
                } else if (enabled && !empty && location == null) {
                    // 1 when the granted list lacks FineLocationPermission, 0 when it contains it;
                    // the map still carries the timeout and the span actually spent waiting.
                    val coarseOnly = if (!permissions.contains(FineLocationPermission)) 1 else 0
                    LocationSignals(
                        value = mapOf(
                            StatusKey.key() to coarseOnly,
                            TimestampKey.key() to timeoutMs,
                            StartTimeKey.key() to timing.start,
                            EndTimeKey.key() to timing.end
                        ),
                        status = UnavailableStatus
                    )
                } else if (!enabled && !empty) {
                    // Permissions granted but reader disabled: no value and DisabledStatus.
                    LocationSignals(
                        value = null,
                        status = DisabledStatus
                    )
                } else if (enabled && empty) {
                    // Enabled but with no permission granted maps to UnsupportedStatus.
                    LocationSignals(
                        value = null,
                        status = UnsupportedStatus
                    )
                } else {
                    // Reached only when the reader is disabled and no permission is held.
                    LocationSignals(
                        value = null,
                        status = ErrorStatus
                    )
                }
            }
            is Failure -> LocationSignals(
                value = null,
                status = ErrorStatus
            )
        }
    }

    /**
     * Maps each Status case to a fixed code from 0 to 6; the when has no else, so it compiles only
     * while it covers every case.
     */
    fun getScreenOrientation(): OrientationResult {
        val result = ResultFactory.execute(ScreenOrientationQuery(screenReader))

        return when (result) {
            is Success -> OrientationResult(
                value = when (result.value as Status) {
                    ClosedState -> 0
                    NoneState -> 1
                    ActiveState -> 2
                    PausedState -> 3
                    ReadyState -> 4
                    StoppedState -> 5
                    PendingState -> 6
                },
                status = OkStatus
            )
            is Failure -> OrientationResult(
                value = null,
                status = ErrorStatus
            )
        }
    }

    /**
     * A failed query and a null success value both collapse to an empty string.
     */
    fun getDeviceModel(): String {
        val result = buildInfo.settingsSource
        val outcome = SafeRunner.run(SettingsQuery(result))
        val value = if (outcome.isFailure) {
            ""
        } else {
            outcome.getOrNull() as String?
        }

        return value ?: ""
    }

    /**
     * Checks run in a fixed order (permissions, platform support, config flag), and the first one
     * that fails decides the error; only after all pass does scanning start, with scanTimeoutMs
     * shared between a current-scan query and a collection pass.
     */
    fun getWifiScans(): WifiScanResult {
        val scanner = wifiScanner
        val config = fetchConfig
        val scanOutcome = ApiResultFactory.fromResult(
            runCatching {
                // A permission query that fails or times out yields an empty list here, so it ends
                // as NoAccessError.
                if (OutcomeValues.getOrDefault(
                        ResultFactory.executeWithTimeout(block = PermissionListQuery(scanner.accessReader)),
                        emptyList()
                    ).isEmpty()
                ) {
                    Failure(NoAccessError)
                } else if (!ScanSupport.isAvailable()) {
                    Failure(UnsupportedError)
                } else if (!config.scanEnabled) {
                    Failure(DisabledError)
                } else {
                    val startTime = System.currentTimeMillis()
                    // A failed or timed-out current scan leaves current null, and listOfNotNull
                    // drops it later.
                    val current: WifiRecord? = OutcomeValues.getOrDefault(
                        ResultFactory.executeWithTimeout(
                            timeoutMs = config.scanTimeoutMs,
                            block = CurrentScanQuery(scanner, config.scanCount)
                        ),
                        null
                    )
                    // Keep collecting further scans for the rest of the timeout
                    val remaining = startTime + config.scanTimeoutMs - System.currentTimeMillis()
                    // Example: with scanTimeoutMs 4000 and 2500 ms taken by the first query,
                    // collection gets 1500 ms; at zero or less it is skipped and the list is
                    // empty.
                    val collected: List<WifiRecord> = if (remaining > 0L) {
                        val records = ArrayList<WifiRecord>()
                        // The outcome of this call is ignored: ScanCollectQuery fills records
                        // itself, and whatever it added is returned regardless of how the call
                        // ended.
                        ResultFactory.executeWithTimeout(
                            timeoutMs = remaining,
                            block = ScanCollectQuery(scanner, config.scanCount, records)
                        )
                        records
                    } else {
                        emptyList()
                    }
                    // The current record, when present, comes first, followed by the collected
                    // records in their order.
                    Success(listOfNotNull(current, *collected.toTypedArray()))
                }
            }
        )

        // The check failures above leave runCatching as values inside a Success and pass through
        // until flatten; only an exception escaping the block arrives here as Failure, and it
        // becomes ScanFailedError.
        val checkedOutcome = when (scanOutcome) {
            is Success -> scanOutcome
            is Failure -> Failure(ScanFailedError)
        }

        return when (val result = ApiResultFactory.flatten(checkedOutcome)) {
            is Success -> {
                val records = result.value as List<WifiRecord>
                WifiScanResult(
                    value = records.map { entry ->
                        mapOf(
                            PrimaryKey.key() to entry.primary,
                            ConnectedKey.key() to entry.connected,
                            StatusKey.key() to entry.status,
                            TimestampKey.key() to entry.timestamp
                        )
                    },
                    status = OkStatus
                )
            }
            is Failure -> WifiScanResult(
                value = null,
                status = when (result.error as ScanError) {
                    // The statuses do not follow the error names one to one: missing access
                    // reports DisabledStatus, and a disabled config reports UnavailableStatus.
                    NoAccessError -> DisabledStatus
                    UnsupportedError -> UnsupportedStatus
                    DisabledError -> UnavailableStatus
                    ScanFailedError -> ErrorStatus
                }
            )
        }
    }

    /**
     * As in getDeviceModel, a failure or a null value gives an empty string.
     */
    fun getPlatformName(): String {
        val result = buildInfo.systemSource
        val outcome = SafeRunner.run(SystemQuery(result))

        return if (outcome.isFailure) {
            ""
        } else {
            outcome.getOrNull() as String? ?: ""
        }
    }

    /**
     * The text that OutcomeCombiner produces from two source keys is split into lines, and each
     * line is parsed; lines the parser returns null for are dropped.
     */
    fun getMountInfo(): MountInfoResult {
        val dataResult = OutcomeCombiner.combine(
            listOf(
                MountSourceKey.key(),
                FallbackMountSourceKey.key()
            )
        )
        val entriesResult = when (dataResult) {
            is Success -> {
                val rawData = dataResult.value as String
                ApiResultFactory.fromResult(
                    runCatching {
                        // An exception while parsing any single line fails the whole result,
                        // because runCatching wraps the entire mapping.
                        rawData.lines().mapNotNull { line -> MountParser.parse(line) }
                    }
                )
            }
            is Failure -> dataResult
        }

        return when (entriesResult) {
            is Success -> {
                val entries = entriesResult.value as List<MountEntry>
                MountInfoResult(
                    value = entries.map { entry ->
                        mapOf(
                            MountDeviceKey.key() to entry.device,
                            StatusKey.key() to entry.status,
                            TimestampKey.key() to entry.timestamp
                        )
                    },
                    status = OkStatus
                )
            }
            is Failure -> MountInfoResult(
                value = null,
                status = ErrorStatus
            )
        }
    }

    /**
     * A load failure gives ErrorStatus and an empty history gives DisabledStatus; otherwise the
     * result holds the duration of the latest entry, the count of entries with a device name, and
     * every entry as a map.
     */
    fun getNetworkUsage(): NetworkUsageResult {
        val result = mediaReader.load()

        val records = when (result) {
            is Success -> result.value as List<HistoryEntry>
            is Failure -> return NetworkUsageResult(
                value = null,
                status = ErrorStatus
            )
        }

        if (records.isEmpty()) {
            return NetworkUsageResult(
                value = null,
                status = DisabledStatus
            )
        }

        // Duration of the entry that ended last, 0 when either bound is missing
        val latest = records.maxByOrNull { entry -> entry.endTime ?: 0L }
        // Example: entries ending at 900 and 1500, the latter starting at 1200, give 300; a null
        // endTime ranks as 0, and on a tie the first entry wins.
        val duration = latest?.let { entry ->
            val end = entry.endTime
            val start = entry.startTime
            if (end != null && start != null) end - start else null
        } ?: 0L

        // startTime is stored under FlagKey and endTime under OwnerKey, so readers of this map
        // must use those keys.
        val entries = records.map { entry ->
            mapOf(
                IdKey.key() to entry.id,
                DeviceNameKey.key() to entry.deviceName,
                CountKey.key() to entry.count,
                SizeKey.key() to entry.size,
                FlagKey.key() to entry.startTime,
                ValueKey.key() to entry.value,
                NameKey.key() to entry.name,
                TypeKey.key() to entry.type,
                ModeKey.key() to entry.mode,
                OwnerKey.key() to entry.endTime
            )
        }

        // The entry list sits under the literal key "el", while the other two keys come from
        // key().
        val data = mapOf(
            NetworkKey.key() to duration,
            NetworkCountKey.key() to records.count { entry -> entry.deviceName != null },
            "el" to entries
        )

        return NetworkUsageResult(
            value = data,
            status = OkStatus
        )
    }

    /**
     * Codes 0 to 3 follow the order of this when; like orientation and time zone, the query goes
     * through screenReader.
     */
    fun getConnectionType(): ConnectionResult {
        val result = ResultFactory.execute(ConnectionTypeQuery(screenReader))

        return when (result) {
            is Success -> ConnectionResult(
                value = when (result.value as ConnectionType) {
                    WifiType -> 0
                    CellularType -> 1
                    EthernetType -> 2
                    UnknownType -> 3
                },
                status = OkStatus
            )
            is Failure -> ConnectionResult(
                value = null,
                status = ErrorStatus
            )
        }
    }

    /**
     * The query's string is returned as is; any failure gives a null value with ErrorStatus.
     */
    fun getTimeZone(): TimeZoneResult {
        val result = ResultFactory.execute(TimeZoneQuery(screenReader))

        return when (result) {
            is Success -> TimeZoneResult(
                value = result.value as String,
                status = OkStatus
            )
            is Failure -> TimeZoneResult(
                value = null,
                status = ErrorStatus
            )
        }
    }

    /**
     * Collects the configured paths that exist on the file system, keeping their order; a check
     * that throws counts as not existing, so this method itself reports no error status.
     */
    fun getMissingPaths(): MissingPathsResult {
        val paths = pathsProvider.paths.value as List<String>
        val found = mutableListOf<String>()

        for (path in paths) {
            val existsFlag = OutcomeValues.getOrDefault(
                ApiResultFactory.fromResult(runCatching { File(path).exists() }),
                false
            )
            if (existsFlag) {
                found += path
            }
        }

        return MissingPathsResult(found)
    }

    /**
     * On success the property map is returned unchanged.
     */
    fun getSystemProperties(): SystemPropertiesResult {
        val result = ResultFactory.execute(SystemPropertiesQuery(systemPropertiesReader))

        return when (result) {
            is Success -> SystemPropertiesResult(
                value = result.value as Map<String, String>,
                status = OkStatus
            )
            is Failure -> SystemPropertiesResult(
                value = null,
                status = ErrorStatus
            )
        }
    }

    /**
     * The text combined from a single key is scanned with the regex from BuildPatternKey; each
     * match is turned into its values and then into a PropPair, and matches the mapper rejects are
     * skipped.
     */
    fun getBuildProperties(): BuildPropertiesResult {
        val dataResult = OutcomeCombiner.combine(
            listOf(
                BuildSourceKey.key()
            )
        )
        val pairsResult = when (dataResult) {
            is Success -> {
                val rawData = dataResult.value as String
                ApiResultFactory.fromResult(
                    runCatching {
                        // The sequence stays lazy until toList, so an exception from the regex or
                        // a mapper is raised inside runCatching and becomes Failure.
                        BuildPatternKey.key().toRegex().findAll(rawData)
                            .map(MatchValuesMapper)
                            .mapNotNull(PropPairMapper)
                            .toList()
                    }
                )
            }
            is Failure -> dataResult
        }

        return when (pairsResult) {
            is Success -> {
                val list = pairsResult.value as List<PropPair>
                // associate keeps the last value when a key appears more than once.
                BuildPropertiesResult(
                    value = list.associate { pair -> pair.key to pair.value },
                    status = OkStatus
                )
            }
            is Failure -> BuildPropertiesResult(
                value = null,
                status = ErrorStatus
            )
        }
    }
}
