/*
 * Drives one MediaPlayer through a private state field that mirrors MediaPlayer's own states, and
 * checks that field before each call so calls that are invalid in the current state are skipped
 * rather than throwing. setDataSource resets or creates the player and prepares it asynchronously;
 * the prepared callback then starts it or leaves it paused, depending on startWhenPrepared. A
 * Surface from the TextureView is passed in whenever both exist. The receiver group's listener
 * adds and removes cover views in the same content view, and three separate dispatch methods fan
 * events out: first to the subclass hook, then to a copy of each listener list.
 */
package com.ks.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.ks.playbase.assist.AssistPlay;
import com.ks.playbase.config.PlayBaseConfig;
import com.ks.playbase.event.PayEventListener;
import com.ks.playbase.event.PlayerEventListener;
import com.ks.playbase.receiver.Receiver;
import com.ks.playbase.receiver.ReceiverEventListener;
import com.ks.playbase.receiver.ReceiverGroup;
import com.syridor.common.VideoLogger;

import java.util.ArrayList;
import java.util.List;

import media2.DataSource;

/**
 * A player over android.media.MediaPlayer. It draws into a TextureView inside its content view,
 * which attachContainer puts into a caller's ViewGroup; the views of the receiver group's covers
 * lie over the video. Playback events go to onInfo and the PayEventListeners, errors (the
 * MediaPlayer's and exceptions from it) to onErrorEvent and the PlayerEventListeners, and the
 * assistant's producer events to onExtraEvent and the ReceiverEventListeners.
 */
public abstract class BaseReceiver {

    /**
     * Codes passed to onInfo and PayEventListener; their values match the ones listed on that
     * interface.
     */
    public static final int EVENT_START = -99004;
    public static final int EVENT_PAUSE = -99005;
    public static final int EVENT_RESUME = -99006;
    public static final int EVENT_STOP = -99007;
    public static final int EVENT_RENDER_START = -99015;
    public static final int EVENT_COMPLETE = -99016;
    public static final int ERROR_EVENT = -100;

    /**
     * Every state but IDLE implies that player is non-null, which is why the guarded calls below
     * never dereference null.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_STARTED = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_COMPLETED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_ERROR = 6;

    private final Context context;
    private final FrameLayout contentView;
    private final AssistPlay assistant;
    private final List<PayEventListener> playerListeners = new ArrayList<>();
    private final List<PlayerEventListener> errorListeners = new ArrayList<>();
    private final List<ReceiverEventListener> receiverListeners = new ArrayList<>();
    private MediaPlayer player;
    /**
     * Exists only while the TextureView's texture does; whichever of the texture and the player
     * appears second passes it to the player.
     */
    private Surface surface;
    private ReceiverGroup receiverGroup;
    /**
     * Kept in a field so each new source gets it again after reset, which clears the MediaPlayer's
     * own setting.
     */
    private boolean looping;
    /** Whether a player still preparing starts once prepared; pause/resume during preparing set it. */
    private boolean startWhenPrepared;
    /**
     * Set by the public methods, the MediaPlayer callbacks and dispatchError; after destroy it is
     * IDLE with no player.
     */
    private int state = STATE_IDLE;

    private final ReceiverGroup.Listener coverListener = new ReceiverGroup.Listener() {
        @Override
        public void onReceiverAdded(String key, Receiver receiver) {
            View view = receiver.getView();
            // A view that already has a parent is skipped, since adding it would throw; views
            // added after the TextureView draw on top of the video.
            if (view != null && view.getParent() == null) {
                contentView.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        public void onReceiverRemoved(String key, Receiver receiver) {
            View view = receiver.getView();
            if (view != null) {
                // Removing a view that is not in the content view does nothing.
                contentView.removeView(view);
            }
        }
    };

    public BaseReceiver(Context context) {
        this.context = context;
        contentView = new FrameLayout(context);
        TextureView renderView = new TextureView(context);
        renderView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                // Also called before any source is set, when player is null; the surface is then
                // kept for setDataSource.
                if (player != null && state != STATE_ERROR) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player != null && state != STATE_ERROR) {
                    // The player is detached from the surface before it is released, so nothing
                    // renders into a released surface.
                    player.setSurface(null);
                }
                surface.release();
                surface = null;
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        // The TextureView is the first child, so every cover added later lies above it.
        contentView.addView(renderView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Called from this constructor, before a subclass's field initialisers and constructor
        // body run, so an implementation cannot use them; a null result means no assistant events.
        assistant = createAssistant(context);
        if (assistant != null) {
            // Producer events go to dispatchExtraEvent on whatever thread the producer calls from;
            // a broadcast receiver's onReceive runs on the main thread.
            assistant.start(this::dispatchExtraEvent);
        }
    }

    /**
     * Subclass hooks; each runs before the matching listeners, with the same event code and
     * Bundle.
     */
    protected abstract void onExtraEvent(int eventCode, Bundle bundle);

    protected abstract void onInfo(int eventCode, Bundle bundle);

    protected abstract void onStateChanged(DataSource dataSource);

    protected abstract void onErrorEvent(int eventCode, Bundle bundle);

    protected abstract AssistPlay createAssistant(Context context);

    /**
     * The view holding the video and the covers, which attachContainer adds to a container.
     */
    protected View getContentView() {
        return contentView;
    }

    /**
     * Puts the content view into the container, taking it out of any previous one; null only
     * takes it out.
     */
    public void attachContainer(ViewGroup container) {
        ViewParent parent = contentView.getParent();
        // Re-attaching to the same container is a no-op, so the view is not removed and added
        // again.
        if (parent == container) {
            return;
        }
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(contentView);
        }
        if (container != null) {
            // The content view fills the container; with a null container it just ends up
            // detached.
            container.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Prepares the source in the background and starts it once prepared (EVENT_START), unless
     * paused in between. A source the MediaPlayer rejects ends in the error path.
     */
    public void setDataSource(DataSource dataSource) {
        // The subclass hears of the new source before the player is touched.
        onStateChanged(dataSource);
        if (player == null) {
            player = createPlayer();
        } else {
            // reset returns an existing MediaPlayer to Idle, the only state in which setDataSource
            // is valid, whatever state the old source left it in.
            player.reset();
        }
        state = STATE_PREPARING;
        // Each new source starts as soon as it is prepared, even if the previous one was paused.
        startWhenPrepared = true;
        try {
            player.setDataSource(context, Uri.parse(dataSource.getUrl()));
            player.setLooping(looping);
            // Without a surface yet, onSurfaceTextureAvailable attaches one later, and until then
            // the video has no output.
            if (surface != null) {
                player.setSurface(surface);
            }
            // Returns at once; the listeners set in createPlayer carry playback on from here.
            player.prepareAsync();
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            // The bundle holds the exception's toString under "message", not "what"/"extra".
            bundle.putString("message", String.valueOf(e));
            dispatchError(bundle);
        }
    }

    private MediaPlayer createPlayer() {
        MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(p -> {
            // For example, setDataSource, then pause while preparing, then prepared leaves the
            // state PAUSED without an event, and a later resume starts playback and sends
            // EVENT_RESUME rather than EVENT_START.
            if (startWhenPrepared) {
                p.start();
                state = STATE_STARTED;
                dispatchPlayerEvent(EVENT_START);
            } else {
                state = STATE_PAUSED;
            }
        });
        mp.setOnInfoListener((p, what, extra) -> {
            // Only the first-frame info is mapped to an event; every other info code is dropped.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                dispatchPlayerEvent(EVENT_RENDER_START);
            }
            return false;
        });
        mp.setOnCompletionListener(p -> {
            // With looping on, MediaPlayer does not report completion, so this state and
            // EVENT_COMPLETE only occur for non-looping sources.
            state = STATE_COMPLETED;
            dispatchPlayerEvent(EVENT_COMPLETE);
        });
        mp.setOnErrorListener((p, what, extra) -> {
            Bundle bundle = new Bundle();
            bundle.putInt("what", what);
            bundle.putInt("extra", extra);
            dispatchError(bundle);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        return mp;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        // Without a player the value is only stored, and setDataSource applies it.
        if (player != null && state != STATE_ERROR) {
            player.setLooping(looping);
        }
    }

    public void pause() {
        if (state == STATE_PREPARING) {
            // While preparing, only the flag changes; the prepared callback then leaves the player
            // paused. In the other states, pause does nothing.
            startWhenPrepared = false;
        } else if (state == STATE_STARTED) {
            player.pause();
            state = STATE_PAUSED;
            dispatchPlayerEvent(EVENT_PAUSE);
        }
    }

    public void resume() {
        if (state == STATE_PREPARING) {
            // From COMPLETED, STOPPED, ERROR or IDLE nothing happens; playing again after
            // completion needs a new setDataSource.
            startWhenPrepared = true;
        } else if (state == STATE_PAUSED) {
            player.start();
            state = STATE_STARTED;
            dispatchPlayerEvent(EVENT_RESUME);
        }
    }

    public void seekTo(int msec) {
        // Seeking while preparing or in any state without a prepared player is silently ignored.
        if (state == STATE_STARTED || state == STATE_PAUSED || state == STATE_COMPLETED) {
            player.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        // The state check runs first, so player is never null when isPlaying is called on it.
        return state == STATE_STARTED && player.isPlaying();
    }

    public int getCurrentPosition() {
        // Reports 0 while preparing, after completion, after stop and after an error.
        return state == STATE_STARTED || state == STATE_PAUSED ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // Unlike the position, the duration is still reported after completion.
        return state == STATE_STARTED || state == STATE_PAUSED || state == STATE_COMPLETED ? player.getDuration() : 0;
    }

    /**
     * Ends playback of the current source; a new setDataSource is needed to play again. reset()
     * is used on the MediaPlayer because, unlike stop(), it is valid while preparing.
     */
    public void stop() {
        // From ERROR this still resets the player and sends EVENT_STOP, leaving the state STOPPED.
        if (state == STATE_IDLE || state == STATE_STOPPED) {
            return;
        }
        player.reset();
        state = STATE_STOPPED;
        dispatchPlayerEvent(EVENT_STOP);
    }

    /**
     * Returns the player to idle without an event, e.g. after an error.
     */
    protected void reset() {
        if (player != null) {
            // The player, when present, is kept for reuse by the next setDataSource.
            player.reset();
        }
        state = STATE_IDLE;
        // Cleared so a stale request to start cannot carry over.
        startWhenPrepared = false;
    }

    /**
     * Releases the MediaPlayer, leaves the container, drops the group's covers and every
     * listener, and stops the assistant. setDataSource afterwards makes a new MediaPlayer.
     */
    public void destroy() {
        if (assistant != null) {
            // The assistant stops first, so no producer event arrives during the teardown below.
            assistant.stop();
        }
        attachContainer(null);
        // Clearing the group's listener reports every receiver as removed, which takes each cover
        // view out of the content view.
        setReceiverGroup(null);
        playerListeners.clear();
        errorListeners.clear();
        receiverListeners.clear();
        if (player != null) {
            player.release();
            player = null;
        }
        // IDLE with a null player keeps every guarded method a no-op until a new source is set.
        state = STATE_IDLE;
    }

    public ReceiverGroup getReceiverGroup() {
        return receiverGroup;
    }

    /**
     * The covers of the old group leave the content view and those of the new one are laid over
     * the video.
     */
    public void setReceiverGroup(ReceiverGroup group) {
        if (receiverGroup != null) {
            // Setting a null listener on the old group reports each of its receivers as removed,
            // so its views leave the content view.
            receiverGroup.setListener(null);
        }
        receiverGroup = group;
        if (group != null) {
            // The new group replays its existing receivers as added, so their views appear at
            // once.
            group.setListener(coverListener);
        }
    }

    public void addOnPlayerEventListener(PayEventListener listener) {
        // The list allows duplicates: a listener added twice is called twice per event, and each
        // remove drops one entry.
        playerListeners.add(listener);
    }

    public void removeOnPlayerEventListener(PayEventListener listener) {
        playerListeners.remove(listener);
    }

    public void addOnErrorEventListener(PlayerEventListener listener) {
        errorListeners.add(listener);
    }

    public void removeOnErrorEventListener(PlayerEventListener listener) {
        errorListeners.remove(listener);
    }

    public void addOnReceiverEventListener(ReceiverEventListener listener) {
        receiverListeners.add(listener);
    }

    public void removeOnReceiverEventListener(ReceiverEventListener listener) {
        receiverListeners.remove(listener);
    }

    // Listeners are walked over a copy, so one may remove itself while it is called.

    private void dispatchPlayerEvent(int eventCode) {
        if (PlayBaseConfig.isLogEnabled()) {
            VideoLogger.logObject("player event " + eventCode);
        }
        // A single empty Bundle is shared by onInfo and every listener, so a change made by one is
        // seen by those called after it.
        Bundle bundle = new Bundle();
        onInfo(eventCode, bundle);
        for (PayEventListener listener : new ArrayList<>(playerListeners)) {
            listener.onPlayerEvent(eventCode, bundle);
        }
    }

    private void dispatchError(Bundle bundle) {
        // The state is set before any callback runs, so a handler that calls reset or
        // setDataSource replaces the error state rather than having it overwritten afterwards.
        state = STATE_ERROR;
        onErrorEvent(ERROR_EVENT, bundle);
        for (PlayerEventListener listener : new ArrayList<>(errorListeners)) {
            listener.onErrorEvent(ERROR_EVENT, bundle);
        }
    }

    private void dispatchExtraEvent(int eventCode, Bundle bundle) {
        // The producer's own Bundle is passed on unchanged.
        onExtraEvent(eventCode, bundle);
        for (ReceiverEventListener listener : new ArrayList<>(receiverListeners)) {
            listener.onReceiverEvent(eventCode, bundle);
        }
    }
}
