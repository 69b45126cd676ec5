/*
 * Holds one process-wide CallbackProvider, which the state machines query for their authorize,
 * input-account and PIN-block callbacks. registerCallback replaces the stored provider.
 * getProvider returns it, or, if none is set, a new anonymous provider that builds each callback
 * through CallbackFactory and passes itself in.
 */
package com.pax.posproto.aidl.poslink.callback;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.authorizecard.AuthorizeCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.GetPINBlockCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;

import defaults.CallbackFactory;

/**
 * Callback Register
 * Register callback for handling event. Including 1. Authorize Card Callback 2. Input Account Callback 3. Get PINBlock Callback
 */
@Keep
public class CallbackRegister {

    /**
     * Static, so the last registration applies to every state machine; registering null brings
     * back the factory-based fallback.
     */
    private static CallbackProvider provider;

    /**
     * Register callback
     *
     * @param provider CallbackProvider
     */
    public static void registerCallback(CallbackProvider provider) {
        CallbackRegister.provider = provider;
    }

    /**
     * Get CallbackProvider
     *
     * @return CallbackProvider
     */
    public static CallbackProvider getProvider() {
        if (provider != null) {
            return provider;
        } else {
            // A fresh fallback provider is created on every call rather than cached.
            return new CallbackProvider() {
                @Override
                public AuthorizeCallback getAuthorizeCallback() {
                    return CallbackFactory.createAuthorizeCallback(this);
                }

                @Override
                public InputAccountCallback getInputAccountCallback() {
                    return CallbackFactory.createInputAccountCallback(this);
                }

                @Override
                public GetPINBlockCallback getPINBlockCallback() {
                    return CallbackFactory.createPINBlockCallback(this);
                }
            };
        }
    }

    /**
     * Callback Provider
     */
    @Keep
    public interface CallbackProvider {
        AuthorizeCallback getAuthorizeCallback();

        InputAccountCallback getInputAccountCallback();

        GetPINBlockCallback getPINBlockCallback();
    }
}
