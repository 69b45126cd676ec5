/*
 * Looks up a command code and a field writer by the request's TransType, passes both to
 * PacketBuilder.buildPacket, and adds the built message to the caller's list only when that call
 * returns 0. Each nested writer appends its request fields, each preceded by the FS character, and
 * always returns 0.
 */
package com.pax.poslink;

import com.pax.poslink.bridge.PacketBuilder;
import com.pax.poslink.bridge.PayloadWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class CustomFormPacker {
	/**
	 * Keys are TransType strings, and the same four keys appear in packers, so the two maps must
	 * stay in step.
	 */
	private static final Map<String, String> commandCodes= new HashMap<String, String>(){{
		put("GET FORM LIST", "D00");
		put("GET VAR LIST", "D02");
		put("SET VAR LIST", "D04");
		put("RUN FORM", "D06");
	}};

	private static final Map<String, PayloadWriter> packers = new HashMap<String, PayloadWriter>(){{
		put("GET FORM LIST", new GetFormListPacker());
		put("GET VAR LIST", new GetVarListPacker());
		put("SET VAR LIST", new SetVarListPacker());
		put("RUN FORM", new RunFormPacker());
	}};

	/**
	 * The messages list gains at most one entry; a nonzero ret leaves it unchanged and is returned
	 * to the caller.
	 */
	public static int pack(CustomFormRequest request, ArrayList<String> messages) {
		final String transType = request.TransType;
		StringBuilder message = new StringBuilder();
		int ret = PacketBuilder.buildPacket(transType, commandCodes.get(transType), request, message, packers.get(transType));
		if (0 == ret) {
			messages.add(message.toString());
		}
		return ret;
	}

	static class GetFormListPacker implements PayloadWriter<CustomFormRequest> {

		@Override
		public int appendFormFields(CustomFormRequest customFormRequest, StringBuilder sb) {
			sb.append("\u001c").append(customFormRequest.FormType);
			return 0;
		}
	}

	static class GetVarListPacker implements PayloadWriter<CustomFormRequest> {
		@Override
		public int appendFormFields(CustomFormRequest customFormRequest, StringBuilder sb) {
			sb.append("\u001c").append(customFormRequest.VarNameList);
			return 0;
		}
	}

	static class SetVarListPacker implements PayloadWriter<CustomFormRequest> {
		@Override
		public int appendFormFields(CustomFormRequest customFormRequest, StringBuilder sb) {
			sb.append("\u001c").append(customFormRequest.VarList);
			return 0;
		}
	}

	static class RunFormPacker implements PayloadWriter<CustomFormRequest> {
		@Override
		public int appendFormFields(CustomFormRequest customFormRequest, StringBuilder sb) {
			// RUN FORM writes three fields in this fixed order: form name, timeout,
			// continuous-screen flag.
			sb.append("\u001c").append(customFormRequest.FormName);
			sb.append("\u001c").append(customFormRequest.TimeOut);
			sb.append("\u001c").append(customFormRequest.ContinuousScreen);
			return 0;
		}
	}
}
