/*
 * Sends messages to the card device by playing their bytes as audio, and resends a command when no
 * matching reply arrives in time. enqueue adds messages to messageQueue under queueLock, and the
 * QueueWorker thread takes them in order and hands each to processMessage. processMessage records
 * a DeviceCommand as pendingData and calls playBytes, which sets the volume, plays the bytes and
 * then starts a ResponseTimer on a copy of the pending command. handleStatus clears the pending
 * command when a matching reply arrives; if none does, the timer requeues the command and flips
 * the volume boost until a retry limit is reached, then reports an error. The worker runs only
 * between start2 and shutdown, and pendingData, retryCount and ackPending are shared by the
 * caller, the worker and the timer threads.
 */
package com.bbpos.bbdevice;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.ArrayList;

final class AudioCommandSender {
    static final byte[] DING_BYTES = {100, 100, 105, 110, 103, 0};
    static final byte[] PREFIX_BYTES = {-60, 75, -122, 110};
    /**
     * The command awaiting a reply. While it is set, enqueue refuses another DeviceCommand;
     * clearPending and sendMessage reset it, and processMessage sets it again when a command is
     * played.
     */
    private DeviceCommand pendingData;
    private EmvSwipeController device;
    private AudioTrack audioTrack;
    /**
     * Counts resends of the current message. enqueue resets it to 0, and sendMessage and
     * ResponseTimer increase it; the limit is 4 normally and 1 while ackPending is set.
     */
    private int retryCount;
    private Context context;
    /**
     * Held for the whole of playBytes, so setting the volume and playing one message cannot
     * overlap with another message's playback.
     */
    private final Object volumeLock;
    private ResponseTimer responseTimer;
    private final Object queueLock;
    private QueueWorker queueWorker;
    private ArrayList<Message2> messageQueue;
    /**
     * When set, playBytes plays 4 volume steps louder, capped at the stream maximum; each
     * timed-out resend flips it, so retries alternate between the two levels.
     */
    private boolean volumeBoost;
    /**
     * Set by markAckPending and cleared when a DeviceCommand is enqueued. While it is set, only
     * one resend is allowed, and running out notifies EmvSwipeController.lock instead of reporting
     * an error.
     */
    private boolean ackPending;

    AudioCommandSender(EmvSwipeController device, Context context) {
        this.volumeLock = new Object();
        this.queueLock = new Object();
        this.messageQueue = new ArrayList<>();
        this.ackPending = false;
        this.device = device;
        this.context = context;
        // In streaming mode one track is opened and kept playing, so playBytes only writes to it;
        // otherwise playBytes builds a new static track for each message. Failures are swallowed
        // here.
        if (DeviceConfig.streamingAudio) {
            if (this.audioTrack != null) {
                try {
                    this.audioTrack.stop();
                    this.audioTrack.flush();
                    this.audioTrack.release();
                }
                catch (Exception ex) {}
            }
            final int n = 44100;
            // For AudioTrack, 12 is AudioFormat.CHANNEL_OUT_STEREO and 3 is ENCODING_PCM_8BIT; in
            // the constructor, stream type 3 is STREAM_MUSIC and mode 1 is MODE_STREAM.
            final int minBufferSize = AudioTrack.getMinBufferSize(n, 12, 3);
            try {
                this.audioTrack = new AudioTrack(3, n, 12, 3, minBufferSize, 1);
                this.audioTrack.setStereoVolume(1.0f, 1.0f);
                this.audioTrack.play();
            }
            catch (Exception ex2) {}
        }
    }
    
    /**
     * Called by ResponseTimer before each resend that the timer queues.
     */
    void toggleVolumeBoost() {
        this.volumeBoost = !this.volumeBoost;
    }
    
    /**
     * Releases the current track. Only in streaming mode is a new playing track opened; otherwise
     * audioTrack stays null until playBytes creates one.
     */
    void resetAudioTrack() {
        if (this.audioTrack != null) {
            try {
                this.audioTrack.stop();
                this.audioTrack.release();
                this.audioTrack = null;
            }
            catch (Exception ex) {}
        }
        if (DeviceConfig.streamingAudio) {
            final int n = 44100;
            final int minBufferSize = AudioTrack.getMinBufferSize(n, 12, 3);
            this.audioTrack = new AudioTrack(3, n, 12, 3, minBufferSize, 1);
            this.audioTrack.setStereoVolume(1.0f, 1.0f);
            this.audioTrack.play();
        }
    }
    
    /**
     * Runs on the worker thread. The running timer is cancelled first, so it cannot queue a resend
     * while a new message plays. Only a DeviceCommand replaces pendingData, so after other message
     * types, playBytes restarts the timer for the earlier command.
     */
    private void processMessage(final Message2 message2) {
        if (this.responseTimer != null) {
            this.responseTimer.cancel();
            this.responseTimer = null;
        }
        if (message2 instanceof DeviceCommand) {
            this.pendingData = (DeviceCommand)message2;
        }
        this.playBytes(message2.getBytes());
    }
    
    /**
     * Returns false only for a DeviceCommand offered while another is pending; every other message
     * is accepted. Resetting retryCount gives each new message the full retry budget, and notify
     * wakes a worker waiting on queueLock.
     */
    boolean enqueue(final Message2 message2) {
        if (this.pendingData != null && message2 instanceof DeviceCommand) {
            return false;
        }
        if (message2 instanceof DeviceCommand) {
            this.ackPending = false;
        }
        this.retryCount = 0;
        synchronized (this.queueLock) {
            this.messageQueue.add(message2);
            this.queueLock.notify();
            return true;
        }
    }
    
    void clearVolumeBoost() {
        this.volumeBoost = false;
    }
    
    /**
     * shutdown runs first, so the previous worker is told to stop before a new one starts, and the
     * pending command and its timer are cleared.
     */
    void start2() {
        this.shutdown();
        (this.queueWorker = new QueueWorker()).start();
        if (DeviceConfig.streamingAudio) {
            if (this.audioTrack != null) {
                try {
                    this.audioTrack.stop();
                    this.audioTrack.release();
                }
                catch (Exception ex) {}
            }
            final int n = 44100;
            final int minBufferSize = AudioTrack.getMinBufferSize(n, 12, 3);
            this.audioTrack = new AudioTrack(3, n, 12, 3, minBufferSize, 1);
            this.audioTrack.setStereoVolume(1.0f, 1.0f);
            this.audioTrack.play();
        }
        if (this.pendingData != null) {
            this.startResponseTimer(this.pendingData);
        }
    }
    
    void markAckPending() {
        this.ackPending = true;
    }
    
    /**
     * The stop flag must be set before notify, so that a worker blocked in wait wakes up, sees the
     * flag and leaves its loop. A message that is already playing finishes first.
     */
    void shutdown() {
        if (this.queueWorker != null) {
            this.queueWorker.cancel();
            synchronized (this.queueLock) {
                this.queueLock.notify();
            }
            this.queueWorker = null;
        }
        this.clearPending();
    }
    
    /**
     * The resend path. The pending state is cleared first, and processMessage restores it when the
     * worker plays the message. With ackPending set, a second call only notifies
     * EmvSwipeController.lock and drops the message. Otherwise calls made at counts 0, 1, 2 and 3
     * requeue it, and the fifth call reports COMM_ERROR 7006.
     */
    void sendMessage(final Message2 message2) {
        this.clearPending();
        if (this.ackPending) {
            if (this.retryCount >= 1) {
                final Object lock = EmvSwipeController.lock;
                synchronized (lock) {
                    lock.notify();
                    return;
                }
            }
            ++this.retryCount;
            synchronized (this.queueLock) {
                this.messageQueue.add(message2);
                this.queueLock.notify();
                return;
            }
        }
        if (this.retryCount >= 4) {
            this.device.onError(EmvSwipeController2.DeviceErrorCode.COMM_ERROR, "CRC (error code - 7006)");
        }
        else {
            ++this.retryCount;
            synchronized (this.queueLock) {
                this.messageQueue.add(message2);
                this.queueLock.notify();
                return;
            }
        }
    }
    
    /**
     * Returns -1 when no command is pending.
     */
    byte getPendingCode() {
        if (this.pendingData != null) {
            return this.pendingData.getCode();
        }
        return -1;
    }
    
    /**
     * Does nothing when no command is pending. The timer is cancelled here so that it cannot queue
     * a second resend of the same command.
     */
    void resendPending() {
        if (this.pendingData != null) {
            if (this.responseTimer != null) {
                this.responseTimer.cancel();
                this.responseTimer = null;
            }
            this.sendMessage((Message2)this.pendingData);
        }
    }
    
    /**
     * Runs on the worker thread. The lock covers setting the volume and playing; the response
     * timer is started only after the lock is released.
     */
    private void playBytes(final byte[] audioData) {
        synchronized (this.volumeLock) {
            final AudioManager audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
            // Worked example: with a stream maximum of 15 and volumeOffset 2 the level is 13; when
            // boosted it is min(15, 17) = 15. Stream 3 is STREAM_MUSIC.
            int n = audioManager.getStreamMaxVolume(3) - DeviceConfig.volumeOffset;
            if (this.volumeBoost) {
                n = Math.min(audioManager.getStreamMaxVolume(3), n + 4);
            }
            audioManager.setStreamVolume(3, n, 0);
            // If the system did not apply the level, a warning is reported and the level is set
            // again with flag 1 (AudioManager.FLAG_SHOW_UI).
            if (audioManager.getStreamVolume(3) != n) {
                this.device.onError(EmvSwipeController2.DeviceErrorCode.VOLUME_WARNING_NOT_ACCEPTED, "");
                audioManager.setStreamVolume(3, n, 1);
            }
            // Static mode builds a new track each time (mode 0, MODE_STATIC) with a buffer of at
            // least the data length, because a static track must hold the whole clip.
            if (!DeviceConfig.streamingAudio) {
                if (this.audioTrack != null) {
                    try {
                        this.audioTrack.stop();
                        this.audioTrack.release();
                        this.audioTrack = null;
                    }
                    catch (Exception ex) {}
                }
                final int minBufferSize = AudioTrack.getMinBufferSize(44100, 12, 3);
                final int length = audioData.length;
                final int max = Math.max(minBufferSize, length);
                (this.audioTrack = new AudioTrack(3, 44100, 12, 3, max, 0)).setStereoVolume(1.0f, 1.0f);
                this.audioTrack.write(audioData, 0, length);
                try {
                    this.audioTrack.play();
                }
                catch (Exception ex3) {}
                // Wait roughly until the static buffer has been played
                try {
                    // 8-bit stereo at 44100 Hz plays 88200 bytes a second. For example, 4410 bytes
                    // gives ceil(50) + 30 = 80 ms. Sleeping while volumeLock is held stops the
                    // next message from starting before this one ends.
                    Thread.sleep((int)Math.ceil(length * 1000.0 / 88200.0) + 30);
                }
                catch (InterruptedException ex2) {
                    ex2.printStackTrace();
                }
            }
            else {
                // In streaming mode the bytes are written to the track that is already playing.
                // Exceptions are swallowed.
                try {
                    this.audioTrack.write(audioData, 0, audioData.length);
                }
                catch (Exception ex4) {}
            }
        }
        // The timer starts only after playback or the write returns, so its wait is measured from
        // the end of sending.
        if (this.pendingData != null) {
            this.startResponseTimer(this.pendingData);
        }
    }
    
    /**
     * Replaces any running timer. The clone lets the flag be changed without touching pendingData.
     * Every code except 80 is resent with flag 1; because the code is unchanged, handleStatus
     * still matches the resent copy.
     */
    private void startResponseTimer(final DeviceCommand command) {
        if (this.responseTimer != null) {
            this.responseTimer.cancel();
            this.responseTimer = null;
        }
        final DeviceCommand deviceCommand = (DeviceCommand)command.clone();
        if (deviceCommand.getCode() != 80) {
            deviceCommand.setFlag((byte)1);
        }
        (this.responseTimer = new ResponseTimer(deviceCommand)).start();
    }
    
    /**
     * cancel only sets a flag, so a timer that is sleeping wakes up later and then does nothing.
     */
    void clearPending() {
        this.pendingData = null;
        if (this.responseTimer != null) {
            this.responseTimer.cancel();
            this.responseTimer = null;
        }
    }
    
    /**
     * Clears the pending command when the reply code equals the pending code, when reply -122
     * answers pending -121, or whenever the status is -15, even if no command is pending. Any
     * other reply leaves the timer running.
     */
    void handleStatus(final CommandResponse commandResponse) {
        if (this.pendingData != null && (commandResponse.getCode() == this.pendingData.getCode() || (commandResponse.getCode() == -122 && this.pendingData.getCode() == -121)) || commandResponse.getStatus() == -15) {
            this.clearPending();
        }
    }
    
    /**
     * Takes messages from the queue one at a time, in the order they were added. The queue list is
     * not itself synchronized; queueLock guards it as well as wait and notify.
     */
    class QueueWorker extends Thread
    {
        private boolean stopped;
        
        QueueWorker() {
            this.stopped = false;
        }
        
        @Override
        public void run() {
            while (!this.stopped) {
                final Message2 next;
                synchronized (AudioCommandSender.this.queueLock) {
                    // The loop re-checks after each wakeup, because notify also comes from
                    // shutdown and from other enqueues.
                    while (!this.stopped && AudioCommandSender.this.messageQueue.size() <= 0) {
                        try {
                            AudioCommandSender.this.queueLock.wait();
                        }
                        catch (InterruptedException ex) {}
                    }
                    // continue returns to the outer loop condition, which ends the thread now that
                    // stopped is true.
                    if (this.stopped) {
                        continue;
                    }
                    next = AudioCommandSender.this.messageQueue.remove(0);
                }
                // The message is processed outside queueLock, so enqueue and resends are not
                // blocked while audio plays.
                AudioCommandSender.this.processMessage(next);
            }
        }
        
        private void cancel() {
            this.stopped = true;
        }
    }
    
    /**
     * A one-shot thread started for each played command. After waiting, unless cancelled, it
     * either requeues the command or gives up.
     */
    class ResponseTimer extends Thread
    {
        private boolean cancelled;
        private DeviceCommand command;
        
        ResponseTimer(final DeviceCommand command) {
            this.cancelled = false;
            this.command = command;
        }
        
        @Override
        public void run() {
            // The wait is 2000 ms in simulated mode, 1500 ms when the command carries more than
            // 200 data bytes, and 1000 ms otherwise.
            long n;
            if (DeviceConfig.simulatedMode) {
                n = 2000L;
            }
            else if (this.command.getData() != null && this.command.getData().length > 200) {
                n = 1500L;
            }
            else {
                n = 1000L;
            }
            try {
                Thread.sleep(n);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if (!this.cancelled) {
                // In ack mode one resend is allowed. After that, waiters on
                // EmvSwipeController.lock are woken and the pending state is dropped.
                if (AudioCommandSender.this.ackPending) {
                    if (AudioCommandSender.this.retryCount >= 1) {
                        final Object lock = EmvSwipeController.lock;
                        synchronized (lock) {
                            lock.notify();
                        }
                        AudioCommandSender.this.clearPending();
                    }
                    else {
                        AudioCommandSender.this.toggleVolumeBoost();
                        ++AudioCommandSender.this.retryCount;
                        synchronized (AudioCommandSender.this.queueLock) {
                            AudioCommandSender.this.messageQueue.add(this.command);
                            AudioCommandSender.this.queueLock.notify();
                        }
                    }
                }
                else if (DeviceConfig.simulatedMode) {
                    AudioCommandSender.this.clearPending();
                    final Object lock = EmvSwipeController.lock;
                    synchronized (lock) {
                        lock.notify();
                    }
                    DeviceConfig.setSimulatedMode(false);
                }
                else if (AudioCommandSender.this.retryCount >= 4) {
                    if (EmvSwipeController.awaitingReply) {
                        AudioCommandSender.this.device.onError(EmvSwipeController2.DeviceErrorCode.COMM_ERROR, "CRC (error code - 7007)");
                    }
                    else if (this.command.getCode() == 126) {
                        AudioCommandSender.this.device.notifyCancelCheckCardResult2(false);
                    }
                    else {
                        if (this.command.getCode() == 80) {
                            final Object lock = EmvSwipeController.lock;
                            synchronized (lock) {
                                lock.notify();
                            }
                        }
                        AudioCommandSender.this.device.onError(EmvSwipeController2.DeviceErrorCode.COMM_ERROR, "Device no response (error code - 7013)");
                    }
                    AudioCommandSender.this.clearPending();
                }
                else {
                    // The resend goes into the queue directly instead of through enqueue, so
                    // retryCount keeps growing and the pending check is skipped. Resends happen at
                    // counts 0 to 3, and the fifth timeout gives up.
                    AudioCommandSender.this.toggleVolumeBoost();
                    ++AudioCommandSender.this.retryCount;
                    synchronized (AudioCommandSender.this.queueLock) {
                        AudioCommandSender.this.messageQueue.add(this.command);
                        AudioCommandSender.this.queueLock.notify();
                    }
                }
            }
        }
        
        /**
         * The sleeping thread is not interrupted; it checks this flag only after its wait ends.
         */
        private void cancel() {
            this.cancelled = true;
        }
    }
}
