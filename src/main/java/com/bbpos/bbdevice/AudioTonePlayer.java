/*
 * Turns a command into a tone through ToneGenerator and plays it on the music stream. Each write
 * starts its own thread, records the expected playback time in the shared config, then, under a
 * class-wide lock, sets the stream volume, replaces the single AudioTrack with a static track and
 * sleeps until playback ends, so tones play one at a time. The boost flag raises the volume by up
 * to four steps.
 */
package com.bbpos.bbdevice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

final class AudioTonePlayer extends ByteSink {

	private static final Object lock = new Object();

	private BbDeviceController context;
	private CommandContext config;
	private AudioTrack audioTrack;
	private boolean boostVolume = false;

	AudioTonePlayer(final BbDeviceController context,
			final CommandContext configuration) {
		this.context = context;
		this.config = configuration;
	}

	void disableVolumeBoost() {
		boostVolume = false;
	}

	void toggleVolumeBoost() {
		boostVolume = !boostVolume;
	}

	@Override
	void write(final byte[] command) {
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int sampleLength = AudioSettings.sampleLength;
				int gapLength = AudioSettings.gapLength;
				// Fast mode doubles only the sample length, not the gap.
				if (CommandQueue.fastPath || CommandContext.fastMode) {
					sampleLength *= 2;
				}

				final double freq = (config.useAltFrequency ? AudioSettings.altFrequency
						: 3000.0);

				// This scaling applies after any fast-mode doubling; ceil rounds partial values
				// up.
				if (freq == 11025) {
					sampleLength = (int) Math.ceil(sampleLength * 3.675);
					gapLength = (int) Math.ceil(gapLength * 3.675);
				}

				byte[] sound;
				// Frequencies near 3000, the default, use the low-frequency pulse mode; any other
				// frequency uses the general one.
				if ((freq > 2999) && (freq < 3001)) {
					sound = ToneGenerator.generate(command, freq, false,
							sampleLength, gapLength, AudioSettings.lowFrequencyPulseMode);
				} else {
					sound = ToneGenerator.generate(command, freq, false,
							sampleLength, gapLength, AudioSettings.pulseMode);
				}

				// 88200 bytes per second is 44100 Hz times two 8-bit channels, matching the track
				// below; e.g. 8820 bytes gives 100 + 30 = 130 ms.
				final int duration = (int) Math
						.ceil(sound.length * 1000.0 / 88200.0) + 30;
				config.setDelay(duration);
				synchronized (lock) {
					final AudioManager audioManager = (AudioManager) context
							.getAndroidContext().getSystemService(
									Context.AUDIO_SERVICE);
					// E.g. maximum 15 with offset 3 gives 12; boost makes it 16, capped to 15.
					int level = audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
							- AudioSettings.volumeOffset;
					if (boostVolume) {
						final int maxAttempts = audioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						int targetLevel = level + 4;
						if (targetLevel > maxAttempts) {
							targetLevel = maxAttempts;
						}
						level = targetLevel;
					}

					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							level, 0);
					// If the read-back level differs, a warning is reported and the level is set
					// again with the volume UI shown.
					if (audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC) != level) {
						context.reportError(
								BbDeviceController.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED, "");
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								level, AudioManager.FLAG_SHOW_UI);
					}

					if (audioTrack != null) {
						try {
							audioTrack.stop();
							audioTrack.release(); // release current stopped
													// audioTrack
							audioTrack = null;
						} catch (final Exception e) {
						}
					}

					// Static mode needs the buffer to hold the whole tone at once.
					final int size = Math.max(
							AudioTrack.getMinBufferSize(44100,
									AudioFormat.CHANNEL_OUT_STEREO,
									AudioFormat.ENCODING_PCM_8BIT), sound.length);
					audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
							44100, AudioFormat.CHANNEL_OUT_STEREO,
							AudioFormat.ENCODING_PCM_8BIT, size,
							AudioTrack.MODE_STATIC);
					audioTrack.setStereoVolume(1.0f, 1.0f);
					audioTrack.write(sound, 0, sound.length);
					try {
						audioTrack.play();
					} catch (final Exception e) {
					}
					// Sleeping inside the lock keeps the next tone, and its volume change, from
					// starting until this one ends.
					try {
						Thread.sleep(duration);
					} catch (final InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

	@Override
	void stop() {
		if (audioTrack != null) {
			try {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			} catch (final Exception e) {
			}
		}
	}

}
