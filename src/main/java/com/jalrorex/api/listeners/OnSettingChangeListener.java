/*
 * Callbacks for a changed setting key, which may be null, and for automatic tax being switched on
 * or off.
 */
package com.jalrorex.api.listeners;

import com.jalrorex.domain.settings.SettingKey;

import org.jetbrains.annotations.Nullable;

public interface OnSettingChangeListener {
    void onSettingChange( @Nullable SettingKey key );
    void onTaxAutoEnabled();
    void onTaxAutoDisabled();
}
