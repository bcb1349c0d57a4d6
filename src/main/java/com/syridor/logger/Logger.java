package com.syridor.logger;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Sends each message to every added {@link Printer}. Use {@link #tag(String)} to pick the tag, then a
 * level method; messages are formatted with String.format when arguments are given.
 */
public final class Logger {
    private static final List<Printer> printers = new CopyOnWriteArrayList<>();
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static void addPrinter(@NonNull Printer printer) {
        printers.add(printer);
    }

    public static Logger tag(@Nullable String tag) {
        return new Logger(tag);
    }

    public void verbose(@NonNull String message, @Nullable Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    public void debug(@NonNull String message, @Nullable Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public void info(@NonNull String message, @Nullable Object... args) {
        log(Log.INFO, null, message, args);
    }

    public void warn(@NonNull String message, @Nullable Object... args) {
        log(Log.WARN, null, message, args);
    }

    public void error(@NonNull String message, @Nullable Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public void error(@Nullable Throwable throwable, @NonNull String message, @Nullable Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    public void wtf(@NonNull String message, @Nullable Object... args) {
        log(Log.ASSERT, null, message, args);
    }

    /**
     * Pretty-prints a JSON object or array; other text is logged as it is.
     */
    public void json(@Nullable String json) {
        String text = String.valueOf(json).trim();
        try {
            if (text.startsWith("{")) {
                text = new JSONObject(text).toString(2);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(2);
            }
        } catch (JSONException ignored) {
        }
        dispatch(Log.DEBUG, text);
    }

    /**
     * Indents XML; text that does not parse is logged as it is.
     */
    public void xml(@Nullable String xml) {
        String text = String.valueOf(xml);
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter out = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(text)), new StreamResult(out));
            text = out.toString();
        } catch (Exception ignored) {
        }
        dispatch(Log.DEBUG, text);
    }

    /**
     * Logs toString of the object; arrays, also nested and primitive ones, are printed element by element.
     */
    public void object(@Nullable Object object) {
        String text = Arrays.deepToString(new Object[]{object});
        dispatch(Log.DEBUG, text.substring(1, text.length() - 1));
    }

    private void log(int priority, @Nullable Throwable throwable, @NonNull String message, @Nullable Object... args) {
        String text = args == null || args.length == 0 ? message : String.format(message, args);
        if (throwable != null) {
            text += "\n" + Log.getStackTraceString(throwable);
        }
        dispatch(priority, text);
    }

    private void dispatch(int priority, String message) {
        for (Printer printer : printers) {
            if (printer.isLoggable(priority, tag)) {
                printer.log(priority, tag, message);
            }
        }
    }
}
