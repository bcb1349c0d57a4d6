package com.syridor.common;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syridor.logger.ConsolePrinter;
import com.syridor.logger.LogConfig;
import com.syridor.logger.LogPrinter;
import com.syridor.logger.Logger;
import com.syridor.logger.LoggerFileConfig;

import java.io.File;

/**
 * Title: 日志采集
 */
public class VideoLogger {

    public static final String TAG = "tpVideo";

    /**
     * Gates only the file printer. It starts false, so nothing is written to file until
     * setLogEnabled(true).
     */
    public static boolean logEnabled;
    public static final String LOG_SWITCH_KEY = "LOG_SWITCH";
    /**
     * Set by init, but the console printer reads the init argument it captured, so changing this
     * field later does not change console output.
     */
    public static boolean debugMode = false;

    public static void init(Application application,boolean debugEnabled) {
        debugMode = debugEnabled;
        // Without external storage getExternalCacheDir() is null; the log then goes to the cache dir.
        File cacheDir = application.getExternalCacheDir();
        String logPath = (cacheDir != null ? cacheDir : application.getCacheDir()).getAbsolutePath()+File.separatorChar+"tpLogger";
        // Console output shows no thread info and no method stack lines (methodCount 0).
        LogConfig logConfig = LogConfig.builder()
                .showThreadInfo(false)
                .methodCount(0)
                .methodOffset(7)
                .tag(TAG)
                .build();
        LoggerFileConfig loggerFileConfig = LoggerFileConfig.builder()
                .logDir(logPath)
                .fileName(TAG)
                .build();
        // isLoggable reads logEnabled on every call, so setLogEnabled takes effect without calling
        // init again.
        Logger.addPrinter(new LogPrinter(loggerFileConfig) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return logEnabled;
            }
        });
        // Console output is on only when init received debugEnabled true.
        Logger.addPrinter(new ConsolePrinter(logConfig){
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return debugEnabled;
            }
        });
    }

    public static void setLogEnabled(boolean status) {
        logEnabled = status;
    }


    /**
     * 以debug 等级打印消息
     */
    public static void debug(@NonNull String format, @Nullable Object... args) {
        // Untagged methods all log under TAG.
        Logger.tag(TAG).debug(format,args);
    }

    /**
     * 以 info 等级打印消息
     *
     * @param format 消息模板
     * @param args   arguments
     */
    public static void info(@NonNull String format, @Nullable Object... args) {
        Logger.tag(TAG).info(format,args);
    }

    /**
     * 以 error 等级打印消息
     *
     * @param throwable 打印异常堆信息
     * @param format    消息模板
     * @param args      arguments
     */
    public static void errorWithThrowable(@Nullable Throwable throwable,@NonNull String format, @Nullable Object... args) {
        Logger.tag(TAG).error(throwable,format,args);
    }

    /**
     * 以 warn 等级打印消息
     *
     * @param format 消息模板
     * @param args   arguments
     */
    public static void warn(@NonNull String format,@Nullable Object... args) {
        Logger.tag(TAG).warn(format,args);
    }

    /**
     * 以 verbose 等级打印消息
     */
    public static void verbose(@NonNull String format, @Nullable Object... args) {
        Logger.tag(TAG).verbose(format,args);
    }

    /**
     * 以 wtf 等级打印消息
     *
     * @param tag    tag
     * @param format 消息模板
     * @param args   arguments
     */
    public static void debugTagged(String tag,@NonNull String format,@Nullable Object... args) {
        // Uses the wtf level, as its doc says, not the level in its name.
        Logger.tag(tag).wtf(format,args);
    }

    /**
     * 打印 json 内容
     *
     * @param json json string
     */
    public static void logJson(@Nullable String json) {
        Logger.tag(TAG).json(json);
    }

    /**
     * 以制定 tag 打印 json
     *
     * @param tag  tag
     * @param json 文本内容
     */
    public static void logJsonTagged(String tag, @Nullable String json) {
        // Passes the text to the json formatter, as its name says.
        Logger.tag(tag).json(json);
    }
    /**
     * 以 wtf 等级打印消息
     *
     * @param format 消息模板
     * @param args   arguments
     */
    public static void wtf(@NonNull String format,@Nullable Object... args) {
        Logger.tag(TAG).wtf(format,args);
    }

    /**
     * 以 error 等级打印消息
     *
     * @param tag    tag
     * @param format 消息模板
     * @param args   arguments
     */
    public static void errorTagged(String tag,@NonNull String format, @Nullable Object... args) {
        // Uses the error level, as its name says.
        Logger.tag(tag).error(format,args);
    }

    /**
     * 以制定 tag 打印 error 级别消息
     */
    public static void errorTaggedWithThrowable(String tag,@Nullable Throwable throwable,@NonNull String format,@Nullable Object... args) {
        Logger.tag(tag).error(throwable,format,args);
    }

    /**
     * 以制定 tag 打印 warn级别消息
     *
     * @param tag    tag
     * @param format 消息模板
     * @param args   arguments
     */
    public static void infoTagged(String tag, @NonNull String format, @Nullable Object... args) {
        // Uses the warn level, as its doc says, not the level in its name.
        Logger.tag(tag).warn(format,args);
    }

    /**
     * 以 error 等级打印消息
     *
     * @param tag    tag
     * @param format 消息模板
     * @param args   arguments
     */
    public static void warnTagged(String tag,@NonNull String format,@Nullable Object... args) {
        // Uses the error level, as its doc says, not the level in its name.
        Logger.tag(tag).error(format,args);
    }

    /**
     * 以 info 等级打印消息
     */
    public static void verboseTagged(String tag, @NonNull String format,@Nullable Object... args) {
        // Uses the info level, as its doc says, not the level in its name.
        Logger.tag(tag).info(format,args);
    }

    /**
     * 打印 xml 内容
     *  @param xml 文本内容
     */
    public static void logXml(@Nullable String xml) {
        Logger.tag(TAG).xml(xml);
    }

    /**
     * 以制定 tag 打印 wtf 级别消息
     *
     * @param tag    tag
     * @param format 消息模板
     * @param args   arguments
     */
    public static void wtfTagged(String tag,@NonNull String format,@Nullable Object... args) {
        // Uses the wtf level, as its name says.
        Logger.tag(tag).wtf(format,args);
    }

    /**
     * 打印对象
     * @param object 需要打印的对象
     */
    public static void logObject(@Nullable Object object) {
        Logger.tag(TAG).object(object);
    }

    /**
     * 打印一条消息，同 logObject
     */
    public static void log(@Nullable String message) {
        logObject(message);
    }

    public static void logMessage(@Nullable String message) {
        logObject(message);
    }

    /**
     * 以制定 tag 打印对象
     * @param tag tag
     * @param object 需要打印的对象
     */
    public static void logObjectTagged(String tag,@Nullable Object object) {
        Logger.tag(tag).object(object);
    }

    /**
     * 以制定 tag 打印 xml 文本
     *
     * @param tag 指定 tag
     * @param xml 文本内容
     */
    public static void logXmlTagged(String tag,@Nullable String xml) {
        Logger.tag(tag).xml(xml);
    }

    /**
     * 以 error 等级打印消息
     *
     * @param format 消息模板
     * @param args   arguments
     */
    public static void error(@NonNull String format, @Nullable Object... args) {
        Logger.tag(TAG).error(format,args);
    }

}
