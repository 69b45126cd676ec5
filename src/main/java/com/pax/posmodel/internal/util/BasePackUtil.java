package com.pax.posmodel.internal.util;

import com.pax.posmodel.BaseRequest;
import com.pax.posmodel.constant.ProtoType;
import com.pax.posmodel.internal.BasePOSLinkCommon;
import com.pax.posmodel.internal.BasePacker;
import com.pax.posmodel.internal.PackResult;
import com.pax.posmodel.internal.model.CommRequestJsonEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BasePackUtil {
    public BasePackUtil() {
    }

    public static <T extends BaseRequest> PackResult doPack(T request, ProtoType prototype, Class<? extends BasePacker> clz) {
        PackResult packResult = new PackResult();

        try {
            BasePacker packer = clz.newInstance();
            packer.setProtoType(prototype);
            packResult.packList = packer.pack(request);
        } catch (Exception e) {
            e.printStackTrace();
            packResult.ret = -1;
        }

        return packResult;
    }

    public static boolean isEmpty(String strParam) {
        return strParam == null || strParam.length() == 0;
    }

    protected static String packPjHeard(String funcId, String jsonData, int partsCount, String partId, String guid, boolean isAppendLrc) {
        StringBuilder resultBuilder = new StringBuilder();
        StringBuilder pjPayload = new StringBuilder();
        pjPayload.append("PJ");
        pjPayload.append(funcId);
        pjPayload.append((new DecimalFormat("000000")).format((long) jsonData.length()));
        pjPayload.append((new DecimalFormat("000")).format((long) (partsCount % 1000)));
        pjPayload.append(partId);
        if (!isEmpty(guid)) {
            pjPayload.append(guid);
        }

        pjPayload.append(jsonData);
        char lrcByte;
        if (isAppendLrc) {
            lrcByte = BasePOSLinkCommon.lrc(pjPayload.toString());
            resultBuilder = resultBuilder.append("\u0002");
            resultBuilder.append(pjPayload);
            resultBuilder.append(lrcByte);
        } else {
            resultBuilder.append(pjPayload);
        }

        return resultBuilder.toString();
    }

    protected static <T extends BaseRequest> CommRequestJsonEntity<T> packSinglePjRequest(String pjType, String funcId, T dataModel) {
        CommRequestJsonEntity<T> request = new CommRequestJsonEntity<>();
        request.setVersion(pjType);
        List<CommRequestJsonEntity.RequestJson<T>> packList = new ArrayList<>();
        CommRequestJsonEntity.RequestJson<T> requestJson = new CommRequestJsonEntity.RequestJson<>();
        requestJson.setCommand(funcId);
        requestJson.setProperties(dataModel);
        packList.add(requestJson);
        request.setRequest(packList);
        return request;
    }
}
