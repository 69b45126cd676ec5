/*
 * Reads the text of every file with one given name found exactly one level below a fixed root
 * directory; any directory that cannot be listed throws through !!.
 */
package com.zalmeza.android.fpjs_pro_internal

import java.io.File

object FileContentsReader : () -> List<String> {

    override fun invoke(): List<String> {
        val roots = File(RootDirKey.key())
            .listFiles()!!
            .filterNotNull()

        val files = roots.flatMap { root ->
            val items = root.listFiles()!!
                .filterNotNull()

            val matches = items.filter { file ->
                file.name == FileNameKey.key()
            }

            matches
        }

        return files.map { file ->
            file.readText()
        }
    }
}
