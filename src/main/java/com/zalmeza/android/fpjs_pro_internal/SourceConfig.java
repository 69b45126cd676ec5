/*
 * Builds the Android service handles and signal sources the internal pipeline needs from one
 * Context and keeps them in final fields. Each system service or context value is fetched through
 * ResultFactory.attemptWithDefaults or CatchingRunner.run, so a lookup that throws leaves null in
 * place of the handle instead of failing construction, and every source receives whatever handle
 * its lookup produced. Shared objects are wired once here: one geocoding provider and one accuracy
 * source feed both location consumers, and one FileCache backs both fileStore and the history
 * store.
 */
package com.zalmeza.android.fpjs_pro_internal;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.StatFs;
import android.os.UserManager;
import android.telephony.TelephonyManager;

import java.util.List;

import kotlin.Result;
import kotlin.ranges.IntRange;

public final class SourceConfig {

    public final List sources;

    public final String apiKey;

    public final boolean debugMode;

    public final List tags;

    public final UserManager userManager;

    public final SensorManager sensorManager;

    public final PackageManager packageManager;

    public final ContentResolver contentResolver;

    public final String packageName;

    public final String libraryVersion;

    /**
     * Every instance takes this one object as options, since the constructor accepts no
     * FetchConfig; its fourteen positional values are fixed here.
     */
    public static final FetchConfig DEFAULT_CONFIG = new FetchConfig(false, 1500L, 30, 5000, false, 1500L, 30, 5000, true, true, 100L, 1, false, true);

    public static final StandardDefaults DEFAULT_OPTIONS = StandardDefaults.INSTANCE;

    /**
     * Holds the RequestHeaders object created in the constructor, one per instance.
     */
    public final RequestHeaders settings;

    public final String endpoint;

    public final IntRange sampleRange;

    public final ByteLogger logger;

    public final SignalCollector collector;

    public final SourceBundle sourceSet;

    public final FetchConfig options;

    public final Defaults defaults;

    public final NetworkContext networkInfo;

    public final ClockSource clock;

    public final TimerSource timer;

    public final SystemLocationSource locationSource;

    /**
     * The same LocationAccuracySource instance that locationProvider and requestBuilder were built
     * with.
     */
    public final LocationAccuracySource contextHelper;

    public final CombinedLocationProvider locationProvider;

    public final LocationRequestBuilder requestBuilder;

    public final TelephonySource telephony;

    public final FileStorage fileStore;

    /**
     * Appends go through CacheBackedStore to the same FileCache that is exposed as fileStore.
     */
    public final HistoryStore storage;

    public final TickerSource ticker;

    public final CameraSource cameraSource;

    public final SensorSource sensorSource;

    public final HardwareInfo hardwareInfo;

    public final MemorySource memorySource;

    public SourceConfig(Context context, List sources, String apiKey, boolean debugMode, List tags, boolean isServiceWorker, long samplingRate) {
        // Each of these ten lookups runs under attemptWithDefaults with the same 0L and 7
        // arguments and falls back to null on failure, so any of these locals may be null and
        // every consumer below must cope with that.
        UserManager userManager = (UserManager) ResultExtensions.valueOr(ResultFactory.attemptWithDefaults(0L, new UserManagerProvider(context), 7), null);
        SensorManager sensorManager = (SensorManager) ResultExtensions.valueOr(ResultFactory.attemptWithDefaults(0L, new SensorManagerProvider(context), 7), null);
        PackageManager packageManager = (PackageManager) ResultExtensions.valueOr(ResultFactory.attemptWithDefaults(0L, new PackageManagerProvider(context), 7), null);
        ContentResolver contentResolver = (ContentResolver) ResultExtensions.valueOr(ResultFactory.attemptWithDefaults(0L, new ContentResolverProvider(context), 7), null);
        ConnectivityManager connectivityManager = (ConnectivityManager) ResultExtensions.valueOr(ResultFactory.attemptWithDefaults(0L, new ConnectivityManagerProvider(context), 7), null);
        String packageName = (String) ResultExtensions.valueOr(ResultFactory.attemptWithDefaults(0L, new PackageNameProvider(context), 7), null);
        LocationManager locationManager = (LocationManager) ResultExtensions.valueOr(ResultFactory.attemptWithDefaults(0L, new LocationManagerProvider(context), 7), null);
        TelephonyManager telephonyManager = (TelephonyManager) ResultExtensions.valueOr(ResultFactory.attemptWithDefaults(0L, new TelephonyManagerProvider(context), 7), null);
        Geocoder geocoder = (Geocoder) ResultExtensions.valueOr(ResultFactory.attemptWithDefaults(0L, new GeocoderProvider(context), 7), null);
        // If this lookup fails, cacheDir is null and FileCache keeps a null directory path.
        String cacheDir = (String) ResultExtensions.valueOr(ResultFactory.attemptWithDefaults(0L, new CacheDirProvider(context), 7), null);

        // endpoint, sampleRange and the cache key come from shared constants, not from the
        // constructor arguments.
        RequestHeaders headers = new RequestHeaders();
        String endpoint = EndpointString.INSTANCE.value();
        IntRange sampleRange = SampleRanges.DEFAULT;
        ByteLogger logger = new ByteLogger();
        GeneralInfoSource generalSource = new GeneralInfoSource();
        // CatchingRunner.run returns a kotlin Result value; isFailure_impl picks null for a
        // failure, otherwise the raw value is cast to the handle type.
        Object activityManagerResult = CatchingRunner.run(new MemoryActivityManagerLookup(context));
        ActivityManager activityManager = (ActivityManager) (Result.isFailure_impl(activityManagerResult) ? null : activityManagerResult);
        Object statFsResult = CatchingRunner.run(StatFsLookup.INSTANCE);
        StatFs statFs = (StatFs) (Result.isFailure_impl(statFsResult) ? null : statFsResult);
        Object statFs2Result = CatchingRunner.run(new ContextStatFsLookup(context));
        StatFs statFs2 = (StatFs) (Result.isFailure_impl(statFs2Result) ? null : statFs2Result);
        MemoryInfoSource memoryInfo = new MemoryInfoSource(activityManager, statFs);
        // A separate SensorManager lookup, independent of the one at the top, feeds
        // SensorListSource.
        Object sensorManager2Result = CatchingRunner.run(new SensorManagerLookup(context));
        SensorManager sensorManager2 = (SensorManager) (Result.isFailure_impl(sensorManager2Result) ? null : sensorManager2Result);
        SensorListSource sensorSettings = new SensorListSource(sensorManager2);
        Object inputManagerResult = CatchingRunner.run(new InputManagerLookup(context));
        InputManager inputManager = (InputManager) (Result.isFailure_impl(inputManagerResult) ? null : inputManagerResult);
        InputInfoSource inputInfo = new InputInfoSource(inputManager);
        DeviceInfoSource deviceInfo = new DeviceInfoSource(context);
        CameraInfoCollector cameraInfoCollector = new CameraInfoCollector();
        Object activityManager2Result = CatchingRunner.run(new ProcessActivityManagerLookup(context));
        ActivityManager activityManager2 = (ActivityManager) (Result.isFailure_impl(activityManager2Result) ? null : activityManager2Result);
        ProcessInfoSource processInfo = new ProcessInfoSource(activityManager2);
        ExtraInfoSource extraInfo = new ExtraInfoSource();

        // SignalCollector gathers the eight sources built just above, each holding whatever
        // handles its lookup produced, possibly null.
        SignalCollector collector = new SignalCollector(generalSource, memoryInfo, sensorSettings, inputInfo, deviceInfo, cameraInfoCollector, processInfo, extraInfo);

        Object settingsResolverResult = CatchingRunner.run(new SettingsResolverLookup(context));
        ContentResolver settingsResolver = (ContentResolver) (Result.isFailure_impl(settingsResolverResult) ? null : settingsResolverResult);
        SettingsSource settingsSource = new SettingsSource(settingsResolver);

        Object mediaResolverResult = CatchingRunner.run(new MediaResolverLookup(context));
        ContentResolver mediaResolver = (ContentResolver) (Result.isFailure_impl(mediaResolverResult) ? null : mediaResolverResult);
        // DeviceSession wraps the resolver from its own lookup, kept apart from the settings
        // resolver and the contentResolver field.
        DeviceSession mediaSource = new DeviceSession(mediaResolver);

        SystemSource systemSource = new SystemSource();
        SourceBundle sourceSet = new SourceBundle(settingsSource, mediaSource, systemSource);

        // options and defaults are the static shared objects, identical across every SourceConfig.
        FetchConfig options = DEFAULT_CONFIG;
        StandardDefaults defaults = DEFAULT_OPTIONS;
        NetworkContext networkInfo = new NetworkContext(context, connectivityManager);
        ClockSource clock = new ClockSource();
        TimerSource timer = new TimerSource();
        // One GeocodingLocationProvider and one LocationAccuracySource are shared by the combined
        // provider and the request builder, so both see the same instances.
        GeocodingLocationProvider geocodingLocationProvider = new GeocodingLocationProvider(context, locationManager, geocoder);
        SystemLocationSource systemLocationProvider = new SystemLocationSource(context, locationManager);
        LocationAccuracySource locationAccuracySource = new LocationAccuracySource(context);
        CombinedLocationProvider locationProvider = new CombinedLocationProvider(geocodingLocationProvider, locationAccuracySource);
        // isServiceWorker and samplingRate from the constructor are used only here.
        LocationRequestBuilder requestBuilder = new LocationRequestBuilder(geocodingLocationProvider, locationAccuracySource, isServiceWorker, samplingRate);
        TelephonySource telephony = new TelephonySource(telephonyManager);

        // Storage chain: FileCache builds its path from cacheDir, CacheBackedStore combines it
        // with cacheKey and a ResultJsonMapper, and HistoryStore sits on top.
        FileCache fileStore = new FileCache(cacheDir);
        ResultJsonMapper resultJsonMapper = new ResultJsonMapper();
        String cacheKey = CacheKeyString.INSTANCE.value();
        CacheBackedStore cacheStore = new CacheBackedStore(fileStore, cacheKey, resultJsonMapper);
        HistoryStore historyStore = new HistoryStore(cacheStore);

        TickerSource ticker = new TickerSource();

        // Camera, sensor and memory sources each wrap their own new base object.
        CameraSourceBase cameraBase = new CameraSourceBase();
        CameraSource cameraSource = new CameraSource(cameraBase);
        SensorSourceBase sensorBase = new SensorSourceBase();
        SensorSource sensorSource = new SensorSource(sensorBase);
        // HardwareInfo may receive a null PackageManager or package name when those lookups
        // failed.
        HardwareInfo hardwareInfo = new HardwareInfo(packageManager, packageName);
        MemorySourceBase memoryBase = new MemorySourceBase();
        MemorySource memorySource = new MemorySource(memoryBase);

        this.sources = sources;
        this.apiKey = apiKey;
        this.debugMode = debugMode;
        this.tags = tags;
        this.userManager = userManager;
        this.sensorManager = sensorManager;
        this.packageManager = packageManager;
        this.contentResolver = contentResolver;
        this.packageName = packageName;
        this.settings = headers;
        // libraryVersion is a literal, so it changes only when this line is edited.
        this.libraryVersion = "2.10.0";
        this.endpoint = endpoint;
        this.sampleRange = sampleRange;
        this.logger = logger;
        this.collector = collector;
        this.sourceSet = sourceSet;
        this.options = options;
        this.defaults = defaults;
        this.networkInfo = networkInfo;
        this.clock = clock;
        this.timer = timer;
        // locationSource holds the SystemLocationSource; the geocoding provider is reachable only
        // through locationProvider and requestBuilder.
        this.locationSource = systemLocationProvider;
        this.contextHelper = locationAccuracySource;
        this.locationProvider = locationProvider;
        this.requestBuilder = requestBuilder;
        this.telephony = telephony;
        this.fileStore = fileStore;
        this.storage = historyStore;
        this.ticker = ticker;
        this.cameraSource = cameraSource;
        this.sensorSource = sensorSource;
        this.hardwareInfo = hardwareInfo;
        this.memorySource = memorySource;
    }
}
