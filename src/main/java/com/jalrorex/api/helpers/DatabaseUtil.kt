package com.jalrorex.api.helpers

import android.content.Context
import com.jalrorex.api.util.TestDriveDbHelper

fun Context.createOrUpdateTestDriveDatabaseFromSql(encrypted: Boolean) {

    // Falls back to English when no locale is configured
    val locale = resources.configuration.locale?.language ?: "en"

    // Spanish locales get their own database file; every other language uses the default one.
    val fileName: String
    if (locale == "es") {
        fileName = "testdrive_es.db"
    } else {
        fileName = "testdrive.db"
    }
    // The test drive database is built from plain SQL assets and is never encrypted, so the flag
    // does not change how it is opened.
    val dbHelper = TestDriveDbHelper(this, fileName)
    // Opening the writable database is what triggers creation or upgrade; it is closed at once.
    val db = dbHelper.writableDatabase
    db.close()
}
