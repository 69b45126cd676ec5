/*
 * Plays a remove-card sound through an Android SoundPool, using a sound ID passed in at
 * construction.
 */
package com.jalrorex.reader.core

import android.media.SoundPool
import com.jalrorex.reader.utils.SoundManager

class DefaultSoundManager(
    private val soundPool: SoundPool,
    private val removeCardSound: Int
) : SoundManager {
    override fun isRemoveCardSoundSupported() = true
    override fun makeRemoveCardSound() {
        // Uses full volume on both channels, priority 0, no loop and normal rate.
        soundPool.play(removeCardSound, 1f, 1f, 0, 0, 1f)
    }
}
