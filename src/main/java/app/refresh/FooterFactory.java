/*
 * Factory contract that, given a context and the refresh layout, must return a non-null
 * SpinnerStyle from the smart refresh library.
 */
package app.refresh;

import android.content.Context;

import androidx.annotation.NonNull;

public interface FooterFactory {

    @NonNull
    com.scwang.smart.refresh.layout.constant.SpinnerStyle createFooter(@NonNull Context context, @NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout);

}
