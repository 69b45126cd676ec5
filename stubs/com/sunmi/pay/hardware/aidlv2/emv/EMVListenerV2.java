// Stand-in for the Sunmi PayLib SDK (a device SDK not served by any registry): the EMV kernel's callbacks.
package com.sunmi.pay.hardware.aidlv2.emv;

import com.sunmi.pay.hardware.aidlv2.bean.EMVCandidateV2;

import java.util.List;

/** Callbacks of an EMV transaction run by the pay kernel. */
public interface EMVListenerV2 {
    void onWaitAppSelect(List<EMVCandidateV2> candidates, boolean isFirstSelect);

    void onAppFinalSelect(String aid);

    void onConfirmCardNo(String cardNo);

    void onRequestShowPinPad(int pinType, int remainingTimes);

    void onRequestSignature();

    void onCertVerify(int certType, String certInfo);

    void onOnlineProc();

    void onCardDataExchangeComplete();

    void onTransResult(int code, String desc);

    void onConfirmationCodeVerified();

    void onRequestDataExchange(String cardNo);

    void onTermRiskManagement();

    void onPreFirstGenAC();

    void onDataStorageProc(String[] containerIds, String[] containerContents);

    /** Base that an app's listener extends. */
    abstract class Stub extends android.os.Binder implements EMVListenerV2 {
    }
}
