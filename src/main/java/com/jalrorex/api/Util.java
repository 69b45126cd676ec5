/*
 * Static helpers for converting times between the Eastern zone and the device zone, reshaping date
 * strings, hex encoding and decoding, masking, and small string and logging tasks. The Eastern
 * conversions share getDefaultEasternTimeZone, and the ones that take a bare time also share
 * onTodayInEastern. isPastCurrentTime builds on getTimeIn24HourEasternToLocal24 and
 * parseZonedDateTime, and convertStringToCharArray builds on convertToByte. No mutable state is
 * shared, because every call builds its own formatters. Most failures are logged through NABLog
 * and come back as null or as the unchanged input rather than as exceptions.
 */
package com.jalrorex.api;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrorex.core.log.NABLog;
import com.jalrorex.core.time.DateTimeUtilKt;
import com.jalrorex.domain.login.UserRole;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.koin.java.KoinJavaComponent;

@SuppressWarnings("WeakerAccess") public class Util {
  private static final String TAG = Util.class.getSimpleName();
  private static final String TAG_JSON = "JSON";

  public static final String START_TIME_DAY = "T00:00:00";
  public static final String END_TIME_DAY = "T23:59:59";

  /**
   * IANA region ID, so the daylight saving rules apply; the java.util Eastern conversions here
   * reach it through getDefaultEasternTimeZone.
   */
  public static final String DEFAULT_EASTERN_TIME_ZONE = "America/New_York";

  public static final String DATE_TIME_FORMAT_YYYY_MM_DD_T_HH_mm_ss_SSSSS =
      "yyyy-MM-dd'T'HH:mm:ss.SSSSS";
  public static final String DATE_TIME_FORMAT_MM_DD_YYYY_T_HH_mm_ss = "MM/dd/yyyy'T'HH:mm:ss";
  public static final String DATE_TIME_FORMAT_MM_DD_YYYY_HH_mm_ss = "MM/dd/yyyy HH:mm:ss";
  public static final String DATE_TIME_FORMAT_YYYY_MM_DD_HH_mm_ss_SSS = "yyyy-MM-dd HH:mm:ss.SSS";
  public static final String DATE_TIME_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
  public static final String TIME_FORMAT_hh_mm_ss_aa = "hh:mm:ss aa";
  public static final String TIME_FORMAT_HH_mm_ss = "HH:mm:ss";

  public static String convertAccentCharacters(String s) {
    // Need to remove accented characters
    try {
      // NFD splits a letter such as é into a plain e followed by a combining accent, which the
      // pattern below then strips.
      s = Normalizer.normalize(s, Normalizer.Form.NFD);
      // replace with any empty string
      String pattern = "\\p{InCombiningDiacriticalMarks}+";
      s = s.replaceAll(pattern, "");
    } catch (Exception e) {
      // On failure, for example a null input rejected by Normalizer, the error is logged and s is
      // returned as it stood.
      NABLog.d(TAG, "removeAccent error " + e);
    }
    return s;
  }

  /**
   * This method convert eastern time to local time. Make sure if you use this method please pass the
   * time like  10:30:30 pm
   */
  @Nullable public static String convertEasternTimeToLocal(String easternTime) {
    try {
      // The device's default zone, used only for the output.
      TimeZone localTimeZone = Calendar.getInstance().getTimeZone();
      SimpleDateFormat simpleDateFormat =
          new SimpleDateFormat(TIME_FORMAT_hh_mm_ss_aa, Locale.US);
      // Only the parser is set to Eastern; the parsed time is moved onto today's Eastern date, so
      // the offset applied is the one in force today.
      simpleDateFormat.setTimeZone(Util.getDefaultEasternTimeZone());

      Date date = onTodayInEastern(simpleDateFormat.parse(easternTime));

      SimpleDateFormat sdf2 = new SimpleDateFormat(TIME_FORMAT_hh_mm_ss_aa, Locale.US);
      sdf2.setTimeZone(localTimeZone);

      // Example: "10:30:30 PM" Eastern on a device in Chicago gives "09:30:30 PM". Any parse
      // failure falls into the catch and yields null.
      return sdf2.format(date);
    } catch (Exception exception) {
      NABLog.e(TAG, exception);
      return null;
    }
  }

  /**
   * This method convert time to eastern time. Make sure if you use this method please pass the time
   * like  10:30:30 to 22:30:30
   */
  @Nullable public static String convertTimeToEasternTime(String time) {
    try {
      final TimeZone easternTimeZone = Util.getDefaultEasternTimeZone();
      // With no zone set, the input is read as device-default wall time on the epoch date.
      SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_HH_mm_ss, Locale.US);
      Date date = sdf.parse(time);
      SimpleDateFormat sdf2 = new SimpleDateFormat(TIME_FORMAT_HH_mm_ss, Locale.US);
      sdf2.setTimeZone(easternTimeZone);
      // Example: "09:30:00" on a Chicago device prints as "10:30:00".
      return sdf2.format(date);
    } catch (Exception exception) {
      NABLog.e(TAG, exception);
      return null;
    }
  }

  /**
   * Reads exactly two characters as hex digits, the first as the high nibble. A string shorter
   * than two throws, and a non-hex character adds 0.
   */
  public static char convertToByte(String inputStringcharacters) {
    char resultbyte = 0;

    for (int i = 0; i < 2; i++) {
      int temp = 0;
      // Shifts the first nibble up before the second is added; on the first pass resultbyte is
      // still 0.
      temp = resultbyte << 4;
      if (inputStringcharacters.charAt(i) >= '0' && inputStringcharacters.charAt(i) <= '9') {
        temp = temp + (inputStringcharacters.charAt(i) - '0');
      } else if (inputStringcharacters.charAt(i) >= 'A'
          && inputStringcharacters.charAt(i) <= 'F') {
        // 'A' to 'F' map to 10 to 15, so "A3" gives 10, then 10 * 16 + 3 = 163.
        temp = temp + (inputStringcharacters.charAt(i) - 'A');
        temp = (char) temp + 10;
      } else if (inputStringcharacters.charAt(i) >= 'a'
          && inputStringcharacters.charAt(i) <= 'f') {
        temp = temp + (inputStringcharacters.charAt(i) - 'a');
        temp = (char) temp + 10;
      }

      // Two nibbles give at most 255, so the char holds the value without loss.
      resultbyte = (char) temp;
    }
    return resultbyte;
  }

  public static Date convertUTCToLocalTime(Date gmtTime) {
    TimeZone timeZoneDefault = TimeZone.getDefault();
    // Raw offset plus the DST saving in force at that instant. In a UTC-5 zone outside daylight
    // time this is -18,000,000 ms.
    int timeZoneOffset =
        timeZoneDefault.getRawOffset() + (timeZoneDefault.inDaylightTime(gmtTime) ? timeZoneDefault
            .getDSTSavings() : 0);
    // Returns a Date moved by that offset, so that formatting it in UTC shows the local wall time.
    return new Date(gmtTime.getTime() + timeZoneOffset);
  }

  /**
   * Matches the enum constant names exactly and case-sensitively; null or unknown strings return
   * null.
   */
  public static UserRole convertUserRole(String role){
    if(UserRole.ROLE_OWNER.name().equals(role)){
      return UserRole.ROLE_OWNER;
    } else if(UserRole.ROLE_SUB.name().equals(role))
      return UserRole.ROLE_SUB;
    else if(UserRole.ROLE_ADMIN.name().equals(role))
      return UserRole.ROLE_ADMIN;
    else if(UserRole.ROLE_MANAGER.name().equals(role))
      return UserRole.ROLE_MANAGER;
    else if(UserRole.ROLE_REPORT.name().equals(role))
      return UserRole.ROLE_REPORT;
    else if(UserRole.ROLE_STAFF.name().equals(role))
      return UserRole.ROLE_STAFF;
    return null;
  }

  /**
   * Joins the non-empty entries with ';' between them only. For example, ["a", "", "b"] gives
   * "a;b", and a null or empty list gives "".
   */
  public static String emailListToString(List<String> emailList){
    if (emailList != null && !emailList.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      for (String e : emailList) {
        if (e != null && !e.isEmpty()) {
          if (sb.length() != 0) {
            sb.append(';');
          }
          sb.append(e);
        }
      }
      return sb.toString();
    }
    return "";
  }

  /*
   we need split email string stored in our database into individual email string
   email in our db store in following format:
  <name> name@one.example ,name2 <name@two.example> ; name3 <name@three.example>
  */
  public static List<String> emailStringToList(String emailString) {
    if (emailString == null || emailString.isEmpty()) {
      return new ArrayList<>();
    }
    // Only the angle brackets are removed, so a name stays beside its address in the same entry.
    String formatEmailStr = emailString.replace("<","").replace(">","");
    // Either separator splits, and parts are not trimmed: "n1 <e1>; n2 <e2>" gives ["n1 e1", " n2
    // e2"].
    String[] emailArray = formatEmailStr.split(",|;");
    List<String> emailList = new ArrayList<>(Arrays.asList(emailArray));
    return emailList;
  }

  /*
   * Nab name format sample:  DOE/JANE A MRS
   * The name is split on "/" and in each part every character except the first
   * character of each word is made lower case.
   * following result: { "Doe", "Jane A Mrs" }
   * */
  @Nullable public static String[] formatRawCreditCardName(@Nullable String rawName) {

    if (rawName == null)
      return null;

    final String delimiter = "/";
    // A string with no "/" yields one element. A string made only of slashes yields none, which is
    // handled further down.
    String[] creditCardNameArray = rawName.split(delimiter);
    for (int name = 0; name < creditCardNameArray.length; name++) {
      char[] lowerCaseTempNames = creditCardNameArray[name].toCharArray();
      // Starting at 1 leaves each part's first character as it is.
      for (int index = 1; index < creditCardNameArray[name].length(); index++) {
        if (lowerCaseTempNames[index] == ' ') {
          // Together with the loop's own increment, this skips the space and the letter after it,
          // keeping that word's first letter in its original case. For example, "JANE A MRS"
          // becomes "Jane A Mrs".
          index += 1;
          continue;
        }
        //we skip first character and make all character of each word to lower case
        lowerCaseTempNames[index] = Character.toLowerCase(lowerCaseTempNames[index]);
      }
      creditCardNameArray[name] = String.valueOf(lowerCaseTempNames);
    }

    // Reached for input such as "/", where split returns an empty array.
    if (creditCardNameArray.length == 0) {
      return new String[] { "" };
    }

    return creditCardNameArray;
  }

  public static LocalTime getCurrentLocalTime() {
    return LocalTime.now();
  }

  public static String getDateFormatted(String givenDateString, String currentFormat, String requiredFormat) {
    String dateStr = givenDateString;
    // The literal text "null" counts as missing, as do null and the empty string.
    if (givenDateString == null || givenDateString.isEmpty() || givenDateString.equals("null")) {
      return null;
    } else if (currentFormat == null || currentFormat.isEmpty() || requiredFormat == null || requiredFormat.isEmpty()) {
      // Without both patterns the input is passed through unchanged.
      return givenDateString;
    }
    try {
      SimpleDateFormat sdf = new SimpleDateFormat(currentFormat, Locale.US);
      Date mDate = sdf.parse(givenDateString);
      SimpleDateFormat sdf2 = new SimpleDateFormat(requiredFormat, Locale.US);
      dateStr = sdf2.format(mDate);
    } catch (Exception e) {
      NABLog.e(e);
    }
    // If parsing fails, dateStr still holds the original string, so the input comes back as it
    // was.
    return dateStr;
  }

  /**
   * This method parses the given date time string and shifts it to local time.
   */
  @Nullable public static Date getDateTimeInLocalTime(String userSessionDateStr) {
    try {
      // The pattern has no zone, so the text is read as device-default wall time.
      // convertUTCToLocalTime then adds the device offset.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
      return Util.convertUTCToLocalTime(sdf.parse(userSessionDateStr));
    } catch (Exception exception) {
      NABLog.e(TAG, exception);
      return null;
    }
  }

  /**
   * This method provide current date and time format in eastern time.
   */
  @Nullable public static Date getDateTimeObjectInEasternTime() {
    try {
      Calendar calendar = Calendar.getInstance(getDefaultEasternTimeZone());
      return calendar.getTime();
    } catch (Exception exception) {
      NABLog.e(TAG, exception);
      return null;
    }
  }

  public static Date getDateTimeObjectInLocalTime() {
    Date currentLocalTime =
        new Date(Calendar.getInstance().getTimeInMillis());

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    // Formatting and then parsing again drops the milliseconds, leaving the current time at
    // whole-second precision.
    String currentTimeOfLocal = sdf.format(currentLocalTime);
    Date mDate = null;
    try {
      mDate = sdf.parse(currentTimeOfLocal);
      return mDate;
    } catch (ParseException exception) {
      NABLog.e(TAG, exception);
    }
    return mDate;
  }

  /*
  Get number of days between two given dates*/
  public static long getDaysBetweenDates(Date today, Date expires) {

    // TimeUnit.convert truncates toward zero, so 36 hours gives 1 day. The result is negative when
    // expires is before today.
    return TimeUnit.DAYS.convert(expires.getTime() - today.getTime(),
        TimeUnit.MILLISECONDS);
  }

  /**
   * This method provide current date and time return in RFC 822 format Eg: Thu, 05 Jul 2018 14:34:56 +1000
   */
  @Nullable public static String getRFDateTimeInLocalTime() {
    try {
      Calendar calendar = Calendar.getInstance();
      final String dateTimeRFC822Format = "EEE, dd MMM yyyy HH:mm:ss Z";
      // Z prints the device zone's offset as +hhmm.
      return new SimpleDateFormat(dateTimeRFC822Format, Locale.US).format(calendar.getTime());
    } catch (Exception exception) {
      NABLog.e(TAG, exception);
      return null;
    }
  }

  public static TimeZone getDefaultEasternTimeZone() {
    TimeZone easternTimeZone = TimeZone.getTimeZone(DEFAULT_EASTERN_TIME_ZONE);
    if (easternTimeZone == null) {
      easternTimeZone = TimeZone.getTimeZone("EST");
    }
    if (easternTimeZone == null) {
      easternTimeZone = TimeZone.getTimeZone("EDT");
    }
    return easternTimeZone;
  }

  /**
   * Keeps the hour, minute and second of parsedTime as read in Eastern, and places them on the
   * current Eastern date with milliseconds zeroed. For example, 22:30:30 on the epoch date becomes
   * 22:30:30 today in Eastern.
   */
  private static Date onTodayInEastern(Date parsedTime) {
    TimeZone eastern = getDefaultEasternTimeZone();
    Calendar time = Calendar.getInstance(eastern);
    time.setTime(parsedTime);
    Calendar today = Calendar.getInstance(eastern);
    today.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
    today.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
    today.set(Calendar.SECOND, time.get(Calendar.SECOND));
    today.set(Calendar.MILLISECOND, 0);
    return today.getTime();
  }

  /**
   * * This method provide time format change from 12 hours format to 24 hours format. E.g.
   * 12:20:00 AM -> 00:20:00 12:20:00 PM -> 12:20:00
   */

  public static String convert12to24Hour(String strDateTime) {
    final String inputPattern = "hh:mm:ss aa";
    final String outputPattern = "HH:mm:ss";
    // These patterns use the US locale, so the AM/PM markers that parse and print are the English
    // ones that convert24to12Hour and convertEasternTimeToLocal use, whatever the device language.
    SimpleDateFormat paramsInputFormat = new SimpleDateFormat(inputPattern, Locale.US);
    SimpleDateFormat paramsOutputFormat = new SimpleDateFormat(outputPattern, Locale.US);
    String paramsPurpose = null;
    try {
      // Both formats use the device zone on the epoch date, so the wall time is kept: "12:20:00
      // AM" gives "00:20:00". Unparseable input yields null.
      Date paramsDate = paramsInputFormat.parse(strDateTime);
      paramsPurpose = paramsOutputFormat.format(paramsDate);
    } catch (ParseException pe) {
      NABLog.e(pe);
    }
    return paramsPurpose;
  }

  /**
   * * This method provide time format change from 24 hours format to 12 hours format. E.g.
   * 00:20:00 -> 12:20:00 AM 13:20:00 -> 01:20:00 PM
   */
  public static String convert24to12Hour(String strDateTime) {
    final String inputPattern = "hh:mm:ss aa";
    final String outputPattern = "HH:mm:ss";
    SimpleDateFormat paramsInputFormat = new SimpleDateFormat(inputPattern, Locale.US);
    SimpleDateFormat paramsOutputFormat = new SimpleDateFormat(outputPattern, Locale.US);
    String paramsPurpose = null;
    try {
      // Here the 24-hour pattern parses and the 12-hour one formats, so "13:20:00" gives "01:20:00
      // PM"; unparseable input yields null.
      Date paramsDate = paramsOutputFormat.parse(strDateTime);
      paramsPurpose = paramsInputFormat.format(paramsDate);
    } catch (ParseException pe) {
      NABLog.e(pe);
    }
    return paramsPurpose;
  }

  @Nullable public static Date getTimeObjectInLocalTime(String time) {
    try {
      SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_HH_mm_ss, Locale.US);
      // The result sits on the epoch date in the device zone.
      return sdf.parse(time);
    } catch (Exception exception) {
      NABLog.e(TAG, exception);
      return null;
    }
  }

  public static String getTodayDate() {
    // The current date is taken in the device zone.
    return DateTimeUtilKt.iso8601DateString(LocalDate.now());
  }

  /**
   * This method will identify date format in side the string.
   * you should pass only full datetime with zone id
   * */
  public static String guessDateTimeFormat(String dateStr) {
    String dateResult = "yyyy-MM-dd HH:mm:ss.SSS";

    // Any capital T anywhere in the text picks an ISO-style pattern; a '.' then picks the
    // fractional form over the offset form.
    if (dateStr.contains("T")) {
      if (dateStr.contains(".")) {
        dateResult = "yyyy-MM-dd'T'HH:mm:ss.SSSSS";
      } else {
        dateResult = "yyyy-MM-dd'T'HH:mm:ssZ";
      }
    }

    return dateResult;
  }

  public static boolean isDateInRange(Date toCheck, Date i_start_date, Date i_end_date) {

    // Both bounds are exclusive, so a date equal to either one is out of range. A null argument
    // also returns false.
    return toCheck != null && i_start_date != null && i_end_date != null
        && toCheck.after(i_start_date) && toCheck.before(i_end_date);
  }

  public static boolean isDateRangeValid(String fromDate, String toDate, String inputDateFormat) {

    if (fromDate == null || toDate == null) {
      return false;
    }

    // The pattern is compiled outside the try, so a null or invalid inputDateFormat throws instead
    // of returning false.
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern(inputDateFormat, Locale.US);
    try {
      LocalDate dateFrom = LocalDate.parse(fromDate, formatter);
      LocalDate dateTo = LocalDate.parse(toDate, formatter);

      // Equal dates count as a valid range; only a from-date after the to-date is rejected.
      return !dateFrom.isAfter(dateTo);
    } catch (DateTimeParseException parseException) {
      return false;
    }
  }

  /**
   * This method checks whether the given time is at or before the current local time.
   */
  public static boolean isPastCurrentTime(String time) {
    // Starts as true, so any failure below reports the time as past.
    boolean isPast = true;
    DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
    try {
      String time24Hrs = Util.getTimeIn24HourEasternToLocal24(time);
      ZonedDateTime zonedDateTime = parseZonedDateTime(time24Hrs, dateTimeFormatter);
      LocalTime now = getCurrentLocalTime();
      if (zonedDateTime != null) {
        LocalTime localTime = zonedDateTime.toLocalTime();
        // Only the time of day is compared, and equality counts as past.
        isPast = now.isAfter(localTime) || now.equals(localTime);
      }
    } catch (Exception e) {
      NABLog.d(TAG, "Cannot convert time" + e);
    }
    return isPast;
  }

  public static boolean isValidLocation(@Nullable Location location) {
    // A latitude or longitude of exactly 0 is treated as unknown, as well as a null location.
    boolean isValid = location != null && location.getLatitude() != 0f && location.getLongitude() != 0f;

    if (isValid) {
      NABLog.d(TAG, "Location " + location.getLatitude() + ","
          + location.getLongitude());
    } else {
      NABLog.d(TAG, "Unknown Location");
    }
    return isValid;
  }

  public static void logImageLoadFailure(Exception ex){
    NabException exception =
        new NabException(NabException.ExceptionReason.IMAGE_RETRIEVAL_FAILURE);
    // The new exception carries the caught exception's stack trace, so the log shows where the
    // image load failed.
    exception.setStackTrace(ex.getStackTrace());
    NABLog.e(TAG, exception, true);
  }

  public static void logJson(String json) {
    // Looked up from Koin on every call; JSON is logged only in debuggable builds.
    GeneralApi generalApi = KoinJavaComponent.get(GeneralApi.class);
    if (generalApi.isDebuggable()) {
      NABLog.d(TAG_JSON, json);
    }
  }

  public static String maskMerchantId(String merchantId) {
    if (merchantId != null && merchantId.length() > 4) {
      // Every character but the last four becomes X, so "123456789" gives "XXXXX6789". Strings of
      // four or fewer characters and null pass through.
      String obscured = merchantId.substring(0, merchantId.length() - 4)
          .replaceAll(".", "X") + merchantId.substring(merchantId.length() - 4);
      merchantId = obscured;
    }
    return merchantId;
  }

  /*
  This method change web date time to a 12 hours time in Eastern time.
  Eg: 2017-12-09T23:54:16.990646Z ->> 06:54PM ET
  * */
  public static String getTimeIn12HoursFormatInEasternDateTimeWithET(String dateTime) {
    String convertedDatetime = null;
    try {
      ZonedDateTime zonedDateTime =
          DateTimeUtilKt.zonedDateTime(dateTime).withZoneSameInstant(DateTimeUtilKt.EASTERN_TIME_ZONE_ID);

      final String dateFormat = "hh:mma";
      // The device locale chooses the AM/PM text. Null is returned if parsing fails.
      DateTimeFormatter dtf = DateTimeFormatter.ofPattern(dateFormat, Locale.getDefault());

      if (zonedDateTime != null) {
        convertedDatetime = dtf.format(zonedDateTime);
        convertedDatetime += " ET";
      }
    } catch (Exception e) {
      NABLog.e(TAG, "convertDateTimeFrom24To12 error", e, true);
    }
    return convertedDatetime;
  }

  public static ZonedDateTime parseZonedDateTime(String dateTimeString, DateTimeFormatter formatter) {
    // Throws DateTimeParseException when the text does not match, rather than returning null.
    return ZonedDateTime.parse(dateTimeString, formatter);
  }

  public static String stringToHex(String base)
      throws UnsupportedEncodingException {
    // getBytes uses the platform default charset. For example, "A" gives "41".
    return asHex(base.getBytes());
  }

  /**
   * Lowercase digits indexed by nibble value.
   */
  private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

  public static String asHex(byte[] buf) {
    char[] chars = new char[2 * buf.length];
    for (int i = 0; i < buf.length; ++i) {
      // Masking with 0xF0 before the unsigned shift keeps negative bytes in range: -1 (0xFF) gives
      // "ff".
      chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
      chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
    }

    return String.valueOf(chars);
  }

  public static String hexToASCII(String hexValue) {
    if (TextUtils.isEmpty(hexValue)) {
      return "";
    }
    StringBuilder output = new StringBuilder();
    for (int i = 0; i < hexValue.length(); i += 2) {
      // Reads two characters at a time. An odd length throws on the last pair, and a non-hex pair
      // throws NumberFormatException.
      String str = hexValue.substring(i, i + 2);
      // Each pair becomes one char from 0 to 255; for example, "4a" gives 'J'.
      output.append((char) Integer.parseInt(str, 16));
    }

    return output.toString();
  }

  /**
   *This method convert date string into java date format
   *
   * @param dateStr - date string
   * @param dateFormat - The input format (e.g., "yyyy-MM-dd HH:mm:ss")
   * @return: Formatted Date/Time
   */
  @Nullable public static Date changeDateFormat(@NonNull String dateStr, @NonNull String dateFormat) {
    Date dateTime = null;
    // The parse is lenient by default and reads from the start of dateStr. A failure is logged,
    // and null is returned.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
    try {
      dateTime = simpleDateFormat.parse(dateStr);
    } catch (ParseException parseException) {
      NABLog.e(parseException);
    }
    return dateTime;
  }

  public static String addDays(Date date, int days) {
    // The calendar date is taken in the device zone, so the same Date can land on different days
    // on different devices.
    LocalDate localDate = date.toInstant()
        .atZone(ZoneId.systemDefault())
        .toLocalDate();

    // A negative count moves the date back.
    localDate = localDate.plusDays(days);

    return localDate.format(DateTimeFormatter.ofPattern(DATE_TIME_FORMAT_YYYY_MM_DD));
  }

  public static String addMonths(Date date, int months) {
    LocalDate localDate = date.toInstant()
        .atZone(ZoneId.systemDefault())
        .toLocalDate();

    // plusMonths clamps to the end of a shorter month, so the 31st plus one month in a 30-day
    // month gives the 30th.
    localDate = localDate.plusMonths(months);

    return localDate.format(DateTimeFormatter.ofPattern(DATE_TIME_FORMAT_YYYY_MM_DD));
  }

  public static String addYears(Date date, int year) {
    LocalDate localDate = date.toInstant()
        .atZone(ZoneId.systemDefault())
        .toLocalDate();

    // The 29th of February plus one year gives the 28th.
    localDate = localDate.plusYears(year);

    return localDate.format(DateTimeFormatter.ofPattern(DATE_TIME_FORMAT_YYYY_MM_DD));
  }

  public static void convertStringToCharArray(char[] what, int where, String input) {
    // A null or empty input writes nothing, and an odd trailing character is ignored.
    int length = TextUtils.isEmpty(input) ? 0 : input.length();

    int x = 0;
    int y = 0;
    while (x < length / 2) {
      // Each hex pair fills one slot from index where onward. For example, "0A1f" at where 3 sets
      // what[3] to 10 and what[4] to 31, so the array must have room for them.
      what[x + where] = Util.convertToByte(input.substring(y, y + 2));
      x++;
      y += 2;
    }
  }

  /*
  This method converts an Eastern time (HH:mm:ss, hh:mm:ss aa or an ISO date time) to local time.
   */
  public static String getTimeIn24HourEasternToLocal24(String dtString) {
    String output = null;
    try {
      // The first attempt takes a 24-hour "HH:mm:ss" time read in Eastern.
      SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT_HH_mm_ss, Locale.getDefault());
      dateFormat.setTimeZone(getDefaultEasternTimeZone());
      // A bare time parses onto the epoch date (1970-01-01); it is moved onto today's Eastern
      // date, so today's offset is used.
      ParsePosition position = new ParsePosition(0);
      Date easternTime = dateFormat.parse(dtString, position);
      // Requiring the whole trimmed string to be consumed stops a longer input, such as "10:30:30
      // PM" or a full date-time, from being accepted here by its prefix; throwing moves on to the
      // next format.
      if (easternTime == null || position.getIndex() != dtString.trim().length()) {
        throw new ParseException(dtString, position.getIndex());
      }
      // The same pattern is reused for output in the device zone. Example: "22:30:30" on a Chicago
      // device gives "21:30:30".
      dateFormat.setTimeZone(TimeZone.getDefault());
      output = dateFormat.format(onTodayInEastern(easternTime));
    } catch (Exception e) {
      try {
        // The second attempt takes a 12-hour time with an English AM/PM marker, read in Eastern.
        DateFormat utcFormat = new SimpleDateFormat(Util.TIME_FORMAT_hh_mm_ss_aa, Locale.US);
        utcFormat.setTimeZone(getDefaultEasternTimeZone());
        Date utcDateTime = onTodayInEastern(utcFormat.parse(dtString));
        // The result is given in 24-hour form, as the first branch gives it.
        output = new SimpleDateFormat(TIME_FORMAT_HH_mm_ss, Locale.getDefault()).format(utcDateTime);
      } catch (Exception e2) {
        try {
          // The last attempt takes a full date-time, parsed by DateTimeUtilKt and moved to the
          // device zone, and gives ISO text with an offset.
          ZonedDateTime localZoneTime = DateTimeUtilKt.zonedDateTime(dtString).withZoneSameInstant(ZoneId.systemDefault());
          output = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(localZoneTime);
        } catch (Exception e3) {
          NABLog.d(TAG, "convert eastern to local 24 error " + e3);
        }
      }
    }
    // Null when none of the three formats matches.
    return output;
  }

  /**
   * This method provide current date and time in local time as MM/dd/yyyy'T'HH:mm:ss.
   */
  @Nullable public static String getDateTimeInLocalTime() {
    try {
      // The current device-local time, with no milliseconds and no zone in the text.
      Calendar calendar = Calendar.getInstance();
      return new SimpleDateFormat(DATE_TIME_FORMAT_MM_DD_YYYY_T_HH_mm_ss, Locale.US).format(calendar.getTime());
    } catch (Exception exception) {
      NABLog.e(TAG, exception);
      return null;
    }
  }

}
