package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;
import com.pax.poslink.log.LogUtil;
import com.pax.poslink.ssl.Base64;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

class MultipleCommandsPacker {
	private static int chunkSize = 3000;

	public static int packCommands(MultipleCommandsRequest multipleCommandsRequest, ArrayList<String> messages, LogStaticWrapper.ILog log){
		ArrayList<BaseRequest> requests = multipleCommandsRequest.requests;
		ArrayList<String> encodeMessages = new ArrayList<>();//Base64 encoded frames, concatenated with FS in the header
		ArrayList<String> decodeMessages = new ArrayList<>();//the same frames before encoding, for logging
		for(BaseRequest request : requests){
			BaseRequest tempRequest = invokePack(request);//execute pack in every impl class
			if(tempRequest instanceof PaymentRequest){
				PaymentRequest paymentRequest = (PaymentRequest)tempRequest;
				ArrayList<String> splitMessages = new ArrayList<>();//buffer to receive the packed frames
				int result = PaymentPacker.pack(paymentRequest, splitMessages);
				if(result < 0) {
					log.e("Pack paymentrequest error =" + result);
					return result;
				}
				for(String splitMessage: splitMessages){
					splitMessage = splitMessage.substring(0, splitMessage.length()-1);
					decodeMessages.add(splitMessage);
					String message = Base64.encodeToString((splitMessage).getBytes(), 2);
					encodeMessages.add(message);
				}
				continue;
			}
			if(tempRequest instanceof ManageRequest){
				ManageRequest manageRequest = (ManageRequest)tempRequest;
				if(POSLinkCommon.isUpdateResourceCmd(manageRequest.TransType))
					continue;
				ArrayList<String> splitMessages = new ArrayList<>();
				int result = ManageMessagePacker.packFrames(manageRequest, splitMessages);
				if(result < 0) {
					log.e("Pack ManageRequest error =" + result);
					return result;
				}
				for(String splitMessage: splitMessages){
					splitMessage = splitMessage.substring(0, splitMessage.length()-1);
					decodeMessages.add(splitMessage);
					String message = Base64.encodeToString((splitMessage).getBytes(), 2);
					encodeMessages.add(message);
				}
				continue;
			}
			if(tempRequest instanceof BatchRequest){
				BatchRequest batchRequest = (BatchRequest)tempRequest;
				ArrayList<String> splitMessages = new ArrayList<>();
				int result = BatchPacker.packBatch(batchRequest, splitMessages);
				if(result < 0) {
					log.e("Pack BatchRequest error =" + result);
					return result;
				}
				for(String splitMessage: splitMessages){
					splitMessage = splitMessage.substring(0, splitMessage.length()-1);
					decodeMessages.add(splitMessage);
					String message = Base64.encodeToString((splitMessage).getBytes(), 2);
					encodeMessages.add(message);
				}
				continue;
			}
			if(tempRequest instanceof ReportRequest){
				ReportRequest reportRequest = (ReportRequest)tempRequest;
				ArrayList<String> splitMessages = new ArrayList<>();
				int result = ReportPacker.packReport(reportRequest, splitMessages);
				if(result < 0) {
					log.e("Pack ReportRequest error =" + result);
					return result;
				}
				for(String splitMessage: splitMessages){
					splitMessage = splitMessage.substring(0, splitMessage.length()-1);
					decodeMessages.add(splitMessage);
					String message = Base64.encodeToString((splitMessage).getBytes(), 2);
					encodeMessages.add(message);
				}
				continue;
			}
			if(tempRequest instanceof CustomFormRequest){
				CustomFormRequest customFormRequest = (CustomFormRequest)tempRequest;
				ArrayList<String> splitMessages = new ArrayList<>();
				int result = CustomFormPacker.pack(customFormRequest, splitMessages);
				if(result < 0) {
					log.e("Pack CustomFormRequest error =" + result);
					return result;
				}
				for(String splitMessage: splitMessages){
					splitMessage = splitMessage.substring(0, splitMessage.length()-1);
					decodeMessages.add(splitMessage);
					String message = Base64.encodeToString((splitMessage).getBytes(), 2);
					encodeMessages.add(message);
				}
				continue;
			}
			if(tempRequest instanceof PayloadRequest){
				PayloadRequest payloadRequest = (PayloadRequest)tempRequest;
				ArrayList<String> splitMessages = new ArrayList<>();
				int result = PayloadPacker.pack(payloadRequest, splitMessages);
				if(result < 0) {
					log.e("Pack PayloadRequest error =" + result);
					return result;
				}
				for(String splitMessage: splitMessages){
					splitMessage = splitMessage.substring(0, splitMessage.length()-1);
					decodeMessages.add(splitMessage);
					String message = Base64.encodeToString((splitMessage).getBytes(), 2);
					encodeMessages.add(message);
				}
				continue;
			}
		}
		//Packet Header
		ArrayList<String> headerMessages = new ArrayList<>();
		if(!decodeMessages.isEmpty()){
			int index = 0;
			for(String decodeMessage : decodeMessages){
				log.v(new StringBuffer().append(String.format("Decoded message (%s) =", ++index)).append(LogUtil.sendMsgFilter(Log.convert2Hex(decodeMessage))).toString());
			}
		}
		int ret = packHeader(headerMessages, multipleCommandsRequest, encodeMessages, log);
		if(ret<0){
			return ret;
		}
		//pack according to header
		for (int i = 0; i < headerMessages.size(); i++) {
			String tempMessage = headerMessages.get(i) + "\u0003";
			char[] chars = new char[1];
			chars[0] = POSLinkCommon.lrc(tempMessage);
			tempMessage = "\u0002" + tempMessage + String.valueOf(chars);
			messages.add(tempMessage);
		}
		return 0;
	}

	private static int packHeader(ArrayList<String> messages, MultipleCommandsRequest request, ArrayList<String> encodeMessages, LogStaticWrapper.ILog log){
		ArrayList<String> splitMessages = new ArrayList<>();
		if(AbstractPosLink.getCurrentCom().compareTo("HTTP") == 0){
			chunkSize = 1000;
		}else if (AbstractPosLink.getCurrentCom().compareTo("BLUETOOTH") == 0){
			chunkSize = 3000;
		}else if (AbstractPosLink.getCurrentCom().compareTo("SSL") == 0){
			chunkSize = 3000;
		}else if (AbstractPosLink.getCurrentCom().compareTo("HTTPS") == 0){
			chunkSize = 2000;
		}else if (AbstractPosLink.getCurrentCom().compareTo("TCP") == 0){
			chunkSize = 3000;
		} else {
			chunkSize = 3000;
		}
		if (request == null) {
			log.e("packManage,request is null");
			return -998;
		}
		String headerMessage = new StringBuilder().append("M00").append("\u001c").toString();
		headerMessage += "1.63";

		ArrayList<String> frames = splitIntoChunks(encodeMessages);
		if (frames.size() == 0) {
			log.e("read Data error");
			return -996;
		}
		//Pack Header
		if (frames.size() == 1) {
			headerMessage = "0" + "\u001c" + headerMessage;
			headerMessage += frames.get(0);
			messages.add(headerMessage);
		} else {
			for (int i = 0; i < frames.size(); i++) {
				String temp = (i == frames.size() - 1) ? "0" : "1";
				temp += "\u001c";
				temp += (i == 0) ? headerMessage : "";
				temp += frames.get(i);
				messages.add(temp);
			}
		}
		return 0;
	}

	/*
		Joins the encoded messages with FS into frames of about chunkSize characters;
		a message that does not fit is cut and continued in the next frame.
		 */
	private static ArrayList<String> splitIntoChunks(ArrayList<String> messages) {
		ArrayList<String> frames = new ArrayList<String>();
		StringBuilder currentSb = new StringBuilder();
		for (String message : messages) {
			String temp = currentSb.toString() + message;
			if (temp.length() <= chunkSize) {//It is OK to add message to currentSb
				currentSb.append("\u001c").append(message);
			} else {//Need break from here
				int add_chars = chunkSize - currentSb.length() - 1;
				if (add_chars <= 0) {//No need break message, just put message after currentSb
					frames.add(currentSb.toString());//Add currentSb to frames
					currentSb.setLength(0);//clear currentSb
					currentSb.append("\u001c").append(message);//Add message to currentSb
				} else {//need break current message, find first part and second part
					String first_part = message.substring(0, add_chars);//message's first part, add to currentSb
					String second_part = message.substring(add_chars);//mesage's second part, move forward
					currentSb.append("\u001c").append(first_part);//Append currentSb
					frames.add(currentSb.toString());//Add curretnSb to frames
					currentSb.setLength(0);//Clear currentSb
					currentSb.append(second_part);//Add second part to currentSb
				}
			}
		}
		frames.add(currentSb.toString());
		return frames;
	}

	private static BaseRequest invokePack(BaseRequest base) {
		try {
			Method method = base.getClass().getDeclaredMethod("pack");
			method.setAccessible(true);
			BaseRequest request = (BaseRequest) method.invoke(base);
			return request;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
}
