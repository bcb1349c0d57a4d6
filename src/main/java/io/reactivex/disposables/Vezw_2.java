/*
 * Adapts a reactive-streams Subscription to ReferenceDisposable: the constructor passes it to the
 * base class, and onDisposed, given a non-null subscription, cancels it.
 */
package io.reactivex.disposables;

import io.reactivex.annotations.NonNull;

/**
 * @des 释放时取消所持有的订阅
 */
final class Vezw_2 extends ReferenceDisposable<org.reactivestreams.Subscription> {


    private static final long serialVersionUID = -707001650852963139L;

    Vezw_2(org.reactivestreams.Subscription subscription) {
        super(subscription);
    }

    @Override
    protected void onDisposed(@NonNull org.reactivestreams.Subscription subscription) {
        subscription.cancel();
    }

}
