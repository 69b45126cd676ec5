/*
 * Extracts a ZIP stream into a target directory entry by entry, creating directories and parent
 * folders as needed and copying each file entry's bytes. unzip returns false on null arguments, on
 * an entry that resolves outside the target, or when a directory or file cannot be created or
 * written, stopping at that entry; files already extracted stay on disk. I/O errors while stepping
 * to the next entry or resolving paths propagate as IOException.
 */
package com.tortebex.easylink.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * 解压 zip 文件到指定的目录
     */
    public static boolean unzip(InputStream in, File targetDir) throws IOException {

        if (in == null || targetDir == null) {
            /*文件流或目录为空*/
            return false;
        }

        // Closing the ZipInputStream also closes the caller's stream.
        try (ZipInputStream zipInputStream = new ZipInputStream(in)) {
            String targetCanonicalPath = targetDir.getCanonicalPath();
            ZipEntry zipEntry;
            /*遍历 zip 文件内的目录(或文件)对象*/
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String filePath = targetDir + File.separator + zipEntry.getName();
                File entryFile = new File(filePath);
                // reject entries that would resolve outside the target directory
                String entryCanonicalPath = entryFile.getCanonicalPath();
                // Appending the separator keeps a sibling such as /data/t2 from passing as inside
                // /data/t; an entry named ../x under /data/t resolves to /data/x and fails both
                // tests.
                if (!entryCanonicalPath.equals(targetCanonicalPath)
                        && !entryCanonicalPath.startsWith(targetCanonicalPath + File.separator)) {
                    return false;
                }
                if (zipEntry.isDirectory()) {
                    /*该对象代表的是一个目录*/
                    if (!ensureDirectory(entryFile)) {
                        return false;
                    }
                } else {
                    /*该对象代表的是一个文件*/
                    if (!createFileIfAbsent(entryFile)) {
                        return false;
                    }

                    /*创建输出流对象,目的为向目标文件写入数据*/
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(entryFile))) {
                        byte[] buf = new byte[1024];
                        int len;
                        // read returns -1 at the end of the current entry, which ends the copy for
                        // that entry only.
                        while ((len = zipInputStream.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    } catch (Exception e) {
                        // A write failure is printed and extraction stops, returning false.
                        e.printStackTrace();
                        return false;
                    }
                }
            }
            return true;
        }
    }

    private static boolean ensureDirectory(File dir) {
        if (dir == null) {
            return false;
        }
        // An existing path must already be a directory; otherwise mkdirs creates it along with any
        // missing parents.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /**
     * An existing regular file counts as success, so its contents are then overwritten by the
     * FileOutputStream; an existing directory at that path fails.
     */
    private static boolean createFileIfAbsent(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }

        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
