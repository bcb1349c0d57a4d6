/*
 * Interstitial options. The two-argument constructor gives 15 minutes of validity, while the
 * constructors that take umengKeyPrefix give 10.
 */
package com.syridor.inside.api.options;

public class InsertAdOptions extends AdOptions {
    public InsertAdOptions(int source, String slotId) {
        super(source, slotId, 15);
    }

    public InsertAdOptions(int source, String slotId, String umengKeyPrefix) {
        super(source, slotId, umengKeyPrefix);
    }

    /**
     * Replaces the base autoClose of 0 and delay of 5 with the given values.
     */
    public InsertAdOptions(int source, String slotId, String umengKeyPrefix, int autoClose, int autoCloseDelay) {
        super(source, slotId, umengKeyPrefix);
        this.autoClose = autoClose;
        this.autoCloseDelay = autoCloseDelay;
    }
}
