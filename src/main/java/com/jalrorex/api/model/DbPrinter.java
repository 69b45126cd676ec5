/*
 * Maps one configured receipt printer and its cash-drawer options to the printers table, scoped to
 * a merchant and a user. The constructor that builds new rows fetches both the merchant and the
 * user from LoginApi through Koin at creation time. It also stores the connection and device
 * details passed in, with the alias doubling as the first provided name. Afterwards the flags and
 * the alias, address, model and product fields change through setters; the remaining device
 * strings have no setters in this class. The no-arg constructor is for ORMLite, which fills every
 * column from the stored row.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.LoginApi;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "printers")
public class DbPrinter extends HasPk {

    /**
     * Both owner references are NOT NULL, so a printer row cannot be saved without the merchant
     * and user taken at construction.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private DbMerchantAccount _merchant_reference;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private DbUserAccount _user_reference;

    /**
     * These fields have package access, so other classes in this package can read or set them
     * directly, bypassing the accessors.
     */
    @DatabaseField
    boolean _selected;

    @DatabaseField
    boolean _cash_drawer_selected;

    @DatabaseField
    boolean _cash_drawer_open_from_sell_screen;

    @DatabaseField
    boolean _cash_drawer_requires_pin;

    @DatabaseField
    String _printer_alias;

    @DatabaseField
    String _printer_provided_name;

    /**
     * This is a NOT NULL column, so a null MAC address passed to the constructor or to
     * setMacAddress makes the insert or update fail.
     */
    @DatabaseField(canBeNull = false)
    String _mac_address;

    @DatabaseField
    String _star_mfg;

    @DatabaseField
    String _star_model;

    @DatabaseField
    String _star_nic_product_name;

    @DatabaseField
    String _ip_address;

    @DatabaseField
    String _star_protocol_name;

    @DatabaseField
    String _star_response_version;

    @DatabaseField
    String _star_nic_firmware_version;

    @DatabaseField
    String _star_nic_bootloader_firmware_version;

    @DatabaseField
    String _star_nic_pld_version;

    @DatabaseField
    String _star_ip_version;

    @DatabaseField
    String _star_ip_protocol;

    @DatabaseField
    String _star_cmd;

    @DatabaseField
    String _star_class;

    DbPrinter() {
        super();
    }

    /**
     * Parameter order differs from field order: the third argument is the PIN requirement and the
     * fourth is opening from the sell screen. Swapping them still compiles but stores the wrong
     * flags.
     */
    DbPrinter(boolean selected, boolean cash_drawer_selected, boolean cash_drawer_requires_pin,
              boolean cash_drawer_open_from_sell_screen, String printer_alias, String mac_address, String star_mfg, String star_model,
              String star_nic_product_name, String ip_address, String star_protocol_name, String star_response_version, String star_nic_firmware_version,
              String star_nic_bootloader_firmware_version, String star_nic_pld_version, String star_ip_version,
              String star_ip_protocol, String star_cmd, String star_class) {
        super();

        // Resolved at creation time, so a printer built under one login keeps that merchant and
        // user even if the current login changes later.
        LoginApi api = KoinJavaComponent.get(LoginApi.class);

        _merchant_reference = api.getCurrentMerchant();
        _user_reference = api.getCurrentUser();

        _selected = selected;;
        _cash_drawer_selected  = cash_drawer_selected;
        _cash_drawer_open_from_sell_screen  = cash_drawer_open_from_sell_screen;
        _cash_drawer_requires_pin  = cash_drawer_requires_pin;

        _printer_alias = printer_alias;
        // The provided name starts equal to the alias. setAlias later changes only the alias and
        // setProvidedName changes only the provided name, so the two can drift apart.
        _printer_provided_name = printer_alias;
        _mac_address = mac_address;
        _star_mfg = star_mfg;
        _star_model = star_model;
        _star_nic_product_name = star_nic_product_name;
        _ip_address = ip_address;
        _star_protocol_name = star_protocol_name;
        _star_response_version = star_response_version;
        _star_nic_firmware_version = star_nic_firmware_version;
        _star_nic_bootloader_firmware_version = star_nic_bootloader_firmware_version;
        _star_nic_pld_version = star_nic_pld_version;
        _star_ip_version = star_ip_version;
        _star_ip_protocol = star_ip_protocol;
        _star_cmd = star_cmd;
        _star_class = star_class;
    }
    /**
     * Reads the open-from-sell-screen flag, which the constructor takes as its fourth argument.
     */
    public boolean canOpenCashDrawerFromSellScreen() {
        return _cash_drawer_open_from_sell_screen;
    }

    public String getAlias() {
        return _printer_alias;
    }

    public String getIpAddress() {
        return _ip_address;
    }

    public String getMacAddress() {
        return _mac_address;
    }

    public String getProvidedName() {
        return _printer_provided_name;
    }

    public String getStarIpProtocol() {
        return _star_ip_protocol;
    }

    public String getStarMfg() {
        return _star_mfg;
    }

    public String getStarModel() {
        return _star_model;
    }

    public String getStarNicProductName() {
        return _star_nic_product_name;
    }

    public boolean isCashDrawerPinRequired() {
        return _cash_drawer_requires_pin;
    }

    public boolean isCashDrawerSelected() {
        return _cash_drawer_selected;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setAlias(String alias) {
        _printer_alias = alias;
    }

    public void setCanOpenCashDrawerFromSellScreen(boolean canOpenFromSellScreen) {
        _cash_drawer_open_from_sell_screen = canOpenFromSellScreen;
    }

    public void setCashDrawerPinRequired(boolean requiresPin) {
        _cash_drawer_requires_pin = requiresPin;
    }

    public void setCashDrawerSelected(boolean cashDrawerSelected) {
        _cash_drawer_selected = cashDrawerSelected;
    }

    public void setIpAddress(String ipAddress) {
        _ip_address = ipAddress;
    }

    public void setMacAddress(String macAddress) {
        _mac_address = macAddress;
    }

    public void setProvidedName(String providedName) {
        _printer_provided_name = providedName;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }

    public void setStarMfg(String starMfg) {
        _star_mfg = starMfg;
    }

    public void setStarModel(String starModel) {
        _star_model = starModel;
    }

    public void setStarNicProductName(String starNicProductName) {
        _star_nic_product_name = starNicProductName;
    }

}
