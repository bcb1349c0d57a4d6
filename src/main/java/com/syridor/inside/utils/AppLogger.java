/*
 * Routes the app's log calls through the Logger library to two printers that init registers: one
 * writing files under the external cache directory and one writing to the console. Each printer's
 * isLoggable is checked per message, so the file printer follows the flag passed to init and the
 * console printer follows debugEnabled. The static helpers either use LOG_TAG or a caller-supplied
 * tag, then forward to the matching Logger level or formatter.
 */
package com.syridor.inside.utils;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syridor.logger.ConsolePrinter;
import com.syridor.logger.LogConfig;
import com.syridor.logger.LogPrinter;
import com.syridor.logger.LoggerFileConfig;
import com.syridor.logger.Logger;

import java.io.File;

public class AppLogger {

    /**
     * Used as the console tag, the log file name and the tag for every helper that takes no tag
     * argument.
     */
    public static final String LOG_TAG = "OUTSIDE";

    /**
     * Read by the console printer on each message, so flipping it through setDebugEnabled needs no
     * re-registration.
     */
    public static boolean debugEnabled;
    /**
     * Written by init, but the file printer reads init's captured parameter, so changing this
     * field later does not change file output.
     */
    public static boolean fileLogEnabled;

    public static void init(Application application, boolean enableFileLog) {
        fileLogEnabled = enableFileLog;
        // Resolves to <external cache dir>/logger, the directory passed to the file config below.
        String logFilePath = application.getExternalCacheDir().getAbsolutePath() + File.separatorChar + "logger";
        LogConfig logcatConfig = LogConfig.builder()
                .showThreadInfo(false)
                .methodCount(0)
                .methodOffset(7)
                .tag(AppLogger.LOG_TAG)
                .build();

        // Files go into logFilePath and are named after LOG_TAG.
        LoggerFileConfig fileConfig = LoggerFileConfig.builder()
                .logDir(logFilePath)
                .fileName(AppLogger.LOG_TAG)
                .build();

        // file output keeps the value passed to init
        Logger.addPrinter(new LogPrinter(fileConfig) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return enableFileLog;
            }
        });

        // console output follows setDebugEnabled at runtime
        Logger.addPrinter(new ConsolePrinter(logcatConfig) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                // debugEnabled is read for every message, so setDebugEnabled takes effect at once.
                // It is false until set, so console output starts off.
                return debugEnabled;
            }
        });
    }

    /**
     * Only the console adapter checks this flag.
     */
    public static void setDebugEnabled(boolean isEnable) {
        debugEnabled = isEnable;
    }


    /**
     * Same as wtf but with a caller-chosen tag instead of LOG_TAG.
     */
    public static void wtfTagged(String tag, @NonNull String message, @Nullable Object... args) {
        Logger.tag(tag).wtf(message, args);
    }

    public static void debug(@NonNull String message, @Nullable Object... args) {
        Logger.tag(AppLogger.LOG_TAG).debug(message, args);
    }

    public static void info(@NonNull String message, @Nullable Object... args) {
        Logger.tag(AppLogger.LOG_TAG).info(message, args);
    }

    public static void error(@Nullable Throwable throwable, @NonNull String message, @Nullable Object... args) {
        Logger.tag(LOG_TAG).error(throwable, message, args);
    }

    public static void verbose(@NonNull String message, @Nullable Object... args) {
        Logger.tag(LOG_TAG).verbose(message, args);
    }

    public static void warn(@NonNull String message, @Nullable Object... args) {
        Logger.tag(LOG_TAG).warn(message, args);
    }

    /**
     * Hands the raw string to Logger's xml formatter under LOG_TAG; json and object below do the
     * same with their own formatters.
     */
    public static void xml(@Nullable String xml) {
        Logger.tag(LOG_TAG).xml(xml);
    }

    public static void wtf(@NonNull String message, @Nullable Object... args) {
        Logger.tag(LOG_TAG).wtf(message, args);
    }

    public static void json(@Nullable String json) {
        Logger.tag(LOG_TAG).json(json);
    }

    /**
     * Logs at verbose level, so it is indistinguishable from verbose in the output.
     */
    public static void trace(@NonNull String message, @Nullable Object... args) {
        Logger.tag(LOG_TAG).verbose(message, args);
    }

    /**
     * Despite its name this logs at verbose level, exactly as verboseTagged does.
     */
    public static void debugTagToAlt(String tag, @NonNull String message, @Nullable Object... args){
        Logger.tag(tag).verbose(message, args);
    }

    public static void infoTagged(String tag, @NonNull String message, @Nullable Object... args){
        Logger.tag(tag).info(message, args);
    }

    public static void debugTagged(String tag, @NonNull String message, @Nullable Object... args){
        Logger.tag(tag).debug(message, args);
    }

    public static void warnTagged(String tag, @NonNull String message, @Nullable Object... args){
        Logger.tag(tag).warn(message, args);
    }

    public static void errorTagged(String tag, @Nullable Throwable throwable, @NonNull String message, @Nullable Object... args){
        Logger.tag(tag).error(throwable, message, args);
    }

    public static void verboseTagged(String tag, @NonNull String message, @Nullable Object... args){
        Logger.tag(tag).verbose(message, args);
    }

    public static void jsonTagged(String tag, @Nullable String json){
        Logger.tag(tag).json(json);
    }

    public static void objectTagged(String tag, @Nullable Object object){
        Logger.tag(tag).object(object);
    }

    public static void object(@Nullable Object object){
        Logger.tag(LOG_TAG).object(object);
    }

    public static void xmlTagged(String tag, @Nullable String xml){
        Logger.tag(tag).xml(xml);
    }

}
