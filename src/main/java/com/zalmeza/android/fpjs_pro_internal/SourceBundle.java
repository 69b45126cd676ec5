/*
 * Immutable holder that groups the settings, content-resolver and system sources so they travel
 * together as one value.
 */
package com.zalmeza.android.fpjs_pro_internal;

public final class SourceBundle {

    public final SettingsSource settingsSource;

    public final DeviceSession mediaSource;

    public final SystemSource systemSource;

    public SourceBundle(SettingsSource settingsSource, DeviceSession mediaSource, SystemSource systemSource) {
        this.settingsSource = settingsSource;
        this.mediaSource = mediaSource;
        this.systemSource = systemSource;
    }
}
