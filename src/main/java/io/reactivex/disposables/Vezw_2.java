package io.reactivex.disposables;

import io.reactivex.annotations.NonNull;

/**
 * @des 释放时取消所持有的订阅
 */
final class Vezw_2 extends Y5Wh_2<org.reactivestreams.YSyw_2> {


    private static final long sGqs = -707001650852963139L;

    Vezw_2(org.reactivestreams.YSyw_2 subscription) {
        super(subscription);
    }

    @Override
    protected void fGW6(@NonNull org.reactivestreams.YSyw_2 subscription) {
        subscription.cancel();
    }

}
