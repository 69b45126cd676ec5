package com.pax.poslink;

import com.pax.poslink.internal.util.StringUtil;
import com.pax.poslink.bridge.PacketBuilder;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;

class ReportPacker {
    public static int packReport(ReportRequest reportRequest, ArrayList<String> messageList) {
        int ret = 0;

        ArrayList<String> messageArray = new ArrayList<String>();

        if ((ret = addPacket(messageArray, reportRequest)) < 0) {
            return ret;
        }

        for (int index = 0; index < messageArray.size(); index++) {
            String comm = messageArray.get(index) + "\u0003";
            char ch = POSLinkCommon.lrc(comm);
            messageList.add("\u0002" + comm + ch);
        }

        return 0;
    }

    private static String buildExtData(ReportRequest reportRequest) {
        StringBuilder extData = new StringBuilder("");

        extData.append(PacketBuilder.serializeExtData(reportRequest.MultiMerchant));

        String tempData;
        tempData = POSLinkCommon.readFromExt(reportRequest.ExtData, "MM_ID");
        if (!tempData.isEmpty()) {
            extData.append("MM_ID");
            extData.append("=");
            extData.append(tempData);
            extData.append("\u001f");
        }


        tempData = POSLinkCommon.readFromExt(reportRequest.ExtData, "MM_Name");
        if (!tempData.isEmpty()) {
            extData.append("MM_NAME");
            extData.append("=");
            extData.append(tempData);
            extData.append("\u001f");
        }

        tempData = POSLinkCommon.readFromExt(reportRequest.ExtData, "GlobalUID");
        if (!tempData.isEmpty()) {
            extData.append("GLOBALUID");
            extData.append("=");
            extData.append(tempData);
            extData.append("\u001f");
        }

        tempData = StringUtil.isEmpty(reportRequest.HRefNum) ? POSLinkCommon.readFromExt(reportRequest.ExtData, "HRefNum") : reportRequest.HRefNum;
        if (!tempData.isEmpty()) {
            extData.append("HREF");
            extData.append("=");
            extData.append(tempData);
            extData.append("\u001f");
        }

        tempData = reportRequest.LastTransaction;
        if (!tempData.isEmpty()) {
            extData.append("LASTTRANSACTION");
            extData.append("=");
            extData.append(tempData);
            extData.append("\u001f");
        }

        extData = "".equals(extData.toString()) ? extData : new StringBuilder(PacketBuilder.stripTrailingSeparators(extData.toString()));

        return extData.toString();
    }

    private static int addPacket(ArrayList<String> messageArray, ReportRequest reportRequest) {
        if (reportRequest == null) {
            LogStaticWrapper.getLog().e("packReport,request is null");
            return -998;
        }

        if (reportRequest.TransType <= 0) {
            LogStaticWrapper.getLog().e("packReport,trans type no set");
            return -1000;
        }

        String commandCode = lookupTransCode(reportRequest.TransType);
        if (0 == commandCode.length()) {
            LogStaticWrapper.getLog().e("packReport,trans type error");
            return -1004;
        }

        String message;
        message = commandCode + "\u001c";

        message += "1.63";

        try {
            KillNullUtil.killNull(reportRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        message += buildReportBody(commandCode, reportRequest);
        messageArray.add(message);

        return 0;
    }

    private static String lookupTransCode(int transType) {
        for (int index = 0; index < POSLinkCommon.transTypeTable.length; index++) {
            if (Integer.toString(transType).compareTo(POSLinkCommon.transTypeTable[index][0]) == 0) {
                return POSLinkCommon.transTypeTable[index][1];
            }
        }

        return "";
    }

    private static String buildReportBody(String transCode, ReportRequest reportRequest) {
        String message = "";

        if ("R00".equals(transCode)) {
            message += "\u001c";
            message += getEdcType(reportRequest);
            message += "\u001c";
            message += POSLinkCommon.getCardType(reportRequest.CardType);
        } else if ("R02".equals(transCode)) {
            message += "\u001c";
            message += getEdcType(reportRequest);
            message += "\u001c";
            message += POSLinkCommon.getPayType(reportRequest.PaymentType);
            message += "\u001c";
            message += POSLinkCommon.getCardType(reportRequest.CardType);
            message += "\u001c";
            message += reportRequest.RecordNum;
            message += "\u001c";
            message += reportRequest.RefNum;
            message += "\u001c";
            message += reportRequest.AuthCode;
            message += "\u001c";
            message += reportRequest.ECRRefNum;
            message += "\u001c";
            message += buildExtData(reportRequest);
            message += "\u001c";
            message += StringUtil.isEmpty(reportRequest.TransactionResultType) ? "0" : reportRequest.TransactionResultType;
        } else if ("R04".equals(transCode) || "R06".equals(transCode) || "R08".equals(transCode)) {
            // these reports carry no body fields
        } else if ("R10".equals(transCode)) {
            message += "\u001c";
            message += reportRequest.SAFIndicator;
        } else if ("R12".equals(transCode)) {
            message += "\u001c";
            message += getEdcType(reportRequest);
            message += "\u001c";
            message += POSLinkCommon.getPayType(reportRequest.PaymentType);
            message += "\u001c";
            message += POSLinkCommon.getCardType(reportRequest.CardType);
            message += "\u001c";
            message += reportRequest.AuthCode;
            message += "\u001c";
            message += reportRequest.ECRTransID;
            message += "\u001c";
            message += buildExtData(reportRequest);
        }


        return message;
    }

    private static String getEdcType(ReportRequest reportRequest) {
        String output = "";
        if (reportRequest.EDCType >= 0 && reportRequest.EDCType < POSLinkCommon.edcTypes.length) {
            output = POSLinkCommon.edcTypes[reportRequest.EDCType];
        }
        return output;
    }
}
