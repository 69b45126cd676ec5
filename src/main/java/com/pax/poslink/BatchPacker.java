/*
 * Turns a batch request into framed command strings. packBatch asks addPackedRequest to check the
 * request and map its numeric type to a command code. That step builds a header of code, 0x1C and
 * a fixed version, then adds a body chosen by the code, with each field prefixed by 0x1C.
 * packBatch then wraps each string with STX, ETX and an LRC. On error a negative code is returned
 * and nothing is added to outArray.
 */
package com.pax.poslink;

import com.pax.poslink.bridge.PacketBuilder;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;

class BatchPacker  {

	/**
	 * Returns 0 after appending one framed string per packed request, or returns the negative code
	 * from addPackedRequest.
	 */
	public static int packBatch(BatchRequest ptr, ArrayList<String> outArray) {

		ArrayList<String> vectorRequest = new ArrayList<>();
		int code = addPackedRequest(vectorRequest, ptr);

		if (code < 0) {
			return code;
		}

		for (int i = 0; i < vectorRequest.size(); i++) {

			String sdkRequest = vectorRequest.get(i);

			// ETX goes on before the LRC is computed, so the checksum covers the body and ETX but
			// not the STX added afterwards.
			sdkRequest += (char) 3;//加上ETX
			char lrc = POSLinkCommon.lrc(sdkRequest);
			sdkRequest = (char) 0x02 + sdkRequest + lrc;

			outArray.add(sdkRequest);
		}

		return 0;
	}

	/**
	 * An ExtData entry is skipped when the serialized MultiMerchant text already holds that key,
	 * so MultiMerchant values take priority; each added pair ends with 0x1F.
	 */
	private static String buildMerchantExt(BatchRequest item) {

		StringBuilder multiMerchantExt = new StringBuilder("");

		multiMerchantExt.append(PacketBuilder.serializeExtData(item.MultiMerchant));

		String mmid = POSLinkCommon.readFromExt(item.ExtData, "MM_ID");

		if (!mmid.isEmpty() &&
				!multiMerchantExt.toString().contains("MM_ID=")) {

			multiMerchantExt.append("MM_ID");
			multiMerchantExt.append("=");
			multiMerchantExt.append(mmid);
			multiMerchantExt.append((char) 0x1F);
		}

		String mmname = POSLinkCommon.readFromExt(item.ExtData, "MM_Name");

		if (!mmname.isEmpty() &&
				!multiMerchantExt.toString().contains("MM_NAME=")) {

			multiMerchantExt.append("MM_NAME");
			multiMerchantExt.append("=");
			multiMerchantExt.append(mmname);
			multiMerchantExt.append((char) 0x1F);
		}


		// An empty result is returned as it is; otherwise trailing separators are stripped.
		return "".equals(multiMerchantExt.toString()) ? multiMerchantExt.toString() :
				PacketBuilder.stripTrailingSeparators(multiMerchantExt.toString());
	}


	private static int addPackedRequest(ArrayList<String> outList, BatchRequest item) {

		// The loop body runs once; it returns -998 for a null request, -1000 for a type of zero or
		// below, and -1004 when no code matches.
		do {
			if (item == null) {
				LogStaticWrapper.getLog().e("packBatch,request is null");
				return -998;
			}

			int type = item.TransType;

			if (type <= 0) {
				LogStaticWrapper.getLog().e("packBatch,trans type not set");
				return -1000;
			}

			String transCode = getTransCode(type);

			if (transCode.length() == 0) {
				LogStaticWrapper.getLog().e("packBatch,trans type error");
				return -1004;
			}
			String version1 = transCode + (char) 0x1C;

			//拼上版本号
			String requestBatch = version1 + "1.63";
			try {
				// A failure here is only printed, and packing carries on.
				KillNullUtil.killNull(item);
			} catch (Exception e) {
				e.printStackTrace();
			}

			version1 = packBody(transCode, item);

			requestBatch += version1;

			outList.add(requestBatch);

			break;

		} while (true);

		return 0;
	}

	private static String getTransCode(int transType) {

		String transCode;
		for (int i = 0; i < POSLinkCommon.transTypeCodes.length; i++) {

			// Matches the decimal text of the type against the first column, so type 12 matches a
			// row whose key is "12".
			if (Integer.toString(transType).compareTo(POSLinkCommon.transTypeCodes[i][0]) == 0) {
				transCode = POSLinkCommon.transTypeCodes[i][1];
				return transCode;
			}
		}

		return "";
	}

	private static String packBody(String transCode, BatchRequest item) {

		String requestPack = "";

		// Unlisted codes give an empty body, leaving only the header.
		if (transCode.compareTo("B00") == 0) {

			requestPack += (char) 0x1C;
			requestPack += item.Timestamp;

			requestPack += (char) 0x1C;
			requestPack += buildMerchantExt(item);

		} else if (transCode.compareTo("B02") == 0) {

			requestPack += (char) 0x1C;
			requestPack += item.Timestamp;

		} else if (transCode.compareTo("B04") == 0) {

			requestPack += (char) 0x1C;
			requestPack += getEdcTypeName(item);

		} else if (transCode.compareTo("B06") == 0) {

			requestPack += (char) 0x1C;
			requestPack += item.Timestamp;

		} else if (transCode.compareTo("B08") == 0) {

			requestPack += (char) 0x1C;
			requestPack += item.SAFIndicator;

		} else if (transCode.compareTo("B10") == 0) {

			requestPack += (char) 0x1C;
			requestPack += item.SAFIndicator;

		} else if (transCode.equals("B12")) {
			requestPack += (char) 0x1C;
			requestPack += getEdcTypeName(item);

			requestPack += (char) 0x1C;
			requestPack += POSLinkCommon.getPayType(item.PaymentType);

			requestPack += (char) 0x1C;
			requestPack += POSLinkCommon.getCardType(item.CardType);

			requestPack += (char) 0x1C;
			requestPack += item.RecordNum;

			requestPack += (char) 0x1C;
			requestPack += item.RefNum;

			requestPack += (char) 0x1C;
			requestPack += item.AuthCode;

			requestPack += (char) 0x1C;
			requestPack += item.ECRRefNum;

			requestPack += (char) 0x1C;
			requestPack += buildMerchantExt(item);

		} else {
			return "";
		}


		return requestPack;
	}

	private static String getEdcTypeName(BatchRequest item) {

		int edcType = item.EDCType;

		// An EDCType outside the table gives an empty field instead of an index exception.
		if (edcType < 0 ||
				edcType >= POSLinkCommon.edcTypeNames.length) {
			return "";
		}

		return POSLinkCommon.edcTypeNames[edcType];
	}

}
