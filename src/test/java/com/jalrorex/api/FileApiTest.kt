/*
 * Checks two FileApi behaviours on the app context. createNewFile creates the file and also a
 * .nomedia marker in its directory. getCacheFile with true deletes an existing file at that path
 * and keeps its parent directory.
 */
package com.jalrorex.api

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileApiTest {

    private val fileApi = FileApi(ApplicationProvider.getApplicationContext())

    @Test
    fun createNewFileMarksItsDirectoryAsNoMedia() {
        val dir = fileApi.getCacheFile("receipts", false).apply { mkdirs() }
        val file = fileApi.createNewFile(dir, File(dir, "receipt.png"))
        assertTrue(file.exists())
        assertTrue(File(dir, ".nomedia").exists())
    }

    @Test
    fun cacheFileIsDeletedWhenAskedTo() {
        val old = fileApi.getCacheFile("report.pdf", false).apply { parentFile?.mkdirs(); writeText("x") }
        // The file written under the same name just above must be gone after this call.
        assertFalse(fileApi.getCacheFile("report.pdf", true).exists())
        assertTrue(old.parentFile!!.exists())
    }
}
