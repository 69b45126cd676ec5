package com.jalrorex.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.jalrorex.api.NabException.ExceptionReason;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.ReceiptPreAuthTransaction;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.Processor;
import com.jalrorex.domain.util.ExtentionsKt;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.koin.java.KoinJavaComponent;

/**
 * Handles checks and validations
 */
public class Validator {
   /**
    * Digits only. The pattern also matches "", but callers reject empty input first.
    */
   private static final String INTEGER_PATTERN = "^[0-9]*$";
   /**
    * Non-negative, optional fraction. Matches "12", "12." and "12.5". The whole group is optional,
    * but empty input is rejected before matching.
    */
   private static final String PERCENT_PATTERN = "^([0-9]+(\\.[0-9]*)?)?$";
   /**
    * Requires a leading "$". Thousands separators must be complete groups of three, and cents must
    * have exactly two digits. For example, "$1,234.56" and "$1234" match, but "$12,34" does not.
    */
   private static final String PRICE_PATTERN = "^\\$([0-9]{1,3}(\\,[0-9]{3})*|([0-9]+))(\\.[0-9]{2})?$";
   /**
    * Optional minus sign, then digits and an optional fraction. "12." matches, but ".5" does not.
    */
   private static final String DECIMAL_NUMBER_PATTERN = "^-?[0-9]+(\\.[0-9]*)?$";
   /**
    * Five digits, optionally followed by a hyphen or a space and four more digits, as in
    * "12345-6789".
    */
   private static final String ZIPCODE_PATTERN = "^\\d{5}(?:[-\\s]\\d{4})?$";
   private static final String CVV_PATTERN = "^\\d{3,4}$";
   private static final String TAG = Validator.class.getSimpleName();

   /**
    * The Android phone pattern is loose. isPhoneNumber adds the exact-length rule.
    */
   private static final Pattern PHONE_NUMBER_PATTERN = Patterns.PHONE;

   /**
    * Comma or semicolon (non-escapable)
    */
   public static final String EMAIL_LIST_SPLIT_PATTERN = ",|;";
   private static final Pattern EMAIL_ADDRESS_PATTERN = Patterns.EMAIL_ADDRESS;

   @VisibleForTesting
   public static BigDecimal checkFlatRateDiscountIsValid(BigDecimal rate, BigDecimal maxValue) {
      return rate.doubleValue() < 0 ? BigDecimal.ZERO : (rate.doubleValue() >= maxValue.doubleValue() ? maxValue : rate);
   }

   @VisibleForTesting
   public static NabException checkForException(PaymentRequest request, boolean allowOtherTotal) {

      NabException exception = null;

      if (null == request.getChargeAmount()) {
         return new NabException(ExceptionReason.CHARGE_AMOUNT_NULL);
      }

      if (!CartApi.cartExists() && request.getReceipt() == null) {
         // Never allow charging without creating a cart.
         exception = new NabException(ExceptionReason.CART_REQUIRED_FOR_PROCESS);
      }

      if (request.isCreditSale()
              && request.getReceipt() == null
              && request.getTicketTab() == null) {

         if (CartApi.isCartTotalZeroOrLessThanZero() || !request.isChargeAmountReady()) {
            // Don't allow 0 charge amount if there is a cart.
            exception = new NabException(ExceptionReason.PROCESS_AMOUNT_MUST_BE_GREATER_THAN_ZERO);
         }
      }

      if (request.isCashSale() && CartApi.isCartTotalZero() && allowOtherTotal) {
         // Don't allow 0 charge amount if there is a cart.
         exception = new NabException(ExceptionReason.PROCESS_AMOUNT_MUST_BE_GREATER_THAN_ZERO);
      }

      // getTenderAmount is dereferenced for every cash sale, so a cash request needs a tender
      // amount.
      if (request.isCashSale() && request.getTenderAmount().isLessThan(request.getChargeAmount())) {
         // Tender amount must cover the charge amount.
         exception = new NabException(ExceptionReason.INSUFFICIENT_AMOUNT_FOR_CART);
      }

      if (request.isCreditSale()
              && request.getReceipt() == null
              && !request.isSplitTender()
      ) {
         // A debit card is compared against the total without the service fee. Other cards include
         // the fee when it is enabled. Split tender skips this lower bound because each part
         // covers only a share of the total.
         Money cartTotal = CartApi.getTotal(!request.isDebitCard() && CartApi.isServiceFeeEnabled());

         if (request.getChargeAmount().isLessThan(cartTotal)) {
            // Charge amount is less than cart total.
            exception = new NabException(ExceptionReason.INSUFFICIENT_AMOUNT_FOR_CART);
         }
      }
      if (request.isCreditSale() && request.getReceipt() == null) {
         // The upper bound always includes the service fee when it is enabled, even for debit and
         // split tender.
         Money cartTotal = CartApi.getTotal(CartApi.isServiceFeeEnabled());

         if (request.getChargeAmount().isGreaterThan(cartTotal)) {
            // Charge amount exceeds cart total.
            exception = new NabException(ExceptionReason.CHARGE_TOTAL_EXCEEDS_AMOUNT_TOTAL);
         }
      }
      // The limit applies to charge plus tip, so a charge under the limit can still fail once the
      // tip is added.
      final Money totals = Money.add(request.getChargeAmount(),
              request.getTipAmount());

      if (totals.isTransactionLimitExceeded()) {
         exception = new NabException(ExceptionReason.TRANSACTION_LIMIT_EXCEEDED);
      }

      return exception;
   }

   @VisibleForTesting
   public static BigDecimal checkPercentDiscountIsValid(BigDecimal rate) {

      if (null == rate) {
         return BigDecimal.ZERO;
      }

      BigDecimal returnValue = rate.doubleValue() >= 100 ? new BigDecimal(100) : rate;
      returnValue = rate.doubleValue() < 0 ? BigDecimal.ZERO : returnValue;

      return returnValue;
   }

   public static boolean checkProcessorEmvCapability(Processor processor) {
      NABLog.i("Processor", processor.toString());
      for (Processor emvCapableProcessor : Consts.EMV_CAPABLE_PROCESSORS) {
         if (processor.equals(emvCapableProcessor)) {
            NABLog.d("Processor Emv Capable ", String.valueOf(true));
            return true;
         }
      }
      NABLog.d("Processor Emv Capable ", String.valueOf(false));
      return false;
   }

   @NonNull
   public static String getConnectedNetworkType(Context context) {
      try {

         final ConnectivityManager connectivityManager = getConnectivityManager(context);
         if (connectivityManager != null) {
            final NetworkInfo networkInfo = getNetworkInfo(connectivityManager);
            if (networkInfo != null) {

               switch (networkInfo.getType()) {
                  case ConnectivityManager.TYPE_WIFI:
                  case ConnectivityManager.TYPE_ETHERNET:
                     return "wifi";
                  case ConnectivityManager.TYPE_MOBILE:
                     return "cellular";
               }
            }
         }
      } catch (Exception ex) {
         return "";
      }

      return "";
   }

   private static ConnectivityManager getConnectivityManager(Context context) {
      return ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
   }

   @SuppressLint("MissingPermission")
   private static NetworkInfo getNetworkInfo(ConnectivityManager connectivityManager) {
      return connectivityManager.getActiveNetworkInfo();
   }

   /**
    * @return Boolean value indicating if bluetooth is enabled on the device
    */
   public static boolean isBluetoothEnabled() {

      try {

         // getDefaultAdapter returns null on devices without Bluetooth. Any exception is logged
         // and reported as disabled.
         final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

         return bluetoothAdapter != null && bluetoothAdapter.isEnabled();

      } catch (Exception ex) {
         NABLog.e(TAG, ex);
         return false;
      }
   }

   public static boolean isConnectedToCellular(Context context) {
      return getConnectedNetworkType(context).equals("cellular");
   }

   public static boolean isConnectedToWifi(Context context) {
      return getConnectedNetworkType(context).equals("wifi");
   }

   public static boolean isEmailAddress(String email) {
      return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
   }

   /**
    * isEmpty - Verifies that the String is not null, empty or equals to a convention for null.  <br/><br>
    *
    * @param stringToVerify (String) - String that needs to be null checked. <br/><br>
    * @return boolean true | false
    */
   public static boolean isEmpty(String stringToVerify) {

      // Besides null and "", this treats the JSON-style empty markers "\"\"", "{}", "[]" and
      // "null" as empty.
      return (TextUtils.isEmpty(stringToVerify)) ||
              stringToVerify.equals("\"\"") || // jsonString specific check
              stringToVerify.equals("{}") || // Empty Json object
              stringToVerify.equals("[]") || // Empty JSON array
              stringToVerify.equals("null"); // For literal "null" string
   }

   public static boolean isJson(String jsonString) {

      // Perform a basic check for JSON object or array delimiters
      return !TextUtils.isEmpty(jsonString) && ((jsonString.startsWith("{") || jsonString.startsWith("["))
              && (jsonString.endsWith("}") || jsonString.endsWith("]")));
   }

   /**
    * Check string is Phone number
    *
    * @param phoneNumber Phone number string
    * @return true if string is valid phone number
    */
   public static boolean isPhoneNumber(String phoneNumber) {
      // Non-digits are stripped first, so "(555) 123-4567" is checked as ten digits. Exactly 10
      // digits are required, even when the pattern also matches.
      phoneNumber = ExtentionsKt.clearNonNumericCharacters(phoneNumber);

      return PHONE_NUMBER_PATTERN.matcher(phoneNumber).matches() && phoneNumber.length() == 10;
   }

   /**
    * This method checks whether a transaction is still with in completion threshold.
    *
    * @param transaction Original pre-authorize transaction
    * @return returns true if completable
    */
   public static boolean isPreauthTransactionCompletable(ReceiptPreAuthTransaction transaction) {

      Calendar today = Calendar.getInstance();
      Calendar transactionDay = Calendar.getInstance();

      // getDate must not be null.
      transactionDay.setTimeInMillis(transaction.getDate().getTime());

      // Completable for less than 7 days
      return TimeUnit.MILLISECONDS.toDays(Math.abs(today.getTimeInMillis() - transactionDay.getTimeInMillis())) < 7L;
   }

   /**
    * Voidability of a transaction is determined by the stored processor. The daily void cutoff
    * (device local time) is 5 PM for GLB and 10 PM for all other processors.
    *
    * @param transaction Original transaction that needs to be checked for voidability.
    * @return true if voidable.
    */
   public static boolean isTransactionVoidableWithConsideringProcessor(ReceiptTransaction transaction) {
      // Get the processor that was used to process current transactions
      LoginApi loginApi = KoinJavaComponent.get(LoginApi.class);
      Processor processor = loginApi.getStoredProcessor();

      // Today's void cutoff time
      Calendar elavonVoidThreshold = Calendar.getInstance();

      // Set voidable limit based on processor
      if (processor == Processor.GLB) {
         elavonVoidThreshold.set(Calendar.HOUR_OF_DAY, 17);
      } else {
         elavonVoidThreshold.set(Calendar.HOUR_OF_DAY, 22); // all other processors
      }

      elavonVoidThreshold.set(Calendar.MINUTE, 0);
      elavonVoidThreshold.set(Calendar.SECOND, 0);
      elavonVoidThreshold.set(Calendar.MILLISECOND, 0);

      Calendar currentDate = Calendar.getInstance();

      Calendar yesterday = Calendar.getInstance();
      yesterday.add(Calendar.DATE, -1);

      Calendar transactionDate = Calendar.getInstance();
      transactionDate.setTimeInMillis(transaction.getDate().getTime());

      boolean isToday = (currentDate.get(Calendar.YEAR) == transactionDate.get(Calendar.YEAR) &&
              currentDate.get(Calendar.MONTH) == transactionDate.get(Calendar.MONTH) &&
              currentDate.get(Calendar.DATE) == transactionDate.get(Calendar.DATE));

      boolean isYesterday = (yesterday.get(Calendar.YEAR) == transactionDate.get(Calendar.YEAR) &&
              yesterday.get(Calendar.MONTH) == transactionDate.get(Calendar.MONTH) &&
              yesterday.get(Calendar.DATE) == transactionDate.get(Calendar.DATE));

      // A transaction made today stays voidable only while it and the current time are on the same
      // side of today's cutoff. For example, with a 22:00 cutoff, a sale at 21:00 can be voided
      // until 22:00. After that, it can no longer be voided.
      if (isToday && transactionDate.before(elavonVoidThreshold) && currentDate.before(elavonVoidThreshold)) {
         // Made today before the cutoff and the cutoff has not passed yet
         return true;
      } else if (isToday && transactionDate.after(elavonVoidThreshold) && currentDate.after(elavonVoidThreshold)) {
         // Made today after the cutoff and it is still after the cutoff
         return true;
      } else if (isYesterday && currentDate.before(elavonVoidThreshold)) {
         // Made yesterday after yesterday's cutoff and today's cutoff has not passed yet
         Calendar yesterdayElavonVoidThreshold = Calendar.getInstance();
         yesterdayElavonVoidThreshold.set(Calendar.HOUR_OF_DAY, elavonVoidThreshold.get(Calendar.HOUR_OF_DAY));
         yesterdayElavonVoidThreshold.set(Calendar.MINUTE, 0);
         yesterdayElavonVoidThreshold.set(Calendar.SECOND, 0);
         yesterdayElavonVoidThreshold.set(Calendar.MILLISECOND, 0);
         // The hour is set before the date is moved back one day, so the threshold lands on
         // yesterday at the cutoff hour.
         yesterdayElavonVoidThreshold.add(Calendar.DATE, -1);

         if (transactionDate.after(yesterdayElavonVoidThreshold)) {
            return true;
         }
      }

      // Any transaction older than yesterday is never voidable.
      return false;
   }

   public static boolean isValidResponse(final String jsonString) {
      final ConnectionServiceUtil serviceUtil = KoinJavaComponent.get(ConnectionServiceUtil.class);

      // Check it is simply not null first
      return (jsonString != null) &&

              // Not empty and not a literal "null" or empty JSON
              !isEmpty(jsonString) &&

              // Perform a basic check for JSON
              isJson(jsonString) &&

              // The response is JSON, but it must not contain an error message
              TextUtils.isEmpty(serviceUtil.getErrorMessageFromJson(jsonString));
   }

   /**
    * Returns the Luhn digit sum, not a pass or fail result. Digits are taken from the right, and
    * every second one is doubled, with a doubled value of 10 to 18 counted as its two digits. For
    * example, "79927398713" sums to 70, and a sum divisible by 10 passes. Any non-digit character
    * returns 1, which is never divisible by 10.
    */
   private static int luhnAlgorithm(String cardNo) {
      int nDigits = cardNo.length();

      int sum = 0;

      boolean isSecond = false;
      for (int i = nDigits - 1; i >= 0; i--) {
         int d;
         try {
            d = Integer.parseInt(cardNo.substring(i, i + 1));
         } catch (NumberFormatException nfe) {
            return 1;
         }

         if (isSecond) {
            d = d * 2;
         }

         // Splitting into tens and units turns a doubled 16 into 1 + 6 = 7.
         sum += d / 10;
         sum += d % 10;

         isSecond ^= true;
      }

      return sum;

   }

   @VisibleForTesting
   public static boolean showMap(Double latitude, Double longitude) {
      if (latitude == null || longitude == null) {
         return false;
      } else {
         // A point at exactly 0,0 is treated as no location.
         return latitude != 0 || longitude != 0;
      }
   }

   /**
    * Verifies that the string is numeric, not negative and at most 5 characters
    *
    * @param streetNumber (String) - Street number that needs validation
    * @return True / False. - If string is numeric and at most 5 characters.  <br><br>
    */
   public static boolean validateBillingStreetNumber(String streetNumber) {

      // Must Be A Non Null, Non Empty String Of Up To 5 Characters //*************************
      if (streetNumber == null || TextUtils.isEmpty(streetNumber) || streetNumber.trim().length() > 5) {
         return false;
      }

      try { // NumberFormatException

         int numericValue = Integer.parseInt(streetNumber);

         int MIN_VALUE = 0;

         // Not Negative //**************************************************************

         if (numericValue >= MIN_VALUE) {
            return true;
         }

      } catch (NumberFormatException nfe) {
         return false;
      }

      return false;
   }

   /**
    * validates the credit card number
    *
    * @param creditCardNumber card number string
    * @return true if numeric and shorter than the maximum length
    */
   public static boolean validateCreditCard(String creditCardNumber) {
      if (creditCardNumber == null || creditCardNumber.isEmpty()) {
         return false;
      }

      final int MAX_CREDIT_CARD_LENGTH = 26;

      // Use try/catch because validation is not using regex
      // Try to parse the creditCardNumber to a BigInteger.
      try {
         // Accepts whatever BigInteger can parse, and length is capped at 25 characters.
         new BigInteger(creditCardNumber);
      } catch (NumberFormatException e) {
         // The credit card number is a non-numeric string
         return false;
      }

      // Must be shorter than the maximum characters
      return creditCardNumber.length() < MAX_CREDIT_CARD_LENGTH;
   }


   /**
    * validateDecimal - Validates that the given string is a Decimal
    *
    * @param inDecimal (String) - Decimal string <br/><br>
    * @return boolean representing if the given string is a decimal  <br/><br>
    */
   public static boolean validateDecimal(String inDecimal) {
      if (inDecimal == null || inDecimal.isEmpty()) {
         return false;
      }
      Pattern regexpDecimal = Pattern.compile(DECIMAL_NUMBER_PATTERN);
      Matcher matcher = regexpDecimal.matcher(inDecimal);
      return matcher.matches();
   }

   /**
    * Validates the email address, returns a boolean.
    *
    * @param emailAddress (String) - Email string that needs to be validated.
    * @return true/false.  <br><br>
    */
   public static boolean validateEmail(String emailAddress) {

      // Must - Not Null And Not 0 Length //********************************************* *

      if (emailAddress == null || emailAddress.isEmpty()) {
         return false;
      }

      return Validator.isEmailAddress(emailAddress);

   }

   /**
    * validateExpDate - Checks that the string is a valid date for a credit card expiration.
    *
    * @param inDate (String) - Will always be in the format MMYY (4 digits) such as 0116 (for January 2016).  <br><br>
    *               <p>
    *               E.g. - A String object of "0516".
    *               <br><br>
    * @return true/false.  <br><br>
    */
   public static boolean validateExpDate(String inDate) {
      final String DATE_FORMAT = "MMyy";

      // Must Be 4 Characters //*******************************************************

      if (inDate == null || inDate.length() != 4) {
         return false;
      }

      // Extract MM and yy //*********************************************************

      try { // NumberFormatException

         // A non-digit in either half throws NumberFormatException and returns false.
         int expMonth = Integer.parseInt(inDate.substring(0, 2));
         int expYear = Integer.parseInt(inDate.substring(2, 4));

         Calendar currentTime = Calendar.getInstance(); // Current Date
         // MIN_YEAR is the last two digits of the current four-digit year, compared against the
         // two-digit card year.
         final int MIN_YEAR = Integer.parseInt(String.valueOf(currentTime.get(Calendar.YEAR)).substring(2, 4)); // Current two-digit year
         final int MAX_YEAR = 99; // Only Valid If Not Value Greater Than 2099

         final int MIN_MONTH = 1;
         final int MAX_MONTH = 12;

         if (expMonth < MIN_MONTH || expMonth > MAX_MONTH) {
            return false;
         }

         if (expYear < MIN_YEAR || expYear > MAX_YEAR) {
            return false;
         }


         currentTime = Calendar.getInstance();
         int month = currentTime.get(Calendar.MONTH) + 1;
         // A card that expires in the current month is still valid. Only earlier months of the
         // current year are rejected.
         if (expYear == MIN_YEAR && expMonth < month) {
            return false;
         }


      } catch (NumberFormatException nfe) {
         return false;
      }

      // Verify Date //****************************************************************

      try { // ParseException

         SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
         // After the range checks, this parse mainly rejects text that SimpleDateFormat cannot
         // read as MMyy.
         format.parse(inDate); // Don't Actually Need The Return Value, Just Need The ParseException To Be Tested

         return true;

      } catch (ParseException e) {
         NABLog.e(TAG, e);

         return false;
      }

   }

   /**
    * Validates the integer
    *
    * @param inInteger (String)   - String containing a potential integer.
    * @return            If string is null or empty - false. Otherwise whether it contains only digits. <br><br>
    */
   public static boolean validateInteger(String inInteger) {
      if (inInteger == null || inInteger.isEmpty()) {
         return false;
      }
      Pattern regexpInteger = Pattern.compile(INTEGER_PATTERN);
      Matcher matcher = regexpInteger.matcher(inInteger);
      return matcher.matches();
   }

   /**
    * validateLastFour - Validates that the given string represents the last 4 digits of a credit card.
    *
    * @param lastFour (String) - String to be validated. <br/><br>
    * @return boolean (True/False) representing if value is a valid last 4 digits of a credit card.  <br><br>
    */
   public static boolean validateLastFour(String lastFour) {
      //NULL or EMPTY STRING
      if (lastFour == null || lastFour.isEmpty()) {
         return false;
      }

      // Trimmed before the length check, so " 1234 " passes as 1234. Leading zeros such as "0042"
      // are valid.
      lastFour = lastFour.trim();

      // If Not Exactly 4 Characters //*************************************************

      if (4 != lastFour.length()) {
         return false;
      }

      // Must Be Positive Numeric //***************************************************

      final int MIN_VALUE = 0; // The Minimum Start Value For A Last 4 Digits (0000)
      final int MAX_VALUE = 9999; // The Maximum End Value For A Last 4 Digits

      try { //NumberFormatException
         int numericValue = Integer.parseInt(lastFour);
         if (numericValue >= MIN_VALUE && numericValue <= MAX_VALUE) {
            return true;
         }
      } catch (NumberFormatException nfe) {
         return false;
      }


      return false; // Otherwise, return false
   }

   /**
    * validate a non-negative numeric string
    *
    * @param inPercent percent string
    * @return true if the string matches the percent format
    */
   public static boolean validatePercent(String inPercent) {
      if (inPercent == null || inPercent.isEmpty()) {
         return false;
      }
      Pattern regexpPercent = Pattern.compile(PERCENT_PATTERN);
      Matcher matcher = regexpPercent.matcher(inPercent);
      return matcher.matches();

   }

   /**
    * validate a numeric phone string
    *
    * @param inPhoneRate phone string
    * @return true if the string is a valid phone number
    */
   public static boolean validatePhone(String inPhoneRate) {
      if (inPhoneRate == null || inPhoneRate.isEmpty()) {
         return false;
      }
      // Removes the literal "???" before the phone check.
      inPhoneRate = inPhoneRate.replace("???", "");

      return isPhoneNumber(inPhoneRate);
   }

   /**
    * Validates that the given string is a valid price
    *
    * @param inPrice (String) - Price string that needs to be validated.
    * @return boolean - true/false  <br><br>
    */
   public static boolean validatePrice(String inPrice) {
      if (inPrice == null || inPrice.isEmpty()) {
         return false;
      }
      Pattern regexpPrice = Pattern.compile(PRICE_PATTERN);
      Matcher matcher = regexpPrice.matcher(inPrice);
      return matcher.matches();
   }

   public static boolean validateSecurityCode(@Nullable final String inputText) {
      // Trimmed before matching, so surrounding spaces are allowed. Only 3 or 4 digits pass.
      return inputText != null && inputText.trim().matches(CVV_PATTERN);
   }

   /**
    * ZIP CODE FORMAT:  <br/><br>
    * 00000-0000  <br/><br>
    *
    * @param inZipCode (String) - string to be validated
    * @return True/False representing if the ZIP code is a valid format. If string is null, empty or does not match the format false  <br><br>
    */
   public static boolean validateZipCode(String inZipCode) {
      // Cannot Be Null Or Empty //****************************************************
      if (TextUtils.isEmpty(inZipCode)) {
         return false;
      }

      Pattern regexpZipCode = Pattern.compile(ZIPCODE_PATTERN);
      Matcher matcher = regexpZipCode.matcher(inZipCode);

      return matcher.matches();
   }

   public static boolean validateZipWithoutSeparator(String zip) {
      // Checks length only, with no digit check, and null throws.
      return zip.length() == 5 || zip.length() == 9;
   }
}
