package protocol.pj;

import com.pax.poscomm.utils.StringUtils;
import com.pax.posproto.strategy.IPJHeader;
import com.pax.posproto.utils.ProtoCommUtils;

import java.text.DecimalFormat;

public final class PjMessageUtils {

    public static int defaultTagLength(IPJHeader pjHeader) {
        return 2;
    }

    public static int defaultHeaderLength(IPJHeader pjHeader) {
        return 2;
    }

    public static int defaultBodyLength(IPJHeader pjHeader) {
        return 6;
    }

    public static int defaultPackageNumLength(IPJHeader pjHeader) {
        return 3;
    }

    public static int defaultStatusLength(IPJHeader pjHeader) {
        return 3;
    }

    public static int defaultProtocolTypeLength(IPJHeader pjHeader) {
        return 1;
    }

    public static String protocolVersion(IPJHeader pjHeader) {
        return "2.00";
    }

    public static boolean isValidPackage(IPJHeader header, String str) {
        int indexOf = str.indexOf("PJ");
        int lengthFieldsEnd = indexOf + header.tagLength() + header.headerLength() + header.bodyLength();
        if (indexOf >= 0 && str.length() > header.headerSize() && str.length() >= lengthFieldsEnd) {
            String substring = str.substring(header.tagLength() + indexOf, indexOf + header.tagLength() + header.headerLength());
            String substring2 = str.substring(indexOf + header.tagLength() + header.headerLength(), indexOf + header.tagLength() + header.headerLength() + header.bodyLength());
            try {
                if (str.length() == Integer.parseInt(substring) + Integer.parseInt(substring2)) {
                    return true;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    public static String stripHeader(IPJHeader header, String data) {
        return data.substring(header.headerSize());
    }

    public static int totalHeaderLength(IPJHeader header) {
        return header.tagLength() + header.headerLength() + header.bodyLength() + header.packageNumLength() + header.packageStatusLength() + header.protocolTypeLength();
    }

    public static String packWithBaseHead(IPJHeader header, String type, int packNum, String body, boolean isChecksum) {
        return header.packBasePJHead("0" + header.headerSize(), type, packNum, body, "02", isChecksum);
    }

    public static String buildPackage(IPJHeader header, String headerInfo, String msgBody, int packNum, String status, String alg, boolean bWithLrc) {
        DecimalFormat bodyFormat = new DecimalFormat("000000");
        DecimalFormat packNumFormat = new DecimalFormat("000");
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("PJ");
        sb2.append(headerInfo);
        sb2.append(bodyFormat.format(msgBody.length()));
        sb2.append(packNumFormat.format(packNum % 1000));
        sb2.append(status);

        if (!StringUtils.isEmpty(alg)) {
            sb2.append(alg);
        }
        sb2.append(msgBody);

        String msgData;
        if (bWithLrc) {
            // The LRC is computed over the message without the leading STX
            char lrc = ProtoCommUtils.lrc(sb2.toString());
            sb.append("\u0002");
            sb.append(sb2);
            sb.append(lrc);
            msgData = sb.toString();
        } else {
            sb.append(sb2);
            msgData = sb.toString();
        }
        return msgData;
    }
}
