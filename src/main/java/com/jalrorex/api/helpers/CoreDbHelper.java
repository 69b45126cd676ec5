/*
 * Opens the app's SQLite database through ORMLite and serves typed DAOs for it. The constructor
 * fixes the file name and schema version. The open helper then runs onCreate on a new file, or
 * onUpgrade when the stored version is lower, and onUpgrade drops everything and reuses onCreate.
 * The table list comes from a provider resolved through Koin, so creation and rebuild follow
 * whatever that provider returns. Every DAO getter funnels through one private method that turns a
 * failure into a logged null. The settings and receipt-info lookups read the current merchant and
 * user from LoginApi and filter on both.
 */
package com.jalrorex.api.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.model.CashRefundTransaction;
import com.jalrorex.api.model.CashSaleTransaction;
import com.jalrorex.api.model.Category;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.CreditCardRefundTransaction;
import com.jalrorex.api.model.CreditCardRefundVoidTransaction;
import com.jalrorex.api.model.CreditCardSaleTransaction;
import com.jalrorex.api.model.CreditCardSaleVoidTransaction;
import com.jalrorex.api.model.Customer;
import com.jalrorex.api.model.DBOfflineCashSaleTransaction;
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction;
import com.jalrorex.api.model.DbCustomerEmailRelation;
import com.jalrorex.api.model.DbDiscount;
import com.jalrorex.api.model.DbEmail;
import com.jalrorex.api.model.DbIdentifierSets;
import com.jalrorex.api.model.DbIdentifiers;
import com.jalrorex.api.model.DbMerchantAccount;
import com.jalrorex.api.model.DbMerchantUserRelation;
import com.jalrorex.api.model.DbMultimediaItem;
import com.jalrorex.api.model.DbOptionSetMembers;
import com.jalrorex.api.model.DbOptionSets;
import com.jalrorex.api.model.DbOptions;
import com.jalrorex.api.model.DbPrices;
import com.jalrorex.api.model.DbReceiptInfo;
import com.jalrorex.api.model.DbSaleItem;
import com.jalrorex.api.model.DbSaleItemCategoryRelation;
import com.jalrorex.api.model.DbSaleTransactionReceiptDiscount;
import com.jalrorex.api.model.DbSalesItemOptionSets;
import com.jalrorex.api.model.DbSalesReceiptLineItemOptions;
import com.jalrorex.api.model.DbSettings;
import com.jalrorex.api.model.DbUserAccount;
import com.jalrorex.api.model.PreauthTransaction;
import com.jalrorex.api.model.PreauthVoidTransaction;
import com.jalrorex.api.model.SaleTransactionReceipt;
import com.jalrorex.api.model.SaleTransactionReceiptLineItem;

import com.jalrorex.core.log.NABLog;

import org.koin.java.KoinJavaComponent;

import java.sql.SQLException;
import java.util.List;

/**
 * The app's ORMLite database over Android's SQLite: creates the tables that the
 * {@link DatabaseTableProvider} lists, rebuilds them when the schema version changes, and hands
 * out the DAO of each table. A DAO getter returns null, after logging, when its DAO cannot be made.
 */
public class CoreDbHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Log tag shared by every log call below, so all database messages carry the class's simple
     * name.
     */
    private static final String TAG = CoreDbHelper.class.getSimpleName();

    /**
     * File name of the live database; the protected constructor lets a subclass open a different
     * file at the same version.
     */
    public static final String DATABASE_NAME = "pos.db";
    /** The schema version; the test drive database is built at the same version. */
    public static final int DATABASE_VERSION = 132;
    /** The version the database had before the last upgrade in this process, 0 when none ran. */
    public static int PREVIOUS_DATABASE_VERSION = 0;

    /**
     * Used only by onUpgrade to raise the app-wide upgraded flag.
     */
    private final GeneralApi generalApi;
    /**
     * Used only by the two row lookups, to find which merchant and user the row must belong to.
     */
    private final LoginApi loginApi;

    /**
     * Opens the live pos.db file.
     */
    public CoreDbHelper(Context context, GeneralApi generalApi, LoginApi loginApi) {
        this(context, DATABASE_NAME, generalApi, loginApi);
    }

    /**
     * Passes a null cursor factory, which leaves SQLite's default. DATABASE_VERSION is what the
     * platform helper compares with the version stored in the file to choose between onCreate and
     * onUpgrade.
     */
    protected CoreDbHelper(Context context, String databaseName, GeneralApi generalApi, LoginApi loginApi) {
        super(context, databaseName, null, DATABASE_VERSION);
        this.generalApi = generalApi;
        this.loginApi = loginApi;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // createTableIfNotExists, rather than createTable, lets this loop run again from onUpgrade
        // without failing on any table that is still present. Tables are created in the order the
        // provider lists them.
        try {
            for (Class<?> table : databaseTables()) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // onCreate cannot declare SQLException, so the failure is rethrown unchecked. The
            // platform helper runs this callback in a transaction that is then never marked
            // successful, so a partial schema is not kept and the version is not recorded.
            NABLog.e(TAG, "onCreate", e);
            throw new IllegalStateException("Database creation failed", e);
        }
    }

    /**
     * The tables are dropped and created again, and the app is told that the database was upgraded
     * from oldVersion (the encryption migration looks at both).
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // No version-by-version migration runs here; for example, 131 -> 132 goes through the same
        // drop-and-rebuild path as any other version change.
        NABLog.d(TAG, "onUpgrade " + oldVersion + " -> " + newVersion);
        try {
            // A failed drop stops the upgrade before onCreate, so no table is recreated over a
            // half-dropped schema.
            CoreDbJavaHelper.dropTables(connectionSource);
        } catch (SQLException e) {
            NABLog.e(TAG, "onUpgrade", e);
            throw new IllegalStateException("Database upgrade failed", e);
        }
        // Rebuilds from the current table list; an exception from onCreate propagates and fails
        // the upgrade as well.
        onCreate(database, connectionSource);
        // Set only after drop and create both succeed, so a failed upgrade leaves 0. It is static,
        // so it lasts for the process and is not reset by opening the database again.
        PREVIOUS_DATABASE_VERSION = oldVersion;
        generalApi.setDBUpgraded(true);
    }

    /**
     * Resolved from Koin on each call, so the Koin graph must be started before the database is
     * first created or upgraded.
     */
    private static List<Class<?>> databaseTables() {
        return KoinJavaComponent.<DatabaseTableProvider>get(DatabaseTableProvider.class).getDatabaseTables();
    }

    /**
     * OrmLiteSqliteOpenHelper.getDao caches DAOs per class, so repeated getter calls do not
     * rebuild one. On SQLException this returns null instead of throwing, so callers of every
     * getter below must handle null.
     */
    private <T> Dao<T, Long> dao(Class<T> table) {
        try {
            return getDao(table);
        } catch (SQLException e) {
            NABLog.e(TAG, "getDao " + table.getSimpleName(), e);
            return null;
        }
    }

    /** The settings row of the logged-in user in the current merchant account, null when none. */
    @Nullable
    public DbSettings getSetting() {
        // Both values are needed because a row is keyed by merchant and user together; when no one
        // is logged in, null is returned without querying.
        DbMerchantAccount merchant = loginApi.getCurrentMerchant();
        DbUserAccount user = loginApi.getCurrentUser();
        if (merchant == null || user == null) return null;
        try {
            // queryForFirst gives null when no row matches. When several rows match, the query has
            // no ordering, so which one comes back is not fixed.
            return getSettingsDao().queryBuilder().where()
                    .eq("_merchant_reference_id", merchant.getPk()).and()
                    .eq("_user_reference_id", user.getPk())
                    .queryForFirst();
        } catch (SQLException e) {
            // A query failure is logged and reported as null, the same result as having no row.
            NABLog.e(TAG, "getSetting", e);
            return null;
        }
    }

    /** The receipt information row of the logged-in user in the current merchant account, null when none. */
    @Nullable
    public DbReceiptInfo getReceiptInfo() {
        // Same merchant-and-user filter as getSetting, applied to the receipt information table.
        DbMerchantAccount merchant = loginApi.getCurrentMerchant();
        DbUserAccount user = loginApi.getCurrentUser();
        if (merchant == null || user == null) return null;
        try {
            return getReceiptInfoDao().queryBuilder().where()
                    .eq("_merchant_reference_id", merchant.getPk()).and()
                    .eq("_user_reference_id", user.getPk())
                    .queryForFirst();
        } catch (SQLException e) {
            // As in getSetting, a failed query is logged and reads as no row.
            NABLog.e(TAG, "getReceiptInfo", e);
            return null;
        }
    }

    /**
     * Each getter below is a one-line pass through dao(), so each can return null after logging.
     * The getter name follows the table's role, not always its class: for example,
     * getSaleItemCategoryDao serves Category.
     */
    public Dao<CashRefundTransaction, Long> getCashRefundTransactionDao() { return dao(CashRefundTransaction.class); }
    public Dao<CashSaleTransaction, Long> getCashSaleTransactionDao() { return dao(CashSaleTransaction.class); }
    public Dao<CreditCard, Long> getCreditCardDao() { return dao(CreditCard.class); }
    public Dao<CreditCardRefundTransaction, Long> getCreditCardRefundTransactionDao() { return dao(CreditCardRefundTransaction.class); }
    public Dao<CreditCardRefundVoidTransaction, Long> getCreditCardRefundVoidTransactionDao() { return dao(CreditCardRefundVoidTransaction.class); }
    public Dao<CreditCardSaleTransaction, Long> getCreditCardSaleTransactionDao() { return dao(CreditCardSaleTransaction.class); }
    public Dao<CreditCardSaleVoidTransaction, Long> getCreditCardSaleVoidTransactionDao() { return dao(CreditCardSaleVoidTransaction.class); }
    public Dao<Customer, Long> getCustomerDao() { return dao(Customer.class); }
    public Dao<DbCustomerEmailRelation, Long> getCustomerEmailRelationDao() { return dao(DbCustomerEmailRelation.class); }
    public Dao<DbDiscount, Long> getDiscountDao() { return dao(DbDiscount.class); }
    public Dao<DbEmail, Long> getEmailDao() { return dao(DbEmail.class); }
    public Dao<DbIdentifierSets, Long> getIdentifierSetsDao() { return dao(DbIdentifierSets.class); }
    public Dao<DbIdentifiers, Long> getIdentifiersDao() { return dao(DbIdentifiers.class); }
    public Dao<DbMerchantAccount, Long> getMerchantAccountDao() { return dao(DbMerchantAccount.class); }
    public Dao<DbMerchantUserRelation, Long> getMerchantUserRelationDao() { return dao(DbMerchantUserRelation.class); }
    public Dao<DbMultimediaItem, Long> getMultimediaItemDao() { return dao(DbMultimediaItem.class); }
    public Dao<DBOfflineCashSaleTransaction, Long> getOfflineCashSaleTransactionDao() { return dao(DBOfflineCashSaleTransaction.class); }
    public Dao<DBOfflineCreditSaleTransaction, Long> getOfflineCreditSaleTransactionDao() { return dao(DBOfflineCreditSaleTransaction.class); }
    public Dao<DbOptionSetMembers, Long> getOptionSetMembersDao() { return dao(DbOptionSetMembers.class); }
    public Dao<DbOptionSets, Long> getOptionSetsDao() { return dao(DbOptionSets.class); }
    public Dao<DbOptions, Long> getOptionsDao() { return dao(DbOptions.class); }
    public Dao<PreauthTransaction, Long> getPreauthTransactionDao() { return dao(PreauthTransaction.class); }
    public Dao<PreauthVoidTransaction, Long> getPreauthVoidTransactionDao() { return dao(PreauthVoidTransaction.class); }
    public Dao<DbPrices, Long> getPricesDao() { return dao(DbPrices.class); }
    public Dao<DbReceiptInfo, Long> getReceiptInfoDao() { return dao(DbReceiptInfo.class); }
    public Dao<Category, Long> getSaleItemCategoryDao() { return dao(Category.class); }
    public Dao<DbSaleItemCategoryRelation, Long> getSaleItemCategoryRelationDao() { return dao(DbSaleItemCategoryRelation.class); }
    public Dao<DbSaleItem, Long> getSaleItemDao() { return dao(DbSaleItem.class); }
    public Dao<SaleTransactionReceipt, Long> getSaleTransactionReceiptDao() { return dao(SaleTransactionReceipt.class); }
    public Dao<DbSaleTransactionReceiptDiscount, Long> getSaleTransactionReceiptDiscountsDao() { return dao(DbSaleTransactionReceiptDiscount.class); }
    public Dao<SaleTransactionReceiptLineItem, Long> getSaleTransactionReceiptLineItemDao() { return dao(SaleTransactionReceiptLineItem.class); }
    public Dao<DbSalesItemOptionSets, Long> getSalesItemOptionSetDao() { return dao(DbSalesItemOptionSets.class); }
    public Dao<DbSalesReceiptLineItemOptions, Long> getSalesReceiptLineItemOptionsDao() { return dao(DbSalesReceiptLineItemOptions.class); }
    public Dao<DbSettings, Long> getSettingsDao() { return dao(DbSettings.class); }
    public Dao<DbUserAccount, Long> getUserAccountDao() { return dao(DbUserAccount.class); }
}
