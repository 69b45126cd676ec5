/*
 * Static helpers for byte handling and device plumbing: reading a stream fully, mapping a type
 * byte to a UI action, locating one matching Android service, resolving a host to an address,
 * framing a payload with a length and XOR check byte, testing IP address syntax, computing a
 * CRC-32 and formatting bytes as hex. The methods share no state, so the order in which they are
 * called does not matter.
 */
package com.tortebex.easylink.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.pax.gl.utils.impl.Convert;
import com.tortebex.easylink.model.UIRespInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

public class ByteUtils {
    /**
     * Copies the stream in 4096-byte chunks until read returns -1 and returns everything read; an
     * empty stream gives a zero-length array. The stream is left open, so the caller still owns
     * closing it, and an IOException from read propagates.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while (-1 != (length = in.read(buffer))) {
            byteArrayOutputStream.write(buffer, 0, length);
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Maps the type bytes 0x00 to 0x06 to their action values and returns null for any other byte,
     * so callers must handle null.
     */
    public static UIRespInfo.EUIActionType toUiActionType(byte typeValue) {

        if (typeValue == 0x04) {
            return UIRespInfo.EUIActionType.UI_ACTION_SIGNATURE;
        } else if (typeValue == 0x05) {
            return UIRespInfo.EUIActionType.UI_ACTION_COMMENT_STAR;
        } else if (typeValue == 0x00) {
            return UIRespInfo.EUIActionType.UI_ACTION_MESSAGE;
        } else if (typeValue == 0x01) {
            return UIRespInfo.EUIActionType.UI_ACTION_INPUT;
        } else if (typeValue == 0x02) {
            return UIRespInfo.EUIActionType.UI_ACTION_MENU;
        } else if (typeValue == 0x03) {
            return UIRespInfo.EUIActionType.UI_ACTION_PICC_LIGHT;
        } else if (typeValue == 0x06) {
            return UIRespInfo.EUIActionType.UI_ACTION_RFU;
        } else {
            return null;
        }
    }

    /**
     * Resolves the action against installed services and returns an explicit intent only when
     * exactly one service matches; zero or several matches are logged and give null. The returned
     * copy keeps the action and adds the component built from the package and class name of that
     * single match.
     */
    public static Intent findServiceIntent(Context context, String action) {
        Intent intent = new Intent(action);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            LogUtils.e("No servers found.");
            return null;
        }

        if (services.size() != 1) {
            LogUtils.e("Multiple servers found.");
            return null;
        }

        Intent result = new Intent(intent);
        ServiceInfo serviceInfo = services.get(0).serviceInfo;
        ComponentName componentName = new ComponentName(serviceInfo.applicationInfo.packageName, serviceInfo
                .name);
        result.setComponent(componentName);

        return result;
    }

    public static String resolveHostAddress(String url) {
        try {
            if (!url.contains("https://")) {
                url = "https://" + url;
            }
            return InetAddress.getByName(new URL(url).getHost()).getHostAddress();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a frame of a two-byte big-endian length, the payload and one check byte, where the
     * check is the XOR of both length bytes and every payload byte. Example: payload 01 02 gives
     * length 00 02, check 00^02^01^02 = 01, frame 00 02 01 02 01.
     */
    public static byte[] buildFrame(byte[] buffer) {

        // The cast keeps only the low 16 bits of the length, so a payload over 65535 bytes gets a
        // length field that no longer matches its size.
        short len = (short) buffer.length;

        byte[] bLen = new byte[2];
        Convert.shortToByteArray(len, bLen, 0, Convert.EEndian.BIG_ENDIAN);

        byte crc = (byte) (bLen[0] ^ bLen[1]);

        for (byte uc : buffer) {
            crc ^= uc;
        }

        byte[] frame = new byte[buffer.length + 3];
        frame[0] = bLen[0];
        frame[1] = bLen[1];
        System.arraycopy(buffer, 0, frame, 2, buffer.length);
        frame[buffer.length + 2] = crc;
        return frame;
    }

    public static boolean isIpAddress(String input) {
        String ipv4Regex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
        String ipv6Regex = "([a-f0-9]{1,4}(:[a-f0-9]{1,4}){7}|[a-f0-9]{1,4}(:[a-f0-9]{1,4}){0,7}::[a-f0-9]{0,4}(:[a-f0-9]{1,4}){0,7})";
        return input.matches(ipv4Regex) || input.matches(ipv6Regex);
    }

    /**
     * Runs a bitwise CRC-32 over destPack[index] up to but not including destPack[packLen], so
     * packLen is an end index, not a count. The register starts at all ones, each byte is folded
     * in from its low bit, and the result is complemented and written to crc[0..3] most
     * significant byte first; crc needs at least four bytes.
     */
    static public void computeCrc32(byte[] crc, byte[] destPack, int index, int packLen) {
        long currentCrc32 = 0xFFFFFFFFL;
        int i, j;
        for (i = index; i < packLen; i++) {
            // Masking with 0xFF stops a negative byte from sign-extending into the upper bits of
            // the long register.
            currentCrc32 ^= destPack[i] & 0xFF;
            for (j = 0; j < 8; j++) {
                int t = (int) currentCrc32 & 0x01;
                currentCrc32 >>= 1;
                if (t > 0)
                    currentCrc32 ^= 3988292384L;
            }
        }

        // Complementing the long also sets its upper 32 bits, but only the low 32 bits are
        // extracted below.
        currentCrc32 = ~currentCrc32;

        crc[0] = (byte) ((currentCrc32 >> 24) & 0xFF);
        crc[1] = (byte) ((currentCrc32 >> 16) & 0xFF);
        crc[2] = (byte) ((currentCrc32 >> 8) & 0xFF);
        crc[3] = (byte) (currentCrc32 & 0xFF);
    }

    /**
     * Masks the high and low nibble separately to index the digit table, so the sign of b does not
     * matter: (byte) 0xAF gives AF.
     */
    public static String toHex(byte b) {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuilder sb = new StringBuilder(2);
        sb.append(hexDigits[(b & 240) >>> 4]).append(hexDigits[b & 15]);
        return sb.toString();
    }

    /**
     * Formats the first length bytes as uppercase hex, two characters each; null input gives null,
     * length 0 gives an empty string, and a length past the array end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String toHex(byte[] bytes, int length) {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = 0; i < length; ++i) {
            sb.append(hexDigits[(bytes[i] & 240) >>> 4]);
            sb.append(hexDigits[bytes[i] & 15]);
        }
        return sb.toString();
    }
}
