/*
 * Declares what a protocol strategy supplies to the communication layer: framing literals,
 * recognition of ACK, NAK and EOT, status and progress extraction, LRC checking, response joining
 * and filtering, and per-packet preprocessing before sending.
 */
package com.pax.posproto.strategy;

public interface ICommStrategy {

    String getCommandStartStr();

    String getCommandEndStrBeforeLrc();

    boolean checkEOT(String response);

    String getEOT();

    String getACK();

    String getNAK();

    /**
     * Get command execution progress.
     */
    String getProgress(String input);

    /**
     * Get cmd status.
     */
    String getCmdStatus(String cmd);

    /**
     * Check if the response is a "short connection".
     */
    boolean checkShortConnect(String response);

    boolean checkLRC(String input);

    boolean isNAK(String response);

    boolean isACK(String response);

    String concatResponse(String response);

    String getReportStatus(String input);

    String filterResponse(String input);

    /**
     * The shown implementations return null when a packet cannot be prepared and may keep upload
     * state between calls.
     */
    String preProcessCmd(int position, String cmd, int startPosition);

    boolean isRequestValid(String input);

    boolean isMultiRequestPackets(String input);

    boolean isMultiResponsePackets(String input);

    String packCancelCmd();
}
