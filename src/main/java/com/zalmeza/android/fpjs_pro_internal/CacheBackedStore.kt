/*
 * Stores a list under one storage key: save serializes then writes, and load reads then
 * deserializes. Both methods are synchronized on the instance, so a save and a load never
 * interleave.
 */
package com.zalmeza.android.fpjs_pro_internal

internal class CacheBackedStore(
    private val storage: FileStorage,
    private val key: String,
    private val serializer: ResultJsonMapper
) {
    @Synchronized
    fun save(value: List<Any>) {
        serializer.serialize(value).flatMap {
            storage.writeFile(it, key)
        }
    }

    @Synchronized
    fun load(): ApiResult<List<Any>> {
        return storage.readFile(key)
            .flatMap {
                serializer.deserialize(it)
            }
            .recoverWith(NotFoundError) {
                Success(emptyList())
            }
            .mapFailure {
                CorruptedCacheError
            }
    }
}
