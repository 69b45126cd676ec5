// Stand-in for the Sunmi PayLib SDK (a device SDK not served by any registry): one EMV application candidate.
package com.sunmi.pay.hardware.aidlv2.bean;

/** An application the card offers for selection. */
public class EMVCandidateV2 {
    public String aid = "";
    public String appName = "";
    public String appLabel = "";
}
