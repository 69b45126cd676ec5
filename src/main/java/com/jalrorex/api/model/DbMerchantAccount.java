package com.jalrorex.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A merchant account the logged-in users can work in: its server id, MID and DBA name, the flags
 * of its business type, and when its non-transaction data was last synced.
 */
@DatabaseTable(tableName = "merchant_accounts")
public class DbMerchantAccount extends HasPk {
    /**
     * Server id of the account; the local row id comes from HasPk.
     */
    @DatabaseField(index = true)
    protected long _nab_pk;
    @DatabaseField(index = true)
    protected String _mid;
    @DatabaseField
    protected String _dba;
    @DatabaseField
    protected Long _last_sync;
    @DatabaseField
    protected boolean _is_homebase;
    @DatabaseField
    protected boolean _is_hbt;
    @DatabaseField
    protected boolean _is_salido;

    public DbMerchantAccount() {
    }

    /**
     * Copies the server fields of account; _last_sync stays null, so a row made this way reads as
     * never synced.
     */
    public DbMerchantAccount(MerchantAccount account) {
        _nab_pk = account.getNabPk();
        _mid = account.getMid();
        _dba = account.getDba();
        _is_homebase = account.getIsHomebase();
        _is_hbt = account.getIsHbt();
        _is_salido = account.getIsSalido();
    }

    public long getNabPk() {
        return _nab_pk;
    }

    public void setNabPk(long nabPk) {
        _nab_pk = nabPk;
    }

    public String getMid() {
        return _mid;
    }

    public void setMid(String mid) {
        _mid = mid;
    }

    public String getDba() {
        return _dba;
    }

    public void setDba(String dba) {
        _dba = dba;
    }

    /** Epoch milliseconds of the last completed sync, null before the first one. */
    public Long getLastSync() {
        return _last_sync;
    }

    public void setLastSync(Long lastSync) {
        _last_sync = lastSync;
    }

    public boolean getIsHomebase() {
        return _is_homebase;
    }

    public void setIsHomebase(boolean value) {
        _is_homebase = value;
    }

    public boolean getIsHbt() {
        return _is_hbt;
    }

    public void setIsHbt(boolean value) {
        _is_hbt = value;
    }

    public boolean getIsSalido() {
        return _is_salido;
    }

    public void setIsSalido(boolean value) {
        _is_salido = value;
    }

    /**
     * Either flag alone is enough; both may be set at once.
     */
    public boolean isHbtOrSalido() {
        return _is_hbt || _is_salido;
    }
}
