/*
 * Wraps one reusable MediaPlayer that loads a file path or content URI asynchronously. The object
 * registers itself as the player's listener, updates its flags in those callbacks, and then
 * forwards each event to the caller's listener. preparing blocks overlapping loads, and prepared
 * gates start, position and duration. A play call must come first; with autoStart set, onPrepared
 * begins playback on its own. Most operations swallow exceptions and leave the flags unchanged
 * when they fail.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

public class MusicPlayer implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    /**
     * Created lazily by a play call, and set back to null by release or after a failed load.
     */
    private MediaPlayer player;
    /**
     * True from the start of a play call until onPrepared, onError, reset or release.
     */
    private boolean preparing;
    /**
     * Set only by onPrepared, and cleared by onError, reset and release.
     */
    private boolean prepared;
    private boolean autoStart;

    private String dataPath = null;
    /**
     * Becomes 3 when a load begins, 1 after a successful start, 2 on pause or completion, and 0 on
     * reset, release or error.
     */
    private int state = 0;

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnCompletionListener completionListener;

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void playFromPath(final String filePath, final boolean autoStart, final boolean looping) {
        // A second request while a prepare is still pending is dropped, not queued. Only
        // onPrepared, onError, release, reset or the catch below clears preparing.
        if (preparing) {
            return;
        }
        preparing = true;
        try {
            this.state = 3;
            this.autoStart = autoStart;
            if (player == null) {
                player = new MediaPlayer();
                player.setLooping(looping);
                player.setOnPreparedListener(this);
                player.setOnErrorListener(this);
                player.setOnCompletionListener(this);
            } else {
                // Reset returns the existing player to idle so setDataSource is allowed again. It
                // also clears prepared, preparing and looping, so the last two are set again.
                reset();
                preparing = true;
                player.setLooping(looping);
            }
            this.dataPath = filePath;
            player.setDataSource(filePath);
            // prepareAsync returns at once, and the preparing phase ends later in onPrepared or
            // onError.
            player.prepareAsync();
        } catch (Throwable ex) {
            // On any failure the player is released and discarded so the next call builds a new
            // one. The error listener then gets a null player with what=1 and extra=1.
            release();
            player = null;
            state = 0;
            preparing = false;
            if (errorListener != null) {
                errorListener.onError(null, 1, 1);
            }
        }
    }

    /**
     * Follows the same flow as playFromPath, but the source is a content URI opened through the
     * context, and dataPath keeps only the URI's path part. TargetApi only silences lint; it does
     * not block calls on older versions.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    public void playFromUri(final Context context, final Uri soundUri, final boolean autoStart, final boolean looping) {
        if (preparing) {
            return;
        }
        preparing = true;
        try {
            this.state = 3;
            this.autoStart = autoStart;
            if (player == null) {
                player = new MediaPlayer();
                player.setLooping(looping);
                player.setOnPreparedListener(this);
                player.setOnErrorListener(this);
                player.setOnCompletionListener(this);
            } else {
                reset();
                preparing = true;
                player.setLooping(looping);
            }
            this.dataPath = soundUri.getPath();
            player.setDataSource(context, soundUri);
            player.prepareAsync();
        } catch (Throwable ex) {
            release();
            player = null;
            state = 0;
            preparing = false;
            if (errorListener != null) {
                errorListener.onError(null, 1, 1);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        prepared = false;
        preparing = false;
        state = 0;
        if (errorListener != null) {
            errorListener.onError(mediaPlayer, what, extra);
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // prepared must be set before start(), because start does nothing until it is true.
        // Reversing the order would silently skip autoStart.
        prepared = true;
        preparing = false;
        if (autoStart) {
            start();
        }
        // The caller's listener runs after playback may already have begun.
        if (preparedListener != null) {
            preparedListener.onPrepared(mediaPlayer);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        state = 2;
        if (completionListener != null) {
            completionListener.onCompletion(mediaPlayer);
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public int getState() {
        return state;
    }

    /**
     * Does nothing before onPrepared. If player.start throws, state keeps its previous value.
     */
    public void start() {
        try {
            if (player != null && prepared) {
                player.start();
                state = 1;
            }
        } catch (Throwable ex) {
        }
    }

    /**
     * Unlike the queries below, this is not gated on prepared, and any exception from the player
     * is ignored.
     */
    public void seekTo(int positionMS) {
        if (player == null) {
            return;
        }
        try {
            player.seekTo(positionMS);
        } catch (Throwable ex) {
        }
    }

    /**
     * Returns 0 before preparation and on error, which cannot be told apart from a real position
     * at the start.
     */
    public int getPosition() {
        if (player != null && prepared) {
            try {
                return player.getCurrentPosition();
            } catch (Throwable ex) {
                // ignore
            }
        }
        return 0;
    }

    public int getDuration() {
        if (player != null && prepared) {
            try {
                return player.getDuration();
            } catch (Throwable ex) {
                // ignore
            }
        }
        return 0;
    }

    /**
     * Acts only while playing, so pausing a player that is prepared but not started, or already
     * paused, leaves state unchanged.
     */
    public void pause() {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.pause();
                    state = 2;
                }
            } catch (Throwable ex) {
            }
        }
    }

    /**
     * The player object is kept for reuse. The flags are cleared only if player.reset() does not
     * throw.
     */
    public void reset() {
        if (player != null) {
            try {
                player.reset();
                prepared = false;
                preparing = false;
                state = 0;
            } catch (Throwable ex) {
            }
        }
    }

    /**
     * After this call, the next play call builds a new player. player stays non-null if release
     * throws.
     */
    public void release() {
        if (player != null) {
            try {
                player.release();
                player = null;
                prepared = false;
                preparing = false;
                state = 0;
            } catch (Throwable ex) {
            }
        }
    }
}
