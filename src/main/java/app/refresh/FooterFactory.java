package app.refresh;

import android.content.Context;

import androidx.annotation.NonNull;

public interface FooterFactory {

    /**
     * Must return a non-null SpinnerStyle for the given context and layout.
     */
    @NonNull
    refreshapi.SpinnerStyle createFooter(@NonNull Context context, @NonNull refreshapi.RefreshLayout layout);

}
