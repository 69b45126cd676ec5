/*
 * Answers a language-selection prompt by calling the handler's handleSelectLanguage with a step
 * callback whose success and failure hooks both do nothing, so the outcome is not reported to
 * anyone.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount;

import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleSelectLanguage;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

public final class SelectLanguageHelper {
    public static void selectLanguage(InputAccountCallback callback, HandleSelectLanguage handler, String languages) {

        handler.handleSelectLanguage(new CurrentStepCallback() {
            @Override
            public void onFail(String code, String errorMsg) {
                // No action needed
            }

            @Override
            public void onSuccess() {
                // No action needed
            }
        });
    }
}
