package com.pax.poslink.bridge;

import com.pax.poslink.POSLinkCommon;

import java.util.ArrayList;

public class FrameBuilder {

    public static void addInitFrame(ArrayList<String> frames) {
        StringBuilder sb = new StringBuilder();
        sb.append("I00");
        sb.append("\u001c");
        sb.append("1.63");
        sb.append("\u0003");

        char lrc = POSLinkCommon.lrc(sb.toString());
        frames.add("\u0002" + sb.toString() + lrc);
    }
}
