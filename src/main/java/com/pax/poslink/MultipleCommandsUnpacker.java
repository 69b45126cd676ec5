package com.pax.poslink;

import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.log.LogUtil;
import com.pax.poslink.ssl.Base64;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MultipleCommandsUnpacker {

	public int unpack(String[] rspRawData, MultipleCommandsResponse multipleCommandsResponse, MultipleCommandsRequest multipleCommandsRequest, String path, LogStaticWrapper.ILog log) {
		//Packet Header
		ArrayList<BaseResponse> responses = new ArrayList<>();
		multipleCommandsResponse.responses = responses;
		multipleCommandsResponse.ResultCode = rspRawData[2];
		multipleCommandsResponse.ResultTxt = rspRawData[3];
		String transType = "";
		int n = 0;
		int requestIndex = 0;
		int alignment = 4;
		for(int index = alignment; index < rspRawData.length; index++){
			String decodeString = Base64.decodeToString(rspRawData[index], 0);
			String[] strRecvs = decodeString.contains("\u0003") ? decodeString.substring(0, decodeString.lastIndexOf("\u0003")).split("\u001c") : decodeString.split("\u001c");
			String topFrame = strRecvs[0];
			while(topFrame.equals("1")){//continue frames
				index++;
				String nextString = Base64.decodeToString(rspRawData[index], 0);
				topFrame = (nextString.contains("\u0003") ? nextString.substring(0, nextString.lastIndexOf("\u0003")).split("\u001c") : nextString.split("\u001c"))[0];
				decodeString = decodeString.substring(0, decodeString.lastIndexOf("\u0003")) + nextString.substring(nextString.indexOf("\u001c"));
				strRecvs = decodeString.contains("\u0003") ? decodeString.substring(0, decodeString.lastIndexOf("\u0003")).split("\u001c") : decodeString.split("\u001c");
			}
			log.v(String.format("Receive Message After Decode(%s) =", ++n) + LogUtil.receiveMsgFilter(Log.convert2Hex(decodeString)));
			transType = strRecvs[1];
			String commandCode = transType.substring(1,3);
			int command = 0;
			try {
				command = Integer.parseInt(commandCode);
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
				return -1;
			}
			String temp = transType.substring(0,1);
			List<String> list = new ArrayList<String>(Arrays.asList(strRecvs));
			list.remove(0);//drop the frame flag, keep the command and its fields
			String[] frames = list.toArray(new String[1]);
			switch (temp) {
				case "A":{
					ManageResponseUnpacker unpacker = new ManageResponseUnpacker();
					ManageResponse data = new ManageResponse();
					String savePath = "";
					if(multipleCommandsRequest.requests.get(requestIndex) instanceof ManageRequest)
						savePath = ((ManageRequest) multipleCommandsRequest.requests.get(requestIndex)).SigSavePath;
					int ret = unpacker.unpack(command, frames, data, path, savePath);
					if (ret < 0){
						log.e("unpack ManageResponse Error =" + ret);
						data = null;
					}
					responses.add(data);
					break;
				}
				case "B":{
					BatchResponseUnpacker unpacker = new BatchResponseUnpacker();
					BatchResponse resultData = new BatchResponse();
					int ret = unpacker.unpack(command, frames, resultData);
					if (ret < 0){
						log.e("unpack BatchResponse Error =" + ret);
						resultData = null;
					}
					responses.add(resultData);
					break;
				}
				case "D":{
					CustomFormResponseUnpacker unpacker = new CustomFormResponseUnpacker();
					CustomFormResponse result = new CustomFormResponse();
					int ret = unpacker.unpack(transType, frames, result);
					if (ret < 0){
						log.e("unpack PaymentResponse Error =" + ret);
						result = null;
					}
					responses.add(result);
					break;
				}
				case "R":{
					ReportUnpacker unpacker = new ReportUnpacker();
					ReportResponse data = new ReportResponse();
					int ret = unpacker.unpackReport(command, frames, data, ((ReportRequest)multipleCommandsRequest.requests.get(requestIndex)).EDCType);
					if (ret < 0){
						log.e("unpack ReportResponse Error =" + ret);
						data = null;
					}
					responses.add(data);
					break;
				}
				case "T":{
					PaymentResponseUnpacker unpacker = new PaymentResponseUnpacker();
					PaymentResponse result = new PaymentResponse();
					int ret = unpacker.unpack(command, frames, result, ((PaymentRequest)multipleCommandsRequest.requests.get(requestIndex)).TenderType);
					if (ret < 0){
						log.e("unpack PaymentResponse Error =" + ret);
						result = null;
					}
					responses.add(result);
					break;
				}
				case "X":{
					PayloadResponseUnpacker unpacker = new PayloadResponseUnpacker();
					PayloadResponse result = new PayloadResponse();
					int ret = unpacker.unpack(command, frames, result);
					if (ret < 0){
						log.e("unpack PayloadResponse Error =" + ret);
						result = null;
					}
					responses.add(result);
					break;
				}
				default: {
					log.e("Not support response: "+temp);
				}
			}
			requestIndex++;
		}
		return 0;
	}
}
