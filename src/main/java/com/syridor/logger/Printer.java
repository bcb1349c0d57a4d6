package com.syridor.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One output of {@link Logger}. Each message goes to every added printer whose isLoggable accepts it.
 */
public interface Printer {

    boolean isLoggable(int priority, @Nullable String tag);

    void log(int priority, @Nullable String tag, @NonNull String message);
}
