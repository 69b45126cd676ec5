/*
 * Holds one payment card's data as an ORMLite row and as an Android Parcelable. Each constructor
 * matches one way a card reaches the app: EMV chip data, swiped or contactless track data, keyed
 * entry, barcode input, or a bare last four. The last four, card holder name, full and masked PAN
 * and expiration date are stored encrypted through a CryptoService resolved from Koin, and their
 * getters decrypt on every call; CVV, ZIP, barcode and PIN data are stored as given. The card
 * network is inferred from a PAN by testing network patterns in a fixed order, and predicates over
 * the input type let callers pick a processing path. The Parcelable section writes and reads
 * fields in one shared order and passes the encrypted values through unchanged.
 */
package com.jalrorex.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.model.reader.EmvTLVData;
import com.jalrorex.api.security.core.CryptoService;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.device.ReaderBrand;
import com.jalrorex.domain.payments.CreditCardNetwork;
import com.jalrorex.domain.payments.CreditCardNetworkKt;
import com.jalrorex.domain.payments.InputType;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import java.util.Locale;
import java.util.Map;

import org.koin.java.KoinJavaComponent;

/**
 * The underscore fields used but not declared here, such as _last_four, _input_type and
 * _credit_card_network, come from DbCreditCard, and the constructors set them directly.
 */
@DatabaseTable(tableName = "credit_cards")
public class CreditCard extends DbCreditCard implements Parcelable {

    /**
     * Log tag used when the chip constructor fails to parse an expiration date.
     */
    private static final String TAG = CreditCard.class.getSimpleName();

    /**
     * Added to a two-digit expiry year in the swipe constructor, so year digits 27 become 2027,
     * and every two-digit year maps into 2000 to 2099.
     */
    public static final int EXPIRATION_DATE_BASE_YEAR = 2000;

    /**
     * Static counter shared by all instances and never reset here. The two test-drive constructors
     * advance it differently: the reader constructor uses the value and then increments it, while
     * the chip constructor increments first. Starting from 1000, a reader card gets 1000, and a
     * chip card built after it gets 1002.
     */
    private static int mTestDriveContactLessLast4 = 1000;

    public enum ProcessType {
        CREDIT,
        DEBIT
    }

    /**
     * Resolved from Koin when each instance is created, including cards rebuilt from a parcel, so
     * Koin must be started before any CreditCard is built. Field initializers run before every
     * constructor body, so the constructors can already encrypt.
     */
    private final CryptoService cryptoService = KoinJavaComponent.get(CryptoService.class);
    /**
     * Consulted on every getShouldUseEMV() call.
     */
    private final LoginApi loginApi = KoinJavaComponent.get(LoginApi.class);

    private String _barcode;
    private String _transactionDevice;
    /**
     * Stored as given. isContainsPinData() needs both this field and the PIN key to be non-empty.
     */
    private String _encryptedPinBlock;
    private String _pinKey;
    /**
     * Holds -1 until setPaymentInputChannel is called, and travels through the parcel as an int.
     */
    private int _paymentInputChannel;
    /**
     * The second character of this string decides getIsSignatureRequired(). The constructors start
     * it as empty, never null.
     */
    private String _cvmResults;
    /**
     * Used by getIsSignatureRequired() only when the CVM results are shorter than two characters.
     * It is not written to the parcel, so a rebuilt card starts with false.
     */
    private boolean isSignatureRequired;
    /**
     * _fullPan and _maskedPan hold encrypted text. Test them with the exist checks and read them
     * through the decrypting getters.
     */
    private String _fullPan;
    private String _maskedPan;
    private String _zip;
    private String _billingStreetNumber;
    private String _cvv;
    /**
     * getShouldUseEMV() can clear this when the processor is not EMV capable.
     */
    private boolean _shouldUseEMV;
    private boolean _isQuickEmv;
    private boolean _isAskedForPin;
    private boolean _isAskedForDebitOrCreditCard;
    /** The host's answer to a check of this card, by field ("transactionResponse": its result code); null when none came. */
    @Nullable
    private Map<String, Object> _first100TOR;
    /** The result code of the card check ("001" when the host gave none). */
    private String _txnResultCode;

    /**
     * Sets non-null defaults so string checks such as getIsSignatureRequired() and
     * isContainsPinData() work on any card. Every other constructor chains here, either directly
     * or through another constructor.
     */
    public CreditCard() {
        _barcode = "";
        _transactionDevice = "";
        _encryptedPinBlock = "";
        _pinKey = "";
        _paymentInputChannel = -1;
        _cvmResults = "";
        isSignatureRequired = false;
    }

    /**
     * Does nothing when the card is null or the string is empty, so any network already set is
     * kept. Otherwise the string is matched as a PAN, and a value that fits no pattern sets OTHER.
     */
    public static void detectAndSetCreditCardNetwork(CreditCard creditCard, String iccData) {
        if (creditCard != null && !TextUtils.isEmpty(iccData)) {
            creditCard.setCreditCardNetwork(detectCreditCardNetworkFromPAN(iccData));
        }
    }

    /**
     * Returns the first network whose pattern matches the whole PAN, since String.matches needs a
     * full match. The order tested is VISA, MASTERCARD, AMEX, DISCOVER, DINERS_CLUB, JCB, so
     * reordering changes the result for any PAN two patterns accept. Null, empty or unmatched
     * input gives OTHER. The masked-PAN constructors remove dashes before calling.
     */
    public static CreditCardNetwork detectCreditCardNetworkFromPAN(String pan) {

        CreditCardNetwork creditCardNetwork = CreditCardNetwork.OTHER;

        if (TextUtils.isEmpty(pan))
            return creditCardNetwork;

        if (pan.matches(CreditCardNetwork.VISA.getPattern()))
            return CreditCardNetwork.VISA;
        else if (pan.matches(CreditCardNetwork.MASTERCARD.getPattern()))
            return CreditCardNetwork.MASTERCARD;
        else if (pan.matches(CreditCardNetwork.AMEX.getPattern()))
            return CreditCardNetwork.AMEX;
        else if (pan.matches(CreditCardNetwork.DISCOVER.getPattern()))
            return CreditCardNetwork.DISCOVER;
        else if (pan.matches(CreditCardNetwork.DINERS_CLUB.getPattern()))
            return CreditCardNetwork.DINERS_CLUB;
        else if (pan.matches(CreditCardNetwork.JCB.getPattern()))
            return CreditCardNetwork.JCB;

        return creditCardNetwork;
    }

    /**
     * @param icc             icc data
     * @param emvTLVData      emvTLVData
     * @param reader_brand    reader_brand
     */
    public CreditCard(String icc, EmvTLVData emvTLVData, ReaderBrand reader_brand) {

        // Builds a contact EMV card from chip TLV data, so emvTLVData must be non-null. The EMV
        // flag is set here, but getShouldUseEMV() can still clear it.
        this();

        _icc_data = icc;
        _shouldUseEMV = true;
        _input_type = InputType.EMV;
        _reader_brand = reader_brand;
        final String cardHolderName = emvTLVData.getCardHolderName();

        // The card holder name arrives hex encoded and is decoded to characters before it is
        // encrypted.
        if (cardHolderName != null) {
            _raw_name = cryptoService.aesEncrypt(convertHexToString(cardHolderName),null);
        }

        final String maskedPAN = emvTLVData.getMaskedPAN();

        if (!TextUtils.isEmpty(maskedPAN)) {
            // The last four are the final four characters of the masked PAN as given, dashes
            // included. A non-empty masked PAN shorter than four characters makes substring throw.
            _last_four = cryptoService.aesEncrypt(maskedPAN.substring(maskedPAN.length() - 4),null);
            // Network detection needs more than four characters. With exactly four, this
            // constructor leaves the network unset.
            if (maskedPAN.length() > 4) {
                _credit_card_network = detectCreditCardNetworkFromPAN(maskedPAN.replaceAll("-", ""));
            }
        } else {
            // With no masked PAN, the last four are left as a plain empty string and the network
            // is forced to OTHER.
            _last_four = "";
            _credit_card_network = CreditCardNetwork.OTHER;
        }
    }

    public CreditCard(String lastFour, String rawName) {
        this();
        // Both values are encrypted as passed. The name is not hex decoded here, unlike in the
        // reader constructors, and the last four are not cut down to four characters.
        _last_four = cryptoService.aesEncrypt(lastFour,null);
        _raw_name = cryptoService.aesEncrypt(rawName,null);
    }

    /**
     * @param rawName         card holder name, hex encoded
     * @param ksn             ksn
     * @param encrypted_track track data
     * @param icc             icc data
     * @param inputType       input type
     * @param reader_brand    reader brand
     * @param maskedPan       masked pan
     */
    public CreditCard(String rawName, String ksn, String encrypted_track, String icc, InputType inputType, ReaderBrand reader_brand, String maskedPan) {
        // Builds a card from reader track or chip output. The format id is always -10 on this
        // path, so isPartialTrackFormatId() is false for these cards.
        this();
        _input_type = inputType;
        if (rawName != null) {
            _raw_name = cryptoService.aesEncrypt(convertHexToString(rawName),null);
        }
        _ksn = ksn;
        _format_id = "-10";
        _encrypted_track = encrypted_track;
        _icc_data = icc;
        _reader_brand = reader_brand;

        // A non-empty masked PAN is stored encrypted and supplies the last four. If it is longer
        // than four characters, it also supplies the network after dashes are removed.
        if (!TextUtils.isEmpty(maskedPan)) {
            setMaskedPan(maskedPan);
            _last_four = cryptoService.aesEncrypt(maskedPan.substring(maskedPan.length() - 4),null);
            if (maskedPan.length() > 4) {
                _credit_card_network = detectCreditCardNetworkFromPAN(maskedPan.replaceAll("-", ""));
            }
        }

        // In test drive the network becomes OTHER and the last four come from the static counter,
        // so successive cards get distinct last fours.
        final GeneralApi generalApi = KoinJavaComponent.get(GeneralApi.class);

        if (generalApi.isTestDrive()) {
            _credit_card_network = CreditCardNetwork.OTHER;
            _last_four = cryptoService.aesEncrypt(Integer.toString(mTestDriveContactLessLast4),null);
            mTestDriveContactLessLast4++;
        } else {
            // Outside test drive, any masked PAN of four or more characters supplies the last
            // four.
            if (maskedPan != null && maskedPan.length() >= 4) {
                _last_four = cryptoService.aesEncrypt(maskedPan.substring(maskedPan.length() - 4),null);
            }
        }
    }

    /**
     * pan must be non-null. The last four are taken only when the PAN has at least four
     * characters, otherwise they stay unset. The full PAN is always stored encrypted.
     */
    public CreditCard(String pan, boolean setLastFour) {
        this();
        if (pan.length() >= 4) {
            _last_four = cryptoService.aesEncrypt(pan.substring(pan.length() - 4),null);
        }
        _fullPan = cryptoService.aesEncrypt(pan,null);
    }

    public CreditCard(@NonNull String pan, @NonNull String expirationDate, @NonNull String ksn, @NonNull String cvv, @NonNull String zip, @NonNull String billingStreet) {
        // Keyed card with a KSN. Unlike the five-argument keyed constructor, this one does not set
        // the input type. The expiration date is encrypted exactly as given, without reformatting.
        this(pan, true);
        setExpirationDate(expirationDate);
        _ksn = ksn;
        _cvv = cvv;
        _zip = zip;
        _billingStreetNumber = billingStreet;
        if (!TextUtils.isEmpty(pan)) {
            _credit_card_network = detectCreditCardNetworkFromPAN(pan);
        }
    }

    /**
     * Encrypts the value as given as the last four. The chip constructor passes the PAN's final
     * four characters here.
     */
    public CreditCard(String lastFour) {
        this();
        _last_four = cryptoService.aesEncrypt(lastFour,null);
    }

    public CreditCard(String pan, String rawName, String encrypted_track, String ksn,
                      String format_id, String expiration_date, String partial_track,
                      String cryptogram, ReaderBrand reader_brand) {

        // Swipe overload that delegates with InputType.SWIPED.
        this(pan, rawName, encrypted_track, ksn, format_id, expiration_date, partial_track, cryptogram, reader_brand, InputType.SWIPED);
    }

    public CreditCard(String pan, String rawName, String encrypted_track,
                      String ksn, String format_id, String expiration_date,
                      String partial_track, String cryptogram,
                      ReaderBrand reader_brand, InputType inputType) {
        // Chains to the last-four-and-name constructor, so the pan argument is encrypted whole
        // into the last-four field and rawName is encrypted without hex decoding. No full PAN is
        // stored and no network is detected here.
        this(pan, rawName);

        _encrypted_track = encrypted_track;
        _ksn = ksn;
        _format_id = format_id;

        // Reads the date as MMYY: the first two characters are the month and the rest is a year
        // offset from 2000. The expiry is stored as midnight UTC on the first of that month, in
        // ISO offset form. isExpValid() only needs two characters, so a two-character value leaves
        // an empty year and the NumberFormatException is caught. A month outside 1 to 12 raises
        // DateTimeException, which is also caught.
        if (isExpValid(expiration_date)) {
            try {
                final String month = expiration_date.substring(0, 2);
                final LocalDate expDate = LocalDate.of(
                        EXPIRATION_DATE_BASE_YEAR + Integer.parseInt(expiration_date.substring(2)), Integer.parseInt(month), 1);
                final ZonedDateTime expirationDateAsStartOfMonthAtUTC = expDate.atStartOfDay(ZoneId.of("UTC"));
                setExpirationDate(expirationDateAsStartOfMonthAtUTC.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            } catch (DateTimeException | NumberFormatException e) {
                // Expiration date will not be set, leaving the field as null
            }
        }

        _partial_track = partial_track;

        // A cryptogram whose first character is 6 or 2 marks the card for EMV. Any other or null
        // cryptogram leaves the flag false, and the cryptogram itself is not stored by this
        // constructor.
        if (cryptogram != null && (cryptogram.startsWith("6") || cryptogram.startsWith("2"))) {
            _shouldUseEMV = true;
        }
        _input_type = inputType;
        _reader_brand = reader_brand;
    }

    /**
     * Used for keyed transactions.
     */
    public CreditCard(String pan, String expirationDate, String postal, String street, String cvv) {
        // Keyed entry like the six-argument constructor but without a KSN. It sets
        // InputType.KEYED, so isKeyed() and isMagSwipeOrKeyed() return true.
        this(pan, true);
        setExpirationDate(expirationDate);
        _zip = postal;
        _billingStreetNumber = street;
        _cvv = cvv;
        _input_type = InputType.KEYED;
        if (!TextUtils.isEmpty(pan)) {
            _credit_card_network = detectCreditCardNetworkFromPAN(pan);
        }
    }

    /**
     * Stores the scanned input and the reader string plainly. No PAN, last four or network is
     * derived, and isBarcode() holds only when inputType is BARCODE.
     */
    public CreditCard(String input, String reader, InputType inputType) {
        this();
        _barcode = input;
        _transactionDevice = reader;
        _input_type = inputType;
    }

    public CreditCard(String pan, String rawName, String ksn, String encryptedTrack, String icc,
                      String expirationDate, String applicationId, String cryptogram,
                      InputType inputType, ReaderBrand readerBrand) {
        // Chip constructor. pan must be non-null with at least four characters, because its final
        // four are passed on before any check; the later isEmpty test only guards network
        // detection.
        this(pan.substring(pan.length() - 4));
        _input_type = inputType;
        if (rawName != null) {
            _raw_name = cryptoService.aesEncrypt(convertHexToString(rawName),null);
        }
        _ksn = ksn;
        _format_id = "-10";
        _encrypted_track = encryptedTrack;
        _icc_data = icc;
        // Stores an encrypted empty expiration first, so the field is filled even when the date
        // below is null or fails to parse.
        setExpirationDate("");
        _application_id = applicationId;
        _cryptogram = cryptogram;
        _shouldUseEMV = true;
        _reader_brand = readerBrand;

        // With the yyMMdd pattern, a two-digit year parses into 2000 to 2099, which matches
        // EXPIRATION_DATE_BASE_YEAR on the swipe path.
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyMMdd", Locale.US);
        if (expirationDate != null) {
            try {
                // A four digit date has no day, so the first of the month is used
                final String fullDate = expirationDate.length() == 4 ? expirationDate + "01" : expirationDate;
                final DateTimeFormatter isoFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
                // Midnight on the parsed day, placed in UTC and formatted with
                // ISO_OFFSET_DATE_TIME, the same form the swipe path stores.
                final ZonedDateTime expirationDateAtUTC = LocalDate.parse(fullDate, formatter).atStartOfDay().atZone(ZoneId.of("UTC"));
                if (expirationDateAtUTC != null) {
                    setExpirationDate(isoFormatter.format(expirationDateAtUTC));
                }
            } catch (DateTimeParseException e) {
                // A parse failure is logged, and the empty expiration set above stays.
                NABLog.e(TAG, e);
            }
        }

        if (!TextUtils.isEmpty(pan)) {
            _credit_card_network = detectCreditCardNetworkFromPAN(pan);
        }

        final GeneralApi generalApi = KoinJavaComponent.get(GeneralApi.class);

        // In test drive the network is forced to OTHER and the counter is advanced before use,
        // unlike in the reader constructor.
        if (generalApi.isTestDrive()) {
            _credit_card_network = CreditCardNetwork.OTHER;
            final int testDriveLastFour = ++mTestDriveContactLessLast4;
            _last_four = cryptoService.aesEncrypt(Integer.toString(testDriveLastFour),null);
        }
    }

    public CreditCard(InputType inputType, ReaderBrand readerBrand) {
        this();
        _input_type = inputType;
        _reader_brand = readerBrand;
    }

    /**
     * Stores reader output without decoding it. No name, last four, network or expiration is
     * derived.
     */
    public CreditCard(InputType inputType, ReaderBrand readerBrand, String encryptedTrack, String ksn, String icc) {
        this();
        _input_type = inputType;
        _reader_brand = readerBrand;
        _encrypted_track = encryptedTrack;
        _ksn = ksn;
        _icc_data = icc;
    }

    /**
     * Reads fields in exactly the order writeToParcel() writes them, so a change to one must be
     * mirrored in the other. Encrypted fields are assigned directly, not through setters, so they
     * are not encrypted twice.
     */
    public CreditCard(Parcel parcel) {
        this();
        _expiration_date = parcel.readString();
        _last_four = parcel.readString();
        _raw_name = parcel.readString();
        _encrypted_track = parcel.readString();
        _ksn = parcel.readString();
        _format_id = parcel.readString();
        _partial_track = parcel.readString();
        _fullPan = parcel.readString();
        _maskedPan = parcel.readString();
        _zip = parcel.readString();
        _billingStreetNumber = parcel.readString();
        _cvv = parcel.readString();
        // The input type is written by name, so valueOf restores the same constant.
        _input_type = InputType.valueOf(parcel.readString());
        _paymentInputChannel = parcel.readInt();
        // Booleans travel as the strings true and false and are parsed back.
        _shouldUseEMV = Boolean.parseBoolean(parcel.readString());
        _isQuickEmv = Boolean.parseBoolean(parcel.readString());
        _is_debit = Boolean.parseBoolean(parcel.readString());
        _isAskedForPin = Boolean.parseBoolean(parcel.readString());
        _isAskedForDebitOrCreditCard = Boolean.parseBoolean(parcel.readString());
        _icc_data = parcel.readString();
        // The network name goes through toCreditCardNetwork. writeToParcel writes OTHER in place
        // of a null network.
        _credit_card_network = CreditCardNetworkKt.toCreditCardNetwork(parcel.readString());
        _application_id = parcel.readString();
        _cryptogram = parcel.readString();
        _chip_condition_code = parcel.readString();
        _encryptedPinBlock = parcel.readString();
        _pinKey = parcel.readString();
        _barcode = parcel.readString();
        _transactionDevice = parcel.readString();
        // The reader brand travels as a Serializable, matching writeSerializable.
        _reader_brand = (ReaderBrand) parcel.readSerializable();
        _reader_serial_number = parcel.readString();
        _cvmResults = parcel.readString();
    }

    /**
     * Encrypts before storing, keeping _fullPan in the same encrypted form the constructors use.
     */
    private void setFullPan(String fullPan) {
        _fullPan = cryptoService.aesEncrypt(fullPan,null);
    }

    //region Utils
    public String convertHexToString(String hex) {

        // Turns each pair of hex digits into one char with that code, so the pair 41 gives char
        // code 65. The loop stops one short of the length, so an odd trailing digit is dropped. A
        // non-hex pair makes parseInt throw NumberFormatException, and null input throws before
        // the loop, which is why callers check for null first.
        StringBuilder sb = new StringBuilder();

        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for( int i=0; i<hex.length()-1; i+=2 ){

            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char)decimal);
        }

        return sb.toString();
    }
    //endregion

    //region Getters & Setters
    public String getApplicationId() {
        return _application_id;
    }

    public String getBarcode() {
        return _barcode;
    }

    public String getBillingStreet() {
        return _billingStreetNumber;
    }

    public boolean isKeyed() {
        return _input_type != null && _input_type == InputType.KEYED;
    }

    public String getCVMResults() {
        return _cvmResults;
    }

    public String getChipConditionCode() {
        return _chip_condition_code;
    }

    @Override
    public CreditCardNetwork getCreditCardNetwork() {
        return _credit_card_network;
    }

    public String getCvv() {
        return _cvv;
    }

    public String getEncryptedPinBlock() {
        return _encryptedPinBlock;
    }

    @Override
    public String getExpirationDate() {
        // Decrypts on every call. The stored text is either an ISO offset date-time from the
        // reader constructors or whatever the keyed constructors were given.
        return cryptoService.aesDecrypt(_expiration_date,null);
    }

    public String getFormatId() {
        return _format_id;
    }

    public String getFullPan() {
        // Decrypts on every call. Only the pan constructors and setFullPan() store a full PAN.
        return cryptoService.aesDecrypt(_fullPan,null);
    }

    public boolean getIsAskedForDebitOrCreditCard() {
        return _isAskedForDebitOrCreditCard;
    }

    public void setIsAskedForDebitOrCreditCard(boolean isAskedForDebitOrCreditCard) {
        _isAskedForDebitOrCreditCard = isAskedForDebitOrCreditCard;
    }

    public boolean getIsAskedForPin() {
        return _isAskedForPin;
    }

    public void setIsAskedForPin(boolean isAskedForPin) {
        _isAskedForPin = isAskedForPin;
    }

    public boolean getIsDebit() {
        return _is_debit;
    }

    public boolean getIsQuickEmv() {
        return _isQuickEmv;
    }

    public void setIsQuickEmv(boolean isQuickEmv) {
        _isQuickEmv = isQuickEmv;
    }

    public Boolean getIsSignatureRequired() {
        // Barcode and debit never need a signature; otherwise the CVM results decide when present
        boolean isBarcode = isBarcode();
        boolean isBarcodeOrDebit = isBarcode || getIsDebit();

        // When the CVM results have a second character, that character alone decides: 3, 5 or E
        // means a signature is needed, and the stored flag is ignored. For example, a swiped
        // credit card whose results have 5 as the second character returns true. With fewer than
        // two characters, the flag from setIsSignatureRequired() decides.
        if (!_cvmResults.isEmpty() && _cvmResults.length() > 1)
            return (_cvmResults.charAt(1) == '3' || _cvmResults.charAt(1) == '5' || _cvmResults.charAt(1) == 'E') && !isBarcodeOrDebit;
        return isSignatureRequired && !isBarcodeOrDebit;
    }

    public String getLastFour() {
        return cryptoService.aesDecrypt(_last_four,null);
    }

    public String getMaskedPan() {
        return cryptoService.aesDecrypt(_maskedPan,null);
    }

    public int getPaymentInputChannel() {
        return _paymentInputChannel;
    }

    public String getPinKey() {
        return _pinKey;
    }

    public String getRawName() {
        return cryptoService.aesDecrypt(_raw_name,null);
    }

    public String getTransactionDevice() {
        return _transactionDevice;
    }

    public String getZip() {
        return _zip;
    }

    public boolean getShouldUseEMV()  {
        // Side effect: when the processor is not EMV capable, the flag is cleared for good. Later
        // calls return false even if capability returns, until setShouldUseEMV() sets it again.
        if( !loginApi.getIsProcessorEmvCapable() ) _shouldUseEMV = false;
        return _shouldUseEMV;
    }

    public boolean isBarcode() {
        return _input_type != null && _input_type == InputType.BARCODE;
    }

    public boolean isCardHolderNameExist() {
        // Tests the stored encrypted text, not the decrypted name; the other exist checks below
        // work the same way.
        return !TextUtils.isEmpty(_raw_name);
    }

    public boolean isChipConditionCodeExist() {
        return !TextUtils.isEmpty(_chip_condition_code);
    }

    public boolean isContactEmv() {
        return _input_type != null && _input_type == InputType.EMV;
    }

    public boolean isContactEmvOrContactlessEmv() {
        return isContactEmv() || isContactlessEmv();
    }

    /**
     * An EMV device means one of the following is true:
     * - chip contact processor
     * - Contactless device running in EMV mode
     */
    public boolean isEmvOrContactless() {
        return isEmv() || isContactless();
    }

    /**
     * An EMV contact device is a device where the card is inserted into the device and requires an
     * EMV transaction using the contact version of EMV. This is not suppose to handle the contactless
     * version of EMV. That's done via calling isContactless().
     */
    public boolean isEmv() {
        return isContactEmv();
    }

    public boolean isContactless() {
        return isContactlessMSD() || isContactlessEmv();
    }

    public boolean isContactlessEmv() {
        // Contactless EMV also needs isICCDataExist(). A CONTACTLESS_EMV card without ICC data is
        // not contactless EMV, and because its type is not CONTACTLESS it is not contactless MSD
        // either, so isContactless() is false.
        return _input_type == InputType.CONTACTLESS_EMV && isICCDataExist();
    }

    public boolean isContactlessMSD() {
        return _input_type != null && _input_type == InputType.CONTACTLESS;
    }

    public boolean isContainsPinData() {
        return !TextUtils.isEmpty(_encryptedPinBlock) && !TextUtils.isEmpty(_pinKey);
    }

    public boolean isCreditCardNetworkDetected() {
        // A null network and OTHER both count as not detected.
        return _credit_card_network != null && _credit_card_network != CreditCardNetwork.OTHER;
    }

    public boolean isCvvExist() {
        return !TextUtils.isEmpty(_cvv);
    }

    public boolean isEbtMagSwipeOrKeyed() {
        // detectCreditCardNetworkFromPAN never returns EBT, so this is true only when the network
        // was set elsewhere, such as through setCreditCardNetwork() or a parcel.
        return isMagSwipeOrKeyed() && _credit_card_network == CreditCardNetwork.EBT;
    }

    public boolean isExpValid(String expDate) {
        // Accepts any string of two or more characters. It checks neither digits nor the month
        // range.
        return expDate != null && !expDate.isEmpty() && expDate.length() > 1;
    }

    public boolean isExpirationDateExist() {
        return !TextUtils.isEmpty(_expiration_date);
    }

    public boolean isFullOrMaskedPanExist() {
        return !TextUtils.isEmpty(_fullPan) || !TextUtils.isEmpty(_maskedPan);
    }

    public boolean isFullPanExist() {
        return !TextUtils.isEmpty(_fullPan);
    }

    public boolean isLastFourExist() {
        return !TextUtils.isEmpty(_last_four);
    }

    public boolean isMagSwipe() {
        return _input_type != null && _input_type == InputType.SWIPED;
    }

    public boolean isMagSwipeOrKeyed() {
        return isMagSwipe() || isKeyed();
    }

    public boolean isEmvContactlessOrMagSwipe() {
        return isEmvOrContactless() || isMagSwipe();
    }

    public boolean isMagSwipeOrKeyedCardOrBarcode() { return isMagSwipe() || isKeyed() || isBarcode(); }

    public boolean isMagSwipeOrEmv() { return isMagSwipe() || isEmv(); }

    public boolean isMaskedPanExist() {
        return !TextUtils.isEmpty(_maskedPan);
    }

    @Nullable
    public String getFullOrMaskedPan() {
        // Presence is judged on the encrypted fields, and the full PAN is preferred over the
        // masked one.
        if (isFullPanExist()) {
            return getFullPan();
        } else if (isMaskedPanExist()) {
            return getMaskedPan();
        } else {
            return null;
        }
    }

    public boolean isPartialTrackFormatId() {
        // Accepts the ids with and without a leading zero: 03, 07, 3 and 7. The reader
        // constructor's -10 never matches.
        return !TextUtils.isEmpty(_format_id) && (_format_id.equals("03") || _format_id.equals("07") || _format_id.equals("3") || _format_id.equals("7"));
    }

    //endregion

    //region Setters

    public void setBarcode(String _barcode) {
        this._barcode = _barcode;
    }

    public void setCVMResults(String CVMResults) {
        _cvmResults = CVMResults;
    }

    public void setCreditCardNetwork(CreditCardNetwork creditCardNetwork) {
        _credit_card_network = creditCardNetwork;
    }

    public void setEncryptedPinBlock(String _encryptedPinBlock) {
        this._encryptedPinBlock = _encryptedPinBlock;
    }

    public void setExpirationDate(String expiration_date) {
        // Every expiration write goes through here, so the field always holds encrypted text,
        // whatever format the caller passes.
        _expiration_date = cryptoService.aesEncrypt(expiration_date,null);
    }

    public void setInputType(InputType inputType) {
        _input_type = inputType;
    }

    public void setChipConditionCode(String chip_condition_code) {
        _chip_condition_code = chip_condition_code;
    }

    public void setIsDebit(boolean is_debit) {
        _is_debit = is_debit;
    }

    public void setIsSignatureRequired(Boolean isSignatureRequired) {
        this.isSignatureRequired = isSignatureRequired;
    }

    public void setMaskedPan(String maskedPan) {
        _maskedPan = cryptoService.aesEncrypt(maskedPan,null);
    }

    public void setPaymentInputChannel(int _paymentInputChannel) {
        this._paymentInputChannel = _paymentInputChannel;
    }

    public void setPinKey(String _pinKey) {
        this._pinKey = _pinKey;
    }

    public void setReaderBrand(ReaderBrand reader_brand) {
        _reader_brand = reader_brand;
    }

    public void setRawName(String raw_name) {
        // Encrypts as given, with no hex decoding, unlike the reader constructors.
        _raw_name = cryptoService.aesEncrypt(raw_name,null);
    }

    public void setShouldUseEMV(boolean shouldUseEMV) {
        _shouldUseEMV = shouldUseEMV;
    }
    //endregion

    //region Parcelable Section
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly. Encrypted fields are written
        // as stored, not decrypted. _input_type must be non-null because toString() is called on
        // it. isSignatureRequired, the card-check map and the result code are not written, so a
        // rebuilt card does not carry them.
        dest.writeString(_expiration_date);
        dest.writeString(_last_four);
        dest.writeString(_raw_name);
        dest.writeString(_encrypted_track);
        dest.writeString(_ksn);
        dest.writeString(_format_id);
        dest.writeString(_partial_track);
        dest.writeString(_fullPan);
        dest.writeString(_maskedPan);
        dest.writeString(_zip);
        dest.writeString(_billingStreetNumber);
        dest.writeString(_cvv);
        dest.writeString(_input_type.toString());
        dest.writeInt(_paymentInputChannel);
        dest.writeString(String.valueOf(_shouldUseEMV));
        dest.writeString(String.valueOf(_isQuickEmv));
        dest.writeString(String.valueOf(_is_debit));
        dest.writeString(String.valueOf(_isAskedForPin));
        dest.writeString(String.valueOf(_isAskedForDebitOrCreditCard));
        dest.writeString(_icc_data);
        // A null network is written as OTHER.
        if (_credit_card_network !=null) {
            dest.writeString(_credit_card_network.toString());
        } else {
            dest.writeString(CreditCardNetwork.OTHER.toString());
        }
        dest.writeString(_application_id);
        dest.writeString(_cryptogram);
        dest.writeString(_chip_condition_code);
        dest.writeString(_encryptedPinBlock);
        dest.writeString(_pinKey);
        dest.writeString(_barcode);
        dest.writeString(_transactionDevice);
        // Written with writeSerializable to match readSerializable in the Parcel constructor.
        dest.writeSerializable(_reader_brand);
        dest.writeString(_reader_serial_number);
        dest.writeString(_cvmResults);
    }

    @Nullable
    public Map<String, Object> getFirst100TOR() {
        // Returns the stored map itself.
        return _first100TOR;
    }

    public void setFirst100TOR(@Nullable Map<String, Object> first100TOR) {
        _first100TOR = first100TOR;
    }

    public String getTxnResultCode() {
        return _txnResultCode;
    }

    public void setTxnResultCode(String txnResultCode) {
        _txnResultCode = txnResultCode;
    }

    /**
     * Android uses this to rebuild cards from a parcel. createFromParcel delegates to the Parcel
     * constructor, which resolves its services from Koin.
     */
    public static final Parcelable.Creator<CreditCard> CREATOR
            = new Parcelable.Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        @Override
        @Nullable
        public CreditCard[] newArray(int size) {
            return null;
        }
    };
    //endregion
}
