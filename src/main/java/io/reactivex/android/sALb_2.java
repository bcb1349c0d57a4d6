/*
 * Final class with only a private constructor, so it cannot be instantiated or subclassed.
 */
package io.reactivex.android;

public final class sALb_2 {
    private sALb_2() {
    }

}
