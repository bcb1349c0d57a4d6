package com.syridor.logger;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends messages to a log file, one line each with time, level and tag. Override isLoggable to
 * filter; by default everything is written.
 */
public class LogPrinter implements Printer {
    private static final String LEVELS = "??VDIWEA";
    private final File file;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public LogPrinter(LoggerFileConfig config) {
        file = new File(config.logDir, config.fileName + ".log");
    }

    @Override
    public boolean isLoggable(int priority, @Nullable String tag) {
        return true;
    }

    @Override
    public synchronized void log(int priority, @Nullable String tag, @NonNull String message) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(dateFormat.format(new Date()) + " " + LEVELS.charAt(priority) + "/" + tag + ": " + message + "\n");
        } catch (IOException e) {
            Log.w("LogPrinter", "cannot write " + file, e);
        }
    }
}
