/*
 * Writes data to fileName in the cache directory, creating the directory and the file first if
 * either is absent. writeBytes replaces any existing contents rather than appending.
 */
package com.zalmeza.android.fpjs_pro_internal

import java.io.File

internal class WriteFileLambda(
    private val storage: FileCache,
    private val fileName: String,
    private val data: ByteArray
) : () -> Unit {
    override fun invoke() {
        val targetDirectory = File(storage.directory!!)
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs()
        }

        val file = File("${storage.directory}/$fileName")
        if (!file.exists()) {
            file.createNewFile()
        }

        file.writeBytes(data)
    }
}
