/*
 * Builds a local SQLite database from SQL scripts in the app's assets, as a Spanish or English
 * copy picked by device language. Construction deletes any existing file of that name, so opening
 * a writable database runs onCreate, which executes the matching script; onUpgrade instead runs
 * numbered upgrade scripts in the version range.
 */
package com.jalrorex.api.util

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.jalrorex.core.log.NABLog
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.text.Regex

/**
 * A support class to create and update the test drive database
 */
internal class TestDriveDbHelper(private val context: Context, name: String?) :
    SQLiteOpenHelper(context, name, null, DATABASE_VERSION) {

    companion object {

        fun initializeTestDriveDatabase(context: Context) {
            val filename = if (Locale.getDefault().language == "es") {
                "$ES_FILE_NAME$DATABASE_SUFFIX"
            } else {
                "$EN_FILE_NAME$DATABASE_SUFFIX"
            }
            val helper = TestDriveDbHelper(context, filename)
            // Opening the database is what triggers onCreate or onUpgrade; it is closed right
            // away, leaving the built file on disk.
            helper.writableDatabase.close()
        }

        /**
         * Version handed to SQLiteOpenHelper and the upper bound for which upgrade scripts run.
         */
        private const val DATABASE_VERSION = 132
        private const val EN_FILE_NAME = "testdrive"
        private const val ES_FILE_NAME = "testdrive_es"
        private const val DATABASE_SUFFIX = ".db"
        private const val UPGRADEFILE_PREFIX = "upgrade-"
        private const val UPGRADEFILE_SUFFIX = ".sql"
        private val SQL_DIR = "testdrive" + File.separator + "sql"
        private val TAG = TestDriveDbHelper::class.java.simpleName
    }

    init {
        close()
        // Deleting first means each new helper finds no file and goes through onCreate;
        // deleteDatabase also returns false when no file existed, which is logged the same way.
        if (!context.deleteDatabase(buildLocaleSpecificFileName(DATABASE_SUFFIX))) {
            NABLog.e(TAG, "Failed to delete test drive database")
        }
    }

    private fun buildLocaleSpecificFileName(suffix: String): String {
        val isLocaleSpanish = Locale.getDefault().language == "es"

        return StringBuilder().apply {
            if (isLocaleSpanish) {
                append("$ES_FILE_NAME$suffix")
            } else {
                append("$EN_FILE_NAME$suffix")
            }
        }.toString()
    }

    @Throws(IOException::class)
    private fun execSqlFile(filename: String, database: SQLiteDatabase) {
        // Statements come from SqlParser and run in order; an SQLException is logged with its
        // statement and rethrown, so later statements are not run.
        val statements: List<String> = SqlParser.parseSqlFile("${SQL_DIR}/$filename", context.assets)
        for (statement in statements) {
            try {
                // Strip a trailing comma left before a closing parenthesis.
                database.execSQL(statement.replace(Regex(",\\s*\\)"), ")"))
            } catch (e: SQLException) {
                NABLog.e(
                    TAG,
                    "Error executing SQL: $statement",
                    e
                )
                throw e
            }
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        try {
            // The creation script shares the database's base name with a .sql suffix, e.g.
            // "testdrive_es.sql"; a read failure becomes a RuntimeException.
            execSqlFile(buildLocaleSpecificFileName(UPGRADEFILE_SUFFIX), db)
        } catch (e: IOException) {
            throw RuntimeException("Database creation failed", e)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        try {
            val filenames: Array<String>? = AssetUtils.list(SQL_DIR, context.assets)
            if (filenames == null) {
                NABLog.e(TAG, "AssetUtils.list() returned null list for test drive assets")
                return
            }
            for (filename in filenames) {
                if (filename.startsWith(UPGRADEFILE_PREFIX)) {
                    // The version sits between prefix and suffix, so "upgrade-131.sql" gives 131
                    // and runs when oldVersion < 131 <= newVersion; files run in the order the
                    // listing returns them.
                    val versionStr = filename.substring(
                        UPGRADEFILE_PREFIX.length,
                        filename.length - UPGRADEFILE_SUFFIX.length
                    )
                    val version = versionStr.toInt()
                    if (version > oldVersion && version <= newVersion) {
                        execSqlFile(filename, db)
                    }
                }
            }
        } catch (e: IOException) {
            throw RuntimeException("Database upgrade failed", e)
        }
    }
}
