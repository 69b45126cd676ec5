/*
 * Extends BaseCommCfg with an Android Context and more type names; ConfigBuilder takes a Context
 * up front and attaches its application context to each config it builds.
 */
package com.pax.poscomm.config;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.pax.poscomm.utils.CommLog;

/***
 * SDK配置类
 **/
@Keep
public class CommCfg extends BaseCommCfg {

    public static final String USB = "USB";
    public static final String BT = "BLUETOOTH";
    public static final String AIDL = "AIDL";
    private Context context;

    public CommCfg(String commtype, ConnectCfg connectCfg) {
        super(commtype, connectCfg);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Private, so the context is set only by ConfigBuilder.build.
     */
    private void setContext(Context context) {
        this.context = context;
    }

    public static class ConfigBuilder extends BaseConfigBuilder {

        private Context appContext = null;

        public ConfigBuilder(@NonNull Context context) {
            // Keeps the application context rather than the one passed in, and initialises logging
            // when the builder is made.
            appContext = context.getApplicationContext();
            CommLog.oneTimeInitAndroid(context);
        }

        @Override
        public CommCfg build() {

            if (appContext == null) {
                throw new IllegalArgumentException("Context can't be null");
            } else {
                // super.build still throws if no connect config was created.
                CommCfg config = super.build();
                config.setContext(appContext);
                return config;
            }

        }
    }

}
