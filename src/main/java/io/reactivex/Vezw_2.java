package io.reactivex;

import io.reactivex.annotations.NonNull;

/**
 * Single-method interface that receives a non-null Y5Wh_2 target.
 */
public interface Vezw_2 {
    void YSyw(@NonNull CompletableObserver target);
}
