package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Uses TTS playing.
 * Player is used to play the sound once. Since Player must be closed
 * after each use, this class creates a new Player for each sound.
 */
public class SoundPlayer extends Worker implements PlayerListener, SoundOutput {

    // content type used to create the players
    private final String mimeType;

    // our tts engine
    private final SpeechEncoder encoder;

    // The source of the sound data.
    private final SoundSource source;

    // lock guarding the current player and its start time
    protected final Object playerLock;
    /**
     * Holds the player that is playing now, or null when none is. It is set only after start()
     * succeeds, and it is read and written under playerLock together with playStartTime.
     */
    protected Player player;
    protected long playStartTime;

    // lock used to pause and resume the worker
    private final Object pauseLock;

    // If true sound playing gets paused until someone calls resumeWorker();
    private volatile boolean paused;

    // The prioritized task queues.
    private final Vector[] queues;

    // true mutes all new requests
    public static volatile boolean muted = false;

    // a player listener can be set (ignored if null)
    protected PlayerListener listener;

    // true if hands-free mode is wanted, otherwise false
    private boolean handsFree;

    /**
     * Initializes the sound player.
     * Will loop through all the content types of <code>source</code>, and
     * use the first one that is supported by the API.
     *
     * @throws MediaException if no supported content type is found
     * @throws IOException  if the source cannot be prepared
     */
    public SoundPlayer(
        SoundSource source,
        SpeechEncoder encoder,
        WorkerHost app)
        throws IOException, MediaException {
        super("SoundPlayer", app);
        this.pauseLock = new Object();

        this.playerLock = new Object();

        // Takes the first content type of the source that the device supports. If none is
        // supported, no player could ever be created, so construction fails at once.
        String mimeType = findContentType(source);

        if (mimeType == null) {
            throw new MediaException(Resources.getString(266));
        } else {
            this.mimeType = mimeType;
        }

        // Establish the encoder.
        this.encoder = encoder;

        // Store the source.
        this.source = source;

        PreferenceRegistry prefs = App.getInstance().getMainController().getConfigStore();
        // Hands-free mode is stored as a number, and any value above zero turns it on.
        this.handsFree = prefs.getLong("user.hands-free", 0) > 0;

        this.volumeLevel = SoundSettingsScreen.readAutoVolume(prefs);
        this.volumePercent = SoundSettingsScreen.readVolume(prefs);

        // Build the task queues.
        queues = new Vector[3];

        // Three queues are used. Index 0 is served first, because takeNextRequest scans from index
        // 0 upwards.
        for (int i = 0; i < queues.length; i++) {
            queues[i] = new Vector(3);
        }

        // The source is prepared before the worker thread starts, so openStream is never called on
        // an unprepared source.
        source.prepare();
        this.speedSource = App.getInstance().getMainController().getTripCounter();

        // advance the state, start thread
        pauseWorker();
        setPriority(Thread.MAX_PRIORITY);
        start();
    }

    public final void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Drops every pending request and then stops the sound that is playing now, so nothing queued
     * earlier is heard afterwards.
     */
    public final void clearQueues() {
        synchronized (queues) {
            for (int i = 0; i < queues.length; i++) {
                queues[i].removeAllElements();
            }
        }

        stopPlayback();
    }

    protected boolean exceptionHandler(Throwable t) {
        return true;
    }

    /**
     * One worker cycle. It waits while paused, takes the next request and starts it, setting
     * paused first so that the next pass waits until the player's CLOSED event calls resumeWorker().
     * Requests past their expiry time are dropped without a sound. The cycle returns true once all
     * queues are empty.
     */
    public boolean performTask() {
        while (true) {
            // wait as long as we are paused
            try {
                synchronized (pauseLock) {
                    while (paused) {
                        // This wait has a time limit. After 120000 ms the loop checks paused
                        // again, even if no notify arrived.
                        pauseLock.wait(120000);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting ends the task and returns false.
                return false;
            }

            // Get the next sound to utter.
            SoundRequest soundRequest = takeNextRequest();

            // have we been woken up by the timeout event
            if (soundRequest == null) {
                return true;
            }

            // Make sure the sound isn't too old.
            if (System.currentTimeMillis() < soundRequest.expiryTime) {
                // Create the corresponding sound.
                InputStream in = source.openStream(buildSoundData(soundRequest));

                // Media and I/O failures are thrown on as RuntimeException. Only the message is
                // kept.
                try {
                    // pause worker and wait for the player to wake it up after all; paused is set
                    // first, as the player may close before playStream returns
                    paused = true;

                    // play it
                    playStream(in);
                } catch (MediaException ae) {
                    paused = false;
                    throw new RuntimeException(ae.getMessage());
                } catch (IOException e) {
                    paused = false;
                    throw new RuntimeException(e.getMessage());
                }
            }
        }
    }

    /**
     * Retrieves and removes the next sound request, taking the queues
     * in order of priority.
     */
    private SoundRequest takeNextRequest() {
        // Takes the oldest request from the highest-priority non-empty queue. The whole scan holds
        // the queues lock, so enqueue and clearQueues cannot interleave with it.
        synchronized (queues) {
            for (int i = 0; i < queues.length; i++) {
                Vector q = queues[i];

                if (!q.isEmpty()) {
                    SoundRequest soundRequest =
                        (SoundRequest) q.firstElement();
                    q.removeElementAt(0);
                    return soundRequest;
                }
            }
        }
        return null;
    }

    /**
     * Build sound data from a sound request.
     */
    private byte[] buildSoundData(SoundRequest req) {
        Vector soundData = new Vector();

        // prefix for hands-free mode
        if (handsFree) {
            // The hands-free code is written once, in front of all phrases.
            soundData.addElement(new Byte((byte) encoder.getHandsFreeCode()));
        }

        Byte separator = new Byte((byte) encoder.getSeparatorCode());
        SoundPhrase[] phrases = req.phrases;

        for (int i = 0; i < phrases.length; i++) {
            SoundPhrase phrase = phrases[i];
            // Only the first phrase is encoded with the "first" flag set. The turn-sound setting
            // is read again for every phrase.
            encoder.encode(soundData, phrase, i == 0,
                                   App.getInstance().getMainController().getConfigStore().getBoolean("sound.add_turn_sound", true));

            // When the source needs separators, one follows every phrase, the last one included.
            if (source.needsSeparator()) {
                soundData.addElement(separator);
            }
        }

        int i = 0;
        // The bytes are collected as Byte objects because the list grows while encoding. They are
        // then copied into a byte array of the exact final length.
        byte[] data = new byte[soundData.size()];
        Enumeration en = soundData.elements();

        while (en.hasMoreElements()) {
            data[i] = ((Byte) en.nextElement()).byteValue();
            i++;
        }

        return data;
    }

    /**
     * Called when piece of sound shall be played back.
     *
     * @throws IOException  if the sound data cannot be read
     * @throws MediaException if something in playing went wrong
     */
    protected void playStream(InputStream in)
        throws IOException, MediaException {
        Player p = null;
        try {
            p = Manager.createPlayer(in, mimeType);
            p.realize();
            // The volume is set between realize() and prefetch(). MMAPI gives out controls only
            // after a player has been realized.
            applyVolume(p);
            p.prefetch();
            // With suppressListener set, no listener is added, so this class never hears of the
            // player's end.
            p.addPlayerListener(suppressListener
                                ?
                                null
                                :
                                this);

            // The player is started and published under playerLock. This way stopPlayback and the
            // 10-second check in enqueueAt never see a started player without its start time.
            synchronized (playerLock) {
                // kick off the playback
                p.start();

                // and make further operations valid
                player = p;
                playStartTime = System.currentTimeMillis();
            }
        } catch (MediaException ae) {
            // Releases a partly set-up player before throwing the original error again. A failure
            // of stop() is ignored so that deallocate and close still run.
            if (p != null) {
                try {
                    p.stop();
                } catch (MediaException e) {
                }

                p.deallocate();
                p.close();
            }
            throw ae;
        }
    }

    protected void applyVolume(Player p) {
        // If the player has no VolumeControl, appliedVolume keeps its previous value.
        VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");

        if (vc != null) {
            int vol = computeVolume();
            vc.setLevel(vol);
            // Remembers the level that was set, so END_OF_MEDIA can tell whether the device keys
            // changed it during playback.
            this.appliedVolume = vol;
        }
    }

    /**
     * Passes every event on to the external listener first. End, error, stop and device-available
     * events close the player. The resulting CLOSED event clears it and wakes the worker.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        // Copied to a local variable because release() may set the field to null from another
        // thread.
        PlayerListener listener = this.listener;
        if (listener != null) {
            listener.playerUpdate(player, event, eventData);
        }

        // Our way of error handling: Just ignore the error.
        // There is no additional information that we can possibly display.
        if (PlayerListener.END_OF_MEDIA.equals(event) ||
            PlayerListener.ERROR.equals(event) ||
            PlayerListener.STOPPED.equals(event) ||
            PlayerListener.DEVICE_AVAILABLE.equals(event)) {
            try {
                VolumeControl vc = ((VolumeControl) player.getControl("VolumeControl"));

                if (vc != null) {
                    // If the volume setting has been changed from the device keys,
                    // we shift our automatic volume level to match.
                    if (PlayerListener.END_OF_MEDIA.equals(event)) {
                        // Example: the level applied was 50 and the level read now is 60. The
                        // stored percent then rises by 10, and setVolumePercent keeps the result
                        // within 0 to 100.
                        int prev = this.appliedVolume;
                        int current = vc.getLevel();

                        if (prev != current) {
                            setVolumePercent(getVolumePercent() + current - prev);
                        }
                    }
                }

                // Wait a few ms before deallocating the player.
                Thread.sleep(100);

                // Closing is skipped if the player is already closed. This keeps a second event
                // from closing the same player twice.
                if (player.getState() != Player.CLOSED) {
                    player.deallocate();
                    player.close();
                }
            } catch (Exception ae) {
                // Ignore.
            }
        }

        // Only CLOSED clears the player and lets performTask take the next request.
        if (PlayerListener.CLOSED.equals(event)) {
            resetPlayer();
        }
    }

    /**
     * Detaches the external listener and stops listening on players created from now on. It then
     * empties the queues and stops the current sound.
     */
    public void release() {
        this.listener = null;
        suppressListener = true;
        clearQueues();
    }

    /**
     * Handles the player by its state. A closed player sends no more events, so it is cleared here
     * directly. A started player is only stopped, and its STOPPED event then closes it. Any other
     * state is closed at once.
     */
    protected void stopPlayback() {
        synchronized (playerLock) {
            Player p = this.player;

            if (p != null) {
                try {
                    switch (p.getState()) {
                    case Player.CLOSED:
                        // Already closed.
                        resetPlayer();
                        break;

                    case Player.STARTED:
                        // Just stop.
                        // Player will call PlayerListener#update#stopped.
                        p.stop();
                        break;

                    default:
                        p.deallocate();
                        p.close();
                        break;
                    }
                } catch (MediaException ae) {
                    // Just ignore it.
                } catch (IllegalStateException ise) {
                    // Just ignore this.
                }
            }
        }
    }

    /**
     * A start time of zero means "nothing playing". The 10-second check in enqueueAt relies on
     * this.
     */
    private void resetPlayer() {
        synchronized (playerLock) {
            this.playStartTime = 0;
            this.player = null;
        }

        // Called outside playerLock, so playerLock is never held while pauseLock is taken here.
        resumeWorker();
    }

    /**
     * If true all new requests are ignored.
     */
    private volatile boolean suppressed;

    /**
     * If true the listener of the player will be null.
     */
    protected boolean suppressListener;

    /**
     * Indicates to the worker that sound playing has been finished.
     */
    protected final void resumeWorker() {
        // Clearing the flag and calling notify under pauseLock keeps the waiting loop in
        // performTask from missing the wake-up.
        synchronized (pauseLock) {
            // stop pausing on the next cycle
            this.paused = false;
            // wake up waiting object in performTask()
            pauseLock.notify();
        }
    }

    /**
     * The speech volume level (0 to 3) that was selected by user.
     */
    protected int volumeLevel;

    /**
     * The general speech volume level (0-100) that has been selected by the user.
     */
    protected int volumePercent;
    /**
     * The last level written to a VolumeControl, from 0 to 100. It is compared with the device
     * level at END_OF_MEDIA.
     */
    private volatile int appliedVolume;

    private final Odometer speedSource;

    /**
     * Sets the automatic volume level.
     * @return  the most recently set level, which is in [0,3].
     */
    public final int setVolumeLevel(int volume) {
        // Clamps to 0 to 3. For example, 5 becomes 3 and -1 becomes 0.
        volumeLevel = Math.max(0, Math.min(volume, 3));
        return volumeLevel;
    }

    /**
     * Sets the volume in percent.
     * @return  the most recently set volume, which is in [0,100].
     */
    public final int setVolumePercent(int volume) {
        volumePercent = Math.max(0, Math.min(volume, 100));
        return volumePercent;
    }

    /**
     * @return computed volume for current speed
     */
    public final int computeVolume() {
        // A user volume of 0 stays 0. Otherwise the extra volume grows with speed, and the speed
        // used is the lower of getSpeed()/3.6 and the short average.
        if (getVolumePercent() > 0) {
            float speed = Math.min(
                              speedSource.getSpeed() / 3.6F,
                              speedSource.getShortAverage());

            // A NaN speed counts as standing still and adds no extra volume.
            if (Float.isNaN(speed)) {
                speed = 0;
            }

            // The factor is 0 up to a speed of 8.333 and reaches 1 at 36.11, but it is not capped
            // at 1. Example: at 22.22 the factor is (22.22 - 8.333) / 27.777 = 0.5.
            double speedFactor =
                Math.max(0, (speed - 8.333) / 27.777);

            // Example: percent 50 at level 2 with factor 0.5 gives 50 + (90 - 50) * 0.5 = 70. The
            // total is capped at 100.
            return Math.min(100, getVolumePercent() + scaledVolume(
                                speedFactor));
        } else {
            return getVolumePercent();
        }
    }

    /**
     * Get the volume in percent.
     */
    public final int getVolumePercent() {
        return volumePercent;
    }

    /**
     * The extra volume in percent for the given factor. Depends on the
     * volume as set by the user and the volume level.
     */
    public final int scaledVolume(double factor) {
        // Level 0 or any level outside 1 to 3 adds nothing. Levels 1 to 3 allow up to 20, 40 or 60
        // extra points, and the result is truncated to an int.
        int maxPercent = 0;

        switch (volumeLevel) {
        default:
            return 0;

        case 1:
            maxPercent = volumePercent + 20;
            break;

        case 2:
            maxPercent = volumePercent + 40;
            break;

        case 3:
            maxPercent = volumePercent + 60;
            break;
        }

        // The ceiling is capped at 100, which narrows the headroom. Example: percent 70 at level 3
        // gives 130, then 100, so at most 30 points are added.
        maxPercent = Math.min(100, maxPercent);

        return (int) ((maxPercent - volumePercent) * factor);
    }

    /**
     * True if hands-free mode is used, false otherwise.
     */
    public final boolean isHandsFree() {
        return handsFree;
    }

    /**
     * Set the hands-free property.
     */
    public final void setHandsFree(boolean handsFree) {
        this.handsFree = handsFree;
    }

    /**
     * The sound format to be used to open a Player.
     * <p>
     * Implemented to return the first supported type.
     * </p>
     */
    private static String findContentType(SoundSource source) {
        // Returns the first content type for which the device reports at least one protocol, or
        // null if there is none.
        String[] formats = source.getContentTypes();

        for (int i = 0; i < formats.length; i++) {
            String format = formats[i];
            String[] protocols = Manager.getSupportedProtocols(format);

            if (protocols.length != 0) {
                return format;
            }
        }

        return null;
    }

    /**
     * Increase volume.
     */
    public void volumeUp() {
        // Steps by 10 and stores the clamped value, so the stored setting always stays within 0 to
        // 100.
        App.getInstance().getMainController().getConfigStore().putLong("sound.volume",
                setVolumePercent(volumePercent + 10));
    }

    /**
     * Decrease volume.
     */
    public void volumeDown() {
        App.getInstance().getMainController().getConfigStore().putLong("sound.volume",
                setVolumePercent(volumePercent - 10));
    }

    public static void toggleMute() {
        muted = !muted;
    }

    /**
     * Removes every queued request whose first phrase has code 0 to 7, 20, 43 or 44. It then stops
     * playback and puts the new request at the head of queue 0. Every queued request must have at
     * least one phrase.
     */
    public final void replaceQueue(
        SoundRequest soundRequest) {
        synchronized (queues) {
            // Remove any potentially ongoing conversation.
            for (int i = 0; i < queues.length; i++) {
                Vector queue = queues[i];

                // Runs backwards, so removing an element never shifts the indices still to be
                // visited.
                for (int j = queue.size() - 1; j >= 0; j--) {
                    SoundRequest request =
                        (SoundRequest) queue.elementAt(j);

                    byte code = request.phrases[0].code;
                    if (0 <= code && code <= 7 ||
                        20 == code ||
                        code == 43 ||
                        code == 44) {
                        queue.removeElementAt(j);
                    }
                }
            }

            // Called while the queues lock is held, so no other thread can take a request between
            // the stop and the insert.
            stopPlayback();
            enqueueAt(soundRequest, 0, false);
        }
    }

    public final void enqueue(
        SoundRequest soundRequest,
        int priority) {
        enqueueAt(soundRequest, priority, true);
    }

    /**
     * Muted or suppressed requests are dropped without a sound. The priority must be 0, 1 or 2,
     * otherwise an ArrayIndexOutOfBoundsException follows. A request is appended when append is
     * true and put at the front otherwise.
     */
    private final void enqueueAt(
        SoundRequest soundRequest,
        int priority,
        boolean append) {
        if (muted) {
            return;
        }

        // If suppressed, don't do anything:
        if (suppressed) {
            return;
        }

        synchronized (queues) {
            if (append) {
                queues[priority].addElement(
                    soundRequest);
            } else {
                queues[priority].insertElementAt(
                    soundRequest, 0);
            }
        }

        // initiate the playback
        runOnce();

        // Stop a playback that has been running for more than 10 seconds.
        synchronized (playerLock) {
            // A sound that has played for more than 10000 ms is cut off when a new request
            // arrives. A start time of 0 means nothing is playing.
            if ((playStartTime > 0) &&
                (System.currentTimeMillis() - playStartTime) >
                    10000L) {
                stopPlayback();
            }
        }
    }

}
