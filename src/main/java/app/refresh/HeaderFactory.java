/*
 * Factory contract that builds a non-null RefreshHeader for a given context and refresh layout.
 */
package app.refresh;

import android.content.Context;

import androidx.annotation.NonNull;

public interface HeaderFactory {

    @NonNull
    com.scwang.smart.refresh.layout.api.RefreshHeader createHeader(@NonNull Context context, @NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout);

}
