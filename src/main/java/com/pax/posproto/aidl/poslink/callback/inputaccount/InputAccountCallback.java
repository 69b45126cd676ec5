/*
 * Listener the app implements for the input-account flow, where each method is one device prompt
 * or status and receives a handler object for the app to act on. The step classes parse the device
 * message and call the matching method, passing A50CallbackHandler's shared instance as the
 * handler. @Keep keeps these method names through shrinking, since callers outside the library
 * implement them.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.ProtoCallback2;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputAccountStart;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputCVV;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputExpiry;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleInputZip;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleProcessing;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleSelectEMVApp;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleSelectLanguage;
import com.pax.posproto.aidl.poslink.callback.inputaccount.handler.HandleWarnRemoveCard;

import java.util.List;

@Keep
public interface InputAccountCallback extends ProtoCallback2 {
    void onProcessing(HandleProcessing handler, String msgID, String data);

    /**
     * supportLanguages is only the first field MessageParser extracts from the response, as
     * SelectLanguageStep passes result[0].
     */
    void onSelectLanguage(HandleSelectLanguage handler, String supportLanguages);

    void onInputAccountStart(HandleInputAccountStart handler);

    /**
     * SelectEMVAIDStep builds a new list for each event, so entries never carry over between
     * prompts.
     */
    void onSelectEMVApp(HandleSelectEMVApp handler, List<String> loadedApp);

    void onEnterZip(HandleInputZip handler);

    void onEnterCVV(HandleInputCVV handler);

    void onEnterExpiryDate(HandleInputExpiry handler);

    void onWarnRemoveCard(HandleWarnRemoveCard handler);
}
