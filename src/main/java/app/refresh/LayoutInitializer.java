/*
 * Single callback taking a refresh layout and two RefreshState values, named primary and accent.
 * RestrictTo limits it to library, library-group and subclass use.
 */
package app.refresh;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

public interface LayoutInitializer {

    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onInitialize(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout,
            @NonNull com.scwang.smart.refresh.layout.constant.RefreshState primary,
            @NonNull com.scwang.smart.refresh.layout.constant.RefreshState accent);
}
