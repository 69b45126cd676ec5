/*
 * Holds app-wide constants: build identity, brand and platform, list indices, intent extra keys,
 * time spans in milliseconds, copy limits, phone length bounds and item quantity limits.
 */
package com.jalrorex.util;

import com.jalrorex.domain.common.Brand;
import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.common.Platform;

import java.math.BigDecimal;

public class Consts {
    public static final String VERSION_NAME = "7.4.1 [Chamaeleon - 14805]";
    public static final String BUILD_NUMBER = "14805";
    public static final int VERSION_CODE = 74156;
    public static final int ALL_ITEMS_INDEX = 1;
    public static final int EXPRESS_SALE_INDEX = 2;
    public static final int DISCOUNTS_INDEX = 3;
    public static final int TICKETS_INDEX = 0;
    public final static Brand APPLICATION_BRAND = Brand.PAYANYWHERE;

    public final static Platform APPLICATION_PLATFORM = Platform.PAYANYWHERE_GPS;

    public static final String PK_EXTRA = "KEY";
    public static final String MODE_EXTRA = "MODE";

    /**
     * Each span is its minutes multiplied by 60,000 ms; for example, 30 minutes is 30 × 60,000 =
     * 1,800,000.
     */
    public static BigDecimal ThirtySecondsInMili = new BigDecimal(30000);
    public static BigDecimal OneMinuteInMili = new BigDecimal(60000);
    public static BigDecimal FiveMinutesInMili = new BigDecimal(300000);
    public static BigDecimal ThirtyMinutesInMili = new BigDecimal(1800000);
    public static BigDecimal OneHourInMili = new BigDecimal(3600000);
    public static BigDecimal FourHoursInMili = new BigDecimal(3600000 * 4);
    public static BigDecimal TwelveHoursInMili = new BigDecimal(3600000 * 12);
    /**
     * These products are computed as int before being wrapped; 24 hours gives 86,400,000, well
     * below the int maximum, so nothing overflows.
     */
    public static BigDecimal TwentyFourHoursInMili = new BigDecimal(3600000 * 24);
    public static int DEFAULT_NO_OF_COPIES = 1;
    public static int MAX_NUM_OF_COPIES = 9;
    public static int MIN_FORMATTED_PHONE_NUMBER_LENGTH = 14;
    public static int MAX_FORMATTED_PHONE_NUMBER_LENGTH = 15;
    public static final int MAX_QUANTITY_LENGTH = 3;
    /**
     * 999 is the largest value that fits in MAX_QUANTITY_LENGTH digits.
     */
    public static final ItemQuantity ITEM_QUANTITY_LIMIT = new ItemQuantity(999);
    public static final int REPORT_DELAY_IN_MINUTES = 15;
}
