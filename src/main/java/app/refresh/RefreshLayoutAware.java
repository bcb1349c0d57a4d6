/*
 * Single callback that is handed the non-null refresh layout.
 */
package app.refresh;

import androidx.annotation.NonNull;

public interface RefreshLayoutAware {

    void onRefreshLayoutAttached(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout);

}
