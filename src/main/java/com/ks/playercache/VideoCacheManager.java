package com.ks.playercache;

import android.content.Context;
import android.text.TextUtils;

import com.ks.playercache.sourcestorage.SourceStorage;
import com.ks.playercache.sourcestorage.SourceStorageFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Caches network videos in files under the cache directory. getProxyUrl hands the player the
 * cached file once a video is complete (the URL itself until then) and remembers it as the one
 * playing; startPreload then fetches the videos the PreloadStrategy names after it, one at a
 * time, while not paused.
 */
public class VideoCacheManager {

    private static VideoCacheManager instance;

    private final File cacheDir;
    private final SourceStorage sourceStorage;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private PreloadStrategy strategy;
    private String currentUrl;
    private volatile boolean paused;

    private VideoCacheManager(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
        sourceStorage = SourceStorageFactory.create(context);
    }

    public static synchronized VideoCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setPreloadStrategy(PreloadStrategy strategy) {
        this.strategy = strategy;
    }

    public String getProxyUrl(String url) {
        currentUrl = url;
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        File file = cacheFile(url);
        return file.exists() ? file.getAbsolutePath() : url;
    }

    /** True for a local file that exists or a URL whose video is completely cached. */
    public boolean isCached(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("http") ? cacheFile(url).exists() : new File(url).exists();
    }

    /**
     * Queues the next getPreloadCount videos after the current one; a video whose position lies
     * behind the current one's is skipped.
     */
    public void startPreload() {
        PreloadStrategy preload = strategy;
        String url = currentUrl;
        if (preload == null || url == null) {
            return;
        }
        long currentPosition = preload.getPosition(url);
        for (int i = 0; i < preload.getPreloadCount(); i++) {
            url = preload.getNextUrl(url);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (preload.getPosition(url) >= currentPosition) {
                final String next = url;
                executor.execute(() -> download(next));
            }
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Drops the strategy and the queued preloads; cached files stay. */
    public void release() {
        strategy = null;
        currentUrl = null;
        paused = true;
        executor.execute(() -> paused = false);
    }

    private void download(String url) {
        File file = cacheFile(url);
        if (paused || file.exists() || !url.startsWith("http")) {
            return;
        }
        cacheDir.mkdirs();
        File temp = new File(cacheDir, file.getName() + ".download");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (paused) {
                        return;
                    }
                    out.write(buffer, 0, read);
                }
            }
            if (temp.renameTo(file)) {
                sourceStorage.put(url, new CacheSource(url, file.length(), connection.getContentType()));
            }
        } catch (Exception e) {
            temp.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (temp.exists() && !file.exists()) {
                temp.delete();
            }
        }
    }

    private File cacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            return new File(cacheDir, String.valueOf(url.hashCode()));
        }
    }
}
