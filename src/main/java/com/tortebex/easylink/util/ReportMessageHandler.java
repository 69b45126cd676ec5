/*
 * Turns a JSON status report from the other side of the link into listener callbacks and builds
 * the JSON reply bytes to send back. handleReport parses the message, reads currentStatus, prompts
 * and jsonData, and dispatches on the status to a handler. waitCmd, setParamByClient and selectApp
 * run their listener call on a separate thread and wait one second longer than the timeout the
 * report carries. A selectApp list may arrive split over several messages, so its parts are
 * gathered in a static list kept between calls. Statuses that need no answer, and a failed or
 * timed-out selectApp wait, yield an empty byte array.
 */
package com.tortebex.easylink.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pax.gl.utils.impl.Convert;
import com.tortebex.easylink.listener.IReportStatusListener;
import com.tortebex.easylink.model.AppSelectRequest;
import com.tortebex.easylink.model.AppSelectResponse;
import com.tortebex.easylink.model.CommonResponse;
import com.tortebex.easylink.model.DataModel;
import com.tortebex.easylink.model.ProcessParamResponse;
import com.tortebex.easylink.model.ReportResponse;
import com.tortebex.easylink.model.TLVDataObject;
import com.tortebex.easylink.model.report.BaseReportedData;
import com.tortebex.easylink.model.report.BaseRunCmdModel;
import com.tortebex.easylink.model.report.EmvAidParam;
import com.tortebex.easylink.model.report.ICSParam;
import com.tortebex.easylink.model.report.ReportedData;
import com.tortebex.easylink.model.report.RunCmdListResponse;
import com.tortebex.easylink.util.tlv.TLVUtils;
import app.transport.TimeoutSender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ReportMessageHandler {
	/**
	 * Holds the AppSelectRequest parts of a multi-part selectApp list between calls; it is cleared
	 * when part number 0 arrives and handed whole to onSelectApp once the last part is in.
	 */
	private static final List<Object> pendingAppRequests = new ArrayList<>();

	/**
	 * Converts each statusList entry into a reported-data object, asks the listener for commands
	 * to run and returns them as a waitCmd reply. jsonData must hold timeout and statusList, and
	 * each entry must hold configTlv, emvTlv and status, since get returns null for an absent key
	 * and the getAs call on it then throws.
	 */
	private static byte[] handleWaitCmd(final IReportStatusListener listener, final JsonObject jsonData) {
		final int timeout = jsonData.get("timeout").getAsInt();
		ArrayList<BaseRunCmdModel> cmdList;
		JsonArray jsonArray = jsonData.get("statusList").getAsJsonArray();
		if (jsonArray != null) {
			final ArrayList reportedList = new ArrayList<>();
			Iterator<JsonElement> iterator = jsonArray.iterator();
			while (iterator.hasNext()) {
				JsonObject statusData = (JsonObject) iterator.next();
				String subConfigTLV = statusData.get("configTlv").getAsString();
				String subEMVTLV = statusData.get("emvTlv").getAsString();
				LogUtils.w("configTlv:" + subConfigTLV + ",\n emvTlv:" + subEMVTLV);
				// The hex strings become bytes through BCD conversion with right padding and are
				// then split into TLV objects, tagged as configuration data and transaction data
				// respectively; both lists are built even for statuses the switch below ignores.
				ArrayList<TLVDataObject> configTlvList = TLVUtils.unpackTLVs(DataModel.DataType.CONFIGURATION_DATA, Convert.strToBcd(subConfigTLV, Convert.EPaddingPosition.PADDING_RIGHT));
				ArrayList<TLVDataObject> emvTlvList = TLVUtils.unpackTLVs(DataModel.DataType.TRANSACTION_DATA, Convert.strToBcd(subEMVTLV, Convert.EPaddingPosition.PADDING_RIGHT));
				String status = statusData.get("status").getAsString();
				LogUtils.e("subStatus:" + status);
				ReportedData reportedData;
				// setEmvAidParam and setICSParam also deserialize a parameter object from the
				// entry, under emvAidParam and iCSParam, into a ReportedData; readCardOK carries
				// only the two TLV lists.
				switch (status) {
					case "readCardOK":
						BaseReportedData baseReportedData = new BaseReportedData();
						baseReportedData.setStatus("readCardOK");
						baseReportedData.setConfigTlvList(configTlvList);
						baseReportedData.setEmvTlvList(emvTlvList);
						reportedList.add(baseReportedData);
						break;
					case "setEmvAidParam":
						EmvAidParam emvAidParam = (EmvAidParam)JsonUtils.fromJson(statusData.get("emvAidParam"), EmvAidParam.class);
						LogUtils.w("=====" + emvAidParam.toString());
						reportedData = new ReportedData();
						reportedData.setParamBean(emvAidParam);
						// The stored status is spelled setEMVAidParam, not the incoming
						// setEmvAidParam.
						reportedData.setStatus("setEMVAidParam");
						reportedData.setConfigTlvList(configTlvList);
						reportedData.setEmvTlvList(emvTlvList);
						reportedList.add(reportedData);
						break;
					case "setICSParam":
						ICSParam iCSParam = (ICSParam)JsonUtils.fromJson(statusData.get("iCSParam"), ICSParam.class);
						reportedData = new ReportedData();
						reportedData.setParamBean(iCSParam);
						reportedData.setStatus("setICSParam");
						reportedData.setConfigTlvList(configTlvList);
						reportedData.setEmvTlvList(emvTlvList);
						reportedList.add(reportedData);
						break;
					// Entries with any other status are dropped, so the list handed to onRunCmd
					// can be shorter than statusList, or empty.
					default:
						break;
				}
			}

			// onRunCmd runs on its own single-thread executor so this thread can bound the wait;
			// the listener receives the same timeout.
			FutureTask<ArrayList<BaseRunCmdModel>> getCmdTask = new FutureTask<>(new Callable<ArrayList<BaseRunCmdModel>>() {
				@Override
				public ArrayList<BaseRunCmdModel> call() {
					return listener.onRunCmd(reportedList, timeout);
				}
			});
			((TimeoutSender) null).extendTimeout(timeout);
			Executors.newSingleThreadExecutor().execute(getCmdTask);
			try {
				// Waits one second past the listener's timeout, so a timeout of 30 gives up after
				// 31 seconds; interruption, a listener exception or expiry all leave cmdList null.
				cmdList = getCmdTask.get(timeout + 1, TimeUnit.SECONDS);
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				LogUtils.e(e);
				cmdList = null;
			}
		} else {
			cmdList = null;
		}

		// A null or empty command list is still sent as a normal waitCmd reply, not as an empty
		// byte array.
		RunCmdListResponse jsonResponse = new RunCmdListResponse();
		jsonResponse.setCmdList(cmdList);

		if (cmdList != null && cmdList.size() > 0) {
			LogUtils.w(" to pos, size:" + cmdList.size());
			for (BaseRunCmdModel baseRunCmdModel : cmdList) {
				LogUtils.w(" to pos, cmd:" + baseRunCmdModel.getCmd() + ", class:" + baseRunCmdModel.getClass().getSimpleName());
			}
		}
		ReportResponse reportResponse = new ReportResponse<>();
		reportResponse.setCurrentStatus("waitCmd");
		reportResponse.setJsonData(jsonResponse);
		String runCmdRspString = JsonUtils.toJson(reportResponse);
		LogUtils.i("runCmdData, to pos:" + runCmdRspString);
		return runCmdRspString.getBytes();
	}
	/**
	 * Hands the unpacked configuration and EMV TLV lists to onSetParamToPinPad on a separate
	 * thread, waits timeout plus one seconds, and replies with the returned TLVs packed into one
	 * string under configTlv.
	 */
	private static byte[] handleSetParamByClient(final IReportStatusListener listener, final String prompts, JsonObject jsonData) {
		String configTLV = jsonData.get("configTlv").getAsString();
		String emvTLV = jsonData.get("emvTlv").getAsString();
		final int timeout = jsonData.get("timeout").getAsInt();
		LogUtils.w("configTlv:" + configTLV + ",\n emvTlv:" + emvTLV);
		final ArrayList<TLVDataObject> configTlvList = TLVUtils.unpackTLVs(DataModel.DataType.CONFIGURATION_DATA, Convert.strToBcd(configTLV, Convert.EPaddingPosition.PADDING_RIGHT));
		final ArrayList<TLVDataObject> emvTlvList = TLVUtils.unpackTLVs(DataModel.DataType.TRANSACTION_DATA, Convert.strToBcd(emvTLV, Convert.EPaddingPosition.PADDING_RIGHT));
		FutureTask<ArrayList<TLVDataObject>> setParamTask = new FutureTask<>(new Callable<ArrayList<TLVDataObject>>() {
			@Override
			public ArrayList<TLVDataObject> call() {
				return listener.onSetParamToPinPad(prompts, configTlvList, emvTlvList, timeout);
			}
		});
		((TimeoutSender) null).extendTimeout(timeout);
		Executors.newSingleThreadExecutor().execute(setParamTask);
		ArrayList<TLVDataObject> resultList;
		try {
			resultList = setParamTask.get(timeout + 1, TimeUnit.SECONDS);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			LogUtils.e(e);
			resultList = null;
		}
		ProcessParamResponse jsonResponse = new ProcessParamResponse();
		// Each returned TLV is packed and appended in list order, so the reply string is the
		// concatenation of the packed items; a null result from failure or timeout and an empty
		// list both give an empty configTlv.
		StringBuilder tlvString = new StringBuilder();
		if (resultList != null && resultList.size() > 0) {
			for (TLVDataObject tlvObject : resultList) {
				tlvString.append(TLVUtils.packTLV(tlvObject));
			}
			jsonResponse.setConfigTlv(tlvString.toString());
		} else {
			jsonResponse.setConfigTlv("");
		}
		ReportResponse reportResponse = new ReportResponse();
		reportResponse.setCurrentStatus("setParamByClient");
		reportResponse.setJsonData(jsonResponse);
		String setParamRspString = JsonUtils.toJson(reportResponse);
		LogUtils.i("setParamRsp" + setParamRspString);
		return setParamRspString.getBytes();
	}

	/**
	 * Only enterPin is handled: onEnterPin gets the prompts, PIN length and PIN status, and its
	 * response becomes the jsonData of a reply whose status echoes cmd. For any other cmd,
	 * jsonData stays null.
	 */
	private static byte[] handleCommonCmd(String cmd, final IReportStatusListener listener, final String prompts, JsonObject jsonData) {
		CommonResponse reportRspJson = null;
		switch (cmd) {
			case "enterPin":
				// pinLen is optional and defaults to 0 when absent, while pinStatus must be
				// present.
				int pinLen = jsonData.get("pinLen") == null ? 0 : jsonData.get("pinLen").getAsInt();
				String pinStatus = jsonData.get("pinStatus").getAsString();
				reportRspJson = listener.onEnterPin(prompts, pinLen, pinStatus);
				break;
			default:
				break;
		}
		ReportResponse reportResponse = new ReportResponse();
		reportResponse.setCurrentStatus(cmd);
		reportResponse.setJsonData(reportRspJson);
		String reportRspString = JsonUtils.toJson(reportResponse);
		LogUtils.d("processCommonCmd  reportRspString:" + reportRspString);
		return reportRspString.getBytes();
	}

	/**
	 * reportData must decode to a JSON object holding currentStatus and jsonData; prompts defaults
	 * to an empty string, and currNum and totalNum default to 0 when absent. The bytes are decoded
	 * with the platform default charset.
	 */
	public static byte[] handleReport(final IReportStatusListener listener, byte[] reportData) {
		String reportRspString;
		int currNum = 0;
		int totalNum = 0;
		JsonParser parser = new JsonParser();
		JsonObject reportRspJson = parser.parse(new String(reportData)).getAsJsonObject();
		String currentStatus = reportRspJson.get("currentStatus").getAsString();
		final String prompts = reportRspJson.get("prompts") == null ? "" : reportRspJson.get("prompts").getAsString();
		JsonObject jsonData = reportRspJson.get("jsonData").getAsJsonObject();
		if (reportRspJson.has("currNum")) {
			currNum = reportRspJson.get("currNum").getAsInt();
		}

		if (reportRspJson.has("totalNum")) {
			totalNum = reportRspJson.get("totalNum").getAsInt();
		}

		// searchMode and readCardStatus only notify the listener and then fall through to the
		// empty reply, as do unknown statuses.
		switch (currentStatus) {
			case "enterPin":
				return handleCommonCmd(currentStatus, listener, prompts, jsonData);
			case "selectApp": {
				final List<String> appLabels = new ArrayList<>();
				final List<String> aids = new ArrayList<>();
				final int timeout = jsonData.get("timeout").getAsInt();
				AppSelectRequest appSelectRequest;
				// A totalNum of 0 or less, or a currNum already at or past totalNum, means the
				// whole list is in this message as an array of appLabel and aid pairs; otherwise
				// the message is one part of a multi-part list.
				if (currNum >= totalNum || totalNum <= 0) {
					JsonArray jsonArray = jsonData.get("appList").getAsJsonArray();
					LogUtils.d("selectApp timeout:" + timeout);
					LogUtils.d("selectApp jsonArray:" + jsonArray);
					if (jsonArray != null) {
						Iterator<JsonElement> iterator = jsonArray.iterator();
						while (iterator.hasNext()) {
							JsonElement jsonElement = iterator.next();
							JsonObject jsonObject = (JsonObject) jsonElement;
							appLabels.add(jsonObject.get("appLabel").getAsString());
							aids.add(jsonObject.get("aid").getAsString());
						}
					}
					LogUtils.w("callback onSelectApp,appLists.size()=" + appLabels.size());
				} else {
					// multi-part app list: collect each part and acknowledge until the last one arrives
					if (currNum == 0) {
						pendingAppRequests.clear();
					}
					appSelectRequest = (AppSelectRequest) JsonUtils.fromJson(jsonData.get("appList"), AppSelectRequest.class);
					LogUtils.w("=====" + appSelectRequest.toString());
					pendingAppRequests.add(appSelectRequest);
					// currNum is the index of the part just received, so after incrementing it is
					// the count received. With totalNum 3, parts 0 and 1 are acknowledged with
					// currentNum 1 and 2, and part 2 brings it to 3 and goes on to selection.
					currNum++;
					if (currNum < totalNum) {
						// The acknowledgement carries only the status and the next expected part
						// number, with no jsonData.
						ReportResponse reportResponse = new ReportResponse();
						reportResponse.setCurrentNum(currNum);
						reportResponse.setCurrentStatus("selectApp");
						reportRspString = JsonUtils.toJson(reportResponse);
						LogUtils.d("report Response:" + reportRspString);
						return reportRspString.getBytes();
					}
				}
				FutureTask<AppSelectResponse> selectAppTask = new FutureTask<>(new Callable<AppSelectResponse>() {
					@Override
					public AppSelectResponse call() throws InterruptedException {
						// Labels and AIDs are filled only on the single-message path; on the
						// multi-part path both stay empty, so selection goes to the overload
						// taking the gathered pendingAppRequests.
						if (!appLabels.isEmpty() && !aids.isEmpty()) {
							((TimeoutSender) null).extendTimeout(timeout);
							return listener.onSelectApp(prompts, timeout, appLabels, aids);
						}
						if (!aids.isEmpty()) {
							return listener.onSelectApp(prompts, timeout, null, aids);
						}
						return listener.onSelectApp(prompts, timeout, pendingAppRequests);
					}
				});
				Executors.newSingleThreadExecutor().execute(selectAppTask);
				AppSelectResponse appSelectResponse;
				try {
					appSelectResponse = selectAppTask.get(timeout + 1, TimeUnit.SECONDS);
				} catch (InterruptedException | ExecutionException | TimeoutException e) {
					LogUtils.e(e);
					appSelectResponse = null;
				}
				if (appSelectResponse != null) {
					ReportResponse reportResponse = new ReportResponse();
					reportResponse.setCurrentStatus("selectApp");
					reportResponse.setJsonData(appSelectResponse);
					reportRspString = JsonUtils.toJson(reportResponse);
					LogUtils.d("report Response:" + reportRspString);

					LogUtils.w("return report select app rsp");
					return reportRspString.getBytes();
				}

				LogUtils.w("return report select app byte 0");
				// With no selection result the reply is an empty byte array rather than a JSON
				// message.
				return new byte[0];
			}
			case "setParamByClient":
				return handleSetParamByClient(listener, prompts, jsonData);
			case "searchMode":
				int curSearchMode = jsonData.get("curSearchMode").getAsInt();
				listener.onReportSearchMode(prompts, curSearchMode);
				LogUtils.w("callback onReportSearchMode");
				break;
			case "waitCmd":
				return handleWaitCmd(listener, jsonData);
			case "readCardStatus": {
				int statusOK = jsonData.get("status").getAsInt();
				int detectType = jsonData.get("detectType").getAsInt();
				listener.onReadCard(prompts, detectType, statusOK);
				LogUtils.w("callback onReadCard");
				break;
			}
			default:
				break;
		}
		LogUtils.w("return report byte 0");
		return new byte[0];
	}
}
