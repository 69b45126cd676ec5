/*
 * Holds one row of merchant and user settings that ORMLite maps to the settings table, with each
 * annotated field becoming a column named after that field. Two foreign references tie the row to
 * a merchant and an optional user: setUser copies them from a LoginApi session, and userChaged
 * checks them against that session. Every other member reads or writes one field. Most setters
 * return true only when the stored value really changes, so a caller can tell whether the row
 * needs writing back. The field initializers give a new row its starting values, and the class
 * does no database I/O itself.
 */
package com.jalrorex.api.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;
import com.jalrorex.domain.common.AppBusinessTheme;
import com.jalrorex.domain.common.AppBusinessThemeKt;
import com.jalrorex.domain.giftcard.GiftCardType;
import com.jalrorex.domain.settings.TipPresetType;

import java.math.BigDecimal;

@DatabaseTable(tableName = "settings")
public final class DbSettings extends HasPk {

    /**
     * ORMLite needs a no-argument constructor to build an instance for each row it reads. The
     * field initializers run first, and ORMLite then overwrites them with the row's stored column
     * values, so an initializer only matters for a row that was never saved.
     */
    public DbSettings() {
        super();
    }

    /**
     * Required foreign key, so the column is NOT NULL and saving a row before setUser has supplied
     * a merchant fails at the database. foreignAutoRefresh makes ORMLite load the merchant row
     * whenever these settings are read, so fields other than the id are filled in too.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DbMerchantAccount _merchant_reference;

    /**
     * Free-form text with no initializer, so a new row holds null here. Only setRatingLastShown
     * writes it, with no change check.
     */
    @DatabaseField
    private String _rating_last_shown;

    /**
     * Optional foreign key to the user. Unlike the merchant reference it may be null, and it is
     * also refreshed from its own row on load.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    protected DbUserAccount _user_reference;

    /**
     * Compared with equals in setPINTimeout, and BigDecimal equals takes scale into account, so 30
     * and 30.0 count as different values here.
     */
    @DatabaseField(canBeNull = false)
    private BigDecimal _pin_timeout = BigDecimal.ZERO;

    @DatabaseField(canBeNull = false)
    private boolean _frictionless_enabled = false;

    /**
     * Starts true, while most boolean flags in this class start false.
     */
    @DatabaseField(canBeNull = false)
    private boolean _pin_enabled = true;

    @DatabaseField(canBeNull = false)
    private boolean _cash_drawer_pin_enabled = true;

    @DatabaseField(canBeNull = false)
    private boolean _cash_drawer_enabled = false;

    /**
     * Master tip flag. It is stored apart from the three preset enabled flags below, and setting
     * one leaves the others unchanged.
     */
    @DatabaseField(canBeNull = false)
    private boolean _tip_enabled = false;
    @DatabaseField(canBeNull = false)
    private boolean _tip_before_transaction = false;
    /**
     * Three tip presets, each made of an amount, a TipPresetType and an enabled flag; a new row
     * starts at 15, 18 and 20, all TYPE_PERCENT and enabled. Their amount setters compare with
     * equals, so replacing 15 with 15.00 counts as a change because the scale differs.
     */
    @DatabaseField(canBeNull = false)
    private BigDecimal _tip_preset_1 = new BigDecimal(15);
    @DatabaseField(canBeNull = false)
    private TipPresetType _tip_preset_1_type = TipPresetType.TYPE_PERCENT;
    @DatabaseField(canBeNull = false)
    private boolean _tip_preset_1_enabled = true;
    @DatabaseField(canBeNull = false)
    private BigDecimal _tip_preset_2 = new BigDecimal(18);
    @DatabaseField(canBeNull = false)
    private TipPresetType _tip_preset_2_type = TipPresetType.TYPE_PERCENT;
    @DatabaseField(canBeNull = false)
    private boolean _tip_preset_2_enabled = true;
    @DatabaseField(canBeNull = false)
    private BigDecimal _tip_preset_3 = new BigDecimal(20);
    @DatabaseField(canBeNull = false)
    private TipPresetType _tip_preset_3_type = TipPresetType.TYPE_PERCENT;
    @DatabaseField(canBeNull = false)
    private boolean _tip_preset_3_enabled = true;

    /**
     * Tax flags and the three tax percents below are separate columns, and no setter here updates
     * one of them because another changed.
     */
    @DatabaseField(canBeNull = false)
    private boolean _tax_autorefresh = false;

    @DatabaseField(canBeNull = false)
    private boolean _tax_per_transaction = false;

    /**
     * Has no leading underscore, and ORMLite takes the column name from the field name, so this
     * column is cashier_tax_per_transaction. Renaming this or any other annotated field renames
     * the column the row is read from.
     */
    @DatabaseField(canBeNull = false)
    private boolean cashier_tax_per_transaction = false;

    @DatabaseField(canBeNull = false)
    private boolean _express_item_tax = true;
    /**
     * The city, county and general tax percents are stored in stripped form by their setters, so
     * 7.250 is saved as 7.25 and the scale of the input is lost.
     */
    @DatabaseField(canBeNull = false)
    private BigDecimal _tax_city_percent = BigDecimal.ZERO;
    @DatabaseField(canBeNull = false)
    private BigDecimal _tax_county_percent = BigDecimal.ZERO;
    @DatabaseField(canBeNull = false)
    private BigDecimal _tax_percent = BigDecimal.ZERO;

    @DatabaseField(canBeNull = false)
    private boolean _signature_required = false;
    @DatabaseField(canBeNull = false)
    private boolean _receipt_bcc_enabled = false;
    @DatabaseField(canBeNull = false)
    private boolean _esn_enabled = false;
    /**
     * Non-null text that starts empty. setBccEmails compares it with String equals, so any
     * difference in case or spacing counts as a change.
     */
    @DatabaseField(canBeNull = false)
    private String _receipt_bcc_emails = "";

    @DatabaseField(canBeNull = false)
    private boolean _receipt_map_enabled = true;

    @DatabaseField(canBeNull = false)
    private boolean _print_star_enabled = true;

    /**
     * Plain counter that addToSwipedOrChipTransactionCount raises by one. No member here sets or
     * resets it.
     */
    @DatabaseField(canBeNull = false)
    private int _swiped_transaction_count = 0;

    @DatabaseField(canBeNull = false)
    private boolean _has_rating_shown = false;

    @DatabaseField(canBeNull = false)
    private boolean _default_express_item = true;

    @DatabaseField(canBeNull = false)
    private boolean _default_receipt_options = false;

    @DatabaseField(canBeNull = false)
    private boolean _custom_invoice_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _combine_tipsign_enabled = false;

    /**
     * The refund and void limit amounts below are compared with compareTo by their setters, so
     * scale is ignored: 50 and 50.00 count as equal.
     */
    @DatabaseField(canBeNull = false)
    private BigDecimal _sub_user_refund_void_limit = new BigDecimal(0);

    @DatabaseField(canBeNull = false)
    private boolean _void_refund_enabled = true;

    @DatabaseField(canBeNull = false)
    private boolean _cashier_refund_enabled = false;

    @DatabaseField(canBeNull = false)
    private BigDecimal _cashier_refund_limit = new BigDecimal(0);

    @DatabaseField(canBeNull = false)
    private boolean _cashier_void_enabled = false;

    /**
     * Another field without the leading underscore, so its column is named cashier_void_limit.
     */
    @DatabaseField(canBeNull = false)
    private BigDecimal cashier_void_limit = new BigDecimal(0);

    @DatabaseField(canBeNull = false)
    private boolean _pin_debit_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _is_cash_payment_enabled = true;

    @DatabaseField(canBeNull = false)
    private boolean _barcode_lookup_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _express_category_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _two_fa_enabled = false;

    @DatabaseField(canBeNull = false)
    private String _two_fa_mobile = "";

    @DatabaseField(canBeNull = false)
    private boolean _two_fa_forced_enabled = false;

    /*Cash Discount*/

    @DatabaseField(canBeNull = true)
    private boolean _cash_discount_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _cash_discount_trans_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _cash_discount_floor_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _cash_discount_agreement_accepted = false;

    @DatabaseField(canBeNull = false)
    private boolean _is_discounted_cash_display_enabled = true;

    /**
     * Cash discount amounts. Their setters strip trailing zeros only for the comparison and store
     * the caller's value as given, so a stored 3.50 stays 3.50 when 3.5 arrives later.
     */
    @DatabaseField(canBeNull = false)
    private BigDecimal _cash_discount_amount_percent = BigDecimal.ZERO;

    @DatabaseField(canBeNull = false)
    private BigDecimal _cash_discount_floor_amount = BigDecimal.ZERO;

    @DatabaseField(canBeNull = false)
    private BigDecimal _cash_discount_fixed_amount = BigDecimal.ZERO;

    /**
     * Theme kept as text, not as an enum. getAppBusinessTheme converts it back on each read, and a
     * new row starts with the text Terminal.
     */
    @DatabaseField(canBeNull = false)
    private String _app_business_theme = "Terminal";

    @DatabaseField(canBeNull = false)
    private boolean _receipt_auto_print_enabled = true;

    @DatabaseField(canBeNull = false)
    private boolean _ignore_avs_alert_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _tickets_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _sign_on_paper_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _time_clock_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _store_forward_enabled = false;

    /**
     * Offline limits stored as ints, starting at 100 and 20, and compared by plain int equality in
     * their setters.
     */
    @DatabaseField(canBeNull = false)
    private int _offline_max_amount_per_transaction = 100;

    @DatabaseField(canBeNull = false)
    private int _offline_max_number_of_transactions = 20;

    @DatabaseField(canBeNull = false)
    private boolean _citi_pay_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _allow_pin_debit = false;

    @DatabaseField(canBeNull = false)
    private boolean _manual_capture_enabled = false;

    /**
     * Empty until setAutoCloseTime stores a non-empty string. That setter rejects empty input, so
     * it can never clear the field back to empty.
     */
    @DatabaseField(canBeNull = false)
    private String _auto_close_time = "";

    @DatabaseField(canBeNull = false)
    private boolean _is_auto_pax_print_closing_reports_enabled = false;

    /**
     * setManualCloseCaptureTime writes this without any check.
     */
    @DatabaseField(canBeNull = false)
    private String _manual_capture_time = "";

    /**
     * The three enrollment strings start empty, and each setter compares the new text with the
     * stored text using equals.
     */
    @DatabaseField(canBeNull = false)
    private String _enrolled_funding_program_id = "";

    @DatabaseField(canBeNull = false)
    private String _enrolled_funding_program_name = "";

    @DatabaseField(canBeNull = false)
    private String _enrolled_funding_status_id = "";

    /**
     * A new row starts with all three funding qualifications true but only next-day funding
     * enabled. Qualified and enabled flags are separate columns, and nothing here keeps them
     * consistent.
     */
    @DatabaseField(canBeNull = false)
    private boolean _next_day_funding_qualified = true;

    @DatabaseField(canBeNull = false)
    private boolean _same_day_funding_qualified = true;

    @DatabaseField(canBeNull = false)
    private boolean _instant_funding_qualified = true;

    @DatabaseField(canBeNull = false)
    private boolean _next_day_funding_enabled = true;

    @DatabaseField(canBeNull = false)
    private boolean _same_day_funding_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _instant_funding_enabled = false;

    /**
     * Two customer-copy receipt flags, one starting true and one false. They are separate columns,
     * and nothing here makes them exclude each other.
     */
    @DatabaseField(canBeNull = false)
    private boolean _customer_copy_receipt_always_print = true;

    @DatabaseField(canBeNull = false)
    private boolean _customer_copy_receipt_ask_each_transaction = false;

    /**
     * Not annotated, so these three card fields are not columns. Every instance starts with them
     * empty, including those ORMLite loads, and their values last only as long as the object.
     */
    private String _funding_card_name = "";

    private String _funding_card_no = "";

    private String _funding_card_expiry_date = "";

    @DatabaseField(canBeNull = false)
    private boolean _ebt_snap_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _second_screen_company_logo_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _second_screen_custom_logo_enabled = false;

    /**
     * Edge and pricing flags, each its own column with no cross-check between them in this class.
     */
    @DatabaseField(canBeNull = false)
    private boolean _is_edge = false;

    @DatabaseField(canBeNull = false)
    private boolean _is_preferred_edge = false;

    @DatabaseField(canBeNull = false)
    private boolean _can_switch_to_preferred_edge = false;

    @DatabaseField(canBeNull = false)
    private boolean _can_switch_pricing_back = false;

    @DatabaseField(canBeNull = false)
    private boolean _has_pending_pricing_change = false;

    @DatabaseField(canBeNull = false)
    private boolean _manager_can_access_invoice = false;

    @DatabaseField(canBeNull = false)
    private boolean _manager_activity_access_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _custom_invoice_numbering_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _custom_invoice_numbering_required_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _custom_invoice_restart_batches = false;

    /**
     * Any int is accepted as the starting number, including zero or a negative value.
     */
    @DatabaseField(canBeNull = false)
    private int _custom_invoice_starting_number = 0;

    @DatabaseField(canBeNull = false)
    private boolean _custom_invoice_apply_to_portfolio = false;

    @DatabaseField(canBeNull = false)
    private boolean _gift_card_enabled = false;

    /**
     * Stored enum that starts as NONE. setGiftCardType compares by reference, which for enum
     * constants gives the same result as equals.
     */
    @DatabaseField(canBeNull = false)
    private GiftCardType _gift_card_type = GiftCardType.NONE;

    @DatabaseField(canBeNull = false)
    private boolean _gift_card_pin_clear = false;

    /**
     * Nullable text where null means no presets stored. Its setter handles null on either side of
     * the comparison.
     */
    @DatabaseField(canBeNull = true)
    private String _gift_card_preset_amounts = null;

    @DatabaseField(canBeNull = false)
    private boolean _push_notifications_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _is_cbd_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _is_cannabis_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _is_sms_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _is_pavt_invoice_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _is_loyalty_enabled = false;

    /**
     * Apart from _is_loyalty_enabled, and changed only through setLoyaltyPreviouslyEnabled.
     * Switching loyalty on or off does not update it.
     */
    @DatabaseField(canBeNull = false)
    private boolean _was_loyalty_enabled = false;

    /**
     * Amount kept as text with the default -1. Its setter calls equals on the argument, so the
     * argument must not be null.
     */
    @DatabaseField(canBeNull = false)
    private String _loyalty_minimum_to_spend = "-1";

    @DatabaseField(canBeNull = false)
    private String _loyalty_program_name = "Loyalty Program";

    @DatabaseField(canBeNull = false)
    private String _loyalty_points_name = "points";

    /**
     * Time of day kept as text in the hours:minutes:seconds form of its default. Nothing in this
     * class parses it.
     */
    @DatabaseField(canBeNull = false)
    private String _auto_close_print_time = "06:05:00";

    @DatabaseField(canBeNull = false)
    private boolean _is_lava_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _loyalty_sms_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _auto_void_dupe_transactions_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _qsr_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _kds_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _print_ticket_tab_with_price_enabled = false;

    @DatabaseField(canBeNull = false)
    private boolean _allow_override_sold_by = false;

    @DatabaseField(canBeNull = false)
    private boolean _decimal_count_enabled = false;

    /**
     * Copies the current merchant and user from the session into the two foreign references. It
     * must run before the first save, because the merchant column is NOT NULL, and again after a
     * login switch so that userChaged returns false for the new session. It gives no change flag.
     */
    public void setUser(LoginApi appApi) {
        this._merchant_reference = appApi.getCurrentMerchant();
        this._user_reference = appApi.getCurrentUser();
    }

    /**
     * Returns true when the row cannot be matched to the current session: either stored reference
     * is missing, the session has no merchant or user, or either getNabPk value differs. All null
     * checks come before the comparisons, so || short-circuits before any missing object is
     * dereferenced. Example: stored merchant 7 and user 3, session merchant 7 and user 4, gives
     * true. The merchant side compares against getCurrentMerchantNabPk, while the user side reads
     * getNabPk from getCurrentUser.
     */
    public boolean userChaged(LoginApi appApi) {
        return _merchant_reference == null || _user_reference == null
                || appApi.getCurrentMerchant() == null || appApi.getCurrentUser() == null
                || _merchant_reference.getNabPk() != appApi.getCurrentMerchantNabPk()
                || _user_reference.getNabPk() != appApi.getCurrentUser().getNabPk();
    }

    /**
     * The usual setter pattern in this class: if the value is unchanged, return false without
     * writing; otherwise store it and return true.
     */
    public boolean setFrictionlessEnabled(boolean value) {
        if (_frictionless_enabled == value)
            return false;
        _frictionless_enabled = value;
        return true;
    }

    public boolean getFrictionlessEnabled() {
        return _frictionless_enabled;
    }

    /**
     * Uses equals, so scale counts. Stored 30 with incoming 30.0 stores 30.0 and returns true,
     * while incoming 30 returns false. The stored value must be non-null, since equals is called
     * on it.
     */
    public boolean setPINTimeout(BigDecimal timeout) {
        if (_pin_timeout.equals(timeout))
            return false;
        _pin_timeout = timeout;
        return true;
    }

    public BigDecimal getPINTimeout() {
        return _pin_timeout;
    }

    public boolean setPINEnabled(boolean value) {
        if (_pin_enabled == value)
            return false;
        _pin_enabled = value;
        return true;
    }

    public boolean getPINEnabled() {
        return _pin_enabled;
    }

    /**
     * Works alone: the cash drawer enabled flag below is stored separately.
     */
    public boolean setCashDrawerPinEnabled(boolean cashDrawerPinEnabled) {
        if (_cash_drawer_pin_enabled == cashDrawerPinEnabled) return false;
        _cash_drawer_pin_enabled = cashDrawerPinEnabled;
        return true;
    }

    public boolean getCashDrawerPinEnabled() {
        return _cash_drawer_pin_enabled;
    }

    /**
     * Unlike the other boolean setters, this one stores the value and returns true even when
     * nothing changed, so each call reports a change.
     */
    public boolean setCashDrawerEnabled(boolean cashDrawerEnabled) {
        _cash_drawer_enabled = cashDrawerEnabled;
        return true;
    }

    public boolean getCashDrawerEnabled() {
        return _cash_drawer_enabled;
    }

    /**
     * Only the master tip flag changes here; the preset enabled flags keep their own values.
     */
    public boolean setTipEnabled(boolean value) {
        if (_tip_enabled == value)
            return false;
        _tip_enabled = value;
        return true;
    }

    public boolean getTipEnabled() {
        return _tip_enabled;
    }

    public boolean setTipBeforeTransaction(boolean value) {
        if (_tip_before_transaction == value)
            return false;
        _tip_before_transaction = value;
        return true;
    }

    public boolean getTipBeforeTransaction() {
        return _tip_before_transaction;
    }

    /**
     * Scale-sensitive equals. Stored 15 with incoming 15.0 stores and returns true, while incoming
     * 15 returns false and keeps the field as it was.
     */
    public boolean setTipPreset1(BigDecimal value) {
        if (_tip_preset_1.equals(value))
            return false;
        _tip_preset_1 = value;
        return true;
    }

    public BigDecimal getTipPreset1() {
        return _tip_preset_1;
    }

    /**
     * Calls equals on the stored type, so the stored value must be non-null. For an enum, equals
     * is the same as identity.
     */
    public boolean setTipPreset1Type(TipPresetType presetType) {
        if (_tip_preset_1_type.equals(presetType))
            return false;
        _tip_preset_1_type = presetType;
        return true;
    }

    public TipPresetType getTipPreset1Type() {
        return _tip_preset_1_type;
    }

    public boolean setTipPreset1Enabled(boolean value) {
        if (_tip_preset_1_enabled == value)
            return false;
        _tip_preset_1_enabled = value;
        return true;
    }

    public boolean getTipPreset1Enabled() {
        return _tip_preset_1_enabled;
    }

    /**
     * Same scale-sensitive equals as setTipPreset1.
     */
    public boolean setTipPreset2(BigDecimal value) {
        if (_tip_preset_2.equals(value))
            return false;
        _tip_preset_2 = value;
        return true;
    }

    public BigDecimal getTipPreset2() {
        return _tip_preset_2;
    }

    /**
     * Same comparison as setTipPreset1Type.
     */
    public boolean setTipPreset2Type(TipPresetType presetType) {
        if (_tip_preset_2_type.equals(presetType))
            return false;
        _tip_preset_2_type = presetType;
        return true;
    }

    public TipPresetType getTipPreset2Type() {
        return _tip_preset_2_type;
    }

    public boolean setTipPreset2Enabled(boolean value) {
        if (_tip_preset_2_enabled == value)
            return false;
        _tip_preset_2_enabled = value;
        return true;
    }

    public boolean getTipPreset2Enabled() {
        return _tip_preset_2_enabled;
    }

    /**
     * Same scale-sensitive equals as setTipPreset1.
     */
    public boolean setTipPreset3(BigDecimal value) {
        if (_tip_preset_3.equals(value))
            return false;
        _tip_preset_3 = value;
        return true;
    }

    public BigDecimal getTipPreset3() {
        return _tip_preset_3;
    }

    /**
     * Same comparison as setTipPreset1Type.
     */
    public boolean setTipPreset3Type(TipPresetType presetType) {
        if (_tip_preset_3_type.equals(presetType))
            return false;
        _tip_preset_3_type = presetType;
        return true;
    }

    public TipPresetType getTipPreset3Type() {
        return _tip_preset_3_type;
    }

    public boolean setTipPreset3Enabled(boolean value) {
        if (_tip_preset_3_enabled == value)
            return false;
        _tip_preset_3_enabled = value;
        return true;
    }

    public boolean getTipPreset3Enabled() {
        return _tip_preset_3_enabled;
    }

    public boolean setAutoRefreshTax(boolean value) {
        if (_tax_autorefresh == value)
            return false;
        _tax_autorefresh = value;
        return true;
    }

    public boolean getAutoRefreshTax() {
        return _tax_autorefresh;
    }

    public boolean setTaxPerTransaction(boolean value) {
        if (_tax_per_transaction == value)
            return false;
        _tax_per_transaction = value;
        return true;
    }

    public boolean getTaxPerTransaction() {
        return _tax_per_transaction;
    }

    /**
     * The parameter shadows the field, so this. marks the field in both the comparison and the
     * assignment.
     */
    public boolean setCashierTaxPerTransaction(boolean cashier_tax_per_transaction) {
        if (this.cashier_tax_per_transaction == cashier_tax_per_transaction)
            return false;
        this.cashier_tax_per_transaction = cashier_tax_per_transaction;
        return true;
    }

    public boolean getCashierTaxPerTransaction() {
        return cashier_tax_per_transaction;
    }

    public boolean setExpressItemTaxable(boolean value) {
        if (_express_item_tax == value)
            return false;
        _express_item_tax = value;
        return true;
    }

    public boolean getExpressItemTax() {
        return _express_item_tax;
    }

    /**
     * Returns false and changes nothing if either the stored or the incoming value is null.
     * Otherwise it strips the input, compares with equals and stores the stripped form. Example:
     * stored 7.25 with input 7.2500 strips to 7.25, matches, and returns false; input 7.3 stores
     * 7.3 and returns true.
     */
    public boolean setCityTaxPercent(BigDecimal percent) {
        if (_tax_city_percent == null || percent == null)
            return false;
        if (_tax_city_percent.equals(percent.stripTrailingZeros()))
            return false;
        _tax_city_percent = percent.stripTrailingZeros();
        return true;
    }

    public BigDecimal getCityTaxPercent() {
        return _tax_city_percent;
    }

    /**
     * Same null guard, stripping and equals comparison as setCityTaxPercent.
     */
    public boolean setCountyTaxPercent(BigDecimal percent) {
        if (_tax_county_percent == null || percent == null)
            return false;
        if (_tax_county_percent.equals(percent.stripTrailingZeros()))
            return false;
        _tax_county_percent = percent.stripTrailingZeros();
        return true;
    }

    public BigDecimal getCountyTaxPercent() {
        return _tax_county_percent;
    }

    /**
     * Like the city and county setters it rejects nulls and stores the stripped input, but it
     * compares with compareTo, which ignores scale. Example: stored 8.5 with input 8.50 gives
     * compareTo 0 and returns false.
     */
    public boolean setTaxPercent(BigDecimal percent) {
        if (_tax_percent == null || percent == null)
            return false;
        if (_tax_percent.compareTo(percent.stripTrailingZeros()) == 0)
            return false;
        _tax_percent = percent.stripTrailingZeros();
        return true;
    }

    public BigDecimal getTaxPercent() {
        return _tax_percent;
    }

    public boolean setRequireSignature(boolean value) {
        if (_signature_required == value)
            return false;
        _signature_required = value;
        return true;
    }

    public boolean getRequireSignature() {
        return _signature_required;
    }

    public boolean setBccMerchantOnReceipts(boolean value) {
        if (_receipt_bcc_enabled == value)
            return false;
        _receipt_bcc_enabled = value;
        return true;
    }

    public boolean getBccMerchantOnReceipts() {
        return _receipt_bcc_enabled;
    }

    public boolean setESNEnabled(boolean value) {
        if (_esn_enabled == value)
            return false;
        _esn_enabled = value;
        return true;
    }

    public boolean getESNEnabled() {
        return _esn_enabled;
    }

    /**
     * Calls equals on the stored text, which starts empty, and stores the argument as given.
     */
    public boolean setBccEmails(String value) {
        if (_receipt_bcc_emails.equals(value))
            return false;
        _receipt_bcc_emails = value;
        return true;
    }

    public String getBccEmails() {
        return _receipt_bcc_emails;
    }

    public boolean setMapShowsOnReceipt(boolean value) {
        if (_receipt_map_enabled == value)
            return false;
        _receipt_map_enabled = value;
        return true;
    }

    public boolean getMapShowsOnReceipt() {
        return _receipt_map_enabled;
    }

    public boolean setStarPrintingEnabled(boolean value) {
        if (_print_star_enabled == value)
            return false;
        _print_star_enabled = value;
        return true;
    }

    public boolean getStarPrintingEnabled() {
        return _print_star_enabled;
    }

    /**
     * Adds one with no change flag. Past Integer.MAX_VALUE the int would wrap to a negative
     * number.
     */
    public void addToSwipedOrChipTransactionCount() {
        _swiped_transaction_count++;
    }

    public int getSwipedOrChipTransactionCount() {
        return _swiped_transaction_count;
    }

    /**
     * Independent of _rating_last_shown; setting one leaves the other unchanged.
     */
    public boolean setHasRatingShown(boolean value) {
        if (_has_rating_shown == value)
            return false;
        _has_rating_shown = value;
        return true;
    }

    public boolean hasRatingShown() {
        return _has_rating_shown;
    }

    /**
     * Stores any string, including null, with no comparison and no return value.
     */
    public void setRatingLastShown(String lastShown) {
        _rating_last_shown = lastShown;
    }

    public String getRatingLastShown() {
        return _rating_last_shown;
    }

    public boolean setExpressItemDefault(boolean value) {
        if (_default_express_item == value)
            return false;
        _default_express_item = value;
        return true;
    }

    public boolean isExpressItemDefault() {
        return _default_express_item;
    }

    public boolean setReceiptOptionsScreenDefault(boolean value) {
        if (_default_receipt_options == value)
            return false;
        _default_receipt_options = value;
        return true;
    }

    public boolean isReceiptOptionsScreenDefault() {
        return _default_receipt_options;
    }

    public boolean isCustomInvoiceEnabled() {
        return _custom_invoice_enabled;
    }

    public boolean setCustomInvoiceEnabled(boolean value) {
        if (_custom_invoice_enabled == value)
            return false;
        _custom_invoice_enabled = value;
        return true;
    }

    public boolean setCombineTipSignEnabled(boolean value) {
        if (_combine_tipsign_enabled == value)
            return false;
        _combine_tipsign_enabled = value;
        return true;
    }

    public boolean getCombineTipSignEnabled() {
        return _combine_tipsign_enabled;
    }

    /**
     * compareTo ignores scale, so stored 0 with incoming 0.00 returns false. The argument is
     * passed to compareTo on the stored value and must be non-null.
     */
    public boolean setSubUserRefundVoidLimit(BigDecimal value) {
        if (_sub_user_refund_void_limit.compareTo(value) == 0)
            return false;
        _sub_user_refund_void_limit = value;
        return true;
    }

    public BigDecimal getSubUserRefundVoidLimit() {
        return _sub_user_refund_void_limit;
    }

    public boolean setVoidRefundEnabled(boolean value) {
        if (_void_refund_enabled == value)
            return false;
        _void_refund_enabled = value;
        return true;
    }

    public boolean getVoidRefundEnabled() {
        return _void_refund_enabled;
    }

    /**
     * Works out the change flag before assigning, so the field is written even when equal. The
     * result still matches the early-return setters: true only if the value differed.
     */
    public boolean setCashierRefundEnabled(boolean value) {
        boolean ret = (value != _cashier_refund_enabled);
        _cashier_refund_enabled = value;
        return ret;
    }

    public boolean isCashierRefundEnabled() {
        return _cashier_refund_enabled;
    }

    /**
     * Scale-insensitive compareTo, as in setSubUserRefundVoidLimit: 25 and 25.0 count as equal.
     */
    public boolean setCashierRefundLimit(BigDecimal value) {
        if (_cashier_refund_limit.compareTo(value) == 0)
            return false;
        _cashier_refund_limit = value;
        return true;
    }

    public BigDecimal getCashierRefundLimit() {
        return _cashier_refund_limit;
    }

    /**
     * Same compare-then-assign shape as setCashierRefundEnabled.
     */
    public boolean setCashierVoidEnabled(boolean value) {
        boolean ret = (value != _cashier_void_enabled);
        _cashier_void_enabled = value;
        return ret;
    }

    public boolean isCashierVoidEnabled() {
        return _cashier_void_enabled;
    }

    /**
     * Scale-insensitive compareTo on the field without the underscore.
     */
    public boolean setCashierVoidLimit(BigDecimal value) {
        if (cashier_void_limit.compareTo(value) == 0)
            return false;
        cashier_void_limit = value;
        return true;
    }

    public BigDecimal getCashierVoidLimit() {
        return cashier_void_limit;
    }

    public boolean setForcePinDebitEnabled(boolean value) {
        if (_pin_debit_enabled == value)
            return false;
        _pin_debit_enabled = value;
        return true;
    }

    public boolean getForcePinDebitEnabled() {
        return _pin_debit_enabled;
    }

    /**
     * Same early-return pattern, with the operands of the comparison swapped.
     */
    public boolean setCashPaymentEnabled(boolean value) {
        if (value == _is_cash_payment_enabled)
            return false;
        _is_cash_payment_enabled = value;
        return true;
    }

    public boolean isCashPaymentEnabled() {
        return _is_cash_payment_enabled;
    }

    public boolean setBarcodeLookupEnabled(boolean value) {
        if (_barcode_lookup_enabled == value)
            return false;
        _barcode_lookup_enabled = value;
        return true;
    }

    public boolean getBarcodeLookupEnabled() {
        return _barcode_lookup_enabled;
    }

    public boolean setExpressCategoryEnabled(boolean value) {
        if (_express_category_enabled == value)
            return false;
        _express_category_enabled = value;
        return true;
    }

    public boolean getExpressCategoryEnabled() {
        return _express_category_enabled;
    }

    public boolean setTwoFAEnabled(boolean value) {
        if (_two_fa_enabled == value)
            return false;
        _two_fa_enabled = value;
        return true;
    }

    public boolean getTwoFAEnabled() {
        return _two_fa_enabled;
    }

    /**
     * Same equals-on-stored-text pattern as setBccEmails. The stored mobile text starts empty.
     */
    public boolean setTwoFAMobile(String value) {
        if (_two_fa_mobile.equals(value))
            return false;
        _two_fa_mobile = value;
        return true;
    }

    public String getTwoFAMobile() {
        return _two_fa_mobile;
    }

    public boolean setTwoFAForcedEnabled(boolean value) {
        if (_two_fa_forced_enabled == value)
            return false;
        _two_fa_forced_enabled = value;
        return true;
    }

    public boolean getTwoFAForcedEnabled() {
        return _two_fa_forced_enabled;
    }

    public boolean pushNotificationsEnabled() {
        return _push_notifications_enabled;
    }

    public boolean setPushNotificationsEnabled(boolean value) {
        if (value == _push_notifications_enabled)
            return false;
        _push_notifications_enabled = value;
        return true;
    }

    /* Cash Discount*/

    public boolean getCashDiscountEnabled() {
        return _cash_discount_enabled;
    }

    public boolean setCashDiscountEnabled(boolean value) {
        if (_cash_discount_enabled == value)
            return false;
        _cash_discount_enabled = value;
        return true;
    }

    public boolean getCashDiscountTransactionEnabled() {
        return _cash_discount_trans_enabled;
    }

    public boolean setCashDiscountTransactionEnabled(boolean value) {
        if (_cash_discount_trans_enabled == value)
            return false;
        _cash_discount_trans_enabled = value;
        return true;
    }

    public boolean getCashDiscountFloorEnabled() {
        return _cash_discount_floor_enabled;
    }

    public boolean setCashDiscountFloorEnabled(boolean value) {
        if (_cash_discount_floor_enabled == value)
            return false;
        _cash_discount_floor_enabled = value;
        return true;
    }

    public boolean getCashDiscountAgreementAccepted() {
        return _cash_discount_agreement_accepted;
    }

    public boolean setCashDiscountAgreementAccepted(boolean value) {
        if (_cash_discount_agreement_accepted == value)
            return false;
        _cash_discount_agreement_accepted = value;
        return true;
    }

    public boolean isDiscountedCashDisplayEnabled() {
        return _is_discounted_cash_display_enabled;
    }

    public boolean setDiscountedCashDisplay(boolean value) {
        if (value == _is_discounted_cash_display_enabled)
            return false;
        _is_discounted_cash_display_enabled = value;
        return true;
    }

    public BigDecimal getCashDiscountAmountPercent() {
        return _cash_discount_amount_percent;
    }

    /**
     * Strips both sides only for the comparison and stores the raw argument. Example: stored 3.50
     * with incoming 3.5, both strip to 3.5, so it returns false and 3.50 stays; incoming 4.00 is
     * stored as 4.00 and returns true. Both the stored value and the argument are dereferenced, so
     * neither may be null.
     */
    public boolean setCashDiscountAmountPercent(BigDecimal value) {
        if (_cash_discount_amount_percent.stripTrailingZeros().equals(value.stripTrailingZeros()))
            return false;
        _cash_discount_amount_percent = value;
        return true;
    }

    public BigDecimal getCashDiscountFloorAmount() {
        return _cash_discount_floor_amount;
    }

    /**
     * Same strip-only-for-comparison rule as setCashDiscountAmountPercent.
     */
    public boolean setCashDiscountFloorAmount(BigDecimal value) {
        if (_cash_discount_floor_amount.stripTrailingZeros().equals(value.stripTrailingZeros()))
            return false;
        _cash_discount_floor_amount = value;
        return true;
    }

    public BigDecimal getCashDiscountFixedAmount() {
        return _cash_discount_fixed_amount;
    }

    /**
     * Same strip-only-for-comparison rule as setCashDiscountAmountPercent.
     */
    public boolean setCashDiscountFixedAmount(BigDecimal value) {
        if (_cash_discount_fixed_amount.stripTrailingZeros().equals(value.stripTrailingZeros()))
            return false;
        _cash_discount_fixed_amount = value;
        return true;
    }

    /**
     * Stores the theme's toString text. getAppBusinessTheme later turns that text back through
     * toAppBusinessTheme, so the two conversions have to agree for the theme to read back the
     * same.
     */
    public boolean setAppBusinessTheme(AppBusinessTheme value) {
        if (value != null && value.toString().equals(this._app_business_theme))
            return false;
        this._app_business_theme = value.toString();
        return true;
    }

    /**
     * Converts the stored text on every call, so a new row gives whatever toAppBusinessTheme
     * returns for Terminal.
     */
    public AppBusinessTheme getAppBusinessTheme() {
        return AppBusinessThemeKt.toAppBusinessTheme(this._app_business_theme);
    }

    public boolean setReceiptAutoPrintEnabled(boolean value) {
        if (_receipt_auto_print_enabled == value)
            return false;
        _receipt_auto_print_enabled = value;
        return true;
    }

    public boolean getReceiptAutoPrintEnabled() {
        return _receipt_auto_print_enabled;
    }

    public boolean setIgnoreAVSAlertEnabled(boolean value) {
        if (_ignore_avs_alert_enabled == value)
            return false;
        _ignore_avs_alert_enabled = value;
        return true;
    }

    public boolean getIgnoreAVSAlertEnabled() {
        return _ignore_avs_alert_enabled;
    }

    public boolean setTicketsEnabled(boolean value) {
        if (_tickets_enabled == value)
            return false;
        _tickets_enabled = value;
        return true;
    }

    public boolean getTicketsEnabled() {
        return _tickets_enabled;
    }

    public boolean setSignAndTipOnPaperEnabled(boolean value) {
        if (_sign_on_paper_enabled == value)
            return false;
        _sign_on_paper_enabled = value;
        return true;
    }

    public boolean getSignAndTipOnPaperEnabled() {
        return _sign_on_paper_enabled;
    }

    public boolean setTimeClockEnabled(boolean value) {
        if (_time_clock_enabled == value)
            return false;
        _time_clock_enabled = value;
        return true;
    }

    public boolean getTimeClockEnabled() {
        return _time_clock_enabled;
    }

    public boolean setStoreForwardEnabled(boolean value) {
        if (_store_forward_enabled == value)
            return false;
        _store_forward_enabled = value;
        return true;
    }

    public boolean getStoreForwardEnabled() {
        return _store_forward_enabled;
    }

    /**
     * Plain int comparison, and any int is accepted.
     */
    public boolean setOfflineMaxAmountPerTransaction(int value) {
        if (_offline_max_amount_per_transaction == value)
            return false;
        _offline_max_amount_per_transaction = value;
        return true;
    }

    public int getOfflineMaxAmountPerTransaction() {
        return _offline_max_amount_per_transaction;
    }

    /**
     * Plain int comparison, and any int is accepted.
     */
    public boolean setOfflineMaxNumberOfTransactions(int value) {
        if (_offline_max_number_of_transactions == value)
            return false;
        _offline_max_number_of_transactions = value;
        return true;
    }

    public int getOfflineMaxNumberOfTransactions() {
        return _offline_max_number_of_transactions;
    }

    public boolean setCitiPayEnabled(boolean value) {
        if (_citi_pay_enabled == value)
            return false;
        _citi_pay_enabled = value;
        return true;
    }

    public boolean getCitiPayEnabled() {
        return _citi_pay_enabled;
    }

    public String getAutoCloseTime() {
        return _auto_close_time;
    }

    /**
     * TextUtils.isEmpty treats null and the empty string alike, so both return false and keep the
     * old time. Any other string is stored and reported as a change, even if it equals the current
     * time.
     */
    public boolean setAutoCloseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return false;
        }
        _auto_close_time = time;
        return true;
    }

    public boolean setAutoPaxPrintClosingReportEnabled(boolean enabled) {
        if (_is_auto_pax_print_closing_reports_enabled == enabled) {
            return false;
        }
        _is_auto_pax_print_closing_reports_enabled = enabled;
        return true;
    }

    public boolean getAutoPaxPrintClosingReportEnabled() {
        return _is_auto_pax_print_closing_reports_enabled;
    }

    public boolean setManualCaptureEnabled(boolean enabled) {
        if (_manual_capture_enabled == enabled) {
            return false;
        }
        _manual_capture_enabled = enabled;
        return true;
    }

    public boolean getManualCaptureEnabled() {
        return _manual_capture_enabled;
    }

    public String getManualCloseCaptureTime() {
        return _manual_capture_time;
    }

    /**
     * Stores whatever is passed and always returns true, with no comparison.
     */
    public boolean setManualCloseCaptureTime(String time) {
        _manual_capture_time = time;
        return true;
    }

    public boolean setAllowPinDebit(boolean value) {
        if (_allow_pin_debit == value)
            return false;
        _allow_pin_debit = value;
        return true;
    }

    public boolean getAllowPinDebit() {
        return _allow_pin_debit;
    }

    /**
     * The enrollment setters call equals on the stored text and then store the argument as given.
     */
    public boolean setEnrolledFundingProgramId(String id) {
        if (_enrolled_funding_program_id.equals(id))
            return false;
        _enrolled_funding_program_id = id;
        return true;
    }

    public String getEnrolledFundingProgramId() {
        return _enrolled_funding_program_id;
    }

    public boolean setEnrolledFundingProgramName(String name) {
        if (_enrolled_funding_program_name.equals(name))
            return false;
        _enrolled_funding_program_name = name;
        return true;
    }

    public String getEnrolledFundingProgramName() {
        return _enrolled_funding_program_name;
    }

    public boolean setEnrolledFundingStatusId(String id) {
        if (_enrolled_funding_status_id.equals(id))
            return false;
        _enrolled_funding_status_id = id;
        return true;
    }

    public String getEnrolledFundingStatusId() {
        return _enrolled_funding_status_id;
    }

    public boolean setNextDayFundingQualified(boolean value) {
        if (_next_day_funding_qualified == value)
            return false;
        _next_day_funding_qualified = value;
        return true;
    }

    public boolean getNextDayFundingQualified() {
        return _next_day_funding_qualified;
    }

    public boolean setSameDayFundingQualified(boolean value) {
        if (_same_day_funding_qualified == value)
            return false;
        _same_day_funding_qualified = value;
        return true;
    }

    public boolean getSameDayFundingQualified() {
        return _same_day_funding_qualified;
    }

    public boolean setInstantFundingQualified(boolean value) {
        if (_instant_funding_qualified == value)
            return false;
        _instant_funding_qualified = value;
        return true;
    }

    public boolean getInstantFundingQualified() {
        return _instant_funding_qualified;
    }

    public boolean setNextDayFundingEnabled(boolean value) {
        if (_next_day_funding_enabled == value)
            return false;
        _next_day_funding_enabled = value;
        return true;
    }

    public boolean getNextDayFundingEnabled() {
        return _next_day_funding_enabled;
    }

    public boolean setSameDayFundingEnabled(boolean value) {
        if (_same_day_funding_enabled == value)
            return false;
        _same_day_funding_enabled = value;
        return true;
    }

    public boolean getSameDayFundingEnabled() {
        return _same_day_funding_enabled;
    }

    public boolean setInstantFundingEnabled(boolean value) {
        if (_instant_funding_enabled == value)
            return false;
        _instant_funding_enabled = value;
        return true;
    }

    public boolean getInstantFundingEnabled() {
        return _instant_funding_enabled;
    }

    /**
     * Compares only this flag. The ask-each-transaction flag is left unchanged.
     */
    public boolean setCustomerCopyReceiptAlwaysPrintEnabled(boolean value) {
        if (_customer_copy_receipt_always_print == value)
            return false;
        _customer_copy_receipt_always_print = value;
        return true;
    }

    public boolean isCustomerCopyReceiptAlwaysPrintEnabled() {
        return _customer_copy_receipt_always_print;
    }

    /**
     * Compares only this flag. The always-print flag is left unchanged.
     */
    public boolean setCustomerCopyReceiptAskEachTransaction(boolean value) {
        if (_customer_copy_receipt_ask_each_transaction == value)
            return false;
        _customer_copy_receipt_ask_each_transaction = value;
        return true;
    }

    public boolean isCustomerCopyReceiptAskEachTransaction() {
        return _customer_copy_receipt_ask_each_transaction;
    }

    /**
     * The value lives only in this instance, because the field is not a column; a reloaded row
     * starts empty again.
     */
    public boolean setFundingCardName(String name) {
        if (_funding_card_name.equals(name)) {
            return false;
        }
        _funding_card_name = name;
        return true;
    }

    public String getFundingCardName() {
        return _funding_card_name;
    }

    /**
     * Same in-memory-only behavior as setFundingCardName.
     */
    public boolean setFundingCardNo(String cardNo) {
        if (_funding_card_no.equals(cardNo)) {
            return false;
        }
        _funding_card_no = cardNo;
        return true;
    }

    public String getFundingCardNo() {
        return _funding_card_no;
    }

    /**
     * Same in-memory-only behavior as setFundingCardName.
     */
    public boolean setFundingCardExpiryDate(String expiryDate) {
        if (_funding_card_expiry_date.equals(expiryDate)) {
            return false;
        }
        _funding_card_expiry_date = expiryDate;
        return true;
    }

    public String getFundingCardExpiryDate() {
        return _funding_card_expiry_date;
    }

    public boolean setEbtSnapEnabled(boolean ebtSnapEnabled) {
        if (_ebt_snap_enabled == ebtSnapEnabled) return false;
        _ebt_snap_enabled = ebtSnapEnabled;
        return true;
    }

    public boolean getEbtSnapEnabled() {
        return _ebt_snap_enabled;
    }

    public boolean setSecondScreenCompanyLogoEnabled(boolean enabled) {
        if (_second_screen_company_logo_enabled == enabled) return false;
        _second_screen_company_logo_enabled = enabled;
        return true;
    }

    public boolean getSecondScreenCompanyLogoEnabled() {
        return _second_screen_company_logo_enabled;
    }

    public boolean setSecondScreenCustomLogoEnabled(boolean enabled) {
        if (_second_screen_custom_logo_enabled == enabled) return false;
        _second_screen_custom_logo_enabled = enabled;
        return true;
    }

    public boolean getSecondScreenCustomLogoEnabled() {
        return _second_screen_custom_logo_enabled;
    }

    /**
     * Each edge and pricing setter changes only its own flag, and none of them adjusts the related
     * flags.
     */
    public boolean setIsEdge(boolean isEdge) {
        if (_is_edge == isEdge) return false;
        _is_edge = isEdge;
        return true;
    }

    public boolean getIsEdge() {
        return _is_edge;
    }

    public boolean setIsPreferredEdge(boolean isPreferredEdge) {
        if (_is_preferred_edge == isPreferredEdge) return false;
        _is_preferred_edge = isPreferredEdge;
        return true;
    }

    public boolean getIsPreferredEdge() {
        return _is_preferred_edge;
    }

    public boolean setCanSwitchToPreferredEdge(boolean canSwitch) {
        if (_can_switch_to_preferred_edge == canSwitch) return false;
        _can_switch_to_preferred_edge = canSwitch;
        return true;
    }

    public boolean getCanSwitchToPreferredEdge() {
        return _can_switch_to_preferred_edge;
    }

    public boolean setCanSwitchPricingBack(boolean canSwitch) {
        if (_can_switch_pricing_back == canSwitch) return false;
        _can_switch_pricing_back = canSwitch;
        return true;
    }

    public boolean getCanSwitchPricingBack() {
        return _can_switch_pricing_back;
    }

    public boolean setHasPendingPricingChange(boolean hasChange) {
        if (_has_pending_pricing_change == hasChange) return false;
        _has_pending_pricing_change = hasChange;
        return true;
    }

    public boolean getHasPendingPricingChange() {
        return _has_pending_pricing_change;
    }

    public boolean setManagerCanAccessInvoice(boolean canAccess) {
        if (_manager_can_access_invoice == canAccess) return false;
        _manager_can_access_invoice = canAccess;
        return true;
    }

    public boolean getManagerCanAccessInvoice() {
        return _manager_can_access_invoice;
    }

    public boolean setManagerActivityAccessEnabled(boolean enabled) {
        if (_manager_activity_access_enabled == enabled) return false;
        _manager_activity_access_enabled = enabled;
        return true;
    }

    public boolean isManagerActivityAccessEnabled() {
        return _manager_activity_access_enabled;
    }

    public boolean setCustomInvoiceNumberingEnabled(boolean enabled) {
        if (_custom_invoice_numbering_enabled == enabled) return false;
        _custom_invoice_numbering_enabled = enabled;
        return true;
    }

    public boolean getCustomInvoiceNumberingEnabled() {
        return _custom_invoice_numbering_enabled;
    }

    public boolean setCustomInvoiceNumberingRequiredEnabled(boolean enabled) {
        if (_custom_invoice_numbering_required_enabled == enabled) return false;
        _custom_invoice_numbering_required_enabled = enabled;
        return true;
    }

    public boolean getCustomInvoiceNumberingRequiredEnabled() {
        return _custom_invoice_numbering_required_enabled;
    }

    public boolean setCustomInvoiceRestartBatches(boolean enabled) {
        if (_custom_invoice_restart_batches == enabled) return false;
        _custom_invoice_restart_batches = enabled;
        return true;
    }

    public boolean getCustomInvoiceRestartBatches() {
        return _custom_invoice_restart_batches;
    }

    /**
     * Plain int comparison, and zero or negative values are stored like any other.
     */
    public boolean setCustomInvoiceStartingNumber(int startingNumber) {
        if (_custom_invoice_starting_number == startingNumber) return false;
        _custom_invoice_starting_number = startingNumber;
        return true;
    }

    public int getCustomInvoiceStartingNumber() {
        return _custom_invoice_starting_number;
    }

    public boolean setCustomInvoiceApplyToPortfolio(boolean enabled) {
        if (_custom_invoice_apply_to_portfolio == enabled) return false;
        _custom_invoice_apply_to_portfolio = enabled;
        return true;
    }

    public boolean getCustomInvoiceApplyToPortfolio() {
        return _custom_invoice_apply_to_portfolio;
    }

    /**
     * Same rule as setAutoCloseTime: null or empty returns false and keeps the old time; any other
     * text is stored and returns true without a comparison.
     */
    public boolean setAutoClosePrintTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return false;
        }

        this._auto_close_print_time = time;

        return true;
    }

    public boolean setGiftCardEnabled(boolean value) {
        if (value == _gift_card_enabled)
            return false;
        _gift_card_enabled = value;
        return true;
    }

    public boolean isGiftCardEnabled() {
        return _gift_card_enabled;
    }

    /**
     * Compares by reference, which is correct for enum constants. Any value, including null, that
     * differs from the stored one is stored.
     */
    public boolean setGiftCardType(GiftCardType value) {
        if (value == _gift_card_type)
            return false;
        _gift_card_type = value;
        return true;
    }

    public GiftCardType getGiftCardType() {
        return _gift_card_type;
    }

    public boolean setGiftCardPinClear(boolean value) {
        if (value == _gift_card_pin_clear)
            return false;
        _gift_card_pin_clear = value;
        return true;
    }

    public boolean isGiftCardPinClear() {
        return _gift_card_pin_clear;
    }

    /**
     * Null-aware comparison in three steps. If both are null it returns false. If exactly one is
     * null it stores the argument and returns true, which is the only way back to null. Otherwise
     * equals decides. Example: stored "10,20" with argument null stores null and returns true.
     */
    public boolean setGiftCardPresetAmounts(String value) {
        if (value == null && _gift_card_preset_amounts == null)
            return false;
        if (value == null || _gift_card_preset_amounts == null) {
            _gift_card_preset_amounts = value;
            return true;
        }
        if (value.equals(_gift_card_preset_amounts))
            return false;

        _gift_card_preset_amounts = value;
        return true;
    }

    public String getGiftCardPresetAmounts() {
        return _gift_card_preset_amounts;
    }

    public boolean isCbdMerchant() {
        return _is_cbd_enabled;
    }

    /**
     * Reads and writes the _is_cbd_enabled column.
     */
    public boolean setIsCbdMerchant(boolean value) {
        if (value == _is_cbd_enabled)
            return false;
        _is_cbd_enabled = value;
        return true;
    }

    /**
     * Reads and writes the _is_cannabis_enabled column.
     */
    public boolean setIsMjMerchant(boolean value) {
        if (value == _is_cannabis_enabled)
            return false;
        _is_cannabis_enabled = value;
        return true;
    }

    public boolean isMjMerchant() {
        return _is_cannabis_enabled;
    }

    public boolean setIsSMSEnabled(boolean value) {
        if (value == _is_sms_enabled)
            return false;
        _is_sms_enabled = value;
        return true;
    }

    public boolean isSmsEnabled() {
        return _is_sms_enabled;
    }

    /**
     * Writes _is_pavt_invoice_enabled, which isPavtInvoiceEnabled reads back.
     */
    public boolean setIsPatvInvoiceEnabled(boolean value) {
        if (value == _is_pavt_invoice_enabled)
            return false;
        _is_pavt_invoice_enabled = value;
        return true;
    }

    public boolean isPavtInvoiceEnabled() {
        return _is_pavt_invoice_enabled;
    }

    public boolean isLoyaltyEnabled() {
        return _is_loyalty_enabled;
    }

    /**
     * Compare-then-assign shape. It changes only the current loyalty flag, not
     * _was_loyalty_enabled.
     */
    public boolean setLoyaltyEnabled(boolean value) {
        boolean changed = value != _is_loyalty_enabled;
        _is_loyalty_enabled = value;
        return changed;
    }

    public boolean wasLoyaltyPreviouslyEnabled() {
        return _was_loyalty_enabled;
    }

    /**
     * Compare-then-assign shape. Setting either loyalty flag leaves the other one unchanged.
     */
    public boolean setLoyaltyPreviouslyEnabled(boolean value) {
        boolean changed = value != _was_loyalty_enabled;
        _was_loyalty_enabled = value;
        return changed;
    }

    public String getLoyaltyMinimumToSpend() {
        return _loyalty_minimum_to_spend;
    }

    /**
     * Calls equals on the argument, so a null amount throws NullPointerException before anything
     * is stored. Otherwise it always stores and returns whether the text differed.
     */
    public boolean setLoyaltyMinimumToSpend(String amount) {
        boolean changed = !amount.equals(_loyalty_minimum_to_spend);
        _loyalty_minimum_to_spend = amount;
        return changed;
    }

    public String getLoyaltyProgramName() {
        return _loyalty_program_name;
    }

    /**
     * Same null precondition as setLoyaltyMinimumToSpend, because equals is called on the
     * argument.
     */
    public boolean setLoyaltyProgramName(String loyaltyProgramName) {
        boolean changed = !loyaltyProgramName.equals(_loyalty_program_name);
        _loyalty_program_name = loyaltyProgramName;
        return changed;
    }

    public String getLoyaltyPointsName() {
        return _loyalty_points_name;
    }

    /**
     * Same null precondition, and the result is true only when the text differs from the stored
     * name.
     */
    public boolean setLoyaltyPointsName(String loyaltyPointsName) {
        boolean changed = !loyaltyPointsName.equals(_loyalty_points_name);
        _loyalty_points_name = loyaltyPointsName;
        return changed;
    }

    public String getAutoClosePrintTime() {
        return _auto_close_print_time;
    }

    public boolean isLavaEnabled() {
        return _is_lava_enabled;
    }

    /**
     * Compare-then-assign shape; the field is written even when the value is equal.
     */
    public boolean setLavaEnabled(boolean value) {
        boolean changed = value != _is_lava_enabled;
        _is_lava_enabled = value;
        return changed;
    }

    public boolean getLoyaltySmsEnabled() {
        return _loyalty_sms_enabled;
    }

    /**
     * Stored apart from _is_sms_enabled; setting this flag leaves that one unchanged.
     */
    public boolean setLoyaltySmsEnabled(boolean value) {
        boolean changed = value != _loyalty_sms_enabled;
        _loyalty_sms_enabled = value;
        return changed;
    }

    public boolean getAutoVoidDupeTransactionsEnabled() {
        return _auto_void_dupe_transactions_enabled;
    }

    /**
     * Compare-then-assign shape, like the other loyalty-era setters.
     */
    public boolean setAutoVoidDupeTransactionsEnabled(boolean value) {
        boolean changed = value != _auto_void_dupe_transactions_enabled;
        _auto_void_dupe_transactions_enabled = value;
        return changed;
    }

    public boolean isQsrEnabled() {
        return _qsr_enabled;
    }

    /**
     * Compare-then-assign shape. _kds_enabled is stored separately and not touched here.
     */
    public boolean setQsrEnabled(boolean value) {
        boolean changed = value != _qsr_enabled;
        _qsr_enabled = value;
        return changed;
    }

    public boolean isKdsEnabled() {
        return _kds_enabled;
    }

    /**
     * Compare-then-assign shape. _qsr_enabled is not touched here.
     */
    public boolean setKdsEnabled(boolean value) {
        boolean changed = value != _kds_enabled;
        _kds_enabled = value;
        return changed;
    }

    public boolean isPrintTicketTabWithPriceEnabled() {
        return _print_ticket_tab_with_price_enabled;
    }

    /**
     * Compare-then-assign shape, giving true only when the flag flips.
     */
    public boolean setPrintTicketTabWithPriceEnabled(boolean value) {
        boolean changed = value != _print_ticket_tab_with_price_enabled;
        _print_ticket_tab_with_price_enabled = value;
        return changed;
    }

    public boolean allowOverrideSoldBy() {
        return _allow_override_sold_by;
    }

    /**
     * Compare-then-assign shape, giving true only when the flag flips.
     */
    public boolean setAllowOverrideSoldBy(boolean value) {
        boolean changed = value != _allow_override_sold_by;
        _allow_override_sold_by = value;
        return changed;
    }

    public boolean isDecimalCountEnabled() {
        return _decimal_count_enabled;
    }

    /**
     * Compare-then-assign shape. As with every boolean setter here except setCashDrawerEnabled, an
     * unchanged value returns false.
     */
    public boolean setDecimalCountEnabled(boolean value) {
        boolean changed = value != _decimal_count_enabled;
        _decimal_count_enabled = value;
        return changed;
    }
}
