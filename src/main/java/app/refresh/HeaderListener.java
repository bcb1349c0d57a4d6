/*
 * Single callback that is handed the non-null refresh layout when a header attaches.
 */
package app.refresh;

import androidx.annotation.NonNull;

public interface HeaderListener {

    void onHeaderAttached(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout);

}
