/*
 * Removes each path from the cache, passing the path's String hash code as the key.
 */
package com.jalrorex.api

suspend fun InventoryApi.deleteCachedFiles(paths: List<String>) {
    paths.forEach {
        deleteFileFromCache(it.hashCode())
    }
}
