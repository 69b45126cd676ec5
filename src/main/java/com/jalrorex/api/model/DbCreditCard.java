/*
 * Stores a card read as an ORMLite row in credit_cards. Its sensitive values are kept either in
 * plain form or encrypted with the injected CryptoService. pack encrypts the partial track, the
 * KSN and the ICC data in place, cutting the ICC data into 200-character chunks spread over the
 * ten _icc_data columns. unpack reverses each step and reassembles _icc_data. The getters return
 * whatever form the fields hold at the time, and getInputType can rewrite the stored input type
 * after asking LoginApi.
 */
package com.jalrorex.api.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.security.core.CryptoService;
import com.jalrorex.api.security.encryption.LocalEncryptionService;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.data.common.ExtraIccDataException;
import com.jalrorex.domain.device.ReaderBrand;
import com.jalrorex.domain.payments.CreditCardNetwork;
import com.jalrorex.domain.payments.InputType;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "credit_cards")
class DbCreditCard extends HasPk {

    private static final String TAG = "DbCreditCard";

    /**
     * Chunk count above which packIccData reports an ExtraIccDataException; with 200-character
     * chunks that means any ICC string longer than 1600 characters.
     */
    private static final int ICC_DATA_MAX_CHUNK = 8;
    private static final int ICC_DATA_CHUNK_SIZE = 200;
    /**
     * Number of _icc_data columns, which fixes the size of the encrypted array in both packIccData
     * and unpackIccData.
     */
    private static final int ICC_DATA_TOTAL_CHUNK = 10;

    /**
     * Both services are looked up through Koin every time an instance is built, including when
     * ORMLite uses the no-argument constructor to load rows.
     */
    private final CryptoService cryptoService = (CryptoService) KoinJavaComponent.get(CryptoService.class);
    private final LoginApi loginApi = (LoginApi) KoinJavaComponent.get(LoginApi.class);

    @DatabaseField
    protected String _expiration_date;
    @DatabaseField(canBeNull = false)
    protected boolean _is_debit;
    @DatabaseField
    protected String _last_four;
    @DatabaseField
    protected String _encrypted_track;
    @DatabaseField
    protected String _partial_track;
    @DatabaseField
    protected String _ksn = "";
    @DatabaseField
    protected String _raw_name;
    @DatabaseField
    protected String _icc_data0;
    @DatabaseField
    protected String _icc_data1;
    @DatabaseField
    protected String _icc_data2;
    @DatabaseField
    protected String _icc_data3;
    @DatabaseField
    protected String _icc_data4;
    @DatabaseField
    protected String _icc_data5;
    @DatabaseField
    protected String _icc_data6;
    @DatabaseField
    protected String _icc_data7;
    @DatabaseField
    protected String _icc_data8;
    @DatabaseField
    protected String _icc_data9;
    protected boolean _is_packed;
    @DatabaseField
    protected String _chip_condition_code = "";
    @DatabaseField
    protected String _cryptogram = "";
    @DatabaseField
    protected String _application_id = "";
    @DatabaseField
    protected String _format_id;
    @DatabaseField(canBeNull = false)
    protected CreditCardNetwork _credit_card_network = CreditCardNetwork.OTHER;
    @DatabaseField(canBeNull = false)
    protected InputType _input_type = InputType.OTHER;
    @DatabaseField
    protected ReaderBrand _reader_brand = ReaderBrand.NOT_SET;
    @DatabaseField
    protected String _reader_serial_number = "";

    /**
     * Plain ICC string that unpackIccData assembles and packIccData splits; it has no annotation,
     * so only the chunk columns reach the database.
     */
    protected String _icc_data;

    DbCreditCard() {
    }

    // Splits the ICC data into fixed-size chunks and stores each one encrypted in its own column.
    private void packIccData() {

        // Null or empty ICC data leaves all ten columns as they were.
        if (!TextUtils.isEmpty(_icc_data)) {
            // Example: a 450-character string yields chunks of 200, 200 and 50, so columns 0 to 2
            // get ciphertext and columns 3 to 9 are set to null.
            final String[] chunks = Iterables.toArray(Splitter.fixedLength(ICC_DATA_CHUNK_SIZE).split(_icc_data),
                    String.class);

            // The oversized case is only logged, and packing goes on after it.
            if (chunks.length > ICC_DATA_MAX_CHUNK) {
                final ExtraIccDataException exception = new ExtraIccDataException(_icc_data.length(), chunks.length,
                        _credit_card_network.getDisplayName());
                NABLog.e(exception, true);
            }

            // Pads the array to at least ten slots, so the column assignments below always find an
            // entry, null for unused slots.
            final int totalSize = Math.max(ICC_DATA_TOTAL_CHUNK, chunks.length);

            String[] fields = new String[totalSize];
            System.arraycopy(chunks, 0, fields, 0, chunks.length);

            for (int i = chunks.length; i < fields.length; i++) {
                fields[i] = null;
            }

            String[] encryptedFields = new String[ICC_DATA_TOTAL_CHUNK];

            // Empty slots become null rather than encrypted empty strings, and unpackIccData skips
            // them.
            for (int i = 0; i < fields.length && i < ICC_DATA_TOTAL_CHUNK; i++) {
                if (!TextUtils.isEmpty(fields[i])) {
                    encryptedFields[i] = cryptoService.aesEncrypt(fields[i], null);
                } else {
                    encryptedFields[i] = null;
                }
            }

            _icc_data0 = encryptedFields[0];
            _icc_data1 = encryptedFields[1];
            _icc_data2 = encryptedFields[2];
            _icc_data3 = encryptedFields[3];
            _icc_data4 = encryptedFields[4];
            _icc_data5 = encryptedFields[5];
            _icc_data6 = encryptedFields[6];
            _icc_data7 = encryptedFields[7];
            _icc_data8 = encryptedFields[8];
            _icc_data9 = encryptedFields[9];
        }
    }

    private void packIccDataSymmetric() {
        if (!TextUtils.isEmpty(_icc_data)) {
            LocalEncryptionService localEncryptionService = new LocalEncryptionService();
            _icc_data = localEncryptionService.encrypt(_icc_data, null, null);
        }
    }

    private void unpackIccData() {

        // Reassembly depends on the first column: when that column is empty, _icc_data is left
        // untouched.
        if (!TextUtils.isEmpty(_icc_data0)) {
            String[] encryptedFields = {_icc_data0, _icc_data1, _icc_data2, _icc_data3, _icc_data4, _icc_data5,
                    _icc_data6, _icc_data7, _icc_data8, _icc_data9};

            String[] fields = new String[ICC_DATA_TOTAL_CHUNK];

            for (int i = 0; i < ICC_DATA_TOTAL_CHUNK; i++) {
                if (!TextUtils.isEmpty(encryptedFields[i])) {
                    fields[i] = cryptoService.aesDecrypt(encryptedFields[i], null);
                } else {
                    fields[i] = null;
                }
            }

            // Reset before concatenating, so chunks are appended to an empty string rather than to
            // an earlier value or to the text null.
            _icc_data = "";

            // Chunks are joined in column order and null slots are skipped, so the 450-character
            // example comes back as 200 + 200 + 50 characters.
            for (String field : fields) {
                if (!TextUtils.isEmpty(field)) {
                    _icc_data += field;
                }
            }
        }
    }

    private void unpackIccDataSymmetric() {
        if (!TextUtils.isEmpty(_icc_data)) {
            LocalEncryptionService localEncryptionService = new LocalEncryptionService();
            _icc_data = localEncryptionService.decrypt(_icc_data, null, null);
        }
    }

    public CreditCardNetwork getCreditCardNetwork() {
        return _credit_card_network;
    }

    public String getCryptogram() {
        return _cryptogram;
    }

    public String getEncryptedTrack() {
        return _encrypted_track;
    }

    public String getExpirationDate() {
        return _expiration_date;
    }

    /**
     * Never returns null: missing ICC data reads as an empty string, which isICCDataExist relies
     * on.
     */
    public String getIccData() {
        if (_icc_data != null) {
            return _icc_data;
        } else {
            return "";
        }
    }

    public InputType getInputType() {

        // When LoginApi reports that the processor cannot handle EMV, a chip read is downgraded to
        // SWIPED. The field itself is overwritten, so later reads and saves also see SWIPED.
        if (!loginApi.getIsProcessorEmvCapable() && this._input_type == InputType.EMV) {
            this._input_type = InputType.SWIPED;
        }

        return _input_type;
    }

    public String getKsn() {
        return _ksn;
    }

    public String getPartialTrack() {
        return _partial_track;
    }

    public ReaderBrand getReaderBrand() {
        return _reader_brand;
    }

    @NonNull
    public String getReaderSerialNumber() {
        return _reader_serial_number;
    }

    public boolean isEncryptedTrackExist() {
        return !TextUtils.isEmpty(_encrypted_track);
    }

    public boolean isICCDataExist() {
        return !TextUtils.isEmpty(getIccData());
    }

    public boolean isInputTypeExist() {
        return _input_type != null;
    }

    public boolean isPacked() {
        return _is_packed;
    }

    public boolean isPartialTrackExists() {
        return !TextUtils.isEmpty(_partial_track);
    }

    /**
     * The default NOT_SET counts as unset, the same as null.
     */
    public boolean isReaderBrandSet() {
        return _reader_brand != null && _reader_brand != ReaderBrand.NOT_SET;
    }

    /**
     * Needs both the encrypted track and the KSN to be non-empty. Because the KSN defaults to an
     * empty string, a card without one is invalid. After pack the KSN is ciphertext but still
     * non-empty, so packing does not change the result.
     */
    public boolean isValidCard() {
        return !TextUtils.isEmpty(_encrypted_track) && !TextUtils.isEmpty(_ksn);
    }

    /**
     * Encrypts in place without checking _is_packed, so calling it twice encrypts ciphertext
     * again; calls to pack and unpack must alternate. An empty partial track or KSN is left as it
     * is.
     */
    public void pack() {
        packIccData();

        if (!TextUtils.isEmpty(_partial_track)) {
            _partial_track = cryptoService.aesEncrypt(_partial_track, null);
        }
        if (!TextUtils.isEmpty(_ksn)) {
            _ksn = cryptoService.aesEncrypt(_ksn, null);
        }

        _is_packed = true;
    }

    public void setReaderSerialNumber(@Nullable String serialNumber) {
        // Null becomes an empty string, so the @NonNull getter holds.
        _reader_serial_number = serialNumber == null ? "" : serialNumber;
    }

    /**
     * Decrypts the same fields pack encrypted, ICC chunks first. Like pack, it ignores _is_packed.
     */
    public void unpack() {
        unpackIccData();

        if (!TextUtils.isEmpty(_partial_track)) {
            _partial_track = cryptoService.aesDecrypt(_partial_track, null);
        }
        if (!TextUtils.isEmpty(_ksn)) {
            _ksn = cryptoService.aesDecrypt(_ksn, null);
        }

        _is_packed = false;
    }
}
