package com.syridor.logger;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Writes messages to logcat. Override isLoggable to filter; by default everything is printed.
 */
public class ConsolePrinter implements Printer {
    private final LogConfig config;

    public ConsolePrinter(LogConfig config) {
        this.config = config;
    }

    @Override
    public boolean isLoggable(int priority, @Nullable String tag) {
        return true;
    }

    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
        StringBuilder text = new StringBuilder();
        if (config.showThreadInfo) {
            text.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (int i = config.methodOffset; i < trace.length && i < config.methodOffset + config.methodCount; i++) {
            text.append(trace[i]).append('\n');
        }
        text.append(message);
        Log.println(priority, tag != null ? tag : config.tag, text.toString());
    }
}
