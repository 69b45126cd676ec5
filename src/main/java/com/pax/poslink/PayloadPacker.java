package com.pax.poslink;

import com.pax.poslink.ssl.Base64;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;

class PayloadPacker {

	public static int pack(PayloadRequest payloadRequest, ArrayList<String> messages){
		ArrayList<String> splitMessages = new ArrayList<>();

		int ret = packPayloadHeader(splitMessages, payloadRequest);
		if(ret<0)
			return ret;
		for (int i = 0; i < splitMessages.size(); i++) {
			String tempMessage = splitMessages.get(i) + "\u0003";
			char[] chars = new char[1];
			chars[0] = POSLinkCommon.lrc(tempMessage);
			tempMessage = "\u0002" + tempMessage + String.valueOf(chars);
			messages.add(tempMessage);
		}
		return 0;
	}

	private static int packPayloadHeader(ArrayList<String> messages, PayloadRequest request){
		if (request == null) {
			LogStaticWrapper.getLog().e("packBatch,request is null");
			return -998;
		}
		String transType = "X00";
		String headerMessage = transType + "\u001c";
		headerMessage += "1.63";

		try {
			KillNullUtil.killNull(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String body = packPayloadBody(transType, request);
		messages.add(headerMessage + body);
		return 0;
	}

	private static String packPayloadBody(String transType, PayloadRequest payloadRequest){
		String body = "";
		if (transType.compareTo("X00") == 0) {
			body += "\u001c";
			body += Base64.encodeToString((payloadRequest.Payload).getBytes(), 2);
		}
		return body;
	}
}
