/*
 * Three arrow placements a bubble layout picks from; the enum has no behaviour.
 */
package com.ks.base.views.bubble;

/**
 * Where BaseBubbleLayout's arrow points from: below the bubble (centred or at the right) or above
 * it at the right.
 */
public enum BubbleDirection {
    BOTTOM_CENTER,
    BOTTOM_RIGHT,
    TOP_RIGHT
}
