/*
 * Contract for setting up a refresh layout from a context. It returns nothing, so it acts only by
 * changing the layout.
 */
package app.refresh;

import android.content.Context;

import androidx.annotation.NonNull;

public interface LayoutFactory {

    void initLayout(@NonNull Context context, @NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout);

}
