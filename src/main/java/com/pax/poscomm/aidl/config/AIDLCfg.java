package com.pax.poscomm.aidl.config;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Keep;

import com.pax.poscomm.config.ConnectCfg;

import j$.util.Objects;

/**
 * <h1>AIDLCfg class</h1>
 *
 * <p>
 * basical aidl connection config: package, service action, extras and callback.
 * </p>
 */
@Keep
public class AIDLCfg extends ConnectCfg {
    /**
     * Keep pkg and action non-null: equals dereferences them directly.
     */
    private String pkg = "";
    private String action = "";
    /**
     * extras and callback are left out of equals and hashCode, so configs differing only in them
     * compare equal.
     */
    private Bundle extras;
    private Handler.Callback callback;

    /**
     * <h1>setPackage</h1>
     * <p>setter method
     */
    public void setPackage(String packageName) {
        this.pkg = packageName;
    }

    /**
     * <h1>getPackage</h1>
     * <p>getter method
     */
    public String getPackage() {
        return pkg;
    }

    /**
     * <h1>setAction</h1>
     * <p>setter method
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * <h1>getAction</h1>
     * <p>getter method
     */
    public String getAction() {
        return action;
    }

    /**
     * <h1>setExtras</h1>
     * <p>setter method
     */
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * <h1>getExtras</h1>
     * <p>getter method
     */
    public Bundle getExtras() {
        return extras;
    }

    /**
     * <h1>setCallback</h1>
     * <p>setter method
     */
    public void setCallback(Handler.Callback callback) {
        this.callback = callback;
    }

    /**
     * <h1>getCallback</h1>
     * <p>getter method
     */
    public Handler.Callback getCallback() {
        return callback;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AIDLCfg)) return false;

        // The parent comparison covers the ConnectCfg fields.
        if (!super.equals(o)) return false;
        AIDLCfg aidlCfg = (AIDLCfg) o;
        return pkg.equals(aidlCfg.pkg) &&
                action.equals(aidlCfg.action);
    }

    @Override
    public int hashCode() {
        // Hashes the same state equals compares: the parent's plus pkg and action.
        return Objects.hash(super.hashCode(), pkg, action);
    }

}
