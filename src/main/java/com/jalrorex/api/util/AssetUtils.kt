/*
 * Lists the asset names under a path, sorted in place into natural string order, or returns null
 * when the asset manager does.
 */
package com.jalrorex.api.util

import android.content.res.AssetManager

import java.io.IOException

object AssetUtils {
    @JvmStatic
    @Throws(IOException::class)
    fun list(path: String, assetManager: AssetManager): Array<String>? {
        val list = assetManager.list(path)
        list?.sort()
        return list
    }
}
