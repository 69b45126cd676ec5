/*
 * Holds app-wide constants: the brand and platform this build uses, the processors listed as EMV
 * capable, a unified database version, preference keys for card reader settings, paging sizes,
 * response codes, activity result codes and an intent extra key.
 */
package com.jalrorex.api;

import com.jalrorex.domain.common.Brand;
import com.jalrorex.domain.common.Platform;
import com.jalrorex.domain.common.Processor;

public class Consts {


    public static final Brand APPLICATION_BRAND = Brand.PAYANYWHERE;
    public static final Platform APPLICATION_PLATFORM = Platform.PAYANYWHERE_GPS;
    /**
     * Only the array reference is final; its elements are not protected from reassignment by other
     * code.
     */
    public static final Processor[] EMV_CAPABLE_PROCESSORS = new Processor[]{Processor.EPX, Processor.GLB, Processor.VEL_EPX, Processor.TESTDRIVE};

    public static final int UNIFIED_DATABASE_VERSION = 50;
    public static final long TEMPORARY_OFFLINE_DECLINE_TRANSACTION_ID = 879456421;

    public static final String ENABLE_EDGE_TERMS = "ENABLE_TERMS";

    public static final String DUMMY_MAC_ADDRESS = "01:23:45:67:89:ab";

    // preference keys for the card reader settings
    public static final String PREFERENCE_KEY_READER_IP = "readerIP";
    public static final String PREFERENCE_KEY_READER_TYPE = "readerype";
    public static final String PREFERENCE_KEY_READER_CONNECTION_TYPE = "readerConnectionType";
    /**
     * These Test Drive keys are distinct from the three reader keys above, so reader settings
     * saved for Test Drive sit under their own preference entries.
     */
    public static final String PREFERENCE_KEY_TEST_DRIVE_READER_IP = "testDriveReaderIP";
    public static final String PREFERENCE_KEY_TEST_DRIVE_READER_TYPE = "testDriveReaderType";
    public static final String PREFERENCE_KEY_TEST_DRIVE_READER_CONNECTION_TYPE = "testDriveReaderConnectionType";

    // record counts for paged requests
    public final static int MINIMUM_RECORD_REQUEST_COUNT = 1;
    /**
     * Default page size for paged requests; MINIMUM_RECORD_REQUEST_COUNT above is the smallest
     * count of 1.
     */
    public final static int RECORD_REQUEST_COUNT = 25;

    public final static String CHIP_CONDITION_CODE = "2";
    public final static String DEFAULT_DECLINED_CODE = "54";
    /**
     * A negative id that a real image id is compared against to mean no image.
     */
    public final static long INVALID_IMAGE_ID = -1;

    // activity result codes
    public final static int RESULT_BARCODE_CAPTURE = 9001;
    public final static int RESULT_TERMINAL_CASH_SALE_ACTIVITY = 9002;


    // Barcode object
    public final static String EXTRA_BARCODE_OBJECT = "Barcode";
}
