/*
 * Splits a script into statements by scanning it one character at a time while tracking whether
 * the scan is inside a quoted string. For example, "SELECT 'a;b'; -- x" gives the single statement
 * "SELECT 'a;b'".
 */
package com.jalrorex.api.util

import android.content.res.AssetManager
import java.io.IOException

/**
 * Splits an SQL script from the assets into its statements: a statement ends at a ';' outside a
 * quoted string, and "--" comments outside strings are dropped.
 */
object SqlParser {

    @JvmStatic
    @Throws(IOException::class)
    fun parseSqlFile(path: String, assetManager: AssetManager): List<String> =
        assetManager.open(path).bufferedReader(Charsets.UTF_8).use { parseSql(it.readText()) }

    @JvmStatic
    fun parseSql(script: String): List<String> {
        val statements = mutableListOf<String>()
        val current = StringBuilder()
        // Holds the quote character that opened the current string, or null outside one. A string
        // opened by ' ends only at another ', so a " inside it is kept as text.
        var quote: Char? = null
        var i = 0
        while (i < script.length) {
            val c = script[i]
            when {
                quote != null -> {
                    current.append(c)
                    if (c == quote) quote = null
                }
                c == '\'' || c == '"' -> {
                    quote = c
                    current.append(c)
                }
                c == '-' && script.startsWith("--", i) -> {
                    // The scan stops on the newline without consuming it, so the newline is
                    // appended next. The continue skips the i++ below.
                    while (i < script.length && script[i] != '\n') i++
                    continue
                }
                c == ';' -> {
                    current.toString().trim().takeIf { it.isNotEmpty() }?.let { statements.add(it) }
                    current.setLength(0)
                }
                else -> current.append(c)
            }
            i++
        }
        // Keeps a last statement that has no closing ';'. Blank pieces, such as those between
        // ";;", are never added.
        current.toString().trim().takeIf { it.isNotEmpty() }?.let { statements.add(it) }
        return statements
    }
}
