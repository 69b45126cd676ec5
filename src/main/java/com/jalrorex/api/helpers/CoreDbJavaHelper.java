/*
 * Drops, through ORMLite, every table class listed by the Koin-provided DatabaseTableProvider, in
 * list order.
 */
package com.jalrorex.api.helpers;

import android.database.sqlite.SQLiteException;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import org.koin.java.KoinJavaComponent;

public class CoreDbJavaHelper {

    static void dropTables(ConnectionSource connectionSource) throws SQLiteException, SQLException {
        List<Class<?>> databaseTables = ((DatabaseTableProvider) KoinJavaComponent.get(DatabaseTableProvider.class)).getDatabaseTables(); //Koin
        for (Class<?> tableClass : databaseTables) {
            // ignoreErrors is true, so a table that does not exist is skipped instead of stopping
            // the loop.
            TableUtils.dropTable(connectionSource, tableClass, true);
        }
    }
}
