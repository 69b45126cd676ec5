package com.jalrorex.api.model;

import android.content.Context;

import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.helpers.CoreDbHelper;

import java.util.Locale;

/**
 * The database of test drive mode: the file that TestDriveDbHelper builds from the test drive SQL
 * assets (the Spanish one under a Spanish locale), opened at the same schema version.
 */
public class CoreTestDriveDbHelper extends CoreDbHelper {

    public CoreTestDriveDbHelper(Context context, GeneralApi generalApi, LoginApi loginApi) {
        super(context, databaseName(), generalApi, loginApi);
    }

    private static String databaseName() {
        // Only the language is checked, so every Spanish region opens testdrive_es.db; the locale
        // is read each time a helper is built.
        return "es".equals(Locale.getDefault().getLanguage()) ? "testdrive_es.db" : "testdrive.db";
    }
}
