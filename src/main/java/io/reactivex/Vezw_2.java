package io.reactivex;

import io.reactivex.annotations.NonNull;

/**
 * Single-method interface that receives a non-null CompletableObserver.
 */
public interface Vezw_2 {
    void subscribe(@NonNull CompletableObserver target);
}
