/*
 * Reward video options with a 15-minute validity window.
 */
package com.syridor.inside.api.options;

public class RewardOptions extends AdOptions {
    public RewardOptions(int source, String slotId) {
        super(source, slotId, 15);
    }
}
