package app.refresh;

import android.content.Context;

import androidx.annotation.NonNull;

public interface HeaderFactory {

    /**
     * Must return a non-null header built for the given layout.
     */
    @NonNull
    refreshapi.RefreshHeader createHeader(@NonNull Context context, @NonNull refreshapi.RefreshLayout layout);

}
