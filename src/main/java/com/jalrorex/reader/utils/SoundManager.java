package com.jalrorex.reader.utils;

/**
 * Callers should check isRemoveCardSoundSupported before playing the removal sound.
 */
public interface SoundManager {
    
    /**
     * Makes card removal sound
     */
    public void makeRemoveCardSound();
    
    /**
     * Is removal card sound supported by a device
     *
     * @return true if supported
     */
    public boolean isRemoveCardSoundSupported();
}
