/*
 * Supplies shared behaviour for JSON packet strategies: delimiters come from CommandDelimiters,
 * the packet status is the single character at index 14, and progress is read from the first
 * element of the JSON response array. getProgress and isRequestValid depend on getJsonCmd,
 * checkEOT and validatingResponse, which subclasses or IJsonStrategy supply.
 */
package com.pax.posproto.strategy;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.strategy.generate.PJHeader;

import delimiters.CommandDelimiters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommonJsonStrategy implements IJsonStrategy {

    @Override
    public String getCommandStartStr() {
        return CommandDelimiters.getCommandStartStr(this);
    }

    @Override
    public String getCommandEndStrBeforeLrc() {
        return CommandDelimiters.getCommandEndStrBeforeLrc(this);
    }

    /**
     * Every packet passes the LRC check.
     */
    @Override
    public boolean checkLRC(String data) {
        return true;
    }

    /**
     * A status of "1" marks more packets to follow and "0" marks a short connection; input shorter
     * than 15 characters yields an empty status.
     */
    @Override
    public final String getCmdStatus(String cmd) {
        try {
            return cmd.substring(14, 15);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final IPJHeader getPJHeader() {
        return PJHeader.getInstance();
    }

    /**
     * Returns the whole first response object as text only when its command is ReportStatus; any
     * other command or unparsable JSON gives an empty string.
     */
    @Override
    public final String getProgress(String input) {
        String json = getJsonCmd(input);
        String reportStatus = "";
        JSONArray responseArray;
        try {
            JSONObject jsonObj = new JSONObject(json);
            responseArray = jsonObj.getJSONArray("response");
            JSONObject responseObj = responseArray.getJSONObject(0);
            String cmd = responseObj.getString("command");
            if ("ReportStatus".equals(cmd)) {
                reportStatus = responseObj.toString();
            }
        } catch (JSONException e) {
            CommLog.exceptionLog(e);
        }

        return reportStatus;
    }

    @Override
    public boolean isMultiRequestPackets(String input) {
        return "1".equals(getCmdStatus(input));
    }

    @Override
    public boolean isMultiResponsePackets(String input) {
        return "1".equals(getCmdStatus(input));
    }

    /**
     * An EOT packet is accepted without further validation; null input or any exception counts as
     * invalid.
     */
    @Override
    public final boolean isRequestValid(final String input) {
        try {
            if (input.length() == 0) {
                return false;
            }
            if (checkEOT(input)) {
                return true;
            }
            return validatingResponse(input);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean checkShortConnect(String response) {
        try {
            String val = response.substring(14, 15);
            return "0".equals(val);
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public String preProcessCmd(int position, String cmd, int startPosition) {
        return cmd;
    }
}
