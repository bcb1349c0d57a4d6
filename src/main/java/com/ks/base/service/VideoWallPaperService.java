/*
 * Plays a video file as a live wallpaper. applyVideo saves the path and volume to the default
 * SharedPreferences. It then opens the system picker for this service, or broadcasts VIDEO_CHANGED
 * when this service is already the active wallpaper. The engine reads those preferences when its
 * surface is created and on each VIDEO_CHANGED, and adjusts the player on VOLUME_ON and
 * VOLUME_OFF. The settings must be saved before the broadcast or the picker, since the intents
 * carry no path.
 */
package com.ks.base.service;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.IOException;

public class VideoWallPaperService extends WallpaperService {

    /**
     * These are the values sent under EXTRA_PARAM_KEY. The engine's receiver reacts to all of
     * them.
     */
    public static final int VOLUME_ON = 259;
    public static final int VOLUME_OFF = 258;
    public static final int VIDEO_CHANGED = 257;

    public static final String ACTION_KEY = "action";
    public static final String EXTRA_PARAM_KEY = "broadcast_set_video_param";
    /**
     * This is the preference key for the saved path. The volume flag uses the key "volume", and
     * the engine also reads "loop", which this class never writes, so looping defaults to true.
     */
    public static final String VIDEO_PATH_KEY = "action_video_path";

    /**
     * Compared with the active wallpaper's service name; unless it matches this class's full name,
     * applyVideo always goes to the picker.
     */
    private static final String SERVICE_CLASS_NAME = "com.ks.base.service.VideoWallPaperService";

    public static void applyVideo(Context context, String videoPath, boolean enableVolume) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        // info is null while a static wallpaper is active, and any other live wallpaper also leads
        // to the picker.
        if (info == null || !SERVICE_CLASS_NAME.equals(info.getServiceName())) {
            openLiveWallpaperPicker(context, videoPath, enableVolume);
        } else {
            broadcastVideoChanged(context, videoPath, enableVolume);
        }
    }

    public static void setVolume(Context context, boolean enableVolume) {
        // The flag is saved first so an engine created later reads the same volume; the broadcast
        // only changes a running player.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("volume", enableVolume).apply();
        Intent intent = new Intent();
        intent.setAction(ACTION_KEY);
        if (enableVolume) {
            intent.putExtra(EXTRA_PARAM_KEY, VOLUME_ON);
        } else {
            intent.putExtra(EXTRA_PARAM_KEY, VOLUME_OFF);
        }
        context.sendBroadcast(intent);
    }

    private static void saveVideoSettings(Context context, String videoPath, boolean enableVolume) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(VIDEO_PATH_KEY, videoPath);
        editor.putBoolean("volume", enableVolume);
        editor.apply();
    }

    private static void openLiveWallpaperPicker(Context context, String videoPath, boolean enableVolume) {
        // 1. 保存当前视频路径和音量设置
        saveVideoSettings(context, videoPath, enableVolume);
        // 2. 打开动态壁纸设置页面
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context.getPackageName(), VideoWallPaperService.class.getName()));
        // Started without FLAG_ACTIVITY_NEW_TASK, so callers should pass an Activity context.
        context.startActivity(intent);
    }

    public static void clearWallpaper(Context context) {
        try {
            WallpaperManager.getInstance(context).clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Engine onCreateEngine() {
        // Each call makes a new engine with its own player and receiver, so the picker's preview
        // and the set wallpaper can run at the same time.
        return new VideoEngine();
    }

    private class VideoEngine extends Engine implements
            MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        private MediaPlayer mediaPlayer;
        private boolean isPlayerPrepared = false;
        /**
         * Read once in the constructor, so a later change to "loop" only affects engines created
         * after it.
         */
        private boolean isLoop;

        private BroadcastReceiver videoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the fallback for an intent without the extra and matches none of the three
                // codes, so such broadcasts are ignored.
                int videoParam = intent.getIntExtra(EXTRA_PARAM_KEY, -1);
                if (videoParam == VIDEO_CHANGED) {
                    playVideo(getVideoPath(), isVolumeOn());
                } else if (videoParam == VOLUME_ON) {
                    setPlayerVolume(true);
                } else if (videoParam == VOLUME_OFF) {
                    setPlayerVolume(false);
                }
            }
        };

        private VideoEngine() {
            isLoop = PreferenceManager.getDefaultSharedPreferences(VideoWallPaperService.this).getBoolean("loop", true);
        }

        private void setPlayerVolume(boolean enableVolume) {
            if (mediaPlayer != null) {
                if (enableVolume) {
                    mediaPlayer.setVolume(1f, 1f);
                } else {
                    mediaPlayer.setVolume(0f, 0f);
                }
            }
        }

        private void playVideo(String path, boolean enableVolume) {
            // An empty or null path clears the wallpaper, so applyVideo with an empty path removes
            // this wallpaper.
            if (TextUtils.isEmpty(path)) {
                clearWallpaper(getApplicationContext());
                return;
            }

            // mediaPlayer exists only between onSurfaceCreated and onSurfaceDestroyed, so a
            // VIDEO_CHANGED outside that window is ignored.
            if (mediaPlayer != null) {
                // reset returns the player to idle so a new data source can be set.
                // isPlayerPrepared stays false until onPrepared, which keeps onVisibilityChanged
                // from starting an unprepared player.
                mediaPlayer.reset();
                isPlayerPrepared = false;

                try {
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(this);
                    mediaPlayer.setLooping(isLoop);
                    mediaPlayer.setSurface(getSurfaceHolder().getSurface());
                    setPlayerVolume(enableVolume);
                    mediaPlayer.setDataSource(path);
                    // Preparation is asynchronous and onPrepared starts playback; only an
                    // IOException from setDataSource is caught here.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_KEY);
            // The same receiver instance is unregistered in onDestroy.
            // Only this app's own broadcasts reach it (required from target SDK 34).
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                registerReceiver(videoReceiver, filter, RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(videoReceiver, filter);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            unregisterReceiver(videoReceiver);
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            isPlayerPrepared = true;
            mediaPlayer.start();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            mediaPlayer = new MediaPlayer();
            playVideo(getVideoPath(), isVolumeOn());
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Assumes onSurfaceCreated ran first, since mediaPlayer is used without a null check.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Nulling the field makes later broadcasts skip the released player, and the cleared
            // flag keeps onVisibilityChanged off it.
            mediaPlayer = null;
            isPlayerPrepared = false;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Only a prepared player is started or paused; a visibility change before onPrepared
            // is dropped.
            if (isPlayerPrepared) {
                if (visible) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                }
            }
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Reached only when looping is off, since a looping player does not complete; the
            // wallpaper is then reset to the system default.
            clearWallpaper(getApplicationContext());
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            clearWallpaper(getApplicationContext());
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            return true;
        }
    }

    private boolean isVolumeOn() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("volume", false);
    }

    private String getVideoPath() {
        // Returns null when nothing has been saved, and playVideo then clears the wallpaper.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(VIDEO_PATH_KEY, null);
    }

    private static void broadcastVideoChanged(Context context, String videoPath, boolean enableVolume) {
        saveVideoSettings(context, videoPath, enableVolume);
        Intent intent = new Intent();
        intent.setAction(ACTION_KEY);
        intent.putExtra(EXTRA_PARAM_KEY, VIDEO_CHANGED);
        context.sendBroadcast(intent);
    }
}
