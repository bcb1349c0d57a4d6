/*
 * Tests for VideoWallPaperService and its engine, with WallpaperManagerShadow counting wallpaper
 * clears. The engine takes its video path from the default shared preferences key
 * "action_video_path" when its surface is created. A running engine reloads that path when a
 * broadcast carries VIDEO_CHANGED. ShadowMediaPlayer needs media info registered for each data
 * source before a player uses it. The create listener collects every player built, so tests can
 * inspect the first one.
 */
package com.ks.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.robolectric.RuntimeEnvironment;

import com.ks.base.ui.ContactUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import support.WallpaperManagerShadow;

/** The live video wallpaper: choosing a video, then the engine playing it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = WallpaperManagerShadow.class)
public class VideoWallPaperServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void choosingVideoOpensPickerAndEnginePlaysIt() {
        String path = app.getFilesDir() + "/wall.mp4";
        Activity detail = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // With a host activity, applyVideo starts the system's live-wallpaper picker pointed at
        // this service.
        VideoWallPaperService.applyVideo(detail, path, true);

        Intent picker = shadowOf(detail).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        ComponentName component = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(VideoWallPaperService.class.getName(), component.getClassName());

        // Registers a 5000 ms duration for the path so the shadow player accepts it as a data
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // The listener runs as each player is created, so the list holds players in creation
        // order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallPaperService.class).onCreateEngine();
        // No preference is written in this test; the engine plays the path that applyVideo stored.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // Preparing and starting go through the paused looper, so the player reaches STARTED only
        // after idle.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowMediaPlayer player = Shadow.extract(players.get(0));
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void activeWallpaperReloadsTheNewVideoOnBroadcast() {
        String first = app.getFilesDir() + "/first.mp4";
        String second = app.getFilesDir() + "/second.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // commit writes synchronously, so the path is stored before the engine reads it at surface
        // creation.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("action_video_path", first).commit();
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallPaperService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("action_video_path", second).commit();
        // The new path is stored before the broadcast, which only signals a change and carries no
        // path.
        app.sendBroadcast(new Intent("action").putExtra("broadcast_set_video_param", VideoWallPaperService.VIDEO_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        // The same first player is switched to the new source rather than replaced, so index 0
        // still holds it.
        ShadowMediaPlayer player = Shadow.extract(players.get(0));
        assertEquals(DataSource.toDataSource(second), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void playbackErrorClearsTheWallpaper() {
        String path = app.getFilesDir() + "/broken.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("action_video_path", path).commit();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallPaperService.class).onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // The count is static and can carry over from earlier tests, so the test compares against
        // a snapshot.
        int clears = WallpaperManagerShadow.clears;

        // Firing the error through the shadow must clear the wallpaper exactly once.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(clears + 1, WallpaperManagerShadow.clears);
    }

    @Test
    public void hidingTheWallpaperAfterItsSurfaceIsGoneDoesNotCrash() {
        String path = app.getFilesDir() + "/gone.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("action_video_path", path).commit();
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallPaperService.class).onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        shadowOf(Looper.getMainLooper()).idle();
        // The surface is destroyed before the visibility changes; the test passes if those calls
        // do not throw.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());

        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
    }
}
