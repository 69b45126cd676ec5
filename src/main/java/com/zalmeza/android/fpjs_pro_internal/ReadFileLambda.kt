/*
 * Reads the whole of fileName from the cache directory and returns its bytes. If the file does not
 * exist, it returns a Failure holding a FileNotFoundException.
 */
package com.zalmeza.android.fpjs_pro_internal

import java.io.File
import java.io.FileNotFoundException

internal class ReadFileLambda(private val storage: FileCache, private val fileName: String) : () -> ApiResult<ByteArray> {
    override fun invoke(): ApiResult<ByteArray> {
        val file = File("${storage.directory!!}/$fileName")
        if (!file.exists()) {
            return Failure(FileNotFoundException())
        }

        return Success(file.readBytes())
    }
}
