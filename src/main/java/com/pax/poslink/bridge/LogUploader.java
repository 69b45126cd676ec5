/*
 * Uploads log files to an SFTP server described by an encoded parameter string and reports the
 * outcome as an int code. upload decodes and splits the parameters, checks that a required class
 * loads, connects through SftpSession and creates the remote directory if needed. It then collects
 * files, packs them into one in-memory stream with FileStreams.writeFiles and sends that stream.
 * The return is 0 on success, 1 when connect fails, 2 for bad parameters, a missing class or a
 * failed transfer, 3 when nothing was collected and 4 when packing fails.
 */
package com.pax.poslink.bridge;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;
import com.pax.poslink.LogSetting;
import com.pax.poslink.POSLinkCommon;
import com.pax.poslink.entity.UploadResult;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LogUploader {
    /**
     * Cap on the combined size of the files sent: 30 * 1024 * 1024 = 31,457,280 bytes.
     */
    private static long maxUploadBytes = 30 * 1024 * 1024;

    public static int upload(String encodedParams, String[] filePaths, UploadResult result) {
        String decoded = com.pax.poslink.internal.util.StringUtil.toText(
                com.pax.poslink.internal.util.Decoder.decode(
                        com.pax.poslink.internal.util.StringUtil.unwrap(encodedParams)));
        // A null decode result returns 2 before any connection is attempted.
        if (decoded == null) {
            return 2;
        }
        SftpSession sftpSession = new SftpSession();
        String[] subItem = decoded.split("");
        // At least six fields are needed. Fields 0 and 1 (parsed as int) and fields 3 and 4 go to
        // connect, fields 2 and 5 form the remote directory, and field 5 is also reported back as
        // result.sn.
        if (subItem.length < 6) {
            return 2;
        }
        // result.sn is set before the later checks, so it is filled even when a later step fails.
        result.sn = subItem[5];
        Object jsch = loadJschClass();
        if (jsch == null) {
            LogStaticWrapper.getLog().e("POSLink upload log error, Please add the JSch library.");
            return 2;
        }
        ChannelSftp channelSftp = sftpSession.connect(subItem[0], com.pax.poslink.internal.util.StringUtil.toInt(subItem[1]), subItem[3], subItem[4]);
        if (channelSftp == null) {
            return 1;
        }
        // Example: field 2 = logs and field 5 = SN1 give the remote directory /logs/SN1.
        String logRootDir = "/" + subItem[2] + "/" + subItem[5];
        ensureRemoteDir(channelSftp, logRootDir);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        List<File> files = new ArrayList<>();
        long totalLen;
        if (filePaths != null && filePaths.length != 0) {
            long fileLen = 0;
            // The running total is checked after each file's length is added to it. The first file
            // that pushes it past the cap is skipped, along with every later one. Example: files
            // of 20 MiB and 15 MiB give 35 MiB after the second, so only the first is sent.
            for (String fileInfo : filePaths) {
                File file = new File(fileInfo);
                fileLen = fileLen + file.length();
                if (fileLen > maxUploadBytes) {
                    LogStaticWrapper.getLog().v("File size exceeds 30M.");
                    break;
                }
                files.add(file);
            }
            totalLen = fileLen;
        } else {
            String dir = LogSetting.getOutputPath();
            File fileDir = new File(dir);
            File[] fileList = fileDir.listFiles();
            if (fileList == null) {
                // missing or unreadable log directory: nothing to upload
                fileList = new File[0];
            }
            long totalFileSize = 0;
            for (File file : fileList) {
                // Without explicit paths, only regular files whose names end in .log are taken
                // from the log output directory, in listFiles order.
                if (!file.isFile() || !file.getName().endsWith(".log")) {
                    continue;
                }
                totalFileSize += file.length();
                if (totalFileSize > maxUploadBytes) {
                    LogStaticWrapper.getLog().v("File size exceeds 30M.");
                    break;
                }
                files.add(file);
            }
            totalLen = totalFileSize;
        }

        if (totalLen == 0) {
            return 3;
        }
        try {
            com.pax.poslink.internal.util.FileStreams.writeFiles(files, byteArrayOutputStream);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return 4;
        }
        ByteArrayInputStream inputStream = com.pax.poslink.internal.util.FileStreams.toInputStream(byteArrayOutputStream);

        try {
            sftpSession.upload(logRootDir, inputStream, channelSftp);
        } catch (SftpException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return 2;
        }
        sftpSession.disconnect();
        try {
            byteArrayOutputStream.close();
        } catch (IOException ignored) {

        }
        return 0;
    }

    /**
     * Builds a string ending with the LRC character that POSLinkCommon.lrc returns.
     */
    public static String computeLrc() {
        char lrc = POSLinkCommon.lrc("");
        return "" + ""
                + lrc;
    }

    /**
     * Tries the full path first. Otherwise it walks the path one component at a time, entering
     * each prefix or creating it when cd fails. A failed mkdir ends the walk silently, so deeper
     * levels stay uncreated.
     */
    private static void ensureRemoteDir(ChannelSftp channelSftp, String path) {
        try {
            channelSftp.cd(path);
            return;
        } catch (SftpException ignored) {

        }

        String curPath = "";
        for (String dir : path.split("/")) {
            LogStaticWrapper.getLog().v(dir);
            curPath = curPath + "/" + dir;
            try {
                channelSftp.cd(curPath);
            } catch (SftpException e) {
                try {
                    channelSftp.mkdir(curPath);
                } catch (SftpException ignored) {
                    return;
                }
            }
        }
    }

    /**
     * Returns the loaded class, or null on ClassNotFoundException, which upload reports by logging
     * and returning 2.
     */
    private static Object loadJschClass() {
        Thread currentThread = Thread.currentThread();
        ClassLoader contextClassLoader = currentThread.getContextClassLoader();
        if (contextClassLoader == null) {
            contextClassLoader = LogUploader.class.getClassLoader();
        }
        try {
            return contextClassLoader.loadClass("");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

}
