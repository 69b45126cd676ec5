package com.pax.poslink;

import com.google.gson.Gson;
import com.pax.poslink.ManageRequest.GoogleSmartTapPushService.NewService;
import com.pax.poslink.ManageRequest.GoogleSmartTapPushService.ServiceUpdate;
import com.pax.poslink.ManageRequest.GoogleSmartTapPushService.ServiceUsage;
import com.pax.poslink.bridge.PacketBuilder;
import com.pax.poslink.bridge.ParseResult;
import com.pax.poslink.internal.model.UpdateResourceJsonEntity;
import com.pax.poslink.internal.util.GsonUtil;
import com.pax.poslink.internal.util.StringUtil;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ManageMessagePacker {

    // region Constants

    private static final String VERSION = "1.63";

    private static final String PACKET_TYPE_PJ = "PJ";

    private static final String STX = "\u0002";
    private static final String ETX = "\u0003";

    private static final String FS = "\u001c";
    private static final String GS = "\u001d";
    private static final String RS = "\u001e";
    private static final char US = '\u001f';

    private static String packetPrefix = "015";
    private static int commTimeout = 3000;

    // endregion

    // region Methods

    public static int packFrames(ManageRequest request, ArrayList<String> frames) {
        int ret;

        ArrayList<String> pojFrames = new ArrayList<>();

        ret = fillFrames(pojFrames, request);

        if (ret < 0) {
            return ret;
        } else {
            if (!"A18".equals(lookupTransCode(request.TransType))) {// other
                for (int i = 0; i < pojFrames.size(); i++) {
                    String srecForLRC;
                    char lrc;

                    srecForLRC = pojFrames.get(i) + ETX;
                    lrc = POSLinkCommon.lrc(srecForLRC);
                    frames.add(STX + srecForLRC + lrc);
                }
            } else {// A18
                frames.addAll(pojFrames);
            }
            return 0;
        }
    }

    public static int packFramesWithData(ManageRequest request, List<String> frames, ParseResult parseResult) {
        int ret;
        ArrayList<String> pojFrames = new ArrayList<>();
        ret = fillFramesWithData(pojFrames, request, parseResult);
        if (ret < 0) {
            return ret;
        } else {
            frames.addAll(pojFrames);
            return 0;
        }
    }

    public static String buildFileUploadPacket(int index, String hRefNum, String offset, String data, String targetDevice) {
        StringBuilder pojSb;
        char lrc;
        String A18 = "A18";

        pojSb = new StringBuilder();
        pojSb.append("");
        pojSb.append(A18);
        pojSb.append(FS);
        pojSb.append(VERSION);
        pojSb.append(FS);
        pojSb.append(commTimeout * index);
        pojSb.append(FS);
        pojSb.append(hRefNum);
        pojSb.append(FS);
        pojSb.append(offset);
        pojSb.append(FS);
        pojSb.append(data);
        pojSb.append(FS);
        pojSb.append(StringUtil.isNullOrEmpty(targetDevice) ? "0" : targetDevice);

        pojSb.append(ETX);

        lrc = POSLinkCommon.lrc(pojSb.toString());

        pojSb.insert(0, STX);
        pojSb.append(lrc);

        return pojSb.toString();
    }

    private static int fillFrames(ArrayList<String> frames, ManageRequest request) {

        String transCode;
        String[] transHeaderTypes;
        String beginStr;

        ArrayList<String> transBodys = new ArrayList<>();

        if (AbstractPosLink.getCurrentCom().compareTo("HTTP") == 0) {
            commTimeout = 1000;
        } else if (AbstractPosLink.getCurrentCom().compareTo("BLUETOOTH") == 0) {
            commTimeout = 3000;
        } else if (AbstractPosLink.getCurrentCom().compareTo("SSL") == 0) {
            commTimeout = 3000;
        } else if (AbstractPosLink.getCurrentCom().compareTo("HTTPS") == 0) {
            commTimeout = 2000;
        } else if (AbstractPosLink.getCurrentCom().compareTo("TCP") == 0) {
            commTimeout = 3000;
        } else {
            commTimeout = 3000;
        }

        if (request == null) {
            LogStaticWrapper.getLog().e("packManage,request is null");
            return -998;
        }

        if (request.TransType <= 0) {
            LogStaticWrapper.getLog().e("packManage,trans type not set");
            return -1000;
        }

        transCode = lookupTransCode(request.TransType);
        if (transCode.length() == 0) {
            LogStaticWrapper.getLog().e("packManage,trans type error");
            return -1004;
        }

        transHeaderTypes = new String[2];
        transHeaderTypes[0] = transCode;
        transHeaderTypes[1] = VERSION;

        beginStr = transHeaderTypes[0] + FS
                + transHeaderTypes[1];

        transBodys = buildFileMessages(transCode, request);

        if (transBodys == null) {
            LogStaticWrapper.getLog().e("path error");
            return -995;
        }
        if (transBodys.size() == 0) {
            LogStaticWrapper.getLog().e("read Data error");
            return -996;
        }

        for (int i = 0; i < transBodys.size(); i++) {
            if (!"A18".equals(transCode)) {// other
                frames.add(beginStr + transBodys.get(i));
            } else {// A18
                frames.add(transBodys.get(i));
            }
        }
        return 0;
    }

    private static int fillFramesWithData(ArrayList<String> frames, ManageRequest request, ParseResult parseResult) {

        String transCode;

        ArrayList<String> transBodys = new ArrayList<>();

        int fileBlockSize = StringUtil.toInt(parseResult.bufferSize) / 4 * 3;

        if (request == null) {
            LogStaticWrapper.getLog().e("packManage,request is null");
            return -998;
        }

        if (request.TransType <= 0) {
            LogStaticWrapper.getLog().e("packManage,trans type not set");
            return -1000;
        }

        transCode = lookupTransCode(request.TransType);
        if (transCode.length() == 0) {
            LogStaticWrapper.getLog().e("packManage,trans type error");
            return -1004;
        }

        commTimeout = fileBlockSize;

        if ("A18".equals(transCode)) {
            transBodys = buildMessages(transCode, request);
        } else {
            LogStaticWrapper.getLog().e("packManage,trans type not set");
            return -1000;
        }

        if (transBodys == null) {
            LogStaticWrapper.getLog().e("path error");
            return -995;
        }
        if (transBodys.size() == 0) {
            LogStaticWrapper.getLog().e("read Data error");
            return -996;
        }

        for (int i = 0; i < transBodys.size(); i++) {
            frames.add(transBodys.get(i));
        }
        return 0;
    }


    private static String buildPjPojBody(String data, int seq, String hRefNum) {
        StringBuilder pjSb = new StringBuilder();
        DecimalFormat pojDf;

        pojDf = new DecimalFormat("000000");

        pjSb.append(PACKET_TYPE_PJ);
        pjSb.append(packetPrefix);
        pjSb.append(pojDf.format(data.length()));

        pojDf = new DecimalFormat("000");
        pjSb.append(pojDf.format(seq % 1000));

        pjSb.append(hRefNum);
        pjSb.append(data);

        return pjSb.toString();
    }


    private static ArrayList<String> buildMessages(String transCode, ManageRequest request) {

        try {
            KillNullUtil.killNull(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<String> messages = new ArrayList<>();

        if ("A18".equals(transCode)) {//UpdateResourceFile

            long fileBlockCount;
            long fileLength;

            String a18FilePath;

            if (StringUtil.isNullOrEmpty(request.ImagePath)) {
                a18FilePath = request.FilePath;
            } else {
                a18FilePath = request.ImagePath;
            }

            File file = new File(a18FilePath);

            if (!file.exists()) {
                return null;
            }

            fileLength = file.length();
            if (fileLength % commTimeout == 0) {
                fileBlockCount = fileLength / commTimeout;
            } else {
                fileBlockCount = (fileLength / commTimeout) + 1;
            }

            for (int i = 0; i < fileBlockCount; i++) {
                StringBuilder SrecBody = new StringBuilder();
                SrecBody.append(transCode);
                SrecBody.append(",");

                SrecBody.append(a18FilePath);

                SrecBody.append(",");
                SrecBody.append(request.FileType);
                SrecBody.append(",");
                SrecBody.append(StringUtil.isNullOrEmpty(request.TargetDevice) ? "0" : request.TargetDevice);
                messages.add(SrecBody.toString());
            }
        } else {//other
            messages.add(packTransBody(transCode, request));
        }

        return messages;
    }

    private static ArrayList<String> buildFileMessages(String transCode, ManageRequest request) {

        try {
            KillNullUtil.killNull(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<String> messages = new ArrayList<>();

        if ("A18".equals(transCode)) {//UpdateResourceFile

            ArrayList<String> fileContainer = new ArrayList<>();

            long fileBlockCount;
            long fileLength;

            String a18FilePath;

            if (StringUtil.isNullOrEmpty(request.ImagePath)) {
                a18FilePath = request.FilePath;
            } else {
                a18FilePath = request.ImagePath;
            }

            File file = new File(a18FilePath);

            if (!file.exists()) {
                return null;
            }

            fileLength = file.length();
            if (fileLength % commTimeout == 0) {
                fileBlockCount = fileLength / commTimeout;
            } else {
                fileBlockCount = (fileLength / commTimeout) + 1;
            }

            for (int i = 0; i < fileBlockCount; i++) {
                StringBuilder SrecBody = new StringBuilder();
                SrecBody.append(transCode);
                SrecBody.append(",");

                SrecBody.append(a18FilePath);

                SrecBody.append(",");
                SrecBody.append(request.FileType);
                SrecBody.append(",");
                SrecBody.append(StringUtil.isNullOrEmpty(request.TargetDevice) ? "0" : request.TargetDevice);
                SrecBody.append(",");
                SrecBody.append(commTimeout);

                messages.add(SrecBody.toString());
            }

        } else {//other
            messages.add(packTransBody(transCode, request));
        }

        return messages;
    }

    // every body starts with a field separator
    private static String packTransBody(String transCode, ManageRequest request) {

        String[] bodyArray;
        StringBuilder bodyBuilder;

        if ("A00".equals(transCode)) {
        } else if ("A02".equals(transCode)) {
            bodyArray = new String[7];

            bodyArray[0] = packEdcType(request);

            bodyArray[1] = request.VarName;
            bodyArray[2] = request.VarName1;
            bodyArray[3] = request.VarName2;
            bodyArray[4] = request.VarName3;
            bodyArray[5] = request.VarName4;

            bodyArray[6] = packExtData(request);

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A04".equals(transCode)) {
            bodyArray = new String[12];

            bodyArray[0] = packEdcType(request);
            bodyArray[1] = request.VarName;
            bodyArray[2] = replaceUnitSeparator(request.VarValue);
            bodyArray[3] = request.VarName1;
            bodyArray[4] = replaceUnitSeparator(request.VarValue1);
            bodyArray[5] = request.VarName2;
            bodyArray[6] = replaceUnitSeparator(request.VarValue2);
            bodyArray[7] = request.VarName3;
            bodyArray[8] = replaceUnitSeparator(request.VarValue3);
            bodyArray[9] = request.VarName4;
            bodyArray[10] = replaceUnitSeparator(request.VarValue4);

            bodyArray[11] = packExtData(request);

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A06".equals(transCode)) {//DisplayText
            bodyArray = new String[7];
            bodyArray[0] = request.Title;
            bodyArray[1] = request.Button1;
            bodyArray[2] = request.Button2;
            bodyArray[3] = request.Button3;
            bodyArray[4] = request.Button4;
            bodyArray[5] = request.TimeOut;

            bodyArray[6] = StringUtil.isNullOrEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A08".equals(transCode)) {
            bodyArray = new String[2];

            bodyArray[0] = "0";
            bodyArray[1] = "90000";

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A10".equals(transCode)) {//Display OPJ Pictures
            bodyArray = new String[10];
            bodyArray[0] = request.DisplayMessage;
            bodyArray[1] = request.Title;
            bodyArray[2] = request.DisplayMessage2;
            bodyArray[3] = request.TopDown;
            bodyArray[4] = request.TaxLine;
            bodyArray[5] = request.TotalLine;
            bodyArray[6] = request.ImageName;
            bodyArray[7] = request.ImageDescription;
            bodyArray[8] = request.LineItemAction;
            bodyArray[9] = request.ItemIndex;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A12".equals(transCode)) {
        } else if ("A16".equals(transCode)) {
        } else if ("A18".equals(transCode)) {//Update Resource File
            bodyArray = new String[2];

            bodyArray[0] = StringUtil.isNullOrEmpty(request.ImagePath)
                    ? request.FilePath : request.ImagePath;
            bodyArray[1] = StringUtil.isNullOrEmpty(request.TargetDevice)
                    ? "0" : request.TargetDevice;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A20".equals(transCode)) {//Get Signature
            bodyArray = new String[5];

            bodyArray[0] = request.Upload;
            bodyArray[1] = request.HRefNum;
            bodyArray[2] = packEdcType(request);
            bodyArray[3] = request.TimeOut;
            bodyArray[4] = StringUtil.isNullOrEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A22".equals(transCode)) {//Clear OPJ Pictures
            bodyArray = new String[1];

            bodyArray[0] = request.ImageName;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A24".equals(transCode)) {//Display ThankYou Screen
            bodyArray = new String[6];

            bodyArray[0] = request.ThankYouTitle;
            bodyArray[1] = request.ThankYouMessage1;
            bodyArray[2] = request.ThankYouMessage2;
            bodyArray[3] = request.ThankYouTimeOut;
            bodyArray[4] = request.PinpadType;
            bodyArray[5] = request.IconName;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A26".equals(transCode)) {
        } else if ("A28".equals(transCode)) {//Get Pin Block

            bodyArray = new String[13];

            bodyArray[0] = request.AccountNumber;

            bodyArray[1] = request.EncryptionType.isEmpty() ? "1" : request.EncryptionType;

            bodyArray[2] = request.KeySlot;
            bodyArray[3] = request.PinMinLength;
            bodyArray[4] = request.PinMaxLength;
            bodyArray[5] = request.NullPin.isEmpty() ? request.NullPinFlag : request.NullPin;

            bodyArray[6] = request.PinAlgorithm;
            bodyArray[7] = request.TimeOut;
            bodyArray[8] = packEdcType(request);

            bodyArray[9] = POSLinkCommon.getPayType(request.Trans);

            bodyArray[10] = request.Title;
            bodyArray[11] = request.PinpadType;
            bodyArray[12] = request.KSNFlag;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A30".equals(transCode)) {//Get User Card

            bodyArray = new String[14];

            bodyArray[0] = request.MagneticSwipeEntryFlag;
            bodyArray[1] = request.ManualEntryFlag;
            bodyArray[2] = request.ContactlessEntryFlag;
            bodyArray[3] = request.ScannerEntryFlag;
            bodyArray[4] = request.ExpiryDatePrompt;
            bodyArray[5] = request.TimeOut;
            bodyArray[6] = request.EncryptionFlag;
            bodyArray[7] = request.KeySlot;
            bodyArray[8] = request.MINAccountLength;
            bodyArray[9] = request.MAXAccountLength;
            bodyArray[10] = packEdcType(request);
            bodyArray[11] = POSLinkCommon.getPayType(request.Trans);

            bodyArray[12] = packExtData(request);

            bodyArray[13] = StringUtil.isNullOrEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A32".equals(transCode)) {
        } else if ("A36".equals(transCode)) {//User Input
            bodyArray = new String[7];

            bodyArray[0] = request.Title;
            bodyArray[1] = request.InputType;
            bodyArray[2] = request.MINLength;
            bodyArray[3] = request.MAXLength;
            bodyArray[4] = request.DefaultValue;
            bodyArray[5] = request.TimeOut;
            bodyArray[6] = StringUtil.isNullOrEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A38".equals(transCode)) {//Delete Resource File
            bodyArray = new String[1];

            bodyArray[0] = request.FileName;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A40".equals(transCode)) {//Get User Input PIN
            bodyArray = new String[15];

            bodyArray[0] = packAmounts(request);
            bodyArray[1] = request.MerchantDecision;
            bodyArray[2] = request.EncryptionType.isEmpty() ? "1" : request.EncryptionType;
            bodyArray[3] = request.KeySlot;
            bodyArray[4] = request.PinMinLength;
            bodyArray[5] = request.PinMaxLength;
            bodyArray[6] = request.PINBypass.isEmpty() ? request.NullPinFlag : request.PINBypass;
            bodyArray[7] = request.PinAlgorithm;
            bodyArray[8] = packTransactionInfo(request);
            bodyArray[9] = request.TagList;
            bodyArray[10] = request.TimeOut;

            bodyArray[11] = packExtData(request);

            bodyArray[12] = request.ContinuousScreen;
            bodyArray[13] = request.PinpadType;
            bodyArray[14] = request.KSNFlag;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A42".equals(transCode)) {//Confirm Online Status Check

            bodyArray = new String[9];

            bodyArray[0] = request.OnlineAuthorizationResult;
            bodyArray[1] = request.ResponseCode;
            bodyArray[2] = request.AuthorizationCode;
            bodyArray[3] = request.IssuerAuthenticationData;
            bodyArray[4] = request.IssuerScript1;
            bodyArray[5] = request.IssuerScript2;
            bodyArray[6] = request.TagList;

            bodyArray[7] = packExtData(request);

            bodyArray[8] = request.ContinuousScreen;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A44".equals(transCode)) {//Display User Prompt

            bodyArray = new String[4];

            bodyArray[0] = request.Message1;
            bodyArray[1] = request.Message2;

            bodyArray[2] = StringUtil.isNullOrEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen;

            bodyArray[3] = request.PinpadType;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A46".equals(transCode)) {//Get Card Tag Value

            bodyArray = new String[3];

            bodyArray[0] = request.TLVType;
            bodyArray[1] = request.TagList;

            bodyArray[2] = packExtData(request);

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A48".equals(transCode)) {//Load Card Tag Value

            bodyArray = new String[3];

            bodyArray[0] = request.TLVType;
            bodyArray[1] = request.EMVData;

            bodyArray[2] = packExtData(request);

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A50".equals(transCode)) {//Get User Swipe PIN

            bodyArray = new String[29];

            bodyArray[0] = packEdcType(request);

            bodyArray[1] = POSLinkCommon.getPayType(request.Trans);

            bodyArray[2] = packAmounts(request);

            bodyArray[3] = request.MagneticSwipeEntryFlag;
            bodyArray[4] = request.ManualEntryFlag;
            bodyArray[5] = request.ContactlessEntryFlag;
            bodyArray[6] = request.ContactEMVEntryFlag;
            bodyArray[7] = request.FallbackSwipeEntryFlag;
            bodyArray[8] = request.ScannerEntryFlag;
            bodyArray[9] = request.FrontCameraFlag;
            bodyArray[10] = request.RearCameraFlag;
            bodyArray[11] = packCardPrompts(request);
            bodyArray[12] = request.EncryptionFlag;
            bodyArray[13] = request.KeySlot;
            bodyArray[14] = request.PaddingChar;
            bodyArray[15] = request.TrackDataSentinel;
            bodyArray[16] = request.MINAccountLength;
            bodyArray[17] = request.MAXAccountLength;
            bodyArray[18] = packTransactionInfo(request);
            bodyArray[19] = request.TagList;

            bodyArray[20] = request.TimeOut;

            bodyArray[21] = packExtData(request);

            bodyArray[22] = request.ContinuousScreen;
            bodyArray[23] = request.FallbackInsertEntryFlag;

            bodyArray[24] = request.KSNFlag;

            bodyArray[25] = "";

            bodyArray[26] = joinCustomData(request);

            bodyArray[27] = request.FallbackToManualEntryFlag;

            bodyArray[28] = packMacInfo(request);

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();

        } else if ("A52".equals(transCode)) {//Confirm Offline Status Check

            bodyArray = new String[4];
            bodyArray[0] = request.IssuerAuthenticationData;
            bodyArray[1] = request.IssuerScript1;
            bodyArray[2] = request.IssuerScript2;

            bodyArray[3] = packExtData(request);

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A54".equals(transCode)) {//Set SAF Parameters

            bodyArray = new String[11];

            bodyArray[0] = request.SAFMode;
            bodyArray[1] = request.StartDateTime;
            bodyArray[2] = request.EndDateTime;
            bodyArray[3] = request.DurationInDays;
            bodyArray[4] = request.MaxNumber;
            bodyArray[5] = request.TotalCeilingAmount;
            bodyArray[6] = request.CeilingAmountPerCardType;
            bodyArray[7] = request.HALOPerCardType;
            bodyArray[8] = request.SAFUploadMode;
            bodyArray[9] = request.AutoUploadIntervalTime;
            bodyArray[10] = request.DeleteSAFConfirmation;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A56".equals(transCode)) {//Choose Options

            bodyArray = new String[23];

            bodyArray[0] = request.Title;
            bodyArray[1] = request.Text;

            bodyArray[2] = request.Button1;
            bodyArray[3] = request.ButtonColor1;

            bodyArray[4] = request.Button2;
            bodyArray[5] = request.ButtonColor2;

            bodyArray[6] = request.Button3;
            bodyArray[7] = request.ButtonColor3;

            bodyArray[8] = request.TimeOut;

            bodyArray[9] = request.ButtonKey1;
            bodyArray[10] = request.ButtonKey2;
            bodyArray[11] = request.ButtonKey3;
            bodyArray[12] = request.EnableHardKey;
            bodyArray[13] = request.HardKeyList;

            bodyArray[14] = request.SignatureBox;

            bodyArray[15] = StringUtil.isNullOrEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen;

            bodyArray[16] = request.BarcodeType;
            bodyArray[17] = request.BarcodeData;

            bodyArray[18] = request.InputTextTitle;

            bodyArray[19] = request.InputText;
            bodyArray[20] = request.InputType;
            bodyArray[21] = request.MINLength;
            bodyArray[22] = request.MAXLength;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A58".equals(transCode)) {//Get Last Transaction

            bodyArray = new String[6];
            bodyArray[0] = request.LastReceipt;
            bodyArray[1] = packEdcType(request);
            bodyArray[2] = request.RefNum;
            bodyArray[3] = request.AuthorizationCode;
            bodyArray[4] = request.ECRRefNum;

            bodyArray[5] = packExtData(request);

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A60".equals(transCode)) {//Print Data

            bodyArray = new String[2];
            bodyArray[0] = request.PrintCopy;
            bodyArray[1] = request.PrintData;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A62".equals(transCode)) {//Build Transaction

            bodyArray = new String[7];

            bodyArray[0] = request.Title;
            bodyArray[1] = request.TopDown;
            bodyArray[2] = request.TaxLine;
            bodyArray[3] = request.TotalLine;
            bodyArray[4] = request.ItemData;
            bodyArray[5] = request.LineItemAction;
            bodyArray[6] = request.ItemIndex;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A64".equals(transCode)) {//Abort

            bodyArray = new String[1];
            bodyArray[0] = packExtData(request);

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A66".equals(transCode)) {//Token

            bodyArray = new String[5];

            bodyArray[0] = packEdcType(request);
            bodyArray[1] = request.TokenCommand;
            bodyArray[2] = request.Token;
            bodyArray[3] = request.TokenSN;
            bodyArray[4] = request.ExpiryDate;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A68".equals(transCode)) {//Set Buttons

            bodyArray = new String[12];

            bodyArray[0] = request.Title;

            bodyArray[1] = request.Label1;
            bodyArray[2] = request.Label1Property;

            bodyArray[3] = request.Label2;
            bodyArray[4] = request.Label2Property;

            bodyArray[5] = request.Label3;
            bodyArray[6] = request.Label3Property;

            bodyArray[7] = request.Label4;
            bodyArray[8] = request.Label4Property;

            bodyArray[9] = request.ButtonType;
            bodyArray[10] = request.TimeOut;
            bodyArray[11] = StringUtil.isNullOrEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A70".equals(transCode)) {//Set Camera Scan Reader

            bodyArray = new String[2];
            bodyArray[0] = request.CameraScanReader;
            bodyArray[1] = request.TimeOut;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();

        } else if ("A72".equals(transCode)) {//Set VAS
            bodyArray = new String[3];
            bodyArray[0] = request.VASProgram;
            bodyArray[1] = request.VASMode;

            bodyArray[2] = packVas(request);

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A74".equals(transCode)) {

            bodyArray = new String[3];
            bodyArray[0] = "2";

            bodyArray[1] = request.VASMode;

            bodyArray[2] = packPushService(request);

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();

        } else if ("A76".equals(transCode)) {//M1 Block Commands

            bodyArray = new String[7];

            bodyArray[0] = request.M1Command;
            bodyArray[1] = request.BlockNo;
            bodyArray[2] = request.Password;
            bodyArray[3] = request.PasswordType;
            bodyArray[4] = request.BlockValue;
            bodyArray[5] = request.UpdateBlockNo;
            bodyArray[6] = request.TimeOut;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();

        } else if ("A78".equals(transCode)) {
        } else if ("A80".equals(transCode)) {

        } else if ("A82".equals(transCode)) {//Inject Key
            bodyArray = new String[7];

            bodyArray[0] = request.SourceKeyType;
            bodyArray[1] = request.SourceKeyIndex;
            bodyArray[2] = request.DestinationKeyType;
            bodyArray[3] = request.DestinationKeyIndex;
            bodyArray[4] = request.DestinationKeyValue;
            bodyArray[5] = request.CheckMode;
            bodyArray[6] = request.CheckBuffer;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A84".equals(transCode)) {//Get PIN, Track & KSN Data

            bodyArray = new String[8];

            bodyArray[0] = request.InputData;
            bodyArray[1] = request.EncryptionBitmap;
            bodyArray[2] = request.MACKeySlot;
            bodyArray[3] = request.MACWorkMode;
            bodyArray[4] = request.EncryptionKeySlot;
            bodyArray[5] = request.PaddingChar;
            bodyArray[6] = request.MACKeyType;
            bodyArray[7] = request.KSNFlag;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A86".equals(transCode)) {//Get Key KCV
            bodyArray = new String[2];

            bodyArray[0] = request.KeyType;
            bodyArray[1] = request.KeySlot;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A88".equals(transCode)) {//Activate Key
            bodyArray = new String[2];

            bodyArray[0] = request.KeyType;
            bodyArray[1] = request.KeySlot;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else if ("A90".equals(transCode)) {//Encrypt Data

            bodyArray = new String[5];
            bodyArray[0] = request.DataEncryptionType;
            bodyArray[1] = request.WorkMode;
            bodyArray[2] = request.KeyIndex;
            bodyArray[3] = request.UserData;
            bodyArray[4] = request.InitVector;

            bodyBuilder = new StringBuilder(FS);
            for (int i = 0; i < bodyArray.length; i++) {
                bodyBuilder.append(bodyArray[i]);
                if (i != bodyArray.length - 1) {//filter the last one
                    bodyBuilder.append(FS);
                }
            }
            return bodyBuilder.toString();
        } else {
            return "";
        }

        return "";
    }

    private static String packAmounts(ManageRequest request) {
        String[] amountArray;
        StringBuilder amountBuilder;

        amountArray = new String[6];
        amountArray[0] = request.Amount;
        amountArray[1] = request.TipAmt;
        amountArray[2] = request.CashBackAmt;
        amountArray[3] = request.SurchargeAmt;
        amountArray[4] = request.TaxAmt;
        amountArray[5] = "";

        amountBuilder = new StringBuilder();
        for (int j = 0; j < amountArray.length; j++) {
            amountBuilder.append(amountArray[j]);
            if (j != amountArray.length - 1) {//filter the last one
                amountBuilder.append(US);
            }
        }
        return stripTrailingSeparators(amountBuilder.toString());
    }

    private static String packMacInfo(ManageRequest request) {
        String[] macKeyInfo;
        StringBuilder amountBuilder;

        if (!(request.CustomMACInformation != null)) {
            macKeyInfo = new String[4];
            Arrays.fill(macKeyInfo, "");
        } else {
            macKeyInfo = new String[4];
            macKeyInfo[0] = request.CustomMACInformation.KeyType;
            macKeyInfo[1] = request.CustomMACInformation.WorkMode;
            macKeyInfo[2] = request.CustomMACInformation.KeySlot;
            macKeyInfo[3] = request.CustomMACInformation.Data;
        }

        amountBuilder = new StringBuilder();
        for (int j = 0; j < macKeyInfo.length; j++) {
            amountBuilder.append(macKeyInfo[j]);
            if (j != macKeyInfo.length - 1) {//filter the last one
                amountBuilder.append(US);
            }
        }
        return amountBuilder.toString();
    }

    private static String packEdcType(ManageRequest request) {
        int EdcType = request.EDCType;
        if (EdcType < 0 || EdcType >= POSLinkCommon.EDC_TYPE_LKUPTABLE.length) {
            return "";
        }
        return POSLinkCommon.EDC_TYPE_LKUPTABLE[EdcType];
    }

    private static String packCardPrompts(ManageRequest request) {
        String[] CardPrompts;
        StringBuilder CardPromptsBuilder;

        CardPrompts = new String[4];
        CardPrompts[0] = request.ExpiryDatePrompt;
        CardPrompts[1] = request.CVVPrompt;
        CardPrompts[2] = request.ZipCodePrompt;
        CardPrompts[3] = "";

        CardPromptsBuilder = new StringBuilder();
        for (int j = 0; j < CardPrompts.length; j++) {
            CardPromptsBuilder.append(CardPrompts[j]);
            if (j != CardPrompts.length - 1) {//filter the last one
                CardPromptsBuilder.append(US);
            }
        }
        return CardPromptsBuilder.toString();
    }


    private static String packExtData(ManageRequest request) {

        StringBuilder extData = new StringBuilder();
        extData.append("");

        extData.append(PacketBuilder.serializeExtData(request.MultiMerchant));

        String CARDTYPEBITMAP = "CARDTYPEBITMAP";
        String cardTypeBitmap;

        if (StringUtil.isNullOrEmpty(request.AcceptedCardType)) {
            cardTypeBitmap = POSLinkCommon.readFromExt(request.ExtData, "CardTypeBitmap");
        } else {
            cardTypeBitmap = request.AcceptedCardType;
        }

        if (!cardTypeBitmap.isEmpty()) {

            if (!extData.toString().contains(CARDTYPEBITMAP + "=")) {
                extData.append(CARDTYPEBITMAP);
                extData.append("=");
                extData.append(cardTypeBitmap);
                extData.append(US);
            }
        }

        String amountLine;
        String AMOUNTLINE = "AMOUNTLINE";

        if (StringUtil.isNullOrEmpty(request.AmountLine)) {
            amountLine = POSLinkCommon.readFromExt(request.ExtData, "AmountLine");
        } else {
            amountLine = request.AmountLine;
        }

        if (!amountLine.isEmpty()) {
            if (!extData.toString().contains(AMOUNTLINE + "=")) {
                extData.append(AMOUNTLINE);
                extData.append("=");
                extData.append(amountLine);
                extData.append(US);
            }
        }

        String MM_ID = "MM_ID";
        String mmId = POSLinkCommon.readFromExt(request.ExtData, MM_ID);

        if (!mmId.isEmpty()) {
            if (!extData.toString().contains(MM_ID + "=")) {
                extData.append(MM_ID);
                extData.append("=");

                extData.append(mmId);
                extData.append(US);
            }
        }

        String MM_NAME = "MM_NAME";
        String mmName = POSLinkCommon.readFromExt(request.ExtData, "MM_Name");

        if (!mmName.isEmpty()) {
            if (!extData.toString().contains(MM_NAME + "=")) {
                extData.append(MM_NAME);
                extData.append("=");

                extData.append(mmName);
                extData.append(US);
            }
        }

        String REPORTSTATUS = "REPORTSTATUS";
        String reportStatus = POSLinkCommon.readFromExt(request.ExtData, "ReportStatus");

        if (!reportStatus.isEmpty()) {
            if (!extData.toString().contains(REPORTSTATUS + "=")) {
                extData.append(REPORTSTATUS);
                extData.append("=");

                extData.append(reportStatus);
                extData.append(US);
            }
        }

        if (!StringUtil.isNullOrEmpty(request.ReceiptPrint)) {
            extData.append("RECEIPTPRINT");
            extData.append("=");

            extData.append(request.ReceiptPrint);
            extData.append(US);
        }

        StringBuilder newBuilder;

        if (!"".equals(extData.toString())) {
            newBuilder = new StringBuilder(stripTrailingSeparators(extData.toString()));
        } else {
            newBuilder = extData;
        }

        return newBuilder.toString();
    }

    private static String packTransactionInfo(ManageRequest request) {
        String[] TransactionInfo;
        StringBuilder TransactionInfoBuilder;

        TransactionInfo = new String[8];
        TransactionInfo[0] = request.EmvKernelConfigurationSelection;
        TransactionInfo[1] = request.TransactionDate;
        TransactionInfo[2] = request.TransactionTime;
        TransactionInfo[3] = request.CurrencyCode;
        TransactionInfo[4] = request.CurrencyExponent;
        TransactionInfo[5] = request.MerchantCategoryCode;
        TransactionInfo[6] = request.TransactionSequenceNumber;
        TransactionInfo[7] = request.TransactionCVMLimit;

        TransactionInfoBuilder = new StringBuilder();
        for (int j = 0; j < TransactionInfo.length; j++) {
            TransactionInfoBuilder.append(TransactionInfo[j]);
            if (j != TransactionInfo.length - 1) {//filter the last one
                TransactionInfoBuilder.append(US);
            }
        }

        return TransactionInfoBuilder.toString();
    }

    private static String packVas(ManageRequest request) {
        String[] vasInfo;
        StringBuilder vasInfoBuilder;

        if ("1".equals(request.VASProgram)) {
            vasInfo = new String[3];

            vasInfo[0] = request.ApplePayVASData != null ? request.ApplePayVASData.MerchantID : "";
            vasInfo[1] = request.ApplePayVASData != null ? request.ApplePayVASData.UrlMode : "";
            vasInfo[2] = request.ApplePayVASData != null ? request.ApplePayVASData.Url : "";
        } else if ("2".equals(request.VASProgram)) {
            vasInfo = new String[10];

            vasInfo[0] = request.GoogleSmartTapData != null ? request.GoogleSmartTapData.GoogleSmartTapCap : "";
            vasInfo[1] = request.GoogleSmartTapData != null ? request.GoogleSmartTapData.CollectID : "";
            vasInfo[2] = request.GoogleSmartTapData != null ? request.GoogleSmartTapData.StoreLocalID : "";
            vasInfo[3] = request.GoogleSmartTapData != null ? request.GoogleSmartTapData.TerminalID : "";
            vasInfo[4] = request.GoogleSmartTapData != null ? request.GoogleSmartTapData.MerchantName : "";
            vasInfo[5] = request.GoogleSmartTapData != null ? request.GoogleSmartTapData.MerchantCategory : "";
            vasInfo[6] = request.GoogleSmartTapData != null ? request.GoogleSmartTapData.ServiceType : "";
            vasInfo[7] = request.GoogleSmartTapData != null ? request.GoogleSmartTapData.Security : "";
            vasInfo[8] = request.GoogleSmartTapData != null ? request.GoogleSmartTapData.EndTap : "";
            vasInfo[9] = request.GoogleSmartTapData != null ? request.GoogleSmartTapData.OseToPpse : "";
        } else {
            return "";
        }


        vasInfoBuilder = new StringBuilder();
        for (int j = 0; j < vasInfo.length; j++) {
            vasInfoBuilder.append(vasInfo[j]);
            if (j != vasInfo.length - 1) {//filter the last one
                vasInfoBuilder.append(US);
            }
        }

        return vasInfoBuilder.toString();
    }

    private static String packPushService(ManageRequest request) {
        String[] pushInfo;
        StringBuilder pushInfoBuilder;

        ManageRequest.GoogleSmartTapPushService service = request.GoogleSmartTapPushServiceData;

        pushInfo = new String[7];

        pushInfo[0] = service != null ? service.Security : "";
        pushInfo[1] = service != null ? service.GoogleSmartTapCap : "";
        pushInfo[2] = service != null ? service.CollectID : "";
        pushInfo[3] = service != null ? packServiceUsages(service.ServiceUsages) : "";
        pushInfo[4] = service != null ? packServiceUpdates(service.ServiceUpdates) : "";
        pushInfo[5] = service != null ? formatNewServices(service.NewServices) : "";
        pushInfo[6] = service != null ? service.EndTap : "";

        pushInfoBuilder = new StringBuilder();
        for (int j = 0; j < pushInfo.length; j++) {
            pushInfoBuilder.append(pushInfo[j]);
            if (j != pushInfo.length - 1) {//filter the last one
                pushInfoBuilder.append(US);
            }
        }

        return pushInfoBuilder.toString();
    }

    private static String packServiceUsages(List<ServiceUsage> usages) {
        if (usages.size() < 1) {
            return "";
        }

        String result;

        result = "";
        for (int i = 0; i < usages.size(); i++) {
            result = result + formatServiceUsage(usages.get(i));
            if (i != usages.size() - 1) {
                result = result + GS;
            }
        }

        return result;
    }

    private static String formatServiceUsage(ServiceUsage usage) {
        StringBuilder usageStr = new StringBuilder();
        usageStr.append(usage.UsageID);
        usageStr.append(RS);

        usageStr.append(usage.State);
        usageStr.append(RS);

        usageStr.append(usage.Title);
        usageStr.append(RS);

        usageStr.append(usage.Describe);

        return usageStr.toString();
    }

    private static String packServiceUpdates(List<ServiceUpdate> updates) {
        if (updates.size() < 1) {
            return "";
        }

        String result;

        result = "";
        for (int i = 0; i < updates.size(); i++) {
            result = result + formatServiceUpdate(updates.get(i));
            if (i != updates.size() - 1) {
                result = result + GS;
            }
        }

        return result;
    }

    private static String formatServiceUpdate(ServiceUpdate update) {
        StringBuilder updateStr = new StringBuilder();
        updateStr.append(update.UpdateID);
        updateStr.append(RS);

        updateStr.append(update.UpdateOperation);
        updateStr.append(RS);

        updateStr.append(update.UpdatePayload);

        return updateStr.toString();
    }

    private static String formatNewServices(List<NewService> newServices) {
        if (newServices.size() < 1) {
            return "";
        }

        String result;

        result = "";
        for (int i = 0; i < newServices.size(); i++) {
            result = result + formatNewService(newServices.get(i));
            if (i != newServices.size() - 1) {
                result = result + GS;
            }
        }

        return result;
    }

    private static String formatNewService(NewService newService) {
        StringBuilder newServiceStr = new StringBuilder();
        newServiceStr.append(newService.Type);
        newServiceStr.append(RS);

        newServiceStr.append(newService.Title);
        newServiceStr.append(RS);

        newServiceStr.append(newService.Uri);

        return newServiceStr.toString();
    }

    public static String buildPjPacket(String data, int seq, String hRefNum, boolean isFirst) {
        StringBuilder pjPacket = new StringBuilder();
        String pjPojBody = buildPjPojBody(data, seq, hRefNum);

        if (isFirst) {
            char lrc = POSLinkCommon.lrc(pjPojBody);

            pjPacket.append(STX);
            pjPacket.append(pjPojBody);
            pjPacket.append(lrc);
        } else {
            pjPacket.append(pjPojBody);
        }

        return pjPacket.toString();
    }

    private static String lookupTransCode(int lookup) {
        for (int i = 0; i < POSLinkCommon.TRANSTYPE_LKUPTABLE_POJ.length; i++) {
            // column 0 holds the numeric trans type, column 1 its command code
            if (Integer.toString(lookup).compareTo(POSLinkCommon.TRANSTYPE_LKUPTABLE_POJ[i][0]) == 0) {
                return POSLinkCommon.TRANSTYPE_LKUPTABLE_POJ[i][1];
            }
        }
        return "";
    }

    private static String joinCustomData(ManageRequest request) {
        List<String> cusData = request.CustomData;
        if (cusData == null || cusData.isEmpty()) {
            return "";
        }

        int size = cusData.size();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; ++i) {
            builder.append(cusData.get(i));
            if (i != size - 1) {
                builder.append("|");
            }
        }

        return builder.toString();
    }
    // endregion

    // region Util

    public static String encodeBase64Stream(InputStream inputStream, int BufferSize) throws IOException {
        byte[] buffer = new byte[BufferSize];
        Arrays.fill(buffer, 0, BufferSize, (byte) 0);
        int readedLen = inputStream.read(buffer, 0, BufferSize);
        return BASE64Encoder.encode(buffer, 0, readedLen);
    }

    public static String buildUploadResourceJson(String hRefNum, String offset, String flag, String data, String a18TargetDevice) {
        String res;

        try {
            Gson gson = GsonUtil.getGson();

            UpdateResourceJsonEntity updateResourceJsonEntity = new UpdateResourceJsonEntity();
            updateResourceJsonEntity.setVersion(VERSION);

            UpdateResourceJsonEntity.Request jsonRequest = new UpdateResourceJsonEntity.Request();
            jsonRequest.setCommand("UploadResourceFile");

            UpdateResourceJsonEntity.Properties properties = new UpdateResourceJsonEntity.Properties();
            properties.setData(data);
            properties.setOffset(offset);
            properties.setFlag(flag);
            properties.setPackageType(hRefNum);
            properties.setTargetDevice(StringUtil.isNullOrEmpty(a18TargetDevice) ? "0" : a18TargetDevice);

            jsonRequest.setProperties(properties);

            List<UpdateResourceJsonEntity.Request> lstRequest = new ArrayList<>();
            lstRequest.add(jsonRequest);
            updateResourceJsonEntity.setRequest(lstRequest);

            res = gson.toJson(updateResourceJsonEntity);
        } catch (Exception ex) {
            Log.exceptionLog(ex);
            res = "";
        }

        return res;
    }

    private static String replaceUnitSeparator(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }

        return str.replace("[US]", String.valueOf(US));
    }

    private static String stripTrailingSeparators(String result) {

        int removedCount = 0;
        while (removedCount < result.length() && result.charAt(result.length() - 1 - removedCount) == US) {
            removedCount++;
        }
        result = result.substring(0, result.length() - removedCount);
        return result;
    }

    // endregion

}
